/*
 * Database configuration page: createControl builds an empty container, and initPanelControls
 * later clears it, reloads profile data, picks the sub-panel for the given server type and lets it
 * draw and fill its controls. Sub-panels copy container, toolkit, profile and chosen server from
 * this panel when constructed, so createControl must run first and those fields are set before the
 * factory call.
 */
package com.ibm.ralsalor.panel;

import com.ibm.ralsalor.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public class DBPropertiesPanel extends AbstractPropertiesPanel {
	private static final String PANEL_DEFAULT_TITLE = "Database server configuration";
	/**
	 * The constructor and initPanelControls set this to the panel being built, and the factory passes it
	 * to each sub-panel.
	 */
	protected static AbstractPropertiesPanel instance;

	/**
	 * Maps a server type string to its sub-panel, passing the static instance as owner; serverType
	 * must be non-null and unrecognized types yield null.
	 */
	private static class SubPanelFactory {
		static public ISubPanel getInstance(String serverType, String topicTitle) {
			if (serverType.equals("db2") == true)
				return new DB2SubPanel(instance);
			if (serverType.equals("derbyToInstall") == true || serverType.equals("none") == true)
				return new NoSettingsSubPanel(instance, topicTitle, "database");
			
			if (serverType.equals("derby") == true)
				return new DerbyInstalledSubPanel(instance);
			
			if (serverType.equals("mysql") == true)
				return new MySQLSubPanel(instance);
			
			if (serverType.equals("oracle") == true)
				return new OracleSubPanel(instance);
			
			return null;
		}
	}
	
	public DBPropertiesPanel() {
        super(Messages.DBPropertiesPanelName);
        instance = this;
    }


    public void createControl(Composite parent) {
		toolkit = getFormToolkit();
        
        topContainer = toolkit.createComposite(parent);
        this.setControl(topContainer);
    }
    
    protected void initPanelControls(String serverType) {
        this.serverType = serverType;
        
		// Remove and dispose previous-created controls
		Util.removeCompositeChildren(topContainer);
		topContainer.layout();
		
		// Initialize profile
    	profile = getCustomPanelData().getProfile();
    	offeringsInstalled = Util.isOfferingsInstalled(profile);
    	
		serverChoosen = profile.getUserData("user.dbChoosen");

    	// Get the subpanel instance
    	instance = this;
    	subPanelInstance = SubPanelFactory.getInstance(serverType, PANEL_DEFAULT_TITLE);
    	// Unknown server types fall back to a ToBeDoneSubPanel, so subPanelInstance is non-null
    	// below.
    	if (subPanelInstance == null)
    		subPanelInstance = new ToBeDoneSubPanel(instance, PANEL_DEFAULT_TITLE);
    	
    	// Create and set subPanel controls
    	subPanelInstance.createControls();

    	// Set initial values
    	subPanelInstance.setControlsData();
    	
    	// Lays out again so the newly created sub-panel controls are sized and shown.
    	topContainer.layout();
    }
    
	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		return null;
	}
}
