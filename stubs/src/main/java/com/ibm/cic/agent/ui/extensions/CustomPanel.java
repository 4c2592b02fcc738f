// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.ui.extensions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A page that a plug-in adds to the host's install wizard. The host sets its panel data and
 * initialization data, calls {@code createControl}, then {@link #setInitialData()}; on finish
 * {@link #performFinish(IProgressMonitor)}, on cancel {@link #performCancel(IProgressMonitor)}.
 */
public abstract class CustomPanel extends WizardPage {

	private ICustomPanelData customPanelData;
	private IAdaptable initializationData;

	protected CustomPanel(String name) {
		super(name, name, null);
	}

	public ICustomPanelData getCustomPanelData() {
		return customPanelData;
	}

	public void setCustomPanelData(ICustomPanelData customPanelData) {
		this.customPanelData = customPanelData;
	}

	public IAdaptable getInitializationData() {
		return initializationData;
	}

	public void setInitializationData(IAdaptable initializationData) {
		this.initializationData = initializationData;
	}

	/** Called once all panels have their controls; loads them from the user data. */
	public void setInitialData() {
	}

	public IStatus performFinish(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus performCancel(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
