/*
 * Base checked exception that keeps a message key and its arguments beside the message
 * Messages.getString builds from them, so callers can read both the key and the text; wrapping
 * constructors also record a cause.
 */
package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

public abstract class AbstractException extends Exception {

	private static final long	serialVersionUID	= 5259313552277318021L;

	private Messages.Keys		key;
	private Object[]			params;

	public Object[] getParams() {
		return this.params;
	}

	public Messages.Keys getKey() {
		return this.key;
	}

	public AbstractException(Messages.Keys pKey, Object... pArgs) {
		super(Messages.getString(pKey, pArgs));
		key = pKey;
		params = pArgs;
	}

	public AbstractException(Throwable pThrow) {
		super(pThrow.getLocalizedMessage(), pThrow);
		// keep the message key and parameters when wrapping another AbstractException
		if (pThrow instanceof AbstractException) {
			this.key = ((AbstractException) pThrow).getKey();
			this.params = ((AbstractException) pThrow).getParams();
		} else {
			// Causes of any other type carry no key, so getKey and getParams return null here.
			this.key = null;
			this.params = null;
		}
	}

	public AbstractException(Throwable pThrow, Messages.Keys pKey, Object... pArgs) {
		super(Messages.getString(pKey, pArgs), pThrow);
		key = pKey;
		params = pArgs;
	}
}
