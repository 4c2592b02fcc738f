package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Native JavaME Descriptor Files for a RalsaLor Project.
 */
public class NativeJavaMEDescriptorSourceValidator extends DDESourceValidator {

	@Override
	public String getValidatorID() {
		// Not translated, per the NLS marker; distinct from the other source validator IDs.
		return "com.ibm.ralsalor.editors.native_javame_descriptor_validator"; //$NON-NLS-1$
	}

}
