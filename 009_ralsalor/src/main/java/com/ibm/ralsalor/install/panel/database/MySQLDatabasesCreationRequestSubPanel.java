/*
 * Builds a wizard sub-panel that asks for a MySQL superuser account and the allowed client host
 * names when some of the application's databases must be created. initParameterDependentControls
 * picks one of three forms from the databases list (null, empty, or one to three names) and
 * rebuilds every widget below the title. Edits to the credentials restart a set of immediate and
 * prolonged validators, which read the values snapshotted by storeValues. The prolonged databases
 * validator decides which names really need creating. On deactivation, that list, the credentials
 * and the host names go to the progress panel, while a background thread checks a server variable
 * and shows any warning through the UI thread.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.common.database.MySQLUtil;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.dialogs.StyledMessageDialog;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class MySQLDatabasesCreationRequestSubPanel extends AbstractSubPanel {
	
	/**
	 * Number of client host rows built in the Real form; getAllowedClientHostNames later drops the
	 * ones left empty.
	 */
	private static final int NUM_HOSTNAME_FIELDS = 5;
	private static final String DEFAULT_ADMIN_NAME = "root";
	private static final String DEFAULT_HOST1NAME = "localhost";
	
	/**
	 * NA means no parameters yet (null list), None means an empty list with nothing to create (the
	 * only skippable case), and Real means at least one database.
	 */
	private enum FormType { NA, None, Real }
	
	/**
	 * Null and empty carry different meanings here: they select the NA and None forms
	 * respectively.
	 */
	private String databasesToCreate[];
	private String userName, userPassword, hostName, port; 
	private ClassLoader driverClassLoader;
	
	/**
	 * Children created by createControls (the title label); removal keeps this many leading
	 * children, so the title survives every rebuild.
	 */
	private int parameterIndependentControlsCount;
	private String backButtonLabel;
	private String nextButtonLabel;
	private FormType formType;
	private Label naLabel;
	private Label noopLabel;
	private StyledLabel dbCreationLabel1, dbCreationLabel2;
	private Link dbCreationLabel3;
	private Label adminUserNameLabel, adminUserPasswordLabel;
	private Text adminUserNameText, adminUserPasswordText;
	private Link hostNamesLink;
	private Label[] clientHostNameLabel;
	private Text[] clientHostNameText;
	private Label suggestionLabel;
	
	/**
	 * Snapshots of the credential fields taken by storeValues, or null when there is nothing to
	 * create; each validator copies them into final locals when it creates its duty, so a running
	 * duty sees fixed values.
	 */
	private String adminUserNameValue;
	private String adminUserPasswordValue;
	
	/* Restarts validation whenever the admin credentials are edited */
	private class MyModifyTextListener implements ModifyListener {
		/**
		 * Cancel, store, start: the order makes the new duties capture the fresh text, and
		 * storeValues invalidates the prolonged validators when a value changed; any exception is
		 * printed so none escapes the event handler.
		 */
		public void modifyText(ModifyEvent e) {
			try {
				Object control = e.getSource();
				if (control == adminUserNameText || control == adminUserPasswordText) {
					cancelValidations();
					storeValues();
					startValidations();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	public MySQLDatabasesCreationRequestSubPanel(AbstractPanel owner) {
		super(owner);
		// The two prolonged validator fields are initialised at their declarations, which run
		// before this constructor body, so they are already non-null when placed in the array.
		validators = new Validator[] {
			/* The following is for validating the DB admin user name "syntactically" (= just some simple checks).
			 * A complete validation is performed later. Here we only want to immediately spot the case that no valid
			 * user name has been entered at all. */
			new ImmediateValidator() {
				public ImmediateValidationErrorDuty createValidationDuty() {
					if (databasesToCreate != null && databasesToCreate.length > 0) {
						final String adminUserName = adminUserNameValue;
						return new ImmediateValidationErrorDuty() {
							public String validate() {
								return validateUserNameImmediately(adminUserName);
							}
						};
					}
					else
						return new NoopImmediateValidationErrorDuty();
				}
			},
			adminUserCredentialsProlongedValidator,
			databasesProlongedValidator,
			new ImmediateWarningValidator () {
				// An empty password only produces a warning, not an error, so the page can still
				// be completed with it.
				public ImmediateValidationWarningDuty createValidationDuty() {
					if (databasesToCreate != null && databasesToCreate.length > 0) {
						final String adminUserPassword = adminUserPasswordValue;
						return new ImmediateValidationWarningDuty() {
							public String validate() {
								if (adminUserPassword == null || adminUserPassword.isEmpty())
									return Messages.DatabasesCreationRequestSubPanel_VW_admin_password_empty;
								return null;
							}
						};
					}
					else
						return new NoopImmediateValidationWarningDuty();
				}
			}
		};
	}

	@Override
	public void createControls() {
		// The derived bold font is built from the first FontData entry and disposed together with
		// the title label, which keeps its lifetime tied to the widget that uses it.
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		Label title = new Label(topContainer, SWT.NONE);
		// create bold label font 
		final Font font = title.getFont(), boldFont =
			new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(boldFont);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) { boldFont.dispose(); }
		});
		title.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_create_databases_FMT, "MySQL"));
		// Counted after the title exists, so removeParameterDependentControlsFromSubPanel keeps
		// exactly the title.
		parameterIndependentControlsCount = topContainer.getChildren().length;
		// All-null parameters give the NA form until real settings arrive.
		initParameterDependentControls(null, null, null, null, null, null);
	}
	
	public void initParameterDependentControls(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {
		String[] oldDatabasesToCreate = this.databasesToCreate;
		this.databasesToCreate = databasesToCreate;
		this.userName = userName;
		this.userPassword = userPassword;
		this.hostName = hostName;
		this.port = port;
		this.driverClassLoader = driverClassLoader;
		// Button labels are looked up on each call because the messages below quote them.
		this.backButtonLabel = PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID);
		this.nextButtonLabel = PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID);
		panel.setErrorMessage(null);
        panel.setMessage(null, IMessageProvider.ERROR);
        panel.setMessage(null, IMessageProvider.WARNING);
		FormType oldFormType = formType;
		// For example null gives NA, an empty array gives None, and {"a","b"} gives Real.
		formType = (databasesToCreate == null ? FormType.NA : (databasesToCreate.length == 0 ? FormType.None : FormType.Real));
		// Controls are rebuilt only when the form type or, in the Real form, the databases to
		// create change, so calling this again with the same ones keeps the widgets and their text.
		if (formType != oldFormType || (formType == FormType.Real && !Arrays.equals(databasesToCreate, oldDatabasesToCreate))) {
			removeParameterDependentControlsFromSubPanel();
			if (formType == FormType.NA) 
				createParameterDependentControlsForNA();
			else if (formType == FormType.None)
				createParameterDependentControlsForNone();
			else if (formType == FormType.Real)
				createParameterDependentControlsForReal();
			topContainer.layout();
			// Ancestors are laid out in a later UI-thread turn, after this container has settled
			// its own new size.
			executeInSWTThreadLater(new Runnable() {
				public void run() { PanelUtil.relayoutAncestors(topContainer); } 
			});
		}
	}
	
	private void removeParameterDependentControlsFromSubPanel() {
		PanelUtil.removeCompositeChildren(topContainer, parameterIndependentControlsCount);
	}

	private void createParameterDependentControlsForNA() {
		naLabel = new Label(topContainer, SWT.WRAP);
		naLabel.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_settings_not_yet_entered_FMT, "MySQL", backButtonLabel));
		// The page cannot be completed until settings have been entered on earlier pages.
		panel.setPageComplete(false);
	}

	private void createParameterDependentControlsForNone() {
		noopLabel = new Label(topContainer, SWT.WRAP);
		noopLabel.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_databases_already_exist_FMT, "MySQL"));
		// Nothing to create, so the page is complete at once.
		panel.setPageComplete(true);
	}

	private void createParameterDependentControlsForReal() {
		dbCreationLabel1 = new StyledLabel(topContainer, SWT.WRAP);
		String dbCreationLabel1Text;
		// Only one to three databases are supported; any other length in the Real form throws.
		switch (databasesToCreate.length) {
		case 1: dbCreationLabel1Text = Messages.DatabasesCreationRequestSubPanel_will_create_1_database_FMT; break;
		case 2: dbCreationLabel1Text = Messages.DatabasesCreationRequestSubPanel_will_create_2_databases_FMT; break;
		case 3: dbCreationLabel1Text = Messages.DatabasesCreationRequestSubPanel_will_create_3_databases_FMT; break;
		default: throw new IllegalStateException("databasesToCreate longer than expected");
		}
		// Turns the message's {0}..{2} into literal "<0>".."<2>" markers, which appendFormatted
		// receives together with the database names and the bold and normal styles.
		dbCreationLabel1Text = MessageFormat.format(dbCreationLabel1Text, "<0>", "<1>", "<2>");
		dbCreationLabel1.appendFormatted(dbCreationLabel1Text, databasesToCreate, SWT.BOLD, SWT.NORMAL);
		dbCreationLabel2 = new StyledLabel(topContainer, SWT.WRAP);
		String dbCreationLabel2Text;
		switch (databasesToCreate.length) {
		case 1: dbCreationLabel2Text = Messages.MySQLDatabasesCreationRequestSubPanel_1_database_not_existing_FMT; break;
		case 2: dbCreationLabel2Text = Messages.MySQLDatabasesCreationRequestSubPanel_2_databases_not_existing_FMT; break;
		case 3: dbCreationLabel2Text = Messages.MySQLDatabasesCreationRequestSubPanel_3_databases_not_existing_FMT; break;
		default: throw new IllegalStateException("databasesToCreate longer than expected");
		}
		// Here {0} and {1} take the Back and Next labels and {2}..{4} become the "<0>".."<2>"
		// markers.
		dbCreationLabel2Text = MessageFormat.format(dbCreationLabel2Text, backButtonLabel, nextButtonLabel, "<0>", "<1>", "<2>");
		dbCreationLabel2.appendFormatted(dbCreationLabel2Text, databasesToCreate, SWT.BOLD, SWT.NORMAL);

		new Label(topContainer, SWT.NONE); // vertical space
		
		dbCreationLabel3 = new Link(topContainer, SWT.WRAP);
		dbCreationLabel3.setText(MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_enter_superuser_account, "MySQL"));
		PanelUtil.addHyperlinkBehaviour(dbCreationLabel3, "http://dev.mysql.com/doc/refman/5.1/en/default-privileges.html");

		Composite alignedRows = new Composite(topContainer, SWT.NONE);
		alignedRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout gridLayout= new GridLayout();
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 0;
		gridLayout.numColumns = 2;
		alignedRows.setLayout(gridLayout);

		adminUserNameLabel = new Label(alignedRows, SWT.NONE);
		adminUserNameLabel.setText(MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_superuser_name_FMT, "MySQL"));
		adminUserNameText = new Text(alignedRows, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 125;
		adminUserNameText.setLayoutData(gridData);
		// Set before the modify listener is attached, so this default starts no validation run.
		adminUserNameText.setText(DEFAULT_ADMIN_NAME);
		adminUserNameText.addModifyListener(new MyModifyTextListener());

		adminUserPasswordLabel = new Label(alignedRows, SWT.NONE);
		adminUserPasswordLabel.setText(MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_superuser_password_FMT, "MySQL"));
		adminUserPasswordText = new Text(alignedRows, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 125;
		adminUserPasswordText.setLayoutData(gridData);
		adminUserPasswordText.setEchoChar('*');
		adminUserPasswordText.addModifyListener(new MyModifyTextListener());
		
		new Label(topContainer, SWT.NONE); // vertical space
		
		hostNamesLink = new Link(topContainer, SWT.WRAP);
		// The application user name fills the first argument and a link tag the second.
		hostNamesLink.setText(MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_enter_hosts_FMT, userName,
			"<A>http://dev.mysql.com/doc/refman/5.1/en/account-names.html</A>"));
		PanelUtil.addHyperlinkBehaviour(hostNamesLink, "http://dev.mysql.com/doc/refman/5.1/en/account-names.html");

		alignedRows = new Composite(topContainer, SWT.NONE);
		alignedRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		alignedRows.setLayout(gridLayout);

		clientHostNameLabel = new Label[NUM_HOSTNAME_FIELDS];
		clientHostNameText = new Text[NUM_HOSTNAME_FIELDS];
		for (int i = 0; i < NUM_HOSTNAME_FIELDS; i++) {
			clientHostNameLabel[i] = new Label(alignedRows, SWT.NONE);
			clientHostNameLabel[i].setText(MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_client_host_name_FMT, i + 1));
			clientHostNameText[i] = new Text(alignedRows, SWT.BORDER);
			gridData = new GridData();
			gridData.widthHint = 250;
			clientHostNameText[i].setLayoutData(gridData);
			// Only the first host row is pre-filled; the other rows start empty.
			if (i == 0)
				clientHostNameText[i].setText(DEFAULT_HOST1NAME);
		}
		
		suggestionLabel = new Label(topContainer, SWT.WRAP);
		// Stays empty until updateSuggestion runs after validation.
		suggestionLabel.setText("");
		
		// Set true here, but panelActivated sets it false again until validation passes.
		panel.setPageComplete(true);
	}

	@Override
	public void setControlsData() {
		// Storing before verifyComplete makes the completeness check use the current field text.
		storeValues();
		verifyComplete();
	}

	@Override
	protected void setControlsDisabled() {
		// Only the widgets of the current form exist; the fields of the other forms may be stale
		// or null, so each branch touches just its own set.
		if (formType == FormType.NA) {
			naLabel.setEnabled(false);
		}
		else if (formType == FormType.None) {
			noopLabel.setEnabled(false);
		}
		else if (formType == FormType.Real) {
			dbCreationLabel1.setEnabled(false);
			dbCreationLabel2.setEnabled(false);
			dbCreationLabel3.setEnabled(false);
			adminUserNameLabel.setEnabled(false);
			adminUserNameText.setEnabled(false);
			adminUserPasswordLabel.setEnabled(false);
			adminUserPasswordText.setEnabled(false);
			hostNamesLink.setEnabled(false);
			for (int i = 0; i < NUM_HOSTNAME_FIELDS; i++) {
				clientHostNameLabel[i].setEnabled(false);
				clientHostNameText[i].setEnabled(false);
			}
			suggestionLabel.setEnabled(false);
		}
	}

	/**
	 * Synchronized because validators read the snapshots, and the text fields are read only in the
	 * Real form, the only form that has them. A changed name or password invalidates both
	 * prolonged validators, since both connect with these credentials.
	 */
	private synchronized void storeValues() {
		String oldAdminUserNameValue = adminUserNameValue;
		if (databasesToCreate != null && databasesToCreate.length > 0) 
			adminUserNameValue = adminUserNameText.getText();
		else 
			adminUserNameValue = null;
		if (!isEqual(adminUserNameValue, oldAdminUserNameValue)) {
			adminUserCredentialsProlongedValidator.invalidate();
			databasesProlongedValidator.invalidate();
		}
		String oldAdminUserPasswordValue = adminUserPasswordValue;
		if (databasesToCreate != null && databasesToCreate.length > 0)
			adminUserPasswordValue = adminUserPasswordText.getText();
		else 
			adminUserPasswordValue = null;
		if (!isEqual(adminUserPasswordValue, oldAdminUserPasswordValue)) {
			adminUserCredentialsProlongedValidator.invalidate();
			databasesProlongedValidator.invalidate();
		}
	}

	@Override
	public boolean isSkippable() {
		if (formType == FormType.None)
			return true;
		else 
			return false;
	}
	
	/* Panel activated */
	
	@Override
	public void panelActivated() {
		super.panelActivated();
		// Invalidating forces both prolonged checks to run again even when the credentials are
		// unchanged, and the page stays incomplete until they finish.
		adminUserCredentialsProlongedValidator.invalidate();
		databasesProlongedValidator.invalidate();
		panel.setPageComplete(false);
		storeValues();
		startValidations();
		// Reset so the server setting is checked again on every activation; in the NA form there
		// are no connection settings to check with.
		settingsCheckDone = false;
		if (formType != FormType.NA)
			startSettingsChecker(userName, userPassword);
	}

	/* Panel deactivated */
	
	@Override
	public void panelDeactivated() {
		super.panelDeactivated();
		cancelValidations();
		// Handover happens only when validation left the page complete. The settings check is
		// retried with the admin account (it returns at once if already done), and
		// databasesToReallyCreate comes from the last successful databases validation.
		if (panel.isPageComplete()) {
			if (databasesToCreate != null && databasesToCreate.length > 0)
				startSettingsChecker(adminUserNameText.getText(), adminUserPasswordText.getText());
			DatabasesCreationProgressPanel.instance.initPanelControlsForMySQL(databasesToReallyCreate, userName, userPassword, hostName, port, driverClassLoader,
					databasesToCreate != null && databasesToCreate.length > 0 ? getAllowedClientHostNames() : null, 
					databasesToCreate != null && databasesToCreate.length > 0 ? adminUserNameText.getText() : null, 
					databasesToCreate != null && databasesToCreate.length > 0 ? adminUserPasswordText.getText() : null);
		}
	}
	
	/**
	 * Collects non-empty host fields in row order; for example "localhost", "", "h2", "", ""
	 * yields {"localhost","h2"}.
	 */
	private String[] getAllowedClientHostNames() {
		ArrayList<String> allowedClientHostNames = new ArrayList<String>();
		for (Text hostNameText : clientHostNameText) {
			String hostNameValue = hostNameText.getText();
			if (hostNameValue != null && hostNameValue.length() != 0)
				allowedClientHostNames.add(hostNameValue);
		}
		return allowedClientHostNames.toArray(new String[allowedClientHostNames.size()]);
	}
		
	/* Page status management */
	
	private void updateSuggestion(boolean nextAllowed) {
		 // do nothing if no databases need to be created
		if (databasesToCreate != null && databasesToCreate.length > 0) {
			// Only the Real form has the label; layout is redone just when the text actually
			// changed, to avoid needless relayouts on each status update.
			String oldSuggestion = suggestionLabel.getText();
			if (nextAllowed)
				suggestionLabel.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_click_to_continue, nextButtonLabel));
			else
				suggestionLabel.setText("");
			if (!suggestionLabel.getText().equals(oldSuggestion)) {
				topContainer.layout(new Control[] { suggestionLabel });
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
		}
	}

	/**
	 * Errors hide the continue hint; warnings and OK show it, since both still allow going on.
	 */
	@Override
	protected void setPageStatusError(String errorMessage, boolean inhibitErrorDisplay) {
		super.setPageStatusError(errorMessage, inhibitErrorDisplay);
		updateSuggestion(false);
	}

	@Override
	protected void setPageStatusWarning(String warningMessage) {
		super.setPageStatusWarning(warningMessage);
		updateSuggestion(true);
	}

	@Override
	protected void setPageStatusOK() {
		super.setPageStatusOK();
		updateSuggestion(true);
	}

	/* Settings checker thread */
	
	private boolean settingsCheckDone = false;

	private void startSettingsChecker(final String userName, final String userPassword) {
		// Once a check has produced a result, later calls return without starting a thread.
		if (settingsCheckDone)
			return;
		Runnable task = new Runnable() {
			public void run() {
				// Runs off the UI thread; a null result means nothing to report, and the flag
				// stays false so a later call checks again.
				final MySQLUtil.VariableCheckResult result = MySQLUtil.checkMaxAllowedPacket(userName, userPassword, hostName, port, driverClassLoader);
				if (result != null) {
					executeInSWTThread(new Runnable() {
						public void run() {
							// The flag is set on the UI thread, where startSettingsChecker reads
							// it.
							settingsCheckDone = true;
						}
					});
						
					if (result.message != null) {
						// One marker per argument; for two args the placeholders are "<0>" and
						// "<1>", passed with result.args to the styled dialog.
						Object[] placeholders = new Object[result.args.length];
						for (int i = 0; i < result.args.length; i++) 
							placeholders[i] = "<" + i + ">";
						final String message = MessageFormat.format(result.message, placeholders);

						executeInSWTThread(new Runnable() {
							public void run() {
								StyledMessageDialog.open(StyledMessageDialog.WARNING, panel.getControl().getShell(),
										Messages.MySQLDatabasesCreationRequestSubPanel_warning,
										message, result.args, SWT.BOLD, SWT.NORMAL);
							}
						});
						
						// Waits one second after queuing the dialog before opening the
						// documentation pages in the browser.
						if (result.documentationURLs.length > 0) { // wait a moment before popping up browser windows
							try { Thread.sleep(1000); } catch (InterruptedException e2) { /* ignore */ }
							executeInSWTThread(new Runnable() {
								public void run() {
									for (String url : result.documentationURLs)
										PanelUtil.openUserBrowser(url);
								}
							});
						}
						
					}
				}
			}
		};
		// Each call that gets past the flag starts its own thread.
		new Thread(task, "MySQL settings checker thread").start();
	}
	
	/* Immediate validation functions */

	private String validateUserNameImmediately(String userName) {
		// A null name fails the same way as a syntactically invalid one.
		if (userName != null && DatabaseUtil.isValidUserName(userName))
			return null;
		else
			return Messages.DatabaseUtil_VE_invalid_user_name;
	}

	/* Prolonged validation creators */
	
	private ProlongedValidator adminUserCredentialsProlongedValidator = new ProlongedValidator() {
		// Probes the server with the admin account against a database named DUMMY and sorts the
		// driver's error text. A plain SQLException with access denied means a wrong name or
		// password. Access denied raised as a syntax error means the login worked but lacks
		// rights, so the user is not a superuser. Unknown database means the login worked, which
		// counts as success.
		public ProlongedValidationErrorDuty createValidationDuty() {
			if (databasesToCreate != null && databasesToCreate.length > 0) {
				final String adminUserName = adminUserNameValue, adminUserPassword = adminUserPasswordValue;
				return new ProlongedValidationErrorDuty() {
					public String validate() {
						String databaseURL = MySQLUtil.getJDBCURI(hostName, port, "DUMMY");
						String errorMessage = DatabaseUtil.isConnectableToDatabase(databaseURL, adminUserName, adminUserPassword, "com.mysql.jdbc.Driver", driverClassLoader, "SELECT 1"); 
						if (errorMessage.startsWith("java.sql.SQLException: Access denied for user ")) 
							return Messages.DatabaseUtil_VE_wrong_user_name_or_password;
						else if (errorMessage.startsWith("com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException: Access denied for user ")) 
							return MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_VE_not_a_superuser_FMT, adminUserName);
						else if (errorMessage.startsWith("com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException: Unknown database ")) 
							return null; // ok
						else
							return errorMessage; // something else is wrong
					}
					public String createProgressMessage() {
						return MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_Progress_checking_password_FMT, adminUserName);
					}
				};
			}
			else
				return new NoopProlongedValidationErrorDuty();
		}
	};

	/**
	 * Sorts each requested database into reuse or create by connecting with the admin account, and
	 * fails the page when an existing one rejects the application user.
	 */
	private ProlongedValidator databasesProlongedValidator = new ProlongedValidator() {
		public ProlongedValidationErrorDuty createValidationDuty() {
			if (databasesToCreate != null && databasesToCreate.length > 0) {
				final String adminUserName = adminUserNameValue, adminUserPassword = adminUserPasswordValue;
				return new ProlongedValidationErrorDuty() {
					public String validate() {
						// No driver class loader means the driver jar was not usable, so no
						// connection is attempted.
						if (driverClassLoader == null)  
							return Messages.DatabaseUtil_VE_invalid_driver_jar_file; 
						ArrayList<String> toReallyCreate = new ArrayList<String>();
						for (String database : databasesToCreate) {
							String databaseURL = MySQLUtil.getJDBCURI(hostName, port, database);
							String errorMessage = DatabaseUtil.isConnectableToDatabase(databaseURL, adminUserName, adminUserPassword, "com.mysql.jdbc.Driver", driverClassLoader, "SELECT 1");
							// Admin connect succeeded, so the database exists; the application
							// user must also be able to connect, or the user is told to go back
							// and correct the settings.
							if (errorMessage == null) {
								// database exists; is original user presumed to own the database authorized on it?
								errorMessage = DatabaseUtil.isConnectableToDatabase(databaseURL, userName, userPassword, "com.mysql.jdbc.Driver", driverClassLoader, "SELECT 1"); 
								if (errorMessage != null)
									return AbstractDatabasePropertiesSubPanel.getDatabasesAuthenticationProblemMessage(Collections.singletonList(database), errorMessage) + "\n" +
									       MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_click_and_correct_FMT, backButtonLabel);
								// exists and the user is authorized on it - keep it to be reused
							}
							else if (errorMessage.startsWith("com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException: Access denied for user ") || 
									 errorMessage.startsWith("com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException: Unknown database ")) {
								// database does not exist - to create, keep it
								toReallyCreate.add(database);
							}
							else 
								// something else is wrong
								return errorMessage;
						}
						// Published only after every database passed; any early return keeps the
						// value from an earlier run. The list holds only the missing databases.
						databasesToReallyCreate = toReallyCreate.toArray(new String[toReallyCreate.size()]);
						return null;
					}
					public String createProgressMessage() {
						return Messages.MySQLDatabasesCreationRequestSubPanel_Progress_checking_databases;
					}
				};
			}
			else
				return new NoopProlongedValidationErrorDuty() {
					// With nothing to create, the handover list equals the input, either null or
					// empty.
					public Object validate() {
						databasesToReallyCreate = databasesToCreate;
						return null;
					}
				};
		}
	};
	
	/**
	 * Written by the databases validator and read in panelDeactivated; it has no initializer, so
	 * declaring it after the validator fields does not overwrite any value.
	 */
	private String[] databasesToReallyCreate;
}
