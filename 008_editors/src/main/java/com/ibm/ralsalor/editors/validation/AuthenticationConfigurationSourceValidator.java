package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Authentication Configuration Files for a RalsaLor Project.
 */
public class AuthenticationConfigurationSourceValidator extends DDESourceValidator {

	/**
	 * @return the validator ID
	 */
	@Override
	public String getValidatorID() {
		// Fixed literal excluded from translation; no other validator in this package returns this
		// ID.
		return "com.ibm.ralsalor.editors.authentication_configuration_validator"; //$NON-NLS-1$
	}

}
