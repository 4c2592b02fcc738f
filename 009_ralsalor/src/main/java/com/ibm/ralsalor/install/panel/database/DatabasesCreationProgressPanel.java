/*
 * Shows the databases-creation progress step, whose content depends on the chosen database type.
 * initPanelControls, called from the database choice panel, discards the previous sub panel, picks
 * a new one by type string and fills it. The initPanelControlsFor methods then pass connection and
 * account details to that sub panel only when it is of the matching kind. The static instance
 * field lets other panels reach the most recently constructed panel.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.ProfileJobData;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.ISubPanel;
import com.ibm.ralsalor.install.panel.NoSettingsSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.ToBeDoneSubPanel;

import org.eclipse.swt.widgets.Composite;

/**
 * Panel for the progress of the databases creation. The class decides which
 * sub panel to show according to the selected database type.
 */
public class DatabasesCreationProgressPanel extends AbstractFlexiblePanel {

	/**
	 * Set in the constructor, so it is null until this panel is built and refers to the latest one
	 * if several are created.
	 */
	protected static DatabasesCreationProgressPanel instance;
	protected String databaseType;

	public DatabasesCreationProgressPanel() {
		super(Messages.DatabasesCreationProgressPanel_Name);
		instance = this;
	}

	public void createControl(Composite parent) {
		toolkit = getFormToolkit();
		topContainer = PanelUtil.createTopComposite(toolkit, parent);
		setControl(topContainer);
	}

	/**
	 * Uses topContainer, so createControl must have run before this is called.
	 */
	protected void initPanelControls(String databaseType, boolean readOnly) {

		this.databaseType = databaseType;
		this.readOnly = readOnly;

		PanelUtil.removeCompositeChildren(topContainer);
		topContainer.layout(); // eliminates components contained within topContainer that are marked for disposal.

		profile = getCustomPanelData().getProfile();
		pjd = ProfileJobData.get(getCustomPanelData());

		// Instantiate a panel of the relevant type
		String defaultTitle = Messages.DatabasesCreationProgressPanel_databases_creation_progress;
		// For "derby" the sub panel only shows a skip message; any type outside the four gets a
		// ToBeDoneSubPanel placeholder.
		subPanelInstance = SubPanelFactory.getInstance(this, databaseType, defaultTitle);
		if (subPanelInstance == null)
			subPanelInstance = new ToBeDoneSubPanel(this, defaultTitle);

		subPanelInstance.createControls();
		subPanelInstance.setControlsData();
		topContainer.layout(); // lay out the newly created controls.
	}

	protected void initPanelControlsForMySQL(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader, String[] allowedClientHostNames, String adminName, String adminPassword) {

		// Does nothing unless the current sub panel is the MySQL one, for example after the type
		// was switched to DB2; initPanelControls with "mysql" must run first.
		if (subPanelInstance instanceof MySQLDatabasesCreationProgressSubPanel)
			((MySQLDatabasesCreationProgressSubPanel) subPanelInstance).initParameterDependentControls(databasesToCreate, userName, userPassword, hostName, port, driverClassLoader, allowedClientHostNames, adminName, adminPassword);
	}

	protected void initPanelControlsForDB2(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader, String instanceName, String adminName, String adminPassword) {

		// Same guard for DB2: the instanceName and admin credentials reach the sub panel only
		// while DB2 is the active type.
		if (subPanelInstance instanceof DB2DatabasesCreationProgressSubPanel)
			((DB2DatabasesCreationProgressSubPanel) subPanelInstance).initParameterDependentControls(databasesToCreate, userName, userPassword, hostName, port, driverClassLoader, instanceName, adminName, adminPassword);
	}

	protected void initPanelControlsForOracle(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader, String sysPassword, String systemPassword, String adminName, String adminPassword) {

		if (subPanelInstance instanceof OracleDatabasesCreationProgressSubPanel)
			((OracleDatabasesCreationProgressSubPanel) subPanelInstance).initParameterDependentControls(databasesToCreate, userName, userPassword, hostName, port, driverClassLoader, sysPassword, systemPassword, adminName, adminPassword);
	}

	// Get a panel instance.
	// A panel instance determine which pages are to be shown according to the selection of Radio Button.
	private static class SubPanelFactory {

		/**
		 * A null databaseType throws NullPointerException here, since the string literal is on the
		 * right of equals.
		 */
		public static ISubPanel getInstance(AbstractPanel panel, String databaseType, String title) {

			if (databaseType.equals("derby")) {
				return new NoSettingsSubPanel(panel, title, Messages.DatabasesCreationProgressPanel_skip_this_panel);

			} else if (databaseType.equals("mysql")) {
				return new MySQLDatabasesCreationProgressSubPanel(panel);

			} else if (databaseType.equals("db2")) {
				return new DB2DatabasesCreationProgressSubPanel(panel);
			} else if (databaseType.equals("oracle")) {
				return new OracleDatabasesCreationProgressSubPanel(panel);
			} else
				return null;
		}
	}
}
