/*
 * Drives one wizard sub-panel that lists the databases to be created and gathers what creating
 * them needs: a server instance and, when the configured user lacks the rights, admin credentials.
 * initParameterDependentControls picks one of three forms from the databases array (null, empty or
 * non-empty) and rebuilds the controls below the fixed title only when inputs that matter have
 * changed. In the non-empty form, a background thread looks up instance names with the stored
 * credentials. Each instance selection then starts a second thread that checks the user's create
 * permission and shows or hides the admin fields. Results are posted back to the UI thread, copied
 * into value fields by storeValues and checked by the validators built in the constructor; a page
 * left complete passes its choices to the progress panel.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.SSHUtil;
import com.ibm.ralsalor.install.common.database.DB2Util;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class DB2DatabasesCreationRequestSubPanel extends AbstractSubPanel {

    /**
     * Databases to create: null means the settings are not entered yet, empty means nothing to
     * create, and one to three names drive the Real form, whose label code throws for any other
     * length.
     */
    private String[] databasesToCreate;

    private String userName;

    private String userPassword;

    private String hostName;

    private String port;

    private ClassLoader driverClassLoader;

    /**
     * Number of topContainer children made by createControls (the title); rebuilding keeps these
     * and removes every child after them.
     */
    private int parameterIndependentControlsCount;

    /**
     * NA for a null databases array, None for an empty one, Real for one with at least one name.
     */
    private enum FormType {
        NA, None, Real
    }

    /**
     * Form now shown; it starts null, so the first initParameterDependentControls call always
     * differs from it and builds a form.
     */
    private FormType formType;

    private Label naLabel;

    private Label noopLabel;

    private StyledLabel dbCreationLabel1;

    private StyledLabel dbCreationLabel2;

    private Label dbCreationLabel3;

    private Label connectionStatus;

    private Label instanceLabel;

    private Combo instanceCombo;

    /**
     * Instance names from the last lookup that found any; the same names fill instanceCombo.
     */
    private String[] instances;

    private Label permissionsStatus;

    /**
     * True while the admin name and password rows exist; code that reads adminNameText or
     * adminPasswordText checks it first, because those widgets exist only then.
     */
    private boolean adminWidgetsVisible;

    /**
     * Child count of topContainer through permissionsStatus, taken before suggestionLabel is
     * added; setAdminWidgetsVisible removes the children past this index and keeps
     * suggestionLabel.
     */
    private int nonAdminControlsCount;

    private Link adminLabel;

    private Label adminNameLabel;

    private Text adminNameText;

    private Label adminPasswordLabel;

    private Text adminPasswordText;

    private Label suggestionLabel;

    /**
     * Constructor
     *
     * @param panel
     *            Owner panel
     *
     */
    public DB2DatabasesCreationRequestSubPanel(AbstractPanel panel) {
        super(panel);
        // Four validators: instance chosen (error), admin name well formed (error), admin
        // credentials checked on the host (prolonged), and empty admin password (warning only).
        // The field initializer for adminCredentialsProlongedValidator runs before this body, so
        // the reference is already set.
        validators = new Validator[] { new ImmediateValidator() {

            @Override
            public ImmediateValidationErrorDuty createValidationDuty() {
                // Outside the Real form a no-op duty is returned, so the NA and None forms report
                // nothing.
                if ((databasesToCreate != null) && (databasesToCreate.length > 0)) {
                    // The value is copied when the duty is made, so a later edit cannot change a
                    // check that is already running.
                    final String instanceName = instanceNameValue;
                    return new ImmediateValidationErrorDuty() {

                        @Override
                        public String validate() {
                            return validateInstanceImmediately(instanceName);
                        }
                    };
                }
                return new NoopImmediateValidationErrorDuty();
            }
        }, new ImmediateValidator() {

            @Override
            public ImmediateValidationErrorDuty createValidationDuty() {
                // The admin checks also need adminWidgetsVisible, because the admin fields exist
                // only when the user lacked the permissions.
                if ((databasesToCreate != null) && (databasesToCreate.length > 0) && adminWidgetsVisible) {
                    final String adminName = adminNameValue;
                    return new ImmediateValidationErrorDuty() {

                        @Override
                        public String validate() {
                            return validateUserNameImmediately(adminName);
                        }
                    };
                }
                return new NoopImmediateValidationErrorDuty();
            }
        }, adminCredentialsProlongedValidator, new ImmediateWarningValidator() {

            @Override
            public ImmediateValidationWarningDuty createValidationDuty() {
                if ((databasesToCreate != null) && (databasesToCreate.length > 0) && adminWidgetsVisible) {
                    final String adminPassword = adminPasswordValue;
                    return new ImmediateValidationWarningDuty() {

                        @Override
                        public String validate() {
                            // An empty password only warns, so Next stays possible;
                            // setPageStatusWarning still shows the suggestion.
                            if ((adminPassword != null) && (!adminPassword.isEmpty())) {
                                return null;
                            }
                            return Messages.DatabasesCreationRequestSubPanel_VW_admin_password_empty;
                        }
                    };
                }
                return new NoopImmediateValidationWarningDuty();
            }
        } };
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#createControls()
     */
    @Override
    public void createControls() {
        topContainer.setLayout(PanelUtil.createTopCompositeLayout());

        Label title = new Label(topContainer, SWT.NONE);
        Font font = title.getFont();
        // A bold copy of the title font; SWT fonts hold system resources, so the dispose listener
        // frees it together with the title.
        final Font boldFont = new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(),
                SWT.BOLD);
        title.setFont(boldFont);
        title.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                boldFont.dispose();
            }
        });
        title.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_create_databases_FMT, "DB2")); //$NON-NLS-1$
        // Counted after the title, so only children added later are treated as
        // parameter-dependent.
        parameterIndependentControlsCount = topContainer.getChildren().length;

        // All-null arguments select the NA form and its not-yet-entered label until real settings
        // arrive.
        initParameterDependentControls(null, null, null, null, null, null);
    }

    /**
     * Called with the values entered on earlier pages. It stores them all, clears the page
     * messages and rebuilds the form when needed; each rebuild of the Real form starts a new
     * instance lookup.
     */
    public void initParameterDependentControls(String[] databasesToCreate, String userName, String userPassword,
            String hostName, String port, ClassLoader driverClassLoader) {
        // The old values are kept before the fields are overwritten so that the rebuild test below
        // can compare them.
        String oldUserName = this.userName;
        String oldUserPassword = this.userPassword;
        String oldHostName = this.hostName;
        String[] oldDatabasesToCreate = this.databasesToCreate;

        this.databasesToCreate = databasesToCreate;

        this.userName = userName;
        this.userPassword = userPassword;
        this.hostName = hostName;
        this.port = port;
        this.driverClassLoader = driverClassLoader;

        panel.setErrorMessage(null);
        panel.setMessage(null, IMessageProvider.ERROR);
        panel.setMessage(null, IMessageProvider.WARNING);

        FormType oldFormType = formType;
        // Example: null gives NA, an empty array gives None, and {"A","B"} gives Real.
        formType = ((databasesToCreate == null) ? FormType.NA : ((databasesToCreate.length == 0) ? FormType.None
                : FormType.Real));
        // Rebuild when the form type changes, or in the Real form when user, password or host
        // changes, since those drive the instance lookup, or when the databases to create change.
        // A change of port or class loader alone keeps the current controls.
        if (formType != oldFormType
                || (formType == FormType.Real && (!isEqual(userName, oldUserName) || !isEqual(userPassword, oldUserPassword) || !isEqual(hostName, oldHostName)
                        || !Arrays.equals(databasesToCreate, oldDatabasesToCreate)))) {
            // Drops every child after the title, including suggestionLabel, before the new form is
            // built.
            removeParameterDependentControlsFromSubPanel();

            if (formType == FormType.NA)
                createParameterDependentControlsForNA();
            else if (formType == FormType.None)
                createParameterDependentControlsForNone();
            else if (formType == FormType.Real)
                createParameterDependentControlsForReal();
            // The new children are laid out at once, while the ancestors are relaid out through
            // executeInSWTThreadLater.
            topContainer.layout();
            executeInSWTThreadLater(new Runnable() {

                public void run() {
                    PanelUtil.relayoutAncestors(topContainer);
                }
            });
        }
    }

    private void removeParameterDependentControlsFromSubPanel() {
        // suggestionLabel is passed as it is in setAdminWidgetsVisible and then disposed here, so
        // it does not carry into the next form; the null and disposed checks cover forms where it
        // was never made or is already gone.
        PanelUtil.removeCompositeChildren(topContainer, parameterIndependentControlsCount, suggestionLabel);
        if ((suggestionLabel != null) && !suggestionLabel.isDisposed())
            suggestionLabel.dispose();
    }

    private void createParameterDependentControlsForNA() {
        // The text names the Back button as the shell labels it, pointing the user to the page
        // where the settings are entered.
        naLabel = new Label(topContainer, SWT.WRAP);
        naLabel.setText(MessageFormat.format(
                Messages.DatabasesCreationRequestSubPanel_settings_not_yet_entered_FMT,
                "DB2", PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID))); //$NON-NLS-1$
        // Without settings the page can never complete.
        panel.setPageComplete(false);
    }

    private void createParameterDependentControlsForNone() {
        noopLabel = new Label(topContainer, SWT.WRAP);
        noopLabel.setText(MessageFormat.format(
                Messages.DatabasesCreationRequestSubPanel_databases_already_exist_FMT,
                "DB2")); //$NON-NLS-1$
        // Nothing needs creating, so the page completes at once; isSkippable also returns true for
        // this form.
        panel.setPageComplete(true);
    }

    /**
     * Builds the explanation labels, the instance row and the status labels, then starts the
     * instance lookup; the page stays incomplete until validation passes.
     */
    private void createParameterDependentControlsForReal() {
        dbCreationLabel1 = new StyledLabel(topContainer, SWT.WRAP);
        String dbCreationLabel1Text;
        switch (databasesToCreate.length) {
        case 1:
            dbCreationLabel1Text = Messages.DatabasesCreationRequestSubPanel_will_create_1_database_FMT;
            break;
        case 2:
            dbCreationLabel1Text = Messages.DatabasesCreationRequestSubPanel_will_create_2_databases_FMT;
            break;
        case 3:
            dbCreationLabel1Text = Messages.DatabasesCreationRequestSubPanel_will_create_3_databases_FMT;
            break;
        default:
            throw new IllegalStateException("databasesToCreate longer than expected"); //$NON-NLS-1$
        }
        // The format placeholders become the tokens <0>, <1> and <2>, which appendFormatted
        // receives together with the database names and the bold and normal styles.
        dbCreationLabel1Text = MessageFormat.format(dbCreationLabel1Text,
                new Object[] { "<0>", "<1>", "<2>" }); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        dbCreationLabel1.appendFormatted(dbCreationLabel1Text, databasesToCreate, SWT.BOLD, SWT.NORMAL);

        dbCreationLabel2 = new StyledLabel(topContainer, SWT.WRAP);
        String dbCreationLabel2Text;
        switch (databasesToCreate.length) {
        case 1:
            dbCreationLabel2Text = Messages.DatabasesCreationRequestSubPanel_1_database_not_existing_FMT;
            break;
        case 2:
            dbCreationLabel2Text = Messages.DatabasesCreationRequestSubPanel_2_databases_not_existing_FMT;
            break;
        case 3:
            dbCreationLabel2Text = Messages.DatabasesCreationRequestSubPanel_3_databases_not_existing_FMT;
            break;
        default:
            throw new IllegalStateException("databasesToCreate longer than expected"); //$NON-NLS-1$
        }
        // Arguments 0 and 1 are the Back and Next button labels, so here the name tokens sit at
        // indexes 2 to 4.
        dbCreationLabel2Text = MessageFormat.format(
                dbCreationLabel2Text,
                PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID),
                PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID),
                "<0>", "<1>", "<2>"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        dbCreationLabel2.appendFormatted(dbCreationLabel2Text, databasesToCreate, SWT.BOLD, SWT.NORMAL);

        // The empty labels serve as vertical spacers around the notice.
        new Label(topContainer, SWT.NONE);
        dbCreationLabel3 = new Label(topContainer, SWT.WRAP);
        dbCreationLabel3.setText(Messages.DatabasesCreationRequestSubPanel_needs_ssh);
        new Label(topContainer, SWT.NONE);

        connectionStatus = new Label(topContainer, SWT.WRAP);
        connectionStatus.setText(Messages.DB2DatabasesCreationRequestSubPanel_Progress_connecting);

        Composite row = new Composite(topContainer, SWT.NONE);
        row.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 0;
        gridLayout.numColumns = 2;
        row.setLayout(gridLayout);
        instanceLabel = new Label(row, SWT.NONE);
        instanceLabel.setText(Messages.DB2DatabasesCreationRequestSubPanel_database_instance);
        // The instance label and combo stay disabled until the lookup returns at least one name.
        instanceLabel.setEnabled(false);
        instanceCombo = new Combo(row, SWT.READ_ONLY);
        GridData gridData = new GridData();
        gridData.widthHint = 150;
        instanceCombo.setLayoutData(gridData);
        instanceCombo.addSelectionListener(new MySelectionComboListener());
        instanceCombo.setEnabled(false);

        permissionsStatus = new Label(topContainer, SWT.WRAP);
        permissionsStatus.setText(""); //$NON-NLS-1$

        // A fresh Real form has no admin rows, so the flag is reset to match.
        adminWidgetsVisible = false;
        // Counted before suggestionLabel is created, which keeps suggestionLabel after every
        // control that setAdminWidgetsVisible removes.
        nonAdminControlsCount = topContainer.getChildren().length;

        suggestionLabel = new Label(topContainer, SWT.WRAP);
        suggestionLabel.setText(""); //$NON-NLS-1$

        panel.setPageComplete(false);

        // The combo of this form is captured; a rebuild disposes it, and the callback then sees
        // that and stops.
        final Combo lookupCombo = instanceCombo;
        Runnable task = new Runnable() {

            public void run() {
                // Runs on a separate thread because the lookup contacts the host.
                final DB2Util.DB2InstanceNamesResult result = DB2Util.getDB2InstanceNames(userName, userPassword, hostName);
                // The results touch widgets, so they are posted to the UI thread.
                executeInSWTThread(new Runnable() {

                    public void run() {
                        // A lookup started for an earlier form reports nothing.
                        if (lookupCombo.isDisposed())
                            return;
                        // On an error the message replaces the connecting text, and the combo
                        // stays disabled with the page incomplete.
                        if (result.errorMessage != null) {
                            connectionStatus.setText(result.errorMessage);
                            topContainer.layout(new Control[] { connectionStatus });
                            PanelUtil.relayoutAncestors(topContainer);
                            return;
                        }

                        // A lookup that succeeds but finds no instances is reported the same way
                        // and leaves the combo empty.
                        if (result.instanceNames.length == 0) {
                            connectionStatus.setText(MessageFormat.format(
                                    Messages.DB2DatabasesCreationRequestSubPanel_no_instance_found_FMT,
                                    "DB2")); //$NON-NLS-1$
                            topContainer.layout(new Control[] { connectionStatus });
                            PanelUtil.relayoutAncestors(topContainer);
                            return;
                        }

                        connectionStatus.setText(""); //$NON-NLS-1$
                        instances = result.instanceNames;
                        for (String instance : instances)
                            instanceCombo.add(instance);
                        instanceLabel.setEnabled(true);
                        instanceCombo.setEnabled(true);
                        // The first instance is selected, so instanceNameValue is set before
                        // validation.
                        instanceCombo.select(0);
                        topContainer.layout(new Control[] { connectionStatus, instanceCombo });
                        PanelUtil.relayoutAncestors(topContainer);
                        // storeValues copies the selection into instanceNameValue before the
                        // immediate validators run; if they pass, the page is marked OK and the
                        // permission check for that instance starts.
                        storeValues();
                        if (doImmediateValidations())
                            setPageStatusOK();
                        instanceSelectionChanged();
                    }
                });
            }
        };
        new Thread(task, "DB2 instances lookup thread").start(); //$NON-NLS-1$
    }

    /**
     * Runs after the lookup fills the combo and again on each user selection; an index of -1 means
     * no selection and does nothing.
     */
    private void instanceSelectionChanged() {
        int index = instanceCombo.getSelectionIndex();
        if (index >= 0) {
            final String instanceName = instanceCombo.getItem(index);
            final Combo lookupCombo = instanceCombo;
            permissionsStatus.setText(Messages.DB2DatabasesCreationRequestSubPanel_Progress_checking_permissions);
            topContainer.layout(new Control[] { permissionsStatus });
            // The page is kept incomplete while the check runs, so Next cannot act on the result
            // for an earlier instance.
            panel.setPageComplete(false);
            Runnable task = new Runnable() {

                public void run() {
                    // The result may be null; only TRUE counts as permitted, so both null and
                    // FALSE lead to the admin fields being shown.
                    final Boolean userHasNecessaryPermissions = DB2Util
                            .canCreateDatabases(userName, userPassword, instanceName, hostName, port, driverClassLoader);

                    executeInSWTThread(new Runnable() {

                        public void run() {
                            // A check started for an earlier form reports nothing.
                            if (lookupCombo.isDisposed())
                                return;
                            // The checking text is cleared whatever the outcome.
                            permissionsStatus.setText(""); //$NON-NLS-1$
                            topContainer.layout(new Control[] { permissionsStatus });

                            // Admin credentials are only asked for when the user lacks the permissions
                            if (Boolean.TRUE.equals(userHasNecessaryPermissions))
                                setAdminWidgetsVisible(false);
                            else
                                setAdminWidgetsVisible(true);

                            // With the permissions in place the suggestion names the user and the
                            // Next button; otherwise the suggestion stays empty until admin
                            // validation succeeds.
                            if (Boolean.TRUE.equals(userHasNecessaryPermissions))
                                suggestionLabel.setText(MessageFormat.format(
                                        Messages.DB2DatabasesCreationRequestSubPanel_permissions_ok_FMT,
                                        userName,
                                        PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID)));
                            else
                                suggestionLabel.setText(""); //$NON-NLS-1$
                            topContainer.layout(new Control[] { suggestionLabel });
                            topContainer.layout();
                            PanelUtil.relayoutAncestors(topContainer);

                            // Validations restart with values read again, since the admin rows may
                            // just have appeared or gone.
                            cancelValidations();
                            storeValues();
                            startValidations();
                        }
                    });
                }
            };
            new Thread(task, "DB2 permissions lookup thread").start(); //$NON-NLS-1$
        }
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it removes the children after
     * nonAdminControlsCount but keeps suggestionLabel. When showing, it builds the link, the name
     * and password rows and a spacer, each moved above suggestionLabel so that label stays last.
     */
    private void setAdminWidgetsVisible(boolean visible) {
        if (visible != adminWidgetsVisible) {
            PanelUtil.removeCompositeChildren(topContainer, nonAdminControlsCount, suggestionLabel);
            if (visible) {
                adminLabel = new Link(topContainer, SWT.WRAP);
                adminLabel.moveAbove(suggestionLabel);
                // The text names the user and the two system authorities that allow database
                // creation.
                adminLabel.setText(MessageFormat.format(
                        Messages.DB2DatabasesCreationRequestSubPanel_admin_permissions_needed_FMT,
                        userName, "DB2", "SYSADM", "SYSCTRL")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                // Makes the link open a fixed documentation page on security authorities.
                PanelUtil
                        .addHyperlinkBehaviour(
                                adminLabel,
                                "http://pic.dhe.ibm.com/infocenter/db2luw/v9r7/index.jsp?topic=%2Fcom.ibm.db2.luw.admin.sec.doc%2Fdoc%2Fc0055206.html"); //$NON-NLS-1$

                Composite alignedRows = new Composite(topContainer, SWT.NONE);
                alignedRows.moveAbove(suggestionLabel);
                alignedRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
                GridLayout gridLayout = new GridLayout();
                gridLayout.marginHeight = 5;
                gridLayout.marginWidth = 0;
                gridLayout.numColumns = 2;
                alignedRows.setLayout(gridLayout);

                adminNameLabel = new Label(alignedRows, SWT.NONE);
                adminNameLabel.setText(Messages.DB2DatabasesCreationRequestSubPanel_admin_user_name);
                adminNameText = new Text(alignedRows, SWT.BORDER);
                GridData gridData = new GridData();
                gridData.widthHint = 125;
                adminNameText.setLayoutData(gridData);
                // Each keystroke in either admin field restarts validation through
                // MyModifyTextListener.
                adminNameText.addModifyListener(new MyModifyTextListener());

                adminPasswordLabel = new Label(alignedRows, SWT.NONE);
                adminPasswordLabel.setText(Messages.DB2DatabasesCreationRequestSubPanel_admin_user_password);
                adminPasswordText = new Text(alignedRows, SWT.BORDER);
                GridData gridData1 = new GridData();
                gridData1.widthHint = 125;
                adminPasswordText.setLayoutData(gridData1);
                // The password is echoed as asterisks.
                adminPasswordText.setEchoChar('*');
                adminPasswordText.addModifyListener(new MyModifyTextListener());

                Label vspace = new Label(topContainer, SWT.NONE);
                vspace.moveAbove(suggestionLabel);
            }
            // The flag is set only after the rows exist, so validators that read the text widgets
            // see them in place.
            adminWidgetsVisible = visible;
            topContainer.layout();
            PanelUtil.relayoutAncestors(topContainer);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#setControlsData()
     */
    @Override
    public void setControlsData() {
        // The widget state is copied into the value fields before verifyComplete runs.
        storeValues();

        verifyComplete();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#setControlsDisabled()
     */
    @Override
    protected void setControlsDisabled() {
        // Only widgets of the current form are disabled; the admin widgets only when
        // adminWidgetsVisible is true, since they do not exist otherwise.
        if (formType == FormType.NA)
            naLabel.setEnabled(false);
        else if (formType == FormType.None)
            noopLabel.setEnabled(false);
        else if (formType == FormType.Real) {
            dbCreationLabel1.setEnabled(false);
            dbCreationLabel2.setEnabled(false);
            dbCreationLabel3.setEnabled(false);
            connectionStatus.setEnabled(false);
            instanceLabel.setEnabled(false);
            instanceCombo.setEnabled(false);
            permissionsStatus.setEnabled(false);
            if (adminWidgetsVisible) {
                adminLabel.setEnabled(false);
                adminNameLabel.setEnabled(false);
                adminNameText.setEnabled(false);
                adminPasswordLabel.setEnabled(false);
                adminPasswordText.setEnabled(false);
            }
            suggestionLabel.setEnabled(false);
        }
    }

    /**
     * Copies widget state into the three value fields read by the validators; a change in any of
     * them invalidates the prolonged admin check, so a result for older values is not reused. For
     * example, moving from instance A to B invalidates it. It reads widgets, so it must run on the
     * UI thread.
     */
    private synchronized void storeValues() {
        String oldInstanceNameValue = instanceNameValue;
        // Outside the Real form instanceCombo may not exist, so the value is null.
        if ((databasesToCreate != null) && (databasesToCreate.length > 0)) {
            int index = instanceCombo.getSelectionIndex();
            if (index >= 0)
                instanceNameValue = instanceCombo.getItem(index);
            else
                instanceNameValue = null;
        }
        else
            instanceNameValue = null;
        if (!isEqual(instanceNameValue, oldInstanceNameValue))
            adminCredentialsProlongedValidator.invalidate();

        String oldAdminNameValue = adminNameValue;
        // Admin values are null unless the admin rows are shown.
        if ((databasesToCreate != null) && (databasesToCreate.length > 0) && adminWidgetsVisible)
            adminNameValue = adminNameText.getText();
        else
            adminNameValue = null;
        if (!isEqual(adminNameValue, oldAdminNameValue))
            adminCredentialsProlongedValidator.invalidate();

        String oldAdminPasswordValue = adminPasswordValue;
        if ((databasesToCreate != null) && (databasesToCreate.length > 0) && adminWidgetsVisible)
            adminPasswordValue = adminPasswordText.getText();
        else
            adminPasswordValue = null;
        if (!isEqual(adminPasswordValue, oldAdminPasswordValue))
            adminCredentialsProlongedValidator.invalidate();
    }

    /**
     * Values copied by storeValues; a validator duty captures them when it is created.
     */
    private String instanceNameValue;

    private String adminNameValue;

    private String adminPasswordValue;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#isSkippable()
     */
    @Override
    public boolean isSkippable() {
        // Only the None form, where nothing needs creating, may be skipped.
        if (formType == FormType.None)
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#panelActivated()
     */
    @Override
    public void panelActivated() {
        super.panelActivated();
        // The admin check is invalidated so the credentials are checked again on each visit, and
        // the page stays incomplete until validations finish.
        adminCredentialsProlongedValidator.invalidate();
        panel.setPageComplete(false);
        storeValues();
        startValidations();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#panelDeactivated()
     */
    @Override
    public void panelDeactivated() {
        super.panelDeactivated();

        // Running validations are cancelled first, so none reports after the page is left.
        cancelValidations();

        if (panel.isPageComplete()) {
            // Values are handed on only when the page is complete. The instance and admin values
            // are read from the widgets and are null outside the Real form or when the admin rows
            // are absent.
            DatabasesCreationProgressPanel.instance.initPanelControlsForDB2(databasesToCreate, userName, userPassword,
                    hostName, port, driverClassLoader, ((databasesToCreate != null) && (databasesToCreate.length > 0)
                    ? instanceCombo.getItem(instanceCombo.getSelectionIndex()) : null), ((databasesToCreate != null)
                    && (databasesToCreate.length > 0) && adminWidgetsVisible ? adminNameText.getText() : null),
                    ((databasesToCreate != null) && (databasesToCreate.length > 0) && adminWidgetsVisible ? adminPasswordText
                            .getText() : null));
        }
    }

    /**
     * Shows the permissions-ok hint with the name that will create the databases, which is the
     * admin name when the admin rows are shown and the configured user otherwise. Layout runs only
     * when the text changes.
     */
    private void updateSuggestion(boolean nextAllowed) {
        if ((databasesToCreate != null) && (databasesToCreate.length > 0)) {
            String oldSuggestion = suggestionLabel.getText();
            if (nextAllowed)
                suggestionLabel.setText(MessageFormat.format(
                        Messages.DB2DatabasesCreationRequestSubPanel_permissions_ok_FMT,
                        (adminWidgetsVisible ? adminNameValue : userName), PanelUtil.findButtonLabel(
                                topContainer.getShell(), IDialogConstants.NEXT_ID)));
            else
                suggestionLabel.setText(""); //$NON-NLS-1$
            if (!suggestionLabel.getText().equals(oldSuggestion)) {
                topContainer.layout(new Control[] { suggestionLabel });
                topContainer.layout();
                PanelUtil.relayoutAncestors(topContainer);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#setPageStatusError(java.lang.String, boolean)
     */
    @Override
    protected void setPageStatusError(String errorMessage, boolean inhibitErrorDisplay) {
        super.setPageStatusError(errorMessage, inhibitErrorDisplay);
        // While an error stands the suggestion is cleared, because Next is not available.
        updateSuggestion(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#setPageStatusWarning(java.lang.String)
     */
    @Override
    protected void setPageStatusWarning(String warningMessage) {
        super.setPageStatusWarning(warningMessage);
        // A warning still lets the page complete, for example with an empty admin password, so the
        // suggestion is shown.
        updateSuggestion(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#setPageStatusOK()
     */
    @Override
    protected void setPageStatusOK() {
        super.setPageStatusOK();
        updateSuggestion(true);
    }

    /**
     * Starts a permission check for the newly chosen instance; exceptions are printed instead of
     * being passed into the SWT event loop.
     */
    private class MySelectionComboListener implements SelectionListener {

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent event) {
            // nothing to do on default selection
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent event) {
            try {
                instanceSelectionChanged();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts validation on each edit to either admin field: running checks are cancelled, the
     * new text is stored and validations start again.
     */
    private class MyModifyTextListener implements ModifyListener {

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
         */
        public void modifyText(ModifyEvent e) {
            try {
                Object control = e.getSource();
                if ((control == adminNameText) || (control == adminPasswordText)) {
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

    /**
     * null means no instance is selected; the instance validator calls this only in the Real form.
     */
    private String validateInstanceImmediately(String instanceName) {
        if (instanceName == null)
            return MessageFormat
                    .format(Messages.DB2DatabasesCreationRequestSubPanel_VE_no_instance_selected_FMT, "DB2"); //$NON-NLS-1$
        else
            return null;
    }

    /**
     * null is rejected, and any other name is judged by DatabaseUtil.isValidUserName.
     */
    private String validateUserNameImmediately(String userName) {
        if ((userName != null) && DatabaseUtil.isValidUserName(userName))
            return null;
        else
            return Messages.DatabaseUtil_VE_invalid_user_name;
    }

    /**
     * Used only while the admin rows are shown. It opens an SSH session with the admin credentials
     * to prove they can log in, closes it at once, then asks whether the admin may create
     * databases on the chosen instance. storeValues invalidates it whenever one of its inputs
     * changes.
     */
    private ProlongedValidator adminCredentialsProlongedValidator = new ProlongedValidator() {

        @Override
        public ProlongedValidationErrorDuty createValidationDuty() {
            if ((databasesToCreate != null) && (databasesToCreate.length > 0) && adminWidgetsVisible) {
                // The three inputs are captured so the slow check keeps using the values it
                // started with.
                final String instanceName = instanceNameValue;
                final String adminName = adminNameValue;
                final String adminPassword = adminPasswordValue;
                return new ProlongedValidationErrorDuty() {

                    @Override
                    public String validate() {
                        Session session;
                        try {
                            session = SSHUtil.createSSHSession(adminName, adminPassword, hostName);
                        }
                        catch (JSchException e) {
                            String errorMessage;
                            // A JSch timeout or a message starting with a ConnectException is
                            // reported as the host being unreachable, and "Auth fail" as a wrong
                            // name or password; any other message is shown as is inside the
                            // SSH-failed text.
                            if ("timeout: socket is not established".equals(e.getMessage()) //$NON-NLS-1$
                                    || e.getMessage().startsWith("java.net.ConnectException:")) //$NON-NLS-1$
                                errorMessage = DB2Util.getCannotConnectMessage(hostName);
                            else if ("Auth fail".equals(e.getMessage())) //$NON-NLS-1$
                                errorMessage = Messages.DatabaseUtil_VE_wrong_user_name_or_password;
                            else
                                errorMessage = e.getMessage();
                            return MessageFormat.format(
                                    Messages.DatabaseUtil_VE_ssh_connection_failed_FMT,
                                    errorMessage);
                        }
                        // The session only proves the login, so it is closed before the permission
                        // check.
                        session.disconnect();

                        final Boolean adminHasNecessaryPermissions = DB2Util.canCreateDatabases(adminName, adminPassword,
                                instanceName, hostName, port, driverClassLoader);

                        // Both FALSE and null count as lacking the permissions.
                        if (!Boolean.TRUE.equals(adminHasNecessaryPermissions))
                            return MessageFormat
                                    .format(Messages.DB2DatabasesCreationRequestSubPanel_VE_permissions_insufficient_FMT,
                                            adminName);
                        else
                            return null;
                    }

                    @Override
                    public String createProgressMessage() {
                        // Progress text shown while the check runs, naming the admin being
                        // checked.
                        return MessageFormat
                                .format(Messages.DB2DatabasesCreationRequestSubPanel_Progress_checking_admin_permissions_FMT,
                                        adminName);
                    }
                };
            }
            return new NoopProlongedValidationErrorDuty();
        }
    };
}
