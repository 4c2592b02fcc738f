package com.ralsalor.common.util;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS helpers for the outgoing connections of the server.
 */
public class HttpsUtil {

	private HttpsUtil() {
	}

	/**
	 * Returns the socket factory that verifies the peer as usual ("normal", as opposed to one
	 * that trusts all). sslConfiguration names an SSL configuration of the application server;
	 * with none (null), and outside such a server, it is the JVM's default context, whose key and
	 * trust stores the javax.net.ssl.* system properties set.
	 */
	public static SSLSocketFactory getNormalSSLFactory(String sslConfiguration) {
		try {
			return SSLContext.getDefault().getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("No SSL context for configuration " + sslConfiguration, e);
		}
	}
}
