/*
 * Shows the progress of creating DB2 databases and runs the creation. A caller supplies the
 * databases and connection settings through initParameterDependentControls, which chooses one of
 * three forms and rebuilds the controls that follow the parameter-independent ones. In the Real
 * form, creation is requested on activation, or immediately if the panel is visible;
 * startCreateDatabases runs createDatabases on a worker thread while the shell's enabled buttons
 * are disabled and a wait cursor shows. Every widget update from the worker is passed through
 * executeInSWTThread, and two flags stop a second run or a rerun after success.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.DB2Util;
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

public class DB2DatabasesCreationProgressSubPanel extends AbstractSubPanel {

	private String[] databasesToCreate;  // if null, panel should show that it is not applicable
	/**
	 * Connection and credential values are kept here so the worker thread can pass them to
	 * DB2Util.createDatabase.
	 */
	private String userName, userPassword;
	private String hostName, port;
	private ClassLoader driverClassLoader;
	private String instanceName, adminName, adminPassword;
	
	private int parameterIndependentControlsCount;  // Must be initialized before parameter-dependent controls are created
	private FormType formType;
	
	private enum FormType {
		NA,   // not applicable: 'databases to create' was not initialized
		None, // 'databases to create' is an empty array: this can be returned during panel display
		Real  // 'databases to create' is a non-empty array
	}
	
	private Label naLabel;
	
	private Label noopLabel;
	
	/**
	 * Created anew each time the Real form is built, and disposed when the log Text is disposed.
	 */
	private Color creatingDBLogEnabledColor, creatingDBLogDisabledColor;
	private Text creatingDBLog;
	
	private Label nextStepLabel;
	
	/**
	 * Set in startCreateDatabases and cleared in an SWT-thread runnable once the worker has
	 * finished.
	 */
	private boolean databaseCreationRunning;
	private boolean databasesCreated;  // the creation succeeded for the current databases and server
	
	public DB2DatabasesCreationProgressSubPanel(AbstractPanel panel) {
		super(panel);
	}

	@Override
	public void createControls() {		
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		
		// Children present at this point survive every rebuild;
		// removeParameterDependentControlsFromSubPanel removes only those added after them.
		parameterIndependentControlsCount = topContainer.getChildren().length;
		
		// formType starts null, so this all-null call always differs from it and builds the NA
		// form.
		initParameterDependentControls(null, null, null, null, null, null, null, null, null);
	}
	
	public void initParameterDependentControls(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader, String instanceName, String adminName, String adminPassword) {
		
		// A successful creation counts only for the same databases on the same server.
		if (!Arrays.equals(databasesToCreate, this.databasesToCreate)
				|| !Arrays.equals(new String[] { hostName, port, instanceName }, new String[] { this.hostName, this.port, this.instanceName }))
			databasesCreated = false;
		
		// Make sure we record all of the parameters
		this.databasesToCreate = databasesToCreate;
		this.userName = userName;
		this.userPassword = userPassword;
		this.hostName = hostName;
		this.port = port;
		this.driverClassLoader = driverClassLoader;
		this.instanceName = instanceName;
		this.adminName = adminName;
		this.adminPassword = adminPassword;
		
		panel.setErrorMessage(null);
		panel.setMessage(null, IMessageProvider.ERROR);
		panel.setMessage(null, IMessageProvider.WARNING);
		
		// Example: moving from {"A"} to {"A", "B"} keeps the Real form, so nothing is rebuilt, but
		// the databasesCreated reset above still forces a new creation run.
		FormType oldFormType = formType;
		formType = 
				databasesToCreate == null ? FormType.NA :
					databasesToCreate.length == 0 ? FormType.None :
						FormType.Real;
		if (formType != oldFormType) {  // If the type of form has changed, we must re-create the controls for the new case
			removeParameterDependentControlsFromSubPanel();
			
			if (formType == FormType.NA)
				createParameterDependentControlsForNA();
			else if (formType == FormType.None)
				createParameterDependentControlsForNone();
			else if (formType == FormType.Real) {
				createParameterDependentControlsForReal();
				
				// If the panel is currently visible and we have to create all of the databases, we have to start the database creation *now*.
				// It might already be running, though, which is also fine: startCreateDatabases() should stay idempotent.
				if (panel.isVisible())
					requestCreateDatabases();
			}
			
			topContainer.layout();
			// The ancestors are relaid out in a later SWT-thread run instead of immediately.
			executeInSWTThreadLater(new Runnable() {
				@Override
				public void run() {
					PanelUtil.relayoutAncestors(topContainer);
				}
			});
		}
	}
	
	private void removeParameterDependentControlsFromSubPanel() {
		PanelUtil.removeCompositeChildren(topContainer, parameterIndependentControlsCount);
	}
	
	private void createParameterDependentControlsForNA() {
		naLabel = new Label(topContainer, SWT.WRAP);
		// Points the user to the Back button, using its actual label, and blocks the page.
		naLabel.setText(MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_creation_not_requested_FMT, new Object[] {
				"DB2",  //$NON-NLS-1$
				PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID)
		}));
		
		panel.setPageComplete(false);
	}

	private void createParameterDependentControlsForNone() {
		noopLabel = new Label(topContainer, SWT.WRAP);
		// Nothing needs creating, so the page is complete and isSkippable returns true.
		noopLabel.setText(MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_databases_already_exist_FMT, new Object[] {
				"DB2",  //$NON-NLS-1$
				PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID)
		}));
		
		panel.setPageComplete(true);
	}
	
	private void createParameterDependentControlsForReal() {
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// Separate bold font, disposed with the title label.
		final Font boldFont = new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
	    title.setFont(boldFont);
		title.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		title.setText(MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_Progress_creating_databases_FMT, new Object[] {
				"DB2" //$NON-NLS-1$
		}));
		new Label(topContainer, SWT.NONE);
		
		// Black text for an active log and grey for a disabled one.
		creatingDBLogEnabledColor = new Color(display, 0, 0, 0);
		creatingDBLogDisabledColor = new Color(display, 128, 128, 128);
		creatingDBLog = new Text(topContainer, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		final Color enabledColor = creatingDBLogEnabledColor, disabledColor = creatingDBLogDisabledColor;
		creatingDBLog.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				enabledColor.dispose();
				disabledColor.dispose();
			}
		});
		// The log starts disabled and grey, holding placeholder text until createDatabases clears
		// it.
		creatingDBLog.setEnabled(false);
		creatingDBLog.setForeground(creatingDBLogDisabledColor);
		creatingDBLog.setText(Messages.DatabasesCreationProgressSubPanel_progress_display);
		TableWrapData data = PanelUtil.createVBoxTableWrapData(SWT.CENTER);
		// Fixed height for the scrolling log area.
		data.heightHint = 120;
		creatingDBLog.setLayoutData(data);
		
		new Label(topContainer, SWT.NONE);
		
		nextStepLabel = new Label(topContainer, SWT.WRAP);
		// Left empty until createDatabases fills it with the next-step hint.
		nextStepLabel.setText("");
		
		panel.setPageComplete(false);
	}

	@Override
	public void setControlsData() {}

	@Override
	protected void setControlsDisabled() {
		creatingDBLog.setEnabled(false);
	}

	@Override
	public boolean isSkippable() {
		// Only the None form, where nothing needs creating, is skippable.
		if (formType == FormType.None)
			return true;
		else
			return false;
	}
	
	@Override
	public void panelActivated() {
		super.panelActivated();
		// Creation is requested on every activation in the Real form. The running flag stops a
		// second run, and the created flag a run after one that succeeded.
		if (formType == FormType.Real)
			requestCreateDatabases();
	}
	
	/**
	 * Schedules startCreateDatabases() to run later in the SWT thread.
	 */
	private void requestCreateDatabases() {
		// Defers the start so that it runs later in the SWT thread rather than during the current
		// call.
		executeInSWTThreadLater(new Runnable() {
			@Override
			public void run() {
				startCreateDatabases();
			}
		});
	}
	
	private void startCreateDatabases() {
		// Both flags are read and set in the SWT thread, since this method runs only through
		// requestCreateDatabases.
		if (databaseCreationRunning || databasesCreated)
			return;  // already running, or done
		
		databaseCreationRunning = true;
		
		// Only the buttons enabled before the run are captured, so only those are re-enabled
		// afterwards.
		final Collection<Control> buttons = PanelUtil.findEnabledButtons(panel.getControl().getShell());
		
		Runnable task = new Runnable() {
			@Override
			public void run() {
				executeInSWTThread(new Runnable() {
					@Override
					public void run() {
						for (Control b : buttons) {
							b.setEnabled(false);
						}
						Shell shell = panel.getControl().getShell();
						Display display = shell.getDisplay();
						shell.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));
					}
				});
				
				// Runs on the worker thread; its widget updates go through executeInSWTThread.
				createDatabases();
				
				executeInSWTThread(new Runnable() {
					@Override
					public void run() {
						for (Control b : buttons) {
							b.setEnabled(true);
						}
						Shell shell = panel.getControl().getShell();
						shell.setCursor(null);
						
						// Cleared after the buttons are restored; a later activation starts a new
						// run only if databasesCreated is still false.
						databaseCreationRunning = false;
					}});
			}
		};
		
		new Thread(task, "DB2 databases creation thread").start();
	}

	private void createDatabases() {
		// Gets the same progress lines as the on-screen log and is closed at the end of this
		// method.
		PrintWriter logWriter = Util.createLogWriter("db2");
		
		executeInSWTThread(new Runnable() {
			@Override
			public void run() {
				creatingDBLog.setText("");
				creatingDBLog.setEnabled(true);
				creatingDBLog.setForeground(creatingDBLogEnabledColor);
			}
		});
		
		Log.log("Create databases");
		String errorMessage = null;
		// Creation stops at the first failure. Example: with ["A", "B", "C"] and B failing, A
		// shows done, B shows failed with its message, and C is never attempted.
		for (String databaseName : databasesToCreate) {
			final String creatingLine = MessageFormat.format(Messages.DB2DatabasesCreationProgressSubPanel_Progress_creating_database_FMT, new Object[] {
					databaseName
			});
			logWriter.println(creatingLine);
			executeInSWTThread(new Runnable() {
				@Override
				public void run() {
					creatingDBLog.append(creatingLine);
				}});

			Log.log("Create databases =>");
			Log.log("databaseName = "+databaseName);
			Log.log("userName = "+userName);
			Log.log("adminName = "+adminName);
			Log.log("hostName = "+hostName);
			Log.log("port = "+port);
			errorMessage = DB2Util.createDatabase(databaseName, null, userName, userPassword, adminName, adminPassword, instanceName,
					hostName, port, driverClassLoader, logWriter);
			// Either " done" followed by a newline, or " failed", a newline and DB2Util's error
			// text.
			final String resultLine = " " + ((errorMessage != null) ? Messages.DatabasesCreationProgressSubPanel_failed + "\n" + errorMessage : Messages.DatabasesCreationProgressSubPanel_done + "\n");
			logWriter.print(resultLine);
			executeInSWTThread(new Runnable() {
				@Override
				public void run() {
					creatingDBLog.append(resultLine);
				}});
			
			if (errorMessage != null)
				break;
		}
		
		// Success only when every listed database was created.
		final boolean success = errorMessage == null;
		if (success)
			logWriter.println(Messages.DatabasesCreationProgressSubPanel_creation_successful);
		
		executeInSWTThread(new Runnable() {
			@Override
			public void run() {
				if (success)
					creatingDBLog.append(Messages.DatabasesCreationProgressSubPanel_creation_successful);

				// On success the hint names the Next button; on failure it names the Back button,
				// so settings can be edited.
				nextStepLabel.setText(success ?
						MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_databases_exist_FMT, new Object[] {
								PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.NEXT_ID)
						}) :
						MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_edit_settings_FMT, new Object[] {
								PanelUtil.findButtonLabel(topContainer.getShell(), IDialogConstants.BACK_ID)
						}));
				PanelUtil.relayoutAncestors(nextStepLabel);
				
				// Success blocks any rerun, while a failure leaves databasesCreated false so the
				// next activation tries again.
				databasesCreated = success;
				panel.setPageComplete(success);
			}
		});
		
		logWriter.close();
	}
}
