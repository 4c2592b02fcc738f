package com.ibm.ralsalor.admin.common.util;

import java.util.HashMap;

/**
 * Static data keys join the context path and key with '/', so "/app" and "k" are stored under
 * "/app/k". Both accessors synchronize on the class.
 */
public class GeneralUtil {
	// Cache for context scoped objects
	private static HashMap<String, Object> mStaticData = new HashMap<String, Object>();
	// Cache product version
	private static String productVersionCache;

	/**
	 * Constant used as context path when running unit tests 
	 */
	public static final String CONTEXTPATH_IN_UNIT_TESTS = "/";

	private GeneralUtil() {
	};

	/**
	 * get the product version from properties file
	 * */
	public static String getProductVersion() {
		// Only the main version is cached; getProductBuildVersion reads the bundle on every call.
		if (productVersionCache == null) {
			productVersionCache = Messages.getString(Messages.Keys.mainversion);
		}
		return productVersionCache;
	}

	/**
	 * get the product detail version from properties file
	 * */
	public static String getProductBuildVersion() {
		return Messages.getString(Messages.Keys.detailversion);
	}

	/**
	 * Evaluates if a given context path is valid.
	 * A valid context path is either empty or begins with a '/'
	 * A context path with a null value, wouldn't be valid
	 * @return true is the contextPath is valid
	 * */
	public static boolean isValidContextPath(String contextPath) {
		// Null is rejected. "" and "/app" pass, but "app" fails.
		if (contextPath == null) {
			// doesn't allow null
			return false;
		}
		// It only allows empty strings or strings starting with '/'
		return contextPath.length() == 0 || contextPath.charAt(0) == '/' || contextPath == CONTEXTPATH_IN_UNIT_TESTS;
	}

	/**
	 * get static data corresponding to contextPath and key
	 * */
	public static synchronized Object getStaticData(String contextPath, String key) {
		if (!isValidContextPath(contextPath)) {
			throw new IllegalArgumentException("invalid context path: '" + contextPath + "'");
		}
		return mStaticData.get(contextPath + "/" + key);
	}

	/**
	 * set static data corresponding to contextPath and key
	 * */
	public static synchronized void setStaticData(String contextPath, String key, Object object) {
		if (!isValidContextPath(contextPath)) {
			throw new IllegalArgumentException("invalid context path: '" + contextPath + "'");
		}
		mStaticData.put(contextPath + "/" + key, object);
	}

}
