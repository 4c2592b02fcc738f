/*
 * Wizard sub-panel that collects what is needed to create Oracle databases on a remote host: an
 * administrator login for SSH and new SYS and SYSTEM passwords. initParameterDependentControls
 * takes the previous panel's settings, picks one of three forms (not yet entered, nothing to
 * create, or the real entry form) and rebuilds only the widgets below the title. Each edit cancels
 * the running validations, snapshots the field texts into the *Value fields, and starts the
 * validators again. Every validator duty captures those snapshots when it is created. The
 * prolonged duty opens an SSH session to hostName to check the login. When the page is left
 * complete, the settings and entered values are passed on to
 * DatabasesCreationProgressPanel.instance.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.SSHUtil;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.common.database.OracleUtil;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OracleDatabasesCreationRequestSubPanel extends AbstractSubPanel {
	
	/**
	 * Prefilled into the admin user name field each time the Real form is built.
	 */
	private static final String DEFAULT_ADMIN_NAME = "oracle"; //$NON-NLS-1$
	/**
	 * User selections from the previous panel
	 **/
	private String[] databasesToCreate;
	/**
	 * userName, userPassword, port and driverClassLoader are only stored here and forwarded in
	 * panelDeactivated; hostName is also the target of the SSH login check.
	 */
	private String userName;
	private String userPassword;
	private String hostName;
	private String port;
	private ClassLoader driverClassLoader;
	
	/**
	 * Number of topContainer children created by createControls (the title only). Rebuilding the
	 * form removes every child after this count, so the title survives.
	 */
	private int parameterIndependentControlsCount;
	
	/**
	 * Type of form that covers databasesToCreate values.
	 */
	private enum FormType {NA, None, Real};
	/**
	 * Null until the first initParameterDependentControls call; createControls makes that call
	 * with nulls, so the form is NA from then on until real settings arrive.
	 */
	private FormType formType;
	
	private Label naLabel;
	private Label noopLabel;
	private StyledLabel dbCreationLabel1;
	private StyledLabel dbCreationLabel2;
	private Label dbCreationLabel3;
	private Label adminLabel;
	private Label adminUserNameLabel;
	private Text adminUserNameText;
	private Label adminUserPasswordLabel;
	private Text adminUserPasswordText;
	private Label newPasswordsLabel;
	private Label sysPassword1Label; 
	private Text sysPassword1Text;
	private Label sysPassword2Label; 
	private Text sysPassword2Text;
	private Label systemPassword1Label; 
	private Text systemPassword1Text;
	private Label systemPassword2Label; 
	private Text systemPassword2Text;
	private Label suggestionLabel;
	
	/**
	 * Shared by all six entry fields. Cancelling first stops duties built from the old snapshot,
	 * and storing before starting makes the new duties capture the new text. Any exception is
	 * printed, not thrown, so a typing event never breaks the UI.
	 */
	private class MyModifyTextListener implements ModifyListener {
		 public void modifyText(ModifyEvent e) {
			 try {
				 Object control = e.getSource();
				 if (control == adminUserNameText ||
						 control == adminUserPasswordText ||
						 control == sysPassword1Text ||
						 control == sysPassword2Text ||
						 control == systemPassword1Text ||
						 control == systemPassword2Text) {
				 
					 // One of the entry fields has changed; re-run the validations.
					 cancelValidations();
					 // Also invalidates the SSH check when the admin name or password changed.
					 storeValues();
					 startValidations();
				 }
			 }
			 catch (Exception ex) {
				 // e.g. NPE if a modify listener is triggered but some values are
				 // not yet created.
				 ex.printStackTrace();
			 }
		 }
	}
	
	public OracleDatabasesCreationRequestSubPanel(AbstractPanel panel) {
		super(panel);
		// Order of checks: admin name format, SSH login, SYS password validity, SYS confirmation,
		// SYSTEM validity, SYSTEM confirmation, then an empty admin password warning.
		// adminUserCredentialsProlongedValidator is an instance field initializer, so it has
		// already run after super(panel) and is not null here. With no databases to create, every
		// validator returns a no-op duty.
		validators = new Validator[] {
				new ImmediateValidator() {
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						if (databasesToCreate != null && databasesToCreate.length > 0) {
							// Copied into a final local so that validate() later sees the value
							// from when the duty was built, not later edits.
							final String adminUserName = adminUserNameValue;
							return new ImmediateValidationErrorDuty() {
								@Override
								public String validate() {
									return validateUserNameImmediately(adminUserName);
								}
							};
						}
						else {
							return new NoopImmediateValidationErrorDuty();
						}
					}
				},
				adminUserCredentialsProlongedValidator,
				new ImmediateValidator() {
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						if (databasesToCreate != null && databasesToCreate.length > 0) {
							final String sysPassword1 = sysPassword1Value;
							return new ImmediateValidationErrorDuty() {
								@Override
								public String validate() {
									// A null snapshot counts as invalid; otherwise
									// OracleUtil.isValidPassword decides and the message names the
									// account "SYS".
									if (sysPassword1 == null || !OracleUtil.isValidPassword(sysPassword1)) {	
										return MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_VE_invalid_password_FMT, "SYS"); //$NON-NLS-1$
									}
									return null;
								}
							};
						}
						else {
							return new NoopImmediateValidationErrorDuty();
						}
					}
				},
				new ImmediateValidator() {
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						if (databasesToCreate != null && databasesToCreate.length > 0) {
							final String sysPassword1 = sysPassword1Value;
							final String sysPassword2 = sysPassword2Value;
							return new ImmediateValidationErrorDuty() {
								@Override
								public String validate() {
									// Exact, case-sensitive comparison; for example "abc" against
									// "abd" yields the not-same message for "SYS".
									if (!sysPassword1.equals(sysPassword2)) {	
										return MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_VE_not_same_passwords_FMT, "SYS"); //$NON-NLS-1$
									}
									return null;
								}
							};
						}
						else {
							return new NoopImmediateValidationErrorDuty();
						}
					}
				},
				new ImmediateValidator() {
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						if (databasesToCreate != null && databasesToCreate.length > 0) {
							final String systemPassword1 = systemPassword1Value;
							return new ImmediateValidationErrorDuty() {
								@Override
								public String validate() {
									// Same rule as the SYS check, with the message naming
									// "SYSTEM".
									if (systemPassword1 == null || !OracleUtil.isValidPassword(systemPassword1)) {	
										return MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_VE_invalid_password_FMT, "SYSTEM"); //$NON-NLS-1$
									}
									return null;
								}
							};
						}
						else {
							return new NoopImmediateValidationErrorDuty();
						}
					}
				},
				new ImmediateValidator() {
					@Override
					public ImmediateValidationErrorDuty createValidationDuty() {
						if (databasesToCreate != null && databasesToCreate.length > 0) {
							final String systemPassword1 = systemPassword1Value;
							final String systemPassword2 = systemPassword2Value;
							return new ImmediateValidationErrorDuty() {
								@Override
								public String validate() {
									// Same rule as the SYS confirmation, for the SYSTEM pair.
									if (!systemPassword1.equals(systemPassword2)) {	
										return MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_VE_not_same_passwords_FMT, "SYSTEM"); //$NON-NLS-1$
									}
									return null;
								}
							};
						}
						else {
							return new NoopImmediateValidationErrorDuty();
						}
					}
				},
				new ImmediateWarningValidator() {
					@Override
					public ImmediateValidationWarningDuty createValidationDuty() {
						if (databasesToCreate != null && databasesToCreate.length > 0) {
							// A warning duty, so an empty admin password still lets the page
							// finish.
							final String adminUserPassword = adminUserPasswordValue;
							return new ImmediateValidationWarningDuty() {
								@Override
								public String validate() {
									if (adminUserPassword == null || adminUserPassword.isEmpty()) {
										// An empty admin password is only a warning, not an error.
										return Messages.DatabasesCreationRequestSubPanel_VW_admin_password_empty;
									}
									return null;
								}
							};
						}
						else {
							return new NoopImmediateValidationWarningDuty();
						}
					}
				}
		};
	}

	@Override
	public void createControls() {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());		
		
		// Title
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont(); 
		// The bold font is built from the first FontData of the label's default font; SWT fonts
		// created in code must be disposed, hence the dispose listener on the title.
		final Font boldFont = new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(boldFont);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		title.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_create_databases_FMT, "Oracle")); //$NON-NLS-1$
		
		// Counted after the title only, so later rebuilds keep exactly the title.
		parameterIndependentControlsCount = topContainer.getChildren().length;
		
		// Create parameter-dependent controls.
		initParameterDependentControls(null, null, null, null, null, null);
	}

	/**
	 * Stores the settings from the previous panel and clears old page messages. Controls are
	 * rebuilt only when the form type or, in the Real form, the databases to create change;
	 * otherwise the existing widgets and the text already typed into them stay.
	 */
	public void initParameterDependentControls(String[] databasesToCreate,
											   String userName,
											   String userPassword,
											   String hostName,
											   String port,
											   ClassLoader driverClassLoader) {
		// Kept so the new list can be compared with the previous one below.
		String[] oldDatabasesToCreate = this.databasesToCreate;
		this.databasesToCreate = databasesToCreate;
		this.userName = userName;
		this.userPassword = userPassword;
		this.hostName = hostName;
		this.port = port;
		this.driverClassLoader = driverClassLoader;
		
		// Clears the error and warning messages left from an earlier form.
		panel.setErrorMessage(null);
		panel.setMessage(null, IMessageProvider.ERROR);
		panel.setMessage(null, IMessageProvider.WARNING);
		
		FormType oldFormType = formType;
		// null means settings not entered (NA), an empty array means nothing to create (None), and
		// anything else is Real; for example {"A"} gives Real.
		formType = (databasesToCreate == null) ? 
					  FormType.NA 
				 : 
					  ((databasesToCreate.length == 0) ?
					         FormType.None
					       : 
					         FormType.Real);
		
		// Rebuild when the form type changes, or when a Real form gets a different list. Example:
		// ["A"] then ["A","B"] rebuilds; ["A","B"] again keeps the widgets and anything already
		// typed into them. Arrays.equals compares element by element.
		if (formType != oldFormType || (formType == FormType.Real && !Arrays.equals(databasesToCreate, oldDatabasesToCreate)))  {
			
			removeParameterDependentControlsFromSubPanel();
			
			// Create parameter-dependent controls.
			if (formType == FormType.NA) {
				createParameterDependentControlsForNA();
			}
			else if (formType == FormType.None) {
				createParameterDependentControlsForNone();
			}
			else if (formType == FormType.Real) {
				createParameterDependentControlsForReal();
			}
			
			// Lays out the container now; the ancestors are laid out later on the SWT thread,
			// after this call returns.
			topContainer.layout();
						
			executeInSWTThreadLater(new Runnable() {
				@Override public void run() {
					PanelUtil.relayoutAncestors(topContainer);
				}
			});
		}
	}
	
	private void removeParameterDependentControlsFromSubPanel() {
		PanelUtil.removeCompositeChildren(topContainer, parameterIndependentControlsCount);
	}
	
	/**
	 * The text refers to the Back button's label; the page stays incomplete until settings are
	 * entered.
	 */
	private void createParameterDependentControlsForNA() {
		
		naLabel = new Label(topContainer, SWT.WRAP);
		naLabel.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_settings_not_yet_entered_FMT,
										      "Oracle", //$NON-NLS-1$
										      PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID)));
		panel.setPageComplete(false);
	}
	
	private void createParameterDependentControlsForNone() {
		
		// Nothing has to be created, so the page is complete at once and isSkippable reports true.
		noopLabel = new Label(topContainer, SWT.WRAP);
		noopLabel.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_databases_already_exist_FMT,
											    "Oracle")); //$NON-NLS-1$
		panel.setPageComplete(true);
	}
	
	private void createParameterDependentControlsForReal() {
		
		// Label 1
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
		dbCreationLabel1Text = MessageFormat.format(dbCreationLabel1Text, "<0>", "<1>", "<2>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dbCreationLabel1.appendFormatted(dbCreationLabel1Text, databasesToCreate, SWT.BOLD, SWT.NORMAL);
		
		// Label 2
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
		// Arguments by position: {0} is the Back label, {1} the Next label, and {2} to {4} become
		// the placeholders "<0>".."<2>" for the database names.
		dbCreationLabel2Text = MessageFormat.format(
												      dbCreationLabel2Text,
														PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID), 
														PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID), 
														"<0>", "<1>", "<2>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dbCreationLabel2.appendFormatted(dbCreationLabel2Text, databasesToCreate, SWT.BOLD, SWT.NORMAL);

		
		// Empty label.
		new Label(topContainer, SWT.NONE);
		
		// Label 3
		dbCreationLabel3 = new Label(topContainer, SWT.WRAP);
		dbCreationLabel3.setText(Messages.DatabasesCreationRequestSubPanel_needs_ssh);
		
		// Empty label.
		new Label(topContainer, SWT.NONE);
		
		// Label for the administrative credentials that follow
		adminLabel = new Label(topContainer, SWT.WRAP);
		adminLabel.setText(Messages.OracleDatabasesCreationRequestSubPanel_enter_administrator);
		
		// Two-column layout for admin login name and password
		Composite alignedRows1 = new Composite(topContainer, SWT.NONE);
		alignedRows1.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		alignedRows1.setLayout(gridLayout);

		adminUserNameLabel = new Label(alignedRows1, SWT.NONE);
		adminUserNameLabel.setText(Messages.OracleDatabasesCreationRequestSubPanel_admin_user_name);
		adminUserNameText = new Text(alignedRows1, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 125;
		adminUserNameText.setLayoutData(gridData);
		// Set before the listener is added, so the default does not trigger a validation run.
		adminUserNameText.setText(DEFAULT_ADMIN_NAME);
		adminUserNameText.addModifyListener(new MyModifyTextListener());
		
		adminUserPasswordLabel = new Label(alignedRows1, SWT.NONE);
		adminUserPasswordLabel.setText(Messages.OracleDatabasesCreationRequestSubPanel_admin_user_password);
		adminUserPasswordText = new Text(alignedRows1, SWT.BORDER);
		GridData gridData1 = new GridData();
		gridData1.widthHint = 125;
		adminUserPasswordText.setLayoutData(gridData1);
		// The echo character masks the password as it is typed.
		adminUserPasswordText.setEchoChar('*');
		adminUserPasswordText.addModifyListener(new MyModifyTextListener());

		// Label for the passwords for new users that follow
		newPasswordsLabel = new Label(topContainer, SWT.WRAP);
		newPasswordsLabel.setText(MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_enter_passwords_FMT, "SYS", "SYSTEM")); //$NON-NLS-1$ //$NON-NLS-2$

		// Two-column layout for the SYS and SYSTEM passwords
		Composite alignedRows2 = new Composite(topContainer, SWT.NONE);
		alignedRows2.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.marginHeight = 5;
		gridLayout1.marginWidth = 0;
		gridLayout1.numColumns = 2;
		alignedRows2.setLayout(gridLayout1);

		sysPassword1Label = new Label(alignedRows2, SWT.NONE);
		sysPassword1Label.setText(MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_password_FMT, "SYS")); //$NON-NLS-1$
		sysPassword1Text = new Text(alignedRows2, SWT.BORDER);
		GridData gridData2 = new GridData();
		gridData2.widthHint = 125;
		sysPassword1Text.setLayoutData(gridData2);
		sysPassword1Text.setEchoChar('*');
		sysPassword1Text.addModifyListener(new MyModifyTextListener());
		sysPassword2Label = new Label(alignedRows2, SWT.NONE);
		sysPassword2Label.setText(MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_confirm_password_FMT, "SYS")); //$NON-NLS-1$
		sysPassword2Text = new Text(alignedRows2, SWT.BORDER);
		GridData gridData3 = new GridData();
		gridData3.widthHint = 125;
		sysPassword2Text.setLayoutData(gridData3);
		sysPassword2Text.setEchoChar('*');
		sysPassword2Text.addModifyListener(new MyModifyTextListener());
		systemPassword1Label = new Label(alignedRows2, SWT.NONE);
		systemPassword1Label.setText(MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_password_FMT, "SYSTEM")); //$NON-NLS-1$
		systemPassword1Text = new Text(alignedRows2, SWT.BORDER);
		GridData gridData4 = new GridData();
		gridData4.widthHint = 125;
		systemPassword1Text.setLayoutData(gridData4);
		systemPassword1Text.setEchoChar('*');
		systemPassword1Text.addModifyListener(new MyModifyTextListener());
		systemPassword2Label = new Label(alignedRows2, SWT.NONE);
		systemPassword2Label.setText(MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_confirm_password_FMT, "SYSTEM")); //$NON-NLS-1$
		systemPassword2Text = new Text(alignedRows2, SWT.BORDER);
		GridData gridData5 = new GridData();
		gridData5.widthHint = 125;
		systemPassword2Text.setLayoutData(gridData5);
		systemPassword2Text.setEchoChar('*');
		systemPassword2Text.addModifyListener(new MyModifyTextListener());
		
		// Empty suggestion label
		suggestionLabel = new Label(topContainer, SWT.WRAP);
		suggestionLabel.setText(""); //$NON-NLS-1$
		
		// panelActivated sets this back to false until the validations run.
		panel.setPageComplete(true);
	}
	
	@Override
	public void setControlsData() {
		// Snapshot first so verifyComplete works on the current texts.
		storeValues();
		verifyComplete();
	}

	@Override
	protected void setControlsDisabled() {
		// Only the current form's widgets are touched; the fields of the other forms may be null
		// or already disposed.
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
			adminLabel.setEnabled(false);
			adminUserNameLabel.setEnabled(false);
			adminUserNameText.setEnabled(false);
			adminUserPasswordLabel.setEnabled(false);
			adminUserPasswordText.setEnabled(false);
			newPasswordsLabel.setEnabled(false);
			sysPassword1Label.setEnabled(false);
			sysPassword1Text.setEnabled(false);
			sysPassword2Label.setEnabled(false);
			sysPassword2Text.setEnabled(false);
			systemPassword1Label.setEnabled(false);
			systemPassword1Text.setEnabled(false);
			systemPassword2Label.setEnabled(false);
			systemPassword2Text.setEnabled(false);
			suggestionLabel.setEnabled(false);
		}
	}
	
	/**
	 * Snapshots of the entry field values, taken by storeValues().
	 */
	private String adminUserNameValue;
	private String adminUserPasswordValue;
	private String sysPassword1Value;
	private String sysPassword2Value;
	private String systemPassword1Value;
	private String systemPassword2Value;
	
	/**
	 * The two credential snapshots are compared with their previous values, and the SSH validator
	 * is invalidated only on a change. Editing only SYS or SYSTEM passwords therefore does not
	 * repeat the SSH login.
	 */
	private synchronized void storeValues() {
		
		String oldAdminUserNameValue = adminUserNameValue;		
		{
			if (databasesToCreate != null && databasesToCreate.length > 0) {
				adminUserNameValue = adminUserNameText.getText();
			}
			else {
				adminUserNameValue = null;
			}
			
			if (!isEqual(adminUserNameValue, oldAdminUserNameValue)) {
				adminUserCredentialsProlongedValidator.invalidate();
			}
		}
		
		String oldAdminUserPasswordValue = adminUserPasswordValue;
		{
			if (databasesToCreate != null && databasesToCreate.length > 0) {
				adminUserPasswordValue = adminUserPasswordText.getText();
			}
			else {
				adminUserPasswordValue = null;
			}
			
			if (!isEqual(adminUserPasswordValue, oldAdminUserPasswordValue)) {
				adminUserCredentialsProlongedValidator.invalidate();
			}
		}

		// The SYS and SYSTEM snapshots feed only immediate validators, so no invalidation is
		// needed.
		if (databasesToCreate != null && databasesToCreate.length > 0) {
			sysPassword1Value = sysPassword1Text.getText();
		}
		else {
			sysPassword1Value = null;
		}
		
		if (databasesToCreate != null && databasesToCreate.length > 0) {
			sysPassword2Value = sysPassword2Text.getText();
		}
		else {
			sysPassword2Value = null;
		}
		
		if (databasesToCreate != null && databasesToCreate.length > 0) {
			systemPassword1Value = systemPassword1Text.getText();
		}
		else {
			systemPassword1Value = null;
		}
		
		if (databasesToCreate != null && databasesToCreate.length > 0) {
			systemPassword2Value = systemPassword2Text.getText();
		}
		else {
			systemPassword2Value = null;
		}
	}
	
	@Override
	public boolean isSkippable() {
		// Only the nothing-to-create form can be skipped; the NA and Real forms must be shown.
		if (formType == FormType.None) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void panelActivated() {
		super.panelActivated();
		adminUserCredentialsProlongedValidator.invalidate(); // Trigger re-validation of username/password from next/back navigation for Oracle
		// Incomplete until the restarted validations report again.
		panel.setPageComplete(false);
		storeValues(); // Store values from next/back navigation for Oracle
		startValidations();
	}
	
	@Override
	public void panelDeactivated() {
		super.panelDeactivated();
		// Stops pending validations so none report on a panel that is no longer shown.
		cancelValidations();
		if (panel.isPageComplete()) {
			// Values are read from the widgets, not from the snapshots. Only the first field of
			// each SYS and SYSTEM pair is passed, and for the NA or None form the four entries are
			// null.
			DatabasesCreationProgressPanel.instance.initPanelControlsForOracle(databasesToCreate,
											                                   userName,
													                           userPassword,
													                           hostName,
													                           port,
																			   driverClassLoader,
																			   (databasesToCreate != null && databasesToCreate.length > 0) ? sysPassword1Text.getText() : null,
																			   (databasesToCreate != null && databasesToCreate.length > 0) ? systemPassword1Text.getText() : null,
																			   (databasesToCreate != null && databasesToCreate.length > 0) ? adminUserNameText.getText() : null,
																			   (databasesToCreate != null && databasesToCreate.length > 0) ? adminUserPasswordText.getText() : null);
		}
	};
	
	/**
	 * Does nothing unless the form is Real. The layout is redone only when the text actually
	 * changed, for example when it goes from empty to the click-Next hint after the first
	 * successful validation.
	 */
	private void updateSuggestion(boolean nextAllowed) {
		if (databasesToCreate != null && databasesToCreate.length > 0) {
			String oldSuggestion = suggestionLabel.getText();
			if (nextAllowed) {
				suggestionLabel.setText(MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_click_to_continue,
																			PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID)));
			}
			else {
				suggestionLabel.setText(""); //$NON-NLS-1$
			}
			if (!suggestionLabel.getText().equals(oldSuggestion)) {
				topContainer.layout(new Control[] {suggestionLabel});
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
		}
	}
	
	@Override
	protected void setPageStatusError(String errorMessage, boolean inhibitErrorDisplay) {
		super.setPageStatusError(errorMessage, inhibitErrorDisplay);
		updateSuggestion(false);
	}
	
	@Override
	protected void setPageStatusWarning(String warningMessage) {
		// A warning does not block Next, so the hint is shown as for OK.
		super.setPageStatusWarning(warningMessage);
		updateSuggestion(true);
	}
	
	@Override
	protected void setPageStatusOK() {
		super.setPageStatusOK();
		updateSuggestion(true);
	}

	/**
	 * Returns an error message or null for a pass; null counts as invalid.
	 */
	private String validateUserNameImmediately(String userName) {
		if (userName == null || !DatabaseUtil.isValidUserName(userName)) {
			return Messages.DatabaseUtil_VE_invalid_user_name;
		}
		return null; // Everything is fine.
	}
	
	/**
	 * Checks the admin login by opening an SSH session to hostName with the snapshot credentials.
	 * A socket timeout or a ConnectException message becomes the cannot-connect text, "Auth fail"
	 * becomes wrong user name or password, and any other message is shown as is. Each failure is
	 * wrapped in the SSH-connection-failed format. On success the session is closed at once, since
	 * only the login matters.
	 */
	private ProlongedValidator adminUserCredentialsProlongedValidator = new ProlongedValidator() {
		@Override
		public ProlongedValidationErrorDuty createValidationDuty() {
			if (databasesToCreate != null && databasesToCreate.length > 0) {
				final String adminUserName = adminUserNameValue;
				final String adminUserPassword = adminUserPasswordValue;
				return new ProlongedValidationErrorDuty() {
					@Override
					public String validate() {
						Session session;
						try {
							session = SSHUtil.createSSHSession(adminUserName, adminUserPassword, hostName);
						}
						catch (JSchException e) {
							String errorMessage;
							if ("timeout: socket is not established".equals(e.getMessage()) || //$NON-NLS-1$
									e.getMessage().startsWith("java.net.ConnectException:")) { //$NON-NLS-1$
								errorMessage = OracleUtil.getCannotConnectMessage(hostName);
							}
							else if ("Auth fail".equals(e.getMessage())) { //$NON-NLS-1$
								errorMessage = Messages.DatabaseUtil_VE_wrong_user_name_or_password;
							}
							else {
								errorMessage =  e.getMessage();
							}
							return MessageFormat.format(Messages.DatabaseUtil_VE_ssh_connection_failed_FMT, errorMessage);
						}
						session.disconnect();
						return null;
					}
					@Override
					public String createProgressMessage() {
						// Shown while the check runs, naming the user being tried.
						return MessageFormat.format(Messages.OracleDatabasesCreationRequestSubPanel_Progress_checking_admin_login_FMT, adminUserName);
					}
				};
			}
			else {
				return new NoopProlongedValidationErrorDuty();
			}
		}
	};
}
