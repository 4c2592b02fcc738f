/*
 * AbstractException subclass exposing all three base constructors: a key with arguments, a wrapped
 * cause whose key is reused when present, or both.
 */
package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

public class SystemException extends AbstractException {

	private static final long	serialVersionUID	= 122436018263728368L;

	public SystemException(Messages.Keys pKey, Object... pParams) {
		super(pKey, pParams);
	}	
	
	public SystemException(Throwable pThrow) {
		super(pThrow);
	}
	
	public SystemException(Throwable pThrow, Messages.Keys pKey, Object... pParams) {
		super(pThrow, pKey, pParams);
	}
}
