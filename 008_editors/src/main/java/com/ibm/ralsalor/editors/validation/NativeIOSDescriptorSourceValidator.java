package com.ibm.ralsalor.editors.validation;

import com.ibm.xwt.dde.validation.DDESourceValidator;

/**
 * Schema validator for Native IOS Descriptor Files for a RalsaLor Project.
 */
public class NativeIOSDescriptorSourceValidator extends DDESourceValidator {

	@Override
	public String getValidatorID() {
		// Fixed, non-translated literal; each source validator here returns its own distinct ID.
		return "com.ibm.ralsalor.editors.native_ios_descriptor_validator"; //$NON-NLS-1$
	}

}
