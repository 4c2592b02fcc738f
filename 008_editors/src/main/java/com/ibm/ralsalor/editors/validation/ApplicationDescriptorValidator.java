package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for application descriptor Files.
 */
public class ApplicationDescriptorValidator extends DDEValidator {

}
