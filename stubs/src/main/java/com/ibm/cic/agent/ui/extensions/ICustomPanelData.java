// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.agent.ui.api.IAgentUI;

/**
 * The panel data of the host's user interface: the core data plus the agent UI.
 */
public interface ICustomPanelData extends com.ibm.cic.agent.core.api.ICustomPanelData {

	IAgentUI getAgentUI();
}
