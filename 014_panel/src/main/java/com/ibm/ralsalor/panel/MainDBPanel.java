/*
 * Lets the user choose how the database is provided: a preinstalled server of one of three kinds,
 * DERBY_TO_INSTALL, or manual setup. Each radio is registered in controlProp with its IServerType
 * tag, and the parent "pre-installed" radio with null. MyListener turns a selection into two
 * profile values, the database tag and a preinstalled flag, and has DBPropertiesPanel.instance
 * prepare its controls for that tag. setInitialData restores and locks the choice when offerings
 * are installed. performFinish merges the two stored values into one tag under DB_CHOOSEN.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.ralsalor.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class MainDBPanel extends AbstractChoicePanel {

	/**
	 * This profile key receives the merged tag in performFinish, where "derby" with "false"
	 * becomes derbyToInstall.
	 */
	protected final static String DB_CHOOSEN = "user.dbChoosen";

	/**
	 * The first key holds the stored database tag, and the second holds "true" or "false" for
	 * whether that database is preinstalled.
	 */
	private final static String myDBType = "user.database.selection";
	private final static String mDBPreinstalled = "user.database.preinstalled";

	private class MyListener extends SelectionAdapter {
		public MyListener() {
		}

		public void widgetSelected(SelectionEvent e) {
			// SWT sends selection events both to the radio being cleared and to the one being set.
			// Acting only when getSelection() is true handles each change once.
			if (((Button) e.getSource()).getSelection()) {
				Button button = (Button) e.getSource();
				String value = controlProp.getTagByControl(button);
				try {
					// The parent radio only enables the three sub-radios. Its tag is null, so
					// nothing is stored until one of them is chosen.
					if (button == mPreinstalledDatabase){
						//true when Use pre-installed database
						enablePreinstalledDatabases(true);
					}
					else if (button == mrButtonDerbyToInst || button == mButtonOther){
						enablePreinstalledDatabases(false);
						unselectPreinstalledDatabases();
					}
					if (value != null && value.length() != 0) {
						DBPropertiesPanel.instance.initPanelControls(value);
						String newValue = null;
						// For example, the Derby-install radio stores "derby" with "false", manual
						// setup stores "none" with "false", and the MySQL radio stores "mysql"
						// with "true".
						if (value.equals(IServerType.DERBY_TO_INSTALL)) {
							profile.setUserData(mDBPreinstalled, "false");
							newValue = IServerType.DERBY_INSTALLED;
						} else if (value.equals(IServerType.OTHER_DB)) {
							profile.setUserData(mDBPreinstalled, "false");
							newValue = value;
						} else {
							profile.setUserData(mDBPreinstalled, "true");
							newValue = value;
						}
						profile.setUserData(myDBType, newValue);
						Log.log("MainDBPanel - KEY =<"
								+ myDBType + "> = <"
								+ profile.getUserData(myDBType) + ">");
						Log.log("MainDBPanel - KEY =<"
								+ mDBPreinstalled + "> = <"
								+ profile.getUserData(mDBPreinstalled) + ">");
					}
					// This also runs for the parent radio, where verifyControlsData keeps
					// reporting NO_DB_SELECTED until a sub-radio is chosen.
					verifyComplete();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the three sub-radios change here; the parent radio stays as it is.
	 */
	private void enablePreinstalledDatabases(boolean enable){
		mrButtonDB2.setEnabled(enable);
		mrButtonMySQL.setEnabled(enable);
		mrButtonOracle.setEnabled(enable);
	}
	
	private void unselectPreinstalledDatabases(){
		mrButtonDB2.setSelection(false);
		mrButtonMySQL.setSelection(false);
		mrButtonOracle.setSelection(false);
	}
	
	private Button mPreinstalledDatabase;

	private Button mrButtonDerbyToInst;
	private Button mrButtonDB2;
	private Button mrButtonMySQL;
	private Button mrButtonOracle;

	private FriendlyMultilineLabel docLinkText;
	
	private Button mButtonOther;

	private ControlProperties controlProp;

	public MainDBPanel() {
		super(Messages.MainDBPanelName);
		controlProp = new ControlProperties();
	}

	@Override
	public void createControl(Composite parent) {
		// The two-column layout set here is replaced by the one-column layout that
		// createPanelControls installs on topContainer.
		toolkit = getFormToolkit();
		topContainer = toolkit.createComposite(parent);
		topContainer.setLayout(new GridLayout(2, false));
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls();

		setControl(topContainer);
	}

	@Override
	protected void createPanelControls() {

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		topContainer.setLayout(gridLayout);

		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// This is a bold copy of the default font, a new OS resource that is freed when the title
		// label is disposed.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0]
				.getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(newFont);
		title.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				newFont.dispose();
			}
		});
		title.setText("Database choice");

		new Label(topContainer, SWT.NONE); // empty

		mPreinstalledDatabase = new Button(topContainer, SWT.RADIO);
		controlProp.add(mPreinstalledDatabase, null);
		mPreinstalledDatabase.setText("Use pre-installed database server (should be running)");
		mPreinstalledDatabase.addSelectionListener(new MyListener());
		
		Composite compositePreInstall = new Composite(topContainer, SWT.NONE);
		GridLayout preinstalledGridLayout = new GridLayout();
		preinstalledGridLayout.marginHeight = 5;
		preinstalledGridLayout.marginWidth = 5;
		preinstalledGridLayout.numColumns = 1;
		// The left margin indents the sub-radios under the parent radio.
		preinstalledGridLayout.marginLeft = 25;
		compositePreInstall.setLayout(preinstalledGridLayout);
		
		mrButtonDB2 = new Button(compositePreInstall, SWT.RADIO);
		controlProp.add(mrButtonDB2, IServerType.DB2_INSTALLED);
		mrButtonDB2.setText("IBM DB2 Enterprise Server Edition V9.7 and later");
		mrButtonDB2.addSelectionListener(new MyListener());
		// The sub-radios start disabled; only selecting the parent radio enables them.
		mrButtonDB2.setEnabled(false);
		
		mrButtonMySQL = new Button(compositePreInstall, SWT.RADIO);
		controlProp.add(mrButtonMySQL, IServerType.MYSQL_INSTALLED);
		mrButtonMySQL.setText("MySQL 5.1 and later");
		mrButtonMySQL.addSelectionListener(new MyListener());
		mrButtonMySQL.setEnabled(false);
		
		mrButtonOracle = new Button(compositePreInstall, SWT.RADIO);
		controlProp.add(mrButtonOracle, IServerType.ORACLE_INSTALLED);
		mrButtonOracle.setText("Oracle 11g Standard/Entreprise Editions Release 1 and later");
		mrButtonOracle.addSelectionListener(new MyListener());
		mrButtonOracle.setEnabled(false);
		
		mrButtonDerbyToInst = new Button(topContainer, SWT.RADIO);
		controlProp.add(mrButtonDerbyToInst, IServerType.DERBY_TO_INSTALL);
		mrButtonDerbyToInst.setText("Install Apache Derby 10.5 Release (not for production use)");
		mrButtonDerbyToInst.addSelectionListener(new MyListener());

		mButtonOther = new Button(topContainer, SWT.RADIO);
		controlProp.add(mButtonOther, IServerType.OTHER_DB);
		mButtonOther.setText("Setup database manually");
		mButtonOther.addSelectionListener(new MyListener());
		
		new Label(topContainer, SWT.NONE); // empty
		new Label(topContainer, SWT.NONE); // empty
		

		Link link = new Link(topContainer, SWT.NONE);
		link.setText("Click <A>here</A> to see all available documentation.");
		link.addListener(SWT.Selection, new Listener() {
	        public void handleEvent(Event event) {
	         Program.launch(IDocumentation.DOCUMENTATION_LINK);
	        }
	      });
		// Shows the address again as read-only StyledText, whose text can be selected, beside the
		// clickable link.
		docLinkText = new FriendlyMultilineLabel(topContainer, SWT.NULL);
		docLinkText.init("(" + IDocumentation.DOCUMENTATION_LINK + ")");
	}

	@Override
	public void setInitialData() {
		super.setInitialData();
		
		// The choice is restored only when offerings are installed. Otherwise nothing is
		// preselected and validation reports NO_DB_SELECTED.
		if (offeringsInstalled) {
			String db = profile.getUserData(myDBType);
			String preinstalled = profile
					.getUserData(mDBPreinstalled);
			String dbType = getDBType(db, preinstalled);
			// The stored tag must be one registered in createPanelControls, because the result is
			// cast and used directly.
			Button button = (Button) controlProp.getControlByTag(dbType);
			button.setSelection(true);
			DBPropertiesPanel.instance.initPanelControls(dbType);
			// The restored choice is locked by disabling all six radios, including the parent
			// radio.
			setControlsDisabled();
		}
		verifyComplete();
	}

	private void setControlsDisabled() {
		mrButtonDerbyToInst.setEnabled(false);
		mButtonOther.setEnabled(false);
		//Disable preinstalled databases RadioButton
		mPreinstalledDatabase.setEnabled(false);
		mrButtonDB2.setEnabled(false);
		mrButtonMySQL.setEnabled(false);
		mrButtonOracle.setEnabled(false);	
	}
	
	@Override
	protected String verifyControlsData() {
		// The parent radio is not in this list, so selecting it alone still fails with
		// NO_DB_SELECTED.
		if (mrButtonDerbyToInst.getSelection() == false
				&& mrButtonDB2.getSelection() == false
				&& mrButtonMySQL.getSelection() == false
				&& mrButtonOracle.getSelection() == false
				&& mButtonOther.getSelection() == false) {
			return IErrorMessage.NO_DB_SELECTED;
		}
		return IErrorMessage.OK_STATUS;
	}

	/**
	 * For example, ("derby", "false") gives "derbyToInstall", while ("derby", "true") and any
	 * other db value are returned unchanged. Both arguments must be non-null because equals is
	 * called on them.
	 */
	private String getDBType(String db, String preinstalled) {
		String dbType = db;
		if (preinstalled.equals("false") && db.equals(IServerType.DERBY_INSTALLED))
			dbType = IServerType.DERBY_TO_INSTALL;
		return dbType;
	}

	public IStatus performFinish(IProgressMonitor monitor) {
		IProfile profile = getCustomPanelData().getProfile();

		String preinstalled = profile.getUserData(mDBPreinstalled);
		String db = profile.getUserData(myDBType);
		String dbType = getDBType(db, preinstalled);

		// Later steps read this merged tag, so they see derbyToInstall instead of the
		// "derby"/"false" pair kept in the other two keys.
		profile.setUserData(DB_CHOOSEN, dbType);
		return null;
	}

	
}
