// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.core.api;

/** The data the host hands to a custom panel: the agent, the profile and the jobs. */
public interface ICustomPanelData {

    IAgent getAgent();

    IProfile getProfile();

    IAgentJob[] getProfileJobs();

    IAgentJob[] getAllJobs();
}
