package com.ibm.ralsalor.install.panel.database;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.common.database.IDatabaseNames;
import com.ibm.ralsalor.install.common.database.MySQLUtil;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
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
 * MySQL database properties sub-panel.
 */
public class MySQLPropertiesSubPanel extends AbstractDatabasePropertiesSubPanel {
	
	/**
	 * 3306 is the standard MySQL server port. It is filled in only when not in read-only mode.
	 */
	private static final String DEFAULT_MYSQL_PORT = "3306";
	
	/** Text field for host name. */
	private Text textHostName;
	/** Host name label. Needed for disabling while groupbox is disabled. */
	private Label hostNameLabel;
	
	/** Text field for port number. */
	private Text textPort;
	/** Port label. Needed for disabling while groupbox is disabled. */
	private Label portLabel;
	
	/** Text field for user name. */
	private Text textUserName;
	/** User name label. Needed for disabling while groupbox is disabled. */
	private Label userNameLabel;
	
	/** Text field for user password. */
	private Text textPassword;
	/** Password label. */
	private Label passwordLabel;
	
	/** MySQL JDBC driver file label. Needed for disabling while groupbox is disabled. */
	private Label jdbcConnectorLabel;
	/** Text field for database JDBC driver file. */
	private Text textJDBCConnectorFile;
	/** JDBC driver file browse button. */
	private Button browseButton;
	
	/**
	 * The snapshot fields below are written only by storeValues and read when validation duties
	 * are created.
	 */
	private String hostNameValue;
	
	private String portValue;
	
	private String userNameValue;
	
	private String passwordValue;
	
	/** This is path from file widget. */
	private String jdbcConnectorValue;
	
	/** Value of driver class loader. */
	private ClassLoader driverClassLoaderValue;
	
	/**
	 * This is null when the lookup failed, empty when all databases exist, and otherwise holds the
	 * names still to be created.
	 */
	private String [] missingDatabases;
	
	/**
	 * Modify listener for various MySQL properties edit controls.
	 */
	private class MyListener implements ModifyListener {
		
		/**
		 * Default constructor.
		 */
		public MyListener() {
		}

		public void modifyText(ModifyEvent e) {
			try {
				// Every Text that carries this listener must first be registered in controlProp,
				// because the key is looked up from the control. An untagged control fails here
				// and the edit is dropped in the catch below.
				String key = (String) controlProp.getTagByControl((Text) e.getSource());
				String value = ((Text) e.getSource()).getText();
				// Only the password key is stored through Util.unclear. The text as typed goes to
				// the separate "user.database.mysql.password" property.
				if (key.equals("user.database.mysql.password2")) {
					// Special handling for MySQL password: the old property is kept for
					// backward compatibility and the new one is stored obfuscated:
					setOldPasswordProperty(value);
					value = Util.unclear(value);
				}
				pjd.setUserData(key, value);
				Log.log("MySQLSubPanel - KEY =<" + key + "> = <" + pjd.getUserData(key) + ">");
				// The order is a rule. Running validations are cancelled before the stored values
				// change, storeValues then invalidates only the validators whose inputs changed,
				// and validation restarts on the new values.
				cancelValidations();
				storeValues();
				startValidations();
			} catch (Exception ex) {
				// Can't help at this point other than simple printing of the exception stack trace:
				ex.printStackTrace();
			}
		}
	}
	
	/** Validator which checks the host name in a separate thread. */
	private AbstractSubPanel.ProlongedValidator hostNameProlongedValidator = new ProlongedValidator() {

		@Override
		public ProlongedValidationErrorDuty createValidationDuty() {
			// The field is copied when the duty is created, so the background check works on one
			// fixed value even if the user keeps typing.
			final String hostName = hostNameValue;
			return new ProlongedValidationErrorDuty() {
				
				@Override
				public String validate() {
					return DatabaseUtil.validateHostNameProlonged(hostName);
				}

				@Override
				public String createProgressMessage() {
					return MessageFormat.format(
							Messages.DatabasePropertiesSubPanel_Progress_checking_host_name_FMT,
							hostName);
				}
			};
		}
	};

	/** Validator which checks connection to MySQL server in a separate thread. */
	private AbstractSubPanel.ProlongedValidator hostNameAndPortProlongedValidator = new ProlongedValidator() {
		
		@Override
		public ProlongedValidationErrorDuty createValidationDuty() {
			final String hostName = hostNameValue;
			final String port = portValue;
			return new ProlongedValidationErrorDuty() {

				@Override
				public String validate() {
					return DatabaseUtil.validateHostNameAndPortProlonged(hostName, port);
				}

				@Override
				public String createProgressMessage() {
					return MessageFormat.format(
							Messages.DatabasePropertiesSubPanel_Progress_checking_connection_FMT,
							hostName, port);
				}
			};
		}
	};
	
	/**
	 * Constructor.
	 * 
	 * @param panel Parent panel.
	 */
	public MySQLPropertiesSubPanel(AbstractFlexiblePanel panel) {
		super(panel);
		
		// databasesProlongedValidator is declared further down, but field initializers run before
		// the constructor body, so it is already set when this array is built.
		validators = new Validator[] {
				new AbstractSubPanel.ImmediateValidator() {
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						final String hostName = hostNameValue;
						return new ImmediateValidationErrorDuty() {							
							@Override
							public String validate() {
								return DatabaseUtil.validateHostNameImmediately(hostName);
							}
						};
					}				
				},
				hostNameProlongedValidator,
				new AbstractSubPanel.ImmediateValidator() {					
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						final String port = portValue;
						return new ImmediateValidationErrorDuty() {							
							@Override
							public String validate() {
								return DatabaseUtil.validatePortImmediately(port);
							}
						};
					}
				},
				hostNameAndPortProlongedValidator,
				new AbstractSubPanel.ImmediateValidator() {					
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						final String userName = userNameValue;
						return new ImmediateValidationErrorDuty() {							
							@Override
							public String validate() {
								return validateUserNameImmediately(userName);
							}
						};
					}
				},
				new AbstractSubPanel.ImmediateValidator() {					
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						final String jdbcConnector = jdbcConnectorValue;
						return new ImmediateValidationErrorDuty() {							
							@Override
							public String validate() {
								return validateDriverJarFileNameImmediately(jdbcConnector);
							}
						};
					}										
				},
				databasesProlongedValidator,
				new AbstractSubPanel.ImmediateWarningValidator() {
					@Override
					public ImmediateValidationWarningDuty createValidationDuty() {
						final String password = passwordValue;
						return new ImmediateValidationWarningDuty() {
							@Override
							public String validate() {
								return (password == null || password.isEmpty()) ? Messages.MySQLPropertiesSubPanel_VW_database_password_empty : null;
							}
						};
					}					
				},
				new AbstractSubPanel.ImmediateWarningValidator() {					
					@Override
					public ImmediateValidationWarningDuty createValidationDuty() {
						// The current passwordValue is read each time a duty is created, so the
						// check always sees the latest stored value.
						return new PasswordSuitableForBIRTValidationWarningDuty(passwordValue);
					}
				},
		};
	}

	/**
	 * Method called to create controls of this 'contribution' sub-panel.
	 * <br/>The MySQL database properties sub-panel contains the network settings
	 * (host name, port number), the access settings (user name, password)
	 * and the path to the JDBC driver jar file with a 'Browse' button.
	 * <br/>
	 * Host name, Port number, JDBC path to file and User name and Password are edit
	 * fields for which the entered data can be validated by the application.
	 */
	@Override
	public void createControls() {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		
		Label title = new Label(topContainer, SWT.NONE);
		
		Font font1 = title.getFont();
		final Font font2 = new Font(font1.getDevice(), font1.getFontData()[0].getName(),
				font1.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(font2);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font2.dispose();
			}
		});
		title.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_database_settings_FMT, "MySQL"));

		new Label(topContainer, SWT.NONE);

		StyledLabel introLabel = new StyledLabel(topContainer, SWT.WRAP);
		// The literal "<0>" to "<2>" tokens are passed as format arguments so they survive into
		// the text for appendFormatted to replace with IDatabaseNames.DATABASE_NAMES.
		introLabel.appendFormatted(
				MessageFormat.format(
						Messages.DatabasePropertiesSubPanel_uses_3_databases_FMT,
						"Ralsalor", "MySQL",
						"<0>", "<1>", "<2>"),
				IDatabaseNames.DATABASE_NAMES, SWT.BOLD, SWT.NORMAL);

		new Label(topContainer, SWT.NONE);

		Label label1 = new Label(topContainer, SWT.NONE);
		label1.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_enter_settings_FMT, "Ralsalor"));
		
		new Label(topContainer, SWT.NONE);
		
		Label titleNS = new Label(topContainer, SWT.NONE);
		titleNS.setText(Messages.DatabasePropertiesSubPanel_network_settings);
		titleNS.setFont(font2);
		
		Composite alignedRows1 = toolkit.createComposite(topContainer);		
		alignedRows1.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		alignedRows1.setLayout(layout);
		hostNameLabel = new Label(alignedRows1, SWT.NONE);
		hostNameLabel.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_host_name_FMT, "localhost"));
		textHostName = new Text(alignedRows1, SWT.BORDER);
		textHostName.addModifyListener(new MyListener());
		controlProp.add(textHostName, "user.database.mysql.host");
		GridData gridData = new GridData();
		gridData.widthHint = 250;
		textHostName.setLayoutData(gridData);
		portLabel = new Label(alignedRows1, SWT.NONE);
		portLabel.setText(Messages.DatabasePropertiesSubPanel_port);
		textPort = new Text(alignedRows1, SWT.BORDER);
		textPort.addModifyListener(new MyListener());
		controlProp.add(textPort, "user.database.mysql.port");
		
		new Label(topContainer, SWT.NONE);
		
		Label titleAS = new Label(topContainer, SWT.NONE);
		titleAS.setText(Messages.DatabasePropertiesSubPanel_access_settings);
		titleAS.setFont(font2);
		
		Link userAccountLink = new Link(topContainer, SWT.WRAP);
		userAccountLink.setText(MessageFormat.format(Messages.MySQLPropertiesSubPanel_enter_user_account_and_password_FMT, "MySQL"));
		PanelUtil.addHyperlinkBehaviour(userAccountLink, "http://dev.mysql.com/doc/refman/5.5/en/user-account-management.html");
				
		Composite alignedRows2 = toolkit.createComposite(topContainer);		
		alignedRows2.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout layout2 = new GridLayout();
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		layout2.numColumns = 2;
		alignedRows2.setLayout(layout2);
		userNameLabel = new Label(alignedRows2, SWT.NONE);
		userNameLabel.setText(Messages.DatabasePropertiesSubPanel_user_name);
		textUserName = new Text(alignedRows2, SWT.BORDER);
		textUserName.addModifyListener(new MyListener());
		controlProp.add(textUserName, "user.database.mysql.username");
		GridData gridData1 = new GridData();
		gridData1.widthHint = 100;
		textUserName.setLayoutData(gridData1);
		passwordLabel = new Label(alignedRows2, SWT.NONE);
		passwordLabel.setText(Messages.DatabasePropertiesSubPanel_password);
		textPassword = new Text(alignedRows2, SWT.BORDER);
		textPassword.setEchoChar('*');
		textPassword.addModifyListener(new MyListener());
		controlProp.add(textPassword, "user.database.mysql.password2");
		GridData gridData2 = new GridData();
		gridData2.widthHint = 100;
		textPassword.setLayoutData(gridData2);
		
		// Column 0 gets a minimum width of 200 in both composites, so the labels of the two groups
		// line up.
		PanelUtil.ensureMinimumGridColumnWidth(new Composite[] { alignedRows1, alignedRows2 }, 0, 200);
		
		new Label(topContainer, SWT.NONE);
		
		Label titleJC = new Label(topContainer, SWT.NONE);
		titleJC.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_jdbc_driver_FMT, "MySQL Connector/J"));
		titleJC.setFont(font2);
		
		Composite row = toolkit.createComposite(topContainer);		
		row.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout rowLayout = PanelUtil.createRowGridLayout(3);
		row.setLayout(rowLayout);
		
		// Column 1 is the 'Path to file' label:
		jdbcConnectorLabel = new Label(row, SWT.NONE);
		jdbcConnectorLabel.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_path_to_file_FMT, "jar")); 
		// Column 2 is the driver file path text:
		textJDBCConnectorFile = new Text(row, SWT.BORDER);
		GridData gd = PanelUtil.createHBoxGridData(true);
		gd.widthHint = 350;
		textJDBCConnectorFile.setLayoutData(gd);
		textJDBCConnectorFile.addModifyListener(new MyListener());
		controlProp.add(textJDBCConnectorFile, "user.database.mysql.driver");
		// Column 3 is the 'Browse' button:
		browseButton = new Button(row, SWT.PUSH);
		browseButton.setText (Messages.File_browse);
		browseButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					FileDialog dialog = new FileDialog(topContainer.getShell());
					String [] filterExt = {"*.jar" };
					dialog.setFilterExtensions (filterExt);
					String dir = dialog.open();
					// FileDialog.open returns null when the dialog is cancelled. A path that is
					// not a regular file is ignored, and setting the text triggers the modify
					// listener.
					if (dir != null) {
						File f = new File(dir);
						if (f.isFile()) {
							textJDBCConnectorFile.setText(dir);
						}
					}
				} catch (Exception ex) {
					// Can't help at this point other than simple printing of the exception stack trace:
					ex.printStackTrace();
				}
			}
		});
		
		Link mySQLJDB = new Link(topContainer, SWT.WRAP);
		mySQLJDB.setText(MessageFormat.format(
				Messages.DatabasePropertiesSubPanel_jdbc_driver_download_FMT, "MySQL",
				"<A>http://www.mysql.com/downloads/connector/j/</A>"));
		PanelUtil.addHyperlinkBehaviour(mySQLJDB, "http://www.mysql.com/downloads/connector/j/");
	}
	
	/**
	 * Method called to initialize created controls: in read-only mode they are
	 * filled from the stored user data, otherwise the default port is set.
	 */
	@Override
	public void setControlsData() {
		
		// In read-only mode, retrieve remembered user data,
		// as originally set with PanelJavaData.setUserData(key,value):
		if (readOnly) {
			for (String key : new String[] {
					"user.database.mysql.host",
					"user.database.mysql.port",
					"user.database.mysql.username",
					"user.database.mysql.driver",
			}) {
				Text text = (Text) controlProp.getControlByTag(key);
				String value =  pjd.getUserData(key);
				if (value != null) {
					text.setText(value);
				}
			}
			String passwordValue;
			ICustomPanelData data = panel.getCustomPanelData();
			// When upgrading from a server version with clear passwords, the text is read from the
			// old property as is. Otherwise it is read from password2 and passed through
			// Util.clear.
			if (!Util.isInstallJob(data) && Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data))) {
				passwordValue = pjd.getUserData("user.database.mysql.password");
			} else {
				passwordValue = pjd.getUserData("user.database.mysql.password2");
				if (passwordValue != null) {
					passwordValue = Util.clear(passwordValue);
				}
			}
			if (passwordValue != null) {
				textPassword.setText(passwordValue);
			}
			setControlsDisabled();
		} else {
			// SWT fires the modify listener on setText, so this also stores the port and starts
			// validation.
			textPort.setText(DEFAULT_MYSQL_PORT);
			String password = textPassword.getText();
			setOldPasswordProperty(password);			
			String key = "user.database.mysql.password2";
			// The password field is not set here, so no modify event stores it. It is stored
			// explicitly so the property exists even when left empty.
			pjd.setUserData(key, Util.unclear(password));
			Log.log("MySQLSubPanel - KEY =<" + key + "> = <" + pjd.getUserData(key) + ">");
		}
		
		// This runs after the controls are filled so the snapshot values and validator state match
		// what is displayed.
		storeValues();
		verifyComplete();
	}

	@Override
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

	/**
	 * Sets the old password property when not installing from scratch.
	 * The value is the clear text password if the old or the new server version
	 * uses clear passwords, otherwise a fixed masked placeholder.
	 */
	private void setOldPasswordProperty(String password) {
		ICustomPanelData data = panel.getCustomPanelData();
		// For a fresh install the old password property is never written.
		if (!Util.isInstallJob(data)) {
			if (Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data))
					|| Util.hasClearPasswords(Util.getNewRalsalorServerVersion(data))) {
				pjd.setUserData("user.database.mysql.password", password);
			} else {
				// The old property gets a fixed masked value when neither the old nor the new
				// server version uses clear passwords.
				pjd.setUserData("user.database.mysql.password", "********");
			}
		}
	}

	/**
	 * Stores the current control values and invalidates the validators
	 * affected by changed values.
	 */
	private synchronized void storeValues() {
		// On the first call every old value is null, so each comparison fails and every affected
		// validator is invalidated. Text.getText never returns null, so the new values can be
		// compared safely.
		String oldHostNameValue = hostNameValue;
		hostNameValue = textHostName.getText();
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
			// The driver class loader is rebuilt only when the path text changes. An empty path or
			// a jar that is not accepted gives a null loader.
			if (jdbcConnectorValue.length() > 0 && MySQLUtil.isValidMySQLDriverJar(jdbcConnectorValue)) {
				File[] driverClassPath = MySQLUtil.getDriverClassPath(jdbcConnectorValue);
				driverClassLoaderValue = DatabaseUtil.createClassLoader(driverClassPath);
			} else {
				driverClassLoaderValue = null;
			}
			databasesProlongedValidator.invalidate();
		}
		
		// Do not enable page complete before all validations have been completed:
		panel.setPageComplete(false);
	}
	
	/**
	 * Method notifying the panel controls it is activated.
	 */
	@Override
	public void panelActivated() {
		super.panelActivated();
		// Force checking of databases:
		databasesProlongedValidator.invalidate();
		panel.setPageComplete(false);
		// Do not enable page complete before all validations have been completed:
		startValidations();
	}
	
	@Override
	public void panelDeactivated() {
		super.panelDeactivated();
		cancelValidations();
		// Pass the settings on to the databases creation panel only if validation succeeded:
		if (panel.isPageComplete()) {
			DatabasesCreationRequestPanel.instance.initPanelControlsForMySQL(missingDatabases,
					textUserName.getText(), textPassword.getText(),
					textHostName.getText(), textPort.getText(),
					driverClassLoaderValue);
		}
	}	
	
	private String validateUserNameImmediately(String userName) {
		// A null name is rejected before DatabaseUtil.isValidUserName is called.
		if (userName == null || !DatabaseUtil.isValidUserName(userName)) {
			return Messages.DatabaseUtil_VE_invalid_user_name;
		}
		return null;
	}	
	
	private String validateDriverJarFileNameImmediately(String fileName) {
		// A null path is rejected before MySQLUtil.isValidMySQLDriverJar is called.
		if (fileName == null || !MySQLUtil.isValidMySQLDriverJar(fileName)) {
			
			return Messages.DatabaseUtil_VE_invalid_driver_jar_file;
		}
		
		return null;
	}
	
	/** Validator which checks whether databases are accessible from MySQL server. */
	private AbstractSubPanel.ProlongedValidator databasesProlongedValidator = new AbstractSubPanel.ProlongedValidator() {
		
		@Override
		public ProlongedValidationErrorDuty createValidationDuty() {
			final String hostName = hostNameValue;
			final String port = portValue;
			final String userName = userNameValue;
			final String password = passwordValue;
			final ClassLoader driverClassLoader = driverClassLoaderValue;
			final String [] databaseNames = IDatabaseNames.DATABASE_NAMES;
			return new ProlongedValidationErrorDuty() {

				@Override
				public DatabasesProlongedValidatorResult validate() {
					// An empty or unaccepted driver path leaves the class loader null in
					// storeValues, so the database lookup reports a driver error without trying to
					// connect.
					if (driverClassLoader == null) {
						return new DatabasesProlongedValidatorResult(Messages.DatabaseUtil_VE_invalid_driver_jar_file, null);
					}
					// The result is a Boolean that may be null. Only an explicit FALSE skips the
					// per-database checks, and null or TRUE falls through to connecting to each
					// database.
					Boolean isUserAccountValid = MySQLUtil.isUserAccountValid(
							userName, password, hostName, port, driverClassLoader);
					if (Boolean.FALSE.equals(isUserAccountValid)) {
						// Only if we could determine that the user account is not valid -
						// treat all databases as missing without checking them individually.
						String[] missingDatabases = databaseNames;
						// The result has no error message, so isValidationResultSuccess accepts it
						// and the page can go on to offer creating all databases.
						return new DatabasesProlongedValidatorResult(null, missingDatabases);
					}
					
					DatabaseLookupError[] errorMessages = new DatabaseLookupError[databaseNames.length];
					for (int i = 0; i < databaseNames.length; i++) {
						String databaseURL = MySQLUtil.getJDBCURI(hostName, port, databaseNames[i]);
						String errorMessage = DatabaseUtil.isConnectableToDatabase(
										databaseURL,
										userName, password,
										"com.mysql.jdbc.Driver", driverClassLoader,
										"SELECT 1");
						
						if (errorMessage != null) {
							// Access denied or unknown database, when raised as a
							// MySQLSyntaxErrorException, counts as a nonexistent database that can
							// be created. Every other failure counts as inaccessible and blocks
							// the page.
							errorMessages[i] = new DatabaseLookupError(
									errorMessage,
									errorMessage.startsWith("com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException: Access denied for user ") ||
									errorMessage.startsWith("com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException: Unknown database "));
						} else {
							errorMessages[i] = null;							
						}
					}
					
					// First we see whether there are any inaccessible databases (other than nonexistent):
					DatabaseLookupError inaccessibleDatabaseReason = null;
					ArrayList<String> inaccessibleDatabaseNames = new ArrayList<String>();
					for (int i = 0; i < databaseNames.length; i++) {
						// Only the first inaccessible database sets the reported reason. Later
						// databases are added only when their DatabaseLookupError equals it, so
						// one message covers each group of names.
						if (errorMessages[i] != null && !errorMessages[i].nonexistent) {
							inaccessibleDatabaseReason = errorMessages[i];
							inaccessibleDatabaseNames.add(databaseNames[i]);
							// Add others which fail with the same exception message:
							for (int j = i + 1; j < databaseNames.length; j++) {
								if (inaccessibleDatabaseReason.equals(errorMessages[j])) {
									inaccessibleDatabaseNames.add(databaseNames[j]);
								}
							}
							break;
						}
					}
					if (!inaccessibleDatabaseNames.isEmpty()) {
						// If there are any inaccessible databases - show the reason:
						if (inaccessibleDatabaseReason.errorMessage.startsWith("java.sql.SQLException: Access denied for user ")) {
							return new DatabasesProlongedValidatorResult(
									getDatabasesAuthenticationProblemMessage(inaccessibleDatabaseNames,
											inaccessibleDatabaseReason.errorMessage), null);
						} else {
							return new DatabasesProlongedValidatorResult(
									getDatabasesProblemMessage(inaccessibleDatabaseNames,
											inaccessibleDatabaseReason.errorMessage), null);
						}
					}
					ArrayList<String> missingDatabaseNames = new ArrayList<String>();
					for (int i = 0; i < databaseNames.length; i++) {
						if (errorMessages[i] != null) {
							missingDatabaseNames.add(databaseNames[i]);
						}
					}
					if (!missingDatabaseNames.isEmpty()) {
						// This result carries both a message and the names. Because
						// missingDatabases is non-null, it is treated as success and the message
						// is not shown.
						return new DatabasesProlongedValidatorResult(
								getDatabasesNonexistentMessage(missingDatabaseNames),
								missingDatabaseNames.toArray(new String[missingDatabaseNames.size()]));
					}
					
					return null;
				}

				@Override
				public String createProgressMessage() {
					// The cast passes each database name as its own format argument instead of one
					// array argument. With three names, {0}, {1} and {2} receive the first, second
					// and third name.
					return MessageFormat.format(
							Messages.DatabasePropertiesSubPanel_Progress_checking_for_databases_FMT,
							(Object[]) databaseNames);
				}
			};
		}
		
		@Override
		public boolean isValidationResultSuccess(Object errorMessage) {
			// NOTE: We only accept missing databases as valid in order to activate the 'Create Database' button.
			// If all databases are accessible, then errorMessage is null:
			if (errorMessage != null) {
				DatabasesProlongedValidatorResult result = (DatabasesProlongedValidatorResult) errorMessage;
				if (result.missingDatabases != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
		
		@Override
		public void showValidationResult(Object errorMessage, boolean inhibitErrorDisplay) {
			// NOTE: We only accept missing databases as valid in order to activate the 'Create Database' button:
			if (errorMessage != null) {
				DatabasesProlongedValidatorResult result = (DatabasesProlongedValidatorResult) errorMessage;
				if (result.missingDatabases != null) {
					// Ignore missing databases - will be handed by 'Create Database' button.
					super.showValidationResult(null, inhibitErrorDisplay);
					missingDatabases = result.missingDatabases;
					setCreateDatabasesButtonEnabled(true);
				} else {
					super.showValidationResult(result.errorMessage, inhibitErrorDisplay);
					missingDatabases = null;
					setCreateDatabasesButtonEnabled(false);
				}
			} else {
				super.showValidationResult(null, inhibitErrorDisplay);
				// An empty array here means nothing needs creating, while null means the lookup
				// failed. panelDeactivated passes this value on.
				missingDatabases = new String[0];	// Nothing to create
				setCreateDatabasesButtonEnabled(true);
			}
		}

		private void setCreateDatabasesButtonEnabled(final boolean enabled) {
			// Validation results may arrive off the UI thread, so the page-complete flag is set on
			// the SWT thread.
			executeInSWTThread(new Runnable() {
				@Override
				public void run() {
					panel.setPageComplete(enabled);
				}
			});
		}
	};

}
