/*
 * Base for choice pages: setInitialData loads the profile and installed-offerings flag, and
 * verifyComplete maps verifyControlsData's result onto the page's error message and completion
 * flag.
 */
package com.ibm.ralsalor.panel;

public abstract class AbstractChoicePanel extends AbstractPanel {
	public AbstractChoicePanel(String name) {
        super(name);
    }

	protected void verifyComplete() {
		String status = verifyControlsData();

		// Status must be non-null here.
		if (status.compareTo("OK_STATUS") == 0) {
			setErrorMessage(null);
			setPageComplete(true);
		} else {
			setErrorMessage(status);
			setPageComplete(false);
		}
	}
	
	@Override
	public void setInitialData() {
		// initialize profile
		profile = getCustomPanelData().getProfile();
		offeringsInstalled = Util.isOfferingsInstalled(profile);
	}
	
	protected abstract String verifyControlsData();
	protected abstract void createPanelControls();
	
}
