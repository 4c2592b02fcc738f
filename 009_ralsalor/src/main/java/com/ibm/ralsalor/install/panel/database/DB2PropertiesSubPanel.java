/*
 * Collects DB2 host, port, user, password and JDBC driver jar through an SWT form and checks them
 * with a chain of validators before letting the wizard page complete. Each Text control is mapped
 * to a user-data key through controlProp, and MyListener copies every edit into pjd, so what the
 * user types is what the panel saves. storeValues then snapshots the fields and invalidates only
 * the slow checks whose inputs changed. The database check opens a JDBC connection to each name in
 * IDatabaseNames.DATABASE_NAMES and sorts failures into missing databases, which still allow the
 * page to complete, or other errors, which block it. On deactivation, a complete page hands the
 * missing names and credentials to DatabasesCreationRequestPanel.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.DB2Util;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.common.database.IDatabaseNames;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Implements a panel for inputting DB2 database connection information.
 * 
 */
public class DB2PropertiesSubPanel extends AbstractDatabasePropertiesSubPanel {

	/**
	 * Because this is true, storeValues builds a class loader as soon as a valid driver jar is
	 * entered. If it were false, the loader would stay null and the databases validator would
	 * always report an invalid driver jar.
	 */
	private static final boolean cacheDriverClassLoader = true;
	
	/**
	 * Written into the port field only when the panel is editable. setControlsData skips it in
	 * read-only mode, where the cached value is loaded instead.
	 */
	private static final String DEFAULT_DB2_PORT = "50000"; //$NON-NLS-1$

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

	/**
	 * Snapshots of the text fields, refreshed by storeValues. Validation duties read these fields,
	 * never the widgets, so checks can work with values captured at duty creation.
	 */
	private String hostNameValue;
	private String portValue;
	private String userNameValue;
	private String passwordValue;
	private String jdbcConnectorValue;
	/**
	 * Derived from jdbcConnectorValue only when that text changes and names a valid DB2 driver
	 * jar; otherwise null.
	 */
	private File[] driverClassPathValue;
	private ClassLoader driverClassLoaderValue;

	/**
	 * Set by the databases validator's showValidationResult: an empty array when every database
	 * was reached, the missing names when some are absent, and null after any other error.
	 */
	private String[] missingDatabases;

	/**
	 * One instance is attached to each of the five Text fields. The control's tag from controlProp
	 * is used as the pjd key.
	 */
	private class MyListener implements ModifyListener {

		@Override
		public void modifyText(ModifyEvent e) {

			try {

				// The tag comes from controlProp.add in createControls. A Text that was never
				// registered there would give a null key and throw on equals, which the catch
				// below swallows.
				final String key = (String) controlProp.getTagByControl((Text) e.getSource());
				String value = ((Text) e.getSource()).getText();
				// Store the password in the cached property file
				if (key.equals("user.database.db2.password2")) { //$NON-NLS-1$
					// Called with the raw field text before it is transformed, so the legacy
					// password key gets the untransformed value when clear passwords apply.
					setOldPasswordProperty(value);
					
					// store the scrambled password in the PJD which will eventually be written out to the cache properties file
					value = Util.unclear(value);
				}
				// Only the password key holds the Util.unclear result; every other key holds the
				// field text unchanged.
				pjd.setUserData(key, value);
				// The password is replaced by asterisks in the log, while other keys log the value
				// read back from pjd.
				Log.log("DB2SubPanel - KEY =<" + key + "> = <" + (key.equals("user.database.db2.password2") ? "********" : pjd.getUserData(key)) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

				// Validations are cancelled first, then the snapshots are refreshed, then checks
				// restart. New duties therefore capture the edited values rather than stale ones.
				cancelValidations();

				storeValues();

				startValidations();

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	/**
	 * Create an object for inputting DB2 database connection information.
	 * @param panel the object's parent panel.
	 */
	public DB2PropertiesSubPanel(AbstractFlexiblePanel panel) {
		// The prolonged validator fields are initialised before this body runs, since field
		// initialisers execute right after super(). They are therefore non-null inside the array
		// despite being declared lower in the class.
		super(panel);
		// The array order is the order the checks are listed in: cheap immediate checks come
		// before the prolonged network and database checks that depend on them.
		validators =
		new Validator[] {
		// 1
		new ImmediateValidator() {
			// Each duty copies the current snapshot into a final local, so later edits do not
			// change the value a running duty checks.
			public ImmediateValidationErrorDuty createValidationDuty() {
				final String hostName = hostNameValue;
				return new ImmediateValidationErrorDuty() {
					public String validate() {
						return DatabaseUtil.validateHostNameImmediately(hostName);
					}
				};
			}
		},
		// 2
		hostNameProlongedValidator,
		// 3
		new ImmediateValidator() {
			public ImmediateValidationErrorDuty createValidationDuty() {
				final String port = portValue;
				return new ImmediateValidationErrorDuty() {
					public String validate() {
						return DatabaseUtil.validatePortImmediately(port);
					}
				};
			}
		},
		// 4
		hostNameAndPortProlongedValidator,
		// 5
		new ImmediateValidator() {
			public ImmediateValidationErrorDuty createValidationDuty() {
				final String userName = userNameValue;
				return new ImmediateValidationErrorDuty() {
					public String validate() {
						return validateUserNameImmediately(userName);
					}
				};
			}
		},
		// 6
		new ImmediateValidator() {
			public ImmediateValidationErrorDuty createValidationDuty() {
				final String password = passwordValue;
				return new ImmediateValidationErrorDuty() {
					public String validate() {
						return validatePasswordImmediately(password);
					}
				};
			}
		},
		// 7
		new ImmediateValidator() {
			public ImmediateValidationErrorDuty createValidationDuty() {
				final String jdbcConnector = jdbcConnectorValue;
				return new ImmediateValidationErrorDuty() {
					public String validate() {
						return validateDriverJarFileNameImmediately(jdbcConnector);
					}
				};
			}
		},
		// 8
		databasesProlongedValidator,
		// 9
		new ImmediateWarningValidator() {
			// A warning rather than an error, so an unsuitable password is flagged without
			// blocking the page.
			public ImmediateValidationWarningDuty createValidationDuty() {
				return new PasswordSuitableForBIRTValidationWarningDuty(passwordValue);
			}
		}

		};
	}

	/**
	 * Create and add to the receiver the controls which comprise the panel.
	 */
	public void createControls() {
		// Spacer labels below take one cell each in the top container's layout to separate the
		// sections vertically.
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// Derived from the title label's first FontData with only the style changed to bold. SWT
		// fonts hold native resources, so the dispose listener frees it together with the title.
		final Font boldFont = new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		title.setFont(boldFont);
		title.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_database_settings_FMT, "DB2")); //$NON-NLS-1$
		final Label spacer1 = new Label(topContainer, SWT.NONE);
		StyledLabel introLabel = new StyledLabel(topContainer, SWT.WRAP);
		// The message is formatted with literal <0>, <1>, <2> markers left in place;
		// StyledLabel.appendFormatted receives them with DATABASE_NAMES and the bold and normal
		// styles.
		introLabel.appendFormatted(MessageFormat.format(Messages.DatabasePropertiesSubPanel_uses_3_databases_FMT, "Ralsalor", "DB2", "<0>", "<1>", "<2>"), IDatabaseNames.DATABASE_NAMES, SWT.BOLD, SWT.NORMAL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		
		final Label spacer2 = new Label(topContainer, SWT.NONE);
		final Label enterSettingsLabel = new Label(topContainer, SWT.NONE);
		enterSettingsLabel.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_enter_settings_FMT, "Ralsalor")); //$NON-NLS-1$

		// Spacer
		Label spacer3 = new Label(topContainer, SWT.NONE);

		// Second Section - Network settings
		Label titleNS = new Label(topContainer, SWT.NONE);
		titleNS.setText(Messages.DatabasePropertiesSubPanel_network_settings);
		titleNS.setFont(boldFont);

		// Two-column grid with zero margins: label on the left, input on the right.
		final Composite networkRows = toolkit.createComposite(topContainer);
		networkRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout networkGridLayout = new GridLayout();
		networkGridLayout.marginHeight = 0;
		networkGridLayout.marginWidth = 0;
		networkGridLayout.numColumns = 2;
		networkRows.setLayout(networkGridLayout);

		hostNameLabel = new Label(networkRows, SWT.NONE);
		hostNameLabel.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_host_name_FMT, "localhost")); //$NON-NLS-1$
		textHostName = new Text(networkRows, SWT.BORDER);
		textHostName.addModifyListener(new MyListener());
		// Registers the pjd key used by MyListener and setControlsData; the same key strings must
		// be used in both places.
		controlProp.add(textHostName, "user.database.db2.host"); //$NON-NLS-1$

		GridData data = new GridData();
		data.widthHint = 250;
		textHostName.setLayoutData(data);

		portLabel = new Label(networkRows, SWT.NONE);
		portLabel.setText(Messages.DatabasePropertiesSubPanel_port);

		textPort = new Text(networkRows, SWT.BORDER);
		textPort.addModifyListener(new MyListener());
		controlProp.add(textPort, "user.database.db2.port"); //$NON-NLS-1$

		// Spacer
		final Label spacer4 = new Label(topContainer, SWT.NONE);

		// Third Section - Access settings
		Label titleAS = new Label(topContainer, SWT.NONE);
		titleAS.setText(Messages.DatabasePropertiesSubPanel_access_settings);
		titleAS.setFont(boldFont);

		Link userAccountLink = new Link(topContainer, SWT.WRAP);
		userAccountLink.setText(MessageFormat.format(Messages.DB2PropertiesSubPanel_enter_user_account_and_password_FMT, "DB2")); //$NON-NLS-1$
		PanelUtil.addHyperlinkBehaviour(userAccountLink, "http://pic.dhe.ibm.com/infocenter/db2luw/v9r7/index.jsp?topic=%2Fcom.ibm.db2.luw.admin.sec.doc%2Fdoc%2Fc0021804.html"); //$NON-NLS-1$

		final Composite accessRows = toolkit.createComposite(topContainer);
		accessRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout accessGridLayout = new GridLayout();
		accessGridLayout.marginHeight = 0;
		accessGridLayout.marginWidth = 0;
		accessGridLayout.numColumns = 2;
		accessRows.setLayout(accessGridLayout);

		userNameLabel = new Label(accessRows, SWT.NONE);
		userNameLabel.setText(Messages.DatabasePropertiesSubPanel_user_name);
		textUserName = new Text(accessRows, SWT.BORDER);
		textUserName.addModifyListener(new MyListener());
		controlProp.add(textUserName, "user.database.db2.username"); //$NON-NLS-1$

		GridData userNameGridData = new GridData();
		userNameGridData.widthHint = 100;
		textUserName.setLayoutData(userNameGridData);

		passwordLabel = new Label(accessRows, SWT.NONE);
		passwordLabel.setText(Messages.DatabasePropertiesSubPanel_password);
		textPassword = new Text(accessRows, SWT.BORDER);
		// Masks typed characters only; the real text is still returned by getText and stored
		// through MyListener.
		textPassword.setEchoChar('*');
		textPassword.addModifyListener(new MyListener());
		controlProp.add(textPassword, "user.database.db2.password2"); //$NON-NLS-1$

		GridData passwordGridData = new GridData();
		passwordGridData.widthHint = 100;
		textPassword.setLayoutData(passwordGridData);
		// Applies a minimum width of 200 to column 0 of both two-column grids, so the label
		// columns of the network and access sections share the same floor.
		PanelUtil.ensureMinimumGridColumnWidth(new Composite[] { networkRows, accessRows }, 0, 200);

		// Spacer
		final Label spacer5 = new Label(topContainer, SWT.NONE);

		// Fourth Section JDBC connector
		Label titleJC = new Label(topContainer, SWT.NONE);
		titleJC.setText(MessageFormat.format(Messages.DB2PropertiesSubPanel_driver_for_jdbc, "IBM DB2")); //$NON-NLS-1$
		titleJC.setFont(boldFont);

		Composite row = toolkit.createComposite(topContainer);
		row.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		row.setLayout(PanelUtil.createRowGridLayout(3));

		jdbcConnectorLabel = new Label(row, SWT.NONE);
		jdbcConnectorLabel.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_path_to_file_FMT, "jar")); //$NON-NLS-1$

		textJDBCConnectorFile = new Text(row, SWT.BORDER);
		// Three-column row: label, growing text field with a 350 width hint, and the browse
		// button.
		GridData jdbcFileGridData = PanelUtil.createHBoxGridData(true);
		jdbcFileGridData.widthHint = 350;
		textJDBCConnectorFile.setLayoutData(jdbcFileGridData);
		textJDBCConnectorFile.addModifyListener(new MyListener());
		controlProp.add(textJDBCConnectorFile, "user.database.db2.driver"); //$NON-NLS-1$

		browseButton = new Button(row, SWT.PUSH);
		browseButton.setText(Messages.File_browse);
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {

					// The dialog is parented to the panel's shell, and open() blocks until the
					// user picks a file or cancels; cancel returns null.
					FileDialog dialog = new FileDialog(topContainer.getShell());
					// Only jars whose names match db2jcc*.jar are listed by default.
					String[] filterExt = { "db2jcc*.jar" }; // UNTRANSLATED for filter (allowed) //$NON-NLS-1$
					dialog.setFilterExtensions(filterExt);
					String dir = dialog.open();

					// The path is copied only if it names an existing regular file. setText fires
					// MyListener, which saves and validates the new path just as typing would.
					if (dir != null) {
						File file = new File(dir);
						if (file.isFile()) {
							textJDBCConnectorFile.setText(dir);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});

		// The link text is built from the message with the address wrapped in <A> tags, and
		// addHyperlinkBehaviour is given the same address to open.
		Link db2JDBCLink = new Link(topContainer, SWT.WRAP);
		db2JDBCLink.setText(MessageFormat.format(Messages.DB2PropertiesSubPanel_driver_download, new Object[] { "DB2", "<A>http://www-01.ibm.com/support/docview.wss?uid=swg21363866</A>" })); //$NON-NLS-1$ //$NON-NLS-2$
		PanelUtil.addHyperlinkBehaviour(db2JDBCLink, "http://www-01.ibm.com/support/docview.wss?uid=swg21363866"); //$NON-NLS-1$
	}

	/**
	 * Load the database connection values from the cache file and set them in the corresponding controls. Place default values in the controls if there are no values currently on file.
	 */
	public void setControlsData() {
		// Read-only mode shows previously cached settings and disables editing; otherwise the form
		// starts empty except for the default port.
		if (readOnly) {
			// The password is handled separately below because its stored form depends on the job
			// type and server version.
			String keys[] = { "user.database.db2.host", "user.database.db2.port", "user.database.db2.username", "user.database.db2.driver" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (String key : keys) {
				Text text = (Text) controlProp.getControlByTag(key);
				String value = pjd.getUserData(key);
				if (value != null) {
					text.setText(value);
				}
			}
			String password = null;
			
			ICustomPanelData data = panel.getCustomPanelData();
			// For install jobs, or when the old server version lacks clear passwords, the
			// password2 value is passed through Util.clear; otherwise the legacy password key is
			// used as stored.
			if (Util.isInstallJob(data) || !Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data))) {
				password = pjd.getUserData("user.database.db2.password2"); //$NON-NLS-1$
				if (password != null) {
					password = Util.clear(password);
				}
			} else {
				// The legacy key may be absent, in which case the password field keeps its current
				// text.
				password = pjd.getUserData("user.database.db2.password"); //$NON-NLS-1$
			}
			if (password != null) {
				textPassword.setText(password);
			}
			// The password field and its label are not in the disable list, so the password can
			// still be edited in read-only mode.
			setControlsDisabled();
			
			// Keep the property file in synch. with the value of the password in the text field
			password = textPassword.getText();
			// Rewrites both password keys from the field's final text. This keeps pjd consistent
			// even when no edit event fires after loading.
			setOldPasswordProperty(password);
			final String key = "user.database.db2.password2"; //$NON-NLS-1$
			String value = password;
			value = Util.unclear(value);
			pjd.setUserData(key, value);
			Log.log("DB2SubPanel - KEY =<" + key + "> = <" + "********" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			
			
		}
		else {
			// setText triggers MyListener, so the default port is also written to pjd and
			// validation starts.
			textPort.setText(DEFAULT_DB2_PORT);
		}
		// Refreshes the snapshots after all programmatic setText calls, then lets verifyComplete
		// evaluate the page.
		storeValues();
		verifyComplete();
	}

	/**
	 * Leaves the password controls enabled; only host, port, user name and driver controls are
	 * locked.
	 */
	protected void setControlsDisabled() {
		textHostName.setEnabled(false);
		hostNameLabel.setEnabled(false);
		textPort.setEnabled(false);
		portLabel.setEnabled(false);
		textUserName.setEnabled(false);
		userNameLabel.setEnabled(false);
		jdbcConnectorLabel.setEnabled(false);
		textJDBCConnectorFile.setEnabled(false);
		browseButton.setEnabled(false);
	}
	
	private void setOldPasswordProperty(String password) {
		// Install jobs return early, so the legacy password key is written only for other job
		// types.
		ICustomPanelData data = panel.getCustomPanelData();
		// Store the DB2 password - if the old or the new server version keeps clear passwords, it is stored in CLEAR text,
		// otherwise only a masked value is stored.
		if (Util.isInstallJob(data)) {
			return;
		}
		if (Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data)) || Util.hasClearPasswords(Util.getNewRalsalorServerVersion(data))) {
			pjd.setUserData("user.database.db2.password", password); //$NON-NLS-1$
		} 
		else {
			pjd.setUserData("user.database.db2.password", "********"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Synchronized on this panel, so a snapshot update cannot interleave with another call to this
	 * method. On the first call every old value is null, so every comparison fails and all
	 * affected validators are invalidated.
	 */
	private synchronized void storeValues() {
		String oldHostNameValue = hostNameValue;
		hostNameValue = textHostName.getText();
		// Example: changing only the port from 50000 to 50001 invalidates the host-and-port and
		// databases validators but keeps the host-name result.
		if (!hostNameValue.equals(oldHostNameValue)) {
			hostNameProlongedValidator.invalidate();
			hostNameAndPortProlongedValidator.invalidate();
			databasesProlongedValidator.invalidate();
		}
		String oldPortValue = portValue;
		portValue = textPort.getText();
		if (!portValue.equals(oldPortValue)) {
			hostNameAndPortProlongedValidator.invalidate();
			databasesProlongedValidator.invalidate();
		}
		String oldUserNameValue = userNameValue;
		userNameValue = textUserName.getText();
		if (!userNameValue.equals(oldUserNameValue)) {
			databasesProlongedValidator.invalidate();
		}
		String oldPasswordValue = passwordValue;
		passwordValue = textPassword.getText();
		if (!passwordValue.equals(oldPasswordValue)) {
			databasesProlongedValidator.invalidate();
		}
		String oldJdbcConnectorValue = jdbcConnectorValue;
		jdbcConnectorValue = textJDBCConnectorFile.getText();
		if (!jdbcConnectorValue.equals(oldJdbcConnectorValue)) {
			// An empty or invalid jar path clears both the class path and the loader, which makes
			// the databases validator fail fast on a null loader.
			if (jdbcConnectorValue.length() > 0 && DB2Util.isValidDB2DriverJar(jdbcConnectorValue)) {
				driverClassPathValue = DB2Util.getDriverClassPath(jdbcConnectorValue);
				// The loader is built once per jar change and reused by every later database check
				// until the path changes again.
				driverClassLoaderValue = (cacheDriverClassLoader ? DatabaseUtil.createClassLoader(driverClassPathValue) : null);
			}
			else {
				driverClassPathValue = null;
				driverClassLoaderValue = null;
			}
			databasesProlongedValidator.invalidate();
		}
		// Any field refresh marks the page incomplete until the databases validator reports
		// success again.
		panel.setPageComplete(false);
	}

	/**
	 * Do what is necessary when the DB2 database connection panel is put in "view".
	 */
	public void panelActivated() {
		// The databases check is forced to rerun on each activation, because the databases may
		// have been created or removed while the panel was hidden.
		super.panelActivated();
		// Invalidating alone does not rerun the check; startValidations below restarts the chain.
		databasesProlongedValidator.invalidate();
		panel.setPageComplete(false);
		startValidations();
	}

	/**
	 * Do what is necessary when the DB2 database connection panel is removed from view.
	 */
	public void panelDeactivated() {
		super.panelDeactivated();
		cancelValidations();
		// Tell the DatabasesCreationRequestPanel about properties used in creating missing databases.
		if (panel.isPageComplete()) {
			// Page completeness is set by the databases validator, so missingDatabases is either
			// empty or the list of absent names here. The live widget text is passed, not the
			// snapshots.
			DatabasesCreationRequestPanel.instance.initPanelControlsForDB2(missingDatabases, textUserName.getText(), textPassword.getText(), textHostName.getText(), textPort.getText(), driverClassLoaderValue);
		}
	}

	/**
	 * Returns a localized error message, or null when the name is acceptable; null input counts as
	 * invalid.
	 */
	private String validateUserNameImmediately(String userName) {
		if (userName == null || !DatabaseUtil.isValidUserName(userName)) {
			return Messages.DatabaseUtil_VE_invalid_user_name;
		}
		return null;
	}

	/**
	 * Same contract as the user-name check, but uses the DB2-specific password rule.
	 */
	private String validatePasswordImmediately(String password) {
		if (password == null || !DB2Util.isValidPassword(password)) {
			return Messages.DatabasePropertiesSubPanel_VE_invalid_password;
		}
		return null;
	}

	/**
	 * Shares DB2Util.isValidDB2DriverJar with storeValues, so a path that passes here also gets a
	 * driver class loader there.
	 */
	private String validateDriverJarFileNameImmediately(String fileName) {
		if (fileName == null || !DB2Util.isValidDB2DriverJar(fileName)) {
			return Messages.DatabaseUtil_VE_invalid_driver_jar_file;
		}
		return null;
	}

	// 2
	private ProlongedValidator hostNameProlongedValidator = new ProlongedValidator() {
		// Depends only on the host name, so storeValues invalidates it only when the host changes.
		public ProlongedValidationErrorDuty createValidationDuty() {
			final String hostName = hostNameValue;
			return new ProlongedValidationErrorDuty() {
				public String createProgressMessage() {
					return MessageFormat.format(Messages.DatabasePropertiesSubPanel_Progress_checking_host_name_FMT, hostName);
				}

				public String validate() {
					return DatabaseUtil.validateHostNameProlonged(hostName);
				}
			};
		}
	};

	// 4
	private ProlongedValidator hostNameAndPortProlongedValidator = new ProlongedValidator() {
		// Rerun when either the host or the port changes.
		public ProlongedValidationErrorDuty createValidationDuty() {
			final String hostName = hostNameValue;
			final String port = portValue;
			return new ProlongedValidationErrorDuty() {
				public String createProgressMessage() {
					return MessageFormat.format(Messages.DatabasePropertiesSubPanel_Progress_checking_connection_FMT, hostName, port);
				}

				public String validate() {
					return DatabaseUtil.validateHostNameAndPortProlonged(hostName, port);
				}
			};
		}
	};

	// 8
	private ProlongedValidator databasesProlongedValidator = new ProlongedValidator() {
		// Captures every input and the prebuilt class loader at duty creation. The duty then runs
		// against one consistent snapshot even if fields change while it connects.
		public ProlongedValidationErrorDuty createValidationDuty() {
			final String hostName = hostNameValue;
			final String port = portValue;
			final String userName = userNameValue;
			final String password = passwordValue;
			final File[] driverClassPath = driverClassPathValue;
			final ClassLoader driverClassLoader = driverClassLoaderValue;
			final String[] databaseNames = IDatabaseNames.DATABASE_NAMES;
			return new ProlongedValidationErrorDuty() {
				public String createProgressMessage() {
					return MessageFormat.format(Messages.DatabasePropertiesSubPanel_Progress_checking_for_databases_FMT, databaseNames);
				}

				public DatabasesProlongedValidatorResult validate() {
					// A null loader means no valid driver jar was entered; no connection is tried
					// and missingDatabases becomes null.
					if (driverClassLoader == null) {
						return new DatabasesProlongedValidatorResult(Messages.DatabaseUtil_VE_invalid_driver_jar_file, null);
					}

					// One slot per database name: null when the test query succeeded, otherwise
					// the error marked by whether it looks like a nonexistent database.
					DatabaseLookupError[] errorMessages = new DatabaseLookupError[databaseNames.length];
					for (int i = 0; i < databaseNames.length; i++) {
						// A URL is built per database from the same host and port, and each
						// connection is checked by running a select against SYSIBM.SYSDUMMY1 with
						// the DB2 JCC driver class.
						String databaseURL = DB2Util.getJDBCURI(hostName, port, databaseNames[i]);
						String errorMessage = (driverClassLoader != null ? DatabaseUtil.isConnectableToDatabase(databaseURL, userName, password, "com.ibm.db2.jcc.DB2Driver", driverClassLoader, "SELECT 1 FROM SYSIBM.SYSDUMMY1") //$NON-NLS-1$ //$NON-NLS-2$
								: Messages.DatabaseUtil_VE_invalid_driver_jar_file);
						Log.log(databaseNames[i] + " => " + errorMessage); //$NON-NLS-1$
						if (errorMessage != null) {
							// Only errors starting with these two driver exception prefixes are
							// classed as nonexistent; any other failure is treated as an access
							// problem.
							errorMessages[i] = new DatabaseLookupError(errorMessage, errorMessage.startsWith("com.ibm.db2.jcc.am.SqlException: DB2 SQL Error: SQLCODE=-1031, SQLSTATE=58031,") //$NON-NLS-1$
									|| errorMessage.startsWith("com.ibm.db2.jcc.am.DisconnectNonTransientConnectionException: ")); //$NON-NLS-1$
						}
						else {
							errorMessages[i] = null;
						}
					}

					// Finds the first error not classed as nonexistent, then collects that name
					// and any later names whose error is equal by DatabaseLookupError.equals. Only
					// this one reason is reported.
					DatabaseLookupError inaccessibleDatabaseReason = null;
					ArrayList<String> inaccessibleDatabaseNames = new ArrayList<String>();
					for (int i = 0; i < databaseNames.length; i++) {
						// Example with names A, B, C: A fails with an authorization error, B
						// succeeds, C fails with an equal error. The list becomes [A, C], and the
						// loop stops after A.
						if (errorMessages[i] != null && !errorMessages[i].nonexistent) {
							inaccessibleDatabaseReason = errorMessages[i];
							inaccessibleDatabaseNames.add(databaseNames[i]);
							for (int j = i + 1; j < databaseNames.length; j++) {
								if (inaccessibleDatabaseReason.equals(errorMessages[j])) {
									inaccessibleDatabaseNames.add(databaseNames[j]);
								}
							}
							break;
						}
					}

					// Authorization failures get a dedicated message; every other inaccessible
					// case uses the general problem message. Both carry no missing list, so the
					// page stays incomplete.
					if (!inaccessibleDatabaseNames.isEmpty()) {
						return (inaccessibleDatabaseReason.errorMessage.startsWith("com.ibm.db2.jcc.am.SqlInvalidAuthorizationSpecException: ") ? new DatabasesProlongedValidatorResult(getDatabasesAuthenticationProblemMessage(inaccessibleDatabaseNames, inaccessibleDatabaseReason.errorMessage), //$NON-NLS-1$
								null) : new DatabasesProlongedValidatorResult(getDatabasesProblemMessage(inaccessibleDatabaseNames, inaccessibleDatabaseReason.errorMessage), null));
					}

					// Reaching this point means every remaining error is a nonexistent one, so
					// each non-null slot names a database to create.
					ArrayList<String> missingDatabaseNames = new ArrayList<String>();
					for (int i = 0; i < databaseNames.length; i++) {
						if (errorMessages[i] != null) {
							missingDatabaseNames.add(databaseNames[i]);
						}
					}

					// Missing databases alone are not a failure: the result carries the names and
					// isValidationResultSuccess treats it as success.
					if (!missingDatabaseNames.isEmpty()) {
						// Confirm that the length of the input user name falls within the maximum accepted by DB2.
						// If not, return an appropriate error message (rather than the message about missing
						// Ralsalor databases).
						if (userName.length() > 8) {
							// Only user names longer than 8 characters trigger this extra server
							// query for the allowed maximum, which takes the user name, password
							// and host.
							int maxUserNameLength = DB2Util.getMaxUserNameLength(userName, password, hostName);
							if (userName.length() > maxUserNameLength) {
								String message = MessageFormat.format(Messages.DB2PropertiesSubPanel_VE_user_name_too_long_FMT, "DB2", maxUserNameLength); //$NON-NLS-1$
								return new DatabasesProlongedValidatorResult(message, null);
							}
						}
						// The message lists the missing names, and the same names become the array
						// later handed to the database-creation panel.
						return new DatabasesProlongedValidatorResult(getDatabasesNonexistentMessage(missingDatabaseNames), missingDatabaseNames.toArray(new String[missingDatabaseNames.size()]));
					}

					// A null result means every database answered the test query.
					return null;
				}
			};
		}

		// Null, or a result carrying missing names, counts as success; a result with only an error
		// message counts as failure.
		public boolean isValidationResultSuccess(Object errorMessage) {
			if (errorMessage != null) {
				DatabasesProlongedValidatorResult result = (DatabasesProlongedValidatorResult) errorMessage;
				if (result.missingDatabases != null) {
					return true;
				}
				return false;
			}
			return true;
		}

		// Keeps missingDatabases and page completeness in step with the result. Example: with B
		// and C missing, the message is suppressed, missingDatabases becomes [B, C], and the page
		// is complete.
		public void showValidationResult(Object errorMessage, boolean inhibitErrorDisplay) {
			if (errorMessage != null) {
				DatabasesProlongedValidatorResult result = (DatabasesProlongedValidatorResult) errorMessage;
				if (result.missingDatabases != null) {
					super.showValidationResult(null, inhibitErrorDisplay);
					missingDatabases = result.missingDatabases;
					setCreateDatabasesButtonEnabled(true);
				}
				else {
					super.showValidationResult(result.errorMessage, inhibitErrorDisplay);
					missingDatabases = null;
					setCreateDatabasesButtonEnabled(false);
				}
			}
			else {
				super.showValidationResult(null, inhibitErrorDisplay);
				// An empty array, not null, so panelDeactivated passes a list with nothing to
				// create when all databases exist.
				missingDatabases = new String[0];
				setCreateDatabasesButtonEnabled(true);
			}
		}

		// Runs the page-completeness change through executeInSWTThread, so the wizard state is
		// changed on the SWT thread.
		private void setCreateDatabasesButtonEnabled(final boolean enabled) {
			executeInSWTThread(new Runnable() {
				public void run() {
					panel.setPageComplete(enabled);
				}
			});
		}

	};

}
