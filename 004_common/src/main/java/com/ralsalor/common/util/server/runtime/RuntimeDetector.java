package com.ralsalor.common.util.server.runtime;

import javax.servlet.ServletContext;

/**
 * Tells which application server this code runs in.
 */
public class RuntimeDetector {

	/**
	 * The application servers supported; the names are the server types stored for farm nodes.
	 */
	public enum SupportedRuntimes {
		LIBERTY, TOMCAT, WAS
	}

	private RuntimeDetector() {
	}

	/**
	 * WebSphere Liberty sets the system property wlp.install.dir in its JVM.
	 */
	public static boolean isLiberty() {
		return System.getProperty("wlp.install.dir") != null;
	}

	/**
	 * @param pContext
	 *            the servlet context whose server info is checked; when null, the system property
	 *            catalina.home that Tomcat sets is checked
	 */
	public static boolean isTomcat(final ServletContext pContext) {
		if (pContext != null) {
			final String info = pContext.getServerInfo();
			return info != null && info.startsWith("Apache Tomcat");
		}
		return !isLiberty() && System.getProperty("catalina.home") != null;
	}
}
