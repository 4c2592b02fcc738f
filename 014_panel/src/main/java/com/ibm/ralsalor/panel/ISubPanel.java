package com.ibm.ralsalor.panel;

/**
 * Sub panel interface
 */
public interface ISubPanel {
	
	/**
	 * Create all sub panel controls
	 */
	public void createControls();
	
	/**
	 * Set sub panel controls data
	 */
	public void setControlsData();
	
}
