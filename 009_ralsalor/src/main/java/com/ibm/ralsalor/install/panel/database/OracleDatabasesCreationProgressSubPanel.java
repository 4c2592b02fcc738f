/*
 * Shows Oracle database creation progress on a wizard page and runs the creation once per set of
 * databases and server. initParameterDependentControls stores the settings, clears
 * databasesCreated when the database list, host or port change, and picks one of three layouts
 * from the list. Controls are rebuilt only when the layout kind changes. For a non-empty list a
 * run is requested when the panel is visible and on each panelActivated. startCreateDatabases
 * skips a request while a run is active or after a successful one; otherwise a background thread
 * locks the page's buttons, runs createDatabases and unlocks them. All widget changes, and the
 * setting of databasesCreated, happen on the UI thread.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.OracleUtil;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class OracleDatabasesCreationProgressSubPanel extends AbstractSubPanel {

	/**
	 * Layout kinds: NA for a null list, None for an empty one, Real for one or more names.
	 */
	private static enum FormType {
		NA, None, Real;
	}

	private String[] databasesToCreate;
	private String userName;
	private String userPassword;
	private String hostName;
	private String port;
	private ClassLoader driverClassLoader;
	private String sysPassword;
	private String systemPassword;
	private String adminName;
	private String adminPassword;
	
	/**
	 * Count of topContainer's children before any layout-specific control; everything past it is
	 * removed on a layout change.
	 */
	private int parameterIndependentControlsCount;
	private FormType formType;
	private Label naLabel;
	private Label noopLabel;
	private Color creatingDBLogEnabledColor;
	private Color creatingDBLogDisabledColor;
	private Text creatingDBLog;
	private Label nextStepLabel;

	/**
	 * Set and cleared only inside UI-thread runnables, so concurrent requests see a consistent
	 * value.
	 */
	private boolean databaseCreationRunning;
	private boolean databasesCreated;  // the creation succeeded for the current databases and server
	
	public OracleDatabasesCreationProgressSubPanel(AbstractPanel panel) {
		super(panel);
	}

	public void createControls() {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());

		// Following counter let us quickly nuke all the controls that will be
		// created later
		parameterIndependentControlsCount = topContainer.getChildren().length;

		// Ten nulls select NA, and formType is still null here, so the NA controls are always
		// built on first creation.
		initParameterDependentControls(null, null, null, null, null,
				null, null, null, null, null);
	}

	public void initParameterDependentControls(String[] databasesToCreate,
			String userName, String userPassword, String hostName,
			String port, ClassLoader driverClassLoader, String sysPassword,
			String systemPassword, String adminName, String adminPassword) {

		// A successful creation counts only for the same databases on the same server.
		if (!Arrays.equals(databasesToCreate, this.databasesToCreate)
				|| !Arrays.equals(new String[] { hostName, port }, new String[] { this.hostName, this.port }))
			databasesCreated = false;

		// The comparison above must read the old fields, so it has to run before these
		// assignments. Only the database list, host and port count there; a new user name, admin
		// name or password keeps a previous success.
		this.databasesToCreate = databasesToCreate;
		this.userName = userName;
		this.userPassword = userPassword;
		this.hostName = hostName;
		this.port = port;
		this.driverClassLoader = driverClassLoader;
		this.sysPassword = sysPassword;
		this.systemPassword = systemPassword;
		this.adminName = adminName;
		this.adminPassword = adminPassword;
		
		panel.setErrorMessage(null);
		panel.setMessage(null, IMessageProvider.ERROR);
		panel.setMessage(null, IMessageProvider.WARNING);

		FormType oldFormType = formType;
		// For example, null gives NA, new String[0] gives None, and {"orcl"} gives Real.
		formType = databasesToCreate == null ? FormType.NA : databasesToCreate.length == 0 ? FormType.None : FormType.Real;
		
		// With an unchanged kind nothing is rebuilt or requested here, but the stored values take
		// effect at the next panelActivated.
		if (formType != oldFormType) {
			removeParameterDependentControlsFromSubPanel();
			
			if (formType == FormType.NA)
				createParameterDependentControlsForNA();
			else if (formType == FormType.None)
				createParameterDependentControlsForNone();
			else if (formType == FormType.Real) {
				createParameterDependentControlsForReal();
				// A hidden panel waits for panelActivated to request the run.
				if (panel.isVisible()) {
					requestCreateDatabases();
				}
			}
				
			topContainer.layout();
			
			// The relayout of the ancestors is handed to executeInSWTThreadLater after the local
			// layout call.
			executeInSWTThreadLater(new Runnable() {
				public void run() {
					PanelUtil.relayoutAncestors(topContainer);
				}
			});
		}
	}

	private void removeParameterDependentControlsFromSubPanel() {
		PanelUtil.removeCompositeChildren(topContainer,
				parameterIndependentControlsCount);
	}

	private void createParameterDependentControlsForNA() {
		naLabel = new Label(topContainer, SWT.WRAP);
		naLabel.setText(MessageFormat.format(
						Messages.DatabasesCreationProgressSubPanel_creation_not_requested_FMT,
						"Oracle", PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID)));
		
		// No databases were requested, so the page stays incomplete and the label points to the
		// Back button.
		panel.setPageComplete(false);
	}

	private void createParameterDependentControlsForNone() {
		noopLabel = new Label(topContainer, SWT.WRAP);
		noopLabel.setText(MessageFormat.format(
						Messages.DatabasesCreationProgressSubPanel_databases_already_exist_FMT,
						"Oracle", PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID)));
		
		// None is the only kind for which isSkippable returns true, and the page is complete
		// without a run.
		panel.setPageComplete(true);
	}

	private void createParameterDependentControlsForReal() {
		Label label = new Label(topContainer, SWT.NONE);
		Font font = label.getFont();
		// The bold font is a new SWT resource built from the label's first FontData, so it is
		// disposed with the label.
		final Font boldFont = new Font(font.getDevice(),
				font.getFontData()[0].getName(),
				font.getFontData()[0].getHeight(), SWT.BOLD);
		label.setFont(boldFont);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		label.setText(MessageFormat.format(
						Messages.DatabasesCreationProgressSubPanel_Progress_creating_databases_FMT,
						"Oracle"));

		new Label(topContainer, SWT.NONE);

		// create database log
		creatingDBLogEnabledColor = new Color(display, 0, 0, 0);
		creatingDBLogDisabledColor = new Color(display, 128, 128, 128);

		creatingDBLog = new Text(topContainer, SWT.WRAP | SWT.V_SCROLL
				| SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
		final Color enabledColor = creatingDBLogEnabledColor;
		final Color disabledColor = creatingDBLogDisabledColor;
		creatingDBLog.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				enabledColor.dispose();
				disabledColor.dispose();
			}
		});
		creatingDBLog.setEnabled(false);
		creatingDBLog.setForeground(creatingDBLogDisabledColor);
		creatingDBLog
				.setText(Messages.DatabasesCreationProgressSubPanel_progress_display);
		TableWrapData creatingDBLogGridData = PanelUtil
				.createVBoxTableWrapData(SWT.CENTER);
		// Fixed 120-pixel height so the log scrolls rather than stretching the page.
		creatingDBLogGridData.heightHint = 120;
		creatingDBLog.setLayoutData(creatingDBLogGridData);

		new Label(topContainer, SWT.NONE);

		nextStepLabel = new Label(topContainer, SWT.WRAP);
		nextStepLabel.setText(""); //$NON-NLS-1$

		// Completion is decided only by the outcome of createDatabases.
		panel.setPageComplete(false);
	}

	public void setControlsData() {
	}

	protected void setControlsDisabled() {
		creatingDBLog.setEnabled(false);
	}

	public boolean isSkippable() {
		if (formType == FormType.None)
			return true;
		return false;
	}

	@Override
	public void panelActivated() {
		super.panelActivated();
		
		if (formType == FormType.Real) {
			requestCreateDatabases();
		}
	}

	private void requestCreateDatabases() {
		executeInSWTThreadLater(new Runnable() {
			public void run() {
				startCreateDatabases();
			}
		});
	}

	private void startCreateDatabases() {
		// Both panelActivated and a visible Real init can request a start. This flag keeps a
		// second run from starting while one is active. It is cleared only in the final UI
		// runnable, after creation ends. After a run that succeeded, none starts again.
		if (databaseCreationRunning || databasesCreated)
			return;

		databaseCreationRunning = true;

		// Collected before the thread starts, so only the buttons enabled now are disabled and
		// later enabled again.
		final Collection<Control> buttons = PanelUtil
				.findEnabledButtons(panel.getControl().getShell());

		Runnable task = new Runnable() {
			public void run() {
				// Disable all enabled buttons,
				// set the wait cursor
				executeInSWTThread(new Runnable() {
					public void run() {
						for (Control button : buttons)
							button.setEnabled(false);

						Shell shell = panel.getControl().getShell();
						Display display = shell.getDisplay();
						shell.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));
					}
				});
				
				// Runs on the background thread; the calls before and after it wait for nothing
				// but the UI runnables they post.
				createDatabases();
				
				// Enable the buttons again,
				// reset the cursor
				executeInSWTThread(new Runnable() {
					public void run() {
						for (Control button : buttons)
							button.setEnabled(true);

						Shell shell = panel.getControl().getShell();
						shell.setCursor(null);

						// Cleared after databasesCreated was set in createDatabases, so a request
						// arriving now sees the success and returns.
						databaseCreationRunning = false;
					}
				});
			}
		};

		new Thread(task, "Oracle databases creation thread").start();
	}

	private void createDatabases() {
		// One log file per run; every progress line shown on screen is also written here, and the
		// writer is closed when the loop and the final UI update are done.
		final PrintWriter logWriter = Util.createLogWriter("oracle");
		
		executeInSWTThread(new Runnable() {
			public void run() {
				creatingDBLog.setText(""); //$NON-NLS-1$
				creatingDBLog.setEnabled(true);
				creatingDBLog.setForeground(creatingDBLogEnabledColor);
			}
		});
			
		Log.log("Create databases"); //$NON-NLS-1$
		
		String errorMessage = null;

		// Order follows the array, and the first failure ends the loop, leaving later databases
		// unattempted.
		for (final String databaseName : databasesToCreate) {
			final String logString1 = MessageFormat.format(
					Messages.OracleDatabasesCreationProgressSubPanel_Progress_creating_database_FMT,
					databaseName);

			logWriter.println(logString1);
			executeInSWTThread(new Runnable() {
				public void run() {
					creatingDBLog.append(logString1);
				}
			});
			
			Log.log("Create databases =>"); //$NON-NLS-1$
			Log.log("databaseName = " + databaseName); //$NON-NLS-1$
			Log.log("userName = " + userName); //$NON-NLS-1$
			Log.log("adminName = " + adminName); //$NON-NLS-1$
			Log.log("hostName = " + hostName); //$NON-NLS-1$
			Log.log("port = " + port); //$NON-NLS-1$

			// A null return means success; otherwise the returned text is the error reported in
			// the log and in the widget.
			errorMessage = OracleUtil.createDatabase(databaseName, 
					sysPassword, 
					systemPassword,
					userName,
					userPassword, adminName,
					adminPassword, hostName, port,
					driverClassLoader, logWriter);

			// On success this is " " + done text + "\n"; on failure it is " " + failed text + "\n"
			// + the error. It follows logString1 on the same widget line, because logString1 is
			// appended without a newline.
			final String logString2 = " "
					+ (errorMessage != null ? (Messages.DatabasesCreationProgressSubPanel_failed
							+ "\n" + errorMessage) : (Messages.DatabasesCreationProgressSubPanel_done + "\n")); //$NON-NLS-1$ //$NON-NLS-2$
			logWriter.print(logString2);
			
			executeInSWTThread(new Runnable() {
				public void run() {
					creatingDBLog.append(logString2);
				}
			});

			if (errorMessage != null)
				break;
		}

		// Holds only when no call returned an error.
		final boolean success = errorMessage == null;
		
		if (success)
			logWriter
					.println(Messages.DatabasesCreationProgressSubPanel_creation_successful);

		executeInSWTThread(new Runnable() {
			public void run() {
				if (success)
					creatingDBLog
							.append(Messages.DatabasesCreationProgressSubPanel_creation_successful);


				// Success points to the Next button, failure to the Back button so the settings
				// can be changed.
				nextStepLabel
						.setText(success ? MessageFormat.format(
								Messages.DatabasesCreationProgressSubPanel_databases_exist_FMT,
								PanelUtil.findButtonLabel(
										topContainer.getShell(),
										IDialogConstants.NEXT_ID))
								: MessageFormat.format(
										Messages.DatabasesCreationProgressSubPanel_edit_settings_FMT,
										PanelUtil.findButtonLabel(
												topContainer.getShell(),
												IDialogConstants.BACK_ID)));
				PanelUtil.relayoutAncestors(nextStepLabel);
				
				// A failure leaves this false, so the next activation retries; a success blocks
				// further runs until the databases, host or port change.
				databasesCreated = success;
				panel.setPageComplete(success);
			}
		});

		logWriter.close();
	}
}
