/*
 * Wizard panel whose content is replaced by a sub panel matching the AppServerChoice made on
 * AppServerChoicePanel. initPanelControls clears the container, refreshes profile and job data,
 * asks the factory for a sub panel, hands a WAS sub panel the stored database type, then creates
 * and fills its controls. performFinish logs the stored values and saves the profile's user data.
 */
package com.ibm.ralsalor.install.panel.appserver;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.ProfileJobData;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.ISubPanel;
import com.ibm.ralsalor.install.panel.NoSettingsSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.ToBeDoneSubPanel;
import com.ibm.ralsalor.install.panel.internal.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public class AppServerPropertiesPanel extends AbstractFlexiblePanel {

	/**
	 * Assigned in the constructor and read by SubPanelFactory and AppServerChoicePanel, so the
	 * panel must be constructed before either uses it.
	 */
	public static AppServerPropertiesPanel instance;
	
	protected AppServerChoice serverChoice;
	
	protected String databaseType;
		
	private static class SubPanelFactory {


		/**
		 * Builds sub panels against the static instance; title is used only for the no-settings
		 * panel, and WAS85_LIBERTY_INSTALLED yields null, which initPanelControls replaces with a
		 * ToBeDoneSubPanel.
		 */
		static ISubPanel getInstance ( final AppServerChoice serverChoice, final String title) {
			if (serverChoice.equals(AppServerChoice.TOMCAT_INSTALLED) ) {
				return new TomcatSubPanel ( instance ); 
			} else if (serverChoice.equals(AppServerChoice.WAS85_LIBERTY_EMBEDDED) ) {
				return new WASLibertyEmbeddedSubPanel ( instance );
			} else if (serverChoice.equals(AppServerChoice.OTHER_SERVER) ) {
				return new NoSettingsSubPanel ( instance, title, Messages.AppServerPropertiesPanel_no_settings );
			} else if (serverChoice.equals(AppServerChoice.WAS_INSTALLED) ) {
				return new WASSubPanel ( instance );
			} else {
				return null;
			}
		}
	}


	public AppServerPropertiesPanel() {

		super(Messages.AppServerPropertiesPanel_Name);
		
		instance = this;

	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractPanel#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		toolkit = getFormToolkit();
		topContainer = PanelUtil.createTopComposite(toolkit, parent);
		setControl(topContainer);

	}
	
	/** 
	 * Stores the database type and passes it on to a WAS sub panel.
	 * @param databaseType
	 */
	public void initSomeControls ( final String databaseType) {
		// Kept so it survives a rebuild: initPanelControls reapplies it to each new WAS sub panel,
		// while a non-WAS sub panel ignores it.
		this.databaseType = databaseType;
		if ( this.subPanelInstance instanceof WASSubPanel ) {
			WASSubPanel wasSubPanel = ( WASSubPanel )this.subPanelInstance;
			wasSubPanel.initSomeControls ( databaseType );
		}	
	}
	
	/** 
	 * Rebuilds the panel for the chosen application server.
	 * @param serverChoice
	 * @param readOnly
	 */
	protected void initPanelControls( final AppServerChoice serverChoice, final boolean readOnly) {
		
		this.serverChoice = serverChoice;
		this.readOnly = readOnly;
   		
		// remove existing control
		PanelUtil.removeCompositeChildren(this.topContainer);
		// Lays out the emptied container before the new sub panel adds its widgets.
		this.topContainer.layout ( );		
		
		// Profile and job data are re-read on every rebuild so the new sub panel works on the
		// current custom panel data.
		this.profile = this.getCustomPanelData().getProfile();
		this.pjd = ProfileJobData.get(this.getCustomPanelData());
		
		final String defaultTitle = Messages.AppServerPropertiesPanel_application_server_configuration;
		this.subPanelInstance = SubPanelFactory.getInstance ( serverChoice, defaultTitle );
		if ( this.subPanelInstance == null ) { // probably not supported yet
			this.subPanelInstance = new ToBeDoneSubPanel ( instance, defaultTitle );
		} 
		
		// The database type has to reach a WAS sub panel before createControls builds its widgets,
		// and setControlsData must follow createControls because it writes into those widgets.
		if ( this.subPanelInstance instanceof WASSubPanel ) {
			WASSubPanel wasSubPanel = ( WASSubPanel )this.subPanelInstance;
			wasSubPanel.initSomeControls ( this.databaseType );
		}

		// create the controls for this appserver type
		this.subPanelInstance.createControls ( );
		
		// now let's set any user data if any in the controls
		this.subPanelInstance.setControlsData ( );
     
		// Second layout sizes the newly created sub panel controls.
		this.topContainer.layout ( );

	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.GenericPanelIF#performFinish(org.eclipse.core.runtime.IProgressMonitor)
	 */
	
	public IStatus performFinish(IProgressMonitor monitor) {

		// Logging is skipped while pjd is null; the save below runs either way.
		if (this.pjd != null) {
			Log.log("================ Values Stored =====================");
			Log.log("INSTALL DIR = <" + this.pjd.getUserData("user.appserver.was.installdir") + ">" );
			Log.log("WAS_PROFILE = <" + this.pjd.getUserData("user.appserver.was.profile") + ">" );

			String wasProfileValue = this.pjd.getUserData("user.appserver.was.profile");
			if (wasProfileValue != null) {
				// A Liberty profile logs only its server instance; any other WAS profile logs
				// cell, node, admin user, server and scope, with the admin password shown as
				// asterisks, or null when absent.
				if (wasProfileValue.equals("Liberty")) {
					Log.log("LIBERTY_SERVER = <" + this.pjd.getUserData("user.appserver.was85liberty.serverInstance_") + ">" );
				} else {
					Log.log("WAS_CELL = <" + this.pjd.getUserData("user.appserver.was.cell") + ">" );
					Log.log("WAS_NODE = <" + this.pjd.getUserData("user.appserver.was.node") + ">" );

					Log.log("WAS_ADMINISTRATOR_USER_NAME = <" + this.pjd.getUserData("user.appserver.was.admin.name") + ">" );
					// the password itself is never written to the log
					String adminPassword = this.pjd.getUserData("user.appserver.was.admin.password2");
					Log.log("WAS_ADMINISTRATOR_PASSWORD2 = <" + (adminPassword == null ? null : "********") + ">" );

					Log.log("WAS_SERVER = <" + this.pjd.getUserData("user.appserver.was.serverInstance") + ">" );
					Log.log("WAS_SCOPE = <" + this.pjd.getUserData("user.appserver.was.scope") + ">" );
				}
			}
			Log.log("====================================================");
		}
		// The returned status comes from saving the profile's user data, so a failed save is what
		// the caller receives.
		return this.getCustomPanelData().getProfile().saveUserData ( monitor );
	}

}
