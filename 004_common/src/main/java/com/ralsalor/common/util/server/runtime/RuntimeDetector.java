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
	 * Tomcat sets the system property catalina.home in its JVM (the callers pass no context).
	 */
	public static boolean isTomcat(final ServletContext pContext) {
		return !isLiberty() && System.getProperty("catalina.home") != null;
	}
}
