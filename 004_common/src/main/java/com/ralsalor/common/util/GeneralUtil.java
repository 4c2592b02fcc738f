package com.ralsalor.common.util;

import com.ralsalor.common.type.Environment;

/**
 * Names of deployables. A deployable is named "appId-environment", or
 * "appId-environment-version" when the version is part of the name.
 */
public class GeneralUtil {

	private static final char SEPARATOR = '-';

	private GeneralUtil() {
	}

	/**
	 * @param pWithVersion
	 *            true to append the version to the name
	 */
	public static String getDeployableName(String pAppId, Environment pEnvironment, String pVersion, boolean pWithVersion) {
		final StringBuilder sb = new StringBuilder(pAppId).append(SEPARATOR).append(pEnvironment.getId());
		if (pWithVersion) {
			sb.append(SEPARATOR).append(pVersion);
		}
		return sb.toString();
	}

	/**
	 * Returns the application id of a deployable name: the text before the last separator that is
	 * followed by a known environment id (an application id may hold separators itself), or the
	 * whole name if there is none.
	 */
	public static String getAppIdFromDeployableName(String pDeployableName) {
		int idx = pDeployableName.lastIndexOf(SEPARATOR);
		while (idx > 0) {
			final int end = pDeployableName.indexOf(SEPARATOR, idx + 1);
			final String env = end < 0 ? pDeployableName.substring(idx + 1) : pDeployableName.substring(idx + 1, end);
			if (Environment.get(env) != null) {
				return pDeployableName.substring(0, idx);
			}
			idx = pDeployableName.lastIndexOf(SEPARATOR, idx - 1);
		}
		return pDeployableName;
	}
}
