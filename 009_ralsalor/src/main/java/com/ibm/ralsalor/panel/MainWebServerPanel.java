/*
 * Shows an installer wizard page for choosing how the application server is provided, and on
 * Unix-like platforms also asks for the operating system group that gets write access. Radio
 * buttons and the group text field are registered in ControlProperties against tags.
 * MySelectionListener stores an application server type and a preinstalled flag in the profile,
 * and MyModifierListener stores the group text under its tag as the user types. Both listeners end
 * in verifyComplete, which requires a selected option and, on Unix, a group that UnixUtil accepts.
 * setInitialData either restores and locks an earlier choice or proposes a default group, and
 * performFinish writes the chosen tag to a separate key.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.ralsalor.panel.internal.Messages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class MainWebServerPanel extends AbstractWebServerPanel {

	/**
	 * Profile user-data keys: the server type, the "true"/"false" preinstalled flag, and the group
	 * name. The group name key is also the tag of the group text field.
	 */
	private static final String myASType = "user.appserver.selection";
	private static final String myASPreinstalled = "user.appserver.was85liberty.preinstalled";
	private static final String myGroupName =  "user.writable.data.group";
	
	
	private static final String ADMINISTRATION_GUIDE_LINK = "http://docs.example/admin/administration-guide.pdf";
	private static final String DOCUMENTATION_LINK = "http://docs.example/documentation";

	private static final String INVALID_UNIX_GROUP_NAME = "Invalid Unix group name.";
	private Button libertyButton;
	private Button was85Liberty;
	private Button otherServer;

	private Link adminGuideLink;
	private FriendlyMultilineLabel adminGuideLinkText;
	private FriendlyMultilineLabel docLinkText;

	/**
	 * Set once in the constructor, before createControl runs. The group field and its four labels
	 * exist only when this flag is true, so every use of them checks it first.
	 */
	private boolean isOnUnixPlatform;

	private Text adminText;

	private Label adminLabel1;
	private Label adminLabel2;
	private Label adminLabel3;
	private Label adminLabel4;
	/**
	 * Two-way map between controls and tags. The radio buttons map to the inherited option
	 * constants, and the group field maps to the group profile key.
	 */
	private ControlProperties controlProp = new ControlProperties();

	/**
	 * Writes the group field's text to the profile on every change, using the field's tag as the
	 * key. It then rechecks completion, so the error message follows the text as it is typed.
	 */
	private class MyModifierListener implements ModifyListener {

		public MyModifierListener() {
		}

		public void modifyText(ModifyEvent e) {

			IProfile profile = getCustomPanelData().getProfile();

			Control control = (Control) e.getSource();

			// The cast below needs a Text source; events from other controls are ignored.
			if (control instanceof Text) {
				String key = controlProp.getTagByControl(control);
				profile.setUserData(key,
						((Text) e.getSource()).getText());
				System.out.println("MainWebServerPanel - KEY =<" + key + "> = <"
						+ profile.getUserData(key) + ">");
				verifyComplete();
			}

		}
	}

	/**
	 * Shared by the three radio buttons; maps the selected button's tag to the stored profile
	 * values.
	 */
	private class MySelectionListener extends SelectionAdapter {
		public MySelectionListener() {
		}

		public void widgetSelected(SelectionEvent e) {
			IProfile profile = getCustomPanelData().getProfile();
			Button button = (Button) e.getSource();

			// Radio buttons in one parent also report the button being deselected, so that event
			// is skipped.
			if (button.getSelection()) {

				try {
					
					String value = controlProp.getTagByControl(button);				
					
						// The properties panel receives the tag before it is mapped to a stored
						// type.
						WebServerPropertiesPanel.instance
								.initPanelControls(value);
					

					// Tag to stored values: LIBERTY_TO_INSTALL stores type WAS85_LIBERTY_INSTALLED
					// with preinstalled "false", OTHER_SERVER stores itself with "false", and any
					// other tag stores itself with "true". getAsType undoes the first case.
					if (value.equals(LIBERTY_TO_INSTALL)) {
						profile.setUserData(myASPreinstalled,
								"false");
						profile.setUserData(myASType,
								WAS85_LIBERTY_INSTALLED);
					} else if (value.equals(OTHER_SERVER)) {
						profile.setUserData(myASPreinstalled,
								"false");
						profile.setUserData(myASType,
								value);
					} else {
						profile.setUserData(myASPreinstalled,
								"true");
						profile.setUserData(myASType,
								value);
					}

					System.out.println("MainWebServerPanel - KEY =<"
							+ myASType
							+ "> = <"
							+ profile.getUserData(myASType)
							+ ">");

					System.out
							.println("MainWebServerPanel - KEY =<"
									+ myASPreinstalled
									+ "> = <"
									+ profile
											.getUserData(myASPreinstalled)
									+ ">");

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				verifyComplete();

			}
		}
	}
	
	/**
	 * A selected radio button makes the page complete. On Unix the group text must also pass
	 * UnixUtil.isValidUnixGroup; if it fails, the error message is shown and the page stays
	 * incomplete even with an option chosen. A valid group clears any earlier error message.
	 */
	private void verifyComplete() {
		boolean isComplete = false;

		if (libertyButton.getSelection() 
				|| was85Liberty.getSelection()
				|| otherServer.getSelection()) {
			isComplete = true;
		} else {
			isComplete = false;
		}
		if (isOnUnixPlatform) {
			String groupNameValue = adminText.getText();
			if (groupNameValue != null && UnixUtil.isValidUnixGroup(groupNameValue))
			{
				setErrorMessage(null);
			}
			else
			{
				setErrorMessage(INVALID_UNIX_GROUP_NAME);
				isComplete = false;
			}
		}
		
		if (isComplete == true) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}
	
	/**
	 * The platform check runs here so that createPanelControls already knows whether to build the
	 * group field.
	 */
	public MainWebServerPanel() {
		super(Messages.AppliServPanelName);
		isOnUnixPlatform = Util.isOnUnixPlatform();
	}

	@Override
	public void createControl(Composite parent) {
		FormToolkit toolkit = getFormToolkit();

		Composite topContainer = toolkit.createComposite(parent);
		// This two-column layout is replaced by the one-column layout set in createPanelControls.
		topContainer.setLayout(new GridLayout(2, false));
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls(topContainer, toolkit);

		setControl(topContainer);
	}

	protected void createPanelControls(Composite parent, FormToolkit toolkit) {
		// Create the layout for the 'main' composite
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		parent.setLayout(gridLayout);

		Label sectionTitle = new Label(parent, SWT.NONE);
		Font f = sectionTitle.getFont();
		// The bold font is created by this code and must be freed by it; the dispose listener ties
		// its lifetime to the title label.
		final Font newF = new Font(f.getDevice(), f.getFontData()[0].getName(),
				f.getFontData()[0].getHeight(), SWT.BOLD);
		sectionTitle.setFont(newF);
		sectionTitle.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				newF.dispose();
			}
		});
		sectionTitle.setText("Application server choice");

		Label blankLabel0 = new Label(parent, SWT.NONE);
		blankLabel0.setText(" ");
		
		libertyButton = new Button(parent, SWT.RADIO);
		libertyButton.setText("Install WebSphere Application Server Liberty");
		controlProp.add(libertyButton, LIBERTY_TO_INSTALL);
		libertyButton.addSelectionListener(new MySelectionListener());
		
		Label blankLabel1 = new Label(parent, SWT.NONE);
		blankLabel1.setText(" ");
		
		was85Liberty = new Button(parent, SWT.RADIO);
		was85Liberty.setText("Use pre-installed WebSphere Application Server Liberty");
		controlProp.add(was85Liberty, WAS85_LIBERTY_INSTALLED);
		was85Liberty.addSelectionListener(new MySelectionListener());
		
		Label blankLabel2 = new Label(parent, SWT.NONE);
		blankLabel2.setText(" ");
		
		otherServer = new Button(parent, SWT.RADIO);
		otherServer
				.setText("Use another pre-installed Application Server: Tomcat 7 or WebSphere Application Server 7 and future.");
		controlProp.add(otherServer, OTHER_SERVER);
		otherServer.addSelectionListener(new MySelectionListener());

		adminGuideLink = new Link(parent, SWT.NONE);
		adminGuideLink
				.setText("     Requires manual configuration. See <A>Administration Guide</A> for details.");
		adminGuideLink.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				org.eclipse.swt.program.Program
						.launch(ADMINISTRATION_GUIDE_LINK);
			}

		});

		adminGuideLinkText = new FriendlyMultilineLabel(parent, SWT.NONE
				,"     (" + ADMINISTRATION_GUIDE_LINK + ")");
				

		Label blankLabel4 = new Label(parent, SWT.NONE);
		blankLabel4.setText(" ");

		// The group prompt and field are built only on Unix-like platforms. The width hint of 75
		// keeps the field narrow within the single column.
		if (isOnUnixPlatform) {
			adminLabel1 = new Label(parent, SWT.NONE);
			adminLabel1.setText("Please enter the operating system user group that will be allowed");

			adminLabel2 = new Label(parent, SWT.NONE);
			adminLabel2.setText("to start the application server and have writing permissions to the");

			adminLabel3 = new Label(parent, SWT.NONE);
			adminLabel3.setText("associated log files and locally stored databases.");

			adminLabel4 = new Label(parent, SWT.NONE);
			adminLabel4
					.setText("The operating system user groups are defined in the file '/etc/group'.");

			GridData groupFiledData = new GridData();
			groupFiledData.widthHint = 75;

			adminText = new Text(parent, SWT.BORDER);
			
			// Registering the field under the group profile key makes that key the one
			// MyModifierListener writes to.
			controlProp.add(adminText,  myGroupName);

			adminText.setLayoutData(groupFiledData);
			adminText.addModifyListener(new MyModifierListener());
		}

		Label blankLabel6 = new Label(parent, SWT.NONE);
		blankLabel6.setText(" ");
				
		Link link1 = new Link(parent, SWT.NONE);
		link1.setText("All other documentation is available <A>here</A>.");
		link1.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				org.eclipse.swt.program.Program.launch(DOCUMENTATION_LINK);
			}

		});

		docLinkText = new FriendlyMultilineLabel(parent, SWT.NONE, "(" + DOCUMENTATION_LINK  + ")");
	}

	@Override
	protected FormToolkit getFormToolkit() {
		IAdaptable adaptable = getInitializationData();
		IAgentUI agentUI = (IAgentUI) adaptable.getAdapter((IAgentUI.class));
		return agentUI.getFormToolkit();
	}
	
	/**
	 * With offerings installed, the stored type and flag are mapped back to a tag, its button is
	 * selected, and the properties panel is set up directly, since setSelection sends no selection
	 * event. The stored group, when present, refills the field before every input is disabled.
	 */
	@Override
	public void setInitialData() {
		super.setInitialData();
		// get the profile this panel is operating against
		ICustomPanelData data = getCustomPanelData();
		IProfile profile = data.getProfile();

		boolean offeringsInstalled = Util.isOfferingsInstalled(profile);

		if (offeringsInstalled == true) {
			
			String as = profile.getUserData(myASType);
			String preinstalled = profile.getUserData(myASPreinstalled);			
			as =  getAsType(as, preinstalled);			
			Button button = (Button)controlProp.getControlByTag(as);
			button.setSelection(true);
			WebServerPropertiesPanel.instance.initPanelControls(as);
			
			if (isOnUnixPlatform) {
				String groupName = profile.getUserData(myGroupName);
				if (groupName != null)
					adminText.setText(groupName);
			}
			
			setItemsDisabled();
			verifyComplete();
		} else
		{
			// For a new install on Unix, the field is pre-filled with "admin" if UnixUtil accepts
			// it, otherwise "adm", otherwise empty. Text.setText fires the modify listener, so the
			// default is also written to the profile and checked. The page is then left incomplete
			// until an option is chosen.
			if (isOnUnixPlatform) {
								
				String defaultGroup = null;
				if (UnixUtil.isValidUnixGroup("admin"))
					defaultGroup = "admin";
				else 
				if (UnixUtil.isValidUnixGroup("adm"))
					defaultGroup = "adm";
				else
					defaultGroup = "";
				
				adminText.setText(defaultGroup);
			}
			setPageComplete(false);
		}
		
	}
	
	
	/**
	 * Locks every choice control, including the group field and its labels on Unix, once the
	 * choice has been restored. The documentation link stays enabled.
	 */
	void setItemsDisabled(){
		libertyButton.setEnabled(false);
		was85Liberty.setEnabled(false);
		otherServer.setEnabled(false);
		adminGuideLink.setEnabled(false);
		adminGuideLinkText.setEnabled(false);
		if (isOnUnixPlatform) {
			adminLabel1.setEnabled(false);
			adminLabel2.setEnabled(false);
			adminLabel3.setEnabled(false);
			adminLabel4.setEnabled(false);
			adminText.setEnabled(false);
		}		
	}

	/**
	 * Example: type WAS85_LIBERTY_INSTALLED with preinstalled "false" means the server was to be
	 * installed, so LIBERTY_TO_INSTALL is returned. With "true", or for any other type, the type
	 * is returned unchanged.
	 */
	private String getAsType(String as, String preinstalled) {
		if (preinstalled.equals("false") && as.equals(WAS85_LIBERTY_INSTALLED))
			return LIBERTY_TO_INSTALL;
			else
		return as;
	}
	
	/**
	 * Writes the chosen tag to "user.asChoosen", using the same mapping as setInitialData. It
	 * returns null rather than a status object.
	 */
	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		IProfile profile = getCustomPanelData().getProfile();
		String preinstalled = profile.getUserData(myASPreinstalled);
		String as =  profile.getUserData(myASType);
		as =  getAsType(as, preinstalled);
		profile.setUserData("user.asChoosen", as);
		return null;
	}

}
