/*
 * Shows the databases-creation request step for the chosen database type. initPanelControls clears
 * the previous content, picks a sub panel by type string and fills it. The typed
 * initPanelControlsFor methods then hand it the data directory or connection details, but only if
 * the current sub panel matches that type. Unlike the progress step, Derby gets a real request sub
 * panel here, fed with its data directory and the databases to delete.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.ProfileJobData;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.ISubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.ToBeDoneSubPanel;

import org.eclipse.swt.widgets.Composite;

/**
 * Panel for the databases creation request. The class decides which sub panel
 * to show according to the selected database type.
 */
public class DatabasesCreationRequestPanel extends AbstractFlexiblePanel {

	/**
	 * Assigned by the constructor and used by the database choice panel to rebuild this step on
	 * every selection.
	 */
	protected static DatabasesCreationRequestPanel instance;
	protected String databaseType;

	public DatabasesCreationRequestPanel() {
		super(Messages.DatabasesCreationRequestPanel_Name);
		instance = this;
	}

	public void createControl(Composite parent) {
		toolkit = getFormToolkit();
		topContainer = PanelUtil.createTopComposite(toolkit, parent);
		setControl(topContainer);
	}

	/**
	 * Each call replaces the sub panel, so values passed earlier through the initPanelControlsFor
	 * methods are lost and must be passed again after a type change.
	 */
	protected void initPanelControls(String databaseType, boolean readOnly) {

		this.databaseType = databaseType;
		this.readOnly = readOnly;

		PanelUtil.removeCompositeChildren(topContainer);
		topContainer.layout(); // eliminates components contained within topContainer that are marked for disposal.

		profile = getCustomPanelData().getProfile();
		pjd = ProfileJobData.get(getCustomPanelData());

		// Instantiate a panel of the relevant type
		String defaultTitle  = Messages.DatabasesCreationRequestPanel_databases_creation_request;
		// Unknown types fall back to a ToBeDoneSubPanel, which none of the typed methods below
		// update.
		subPanelInstance = SubPanelFactory.getInstance(this, databaseType, defaultTitle);
		if (subPanelInstance == null)
			subPanelInstance = new ToBeDoneSubPanel(this, defaultTitle);

		subPanelInstance.createControls();
		subPanelInstance.setControlsData();
		topContainer.layout(); // lay out the newly created controls.
	}

	/**
	 * freshDataDir and databasesToDelete go straight to the Derby sub panel; while another type is
	 * active the call does nothing.
	 */
	protected void initPanelControlsForDerby(String dataDir, boolean freshDataDir, String[] databasesToDelete) {

		if (subPanelInstance instanceof DerbyDatabasesCreationRequestSubPanel)
			((DerbyDatabasesCreationRequestSubPanel) subPanelInstance).initParameterDependentControls(dataDir, freshDataDir, databasesToDelete);
	}

	/**
	 * Same guard for MySQL: if called while Derby is active, the connection details are dropped.
	 */
	protected void initPanelControlsForMySQL(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {

		if (subPanelInstance instanceof MySQLDatabasesCreationRequestSubPanel)
			((MySQLDatabasesCreationRequestSubPanel) subPanelInstance).initParameterDependentControls(databasesToCreate, userName, userPassword, hostName, port, driverClassLoader);
	}

	protected void initPanelControlsForDB2(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {

		if (subPanelInstance instanceof DB2DatabasesCreationRequestSubPanel)
			((DB2DatabasesCreationRequestSubPanel) subPanelInstance).initParameterDependentControls(databasesToCreate, userName, userPassword, hostName, port, driverClassLoader);
	}

	protected void initPanelControlsForOracle(String[] databasesToCreate, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {

		if (subPanelInstance instanceof OracleDatabasesCreationRequestSubPanel)
			((OracleDatabasesCreationRequestSubPanel) subPanelInstance).initParameterDependentControls(databasesToCreate, userName, userPassword, hostName, port, driverClassLoader);
	}

	// Get a panel instance.
	// A panel instance determine which pages are to be shown according to the selection of Radio Button.
	private static class SubPanelFactory {

		/**
		 * Matches the lowercase type strings held by DatabaseChoice; a null type throws
		 * NullPointerException.
		 */
		public static ISubPanel getInstance(AbstractPanel panel, String databaseType, String title) {

			if (databaseType.equals("derby")) {
				return new DerbyDatabasesCreationRequestSubPanel(panel);

			} else if (databaseType.equals("mysql")) {
				return new MySQLDatabasesCreationRequestSubPanel(panel);

			} else if (databaseType.equals("db2")) {
				return new DB2DatabasesCreationRequestSubPanel(panel);
			} else if (databaseType.equals("oracle")) {
				return new OracleDatabasesCreationRequestSubPanel(panel);
			} else
				return null;
		}
	}
}
