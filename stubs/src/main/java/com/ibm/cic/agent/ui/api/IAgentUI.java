// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.ui.api;

import java.util.Map;

/** The host's user interface. */
public interface IAgentUI {

    Object getFormToolkit();

    Map<?, ?> getTotalSizeMap();
}
