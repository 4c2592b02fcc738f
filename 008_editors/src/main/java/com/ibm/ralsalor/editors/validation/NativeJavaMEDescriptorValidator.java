package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for Native JavaME descriptor Files.
 */
public class NativeJavaMEDescriptorValidator extends DDEValidator {

}
