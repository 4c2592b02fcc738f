/*
 * AbstractException subclass with all three base constructors; ValidationWarningException extends
 * it, so catching this type also catches those warnings.
 */
package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

public class ValidationException extends AbstractException {

	private static final long	serialVersionUID	= 637288402574819432L;

	public ValidationException(Messages.Keys pKey, Object... pParams) {
		super(pKey, pParams);
	}	
	
	public ValidationException(Throwable pThrow) {
		super(pThrow);
	}
	
	public ValidationException(Throwable pThrow, Messages.Keys pKey, Object... pParams) {
		super(pThrow, pKey, pParams);
	}
}
