/*
 * Passes the wizard page lifecycle of a panel on to the sub panel it holds: activation,
 * deactivation, finish and cancel are forwarded only when that sub panel is an AbstractSubPanel.
 * Activation also lifts the sub panel's error-display inhibition once its own hook has run. A
 * private helper simulates a click on the wizard's enabled Next button on a later SWT event-loop
 * turn.
 */
package com.ibm.ralsalor.install.panel;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Panel class which contains subpanel.
 */
public abstract class AbstractFlexiblePanel extends AbstractPanel {

	/**
	 * The sub panel instance. Must be initialized in {@link #AbstractFlexiblePanel(String) the constructor} of the derived class.
	 */
	protected ISubPanel subPanelInstance;

	/**
	 * Constructs an instance.
	 * 
	 * @param message
	 *     the panel message.
	 */
	public AbstractFlexiblePanel(String message) {
		super(message);
	}

	@Override
	protected void panelActivated() {
		// instanceof is false for null, so an unset sub panel makes this a no-op.
		if (subPanelInstance instanceof AbstractSubPanel) {
			((AbstractSubPanel) subPanelInstance).panelActivated();
			((AbstractSubPanel) subPanelInstance).inhibitValidationErrorDisplay = false;
		}
	}

	/**
	 * Skip to next wizard page.
	 */
	private void skipToNextPanel() {
		executeInSWTThreadLater(new Runnable() {

			public void run() {
				List<Control> enabledButtons = PanelUtil.findEnabledButtons(getControl().getShell());
				// The Next button is found by its data matching NEXT_ID; Integer.equals compares
				// by value.
				Integer dataOfNextButton = new Integer(IDialogConstants.NEXT_ID); 
				for (Control nextButton : enabledButtons) {
					if (dataOfNextButton.equals(nextButton.getData())) {
						Listener[] listeners = nextButton.getListeners(SWT.Selection);
						if (listeners != null) {
							// determine the location of the button:
							Rectangle r = nextButton.getBounds();
							// create event:
							Event e = new Event();
							e.display = getControl().getDisplay();
							e.widget = nextButton;
							e.type = SWT.MouseDown;
							e.button = 1;
							// Aims the event at the button's centre, e.g. x 10 and width 80 give x
							// 50.
							e.x = r.x + r.width / 2; 
							e.y = r.y + r.height / 2;
							// invoke selection listener:
							nextButton.notifyListeners(SWT.Selection, e);
						}
						// Stops at the first matching button, even when it has no selection
						// listeners.
						break;
					}
				}
			}

		});
	}

	@Override
	protected void panelDeactivated() {
		if (subPanelInstance instanceof AbstractSubPanel)
			((AbstractSubPanel) subPanelInstance).panelDeactivated();
	}

	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		if (subPanelInstance instanceof AbstractSubPanel)
			((AbstractSubPanel) subPanelInstance).performFinish();
		return null;
	}

	@Override
	public IStatus performCancel(IProgressMonitor monitor) {
		if (subPanelInstance instanceof AbstractSubPanel)
			((AbstractSubPanel) subPanelInstance).performCancel();
		// Returns null without calling the base version, so pjd is not reverted here.
		return null;
	}
}
