/*
 * Base for server-specific sub-panels that draw into a parent properties panel's container and
 * report validation results back to that panel's message area and completion flag.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IProfile;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSubPanel implements ISubPanel {
	// ---- Global variables ----
	protected AbstractPanel panel;
	protected Composite topContainer;
	protected FormToolkit toolkit;
	protected IProfile profile;
	protected String serverChoosen;
	protected boolean offeringsInstalled;
	protected ControlProperties controlProp;

	/**
	 * Copies the panel's container, toolkit, profile and choices at construction, so the panel
	 * must have set them first; later changes on the panel are not seen here.
	 */
	public AbstractSubPanel (AbstractPropertiesPanel panel) {
		this.panel = panel;
		topContainer = panel.topContainer;
		toolkit = panel.toolkit;
		profile = panel.profile;
		offeringsInstalled = panel.offeringsInstalled;
		serverChoosen = panel.serverChoosen;
		controlProp = new ControlProperties();
	}
	
	protected abstract String verifyControlsData();
	protected abstract void setControlsDisabled();

	protected void verifyComplete() {
		String status = verifyControlsData();

		// An empty or null status leaves the page's messages and completion state unchanged.
		if (status == null || status.length() == 0 )
			return;
		
		if (status.compareTo ("OK_STATUS") == 0) {
			panel.setErrorMessage(null);
			panel.setMessage(null,IMessageProvider.ERROR);
			panel.setMessage(null,IMessageProvider.WARNING);
			panel.setPageComplete (true);
		}
		else {
			// Unlike setPageStatus, failures here go to the ERROR-level message rather than
			// setErrorMessage.
			panel.setMessage(status,IMessageProvider.ERROR);
			panel.setPageComplete (false);
		}
}

	
	protected void setPageStatus (String status)
	{
		if (status.equals ("OK_STATUS")) {
			panel.setErrorMessage (null);
			panel.setMessage(null,IMessageProvider.ERROR);
			panel.setMessage(null,IMessageProvider.WARNING);
			
			panel.setPageComplete (true);
		}
		else {
			panel.setErrorMessage (status);
			panel.setPageComplete (false);
		}
	}
}
