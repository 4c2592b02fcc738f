package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for shell descriptor Files.
 */
public class ShellDescriptorValidator extends DDEValidator {

}
