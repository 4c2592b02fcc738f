/*
 * Collects the connection settings for an existing Oracle database, checks them in stages and
 * decides whether the installer page may be completed. Each edit to a text field goes through
 * MyListener, which stores the value as user data, then cancels the running checks, takes a fresh
 * snapshot of every field in storeValues and starts the checks again. Quick checks test the form
 * of each value. Slower background checks resolve the host, open a connection to host and port,
 * and finally log in to every database in IDatabaseNames.DATABASE_NAMES through the chosen driver
 * jar. Only the database check can mark the page complete, and its list of missing databases is
 * passed on to DatabasesCreationRequestPanel when the panel is left.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.common.database.IDatabaseNames;
import com.ibm.ralsalor.install.common.database.OracleUtil;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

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

public class OraclePropertiesSubPanel extends AbstractDatabasePropertiesSubPanel {
    /**
     * Written into the port field when the panel is editable, which also fires the modify listener
     * so the value is stored and validated.
     */
    private static final String DEFAULT_ORACLE_PORT = "1521";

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
     * The fields below are snapshots taken by storeValues; each validator duty copies them into
     * final locals, so a check keeps working on the values that were current when it was created
     * even if the user keeps typing.
     */
    private String hostNameValue;
    private String portValue;
    private String userNameValue;
    private String passwordValue;
    private String jdbcConnectorValue;
    /**
     * Null whenever the driver path is empty or not accepted by OracleUtil.isValidOracleDriverJar;
     * the database check then fails at once with the invalid-driver message.
     */
    private ClassLoader driverClassLoaderValue;
    /**
     * Set by showValidationResult: null after a hard error, an empty array when every database
     * answered, or the names that were not found.
     */
    private String[] missingDatabases;

    public OraclePropertiesSubPanel(final AbstractFlexiblePanel panel) {
        super(panel);
        // The order pairs each quick format check with the slower check that depends on it: host
        // name, then host resolution; port, then host-and-port connection; then user, password and
        // driver form; then the login to the databases; last a check that only gives a warning.
        validators = new Validator[] {
                new ImmediateValidator() {
                    @Override
                    public ImmediateValidationErrorDuty createValidationDuty() {
                        // Copied here so the duty validates the host name as it was when the duty
                        // was created, not a later value of the field.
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
                new ImmediateValidator() {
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
                new ImmediateValidator() {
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
                new ImmediateValidator() {
                    @Override
                    public ImmediateValidationErrorDuty createValidationDuty() {
                        final String password = passwordValue;
                        return new ImmediateValidationErrorDuty() {
                            @Override
                            public String validate() {
                                return validatePasswordImmediately(password);
                            }
                        };
                    }
                },
                new ImmediateValidator() {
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
                // Only warns when the password is not suitable for BIRT.
                new ImmediateWarningValidator() {
                    @Override
                    public ImmediateValidationWarningDuty createValidationDuty() {
                        // Built from passwordValue as it is when the duty is created; this
                        // validator can only warn, never block the page.
                        return new PasswordSuitableForBIRTValidationWarningDuty(passwordValue);
                    }
                }
        };
    }

    /**
     * Shared by every text field; the user-data key is looked up from the control that fired, so
     * one listener serves host, port, user name, password and driver path.
     */
    private class MyListener implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            try {
                String key = (String) controlProp.getTagByControl((Text) e.getSource());
                String value = ((Text) e.getSource()).getText();

                // For the password the raw text is first handed to setOldPasswordProperty, and
                // only the value passed through Util.unclear is stored under the password2 key.
                if (key.equals("user.database.oracle.password2")) {
                    setOldPasswordProperty(value);
                    value = Util.unclear(value);
                }

                pjd.setUserData(key, value);
                // The password key is always logged as a mask; other keys log the stored value.
                Log.log("OracleSubPanel - KEY =<" + key + "> = <"
                        + (key.equals("user.database.oracle.password2") ? "********" : pjd.getUserData(key)) + ">");

                // The user name is stored a second time under the jdbc key, after
                // OracleUtil.protectUserName, which is the form the connection checks use as well.
                if (e.getSource() == textUserName) {
                    key = "user.database.oracle.username.jdbc";
                    value = OracleUtil.protectUserName(value);
                    pjd.setUserData(key, value);
                    Log.log("OracleSubPanel - KEY =<" + key + "> = <" + pjd.getUserData(key) + ">");
                }

                // Clear error messaging and schedule revalidation for the new control value. 
                cancelValidations();
                // Cancelling before storing means no running check can report a result for values
                // that are already stale; storeValues also decides which background checks must
                // run again.
                storeValues();
                startValidations();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void createControls() {
        // Builds the form top-down: title and intro text, network settings (host, port), access
        // settings (user, password), then the driver jar row with a browse button and a download
        // link.
        topContainer.setLayout(PanelUtil.createTopCompositeLayout());

        /* Form Title */
        final Label title = new Label(topContainer, SWT.NONE);
        final Font font = title.getFont();
        // A new SWT font is an operating-system resource owned by this code, so it is disposed
        // along with the title label; the section headings reuse the same font object.
        final Font boldFont = new Font(font.getDevice(), font.getFontData()[0].getName(),
                font.getFontData()[0].getHeight(), SWT.BOLD);
        title.setFont(boldFont);
        title.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                boldFont.dispose();
            }
        });
        title.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_database_settings_FMT, "Oracle"));

        // A label with no text takes one row of the top layout and separates the blocks of the
        // form.
        new Label(topContainer, SWT.NONE);
        final StyledLabel introLabel = new StyledLabel(topContainer, SWT.WRAP);
        // The markers <0>, <1> and <2> are passed as format arguments, and appendFormatted gets
        // the database names together with the SWT.BOLD and SWT.NORMAL styles.
        introLabel.appendFormatted(MessageFormat.format(
                Messages.DatabasePropertiesSubPanel_uses_3_databases_FMT,
                "Ralsalor", "Oracle", "<0>", "<1>", "<2>"), IDatabaseNames.DATABASE_NAMES,
                SWT.BOLD, SWT.NORMAL);

        new Label(topContainer, SWT.NONE);
        final Label enterSettingsLabel = new Label(topContainer, SWT.NONE);
        enterSettingsLabel.setText(MessageFormat.format(
                Messages.DatabasePropertiesSubPanel_enter_settings_FMT,
                "Ralsalor"));

        new Label(topContainer, SWT.NONE);
        final Label titleNS = new Label(topContainer, SWT.NONE);
        titleNS.setText(Messages.DatabasePropertiesSubPanel_network_settings);
        titleNS.setFont(boldFont);

        // A two-column grid without margins places each label beside its text field.
        final Composite networkRows = toolkit.createComposite(topContainer);
        networkRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
        GridLayout networkLayout = new GridLayout();
        networkLayout.marginHeight = 0;
        networkLayout.marginWidth = 0;
        networkLayout.numColumns = 2;
        networkRows.setLayout(networkLayout);

        hostNameLabel = new Label(networkRows, SWT.NONE);
        hostNameLabel.setText(MessageFormat.format(
                Messages.DatabasePropertiesSubPanel_host_name_FMT,
                "localhost"));

        textHostName = new Text(networkRows, SWT.BORDER);
        textHostName.addModifyListener(new MyListener());
        // controlProp ties the control to its user-data key; MyListener and setControlsData both
        // depend on this mapping.
        controlProp.add(textHostName, "user.database.oracle.host");

        GridData hostNameData = new GridData();
        hostNameData.widthHint = 250;
        textHostName.setLayoutData(hostNameData);

        portLabel = new Label(networkRows, SWT.NONE);
        portLabel.setText(Messages.DatabasePropertiesSubPanel_port);

        textPort = new Text(networkRows, SWT.BORDER);
        textPort.addModifyListener(new MyListener());
        controlProp.add(textPort, "user.database.oracle.port");

        new Label(topContainer, SWT.NONE);
        final Label titleAS = new Label(topContainer, SWT.NONE);
        titleAS.setText(Messages.DatabasePropertiesSubPanel_access_settings);
        titleAS.setFont(boldFont);

        final Link userAccountLink = new Link(topContainer, SWT.WRAP);
        userAccountLink.setText(MessageFormat.format(
                Messages.OraclePropertiesSubPanel_enter_user_account_and_password_FMT,
                "Oracle"));
        PanelUtil.addHyperlinkBehaviour(userAccountLink,
                "http://docs.oracle.com/cd/B28359_01/server.111/b28318/security.htm#i12374");

        final Composite accessRows = toolkit.createComposite(topContainer);
        accessRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
        GridLayout accessLayout = new GridLayout();
        accessLayout.marginHeight = 0;
        accessLayout.marginWidth = 0;
        accessLayout.numColumns = 2;
        accessRows.setLayout(accessLayout);

        userNameLabel = new Label(accessRows, SWT.NONE);
        userNameLabel.setText(Messages.DatabasePropertiesSubPanel_user_name);

        textUserName = new Text(accessRows, SWT.BORDER);
        textUserName.addModifyListener(new MyListener());
        controlProp.add(textUserName, "user.database.oracle.username");
        GridData userNameData = new GridData();
        userNameData.widthHint = 100;
        textUserName.setLayoutData(userNameData);

        passwordLabel = new Label(accessRows, SWT.NONE);
        passwordLabel.setText(Messages.DatabasePropertiesSubPanel_password);

        textPassword = new Text(accessRows, SWT.BORDER);
        textPassword.setEchoChar('*');
        textPassword.addModifyListener(new MyListener());
        // The echo character hides the typed password; the key password2 is the one MyListener
        // treats as a password.
        controlProp.add(textPassword, "user.database.oracle.password2");
        GridData passwordData = new GridData();
        passwordData.widthHint = 100;
        textPassword.setLayoutData(passwordData);

        // Column 0, which holds the labels, gets a minimum width of 200 in both grids, so the
        // network and access blocks line up.
        PanelUtil.ensureMinimumGridColumnWidth(new Composite[] {networkRows, accessRows}, 0, 200);

        new Label(topContainer, SWT.NONE);
        final Label titleJC = new Label(topContainer, SWT.NONE);
        titleJC.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_jdbc_driver_FMT, "Oracle 11g"));
        titleJC.setFont(boldFont);

        final Composite row = toolkit.createComposite(topContainer);
        row.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
        // Three columns in this row: label, path field, browse button.
        row.setLayout(PanelUtil.createRowGridLayout(3));

        jdbcConnectorLabel = new Label(row, SWT.NONE);
        jdbcConnectorLabel.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_path_to_file_FMT, "jar"));

        textJDBCConnectorFile = new Text(row, SWT.BORDER);
        // The path field may grow horizontally, starting from a width hint of 350.
        GridData connectorData = PanelUtil.createHBoxGridData(true);
        connectorData.widthHint = 350;
        textJDBCConnectorFile.setLayoutData(connectorData);
        textJDBCConnectorFile.addModifyListener(new MyListener());
        controlProp.add(textJDBCConnectorFile,
                "user.database.oracle.driver");

        browseButton = new Button(row, SWT.PUSH);
        browseButton.setText(Messages.File_browse);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    final FileDialog dialog = new FileDialog(topContainer.getShell());
                    final String[] filterExt = {
                        "*.jar"
                    };
                    dialog.setFilterExtensions(filterExt);
                    // open returns null when the dialog is cancelled, and then nothing changes.
                    String dir = dialog.open();

                    if (dir != null) {
                        File file = new File(dir);

                        // Only an existing regular file is taken; setText fires MyListener, so the
                        // new path is stored, its class loader is built in storeValues and the
                        // checks start again.
                        if (file.isFile())
                        {
                            textJDBCConnectorFile.setText(dir);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        final Link oracleJDBC = new Link(topContainer, SWT.WRAP);
        oracleJDBC.setText(MessageFormat.format(
                Messages.DatabasePropertiesSubPanel_jdbc_driver_download_FMT,
                "Oracle", "<A>http://www.oracle.com/technetwork/database/features/jdbc/index-091264.html</A>"));
        // Opens the driver download page from the link in the text.
        PanelUtil.addHyperlinkBehaviour(oracleJDBC,
                "http://www.oracle.com/technetwork/database/features/jdbc/index-091264.html");
    }

    @Override
    public void setControlsData() {
        // In read-only mode the fields are filled from the stored user data and then disabled; a
        // key that has no value leaves its field as it is.
        if (readOnly) {
            String[] keys = {"user.database.oracle.host",
                    "user.database.oracle.port",
                    "user.database.oracle.username",
                    "user.database.oracle.driver"};
            for (String key : keys) {
                final Text text = (Text) controlProp.getControlByTag(key);
                String value = pjd.getUserData(key);

                if (value != null) {
                    text.setText(value);
                }
            }

            String passwordValue;
            final ICustomPanelData data = panel.getCustomPanelData();
            // The password source depends on the job: for a non-install job whose old server
            // version hasClearPasswords, the plain password key is read; otherwise the password2
            // value is read and passed through Util.clear before it is shown.
            if (!Util.isInstallJob(data)
                    && Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data))) {
                passwordValue = pjd.getUserData("user.database.oracle.password");
            } else {
                passwordValue = pjd.getUserData("user.database.oracle.password2");
                if (passwordValue != null) {
                    passwordValue = Util.clear(passwordValue);
                }
            }

            if (passwordValue != null)
                textPassword.setText(passwordValue);

            setControlsDisabled();
        } else {
            // In editable mode only the port gets a default; the current password text is recorded
            // through setOldPasswordProperty and stored under password2 after Util.unclear, the
            // same way MyListener does it.
            textPort.setText(DEFAULT_ORACLE_PORT);
            String password = textPassword.getText();
            setOldPasswordProperty(password);
            String key = "user.database.oracle.password2";
            pjd.setUserData(key, Util.unclear(password));
            Log.log("OracleSubPanel - KEY =<" + key + "> = <" + "********" + ">");
        }
        // Runs in both modes so the snapshots and validator state match what the controls now
        // show.
        storeValues();
        verifyComplete();
    }

    @Override
    protected void setControlsDisabled() {
        // The password text and its label are not among the controls disabled here.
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
     * Does nothing for an install job. For any other job the plain password key gets the raw
     * password when the old or the new server version hasClearPasswords, and a mask of asterisks
     * otherwise.
     */
    private void setOldPasswordProperty(String password) {
        final ICustomPanelData data = panel.getCustomPanelData();
        if (!Util.isInstallJob(data)) {
            if (Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data))
                    || Util.hasClearPasswords(Util
                            .getNewRalsalorServerVersion(data))) {
                pjd.setUserData("user.database.oracle.password", password);
            } else {
                pjd.setUserData("user.database.oracle.password",
                        "********");
            }
        }
    }

    /**
     * Read control values so they can be validated.
     * Reschedule background validations if needed.
     */
    private synchronized void storeValues() {
        // Each field is compared with its last snapshot, and only the checks that use that field
        // are invalidated. Example: a new host name invalidates the host, host-and-port and
        // database checks; a new user name or password invalidates only the database check. On the
        // first call every old value is null, so every check is invalidated.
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
            // The class loader is built only for a non-empty path that OracleUtil accepts; it
            // holds the classpath from OracleUtil.getDriverClassPath and is kept until the path
            // changes again.
            if (jdbcConnectorValue.length() > 0 && OracleUtil.isValidOracleDriverJar(jdbcConnectorValue)) {
                File[] driverClassPath = OracleUtil.getDriverClassPath(jdbcConnectorValue);
                driverClassLoaderValue = DatabaseUtil.createClassLoader(driverClassPath);
            } else {
                driverClassLoaderValue = null;
            }
            databasesProlongedValidator.invalidate();
        }

        // The page stays incomplete until the database check reports success through
        // setCreateDatabasesButtonEnabled.
        panel.setPageComplete(false);
    }

    @Override
    public void panelActivated() {
        super.panelActivated();
        // Invalidating here makes the database check run again each time the panel is shown, even
        // when no field has changed.
        databasesProlongedValidator.invalidate();
        panel.setPageComplete(false);
        startValidations();
    }

    @Override
    public void panelDeactivated() {
        super.panelDeactivated();
        // If the page is complete at this point, the missing database names, the entered values
        // and the driver class loader are handed to DatabasesCreationRequestPanel; the password
        // goes as it is in the field, before Util.unclear.
        cancelValidations();
        if (panel.isPageComplete()) {
            DatabasesCreationRequestPanel.instance.initPanelControlsForOracle(
                    missingDatabases,
                    textUserName.getText(),
                    textPassword.getText(),
                    textHostName.getText(),
                    textPort.getText(),
                    driverClassLoaderValue);
        }
    }

    /**
     * Returns the error message for a null or rejected user name, or null when it is accepted; the
     * other quick checks below follow the same pattern.
     */
    private String validateUserNameImmediately(String userName) {
        if (userName == null || !OracleUtil.isValidUserName(userName))
            return Messages.DatabaseUtil_VE_invalid_user_name;
        return null;
    }

    private String validatePasswordImmediately(String password) {
        if (password == null || !OracleUtil.isValidPassword(password))
            return Messages.DatabasePropertiesSubPanel_VE_invalid_password;
        return null;
    }

    /**
     * Checks the path only through OracleUtil.isValidOracleDriverJar; no class loader is built
     * here.
     */
    private String validateDriverJarFileNameImmediately(String fileName) {
        if (fileName == null || !OracleUtil.isValidOracleDriverJar(fileName))
            return Messages.DatabaseUtil_VE_invalid_driver_jar_file;
        return null;
    }

    /**
     * Background check that the host name can be resolved; its result comes from
     * DatabaseUtil.validateHostNameProlonged, and the progress text names the host being checked.
     */
    private ProlongedValidator hostNameProlongedValidator = new ProlongedValidator() {
        @Override
        public ProlongedValidationErrorDuty createValidationDuty() {
            final String hostName = hostNameValue;
            return new ProlongedValidationErrorDuty() {
                @Override
                public String validate() {
                    return DatabaseUtil.validateHostNameProlonged(hostName);
                }

                @Override
                public String createProgressMessage() {
                    return MessageFormat.format(Messages.DatabasePropertiesSubPanel_Progress_checking_host_name_FMT, hostName);
                }
            };
        }
    };

    /**
     * Background check that a connection can be made to the host and port, using the pair from the
     * same snapshot.
     */
    private ProlongedValidator hostNameAndPortProlongedValidator = new ProlongedValidator() {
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
                    return MessageFormat.format(Messages.DatabasePropertiesSubPanel_Progress_checking_connection_FMT,
                            hostName, port);
                }
            };
        }
    };

    /**
     * Background login check: it tries every database name with the driver, the protected user
     * name and the password, running the query SELECT 1 FROM DUAL. It returns null when all
     * succeed, a result with missing names when the only failures count as nonexistent, and an
     * error result otherwise.
     */
    private ProlongedValidator databasesProlongedValidator = new ProlongedValidator() {
        @Override
        public ProlongedValidationErrorDuty createValidationDuty() {
            final String hostName = hostNameValue;
            final String port = portValue;
            final String userName = userNameValue;
            final String password = passwordValue;
            final ClassLoader driverClassLoader = driverClassLoaderValue;
            final String[] databaseNames = IDatabaseNames.DATABASE_NAMES;

            return new ProlongedValidationErrorDuty() {
                @Override
                public DatabasesProlongedValidatorResult validate() {
                    // With no driver class loader no connection can be tried, so the
                    // invalid-driver error is returned and no missing list is given.
                    if (driverClassLoader == null)
                        return new DatabasesProlongedValidatorResult(Messages.DatabaseUtil_VE_invalid_driver_jar_file, null);

                    DatabaseLookupError[] errorMessages = new DatabaseLookupError[databaseNames.length];

                    for (int i = 0; i < databaseNames.length; i++) {
                        // The URL for each name is built by OracleUtil.getJDBCURI from the same
                        // host and port snapshot.
                        final String databaseURL = OracleUtil.getJDBCURI(hostName, port, databaseNames[i]);
                        final String errorMessage = DatabaseUtil
                                .isConnectableToDatabase(databaseURL, OracleUtil.protectUserName(userName),
                                        password, "oracle.jdbc.OracleDriver",
                                        driverClassLoader, "SELECT 1 FROM DUAL");
                        Log.log(databaseNames[i] + " => " + errorMessage);
                        if (errorMessage != null) {
                            // A failure counts as nonexistent only when the message starts with
                            // the SQLException prefix and contains, after a line break, one of the
                            // two ORA codes checked here; every other failure means the database
                            // exists but could not be used.
                            errorMessages[i] = new DatabaseLookupError(errorMessage,
                                    errorMessage.startsWith("java.sql.SQLException: ") && //$NON-NLS-1$
                                            (errorMessage.contains("\nORA-12505") //$NON-NLS-1$
                                            || errorMessage.contains("\nORA-12514"))); //$NON-NLS-1$
                        } else {
                            errorMessages[i] = null;
                        }
                    }

                    DatabaseLookupError inaccessibleDatabaseReason = null;
                    ArrayList<String> inaccessibleDatabaseNames = new ArrayList<String>();

                    // Find the first database that exists but cannot be accessed, and all others failing the same way.
                    for (int i = 0; i < databaseNames.length; i++) {
                        if (errorMessages[i] != null && !errorMessages[i].nonexistent) {
                            inaccessibleDatabaseReason = errorMessages[i];
                            inaccessibleDatabaseNames.add(databaseNames[i]);
                            for (int j = i + 1; j < databaseNames.length; j++) {
                                if (inaccessibleDatabaseReason.equals(errorMessages[j]))
                                    inaccessibleDatabaseNames.add(databaseNames[j]);
                            }
                            break;
                        }
                    }

                    if (!inaccessibleDatabaseNames.isEmpty()) {
                        // A message starting with ORA-01017 is reported as an authentication
                        // problem through getDatabasesAuthenticationProblemMessage instead of the
                        // general problem message.
                        if (inaccessibleDatabaseReason.errorMessage.startsWith("java.sql.SQLException: ORA-01017: ")) { //$NON-NLS-1$
                            String errorMessage = getDatabasesAuthenticationProblemMessage(inaccessibleDatabaseNames,
                                    inaccessibleDatabaseReason.errorMessage);
                            // Check if user name was entered in lowercase characters.
                            String userNameUppercase = userName.toUpperCase(Locale.US);
                            // Example: for user name scott the check logs in again as SCOTT on the
                            // first failing database; if that works, a hint naming SCOTT is added
                            // to the error. A name already in upper case skips the retry.
                            if (!userNameUppercase.equals(userName)) {
                                // Try out an uppercase user name!
                                String databaseURL = OracleUtil.getJDBCURI(hostName, port, inaccessibleDatabaseNames.get(0));

                                if (DatabaseUtil.isConnectableToDatabase(databaseURL,
                                        OracleUtil.protectUserName(userNameUppercase),
                                        password, "oracle.jdbc.OracleDriver",
                                        driverClassLoader, "SELECT 1 FROM DUAL") == null) { //$NON-NLS-1$
                                    errorMessage += "\n" + MessageFormat.format( //$NON-NLS-1$
                                            Messages.OracleUtil_meant_uppercase_user_name_FMT, userNameUppercase);
                                }
                            }
                            // Errors of this kind give no missing list, so
                            // isValidationResultSuccess reports failure and the page stays
                            // incomplete.
                            return new DatabasesProlongedValidatorResult(errorMessage, null);
                        } else {
                            return new DatabasesProlongedValidatorResult(
                                    getDatabasesProblemMessage(inaccessibleDatabaseNames, inaccessibleDatabaseReason.errorMessage),
                                    null);
                        }
                    }

                    // Only nonexistent failures are left at this point, so every name that failed
                    // goes into the missing list.
                    ArrayList<String> missingDatabaseNames = new ArrayList<String>();
                    for (int i = 0; i < databaseNames.length; i++) {
                        if (errorMessages[i] != null)
                            missingDatabaseNames.add(databaseNames[i]);
                    }

                    // This result carries a message and the missing names; it still counts as
                    // success, so the creation panel can be offered those names.
                    if (!missingDatabaseNames.isEmpty())
                        return new DatabasesProlongedValidatorResult(
                                getDatabasesNonexistentMessage(missingDatabaseNames),
                                missingDatabaseNames.toArray(new String[missingDatabaseNames.size()]));

                    return null;
                }

                @Override
                public String createProgressMessage() {
                    return MessageFormat.format(Messages.DatabasePropertiesSubPanel_Progress_checking_for_databases_FMT, (Object[]) databaseNames);
                }
            };
        }

        // Any result that carries a missing list counts as success, even with a message; only a
        // result with no missing list fails, and a null result succeeds.
        @Override
        public boolean isValidationResultSuccess(Object errorMessage) {
            if (errorMessage != null) {
                DatabasesProlongedValidatorResult result = (DatabasesProlongedValidatorResult) errorMessage;
                if (result.missingDatabases != null)
                    return true;
                else
                    return false;
            } else {
                return true;
            }
        }

        @Override
        public void showValidationResult(Object errorMessage, boolean inhibitErrorDisplay) {
            // Three outcomes: missing databases clear the error display, keep the list and
            // complete the page; a hard error shows the message, clears the list and leaves the
            // page incomplete; null clears the display, stores an empty list and completes the
            // page.
            if (errorMessage != null) {
                DatabasesProlongedValidatorResult result = (DatabasesProlongedValidatorResult) errorMessage;
                if (result.missingDatabases != null) {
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
                missingDatabases = new String[0];
                setCreateDatabasesButtonEnabled(true);
            }
        }

        // Passes setPageComplete to executeInSWTThread, so the page state is not changed straight
        // from the thread that reports the result.
        private void setCreateDatabasesButtonEnabled(final boolean enabled) {
            executeInSWTThread(new Runnable() {
                public void run() {
                    OraclePropertiesSubPanel.this.panel.setPageComplete(enabled);
                }
            });
        }
    };
}
