// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.core.api;

import java.util.Map;

/** The host's agent. */
public interface IAgent {

    IProfile[] getAllProfiles();

    boolean isSkipInstall();

    Map<?, ?> getTotalSizeMap();
}
