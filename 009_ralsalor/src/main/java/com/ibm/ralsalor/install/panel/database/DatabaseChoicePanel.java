/*
 * Shows the first database page of the installer: a radio group that picks either a preinstalled
 * DB2, MySQL or Oracle server, or a Derby database to install. Each button is tagged in
 * controlProp with its DatabaseChoice. The selection listener reads that tag, writes the type and
 * preinstalled strings into the profile job user data, and rebuilds the properties, creation
 * request, creation progress, application server and multi-user panels through their static
 * instance fields, so those panels must already exist with their controls created. When the stored
 * choice is read-only, setInitialData restores it and disables the buttons.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.panel.AbstractChoicePanel;
import com.ibm.ralsalor.install.panel.ControlProperties;
import com.ibm.ralsalor.install.panel.MultiUserPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.appserver.AppServerPropertiesPanel;
import com.ibm.ralsalor.install.panel.internal.Log;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DatabaseChoicePanel extends AbstractChoicePanel {

	private Button mPreinstalledDatabase;
	private Button mrButtonDerbyToInst;
	private Button mrButtonDB2;
	private Button mrButtonMySQL;
	private Button mrButtonOracle;

	/**
	 * Maps each button to its DatabaseChoice tag in both directions; the parent "use preinstalled"
	 * button is tagged null, so selecting it alone rebuilds no other panel.
	 */
	private ControlProperties controlProp;

	public DatabaseChoicePanel() {
		super(Messages.DatabaseChoicePanel_Name);
		controlProp = new ControlProperties();
	}

	/**
	 * Creates the top container of the panel and the radio buttons for the
	 * database choice inside it.
	 */
	public void createControl(Composite parent) {

		toolkit = getFormToolkit();
		topContainer = PanelUtil.createTopComposite(toolkit, parent);
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls();
		setControl(topContainer);
	}

	@Override
	protected void createPanelControls() {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());

		final Label labelDatabaseChoice = new Label(topContainer, SWT.NONE);
		FontData fd = labelDatabaseChoice.getFont().getFontData()[0];
		// A Font created here is a system resource that SWT does not free by itself, so the
		// dispose listener below releases it together with the label.
		final Font myFont = new Font(labelDatabaseChoice.getFont().getDevice(), fd.getName(), fd.getHeight(), SWT.BOLD);
		labelDatabaseChoice.setFont(myFont);
		labelDatabaseChoice.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				myFont.dispose();
			}
		});
		labelDatabaseChoice.setText(Messages.DatabaseChoicePanel_database_choice);

		new Label(topContainer, SWT.NONE); // empty line

		// Contained within the topContainer

		mPreinstalledDatabase = new Button(topContainer, SWT.RADIO);
		controlProp.add(mPreinstalledDatabase, null);
		mPreinstalledDatabase.setText(Messages.DatabaseChoicePanel_use_preinstalled);
		mPreinstalledDatabase.addSelectionListener(new MyListener());

		// a composite to hold the following inside:
		Composite compositePreInstall = new Composite(topContainer, SWT.NONE);
		compositePreInstall.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout preinstalledGridLayout = new GridLayout();
		preinstalledGridLayout.marginHeight = 5; 
		preinstalledGridLayout.marginWidth = 5; 
		preinstalledGridLayout.numColumns = 1;
		preinstalledGridLayout.marginLeft = 25;
		compositePreInstall.setLayout(preinstalledGridLayout);

		// SWT keeps radio buttons exclusive only among siblings of one parent, so the three
		// product buttons in compositePreInstall form a group separate from the preinstalled and
		// Derby buttons, and the listener clears across groups by hand.
		mrButtonDB2 = new Button(compositePreInstall, SWT.RADIO);
		controlProp.add(mrButtonDB2, DatabaseChoice.DB2_INSTALLED);
		mrButtonDB2.setText(MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "IBM DB2 Enterprise Server Edition", "V9.7")); //$NON-NLS-1$  //$NON-NLS-2$
		mrButtonDB2.addSelectionListener(new MyListener());

		mrButtonMySQL = new Button(compositePreInstall, SWT.RADIO);
		controlProp.add(mrButtonMySQL, DatabaseChoice.MYSQL_INSTALLED);
		mrButtonMySQL.setText(MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "MySQL", "5.1")); //$NON-NLS-1$  //$NON-NLS-2$
		mrButtonMySQL.addSelectionListener(new MyListener());

		mrButtonOracle = new Button(compositePreInstall, SWT.RADIO);
		controlProp.add(mrButtonOracle, DatabaseChoice.ORACLE_INSTALLED);
		mrButtonOracle.setText(MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "Oracle 11g Standard/Enterprise Editions", "Release 1")); //$NON-NLS-1$  //$NON-NLS-2$
		mrButtonOracle.addSelectionListener(new MyListener());

		// Contained within the topContainer:
		mrButtonDerbyToInst = new Button(topContainer, SWT.RADIO);
		controlProp.add(mrButtonDerbyToInst, DatabaseChoice.DERBY_TO_INSTALL);
		mrButtonDerbyToInst.setText(MessageFormat.format(Messages.DatabaseChoicePanel_install_not_for_production_FMT, "Apache Derby 10.8 Release"));//$NON-NLS-1$ 
		mrButtonDerbyToInst.addSelectionListener(new MyListener());
	}
	
	/**
	 * Shared by all five radio buttons; it acts only on the button that became selected, aligns
	 * the two radio groups, then propagates the choice.
	 */
	private class MyListener extends SelectionAdapter {

		public MyListener() {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// exclude the 'false' event:
			if (((Button) e.getSource()).getSelection()) {

				// e.getSource() - the widget that fired this event

				Button button = (Button) e.getSource();
				// Null for the parent preinstalled button, in which case only the radio states are
				// adjusted and completeness is rechecked.
				DatabaseChoice value = (DatabaseChoice) controlProp.getTagByControl(button);

				try {

					// Picking Derby clears the three product buttons and the parent; picking DB2,
					// MySQL or Oracle checks the parent and clears Derby, since those sit in
					// another parent composite.
					if (button == mrButtonDerbyToInst) {
						mrButtonDB2.setSelection(false);
						mrButtonMySQL.setSelection(false);
						mrButtonOracle.setSelection(false);
						mPreinstalledDatabase.setSelection(false);
					} else if (button == mPreinstalledDatabase) {
						mrButtonDerbyToInst.setSelection(false);
					} else if (button == mrButtonDB2 || button == mrButtonMySQL || button == mrButtonOracle) {
						mPreinstalledDatabase.setSelection(true);
						mrButtonDerbyToInst.setSelection(false);
					}

					if (value != null) {

						if (value.equals(DatabaseChoice.DB2_INSTALLED) || value.equals(DatabaseChoice.MYSQL_INSTALLED) || value.equals(DatabaseChoice.ORACLE_INSTALLED) || value.equals(DatabaseChoice.DERBY_TO_INSTALL)) {
							// The properties and multi-user panels receive the DatabaseChoice
							// itself, the other three only its type string.
							DatabasePropertiesPanel.instance.initPanelControls(value, readOnly);
							DatabasesCreationRequestPanel.instance.initPanelControls(value.databaseType, readOnly);
							DatabasesCreationProgressPanel.instance.initPanelControls(value.databaseType, readOnly);
							AppServerPropertiesPanel.instance.initSomeControls(value.databaseType);
							MultiUserPanel.instance.initSomeControls(value);
						} else {
							throw new IllegalStateException();
						}

						if (value.databaseType.equals("db2") || value.databaseType.equals("mysql") || value.databaseType.equals("oracle") || value.databaseType.equals("derby")) { //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
							// These keys are what setInitialData reads back; choosing DB2, for
							// example, stores "db2" and "true".
							pjd.setUserData("user.database.selection", value.databaseType); //$NON-NLS-1$
							pjd.setUserData("user.database.preinstalled", value.preinstalled); //$NON-NLS-1$
						} else {
							throw new IllegalStateException();
						}

						Log.log("MainDBPanel - KEY =<" + "user.database.selection" + "> = <" + pjd.getUserData("user.database.selection") + ">");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
						Log.log("MainDBPanel - KEY =<" + "user.database.preinstalled" + "> = <" + pjd.getUserData("user.database.preinstalled") + ">");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
					}

					verifyComplete();
				} catch (Exception exception) {
					// A failure in any dependent panel is printed and swallowed, leaving the radio
					// states already changed above in place.
					exception.printStackTrace();
				}

			}
		}
	}

	/**
	 * Outside an install job, a stored pair equal to one of the four selectable choices makes the
	 * panel read-only; readOnly may also come from the superclass. In read-only mode the stored
	 * pair is looked up, its button selected, the dependent panels rebuilt as the listener would,
	 * and the buttons disabled.
	 */
	@Override
	public void setInitialData() {

		super.setInitialData();

		// Fill in the initial selection according to ProfileJobData
		if (!Util.isInstallJob(getCustomPanelData())) {

			String databaseType = pjd.getUserData("user.database.selection");
			String preinstalled = pjd.getUserData("user.database.preinstalled");

			// && binds tighter than ||, so this tests four type/flag pairs; ("derby", "true") or
			// missing values leave readOnly unchanged.
			if ("derby".equals(databaseType) && "false".equals(preinstalled) || "db2".equals(databaseType) && "true".equals(preinstalled) || "mysql".equals(databaseType) && "true".equals(preinstalled) || "oracle".equals(databaseType) && "true".equals(preinstalled)) {
				readOnly = true;
			}
		}

		if (readOnly) {

			String databaseType = pjd.getUserData("user.database.selection");
			String preinstalled = pjd.getUserData("user.database.preinstalled");

			// Throws IllegalArgumentException if readOnly is set while the stored pair is not in
			// the DatabaseChoice table.
			DatabaseChoice choice = DatabaseChoice.lookup(databaseType, preinstalled);

			// Button - widget
			Button button = (Button) controlProp.getControlByTag(choice);
			// SWT fires no selection event for a programmatic setSelection, so the panel updates
			// below repeat the listener's work.
			button.setSelection(true);

			DatabasePropertiesPanel.instance.initPanelControls(choice, readOnly);
			DatabasesCreationRequestPanel.instance.initPanelControls(choice.databaseType, readOnly);
			DatabasesCreationProgressPanel.instance.initPanelControls(choice.databaseType, readOnly);

			AppServerPropertiesPanel.instance.initSomeControls(choice.databaseType);
			MultiUserPanel.instance.initSomeControls(choice);

			// Disable the Controls !!!
			setControlsDisabled();
		}

		verifyComplete();
	}

	// Disable All the browsing options.
	// Don't disable the next button!
	private void setControlsDisabled() {
		mrButtonDerbyToInst.setEnabled(false);
		mPreinstalledDatabase.setEnabled(false);
		mrButtonDB2.setEnabled(false);
		mrButtonMySQL.setEnabled(false);
		mrButtonOracle.setEnabled(false);
	}

	@Override
	protected String verifyControlsData() {
		// The parent preinstalled button is not counted, so checking it without picking DB2, MySQL
		// or Oracle keeps the panel incomplete; "OK_STATUS" is the success value, anything else is
		// the no-database-type message.
		if (mrButtonDerbyToInst.getSelection() || mrButtonDB2.getSelection() || mrButtonMySQL.getSelection() || mrButtonOracle.getSelection()) {
			return "OK_STATUS";
		} else {
			return Messages.DatabaseChoicePanel_VE_no_database_type;
		}
	}
}
