package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for Adapter Files.
 */
public class AdapterValidator extends DDEValidator {

}
