/*
 * Properties panel that builds one sub-panel for a given server type and keeps it in
 * subPanelInstance.
 */
package com.ibm.ralsalor.panel;

public abstract class AbstractPropertiesPanel extends AbstractPanel {
	protected ISubPanel subPanelInstance;
	
	public AbstractPropertiesPanel(String name) {
        super(name);
    }
	
	protected abstract void initPanelControls(String serverType);
}
