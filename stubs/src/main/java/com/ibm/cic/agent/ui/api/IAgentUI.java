// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.ui.api;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The host's user interface: the form toolkit that all pages draw with.
 */
public class IAgentUI {

	private FormToolkit formToolkit;

	public synchronized FormToolkit getFormToolkit() {
		if (formToolkit == null) {
			formToolkit = new FormToolkit(Display.getDefault());
		}
		return formToolkit;
	}

	/** Disk sizes per location; the stand-in computes none. */
	public Map<String, Long> getTotalSizeMap() {
		return new HashMap<String, Long>();
	}
}
