package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Application Descriptor Files for a RalsaLor Project.
 */
public class ApplicationDescriptorSourceValidator extends DDESourceValidator {

	@Override
	public String getValidatorID() {
		// The ID is a fixed literal kept out of translation, unique among these validators.
		return "com.ibm.ralsalor.editors.application_descriptor_validator"; //$NON-NLS-1$
	}

}
