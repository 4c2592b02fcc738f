/*
 * AbstractException subclass with only the key-and-arguments constructor, so each instance has a
 * message key and no cause.
 */
package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

public class ConflictException extends AbstractException {

	private static final long	serialVersionUID	= 137485947383045743L;

	public ConflictException(Messages.Keys pKey, Object... pParams) {
		super(pKey, pParams);
	}
}
