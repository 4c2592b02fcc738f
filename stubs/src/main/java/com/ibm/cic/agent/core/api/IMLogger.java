// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.core.api;

/**
 * The host's logger factory.
 */
public class IMLogger {

	private IMLogger() {
	}

	public static ILogger getLogger(String name) {
		return new ILogger(name);
	}
}
