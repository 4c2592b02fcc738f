// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.core.api;

import java.io.File;
import java.io.IOException;

/**
 * A logger of the host; it makes log files beside the host's own log (here: the temporary
 * directory, or the one named by the system property {@code cic.logDirectory}).
 */
public class ILogger {

	private final String name;

	ILogger(String name) {
		this.name = name;
	}

	/** Creates a new, empty log file with the given prefix and suffix; null if it can't. */
	public File createExternalLogFile(String prefix, String suffix) {
		try {
			String dir = System.getProperty("cic.logDirectory", System.getProperty("java.io.tmpdir")); //$NON-NLS-1$ //$NON-NLS-2$
			return File.createTempFile(prefix, suffix, new File(dir));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
