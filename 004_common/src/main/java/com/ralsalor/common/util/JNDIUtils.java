package com.ralsalor.common.util;

import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Cache of JNDI values, kept per context path.
 */
public class JNDIUtils {

	private static final ConcurrentHashMap<String, String> sCache = new ConcurrentHashMap<String, String>();

	private JNDIUtils() {
	}

	/**
	 * Returns the value cached for the key under the context path.
	 * 
	 * @throws NamingException
	 *             when no value is cached for it
	 */
	public static String getFromCache(final String contextPath, final String key) throws NamingException {
		final String value = sCache.get(contextPath + "/" + key);
		if (value == null) {
			throw new NameNotFoundException(contextPath + "/" + key);
		}
		return value;
	}
}
