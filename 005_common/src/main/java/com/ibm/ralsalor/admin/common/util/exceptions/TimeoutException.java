package com.ibm.ralsalor.admin.common.util.exceptions;

import com.ibm.ralsalor.admin.common.util.Messages;

/**
 * is thrown when an operation was in time out
 */
public class TimeoutException extends AbstractException {

	private static final long	serialVersionUID	= 123436085363722264L;

	/**
	 * No cause can be given; the text comes from the key and parameters.
	 */
	public TimeoutException(Messages.Keys pKey, Object... pParams) {
		super(pKey, pParams);
	}
}
