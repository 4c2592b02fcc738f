/*
 * AbstractException subclass offering just the key-and-arguments constructor; instances always
 * carry a key and never a cause.
 */
package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

public class NotFoundException extends AbstractException {

	private static final long	serialVersionUID	= 137485947383045743L;

	public NotFoundException(Messages.Keys pKey, Object... pParams) {
		super(pKey, pParams);
	}
}
