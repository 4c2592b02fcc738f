/*
 * Builds the application server page of a properties panel using SWT. The user enters or browses
 * to an install directory, picks one of its profiles, and then either chooses a server for the
 * Liberty profile or sees cell, node, administrator and server fields filled from that directory.
 * Data flows from a change to the install directory, through setCombosItemsFromInstallDir and a
 * synthetic selection on profileCombo, into initProfileControls, which rebuilds profileComposite
 * and fills it. Each listener writes its control's value into profile user data, under the key
 * that controlProp maps to that control, and then calls verifyComplete. When offeringsInstalled is
 * set and serverChoosen is "was", setControlsData reloads the stored values and disables the
 * controls, and the listeners ignore events.
 */
package com.ibm.ralsalor.panel;

import java.io.File;

import org.eclipse.jface.dialogs.IMessageProvider;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WASSubPanel extends AbstractSubPanel {
	/**
	 * Scope values are stored as plain text. The only value this class writes is Scope.server, set
	 * as the default in setControlsDataForNotLibertyProfile.
	 */
	public enum Scope { cell, node, server };
	
	/**
	 * Keys for profile user data. Each control is registered with controlProp under one of these
	 * keys, so a listener finds the key from the event source alone.
	 */
	private static String WAS_INSTALL_DIR						= "user.appserver.was.installdir";	//$NON-NLS-1$
	private static String WAS_PROFILE   						= "user.appserver.was.profile";		//$NON-NLS-1$
	private static String LIBERTY_SERVER   						= "user.appserver.was85liberty.serverInstance_";		//$NON-NLS-1$
	private static String WAS_CELL       						= "user.appserver.was.cell";		//$NON-NLS-1$
	private static String WAS_NODE     							= "user.appserver.was.node";		//$NON-NLS-1$
	private static String WAS_ADMINISTRATOR_USER_NAME			= "user.appserver.was.admin.name";		//$NON-NLS-1$
	private static String WAS_ADMINISTRATOR_PASSWORD			= "user.appserver.was.admin.password";		//$NON-NLS-1$
	private static String WAS_SERVER  							= "user.appserver.was.serverInstance";		//$NON-NLS-1$
	private static String WAS_SCOPE     		    			= "user.appserver.was.scope";		//$NON-NLS-1$
	private static String APPCENTER_ADMIN_PASSWORD    			= "user.appserver.was.appcenteradmin.password";	//$NON-NLS-1$
	/**
	 * This is not a data key. It is the fixed account name checked with WASUtil.isValidUserName
	 * and shown to the user when that account is to be created.
	 */
	private static String APPCENTER_ADMIN_NAME = "appcenteradmin";
	
	
	//	Was Parameter control 
	private Label profileLabel;
	/**
	 * Filled from the install directory. It is enabled only after a default profile is found in
	 * its list and selected.
	 */
	private Combo profileCombo;
	private Label wasDirLabel;
	private Text wasInstallDirText;
	private Button browseButton;
	
	/**
	 * These exist only after the Liberty profile has been selected at least once. Before that they
	 * are null.
	 */
	private Label libertyServerNameLabel;
	private Combo libertyServerCombo;
	
	/**
	 * Created by createControlsForNotLibertyProfile inside profileComposite. They are null until a
	 * non-Liberty profile is first selected.
	 */
	private Label cellLabel;
	private Text cellText;
	private Label nodeLabel;
	private Text nodeText;
	private Label adminUserNameLabel;
	private Combo adminUserNameCombo;
	private Label adminPasswordLabel;
	private Text adminPasswordText;
	private Label wasServerLabel;
	private Combo wasServerCombo;
	/**
	 * These widgets are created only when the fixed account does not yet exist on the selected
	 * cell.
	 */
	Label appCenterAdminLabel;
	FriendlyMultilineLabel appCenterAdminText;
	Label appCenterAdminPasswordLabel;
	FriendlyMultilineLabel appCenterAdminPasswordText;
	Label noticeLabel;
	
	/**
	 * Holds the profile-dependent controls. It is disposed and created again on every profile
	 * selection, and stays null until the first one.
	 */
	Composite profileComposite;
	
	
	public WASSubPanel(final AbstractPropertiesPanel panel) {
		super(panel);
	}
	
	/**
	 * Every Text field in this class shares this listener. It casts the event source to Text, so
	 * it must only be registered on Text widgets.
	 */
	private class MyModifyTextListener implements ModifyListener {
		
		public MyModifyTextListener (){
		}
		@Override
		public void modifyText(ModifyEvent e) {
			// SWT also fires modify events for programmatic setText calls. When offeringsInstalled
			// is set, those calls from the setControlsData methods therefore store nothing here.
			if (offeringsInstalled)
				return;
			try {
				
				// A new install directory rebuilds the profile list first. That step can fire a
				// selection on profileCombo and rebuild the profile controls, all before this
				// text's own value is stored below.
				if (e.getSource() == wasInstallDirText) {
					setCombosItemsFromInstallDir();
				}
				String key = controlProp.getTagByControl((Text) e.getSource());
				profile.setUserData(key ,((Text) e.getSource()).getText());
				// never write the administrator password to the log
				Log.log("WasSubPanel  - KEY =<" + key + "> = <" + (e.getSource() == adminPasswordText ? "********" : ((Text) e.getSource()).getText()) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				verifyComplete();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Registered on every combo in this class. It is also fired without user action by
	 * selectCombo.
	 */
	private class MySelectionComboListener implements SelectionListener {
		
		@Override
		public void widgetSelected(SelectionEvent event) {
			
			if (offeringsInstalled)
				return;
			
			try {
					Combo combo = (Combo) event.getSource();

					// A profile selection rebuilds the profile area before the value is stored.
					// initProfileControls reads profileCombo.getText(), which already reflects the
					// new selection.
					if (combo == profileCombo) 
						initProfileControls();
					
				String key = controlProp.getTagByControl(combo);
				// The key is always written, with an empty string when nothing is selected. For
				// example, with items [a, b] and index 1, "b" is stored; with index -1, "" is
				// stored.
				int i = combo.getSelectionIndex();
				if (i >= 0) {
					String value = null;
					value = combo.getItem(i);
					
					if (value != null) {
						profile.setUserData(key,value);						
					}	
					else
						profile.setUserData(key ,""); //$NON-NLS-1$
				}
				else {
					profile.setUserData(key ,""); //$NON-NLS-1$
				}
				Log.log("WasSubPanel  - KEY =<" + key + "> = <" + profile.getUserData(key) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					verifyComplete();
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Default selection, such as Enter in the combo, is ignored.
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}	
	
	
	@Override
	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.panel.AbstractSubPanel#createControls()
	 */
	public void createControls() {


		// A single column stacks the title, a spacer, the install directory block, and later
		// profileComposite, which is appended below them.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		topContainer.setLayout(layout);
		
		Label title = new Label(topContainer, SWT.NONE);
		Font f = title.getFont();
		// The bold font is built from the label's first FontData. Fonts created in code are
		// operating system resources, so the dispose listener releases it together with the label.
		final Font newFont = new Font(f.getDevice(), f.getFontData()[0].getName(), f.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(newFont);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		title.setText("Application server configuration"); //$NON-NLS-1$

		// An empty label used as a spacer row.
		new Label(topContainer, SWT.NONE);

		
		Composite composite = toolkit.createComposite(topContainer);
		
		// Three columns hold label, field and browse button. The profile row fills only the first
		// two cells.
		GridLayout gridLayoutWSParameters = new GridLayout();
		gridLayoutWSParameters.marginHeight = 5;
		gridLayoutWSParameters.marginWidth = 5;
		gridLayoutWSParameters.horizontalSpacing = 5;
		gridLayoutWSParameters.numColumns = 3;
		composite.setLayout(gridLayoutWSParameters);
		
		wasDirLabel = new Label(composite, SWT.NONE);
		wasDirLabel.setText("Websphere installation directory:"); //$NON-NLS-1$
		
		wasInstallDirText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 300;
		wasInstallDirText.setLayoutData(gridData);
		wasInstallDirText.addModifyListener(new MyModifyTextListener());
		// Registers the mapping from control to key that both listeners depend on.
		controlProp.add(wasInstallDirText, WAS_INSTALL_DIR);
		
		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ..."); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(topContainer.getShell());
				String dir = dialog.open();
				// The field is set only for an existing directory. setText then runs the modify
				// listener and the whole chain that rebuilds the profile area.
				if (dir != null) {
					File file = new File(dir);
					if (file.isDirectory())
						wasInstallDirText.setText(dir);
				}

			}
		});
		
		profileLabel = new Label(composite, SWT.NONE);
		profileLabel.setText("Profile:"); //$NON-NLS-1$
		
		
		profileCombo = new Combo(composite, SWT.PUSH);
		GridData gridDataCombo = new GridData();
		gridDataCombo.widthHint = 150;
		profileCombo.setLayoutData(gridDataCombo);
		profileCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(profileCombo, WAS_PROFILE);
		// Enabled only by a successful pass through setCombosItemsFromInstallDir.
		profileCombo.setEnabled(false);
	}

	/**
	 * Any profile text other than exactly "Liberty", including an empty one, takes the non-Liberty
	 * branch. Each branch creates its controls before filling them, because the fill methods use
	 * the widgets just created.
	 */
	private void initProfileControls() {
		removeProfileControlsFromPanel();
		String profile = profileCombo.getText();
		if (profile != null && profile.equals("Liberty")) { //$NON-NLS-1$
			createControlsForLibertyProfile();
			setControlsDataForLibertyProfile();
		}
		else {
			createControlsForNotLibertyProfile();
			setControlsDataForNotLibertyProfile();
		}
	}
	/**
	 * Empties profileComposite and unregisters libertyServerCombo from controlProp. The composite
	 * itself stays until the next create method disposes it.
	 */
	private void removeProfileControlsFromPanel() {
				
		if (profileComposite != null) {
			Util.removeCompositeChildren(profileComposite);
		}
		if (libertyServerCombo != null) {
			controlProp.removeControl(libertyServerCombo);
		}
		
	}
	
	/**
	 * Replaces profileComposite with a new two-column one at the end of topContainer.
	 * topContainer.layout() is needed so the new composite gets a size and becomes visible.
	 */
	private void createControlsForLibertyProfile() {
		
		if (profileComposite != null) {
			profileComposite.dispose();
		}
		profileComposite = toolkit.createComposite(topContainer);
		
		GridLayout gridLayoutProfile = new GridLayout();
		gridLayoutProfile.marginHeight = 5;
		gridLayoutProfile.marginWidth = 5;
		gridLayoutProfile.horizontalSpacing = 5;
		gridLayoutProfile.numColumns = 2;
		profileComposite.setLayout(gridLayoutProfile);
		
		// Two empty labels fill one whole row of the two-column grid, which acts as spacing.
		new Label(profileComposite,SWT.NONE);
		new Label(profileComposite,SWT.NONE);
		
		libertyServerNameLabel = new Label(profileComposite, SWT.NONE);
		libertyServerNameLabel.setText("Server name:"); //$NON-NLS-1$
		
		libertyServerCombo = new Combo(profileComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridDataCombo = new GridData();
		gridDataCombo.widthHint = 150;
		libertyServerCombo.setLayoutData(gridDataCombo);
		libertyServerCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(libertyServerCombo, LIBERTY_SERVER);
		// Starts disabled. setControlsDataForLibertyProfile enables it only when servers are
		// found.
		libertyServerCombo.setEnabled(false);
		
		topContainer.layout();
		
	}
	
	/**
	 * Builds a new profileComposite with cell, node, administrator login, password and server
	 * rows. Cell and node start disabled, so the user cannot edit them.
	 */
	private void createControlsForNotLibertyProfile() {
		
		if (profileComposite != null) {
			profileComposite.dispose();
		}
		profileComposite = toolkit.createComposite(topContainer);
		
		GridLayout gridLayoutProfile = new GridLayout();
		gridLayoutProfile.marginHeight = 5;
		gridLayoutProfile.marginWidth = 5;
		gridLayoutProfile.horizontalSpacing = 5;
		gridLayoutProfile.numColumns = 2;
		profileComposite.setLayout(gridLayoutProfile);
		
		
		new Label(profileComposite,SWT.NONE);
		new Label(profileComposite,SWT.NONE);
		
		GridData gridData = new GridData();
		gridData.widthHint = 240;
		
		cellLabel = new Label(profileComposite, SWT.NONE);
		cellLabel.setText("Cell :"); //$NON-NLS-1$
		
		
		cellText = new Text(profileComposite, SWT.BORDER);
		cellText.setLayoutData(gridData);
		cellText.addModifyListener(new MyModifyTextListener());
		controlProp.add(cellText, WAS_CELL);
		cellText.setEnabled(false);

		nodeLabel = new Label(profileComposite, SWT.NONE);
		nodeLabel.setText("Node :"); //$NON-NLS-1$
		
		nodeText = new Text(profileComposite, SWT.BORDER);
		nodeText.setLayoutData(gridData);
		nodeText.addModifyListener(new MyModifyTextListener());
		controlProp.add(nodeText, WAS_NODE);
		nodeText.setEnabled(false);

		adminUserNameLabel = new Label(profileComposite, SWT.NONE);
		adminUserNameLabel.setText("Administrator login:");	//$NON-NLS-1$
		adminUserNameCombo = new Combo(profileComposite, SWT.READ_ONLY);
		adminUserNameCombo.setLayoutData(gridData);
		adminUserNameCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(adminUserNameCombo, WAS_ADMINISTRATOR_USER_NAME);
		
		adminPasswordLabel = new Label(profileComposite, SWT.NONE);
		adminPasswordLabel.setText("Administrator password:"); //$NON-NLS-1$
		adminPasswordText = new Text(profileComposite, SWT.BORDER);
		// Hides typed characters in the password field.
		adminPasswordText.setEchoChar('*');
		adminPasswordText.setLayoutData(gridData);
		adminPasswordText.addModifyListener(new MyModifyTextListener());
		controlProp.add(adminPasswordText, WAS_ADMINISTRATOR_PASSWORD);
		
		
		wasServerLabel = new Label(profileComposite, SWT.NONE);
		wasServerLabel.setText("Server:"); //$NON-NLS-1$
		wasServerCombo = new Combo(profileComposite, SWT.READ_ONLY);
		wasServerCombo.setLayoutData(gridData);
		wasServerCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(wasServerCombo, WAS_SERVER);
		
		topContainer.layout();
		
	}
	
	@Override
	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.panel.AbstractSubPanel#setControlsData()
	 */
	public void setControlsData() {
		
		
		if ((offeringsInstalled != false) && (serverChoosen != null) && (serverChoosen.equals("was"))) { //$NON-NLS-1$
			
			String wasDirValue = profile.getUserData(WAS_INSTALL_DIR);
			String profileValue = profile.getUserData(WAS_PROFILE);
			
			if (wasDirValue != null && wasDirValue.length() != 0) {
				wasInstallDirText.setText(wasDirValue);				
			}

			if (profileValue != null && profileValue.length() != 0) {
				// The combo then holds exactly the stored profile at index 0. A programmatic
				// select fires no selection event, so nothing is written back.
				profileCombo.removeAll();
				profileCombo.add(profileValue);
				profileCombo.select(0);
			}

			
			initProfileControls();
			setControlsDisabled();

		}
		verifyComplete();
	}
	
	/**
	 * The first branch shows the stored server and disables the controls. The other branch lists
	 * the servers that WASUtil finds under the install directory. It is called only right after
	 * createControlsForLibertyProfile, so the combo starts empty.
	 */
	public void setControlsDataForLibertyProfile() {

		if ((offeringsInstalled != false) && (serverChoosen != null) && (serverChoosen.equals("was"))) { //$NON-NLS-1$
			String serverValue = profile.getUserData(LIBERTY_SERVER);
			if (serverValue != null && serverValue.length() != 0) {
				libertyServerCombo.removeAll();
				libertyServerCombo.add(serverValue);
				libertyServerCombo.select(0);
			}
			setControlsLibertyDisabled();

		}
		else {
			
			String wasDir = wasInstallDirText.getText();
			if ((wasDir != null) && (wasDir.length() > 0)) {
				String[] servers = WASUtil.getConfiguredServers(new File(wasDir));
				if ((servers != null) && (servers.length > 0)) {
					for (String server:servers)
						libertyServerCombo.add(server);
					// selectCombo, rather than a plain select, makes the listener store the first
					// server.
					selectCombo(libertyServerCombo, 0);
					libertyServerCombo.setEnabled(true);
				}
				else
					libertyServerCombo.setEnabled(false);
			}
			else 
				libertyServerCombo.setEnabled(false);
				
		}	
		verifyComplete();
	}

	/**
	 * The first branch shows stored values and disables the controls. The second discovers values
	 * as a chain of cell, node, security, logins, servers and the account check. Each step runs
	 * only if the previous one produced a non-empty result, so an empty cell leaves every later
	 * field unfilled.
	 */
	public void setControlsDataForNotLibertyProfile() {
		
		if ((offeringsInstalled != false) && (serverChoosen != null) && (serverChoosen.equals("was"))) { //$NON-NLS-1$
			String cellValue = profile.getUserData(WAS_CELL);
			if (cellValue != null && cellValue.length() != 0) {
				cellText.setText(cellValue);
			}
			String nodeValue = profile.getUserData(WAS_NODE);
			if (nodeValue != null && nodeValue.length() != 0) {
				nodeText.setText(nodeValue);
			}
			
			String adminNameValue = profile.getUserData(WAS_ADMINISTRATOR_USER_NAME);
			if (adminNameValue != null && adminNameValue.length() != 0) {
				adminUserNameCombo.add(adminNameValue);
				adminUserNameCombo.select(0);
			}

			String adminPasswordValue = profile.getUserData(WAS_ADMINISTRATOR_PASSWORD);
			if (adminPasswordValue != null && adminPasswordValue.length() != 0) {
				adminPasswordText.setText(adminPasswordValue);
			}
			String wasServerValue = profile.getUserData(WAS_SERVER);
			if (wasServerValue != null && wasServerValue.length() != 0) {
				wasServerCombo.add(wasServerValue);
				wasServerCombo.select(0);
			}
			setControlsNotLibertyDisabled();
			
		}
		else {
			//	set default scope
			profile.setUserData(WAS_SCOPE , Scope.server.toString());
			Log.log("WasSubPanel  - KEY =<" + WAS_SCOPE + "> = <" + profile.getUserData(WAS_SCOPE) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$		
			String wasDir = wasInstallDirText.getText();
			if (wasDir != null && wasDir.length() != 0 ) {
				String wasProfile = profileCombo.getText();
				if (wasProfile != null && wasProfile.length() != 0) {					
					String cellValue = WASUtil.getDefaultCell(new File(wasDir), wasProfile);
					if (cellValue != null && cellValue.length() != 0) {
						cellText.setText(cellValue);
						String nodeValue = WASUtil.getDefaultNode(new File(wasDir), wasProfile);
						if (nodeValue != null && nodeValue.length() != 0) {
							nodeText.setText(nodeValue);
							
							boolean isSecurityEnabled = WASUtil.isAdministratorSecurityEnabled(new File(wasDir), wasProfile, cellValue);
							// With security enabled, the admin fields are enabled and the first
							// login is selected through selectCombo, so it is stored. If the login
							// array is empty, select(0) selects nothing and the listener stores
							// "".
							if (isSecurityEnabled) {
								adminUserNameLabel.setEnabled(true);
								adminUserNameCombo.setEnabled(true);
								adminPasswordLabel.setEnabled(true);
								adminPasswordText.setEnabled(true);
								String[] logins = WASUtil.getAdministratorUserNames(new File(wasDir), wasProfile, cellValue);
								if (logins != null) {
									adminUserNameCombo.removeAll();
									
									for (String login:logins) {
										adminUserNameCombo.add(login);
									}
									selectCombo(adminUserNameCombo, 0);

								}
							}
							else {
								adminUserNameLabel.setEnabled(false);
								adminUserNameCombo.setEnabled(false);
								adminPasswordLabel.setEnabled(false);
								adminPasswordText.setEnabled(false);
								adminUserNameCombo.removeAll();
								adminPasswordText.setText(""); //$NON-NLS-1$
								String key = WAS_ADMINISTRATOR_USER_NAME;
								profile.setUserData(key ,""); //$NON-NLS-1$
								Log.log("WasSubPanel  - KEY =<" + key + "> = <" + profile.getUserData(key) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								
							}								
							// The account check below runs only when at least one server was found
							// for the node.
							String[] servers = WASUtil.getConfiguredServers(new File(wasDir), wasProfile, cellValue,nodeValue);
							if (servers != null && servers.length != 0) {
								wasServerCombo.removeAll();
								for (String server:servers) {
									wasServerCombo.add(server);
								}
								selectCombo(wasServerCombo, 0);
								
								boolean isValidUserName = WASUtil.isValidUserName(new File(wasDir), wasProfile, cellValue, APPCENTER_ADMIN_NAME);
								// When the fixed account does not exist, rows are appended below
								// the server row. They are a spacer row, an intro label with a
								// filler cell, then the name row, the password row and a notice. A
								// new password is generated on each discovery pass and stored
								// under APPCENTER_ADMIN_PASSWORD.
								if (! isValidUserName) {
									GridData gridData = new GridData();
									gridData.widthHint = 240;
									
									new Label(profileComposite,SWT.NONE);
									new Label(profileComposite,SWT.NONE);
									
									Label introduction = new Label(profileComposite,SWT.NONE);
									introduction.setText("This installation will create a user account:"); //$NON-NLS-1$
									
									new Label(profileComposite,SWT.NONE);
									appCenterAdminLabel = new Label(profileComposite,SWT.NONE);
									appCenterAdminLabel.setText("User name:"); //$NON-NLS-1$
									appCenterAdminText = new FriendlyMultilineLabel(profileComposite, SWT.BORDER | SWT.READ_ONLY);
									appCenterAdminText.setLayoutData(gridData);

									appCenterAdminPasswordLabel = new Label(profileComposite,SWT.NONE);
									appCenterAdminPasswordLabel.setText("Password:"); //$NON-NLS-1$
									appCenterAdminPasswordText = new FriendlyMultilineLabel(profileComposite, SWT.BORDER | SWT.READ_ONLY);
									appCenterAdminPasswordText.setLayoutData(gridData);

									noticeLabel = new Label(profileComposite,SWT.NONE);
									noticeLabel.setText ("Please take note of this password."); //$NON-NLS-1$
									
									topContainer.layout();
									appCenterAdminText.setText(APPCENTER_ADMIN_NAME);
									
									String appCenterPassword = WASUtil.computeFreshPassword();
									appCenterAdminPasswordText.setText(appCenterPassword);
									
									String key = APPCENTER_ADMIN_PASSWORD;
									profile.setUserData(key,appCenterPassword );
									// the generated password is not written to the log
									Log.log("WasSubPanel  - KEY =<" + key + "> = <********>"); //$NON-NLS-1$ //$NON-NLS-2$

								} else {
									// When the account already exists, the stored account password
									// is cleared.
									String key = APPCENTER_ADMIN_PASSWORD;
									profile.setUserData(key,"" );  //$NON-NLS-1$
									Log.log("WasSubPanel  - KEY =<" + key + "> = <" + profile.getUserData(key) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$		

									
									
								}
							}
						}	
					}
					
				}
			}
			
			
			
					
		}
		
		
	}

	@Override
	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.panel.AbstractSubPanel#verifyControlsData()
	 */
	protected String verifyControlsData() {

		String wasInstallDirValue = wasInstallDirText.getText();
		if (wasInstallDirValue != null && !wasInstallDirValue.isEmpty()) {

			// WASUtil.isWASInstallationDirectory gives null for a valid directory and otherwise an
			// error text, which is returned as is.
			String error = WASUtil.isWASInstallationDirectory(wasInstallDirValue);
			if (error != null)
				return error;  // invalid installation directory

			int count = profileCombo.getItemCount();
			if (count == 0)
				return "Application server does not have anny configured profiles"; //$NON-NLS-1$

			
			int index = profileCombo.getSelectionIndex();
			// This case is reached when profiles were listed but the default profile was missing
			// from the list. The combo keeps its items but has no selection.
			if (index < 0)
				return "No valid profile selected."; //$NON-NLS-1$
			
			String profile =  profileCombo.getText();
			if (profile.equals("Liberty")) {
				count = libertyServerCombo.getItemCount();
				if (count == 0)
					return "Application server does not have any configured servers."; //$NON-NLS-1$
				
				
				index = libertyServerCombo.getSelectionIndex();
				if (index < 0)
					return "No valid server selected.";  //$NON-NLS-1$
				
				
				String serverNameValue = libertyServerCombo.getItem(index);
				
				// Even a listed server is checked again against the install directory.
				if (!WASUtil.isWASServerName(serverNameValue, wasInstallDirValue))
					return "No valid server selected."; //$NON-NLS-1$
				
			}
			else {
				
				
				String cellValue = cellText.getText();
				if (cellValue == null || cellValue.length() == 0)
					return "Invalid cell value"; //$NON-NLS-1$
				
				String nodeValue = nodeText.getText();
				if (nodeValue == null || nodeValue.length() == 0)
					return "Invalid node value."; //$NON-NLS-1$
				
				// The login checks apply only while the combo is enabled. That is the case after
				// discovery found security enabled; stored-value mode disables it.
				if (adminUserNameCombo.isEnabled()) {
					count = adminUserNameCombo.getItemCount();
					if (count == 0)
						return "No administrator login name found."; //$NON-NLS-1$
					index = adminUserNameCombo.getSelectionIndex();
					if (index < 0)
						return "Invalid administrator name."; //$NON-NLS-1$
				}
				int itemCount = wasServerCombo.getItemCount();
				if (itemCount == 0) 
					return "No server is configured on this node."; //$NON-NLS-1$
				
				count = wasServerCombo.getItemCount();
				if (count == 0)
					return "Application server does not have any configured servers."; //$NON-NLS-1$
				
				index = wasServerCombo.getSelectionIndex();
				if (index < 0)
					return "No valid server selected."; //$NON-NLS-1$
			
				// The password check comes last, so every other error takes priority over the
				// warning.
				if (adminPasswordText.isEnabled()) {
					String passwordText = adminPasswordText.getText();
					if (passwordText == null || passwordText.length() == 0){
						// An empty administrator password does not block the page. The message is
						// shown as a warning and the page is still marked complete.
						panel.setMessage("No administrator login password.", IMessageProvider.WARNING); //$NON-NLS-1$
						panel.setPageComplete(true);
						return null;
					}
				}
			}
				// A fixed token, distinct from every error text above, returned when all checks
				// pass.
				return "OK_STATUS"; //$NON-NLS-1$

		}
		// Reached only when the install directory field is empty.
		return "The application server installation directory has to be specified."; //$NON-NLS-1$
		
	}
	
	@Override
	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.panel.AbstractSubPanel#setControlsDisabled()
	 */
	protected void setControlsDisabled() {
		
		wasDirLabel.setEnabled(false);
		wasInstallDirText.setEnabled(false);
		browseButton.setEnabled(false);
		profileLabel.setEnabled(false);
		profileCombo.setEnabled(false);
		
		String profile =  profileCombo.getText();
		if ((profile != null) && (profile.equals("Liberty"))) {
			libertyServerNameLabel.setEnabled(false);
			libertyServerCombo.setEnabled(false);
		}
	}
	
	
	/**
	 * Called only from the stored-value path of setControlsDataForLibertyProfile.
	 */
	protected void setControlsLibertyDisabled() {
		
		
			libertyServerNameLabel.setEnabled(false);
			libertyServerCombo.setEnabled(false);
	}
		/**
		 * Called only from the stored-value path of setControlsDataForNotLibertyProfile, after the
		 * controls it touches were created.
		 */
		protected void setControlsNotLibertyDisabled()
	{
		
		cellLabel.setEnabled(false);
		cellText.setEnabled(false);
		nodeLabel.setEnabled(false);
		nodeText.setEnabled(false);
		adminUserNameLabel.setEnabled(false);
		adminUserNameCombo.setEnabled(false);
		adminPasswordLabel.setEnabled(false);
		adminPasswordText.setEnabled(false);
		wasServerLabel.setEnabled(false);
		wasServerCombo.setEnabled(false);

		
	}

	
		
	/**
	 * Clears the profile list first. Any failure disables the combo and empties the profile area:
	 * no text, not an existing directory, no profiles, no default profile, or a default that is
	 * not in the list. For example, profiles [p1, p2] with default p2 give index 1. selectCombo
	 * then fires the listener, which builds the controls for p2.
	 */
	private void setCombosItemsFromInstallDir() {
		
		profileCombo.removeAll();
		String wasInstallDir = wasInstallDirText.getText();
		if (wasInstallDir == null || wasInstallDir.length() == 0)  {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}
		
		File file = new File(wasInstallDir);
		if (!(file.exists() && file.isDirectory())) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;

		}
		
		
		String[] profiles = WASUtil.getConfiguredProfiles(new File(wasInstallDir));
		if (profiles == null || profiles.length == 0) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}
		for (String prf:profiles)
			profileCombo.add(prf);
		
		String defaultProfile = WASUtil.getDefaultProfile(new File(wasInstallDir));
		if (defaultProfile == null || defaultProfile.length() == 0) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}
		
		int index = getComboIndexFromValue(profileCombo, defaultProfile);
		if (index < 0) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}

		selectCombo(profileCombo, index );
		profileCombo.setEnabled(true);		
		
	}
	
	/**
	 * In SWT a programmatic select() sends no selection event. A Selection event is therefore
	 * built and sent, so the listeners store the value and rebuild controls as they would for a
	 * user choice. If the index is out of range, nothing gets selected and the listener stores "".
	 */
	private void selectCombo(Combo combo, int index) {
		
		combo.select(index);
		Event event = new Event();
		event.type = SWT.Selection;
		event.widget = combo;
		combo.notifyListeners(SWT.Selection, event); 
	}
	
	/**
	 * A linear, case-sensitive exact match that returns the first matching index, or -1 when the
	 * value is not in the list.
	 */
	private int getComboIndexFromValue(Combo combo, String value) {
		
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.equals(value))
				return i;
		}
		return -1;
	}
}
