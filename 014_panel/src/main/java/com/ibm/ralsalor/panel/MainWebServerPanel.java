/*
 * Builds an installer wizard panel where the user picks how the application server is provided
 * and, on Unix, names a group for writable data, storing every answer in the profile's user data.
 * Radio-button selections go through MySelectionListener, which turns each button's tag from
 * controlProp into a server type and a preinstalled flag, then has
 * WebServerPropertiesPanel.instance re-initialize its controls. setInitialData either restores and
 * disables a saved choice when offerings are installed, or seeds a default group.
 * verifyControlsData decides completeness, and performFinish folds the two stored values into one
 * AS_CHOOSEN entry. createPanelControls must run before setInitialData, which reads the widgets it
 * creates.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.ralsalor.panel.internal.Messages;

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
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class MainWebServerPanel extends AbstractChoicePanel {

	/**
	 * Written only by performFinish, holding the combined tag, for example "was85libertyToInstall"
	 * rather than the stored type and flag pair.
	 */
	protected static final String AS_CHOOSEN = "user.asChoosen";
	/**
	 * Holds the server type; a Liberty server still to be installed is stored here as
	 * "was85liberty", and only the myASPreinstalled flag "false" tells it apart from an existing
	 * one.
	 */
	private static final String myASType = "user.appserver.selection";
	private static final String myASPreinstalled = "user.appserver.was85liberty.preinstalled";
	private static final String myGroupName = "user.writable.data.group";

	private Button libertyButton;
	private Button preinstalledButton;
	private Button wasInstalledButton;
	private Button tomcatButton;

	private Button otherServerButton;

	private FriendlyMultilineLabel docLinkText;

	/**
	 * Read once in the constructor; when false, adminText and the adminLabel fields are never
	 * created and stay null, so each use of them checks this flag first.
	 */
	private boolean isOnUnixPlatform;

	private Text adminText;

	private Label adminLabel1;

	private Label adminLabel2;

	private Label adminLabel3;

	private Label adminLabel4;

	/**
	 * Maps widgets to tags in both directions; wasInstalledButton is registered under two tags,
	 * and preinstalledButton under null.
	 */
	private ControlProperties controlProp = new ControlProperties();

	
	private class MyModifierListener implements ModifyListener {

		public MyModifierListener() {
			super();
		}

		/**
		 * Only Text sources are handled: the widget's tag is used as the user-data key, so each
		 * keystroke in adminText is written straight to myGroupName and completeness is rechecked.
		 */
		public void modifyText(ModifyEvent e) {
			IProfile profile = getCustomPanelData().getProfile();
			Control control = (Control) e.getSource();
			if (control instanceof Text) {
				String key = controlProp.getTagByControl(control);
				profile.setUserData(key, ((Text) e.getSource()).getText());
				Log.log("MainWebServerPanel - KEY =<" + key + "> = <"
						+ profile.getUserData(key) + ">");
				verifyComplete();
			}

		}
	}

	/**
	 * The two nested radios can be used only while the pre-installed option is selected.
	 */
	private void enablePreinstallServers(boolean enable) {
		wasInstalledButton.setEnabled(enable);
		tomcatButton.setEnabled(enable);
	}

	private void unselectPreinstalledServers() {
		wasInstalledButton.setSelection(false);
		tomcatButton.setSelection(false);
	}

	private class MySelectionListener extends SelectionAdapter {
		public MySelectionListener() {
			super();
		}

		/**
		 * SWT sends selection events to a radio button both when it is turned off and when it is
		 * turned on, so only the newly selected button is handled.
		 */
		public void widgetSelected(SelectionEvent e) {
			Button button = (Button) e.getSource();
			if (button.getSelection()) {
				try {
					String value = controlProp.getTagByControl(button);

					// The nested buttons sit in their own composite and so form a separate radio
					// group; choosing a top-level option does not clear them, which is why Liberty
					// and manual setup unselect them explicitly.
					if (button == preinstalledButton) {
						enablePreinstallServers(true);
					} else if (button == libertyButton
							|| button == otherServerButton) {
						enablePreinstallServers(false);
						unselectPreinstalledServers();
					}

					// preinstalledButton has a null tag, so choosing it only enables the nested
					// options and leaves the stored type unchanged.
					if (value != null && value.length() != 0) {

						WebServerPropertiesPanel.instance.initPanelControls(value);

						// Example mappings: "was85libertyToInstall" gives type "was85liberty" with
						// flag "false"; "none" gives "none" with "false"; "tomcat" gives "tomcat"
						// with "true".
						if (value.equals("was85libertyToInstall")) {
							profile.setUserData(myASPreinstalled, "false");
							profile.setUserData(myASType, "was85liberty");
						} else if (value.equals("none")) {
							profile.setUserData(myASPreinstalled, "false");
							profile.setUserData(myASType, value);
						} else {
							profile.setUserData(myASPreinstalled, "true");
							profile.setUserData(myASType, value);
						}

						Log.log(new StringBuilder("MainWebServerPanel - KEY =<")
								.append(myASType).append("> = <")
								.append(profile.getUserData(myASType))
								.append(">").toString());
						Log.log(new StringBuilder("MainWebServerPanel - KEY =<")
						.append(myASPreinstalled).append("> = <")
						.append(profile.getUserData(myASPreinstalled))
						.append(">").toString());
					}

					verifyComplete();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	public MainWebServerPanel() {
		super(Messages.AppliServPanelName);

		isOnUnixPlatform= Util.isOnUnixPlatform();

	}

	public void createControl(Composite parent) {
		toolkit = getFormToolkit();
		topContainer = toolkit.createComposite(parent);
		// This two-column layout is replaced by a one-column layout in createPanelControls.
		GridLayout myLayout = new GridLayout(2,false);
		topContainer.setLayout(myLayout);		
		GridData topContainerData= new GridData(SWT.FILL,SWT.FILL,true,true); 
		topContainer.setLayoutData(topContainerData);

		createPanelControls();	
		setControl(topContainer);

	}

	protected void createPanelControls() {
		GridLayout  myLayout = new GridLayout();
		myLayout.marginHeight= 5;
		myLayout.verticalSpacing= 5;
		myLayout.marginWidth= 5;
		myLayout.numColumns= 1;
		topContainer.setLayout(myLayout);

		Label label1 = new Label(topContainer, SWT.NONE);
		Font font = label1.getFont();
		// The bold copy is a new operating-system font resource, so the dispose listener frees it
		// together with the label.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		label1.setFont(newFont);
		label1.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				newFont.dispose();
			}
		});
		label1.setText("Application server choice");
		
		// Empty label used only as vertical spacing.
		Label emptyLabel = new Label(topContainer, SWT.NONE);
		
		libertyButton = new Button(topContainer, SWT.RADIO);
		libertyButton.setText("Install WebSphere Application Server Liberty Profile");
		controlProp.add(libertyButton, "was85libertyToInstall");
		libertyButton.addSelectionListener(new MySelectionListener());
		
		preinstalledButton = new Button(topContainer, SWT.RADIO);
		preinstalledButton.setText("Use pre-installed application server");
		controlProp.add(preinstalledButton, null);
		preinstalledButton.addSelectionListener(new MySelectionListener());
		
		// Now add radios buttons for pre-installed servers
		Composite  preinstalledComposite = new Composite(topContainer, SWT.NONE);
		// Indented by 25 pixels so the nested choices appear under the pre-installed option.
		myLayout=  new GridLayout();
		myLayout.marginHeight= 5;
		myLayout.marginWidth= 5;
		myLayout.numColumns= 1;
		myLayout.marginLeft= 25;
		preinstalledComposite.setLayout(myLayout);
		
		wasInstalledButton = new Button(preinstalledComposite, SWT.RADIO);
		wasInstalledButton.setText("WebSphere Application Server (Liberty Profile, 7.0, 8.0, or 8.5 Full Profile)");
		controlProp.add(wasInstalledButton, "was");
		// A Liberty server that was already installed is saved as "was85liberty"; restoring that choice
		// selects this button, which covers Liberty.
		controlProp.add(wasInstalledButton, "was85liberty");
		wasInstalledButton.addSelectionListener(new MySelectionListener());
		// Both nested buttons start disabled until preinstalledButton is selected.
		wasInstalledButton.setEnabled(false);
		
		tomcatButton = new Button(preinstalledComposite, SWT.RADIO);
		tomcatButton.setText("Apache Tomcat 7.0 and later");
		controlProp.add(tomcatButton, "tomcat");
		tomcatButton.addSelectionListener(new MySelectionListener());
		tomcatButton.setEnabled(false);
		
		otherServerButton = new Button(topContainer, SWT.RADIO);
		otherServerButton.setText("Setup application server manually");
		controlProp.add(otherServerButton, "none");
		otherServerButton.addSelectionListener(new MySelectionListener());

		emptyLabel = new Label(topContainer, SWT.NONE);
		
		if (isOnUnixPlatform) {
			adminLabel1 = new Label(topContainer, SWT.NONE);
			adminLabel1.setText("Please enter the operating system user group that will be allowed");
			
			adminLabel2 = new Label(topContainer, SWT.NONE);
			adminLabel2.setText("to start the application server and have writing permissions to the");
			
			adminLabel3 = new Label(topContainer, SWT.NONE);
			adminLabel3.setText("associated log files and locally stored databases.");

			adminLabel4 = new Label(topContainer, SWT.NONE);
			adminLabel4.setText("The operating system user groups are defined in the file '/etc/group'.");


			// Fixes the group field at 75 pixels wide.
			GridData groupFiledData = new GridData();
			groupFiledData.widthHint = 75;

			adminText= new Text(topContainer, SWT.BORDER);
			controlProp.add(adminText,  myGroupName);
			adminText.setLayoutData(groupFiledData);
			adminText.addModifyListener(new MyModifierListener());


		}
		
		emptyLabel = new Label(topContainer, SWT.NONE);
		
		Link link2 = new Link(topContainer, SWT.NONE);
		link2.setText("Click <A>here</A> to see all available documentation.");
		link2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) {
				Program.launch("http://docs.example/mobile-docs");
			}
		});


		docLinkText = new FriendlyMultilineLabel(topContainer,SWT.NONE);
		docLinkText.init("(http://docs.example/mobile-docs)");
		
	}

	public void setInitialData() {
		super.setInitialData();
		
		// Restore path: stored "was85liberty" with flag "false" maps to "was85libertyToInstall"
		// and selects libertyButton; with flag "true" it stays "was85liberty" and selects
		// wasInstalledButton through its second tag.
		if (offeringsInstalled) {
			String  as= profile.getUserData(myASType);
			String wasPreinstalled= profile.getUserData(myASPreinstalled); 
			String asType= getAsType(as, wasPreinstalled);
			Button button= (Button)controlProp.getControlByTag(asType);
			button.setSelection(true);
			// Setting a selection in code does not fire a selection event in SWT, so the
			// properties panel is initialized here directly.
			WebServerPropertiesPanel.instance.initPanelControls(asType);
			
			if (isOnUnixPlatform) {
				String groupName = profile.getUserData(myGroupName);

				if (groupName != null) { 
					adminText.setText(groupName);
				}
			}

			// Once offerings are installed, the restored choice is shown but can no longer be
			// changed.
			setControlsDisabled();
		}
		else {
			if (isOnUnixPlatform) {
				String defaultGroup = null;

				// Prefers the group "admin", then "adm", and otherwise leaves the field empty for
				// the user to fill in.
				if (UnixUtil.isValidUnixGroup("admin")) {
					defaultGroup = "admin";
				} else if (UnixUtil.isValidUnixGroup("adm")) {
					defaultGroup = "adm";
				} else {
					defaultGroup = "";
				}

				// setText fires the modify listener, so the default group is also written to the
				// profile.
				adminText.setText(defaultGroup);
			}
		}
		
		verifyComplete();
		
	}	

	/**
	 * Returns an error message, or the sentinel "OK_STATUS" when complete; selecting only the
	 * pre-installed option does not count, since one of its nested servers must also be chosen.
	 */
	protected String verifyControlsData() {
        if (! (libertyButton.getSelection() || tomcatButton.getSelection() || wasInstalledButton.getSelection() || otherServerButton.getSelection()))
            return "No application server selected.";

		if (isOnUnixPlatform) {
			/* Get group name data */
			String groupNameValue= adminText.getText();

			// On Unix the text must name a group that UnixUtil accepts.
			if (groupNameValue == null || !UnixUtil.isValidUnixGroup(groupNameValue)) {
				return "Invalid Unix group name.";
			}
		}

        return "OK_STATUS";

	}

	private void setControlsDisabled() {
		libertyButton.setEnabled(false);
		preinstalledButton.setEnabled(false);
		wasInstalledButton.setEnabled(false);
		tomcatButton.setEnabled(false);

		otherServerButton.setEnabled(false);
		
		if (isOnUnixPlatform) {
			adminLabel1.setEnabled(false);
			adminLabel2.setEnabled(false);
			adminLabel3.setEnabled(false);
			adminLabel4.setEnabled(false);
			adminText.setEnabled(false);
		}
	}

	/**
	 * Reverses the storage split: only type "was85liberty" with flag "false" becomes
	 * "was85libertyToInstall", and any other pair returns the type unchanged. wasPreinstalledStr
	 * must not be null, since equals is called on it.
	 */
	private String getAsType(String as, String wasPreinstalledStr) {
		
		if (wasPreinstalledStr.equals("false") && as.equals("was85liberty"))  {
			return "was85libertyToInstall";
		}
		return as;
	}

	
	/**
	 * Reads back the two values written during selection and stores their combined tag under
	 * AS_CHOOSEN; it returns null instead of a status object.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		IProfile profile = getCustomPanelData().getProfile();
		String wasPreinstalledStr= profile.getUserData(myASPreinstalled); 
		String  as= profile.getUserData(myASType);
		String dbType= getAsType(as, wasPreinstalledStr);
		profile.setUserData(AS_CHOOSEN, dbType);
		return null;
	}
}
