// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.core.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The installer agent: the profiles it knows and the phase it is in.
 */
public class IAgent {

	private final IProfile[] profiles;
	private boolean checkingPrerequisites;

	public IAgent(IProfile... profiles) {
		this.profiles = profiles;
	}

	public IProfile[] getAllProfiles() {
		return profiles;
	}

	/** True while the selection as a whole is checked, false while each job is checked. */
	public boolean isCheckingPrerequisites() {
		return checkingPrerequisites;
	}

	public void setCheckingPrerequisites(boolean checkingPrerequisites) {
		this.checkingPrerequisites = checkingPrerequisites;
	}

	/** Installs are carried out, not only recorded. */
	public boolean isSkipInstall() {
		return false;
	}

	/** Disk sizes per location; the stand-in computes none. */
	public Map<String, Long> getTotalSizeMap() {
		return new HashMap<String, Long>();
	}
}
