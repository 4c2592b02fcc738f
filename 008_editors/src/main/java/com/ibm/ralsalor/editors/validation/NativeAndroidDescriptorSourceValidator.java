package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Native Android Descriptor Files for a RalsaLor Project.
 */
public class NativeAndroidDescriptorSourceValidator extends DDESourceValidator {

	@Override
	public String getValidatorID() {
		// Kept out of translation by the NLS marker; unique among these validator IDs.
		return "com.ibm.ralsalor.editors.native_android_descriptor_validator"; //$NON-NLS-1$
	}

}
