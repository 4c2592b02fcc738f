// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Makers of the host's statuses, one per severity.
 */
public class IMStatuses {

	public static final IMStatuses ERROR = new IMStatuses(IStatus.ERROR);

	private final int severity;

	private IMStatuses(int severity) {
		this.severity = severity;
	}

	/**
	 * A status with the message id, its explanation and suggestion, a code, and its short
	 * description; the message reads "id: short description", then the explanation and the
	 * suggestion.
	 */
	public IStatus get(String id, String explanation, String suggestion, int code, String shortDescription) {
		String message = id + ": " + shortDescription + "\n" + explanation + "\n" + suggestion; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return new Status(severity, "com.ibm.cic.agent.core", code, message, null); //$NON-NLS-1$
	}
}
