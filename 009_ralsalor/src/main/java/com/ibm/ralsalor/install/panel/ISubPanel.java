/*
 * Declares what each sub-panel provides: building controls, loading data, and whether it can be
 * skipped.
 */
package com.ibm.ralsalor.install.panel;

public interface ISubPanel {
	public void createControls();
	public void setControlsData();
	public boolean isSkippable();
}
