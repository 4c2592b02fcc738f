/*
 * Builds and validates a database settings page whose content depends on the chosen database type.
 * createControl only makes an empty container; initPanelControls later clears it, rebuilds the
 * widgets for "db2", "derby" or a no-settings case, and prefills them from the profile when the
 * offering is installed with the same database chosen earlier. Each text field is linked in
 * controlProp to a profile user-data key; MyListener writes every edit into the profile under that
 * key and schedules a delayed verifyComplete, which checks the fields and sets the page's
 * completion and error message.
 */
package com.ibm.ralsalor.panel;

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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DBPropertiesPanel extends AbstractDBPanel {

	/**
	 * Set to the most recently constructed panel, so it points to the last instance and replaces
	 * any earlier one.
	 */
	public static DBPropertiesPanel instance;

	/**
	 * Delay in milliseconds between the last text edit and the completion check.
	 */
	private static int TIMER_DELAY = 500;

	// DB2 settings
	private static String DB2_HOST_NAME = "user.database.db2.host";
	/**
	 * Profile user-data keys; each one is also the tag that controlProp links to the matching text
	 * field.
	 */
	private static String DB2_PORT_NAME = "user.database.db2.port";
	private static String DB2_USER_NAME = "user.database.db2.username";
	private static String DB2_PASSWORD = "user.database.db2.password";
	private static String DB2_CONNECTOR = "user.database.db2.driver";
	
	/**
	 * Used only as displayed text, telling the user which databases must exist on the server.
	 */
	private static String DB2_DB_NAME_DEFAULT = "WRKLGHT";
	private static String DB2_DB_REPORT_NAME_DEFAULT = "WLREPORT";
	/**
	 * Put into the port field when nothing is prefilled from the profile.
	 */
	private static String DEFAULT_DB2_PORT = "50000";

	// Derby settings
	private static String DERBY_INSTALL_DIR = "user.database.derby.datadir";

	/**
	 * Messages shown by setErrorMessage; INVALID_CONNECTION gets host, colon, port and a period
	 * appended, e.g. "No database server at dbhost:50000."
	 */
	private static String INVALID_HOST_NAME = "Invalid host name.";
	private static String INVALID_PORT = "Invalid port value.";
	private static String INVALID_CONNECTION = "No database server at ";
	private static String INVALID_USER_NAME = "Invalid user name.";
	private static String INVALID_JDBC_CONNECTOR_FILE_NAME = "Invalid jdbc connector file name.";

	// Derby controls
	private Text derbyInstalledDir;

	// DB2 controls
	private Text textHostName;
	private Label hostNameLabel;
	private Text textPort;
	private Label portLabel;
	private Text textUserName;
	private Label userNameLabel;
	private Text textPassword;
	private Label passwordLabel;
	private Label jdbcConnectorLabel;
	private Text textJDBCConnectorFile;
	private Button browseButton;

	private Composite topContainer;
	private FormToolkit toolkit;

	private String databaseType;
	
	/**
	 * Runs the completion check once; the negative delay then cancels any pending timer run of
	 * this same runnable.
	 */
	private Runnable verifRunnable = new Runnable() {
		
		public void run() {
			verifyComplete();
			topContainer.getDisplay().timerExec(-1, this);
		}
	};

	// associates each text control with its user data key
	private ControlProperties controlProp = new ControlProperties();

	/**
	 * Inner class acting as Text Modify Listener for all Texts within this
	 * Wizard. Handle event occurred when user fill Text by set its value in
	 * user property for further processing
	 */
	private class MyListener implements ModifyListener {

		public MyListener() {
		}

		/**
		 * Each edit is stored in the profile at once, so the profile always holds the field's
		 * current text and performFinish has nothing left to save.
		 */
		public void modifyText(ModifyEvent e) {
			
			  try {
				IProfile profile = getCustomPanelData().getProfile();

				// The widget is looked up in controlProp to find which user-data key it feeds;
				// only registered fields carry this listener.
				String key = controlProp.getTagByControl((Text)e.getSource());

				profile.setUserData(key, ((Text) e.getSource()).getText());
				// The password is masked in the console trace; every other value is read back from
				// the profile and printed.
				String shownValue = DB2_PASSWORD.equals(key) ? "****" : profile.getUserData(key);
				System.out
						.println("DBPropertiesPanel - KEY =<" + key + "> = <" + shownValue + ">");
				
				//Set timer to launch verification of panel completion
				topContainer.getDisplay().timerExec(TIMER_DELAY, verifRunnable);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Any databaseType other than "db2" or "derby" leaves isComplete true and marks the page
	 * complete.
	 */
	private void verifyComplete() {

		boolean isComplete = true;

		if (databaseType.equals("db2")) {
			isComplete = verifyDB2Installed();
		} else if (databaseType.equals("derby")) {
			isComplete = verifiedDerbyInstalled();
		}

		if (isComplete) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}

	/**
	 * Verify If DB2 valid value not Null 1- Host Name valid 2- Port Value valid
	 * 3- Connectivity valid to Selected Host exists 4- User name valid 5- JDBC
	 * Connector valid
	 * 
	 * @return true if all DB2 settings are valid
	 */
	private boolean verifyDB2Installed() {
		// Checks run in a fixed order and the first failure sets its message and returns, so only
		// one error shows at a time; the network connection test runs only once host and port pass
		// their format checks.
		String hostNameValue = textHostName.getText();
		if ((hostNameValue == null) || (hostNameValue.length() == 0)) {
			setErrorMessage(INVALID_HOST_NAME);
			return false;
		} else if (!Util.isValidHostName(hostNameValue)) {
			setErrorMessage(INVALID_HOST_NAME);
			return false;
		}

		String portValue = textPort.getText();
		if ((portValue == null) || (portValue.length() == 0)) {
			setErrorMessage(INVALID_PORT);
			return false;
		} else if (!Util.isValidPort(portValue)) {
			setErrorMessage(INVALID_PORT);
			return false;
		}

		if (!Util.isConnectableHostAndPort(hostNameValue, portValue)) {
			setErrorMessage(INVALID_CONNECTION + hostNameValue + ":"
					+ portValue + ".");
			return false;
		}

		String userNameValue = textUserName.getText();
		// There is no separate empty check here; an empty user name is left to
		// Util.isValidUserName. The password field is never validated.
		if ((userNameValue == null) || (!Util.isValidUserName(userNameValue))) {
			setErrorMessage(INVALID_USER_NAME);
			return false;
		}

		String jdbcConnectorValue = textJDBCConnectorFile.getText();
		if ((jdbcConnectorValue == null)
				|| (!DB2Util.isValidDB2DriverJar(jdbcConnectorValue))) {
			setErrorMessage(INVALID_JDBC_CONNECTOR_FILE_NAME);
			return false;
		}

		// Clearing the message matters because an earlier failing check may have left one set.
		setErrorMessage(null);
		return true;
	}

	/**
	 * Verify if user chosen/installed Derby path is valid
	 * 
	 * @return true if the Derby directory field is set
	 */
	private boolean verifiedDerbyInstalled() {

		// On failure no error message is set, so any earlier message stays visible.
		if (!Util.isFieldsSetted(new Text[] { derbyInstalledDir }))
			return false;
		else {
			setErrorMessage(null);
			return true;
		}

	}

	// constructor
	public DBPropertiesPanel() {
		// The panel name comes from the Messages bundle; widgets are built later, not here.
		super(Messages.DBPropertiesPanelName); // $NON-NLS-0$
		instance = this;
	}

	public void createControl(Composite parent) {

		// The toolkit is kept because every later rebuild creates its composites through it.
		toolkit = getFormToolkit();
		topContainer = toolkit.createComposite(parent);
		// The container stays empty until initPanelControls fills it.
		setControl(topContainer);
	}

	/**
	 * initialize panel controls before setting their values
	 * 
	 * @param databaseType
	 */
	protected void initPanelControls(String databaseType) {

		// Stored because verifyComplete, run later from a timer, picks its checks by this value.
		this.databaseType = databaseType;

		Util.removeCompositeChildren(topContainer);
		// dispose all children
		topContainer.layout();

		// Must be cleared with the widgets: getControlByTag returns the first match, so stale
		// entries for disposed fields would shadow the new ones after a rebuild.
		controlProp.clearAll();
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		topContainer.setLayout(gridLayout);

		// check the offering is installed or not
		ICustomPanelData customData = getCustomPanelData();
		IProfile profile = customData.getProfile();
		boolean isOfferingsInstalled = Util.isOfferingsInstalled(profile);
		// The database picked earlier, used with isOfferingsInstalled to decide whether fields are
		// prefilled from the profile.
		String dbChoosen = profile
				.getUserData("user.dbChoosen");

		// Creating controls must come before setting their data, because the data methods reach
		// fields through controlProp and the widget fields.
		if (databaseType.equals("db2")) {
			createPanelControlsForDB2();
			setControlsDataForDB2(profile, isOfferingsInstalled, dbChoosen);
		} else if (databaseType.equals("derbyToInstall")
				|| databaseType.equals("none")) {
			createPanelControlsForNoSettings();
			setControlsDataForNoSettings(profile, isOfferingsInstalled,
					dbChoosen);
		} else if (databaseType.equals("derby")) {
			createPanelControlsForDerbyInstalled();
			setControlsDataForDerbyInstalled(profile, isOfferingsInstalled,
					dbChoosen);
		} else {
			// Any other type gets a placeholder label and a page that counts as complete.
			Label lb;
			lb = new Label(topContainer, SWT.NONE);
			lb.setText("TO BE DONE");

			setPageComplete(true);
		}
		// Relayout is needed so the newly created children get sizes and positions.
		topContainer.layout();
	}

	// DB2 controls: host name, port, user name, password, JDBC connector
	private void createPanelControlsForDB2() {

		// Generic description about database
		Label title = new Label(topContainer, SWT.NONE);
		Font titleFont = title.getFont();
		// A bold font is derived from the label's first font data; it is created in code, so it
		// must be disposed, which the dispose listener on the title does.
		final Font new_font = new Font(titleFont.getDevice(), titleFont.getFontData()[0].getName(), titleFont.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(new_font);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				new_font.dispose();
			}
		});
		title.setText("DB2 database settings");

		Label blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");
		
		// A one-column inner block holding the instruction and the two database names in bold.
		Composite dbNameComposite = toolkit.createComposite(topContainer);
		GridLayout dbNameLayout = new GridLayout();
		dbNameLayout.marginHeight = 5;
		dbNameLayout.marginWidth = 5;
		dbNameLayout.numColumns = 1;
		dbNameComposite.setLayout(dbNameLayout);
		
		Label infoLabel = new Label(dbNameComposite, SWT.NONE);
		infoLabel.setText("Before continuing the installation, you must first create and grant access to the following database instances on the DB2 server machine:");

		Label dbNameLabel = new Label(dbNameComposite, SWT.NONE);
		dbNameLabel.setText(DB2_DB_NAME_DEFAULT + " , "
				+ DB2_DB_REPORT_NAME_DEFAULT);
		dbNameLabel.setFont(new_font);

		blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");
		
		infoLabel = new Label(topContainer, SWT.NONE);
		infoLabel.setText("Enter connectivity settings you used when creating the previous databases.");
		
		blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");
		
		Label nsTitle = new Label(topContainer, SWT.NONE);
		nsTitle.setText("Network settings");
		nsTitle.setFont(new_font);

		Composite networkSettingsComposite = toolkit
				.createComposite(topContainer);
		networkSettingsComposite.setVisible(true);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		// Two columns pair each label with its text field, one field per row in creation order.
		gridLayout.numColumns = 2;
		networkSettingsComposite.setLayout(gridLayout);

		//add Host Name
		hostNameLabel = new Label(networkSettingsComposite, SWT.NONE);
		hostNameLabel.setText("Host name (ex: localhost):");

		//Text object
		textHostName = new Text(networkSettingsComposite, SWT.BORDER);
		//adding modify listener to
		textHostName.addModifyListener(new MyListener());
		// Registering the field under its key is what lets MyListener and setControlsDataForDB2
		// find it.
		controlProp.add(textHostName, DB2_HOST_NAME);
		GridData hostNameData = new GridData();
		hostNameData.widthHint = 200;
		textHostName.setLayoutData(hostNameData);

		portLabel = new Label(networkSettingsComposite, SWT.NONE);
		portLabel.setText("Port:");
		textPort = new Text(networkSettingsComposite, SWT.BORDER);

		//setting modify listener to
		textPort.addModifyListener(new MyListener());
		controlProp.add(textPort, DB2_PORT_NAME);

		blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");
		
		Label asTitle = new Label(topContainer, SWT.NONE);
		asTitle.setText("Access settings");
		asTitle.setFont(new_font);

		Composite accessSettingsComposite = toolkit
				.createComposite(topContainer);
		// This composite reuses the same two-column layout object as the network block.
		accessSettingsComposite.setLayout(gridLayout);

		//add User name
		userNameLabel = new Label(accessSettingsComposite, SWT.NONE);
		userNameLabel.setText("User name:");
		//Text object
		textUserName = new Text(accessSettingsComposite, SWT.BORDER);
		//adding modify listener to
		textUserName.addModifyListener(new MyListener());
		controlProp.add(textUserName, DB2_USER_NAME);

		passwordLabel = new Label(accessSettingsComposite, SWT.NONE);
		passwordLabel.setText("Password:");

		//Text object
		textPassword = new Text(accessSettingsComposite, SWT.PASSWORD
				| SWT.BORDER);
		//adding modify listener to
		textPassword.addModifyListener(new MyListener());
		controlProp.add(textPassword, DB2_PASSWORD);

		// add new composite for JDBC connector
		blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");
		
		Label jdbcConnectorTitle = new Label(topContainer, SWT.NONE);
		jdbcConnectorTitle.setText("JDBC connector file");
		jdbcConnectorTitle.setFont(new_font);

		GridLayout connLayout = new GridLayout();
		connLayout.marginHeight = 5;
		connLayout.marginWidth = 5;
		// Three columns put label, path field and browse button on one row.
		connLayout.numColumns = 3;

		Composite jdbcConnectorComp = toolkit.createComposite(topContainer);
		jdbcConnectorComp.setVisible(true);
		jdbcConnectorComp.setLayout(connLayout);

		//add JDBC path Label
		jdbcConnectorLabel = new Label(jdbcConnectorComp, SWT.NONE);
		jdbcConnectorLabel.setText("Path to .jar file:");
		//Text object
		textJDBCConnectorFile = new Text(jdbcConnectorComp, SWT.BORDER);
		GridData connData = new GridData();
		connData.widthHint = 300;
		textJDBCConnectorFile.setLayoutData(connData);
		//adding modify listener to
		textJDBCConnectorFile.addModifyListener(new MyListener());
		controlProp.add(textJDBCConnectorFile, DB2_CONNECTOR);
		//adding Button Browse
		browseButton = new Button(jdbcConnectorComp, SWT.PUSH);
		browseButton.setText("Browse ...");

		//Add selection listener
		browseButton.addSelectionListener(new SelectionAdapter() {
			//implement method to be call if user select file with "Browse" option
			public void widgetSelected(SelectionEvent e) {

				FileDialog dlg = new FileDialog(topContainer.getShell());
				// The filter limits the dialog to file names matching this pattern.
				String[] exts = { "db2jcc*.jar" };
				dlg.setFilterExtensions(exts);
				// A cancelled dialog returns null, and a path that is not a regular file is
				// ignored, so the field only changes for an existing file; setting the text
				// triggers MyListener as a typed edit would.
				String value = dlg.open();
				if (value != null) {
					File file = new File(value);
					if (file.isFile()) {
						// set text to path of selected file
						textJDBCConnectorFile.setText(value);
					}
				}
			}

		});

	}

	/**
	 * Set all DB2 controls items
	 * 
	 * @param profile
	 * @param isOfferingsInstalled
	 * @param dbChoosen
	 */
	private void setControlsDataForDB2(IProfile profile,
			boolean isOfferingsInstalled, String dbChoosen) {

		// Prefill happens only when the offering is installed and db2 was the earlier choice. The
		// values then come from the profile and the fields are locked. A key with no value in the
		// profile leaves its field empty.
		if ((isOfferingsInstalled)
				&& ((dbChoosen != null) && (dbChoosen.equals("db2")))) {

			// Each setText fires MyListener, so the values are written back to the profile and a
			// delayed check is scheduled.
			String[] keys = new String[] { DB2_HOST_NAME,
					DB2_PORT_NAME, DB2_USER_NAME, DB2_PASSWORD, DB2_CONNECTOR };
			for (String key : keys) {
				Text t = (Text) controlProp.getControlByTag(key);
				String value = (String) profile.getUserData(key);
				t.setText(value != null ? value : "");
			}

			// Prefilled settings are locked, browse button included, so an installed offering
			// keeps its earlier DB2 values.
			setItemsDisabledForDB2();

			// Called directly so the page state is right without waiting for the timer.
			verifyComplete();
		} else {
			// Setting the default port fires MyListener, storing "50000" in the profile; the
			// delayed check that follows then stops at the empty host name and shows
			// INVALID_HOST_NAME.
			textPort.setText(DEFAULT_DB2_PORT);

			// Marked incomplete at once, before the delayed check has run.
			setPageComplete(false);
		}
	}

	/**
	 * Labels are disabled with their fields so the whole row appears greyed.
	 */
	private void setItemsDisabledForDB2() {

		textHostName.setEnabled(false);
		hostNameLabel.setEnabled(false);

		textPort.setEnabled(false);
		portLabel.setEnabled(false);

		textUserName.setEnabled(false);
		userNameLabel.setEnabled(false);

		textPassword.setEnabled(false);
		passwordLabel.setEnabled(false);

		jdbcConnectorLabel.setEnabled(false);
		textJDBCConnectorFile.setEnabled(false);
		browseButton.setEnabled(false);

	}

	private void createPanelControlsForNoSettings() {

		Label title = new Label(topContainer, SWT.NONE);
		Font titleFont = title.getFont();
		final Font new_font = new Font(titleFont.getDevice(), titleFont
				.getFontData()[0].getName(),
				titleFont.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(new_font);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				new_font.dispose();
			}
		});
		title.setText("Database settings");

		Label blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");

		Label dbNameLabel = new Label(topContainer, SWT.NONE);
		dbNameLabel.setText("No settings.");

	}

	/**
	 * The parameters are not read; these cases need no input, so the page is complete straight
	 * away.
	 */
	private void setControlsDataForNoSettings(IProfile profile,
			boolean isOfferingsInstalled, String dbChoosen) {

		setPageComplete(true);
	}

	// Derby controls: installation directory
	private void createPanelControlsForDerbyInstalled() {

		Label blankLine = new Label(topContainer, SWT.NONE);
		blankLine.setText(" ");

		Composite derbyComposite = toolkit.createComposite(topContainer);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		// Wide horizontal spacing separates label, directory field and browse button in the single
		// three-column row.
		gridLayout.horizontalSpacing = 50;
		gridLayout.numColumns = 3;
		derbyComposite.setLayout(gridLayout);

		//add Derby installation directory
		Label derbyInstalledDirLabel = new Label(derbyComposite, SWT.NONE);
		derbyInstalledDirLabel
				.setText("Apache Derby database installation directory:");

		//Text object
		derbyInstalledDir = new Text(derbyComposite, SWT.BORDER);
		GridData exportData = new GridData();
		exportData.widthHint = 300;
		derbyInstalledDir.setLayoutData(exportData);
		//adding modify listener to
		derbyInstalledDir.addModifyListener(new MyListener());
		// Registered under the Derby key so the listener stores the directory in the profile.
		controlProp.add(derbyInstalledDir, DERBY_INSTALL_DIR);
		//make Button Browse
		Button derbyBrowseButton = new Button(derbyComposite, SWT.PUSH);
		derbyBrowseButton.setText("Browse ...");

		//Add selection listener
		derbyBrowseButton.addSelectionListener(new SelectionAdapter() {
			//implement method to be call if user select folder with "Browse" option
			public void widgetSelected(SelectionEvent e) {

				DirectoryDialog dlg = new DirectoryDialog(topContainer
						.getShell());
				// Only an existing directory is accepted; a cancelled dialog leaves the field
				// unchanged.
				String value = dlg.open();
				if (value != null) {
					File file = new File(value);
					if (file.isDirectory()) {
						// set text to path of selected folder
						derbyInstalledDir.setText(value);
					}
				}
			}

		});

	}

	private void setControlsDataForDerbyInstalled(IProfile profile,
			boolean isOfferingsInstalled, String dbChoosen) {

		// Same rule as for DB2: prefill only when installed with derby chosen earlier, and a key
		// with no value leaves its field empty. Unlike DB2, the field stays editable.
		if ((isOfferingsInstalled)
				&& ((dbChoosen != null) && (dbChoosen.equals("derby")))) {

			// Prefilled text fires MyListener like a typed edit, storing it and scheduling a
			// check.
			String[] keys = new String[] { DERBY_INSTALL_DIR };

			for (String key : keys) {
				Text t = (Text) controlProp.getControlByTag(key);
				String value = (String) profile.getUserData(key);
				t.setText(value != null ? value : "");
			}

			// Runs the check now so the page state reflects the prefilled directory.
			verifyComplete();
		} else {
			setPageComplete(false);
		}
	}

	/**
	 * Returns null without doing any work; field values already reach the profile through
	 * MyListener as they change.
	 */
	public IStatus performFinish(IProgressMonitor progressMonitor) {
		return null;
	}

	protected FormToolkit getFormToolkit() {
		// The form toolkit is reached through the IAgentUI adapter of the panel's initialization
		// data, which createControl relies on.
		IAdaptable initData = getInitializationData();
		IAgentUI agentUi = (IAgentUI) initData.getAdapter(IAgentUI.class);
		return agentUi.getFormToolkit();
	}

}
