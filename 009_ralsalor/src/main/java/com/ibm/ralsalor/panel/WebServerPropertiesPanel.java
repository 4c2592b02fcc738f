/*
 * Builds an installer wizard page whose controls depend on the server type passed to
 * initPanelControls, and stores what the user enters in the profile's user data. createControl
 * must run first, since it sets the toolkit and top container that initPanelControls empties and
 * refills. A ControlProperties map ties each input control to a user-data key, so the text and
 * combo listeners store a value under the right key and then call verifyComplete to update the
 * page's completion state and error message. performFinish saves the collected user data through
 * the profile.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.ralsalor.panel.internal.Messages;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page that let the user choose properties of application-server to install or use.
 *
 */

public class WebServerPropertiesPanel extends AbstractWebServerPanel {

	/**
	 * Stores the chosen server under the combo's mapped key, then revalidates. With no selection
	 * the profile is unchanged, but validation still runs. Exceptions are printed rather than
	 * thrown out of the SWT event handler.
	 */
	private class MySelectionComboListener implements SelectionListener {
		
		public void widgetDefaultSelected(SelectionEvent event) { }
		
		public void widgetSelected(SelectionEvent event) {
			
			try {

				ICustomPanelData data = (ICustomPanelData) getCustomPanelData();
				IProfile profile = data.getProfile();
				
				Combo combo = (Combo)event.getSource();
				String key = controlProp.getTagByControl(combo);
	
				int index = combo.getSelectionIndex();
				if (index >= 0) {
					
					String value = combo.getItem(index);
					profile.setUserData(key, value);
					
					System.out.println("WebServerPropertiesPanel  - KEY =<" + key +"> = <" + profile.getUserData(key) + ">");
				}
				
				verifyComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the text into the profile on every change, whether typed or set by setText, then
	 * revalidates.
	 */
	private class MyModifyTextListener implements ModifyListener {

		public MyModifyTextListener() {
		}

		public void modifyText(ModifyEvent e) {
		
			try {
				// the server list depends on the Liberty installation directory
				if (e.getSource() == libertyInstallDirText)
					setComboItems();
			
				ICustomPanelData data = (ICustomPanelData) getCustomPanelData();
				IProfile profile = data.getProfile();
				
				// The cast holds because this listener is attached only to Text fields, and each
				// one is registered in controlProp with its key.
				String key = controlProp.getTagByControl((Text)e.getSource());
				profile.setUserData(key, ((Text)e.getSource()).getText());
				System.out.println("WebServerPropertiesPanel  - KEY =<" + key +"> = <" + ((Text)e.getSource()).getText() + ">");
				verifyComplete();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Profile user-data keys under which field values are stored and later restored.
	 */
	private static String TOMCAT_INSTALL_DIR = "user.appserver.tomcat.installdir";    	
	private static String WAS_LIBERTY_INSTALL_DIR = "user.appserver.was85liberty.installdir";
	private static String WAS_LIBERTY_SERVER = "user.appserver.was85liberty.serverInstance_";
	
	private static String INVALID_AS_DIR = "Invalid application server directory.";
	private static String NO_VALID_SERVER_SELECTED = "No valid server selected.";
	
	/**
	 * Set by the constructor, so the most recently created panel is reachable statically.
	 */
	protected static WebServerPropertiesPanel instance;
	
	private Composite topContainer;
	private FormToolkit toolkit;
	
	/**
	 * Set by initPanelControls; verifyComplete reads it to decide which checks apply.
	 */
	private String WSType; 


	private Text tomcatInstallDirText;
	
	
	private Label wasLibertyDirLabel;
	private Text  libertyInstallDirText;
	private Label serverNameLabel;
	private Combo libertyComboServer;
	
	private Button browseButton;
	
	/**
	 * Cleared and refilled on each initPanelControls, so only the current controls are mapped.
	 */
	private ControlProperties controlProp = new ControlProperties();
	
	public WebServerPropertiesPanel() {
		super(Messages.AppliServPropPanelName);
		instance = this;
	}
	
	
	/*
	 * @see org.eclipse.ui.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		toolkit = getFormToolkit();
		topContainer = toolkit.createComposite(parent);
		setControl(topContainer);
	}
	


	 /**
	  * The toolkit comes from the IAgentUI adapter of the panel's initialization data.
	  */
	 protected FormToolkit getFormToolkit()
	    {
	        IAdaptable adaptable = getInitializationData();
	        IAgentUI agentUI = (IAgentUI)adaptable.getAdapter(IAgentUI.class);
	        return agentUI.getFormToolkit();
	    }

	
	
	/*
	 * Initialize offering panel controls that depend of offering to install.
	 * 
	 * @param WSType  offering choosen to install or to use.
	 * 
	 */

	protected void initPanelControls(String WSType) {
		
		
		// Stored before any controls exist, because listeners fired during restore call
		// verifyComplete, which reads it.
		this.WSType = WSType;
		
		Util.removeCompositeChildren(topContainer); // remove all control children in current top container
		
		
		// Relayout after the old children are disposed so the emptied container is redrawn.
		topContainer.layout();

		controlProp.clearAll(); // in order to purge keeped arguments. Important!
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		
		topContainer.setLayout(layout);

		
		Label titleLabel = new Label(topContainer, SWT.NONE);
	
		Font font= titleLabel.getFont();
		// A bold copy of the label's font; SWT fonts hold system resources, so the dispose
		// listener frees it along with the label.
		final Font newFont= new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		titleLabel.setFont(newFont);
		titleLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		titleLabel.setText("Application server configuration");
		
		Label space = new Label(topContainer, SWT.NONE);
		space.setText(" ");


		ICustomPanelData data = (ICustomPanelData) getCustomPanelData();
		IProfile profile = data.getProfile();

		// Retrieve data set previously in the profile
		boolean offeringsInstalled = Util.isOfferingsInstalled(profile);
		// The server type recorded earlier in the profile; the restore methods fill fields only
		// when it matches the current type.
		String asChoosen = profile.getUserData("user.asChoosen"); 

		
		// Each known type gets its own controls and restore step; any other type gets a
		// placeholder label and a complete page.
		if (WSType.equals(TOMCAT7_INSTALLED)) {
			createPanelControlsForTomcat();
			setControlsDataForTomcatInstalled(profile, offeringsInstalled, asChoosen);
		}
		else if (WSType.equals(LIBERTY_TO_INSTALL) || WSType.equals(OTHER_SERVER)) {
			createPanelControlsForNoSettings();
			setControlsDataForNoSettings(profile, offeringsInstalled, asChoosen);
		}
		else if (WSType.equals(WAS85_LIBERTY_INSTALLED)) {
			createPanelControlsForWasLibertyInstalled();
			setControlsDataForLibertyInstalled(profile, offeringsInstalled, asChoosen);
		}
		else {
		
				Label label= new Label(topContainer, SWT.NONE);
				label.setText("TO BE DONE");
		
				setPageComplete(true);	
		}

	
		topContainer.layout();
	}

	
	
	private void createPanelControlsForTomcat() {
		
		Label space = new Label(topContainer, SWT.NONE);
		space.setText(" ");

		Composite composite = toolkit.createComposite(topContainer);
	
		GridLayout gridLayoutWSParameters = new GridLayout();
		gridLayoutWSParameters.marginHeight = 5;
		gridLayoutWSParameters.marginWidth = 5;
		gridLayoutWSParameters.horizontalSpacing = 200;
		// Three columns per row: label, text field and Browse button.
		gridLayoutWSParameters.numColumns = 3;
		composite.setLayout(gridLayoutWSParameters);
		
		/* Tomcat installation */
			
		Label tomcatInstallDirLabel = new Label(composite, SWT.NONE);
		tomcatInstallDirLabel.setText("Tomcat installation directory:");
		
		tomcatInstallDirText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 300;
		tomcatInstallDirText.setLayoutData(gridData);
		tomcatInstallDirText.addModifyListener(new MyModifyTextListener());
		// Registering the field lets the modify listener find its key and the restore loop find
		// the field.
		controlProp.add(tomcatInstallDirText, TOMCAT_INSTALL_DIR);

		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(topContainer.getShell());
				String dir = dialog.open();
				
				// accept only an existing directory
				if (dir != null) {
					File file = new File(dir);
					if (file.isDirectory())
						tomcatInstallDirText.setText(dir);
					}
			}
		});
	}
	
	

	private void setControlsDataForTomcatInstalled(IProfile profile, boolean offeringsInstalled, String asChoosen) {

		// Fields are restored only when offerings are installed and the profile records Tomcat as
		// the chosen server; otherwise the page stays incomplete.
		if (!offeringsInstalled || asChoosen == null || !asChoosen.equals(TOMCAT7_INSTALLED)){
			setPageComplete(false);
			return;
		}
		
		String value;
		String[] keys = null;
		keys = new String[1];
		keys[0] = TOMCAT_INSTALL_DIR;

		for (String key : keys) {
			Text text = (Text) controlProp.getControlByTag(key);
			value = profile.getUserData(key);
			// setText fires MyModifyTextListener, which writes the same value back to the profile
			// and revalidates; a null value shows as empty text.
			text.setText(value != null ? value : "");
		}
		
		setPageComplete(true);
	}
	
	
	
	private void createPanelControlsForNoSettings() {
		
		Label label= new Label(topContainer, SWT.NONE);
		label.setText("No settings.");
	}
	
	/**
	 * This type has no fields, so the page is always complete.
	 */
	private void setControlsDataForNoSettings(IProfile profile, boolean offeringsInstalled, String asChoosen) {

		setPageComplete(true);
	}
	
	
	private void createPanelControlsForWasLibertyInstalled() {
		
		
		Label space = new Label(topContainer, SWT.NONE);
		space.setText(" ");

		Composite composite = toolkit.createComposite(topContainer);
	
		GridLayout gridLayoutWSParameters = new GridLayout();
		gridLayoutWSParameters.marginHeight = 5;
		gridLayoutWSParameters.marginWidth = 5;
		gridLayoutWSParameters.horizontalSpacing = 5;
		gridLayoutWSParameters.numColumns = 3;
		composite.setLayout(gridLayoutWSParameters);
		
			
		wasLibertyDirLabel = new Label(composite, SWT.NONE);
		wasLibertyDirLabel.setText("Websphere Application Server Liberty installation directory:");

		libertyInstallDirText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 300;
		libertyInstallDirText.setLayoutData(gridData);
		libertyInstallDirText.addModifyListener(new MyModifyTextListener());
		controlProp.add(libertyInstallDirText, WAS_LIBERTY_INSTALL_DIR);

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(topContainer.getShell());
				String dir = dialog.open();
				
				// accept only an existing directory
				if (dir != null) {
					File file = new File(dir);
					if (file.isDirectory())
						libertyInstallDirText.setText(dir);
					}
			}
		});
		
		serverNameLabel = new Label(composite, SWT.NONE);
		serverNameLabel.setText("Server name:"); 

		libertyComboServer = new Combo(composite, SWT.DROP_DOWN);
		libertyComboServer.addSelectionListener(new MySelectionComboListener());
		controlProp.add(libertyComboServer, WAS_LIBERTY_SERVER);
		// Stays disabled until setComboItems finds at least one configured server.
		libertyComboServer.setEnabled(false);
	}

	

	/**
	 * Restores saved Liberty settings. Any missing or unmatched value leaves the page incomplete
	 * and the controls editable.
	 */
	private void setControlsDataForLibertyInstalled(IProfile profile, boolean offeringsInstalled, String asChoosen) {

		if (!offeringsInstalled || asChoosen == null || !asChoosen.equals(WAS85_LIBERTY_INSTALLED)){
			setPageComplete(false);
			return;
		}
		
		String value;
		String[] keys = null;
		keys = new String[1];
		keys[0] = WAS_LIBERTY_INSTALL_DIR;
		
		for (String key : keys) {
			Text text = (Text) controlProp.getControlByTag(key);
			value = profile.getUserData(key);
			if (value == null || value.length() == 0) {
				setPageComplete(false);
				return;
			}
				
			// The order matters here. setText fires MyModifyTextListener, which calls
			// setComboItems, so the combo already lists this directory's servers before the saved
			// server name is looked up.
			text.setText(value);
		}

		value = profile.getUserData(WAS_LIBERTY_SERVER);
		if (value == null || value.length() == 0) {
			setPageComplete(false);
			return;
		}
			
		// For example, saved "defaultServer" with items [appServer, defaultServer] gives 1; a
		// server no longer on disk gives -1.
		int index = getComboIndexFromValue(value);
		if (index < 0){
			setPageComplete(false);
			return;
		}
		libertyComboServer.select(index);

		// After a full restore from installed state, every Liberty control is locked against
		// edits.
		setItemsDisabledForLibertyInstalled();
		verifyComplete();
	}
	
	
	private void setItemsDisabledForLibertyInstalled() {
		libertyInstallDirText.setEnabled(false);
		wasLibertyDirLabel.setEnabled(false);
		serverNameLabel.setEnabled(false);
		libertyComboServer.setEnabled(false);
		browseButton.setEnabled(false);
	}


	
	
	
	private void verifyComplete() {

	
		boolean isComplete = true; 
		
		// Only the installed-Liberty type has checks; every other type counts as complete.
		if (WSType.equals(WAS85_LIBERTY_INSTALLED))
			isComplete = verifyLibertyInstalled();
		
		if (isComplete)
			setPageComplete(true);
		else
			setPageComplete(false);
	}
	
	
	/**
	 * Checks the directory and then the server. The first failure sets an error message and
	 * returns false, and success clears the message. The server name is checked again against
	 * disk, so an item that has since gone fails.
	 */
	private boolean verifyLibertyInstalled() {

		// Verify installDir
		
		String libertyInstallDirValue = libertyInstallDirText.getText();
		
		if (libertyInstallDirValue == null || libertyInstallDirValue.isEmpty()) {
			setErrorMessage(INVALID_AS_DIR);
			return false;
		}
			
		// Needs a wlp folder plus either wlp/usr or wlp/etc/server.env.
		if (! WASLibertyUtil.isWASLibertyInstallationDirectory(libertyInstallDirValue)) {
			
			setErrorMessage(INVALID_AS_DIR);
			return false;	
		}
		
		// Verify server name
		
		int index = libertyComboServer.getSelectionIndex();
		if (index < 0) {
			setErrorMessage(NO_VALID_SERVER_SELECTED);
			return false;
		}
		
		String serverNameValue = libertyComboServer.getItem(index);
		if (! WASLibertyUtil.isWASLibertyServerName(serverNameValue, libertyInstallDirValue)) {
			
			setErrorMessage(NO_VALID_SERVER_SELECTED);
			return false;			
		}

		setErrorMessage(null);
		return true;
	}

	
	private void setComboItems() {
		
		// Cleared first, so servers from an earlier directory never linger, even when the new path
		// is invalid.
		libertyComboServer.removeAll();
		
		String libertyInstallDir = libertyInstallDirText.getText();
		
		if (libertyInstallDir == null || libertyInstallDir.length() == 0) {
			libertyComboServer.setEnabled(false);
			return;
		}
		
		File file = new File(libertyInstallDir);
		if (!file.exists() || !file.isDirectory()) {
			libertyComboServer.setEnabled(false);
			return;
		}
			
		// Names come back collator-sorted, and only folders holding a server.xml are listed.
		String[] servers = WASLibertyUtil.getConfiguredServers(file);
		if (servers == null || servers.length == 0) {
			libertyComboServer.setEnabled(false);
			return;
		}
	
		for (String server : servers)
			libertyComboServer.add(server);
		
		libertyComboServer.setEnabled(true);
	}

    /**
     * Linear, case-sensitive exact match over the combo items; returns -1 when nothing matches.
     */
    private int getComboIndexFromValue(String value) {
		String[] items = libertyComboServer.getItems();
		for (int index = 0 ; index < items.length ; ++index) {
			String item = items[index];
			if (item.equals(value))
				return index;
		}
		return -1;
	}
	
	
	protected IAgent getAgent()
	  {
	    IAdaptable adaptable = getInitializationData();
	    // The IAgent comes from the adapter of the panel's initialization data.
	    return (IAgent)adaptable.getAdapter(IAgent.class);
	  }


	
	/**
	 * Persists all user data gathered by the listeners and returns the save status to the caller.
	 */
	@SuppressWarnings("restriction")
	@Override
	public IStatus performFinish(IProgressMonitor progressMonitor) {
		ICustomPanelData data = (ICustomPanelData) getCustomPanelData();
		IProfile profile = data.getProfile();
		IStatus result = profile.saveUserData(progressMonitor); 
		return result;
	}
}
