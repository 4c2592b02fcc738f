/*
 * Holds the state that installer panels and their sub-panels share: the SWT container and form
 * toolkit, the installation profile, whether offerings are installed, and the chosen server.
 * getFormToolkit obtains the toolkit by adapting the panel's initialization data to IAgentUI.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractPanel extends CustomPanel {
	protected Composite topContainer;
	protected FormToolkit toolkit;
	protected IProfile profile;
	protected boolean offeringsInstalled;
	protected String serverChoosen;
	protected String serverType;
	
	public AbstractPanel(String name) {
        super(name);
    }
	
	protected FormToolkit getFormToolkit()
	{
		IAdaptable adaptible = this.getInitializationData();
        IAgentUI agentUI = (IAgentUI)adaptible.getAdapter(IAgentUI.class);
		return agentUI.getFormToolkit();
	}
}
