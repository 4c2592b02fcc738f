// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call. The host, or stubs' PanelLauncher, implements it.
package com.ibm.cic.agent.core.api;

/**
 * What the host hands a panel or validator: the agent, the profile and the jobs.
 */
public interface ICustomPanelData {

	IAgent getAgent();

	IProfile getProfile();

	/** The jobs of this panel's profile. */
	IAgentJob[] getProfileJobs();

	/** The jobs of all profiles in this install session. */
	IAgentJob[] getAllJobs();
}
