package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Shell Descriptor Files for a RalsaLor Project.
 */
public class ShellDescriptorSourceValidator extends DDESourceValidator {

	@Override
	public String getValidatorID() {
		// Fixed literal kept out of translation; unique among these validator IDs.
		return "com.ibm.ralsalor.editors.shell_descriptor_validator"; //$NON-NLS-1$
	}

}
