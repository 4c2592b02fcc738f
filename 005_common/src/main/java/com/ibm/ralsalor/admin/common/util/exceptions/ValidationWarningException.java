/*
 * Subclass of ValidationException that passes each constructor straight up, so callers can catch
 * it on its own or together with any ValidationException.
 */
package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

public class ValidationWarningException extends ValidationException {

	private static final long	serialVersionUID	= 627147609274810326L;

	public ValidationWarningException(Messages.Keys pKey, Object... pParams) {
		super(pKey, pParams);
	}	
	
	public ValidationWarningException(Throwable pThrow) {
		super(pThrow);
	}
	
	public ValidationWarningException(Throwable pThrow, Messages.Keys pKey, Object... pParams) {
		super(pThrow, pKey, pParams);
	}
}
