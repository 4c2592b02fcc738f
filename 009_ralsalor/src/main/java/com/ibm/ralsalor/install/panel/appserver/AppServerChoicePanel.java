/*
 * Wizard panel where the user picks the application server: embedded Liberty, or a pre-installed
 * WAS or Tomcat nested under a "use pre-installed" radio button. Selecting a choice writes its
 * type and preinstalled flag into the job's user data and rebuilds AppServerPropertiesPanel and
 * MultiUserPanel through their static instances, so both must already be constructed. For a job
 * that is not an install job, setInitialData recognises a previously stored pair, selects the
 * matching button, drives the same two panels and locks every button. verifyControlsData reports
 * whether a concrete server is chosen.
 */
package com.ibm.ralsalor.install.panel.appserver;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.panel.AbstractChoicePanel;
import com.ibm.ralsalor.install.panel.ControlProperties;
import com.ibm.ralsalor.install.panel.MultiUserPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The Class AppServerChoicePanel.
 */
public class AppServerChoicePanel extends AbstractChoicePanel {
	
	/**
	 * Holds the most recently constructed panel; assigned in the constructor.
	 */
	public static AppServerChoicePanel instance;
	
	private Button libertyButton, preinstalledButton, wasInstalledButton, tomcatButton;
	
	/**
	 * False on macOS, where the WAS button is disabled and its label gets an unsupported note;
	 * computed once per panel.
	 */
	private final boolean wasInstalledUsable = ! Util.isOnMacOSPlatform(); 

	/**
	 * Maps each radio button to its AppServerChoice tag, with the preinstalled button tagged null,
	 * so handlers and setInitialData can convert between buttons and choices.
	 */
	private ControlProperties controlProp = new ControlProperties();
	
    /** 
     * Inner class MySelectionListener.
     */
	private class MySelectionListener extends SelectionAdapter {
		
		public MySelectionListener () {
			super();
		}
		
		public void widgetSelected(SelectionEvent e) {

			Button button;

			button = (Button) e.getSource();

			// SWT also notifies the radio button that loses its selection; only the newly selected
			// button is handled.
			if (button.getSelection()) {
				try {
					AppServerChoice value = (AppServerChoice) controlProp.getTagByControl(button);
					// Liberty and the preinstalled button share topContainer while WAS and Tomcat
					// sit in preinstalledComposite, so SWT treats them as two separate radio
					// groups; these branches keep the groups consistent, e.g. clicking Tomcat also
					// checks the preinstalled button and clears Liberty.
					if (button == libertyButton) {
						wasInstalledButton.setSelection(false);
						tomcatButton.setSelection(false);
						preinstalledButton.setSelection(false);
					} else if (button == preinstalledButton) {
						libertyButton.setSelection(false);
					} else if (button == wasInstalledButton || button == tomcatButton) {
						preinstalledButton.setSelection(true);
						libertyButton.setSelection(false);
					}
					// value is null for the preinstalled button, so choosing it alone changes no
					// user data and only re-runs verification, which fails until WAS or Tomcat is
					// picked.
					if (value != null) {
						if (value.equals(AppServerChoice.WAS85_LIBERTY_EMBEDDED) ||
							value.equals(AppServerChoice.WAS_INSTALLED) ||
							value.equals(AppServerChoice.TOMCAT_INSTALLED)) {
							AppServerPropertiesPanel.instance.initPanelControls(value, readOnly);
							MultiUserPanel.instance.initSomeControls(value);
						} else {
							// OTHER_SERVER and WAS85_LIBERTY_INSTALLED have no button here; if
							// reached, the exception is printed by the catch below and neither the
							// user data nor verifyComplete runs.
							throw new IllegalStateException();
						}
						
						// These two keys form the pair that setInitialData later reads back and
						// resolves with AppServerChoice.lookup.
						pjd.setUserData("user.appserver.selection", value.appserverType);
						pjd.setUserData("user.appserver.was85liberty.preinstalled", value.preinstalled);
						
						Log.log("AppServerChoicePanel - KEY =<user.appserver.selection> = <" + pjd.getUserData("user.appserver.selection") + ">");
						Log.log("AppServerChoicePanel - KEY =<user.appserver.was85liberty.preinstalled> = <" + pjd.getUserData("user.appserver.was85liberty.preinstalled") + ">");
					}
					
					verifyComplete();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
	}
   
	public AppServerChoicePanel() {

		super(Messages.AppServerChoicePanel_Name);

		instance = this;

	}
	 
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractPanel#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		toolkit = getFormToolkit();
		topContainer = PanelUtil.createTopComposite(toolkit, parent);
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createPanelControls();
		
		setControl(topContainer);
		
	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractChoicePanel#createPanelControls()
	 */
	@Override
	protected void createPanelControls() {
		
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		
		// Title
		Label title = new Label(topContainer, SWT.NONE);
		// make the title font bold
		Font boldFont = title.getFont();
		// The bold copy of the label's font is an operating system resource, so it is disposed
		// together with the title label below.
		final Font customFont = new Font ( boldFont.getDevice(), boldFont.getFontData()[0].getName(), boldFont.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont ( customFont );
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				customFont.dispose();
			}
		});
		title.setText ( Messages.AppServerChoicePanel_application_server_choice );
		
		  
		// Empty label acts as a spacer under the title.
		new Label(topContainer, SWT.NONE);
		
		// Liberty radio button
		libertyButton = new Button(topContainer, SWT.RADIO);
		libertyButton.setText(Messages.AppServerChoicePanel_install_WAS_Liberty);
		controlProp.add(libertyButton, AppServerChoice.WAS85_LIBERTY_EMBEDDED);
		libertyButton.addSelectionListener(new MySelectionListener());
		
		preinstalledButton = new Button(topContainer, SWT.RADIO);
		preinstalledButton.setText(Messages.AppServerChoicePanel_use_preinstalled);
		// Tagged null because it only groups the WAS and Tomcat choices and has no AppServerChoice
		// of its own.
		controlProp.add(preinstalledButton, null);
		preinstalledButton.addSelectionListener(new MySelectionListener());
		
		Composite preinstalledComposite = new Composite(topContainer, SWT.NONE);
		preinstalledComposite.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		
		GridLayout preinstalledGridLayout = new GridLayout();
		preinstalledGridLayout.marginHeight = 5;
		preinstalledGridLayout.marginWidth = 5;
		preinstalledGridLayout.numColumns = 1;
		// The 25-pixel left margin indents the WAS and Tomcat buttons beneath the preinstalled
		// button they belong to.
		preinstalledGridLayout.marginLeft = 25;
		preinstalledComposite.setLayout(preinstalledGridLayout);
		
		// WAS installed button
		wasInstalledButton = new Button(preinstalledComposite, SWT.RADIO);
		String wasInstalledButtonText = Messages.AppServerChoicePanel_WAS;
		if (Util.isOnMacOSPlatform()) {
			wasInstalledButtonText += "\n" + Messages.AppServerChoicePanel_unsupported_on_macosx;
		}
		wasInstalledButton.setText(wasInstalledButtonText);
		controlProp.add(wasInstalledButton, AppServerChoice.WAS_INSTALLED);
		wasInstalledButton.addSelectionListener(new MySelectionListener());
		wasInstalledButton.setEnabled(wasInstalledUsable);
		
		// Tomcat button
		tomcatButton = new Button(preinstalledComposite, SWT.RADIO);
		tomcatButton.setText(Messages.AppServerChoicePanel_Tomcat);
		controlProp.add(tomcatButton, AppServerChoice.TOMCAT_INSTALLED);
		tomcatButton.addSelectionListener(new MySelectionListener());
		
	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractChoicePanel#setInitialData()
	 */
	@Override
	public void setInitialData() {
		
		super.setInitialData();
		
		// For an install job nothing is preselected and the panel stays editable; otherwise stored
		// user data from an earlier install decides whether the choice is locked.
		if ( Util.isInstallJob(this.getCustomPanelData()) ) {
			// will force a screen for the user to fill in all values
		} else {
			String appserverType = pjd.getUserData("user.appserver.selection");
			String preinstalled = pjd.getUserData("user.appserver.was85liberty.preinstalled");
			if (// data collected from install with embedded Liberty
					("was85liberty".equals(appserverType) && "false".equals(preinstalled)) ||
					// data collected from install with existing WAS
					("was".equals(appserverType) && "true".equals(preinstalled)) ||
					// data collected from install with Tomcat
					("tomcat".equals(appserverType) && "true".equals(preinstalled))) {
				readOnly = true;
			} else if (// a pre-installed Liberty is handled as WAS with a Liberty profile
						("was85liberty".equals(appserverType) && "true".equals(preinstalled))) {
				// Rewrites the pair so it later resolves to WAS_INSTALLED: was85liberty/true
				// becomes was/true with profile Liberty, and the Liberty install directory is
				// copied to the WAS key.
				pjd.setUserData("user.appserver.selection", "was");
				pjd.setUserData("user.appserver.was.profile", "Liberty");
				pjd.setUserData("user.appserver.was.installdir", pjd.getUserData("user.appserver.was85liberty.installdir"));
				readOnly = true;
			}
		}
		
		// Restores the UI from the stored pair: the matching button is checked, the preinstalled
		// parent is checked only for WAS or Tomcat, the dependent panels are rebuilt read-only,
		// and all buttons are disabled.
		if (readOnly) {
			String appserverType = pjd.getUserData("user.appserver.selection");
			String preinstalled = pjd.getUserData("user.appserver.was85liberty.preinstalled");
			AppServerChoice choice = AppServerChoice.lookup(appserverType, preinstalled);
			Button button = (Button) controlProp.getControlByTag(choice);
			button.setSelection(true);
			preinstalledButton.setSelection(button == wasInstalledButton || button == tomcatButton);
			AppServerPropertiesPanel.instance.initPanelControls(choice, readOnly);
			MultiUserPanel.instance.initSomeControls(choice);
			setControlsDisabled();
		}
		
		verifyComplete();

	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractPanel#verifyControlsData()
	 */
	@Override
	protected String verifyControlsData() {
		
		// make sure the user selected one of the radio buttons
		if (! libertyButton.getSelection() && !tomcatButton.getSelection() && ! wasInstalledButton.getSelection()) {
			// A checked preinstalled button alone is not enough; one of the three concrete server
			// buttons must be selected.
			return Messages.AppServerChoicePanel_VE_no_appserver_selected;
		}
		
		// Liberty profiles can only be installed into what looks like a Liberty profile installation directory
		if (libertyButton.getSelection() && ! Util.isPossibleWASLibertyInstallDir(profile.getInstallLocation())) {
			return Messages.AppServerUtil_VE_installdir_invalid_for_WASLiberty;
		}
		
		// The literal "OK_STATUS" is the success marker, as in TomcatSubPanel.
		return "OK_STATUS";
		
	}
	
	/**
	 * Called only when restoring read-only data, so the choice cannot be changed afterwards.
	 */
	private void setControlsDisabled ( ) {
		libertyButton.setEnabled(false);
		preinstalledButton.setEnabled(false);
		wasInstalledButton.setEnabled(false);
		tomcatButton.setEnabled(false);
	}
	
}
