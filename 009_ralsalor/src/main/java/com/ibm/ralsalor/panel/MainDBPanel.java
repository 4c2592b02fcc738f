/*
 * Shows an installer wizard page where the user picks one of three database options with radio
 * buttons, and records the pick in the install profile. Each radio button is registered in a
 * ControlProperties map against a tag. The shared selection listener looks up that tag, passes it
 * to DBPropertiesPanel.instance, and stores a database type plus a preinstalled flag as profile
 * user data. setInitialData restores and locks the choice when the offerings are already
 * installed, and performFinish turns the two stored values back into a tag under a separate
 * profile key. Page completion depends only on whether a radio button is selected.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.ralsalor.panel.internal.Messages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class MainDBPanel extends AbstractDBPanel {
	/**
	 * Profile user-data keys shared by the listener, setInitialData and performFinish. The first
	 * holds the database type and the second holds the string "true" or "false".
	 */
	public static final String myDBType = "user.database.selection";
	public static final String mDBPreinstalled = "user.database.preinstalled";

	private static final String ADMINISTRATION_GUIDE_LINK = "http://docs.example/admin/administration-guide.pdf";
	private static final String DOCUMENTATION_LINK = "http://docs.example/documentation";

	private Button mrButtonDerbyToInst;
	private Button mrButtonDB2;
	private Label mrButtonDB2SubLabel;

	private Link adminGuideLink;
	private FriendlyMultilineLabel adminGuideLinkText;
	private FriendlyMultilineLabel docLinkText;

	private Button mButtonOther;

	private Composite topContainer;

	/**
	 * Maps each radio button to its tag in both directions. The listener uses control-to-tag and
	 * setInitialData uses tag-to-control, so the tags added in createPanelControls must match
	 * every value getDBType can return ("derbyToInstall", "db2", "none").
	 */
	private ControlProperties controlProp = new ControlProperties();

	/**
	 * One instance is attached to each radio button; it turns a selection into profile user data
	 * and then refreshes page completion.
	 */
	private class MyListener extends SelectionAdapter {

		public MyListener() {
		}

		public void widgetSelected(SelectionEvent e) {
			// Radio buttons that share a parent send a selection event to the button being
			// deselected as well as to the one being selected, so only the button that is now
			// selected is acted on.
			if (((Button) e.getSource()).getSelection()) {
				Button button = (Button) e.getSource();

				String value = controlProp.getTagByControl(button);
				try {
					if (value != null && value.length() != 0) {

						// The properties panel receives the raw tag, before the tag is mapped to
						// the stored type below.
						DBPropertiesPanel.instance.initPanelControls(value);

						IProfile profile = getCustomPanelData().getProfile();

						String newValue = null;

						// Tag to stored values: "derbyToInstall" stores type "derby" with
						// preinstalled "false", "none" stores "none" with "false", and any other
						// tag such as "db2" is stored as is with "true". getDBType reverses the
						// first case.
						if (value.equals("derbyToInstall")) {
							profile.setUserData(mDBPreinstalled,
									"false");
							newValue = "derby";
						} else if (value.equals("none")) {
							profile.setUserData(mDBPreinstalled,
									"false");
							newValue = value;
						} else {
							profile.setUserData(mDBPreinstalled,
									"true");
							newValue = value;
						}
						
						profile.setUserData(myDBType,
								newValue);

						System.out.println("MainDBPanel - KEY =<"
								+ myDBType
								+ "> = <"
								+ profile.getUserData(myDBType) + ">");

						System.out.println("MainDBPanel - KEY =<"
								+ mDBPreinstalled
								+ "> = <"
								+ profile.getUserData(mDBPreinstalled) + ">");

						verifyComplete();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public MainDBPanel() {
		super(Messages.MainDBPanelName);
	}

	/**
	 * Both accessors ask the initialization data for an adapter; this one returns the agent
	 * itself.
	 */
	protected IAgent getAgent() {
		IAdaptable adaptable = getInitializationData();
		return (IAgent) adaptable.getAdapter((IAgent.class));
	}

	protected FormToolkit getFormToolkit() {
		IAdaptable adaptable = getInitializationData();
		IAgentUI agentUI = (IAgentUI) adaptable.getAdapter((IAgentUI.class));
		return agentUI.getFormToolkit();
	}

	/**
	 * The two-column layout set here is replaced by the one-column layout in createPanelControls,
	 * so every control stacks in a single column.
	 */
	public void createControl(Composite parent) {
		FormToolkit toolkit = getFormToolkit();

		topContainer = toolkit.createComposite(parent);
		topContainer.setLayout(new GridLayout(2, false));
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls(toolkit);

		setControl(topContainer);

	}

	private void createPanelControls(FormToolkit toolkit) {
		// Create the layout for the 'main' composite
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		topContainer.setLayout(gridLayout);
		
		Label sectionTitle = new Label(topContainer, SWT.NONE);
		Font f = sectionTitle.getFont();
		// The bold font is a new SWT resource created by this code. The dispose listener frees it
		// when the title label is disposed, because SWT does not free fonts that application code
		// creates.
		final Font newF = new Font(f.getDevice(), f.getFontData()[0].getName(),
				f.getFontData()[0].getHeight(), SWT.BOLD);
		sectionTitle.setFont(newF);
		sectionTitle.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				newF.dispose();
			}
		});
		sectionTitle.setText("Database choice");

		// Single-space labels act as vertical spacers between the options.
		Label blankLabel0 = new Label(topContainer, SWT.NONE);
		blankLabel0.setText(" ");

		mrButtonDerbyToInst = new Button(topContainer, SWT.RADIO);
		controlProp.add(mrButtonDerbyToInst, "derbyToInstall");
		mrButtonDerbyToInst.setText("Install Apache Derby 10.5");
		mrButtonDerbyToInst.addSelectionListener(new MyListener());

		// Blank line
		Label blankLabel1 = new Label(topContainer, SWT.NONE);
		blankLabel1.setText(" ");

		mrButtonDB2 = new Button(topContainer, SWT.RADIO);
		controlProp.add(mrButtonDB2,  "db2");
		mrButtonDB2.setText("Use pre-installed IBM DB2 Enterprise server edition V9.7 and future");
		mrButtonDB2.addSelectionListener(new MyListener());
		
		mrButtonDB2SubLabel = new Label(topContainer, SWT.NONE);
		mrButtonDB2SubLabel.setText("     (should be running)");

		Label blankLabel3 = new Label(topContainer, SWT.NONE);
		blankLabel3.setText(" ");

		mButtonOther = new Button(topContainer, SWT.RADIO);
		controlProp.add(mButtonOther, "none");
		mButtonOther.setText("Use another pre-installed database: MySQL 5.1 and future or Oracle 11g.");
		mButtonOther.addSelectionListener(new MyListener());

		adminGuideLink = new Link(topContainer, SWT.NONE);
		adminGuideLink
				.setText("     Requires manual configuration. See <A>Administration Guide</A> for details.");
		adminGuideLink.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				org.eclipse.swt.program.Program
						.launch(ADMINISTRATION_GUIDE_LINK);
			}

		});

		adminGuideLinkText = new FriendlyMultilineLabel(topContainer, SWT.NONE
				,"     (" + ADMINISTRATION_GUIDE_LINK + ")");

		Label blankLabel4 = new Label(topContainer, SWT.NONE);
		blankLabel4.setText(" ");

		Label blankLabel5 = new Label(topContainer, SWT.NONE);
		blankLabel5.setText(" ");

		Link link = new Link(topContainer, SWT.NONE);
		link.setText("Click <A>here</A> to see all available documentation.");
		link.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				org.eclipse.swt.program.Program.launch(DOCUMENTATION_LINK);
			}

		});

		docLinkText = new FriendlyMultilineLabel(topContainer, SWT.NONE, "(" + DOCUMENTATION_LINK  + ")");		

	}

	/**
	 * Locks the choice after it has been restored from an installed profile. The documentation
	 * link and its text stay enabled.
	 */
	private void setItemsDisabled() {
		mrButtonDerbyToInst.setEnabled(false);
		mrButtonDB2.setEnabled(false);
		mrButtonDB2SubLabel.setEnabled(false);
		mButtonOther.setEnabled(false);
		adminGuideLink.setEnabled(false);
		adminGuideLinkText.setEnabled(false);		
	}


	/**
	 * When Util reports the offerings as installed, the stored pair is mapped back to a tag and
	 * that tag's button is selected. For example, type "derby" with preinstalled "false" selects
	 * the first button. Otherwise the page starts incomplete until the user picks an option.
	 */
	@Override
	public void setInitialData() {
		super.setInitialData();
		// get the profile this panel is operating against
		ICustomPanelData data = getCustomPanelData();
		IProfile profile = data.getProfile();

		boolean offeringsInstalled = Util.isOfferingsInstalled(profile);

		if (offeringsInstalled == true) {
			String db = profile.getUserData(MainDBPanel.myDBType);
			String preinstalled = profile.getUserData(MainDBPanel.mDBPreinstalled);			
			db =  getDBType(db, preinstalled);			
			Button button = (Button)controlProp.getControlByTag(db);
			// A programmatic setSelection sends no selection event, so the listener does not run.
			// For that reason the properties panel and the completion check are called directly
			// below.
			button.setSelection(true);
			DBPropertiesPanel.instance.initPanelControls(db);
			setItemsDisabled();
			verifyComplete();
		} else
		{	
			setPageComplete(false);
		}
		
	}

	/**
	 * The page is complete exactly when one of the three radio buttons is selected; no other input
	 * is checked.
	 */
	private void verifyComplete() {
		boolean isComplete = false;

		if (mrButtonDerbyToInst.getSelection() || mrButtonDB2.getSelection() || mButtonOther.getSelection())
		{
			isComplete = true;
		}
		else 
		{
			isComplete = false;
		}
		if (isComplete == true) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}

	/**
	 * Reverses the listener's mapping for the one case where tag and stored type differ: "derby"
	 * with preinstalled "false" becomes "derbyToInstall". The values "db2" and "none" come back
	 * unchanged.
	 */
	private String getDBType(String db, String preinstalled) {
		if (preinstalled.equals("false") && db.equals("derby"))
			return "derbyToInstall";
			
		return db;
	}

	/**
	 * Copies the current choice, as a tag, to the "user.dbChoosen" key. For example, "derby" plus
	 * "false" is written as "derbyToInstall". It returns null rather than a status object.
	 */
	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		IProfile profile = getCustomPanelData().getProfile();
		String preinstalled = profile.getUserData(MainDBPanel.mDBPreinstalled);
		String db =  profile.getUserData(MainDBPanel.myDBType);
		db =  getDBType(db, preinstalled);
		profile.setUserData("user.dbChoosen", db);
		return null;
	}
}
