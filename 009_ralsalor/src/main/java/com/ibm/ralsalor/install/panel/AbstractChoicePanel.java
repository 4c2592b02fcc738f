package com.ibm.ralsalor.install.panel;

import com.ibm.ralsalor.install.common.ProfileJobData;

/**
 * Abstract technology panel class.
 */
public abstract class AbstractChoicePanel extends AbstractPanel {

	/**
	 * Determines the status OK message.
	 */
	protected static final String OK_STATUS = "OK_STATUS"; //$NON-NLS-1$

	/**
	 * Constructs an abstract technology panel class.
	 * 
	 * @param message
	 *     the panel message.
	 */
	public AbstractChoicePanel(String message) {
		super(message);
	}

	/**
	 * Verify if all controls have complete and valid data &ndash; implemented in derived class.
	 * 
	 * @return {@link #OK_STATUS} for yes, or a descriptive message, typically stating the cause for invalid or incomplete information.
	 */
	protected abstract String verifyControlsData();

	/**
	 * Verify if fields are complete &ndash; executed upon page activation or when modifier keys are pressed.
	 */
	protected void verifyComplete() {
		String theMessage = verifyControlsData();
		// Compared with equals, not identity, so derived classes may return any string equal to
		// OK_STATUS; a null return throws NullPointerException here.
		if(theMessage.equals(OK_STATUS))
		{
			this.setErrorMessage(null);
			this.setPageComplete(true);
		}
		else {
			// The page stays incomplete even while the message is inhibited, so the wizard cannot
			// move on with invalid data.
			this.setErrorMessage(inhibitValidationErrorDisplay ? null : theMessage);
			this.setPageComplete(false);
		}
	}

	/**
	 * Override the setInitialData method to load the controls with required data.
	 */
	@Override
	public void setInitialData() {
		// Both values come from the custom panel data, so this must run after that data is
		// available.
		profile = getCustomPanelData().getProfile();
		pjd = ProfileJobData.get(getCustomPanelData());
	}

	/**
	 * Create the panel controls &ndash; implemented in derived class.
	 */
	protected abstract void createPanelControls();
	
}
