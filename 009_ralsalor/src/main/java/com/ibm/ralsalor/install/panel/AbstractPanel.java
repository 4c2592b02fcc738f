package com.ibm.ralsalor.install.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.ralsalor.install.common.ProfileJobData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract class that should be used as base for all productized panels.
 */
public abstract class AbstractPanel extends CustomPanel {
	
	/**
	 * Panel top container control.
	 */
	protected Composite topContainer;

	/**
	 * Panel form toolkit.
	 */
	protected FormToolkit toolkit;
	
	/**
	 * The IProfile object since it is used by most derived class.
	 */
	protected IProfile profile;

	/**
	 * The profile properties for this panel.
	 */
	protected ProfileJobData pjd;

	/**
	 * Indicates the readOnly mode. Should be set in the constructor of the derived class.
	 */
	protected boolean readOnly;
	
	/**
	 * Indicates whether error display is inhibited due to timing considerations.
	 * 
	 * For instance, text fields are under validation, so error feedback on another field could come too early.
	 * 
	 * When setting this member to {@code true}, further error display is suppressed until this member is set to {@code
	 * false}. If an error message was requested to be displayed while this member is {@code true}, the message, if pushed
	 * sometime later, will never be displayed.
	 */
	protected boolean inhibitValidationErrorDisplay = true;

	/**
	 * Constructs an instance.
	 * 
	 * @param message
	 *     the panel message.
	 */
	public AbstractPanel(String message) {
		super(message);
	}

	/**
	 * Determines whether the panel is visible.
	 */
	public boolean isVisible() {
		// Returns false instead of failing before the control has been created.
		if (getControl() != null && getControl().isVisible())
			return true;
		return false;
	}

	/**
	 * Sets panel visibility and fires {@link #panelActivated()} or {@link #panelDeactivated()}.
	 * 
	 * @param visible
	 *     the new visible state of this panel.
	 */
	public void setVisible(boolean visible) {
		// The control must already exist. The old visibility selects the transition, so repeated
		// calls with the same value fire nothing.
		boolean wasVisible = getControl().isVisible();
		if (visible && ! wasVisible) {
			// Activation runs before super.setVisible, so layout fixes and data loading happen
			// before the panel is shown. Exceptions are printed and swallowed, so the page still
			// becomes visible.
			try {
				PanelUtil.fixStackLayoutInsideScrolledComposite(getControl());
				panelActivated();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after panelActivated, so messages produced during activation are suppressed.
			inhibitValidationErrorDisplay = false;
		}
		super.setVisible(visible);
		// Deactivation runs only after the panel has been hidden.
		if (!visible && wasVisible) {
			try {
				panelDeactivated();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Invoked from {@link #setVisible(boolean) setVisible} method when panel becomes visible.
	 * This method can be overridden by subclasses.
	 */
	protected void panelActivated() {
	}

	/**
	 * Invoked from {@link #setVisible(boolean) setVisible} method when panel loses visibility.
	 * This method can be overridden by subclasses.
	 */
	protected void panelDeactivated() {
	}

	/**
	 * Invoked when the wizard that contains this panel finishes.
	 * This method can be overridden by subclasses.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Invoked when the wizard that contains this canceled.
	 * This method can be overridden by subclasses.
	 */
	public IStatus performCancel(IProgressMonitor monitor) {
		// pjd stays null unless a derived class assigns it, as AbstractChoicePanel.setInitialData
		// does; cancel then reverts nothing.
		if (pjd != null)
			pjd.revert();
		return Status.OK_STATUS;
	}

	/**
	 * Executes the {@code task} using the {@linkplain Display#asyncExec(Runnable) asynchronous form} of the SWT
	 * thread. It is safe to call this method from a non-SWT thread, and it is ignorable if the SWT thread is not
	 * available.
	 * 
	 * @param task
	 *     the task to be executed.
	 */
	protected void executeInSWTThreadLater(Runnable task) {
		try {
			// topContainer must be set before this is called. A disposed display is ignored,
			// because no UI remains to run the task; other SWT errors are rethrown.
			topContainer.getDisplay().asyncExec(task);
		}
		catch (SWTException e) {
			if (e.code == SWT.ERROR_DEVICE_DISPOSED)
				return;
			throw e;
		}
	}
	
	/**
	 * Obtains the FormToolkit 
	 */
	protected FormToolkit getFormToolkit() {
		IAgentUI agentUI = getCustomPanelData().getAgentUI();
		return agentUI.getFormToolkit();
	}
	
	/**
	 * Exposes the custom panel data of this panel.
	 */
	@Override
	public ICustomPanelData getCustomPanelData() {
		return super.getCustomPanelData();
	}

}
