package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for Native iOS descriptor Files.
 */
public class NativeIOSDescriptorValidator extends DDEValidator {

}
