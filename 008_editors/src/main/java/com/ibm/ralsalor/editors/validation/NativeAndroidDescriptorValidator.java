package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for Native Android descriptor Files.
 */
public class NativeAndroidDescriptorValidator extends DDEValidator {

}
