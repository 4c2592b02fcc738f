package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.ProfileJobData;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.ISubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.ToBeDoneSubPanel;

import org.eclipse.swt.widgets.Composite;

/**
 * This class decides how to set values in a panel according to the widget
 * selected.
 */
public class DatabasePropertiesPanel extends AbstractFlexiblePanel {

	/**
	 * Set by the constructor. DatabaseChoicePanel reaches this panel only through this field, so
	 * this panel must be constructed before a selection is made.
	 */
	protected static DatabasePropertiesPanel instance;
	protected DatabaseChoice databaseChoice;

	public DatabasePropertiesPanel() {
		super(Messages.DatabasePropertiesPanel_Name);
		instance = this;
	}

	public void createControl(Composite parent) {
		toolkit = getFormToolkit();
		topContainer = PanelUtil.createTopComposite(toolkit, parent);
		setControl(topContainer);
	}

	/*
	 * this method does the following: Use the information from the state,
	 * determine which additional panels to present, remove any existing
	 * controls, and creates a sub-panel instance, and sets initial data for
	 * the controls on the sub panel
	 */
	protected void initPanelControls(DatabaseChoice databaseChoice, boolean readOnly) {

		this.databaseChoice = databaseChoice;
		this.readOnly = readOnly;

		// Clears the sub panel of any earlier choice, so changing the selection replaces the
		// controls rather than adding to them.
		PanelUtil.removeCompositeChildren(topContainer);
		topContainer.layout(); // force a layout to eliminate components contained within topContainer that are marked for disposal.

		profile = getCustomPanelData().getProfile();
		pjd = ProfileJobData.get(getCustomPanelData());

		// Instantiate a panel of the relevant type
		String defaultTitle = Messages.DatabasePropertiesPanel_database_server_configuration;
		// Returns null for OTHER_DB, which then gets the placeholder sub panel.
		subPanelInstance = SubPanelFactory.getInstance(this, databaseChoice, defaultTitle);
		if (subPanelInstance == null)
			subPanelInstance = new ToBeDoneSubPanel(this, defaultTitle);

		// Controls must exist before setControlsData fills them.
		subPanelInstance.createControls();
		subPanelInstance.setControlsData();
		topContainer.layout(); // lay out the newly created controls.
	}

	// Get a panel instance.
	// A panel instance determine which pages are to be shown according to the selection of Radio Button.
	private static class SubPanelFactory {

		public static ISubPanel getInstance(AbstractFlexiblePanel panel, DatabaseChoice databaseChoice, String title) {

			// DatabaseChoice does not override equals, so these comparisons match only the shared
			// constants.
			if (databaseChoice.equals(DatabaseChoice.DB2_INSTALLED)) {
				return new DB2PropertiesSubPanel(panel);
			} else if (databaseChoice.equals(DatabaseChoice.DERBY_TO_INSTALL)) {
				return new DerbyPropertiesSubPanel(panel);
			} else if (databaseChoice.equals(DatabaseChoice.MYSQL_INSTALLED)) {
				return new MySQLPropertiesSubPanel(panel);
			} else if (databaseChoice.equals(DatabaseChoice.ORACLE_INSTALLED)) {
				return new OraclePropertiesSubPanel(panel);
			} else
				return null;
		}
	}
}
