package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.ralsalor.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * Panel that shows one sub-panel, chosen by server type and rebuilt on each initPanelControls
 * call.
 */
public class WebServerPropertiesPanel extends AbstractPropertiesPanel {
  private static final String DEFAULT_PANEL_TITLE = "Application server configuration";
  
  /**
   * Set by the constructor and by initPanelControls, and passed by the factory to every sub-panel,
   * so the panel building the sub-panels owns them.
   */
  protected static AbstractPropertiesPanel instance;
 
  /*
   * This class is the factory used to instantiate the right sub panel according to the requested application server.
   */
  private static class SubPanelFactory {

    /**
     * "was85libertyToInstall" and "none" share the no-settings panel, and the title is used only
     * there. An unknown type gives null, which the caller replaces with a ToBeDone panel.
     */
    static ISubPanel getInstance(String serverType, String title) {

      if (serverType.equals("tomcat")) {
        return new TomcatSubPanel(instance);
      }
      if (serverType.equals("was85libertyToInstall") || serverType.equals("none")) {
        return new NoSettingsSubPanel(instance, title, "application server");
      }
      if (serverType.equals("was85liberty")) {
        return new LibertyInstalledSubPanel(instance);
      }
      if (serverType.equals("was")) {
        return new WASSubPanel(instance);
      }
      return null;
    }
  }

  public WebServerPropertiesPanel() {
    super(Messages.AppliServPropPanelName);
    instance = this;
  }

  @Override
  public void createControl(Composite parent) {
    toolkit = getFormToolkit();
    topContainer = toolkit.createComposite(parent);
    setControl(topContainer);
  }

  @Override
  protected void initPanelControls(String serverType) {
    this.serverType = serverType;

    // The previous sub-panel's controls are disposed before the new ones are built.
    Util.removeCompositeChildren(topContainer);
    topContainer.layout(); // apply changes done

    /*
     * Get the sub-panel instance matching the serverType, or a placeholder sub-panel if none matches.
     */
    ICustomPanelData data = getCustomPanelData();
    // Profile state is read again on every call, before the sub-panel is built and filled.
    profile = data.getProfile();
    offeringsInstalled = Util.isOfferingsInstalled(profile);
    serverChoosen = profile.getUserData("user.asChoosen");

    instance = this;
    subPanelInstance = SubPanelFactory.getInstance(serverType, DEFAULT_PANEL_TITLE);
    if (subPanelInstance == null) {
      subPanelInstance = new ToBeDoneSubPanel(instance, DEFAULT_PANEL_TITLE);
    }

    // call the controls creation
    subPanelInstance.createControls();

    // set the controls data of the sub-panel
    subPanelInstance.setControlsData();

    // A second layout sizes the newly created controls.
    topContainer.layout(); // apply changes done
  }

  @Override
  public IStatus performFinish(IProgressMonitor monitor) {

    // print the stored values in the log
	String WAS_INSTALL_DIR = "user.appserver.was.installdir";
	String WAS_PROFILE = "user.appserver.was.profile";
	String LIBERTY_SERVER = "user.appserver.was85liberty.serverInstance_";
	String WAS_CELL = "user.appserver.was.cell";
	String WAS_NODE = "user.appserver.was.node";
	String WAS_ADMINISTRATOR_USER_NAME = "user.appserver.was.admin.name";
	String WAS_SERVER = "user.appserver.was.serverInstance";
	String WAS_SCOPE = "user.appserver.was.scope";
	
	// Logging only. A null profile skips the log, but saving still happens below. A WAS_PROFILE of
	// "Liberty" logs the Liberty server; any other non-null value logs the WAS fields, and null
	// logs neither.
	if (profile != null) {
		Log.log("================ Values Stored =====================");
		Log.log("INSTALL DIR = <" + profile.getUserData(WAS_INSTALL_DIR) + ">");
		Log.log("WAS_PROFILE = <" + profile.getUserData(WAS_PROFILE) + ">");
		String wasProfileValue = profile.getUserData(WAS_PROFILE);
		if(wasProfileValue != null){
			if(wasProfileValue.equals("Liberty")) {
				Log.log("LIBERTY_SERVER = <" + profile.getUserData(LIBERTY_SERVER) + ">");
			} else {
				Log.log("WAS_CELL = <" + profile.getUserData(WAS_CELL) + ">");
				Log.log("WAS_NODE = <" + profile.getUserData(WAS_NODE) + ">");
				Log.log("WAS_ADMINISTRATOR_USER_NAME = <" + profile.getUserData(WAS_ADMINISTRATOR_USER_NAME) + ">");
				// the password itself is never written to the log
				Log.log("WAS_ADMINISTRATOR_PASSWORD = <********>");
				Log.log("WAS_SERVER = <" + profile.getUserData(WAS_SERVER) + ">");
				Log.log("WAS_SCOPE = <" + profile.getUserData(WAS_SCOPE) + ">");
			}
		}
		
		Log.log("====================================================");
	}
					
    // All user data is saved, and its status is returned unchanged.
    IStatus status = getCustomPanelData().getProfile().saveUserData(monitor);
    
    return status;
  }

}
