package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDEValidator;

/**
 * RalsaLor DDE Validator for authentication configuration Files.
 */
public class AuthenticationConfigurationValidator extends DDEValidator {

}
