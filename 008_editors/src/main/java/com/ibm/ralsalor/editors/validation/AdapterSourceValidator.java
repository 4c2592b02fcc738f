package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Adapter Files for a RalsaLor Project.
 */
public class AdapterSourceValidator extends DDESourceValidator {

	/**
	 * @return the validator ID
	 */
	@Override
	public String getValidatorID() {
		// Fixed literal, kept out of translation; differs from every other validator ID here.
		return "com.ibm.ralsalor.editors.adapter_validator"; //$NON-NLS-1$
	}

}
