/*
 * Builds a wizard page on which an administrator or superuser chooses between a single-user and a
 * multi-user setup, naming either one user or one group, and records the choice in the profile job
 * data under "user.writable.data.user" and "user.writable.data.group2". The constructor detects
 * the platform and the privilege level. createControl builds the fixed labels and radio buttons,
 * setInitialData binds pjd and opens in single-user mode, and the listeners swap the user or group
 * controls and revalidate after every edit. The initSomeControls methods receive choices made on
 * other panels and insert permission bullets and security warnings, in a fixed order, below the
 * permissions intro. On Windows, user and group names for a remote domain are listed after a
 * debounce on a worker thread, and interactionCounter discards any result that a later edit has
 * made stale.
 */
package com.ibm.ralsalor.install.panel;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.ProfileJobData;
import com.ibm.ralsalor.install.common.UnixUtil;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.WindowsUtil;
import com.ibm.ralsalor.install.panel.appserver.AppServerChoice;
import com.ibm.ralsalor.install.panel.database.DatabaseChoice;
import com.ibm.ralsalor.install.panel.internal.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Timer;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Installation wizard panel where the single user or multiple users mode is chosen.
 */
public class MultiUserPanel  extends AbstractChoicePanel
{
	/**
	 * Set by each constructor call, so it always refers to the panel constructed last.
	 */
	public static MultiUserPanel instance = null;	// most recently constructed panel

	/**
	 * Decides every platform branch below: separate domain and name fields on Windows, a single
	 * name field elsewhere.
	 */
	private final boolean isWindowsPlatform;		// file.separator == '\'
	/**
	 * A null answer from the Windows check counts as not privileged, because only Boolean.TRUE
	 * passes. When false, no radio buttons exist and singleButton, multipleButton and buttonGroup
	 * stay null, so getUser, getGroup and validation test this flag before touching them.
	 */
	private final boolean isAdministratorUser;		// WindowsUtil.isAdministratorUser()==true or UnixUtil.isSuperUser()
	private DatabaseChoice databaseChoice;			// non-null if database was selected
	private AppServerChoice appserverChoice;		// non-null if appserver was selected
	/**
	 * Together with appserverType "was" it adds the appserver-management bullet but not the first
	 * security warning, which only "was85liberty" triggers.
	 */
	private boolean appserverWASLiberty;			// meaningful only if appserverChoice!=null and appserverChoice.appserverType=="was"

	private Label introLabel;
	private Label permissionsIntroLabel;
	private Label permissions1Label;				// "- manage app server"
	private Label permissions2Label;				// "- manage derby databases"
	private Label permissions3Label;				// "- use report templates"
	private Label warningsBlankLine;				// or null if no warnings
	private Label warningsTitle;					// "Security Warning" in bold font, or null if no warnings
	private Label warning1Label;					// multi-user installation warning or null
	private Label warning2Label;					// database password warning or null
	private Label buttonIntroLabel;					// "Select..."
	private Button singleButton;					// "Single user"
	private Button multipleButton;					// "Multiple users"
	private Button[] buttonGroup;					// contains both buttons (null if not isAdministratorUser)

	/**
	 * Candidate built-in groups. createMultipleUsersControls keeps only those the local system can
	 * name, and the combo entries follow this order.
	 */
	private static String[] groupWindowsAllBuiltinSids = new String[] { "S-1-5-32-544"/*Administrators*/, "S-1-5-32-547"/*Power Users*/, "S-1-5-11"/*Authenticated Users*/ };

	private Label groupIntroLabel;
	/**
	 * Its length is also the index of the "Other group" entry in groupWindowsBuiltinCombo, which
	 * several methods test with index < length.
	 */
	private String[] groupWindowsBuiltinSids;		// sub-array of groupWindowsAllBuiltinSids: only SIDs with symbolic names on this computer
	private Combo groupWindowsBuiltinCombo;			// combo with SID names on the user's computer (plus "Other group")
	private Composite groupWindowsRow;				// domain-slash-group combo controls: null unless "Other group" is selected
	private Control groupWindowsDomainCombo;		// editable domain combo or text field (we choose combo unless empty)
	private Label groupWindowsSeparator;			// "\"
	private Combo groupWindowsNameCombo;			// editable group name combo with all local+user domain groups
	private Composite groupUnixRow;					// enclosing composite of the UNIX group combo, or null
	private Control groupUnixCombo;					// editable combo or text field (we choose combo if at most 1000 groups)
	private Label groupUnixMembers;					// "members: ..."

	/**
	 * A delayed fill records the value when it is scheduled and proceeds only if the value is
	 * still equal, once before starting the worker thread and again before touching the combo.
	 * Example: a fill scheduled at 7 is dropped after one more keystroke makes it 8.
	 */
	private int interactionCounter;					// incremented on each interaction, used to discard stale delayed combo fills

	/**
	 * The Swing timers are one-shot and are restarted on each domain edit, so a lookup starts only
	 * after 500 ms without further domain changes.
	 */
	static private int COMBOBOX_FILL_DELAY = 500;	// delay in msec to start computing combo entries

	/**
	 * Each is an empty label that keeps a blank row below the user or group controls. The group
	 * one is absent while the Windows other-group row is shown.
	 */
	private Control userSpacing, groupSpacing;		// user controls or group controls spacing control (or null)

	/**
	 * Handles both radio buttons, acting only for the button that is now selected and ignoring
	 * events from the one losing the selection.
	 */
	private class MyButtonSelectionListener extends SelectionAdapter
	{
		public MyButtonSelectionListener() { }	// no args

		@Override
		public void widgetSelected(SelectionEvent e)
	    {
			try {
				if (((Button)e.getSource()).getSelection() == true) {
					Button selected = (Button) e.getSource();
					// Clears the other button explicitly, so exactly one of the two stays
					// selected.
					for (Button b : MultiUserPanel.this.buttonGroup) if (b != selected) b.setSelection(false);
					// Bumping the counter makes any pending domain lookup for controls about to be
					// removed discard its result.
					++ interactionCounter;
					if (selected == singleButton) {
						// A null intro label means the user controls are not shown yet.
						// Reselecting the current mode therefore rebuilds nothing and keeps what
						// was typed.
						if (MultiUserPanel.this.userIntroLabel == null) {
							removeMultipleUserControls();
							createSingleUserControls();
							// Controls were added and removed at the end of topContainer, so the
							// page and its ancestors are laid out again.
							topContainer.layout(); PanelUtil.relayoutAncestors(topContainer);
						}
					} else if (selected == multipleButton) {
						if (MultiUserPanel.this.groupIntroLabel == null) {
							removeSingleUserControls();
							createMultipleUsersControls();
							topContainer.layout(); PanelUtil.relayoutAncestors(topContainer);
						}
					}
					// Revalidates after the swap; when the data is valid this also writes the new
					// user and group values into pjd.
					verifyComplete();
				}
			} catch (Exception ex) { ex.printStackTrace(); }
	    }
	}

	/**
	 * Reacts to the read-only built-in group combo: a built-in group hides the domain and name
	 * row, and the last entry, "Other group", shows it.
	 */
	private class MyWindowsBuiltinComboSelectionListener extends SelectionAdapter
	{
		public MyWindowsBuiltinComboSelectionListener() { } // no args

		@Override
		public void widgetSelected(SelectionEvent e)
	    {
			try {
				++ interactionCounter;
				int index = groupWindowsBuiltinCombo.getSelectionIndex();
				// Indexes below the SID count are built-in groups, and the entry at exactly that
				// count is "Other group". Example: with all three SIDs named, index 3 opens the
				// row.
				if (index < groupWindowsBuiltinSids.length) {
					// The SID itself is stored here. The verifyComplete call below then stores
					// getGroup(), which is the combo's displayed name, whenever the page
					// validates.
					String key = "user.writable.data.group2", value = groupWindowsBuiltinSids[index];
					pjd.setUserData (key, value); Log.log ("MultiUserPanel "+" - KEY =<"+key+"> = <"+value+">");
					removeWindowsOtherGroupControls();
				} else createWindowsOtherGroupControls();
				topContainer.layout(); PanelUtil.relayoutAncestors(topContainer);
				verifyComplete();
			} catch (Exception ex) { ex.printStackTrace(); }
	    }
	}

	/**
	 * Shared by every editable user and group field. It routes each edit to its pjd key and
	 * refreshes the lists that depend on it.
	 */
	private class MyModifyTextListener implements ModifyListener
	{
		public MyModifyTextListener() { } // no args

		@Override
		public void modifyText(ModifyEvent e)
	    {
			try {
				Control c = (Control) e.getSource();
				++ interactionCounter;
				String key=null, value=null;
				// An edit to any part of the Windows user (domain or name) or to the UNIX user
				// field recomputes the whole string through getUser, which is empty unless
				// single-user mode is selected.
				if (c == userWindowsDomainCombo || c == userWindowsNameCombo || c == userUnixCombo) {
					key = "user.writable.data.user"; value = getUser();
				} else if (c == groupWindowsDomainCombo || c == groupWindowsNameCombo || c == groupUnixCombo) {
					key = "user.writable.data.group2"; value = getGroup();
				}
				if (key != null) {
					pjd.setUserData (key, value); Log.log ("MultiUserPanel "+" - KEY =<"+key+"> = <"+value+">");
				}
				// Only a domain change refreshes the name list, because names are listed per
				// domain.
				if (c == userWindowsDomainCombo) updateUserWindowsNameCombo();
				if (c == groupWindowsDomainCombo) updateGroupWindowsNameCombo();
				// An edit to the UNIX group field refreshes the members line under it.
				if (c == groupUnixCombo) updateGroupUnixMembers();
				verifyComplete();
			} catch (Exception ex) { ex.printStackTrace(); }
	    }
	}

	/**
	 * Builds the Windows domain and name row for "Other group" if it is missing. It returns
	 * whether it created anything, so setWindowsGroup knows whether a layout is needed.
	 */
	private boolean createWindowsOtherGroupControls() {
		if (groupWindowsRow == null) {
			groupWindowsRow = toolkit.createComposite(topContainer); groupWindowsRow.setLayoutData (PanelUtil.createVBoxTableWrapData (SWT.CENTER)); groupWindowsRow.setLayout (PanelUtil.createRowGridLayout (3));
			{
				String[] someDomains = WindowsUtil.getSomeWindowsDomains();
				// A domain combo is used only when some domains are known. A null or empty list
				// gives a plain text field, which is why groupWindowsDomainCombo is typed as
				// Control.
				if (someDomains != null && someDomains.length > 0) {
					Combo combo = new Combo (groupWindowsRow, SWT.NONE); combo.setLayoutData (PanelUtil.createHBoxGridData (false)); ((GridData)combo.getLayoutData()).widthHint = 175; combo.setItems (someDomains); combo.addModifyListener (new MyModifyTextListener()); groupWindowsDomainCombo = combo;
				} else {
					Text text = new Text (groupWindowsRow, SWT.BORDER); GridData gd = new GridData(); gd.widthHint = 175; text.setLayoutData (gd); text.addModifyListener (new MyModifyTextListener()); groupWindowsDomainCombo = text;
				}
			}
			groupWindowsSeparator = new Label (groupWindowsRow, SWT.NONE); groupWindowsSeparator.setText ("\\");
			{
				Combo combo = new Combo (groupWindowsRow, SWT.NONE); combo.setLayoutData (PanelUtil.createHBoxGridData (false)); ((GridData)combo.getLayoutData()).widthHint = 175;
				combo.addModifyListener (new MyModifyTextListener()); groupWindowsNameCombo = combo;
			}
			// The domain text is still empty at this point, so the name combo is filled with the
			// local groups.
			updateGroupWindowsNameCombo();
			// The row takes the place of the blank spacing label, so the spacing label is disposed
			// while the row exists.
			if (groupSpacing != null) { groupSpacing.dispose(); groupSpacing = null; }
			return true;
		}
		return false;
	}

	/**
	 * Undoes createWindowsOtherGroupControls. It stops any pending group-name timer so no lookup
	 * starts for the removed combo, restores the spacing label, and returns whether a row existed.
	 */
	private boolean removeWindowsOtherGroupControls() {
		if (groupWindowsRow != null) {
			PanelUtil.removeCompositeChildren (groupWindowsRow); groupWindowsRow.dispose(); groupWindowsRow = null;
			groupWindowsDomainCombo = null;
			groupWindowsSeparator = null;
			groupWindowsNameCombo = null; groupWindowsNameComboTimer.stop();
			groupSpacing = createSpacingControl();
			return true;
		}
		return false;
	}

	/**
	 * userWindowsNameComboTimer already exists because its field initializer runs before this
	 * body; the group timer is built here. Both are made one-shot.
	 */
	public MultiUserPanel() {
		super (Messages.MultiUserPanel_Name);
		userWindowsNameComboTimer.setRepeats(false);
		groupWindowsNameComboTimer = new Timer (COMBOBOX_FILL_DELAY, new ActionListener() { public void actionPerformed(final ActionEvent ev) { delayedFillGroupWindowsNameCombo(); } });
		groupWindowsNameComboTimer.setRepeats(false);
		instance = this;
		// A backslash file separator identifies Windows.
		isWindowsPlatform = File.separator.equals("\\");
		isAdministratorUser = isWindowsPlatform? Boolean.TRUE.equals (WindowsUtil.isAdministratorUser()): UnixUtil.isSuperUser();
	}

	@Override
	public void createControl (Composite parent) {
		// toolkit and topContainer are shared with the base class and with every create and remove
		// method below, so this must run before setInitialData.
		toolkit = getFormToolkit(); topContainer = PanelUtil.createTopComposite (toolkit, parent); topContainer.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true));
		createPanelControls(); setControl (topContainer);
	}

	@Override
	protected void createPanelControls() {
		// Builds the fixed part of the page only. Mode controls are later appended at the end of
		// topContainer, and permission labels are moved directly below permissionsIntroLabel.
		topContainer.setLayout (PanelUtil.createTopCompositeLayout());
		if (this.isAdministratorUser) {
			introLabel = new Label (topContainer, SWT.WRAP); introLabel.setText (Messages.MultiUserPanel_install_for_single_user_or_multiple_users);
			permissionsIntroLabel = new Label (topContainer, SWT.WRAP); permissionsIntroLabel.setText (Messages.MultiUserPanel_set_of_users_can);
			// Blank line; the permission bullets and warnings end up between permissionsIntroLabel
			// and this label.
			new Label (topContainer, SWT.NONE);
			buttonIntroLabel = new Label (topContainer, SWT.NONE); buttonIntroLabel.setText (Messages.MultiUserPanel_select_mode);
			{
				singleButton = new Button (topContainer, SWT.RADIO); singleButton.setText (Messages.MultiUserPanel_single_user);
				multipleButton = new Button (topContainer, SWT.RADIO); multipleButton.setText (Messages.MultiUserPanel_multiple_users);
				// Neither button is selected until setInitialData selects the single-user one.
				buttonGroup = new Button[] { singleButton, multipleButton }; for (Button b : buttonGroup) b.addSelectionListener (new MyButtonSelectionListener());
			}
			new Label (topContainer, SWT.NONE);
		} else {
			// Without privileges only the current user can be used, so the page shows a notice
			// naming that user and nothing to edit.
			String userName = isWindowsPlatform? WindowsUtil.getPrettyUserName(): UnixUtil.getUserName();
			introLabel = new Label (topContainer, SWT.WRAP); introLabel.setText (MessageFormat.format (Messages.MultiUserPanel_only_single_user_FMT, userName));
		}
	}

	/**
	 * Records the database choice. Like the other two initSomeControls variants, it rebuilds the
	 * permission and warning labels only for privileged users.
	 */
	public void initSomeControls (DatabaseChoice dc) {
		databaseChoice = dc;
		if (this.isAdministratorUser) updateAdministratorControls();
	}

	public void initSomeControls (AppServerChoice ac) {
		appserverChoice = ac;
		if (this.isAdministratorUser) updateAdministratorControls();
	}

	public void initSomeControlsWASLiberty (boolean wasLiberty) {
		appserverWASLiberty = wasLiberty;
		if (this.isAdministratorUser) updateAdministratorControls();
	}

	private void updateAdministratorControls() {
		// Keeps the optional labels in this order: bullet 1, 2, 3, blank line, warning title,
		// warning 1, warning 2. location tracks the last label placed, each new label is moved
		// below it, existing labels are kept, and labels no longer needed are disposed. Repeated
		// calls with the same choices therefore change nothing.
		Control location = permissionsIntroLabel;
		// && binds tighter than ||, so "was" counts only when appserverWASLiberty is set, while
		// "was85liberty" and "tomcat" count on their own.
		if (appserverChoice != null && ("was85liberty".equals(appserverChoice.appserverType) || "was".equals(appserverChoice.appserverType) && appserverWASLiberty || "tomcat".equals(appserverChoice.appserverType))) {
			if (permissions1Label == null) {
				permissions1Label = new Label (topContainer, SWT.WRAP); permissions1Label.setText ("   \u2022 "+Messages.MultiUserPanel_manage_appserver);
				permissions1Label.moveBelow (location);
			}
			location = permissions1Label;
		} else if (permissions1Label != null) { permissions1Label.dispose(); permissions1Label = null; }
		// Bullets 2 and 3 exclude each other: "derby" gives bullet 2, any other database type
		// gives bullet 3, and no database gives neither.
		if (databaseChoice != null && "derby".equals(databaseChoice.databaseType)) {
			if (permissions2Label == null) {
				permissions2Label = new Label (topContainer, SWT.WRAP); permissions2Label.setText ("   \u2022 "+Messages.MultiUserPanel_manage_derby_databases);
				permissions2Label.moveBelow (location);
			}
			location = permissions2Label;
		} else if (permissions2Label != null) { permissions2Label.dispose(); permissions2Label = null; }
		if (databaseChoice != null && !"derby".equals(databaseChoice.databaseType)) {
			if (permissions3Label == null) {
				permissions3Label = new Label (topContainer, SWT.WRAP); permissions3Label.setText ("   \u2022 "+Messages.MultiUserPanel_use_report_templates);
				permissions3Label.moveBelow (location);
			}
			location = permissions3Label;
		} else if (permissions3Label != null) { permissions3Label.dispose(); permissions3Label = null; }
		// Warning 1 appears only for "was85liberty", and warning 2 whenever a non-"derby" database
		// is chosen. The blank line and the title appear if either warning is needed.
		boolean needWarning1 = appserverChoice != null && "was85liberty".equals (appserverChoice.appserverType);
		boolean needWarning2 = databaseChoice != null && !"derby".equals (databaseChoice.databaseType);
		if (needWarning1 || needWarning2) {
			if (warningsBlankLine == null) {
				warningsBlankLine = new Label (topContainer, SWT.NONE); warningsBlankLine.moveBelow (location);
			}
			location = warningsBlankLine;
		} else { if (warningsBlankLine != null) { warningsBlankLine.dispose(); warningsBlankLine = null; } }
		if (needWarning1 || needWarning2) {
			if (warningsTitle == null) {
				// The bold font is derived from the label's first font data entry. SWT fonts must
				// be disposed explicitly, so the listener below ties its lifetime to the label.
				warningsTitle = new Label (topContainer, SWT.WRAP); Font font = warningsTitle.getFont(); final Font boldFont = new Font (font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD); warningsTitle.setFont (boldFont);
				warningsTitle.addDisposeListener (new DisposeListener() { public void widgetDisposed(DisposeEvent e) { boldFont.dispose(); } });
				warningsTitle.setText (Messages.MultiUserPanel_security_warning);
				warningsTitle.moveBelow (location);
			}
			location = warningsTitle;
		} else { if (warningsTitle != null) { warningsTitle.dispose(); warningsTitle = null; } }
		if (needWarning1) {
			if (warning1Label == null) {
				warning1Label = new Label (topContainer, SWT.WRAP); warning1Label.setText (Messages.MultiUserPanel_multiuser_installation_dangerous);
				warning1Label.moveBelow (location);
			}
			location = warning1Label;
		} else { if (warning1Label != null) { warning1Label.dispose(); warning1Label = null; } }
		if (needWarning2) {
			if (warning2Label == null) {
				warning2Label = new Label (topContainer, SWT.WRAP); warning2Label.setText (Messages.MultiUserPanel_can_find_out_database_password);
				warning2Label.moveBelow (location);
			}
			location = warning2Label;
		} else { if (warning2Label != null) { warning2Label.dispose(); warning2Label = null; } }
		topContainer.layout(); PanelUtil.relayoutAncestors(topContainer);
		// pjd is null until setInitialData runs, and a successful verifyComplete writes into it,
		// so validation is skipped if this is called earlier.
		if (pjd != null) verifyComplete();
	}

	/**
	 * One-shot after setRepeats(false) in the constructor. Its action runs on the Swing event
	 * thread, not on the SWT thread.
	 */
	private Timer userWindowsNameComboTimer = new Timer (COMBOBOX_FILL_DELAY, new ActionListener() { public void actionPerformed(final ActionEvent ev) { delayedFillUserWindowsNameCombo(); } });

	private Label userIntroLabel;			//  "Enter/Select the user..."
	private Composite userRow;				//  row of user controls, or null if single user controls are absent
	private Control userWindowsDomainCombo;	//  editable domain combo or text field (we choose combo unless empty)
	private Label userWindowsSeparator;		//  "\"
	private Combo userWindowsNameCombo;		//  editable user name combo with all local+user domain users
	private Control userUnixCombo;			//  editable combo or text field (we choose combo if at most 1000 users)

	/**
	 * Appends the intro, the user row and a spacing label at the end of topContainer. The row has
	 * three columns on Windows (domain, backslash, name) and one elsewhere.
	 */
	private void createSingleUserControls() {
		userIntroLabel = new Label (topContainer, SWT.WRAP); userIntroLabel.setText (isWindowsPlatform?
		Messages.MultiUserPanel_enter_user_name
		:
		Messages.MultiUserPanel_enter_user_name+" "+MessageFormat.format (Messages.MultiUserPanel_unix_user_names_defined_in_file_FMT, "/etc/passwd")
		);
		userRow = toolkit.createComposite (topContainer); userRow.setLayoutData (PanelUtil.createVBoxTableWrapData (SWT.CENTER)); userRow.setLayout (PanelUtil.createRowGridLayout (isWindowsPlatform? 3: 1));
		if (isWindowsPlatform) {
			{
				String[] someDomains = WindowsUtil.getSomeWindowsDomains();
				if (someDomains != null && someDomains.length > 0) {
					Combo combo = new Combo (userRow, SWT.NONE); combo.setLayoutData (PanelUtil.createHBoxGridData (false)); ((GridData)combo.getLayoutData()).widthHint = 175; combo.setItems (someDomains); combo.addModifyListener (new MyModifyTextListener()); userWindowsDomainCombo = combo;
				} else {
					Text text = new Text (userRow, SWT.BORDER);  GridData gd = new GridData(); gd.widthHint = 175; text.setLayoutData (gd); text.addModifyListener (new MyModifyTextListener()); userWindowsDomainCombo = text;
				}
			}
			userWindowsSeparator = new Label (userRow, SWT.NONE); userWindowsSeparator.setText ("\\");
			{
				Combo combo = new Combo (userRow, SWT.NONE); combo.setLayoutData (PanelUtil.createHBoxGridData (false)); ((GridData)combo.getLayoutData()).widthHint = 175;
				combo.addModifyListener (new MyModifyTextListener()); userWindowsNameCombo = combo;
			}
			{// inherit the user from the previous data if not broken and specified, otherwise the current user
				final String nkey = "user.writable.data.user";
				// A previous user is inherited only when readOnly is set and
				// hasBrokenMultiUserMode does not flag the earlier server version. Otherwise, or
				// if the stored value is empty, the current Windows user is used.
				String newUser = null; if (readOnly && !Util.hasBrokenMultiUserMode (Util.getOldRalsalorServerVersion (getCustomPanelData()))) { newUser = pjd.getUserData (nkey); }
				final String defaultUser = (newUser == null || newUser.equals(""))? WindowsUtil.getUserName(): newUser;
				// setWindowsUser fills both fields; the explicit refresh then makes the name list
				// match the chosen domain.
				setWindowsUser (defaultUser); updateUserWindowsNameCombo();
			}
		} else {
			String[] allUsers = UnixUtil.getAllUnixUsers();
			// A combo lists the users only when there are 1 to 1000 of them. A null, empty or
			// larger list gives a free text field instead.
			if (allUsers != null && allUsers.length > 0 && allUsers.length <= 1000) {
				Combo combo = new Combo (userRow, SWT.NONE); combo.setItems (allUsers); combo.addModifyListener (new MyModifyTextListener()); userUnixCombo = combo;
			} else {
				Text text = new Text (userRow, SWT.BORDER);  GridData gd = new GridData(); gd.widthHint = 175; text.setLayoutData (gd); text.addModifyListener (new MyModifyTextListener()); userUnixCombo = text;
			}
			{// inherit the user from the previous data if not broken and specified
				final String nkey = "user.writable.data.user";
				String newUser = null; if (readOnly && !Util.hasBrokenMultiUserMode (Util.getOldRalsalorServerVersion (getCustomPanelData()))) { newUser = pjd.getUserData (nkey); }
				// There is no current-user fallback on UNIX: the field starts empty unless a
				// previous user is inherited.
				final String defaultUser = (newUser == null || newUser.equals(""))? "": newUser;
				setUnixUser (defaultUser);
			}
		}
		userSpacing = createSpacingControl();
	}

	/**
	 * Acts only if the single-user controls exist. It nulls each reference so the getters and
	 * validation treat the controls as absent, and stops the user-name timer so no delayed lookup
	 * targets the disposed combo.
	 */
	private void removeSingleUserControls() {
		if (userIntroLabel != null) {
			userIntroLabel.dispose(); userIntroLabel = null;
				PanelUtil.removeCompositeChildren (userRow);
				userWindowsDomainCombo = null;
				userWindowsSeparator = null;
				userWindowsNameCombo = null; userWindowsNameComboTimer.stop();
				userUnixCombo = null;
				userRow.dispose(); userRow = null;
			userSpacing.dispose(); userSpacing = null;
		}
	}

	/**
	 * Appends the group controls for the current platform, chooses a default group, and lays the
	 * page out again.
	 */
	private void createMultipleUsersControls() {
		groupIntroLabel = new Label (topContainer, SWT.WRAP); groupIntroLabel.setText (isWindowsPlatform?
		Messages.MultiUserPanel_enter_user_group
		:
		Messages.MultiUserPanel_enter_user_group+" "+MessageFormat.format (Messages.MultiUserPanel_unix_user_groups_defined_in_file_FMT, "/etc/group")
		);
		if (isWindowsPlatform) {
			{// add only the built-in groups that have symbolic names on the local Windows:
				// When getSidName returns the SID string unchanged, the system has no name for it
				// and the SID is dropped. Example: if only Administrators and Authenticated Users
				// resolve, the combo shows those two plus "Other group" at index 2.
				ArrayList<String> actualBuiltinSids = new ArrayList<String>(); for (String sid : groupWindowsAllBuiltinSids) { if (!sid.equals (WindowsUtil.getSidName (sid))) /*not a numeric name*/ actualBuiltinSids.add (sid); }
				groupWindowsBuiltinSids = actualBuiltinSids.toArray (new String [actualBuiltinSids.size()]);
			}
			groupWindowsBuiltinCombo = new Combo (topContainer, SWT.READ_ONLY); for (String sid : groupWindowsBuiltinSids) groupWindowsBuiltinCombo.add (WindowsUtil.getSidName (sid)); groupWindowsBuiltinCombo.add (Messages.MultiUserPanel_other_group);
				groupWindowsBuiltinCombo.addSelectionListener (new MyWindowsBuiltinComboSelectionListener());
			{// inherit the group from the previous data if allowed and specified, otherwise Administrators
				final String nkey = "user.writable.data.group2";
				String newGroup = null;
				if (readOnly) {
					ICustomPanelData data = getCustomPanelData();
					// The previous group is inherited for an install job, or when
					// hasBrokenMultiUserMode does not flag the earlier version. Otherwise the name
					// of Administrators is the default.
					if (Util.isInstallJob(data) || !Util.hasBrokenMultiUserMode (Util.getOldRalsalorServerVersion (data))) {
						newGroup = pjd.getUserData (nkey);
					}
				}
				final String defaultGroup = (newGroup == null || newGroup.equals(""))? WindowsUtil.getSidName("S-1-5-32-544"/*Administrators*/): newGroup;
				// A name that matches no built-in entry selects "Other group" and is split into
				// domain and name.
				setWindowsGroup (defaultGroup); if (groupWindowsRow != null) updateGroupWindowsNameCombo();
			}
		} else {
			groupUnixRow = toolkit.createComposite (topContainer); groupUnixRow.setLayoutData (PanelUtil.createVBoxTableWrapData (SWT.CENTER)); groupUnixRow.setLayout (PanelUtil.createRowGridLayout (2));
			String[] allGroups = UnixUtil.getAllUnixGroups();
			if (allGroups != null && allGroups.length > 0 && allGroups.length <= 1000) {
				Combo combo = new Combo (groupUnixRow, SWT.NONE); combo.setItems (allGroups); combo.addModifyListener (new MyModifyTextListener()); groupUnixCombo = combo;
			} else {
				Text text = new Text (groupUnixRow, SWT.BORDER);  GridData gd = new GridData(); gd.widthHint = 175; text.setLayoutData (gd); text.addModifyListener (new MyModifyTextListener()); groupUnixCombo = text;
			}
			// The members label sits in topContainer below the row. updateGroupUnixMembers fills
			// it whenever the group field changes.
			groupUnixMembers = new Label (topContainer, SWT.WRAP); // set the text later
			{// the old "group" property is read only when the previous installation has the broken multi-user mode
				String newGroup = null;
				if (readOnly) {
					ICustomPanelData data = getCustomPanelData();
					// When the earlier version is flagged as broken and this is not an install
					// job, the older "user.writable.data.group" key is read instead of group2.
					if (Util.isInstallJob(data) || !Util.hasBrokenMultiUserMode (Util.getOldRalsalorServerVersion (data))) {
						newGroup = pjd.getUserData ("user.writable.data.group2");
					} else {
						newGroup = pjd.getUserData ("user.writable.data.group");
					}
				}
				// Without an inherited value, the first existing group of "admin" and "adm" is
				// proposed, and otherwise an empty field.
				final String defaultGroup = (newGroup == null || newGroup.equals(""))? (UnixUtil.isValidUnixGroup("admin")? "admin": UnixUtil.isValidUnixGroup("adm")? "adm": ""): newGroup;
				setUnixGroup (defaultGroup);
			}
		}
		// On Windows with "Other group" selected, the row already fills the spacing slot, so no
		// extra spacing label is added.
		if (groupWindowsRow == null) groupSpacing = createSpacingControl();
		topContainer.layout(); PanelUtil.relayoutAncestors(topContainer);
	}

	/**
	 * Also removes the Windows other-group row. That call recreates groupSpacing, and the last
	 * step disposes it.
	 */
	private void removeMultipleUserControls() {
		if (groupIntroLabel != null) {
			groupIntroLabel.dispose(); groupIntroLabel = null;
				if (groupWindowsBuiltinCombo != null) { groupWindowsBuiltinCombo.dispose(); groupWindowsBuiltinCombo = null; }
				removeWindowsOtherGroupControls();
				if (groupUnixRow != null) {
					PanelUtil.removeCompositeChildren (groupUnixRow); groupUnixRow.dispose(); groupUnixRow = null;
					  groupUnixCombo = null;
					groupUnixMembers.dispose(); groupUnixMembers = null;
				}
			if (groupSpacing != null) { groupSpacing.dispose(); groupSpacing = null; }
		}
	}

	/**
	 * An empty label used only as vertical space.
	 */
	private Control createSpacingControl() {
		return new Label (topContainer, SWT.NONE);
	}

	/**
	 * An empty domain or the local machine's domain is listed at once, where null means local. Any
	 * other domain clears the list and schedules a delayed lookup. Stopping and restarting the
	 * timer debounces typing: after typing "D","O","M" only the timer started for "M" fires, and
	 * the counter recorded then must still match.
	 */
	private void updateUserWindowsNameCombo() {
		final String domain = userWindowsDomainCombo instanceof Combo? ((Combo)userWindowsDomainCombo).getText(): ((Text)userWindowsDomainCombo).getText();
		if (domain.equals("") || domain.equals (WindowsUtil.getLocalMachineDomain())) {
			final String[] users = WindowsUtil.getWindowsUsersInDomain (null);
			setComboItems (userWindowsNameCombo, (users != null)? users: new String[] {});
		} else {
			setComboItems (userWindowsNameCombo, new String[] {});
			userWindowsNameComboTimer.stop(); ++ interactionCounter; delayedFillUserWindowsNameCombo_domain = domain; delayedFillUserWindowsNameCombo_oldInteractionCounter = interactionCounter;
			userWindowsNameComboTimer.start();
		}
	}

	/**
	 * Passes values from the scheduling call to the timer action; a later schedule overwrites
	 * them.
	 */
	private String delayedFillUserWindowsNameCombo_domain; private int delayedFillUserWindowsNameCombo_oldInteractionCounter;
	private void delayedFillUserWindowsNameCombo() {
		// Copied into locals so the worker thread and the SWT callback keep the values of this
		// firing even if a new schedule overwrites the fields.
		String domain = delayedFillUserWindowsNameCombo_domain; final int oldInteractionCounter = delayedFillUserWindowsNameCombo_oldInteractionCounter; // save value
		// If anything was edited since scheduling, the lookup is skipped entirely.
		if (interactionCounter == oldInteractionCounter) {
			final Runnable task = new Runnable() {
				public void run() {
					// The domain query runs on its own thread, away from both UI threads.
					final String[] users = WindowsUtil.getWindowsUsersInDomain (domain);
					executeInSWTThreadLater (new Runnable() { public void run() {
						// Checked again on the SWT thread. An edit during the query, or removal of
						// the user controls (which nulls the combo), discards the result.
						if (interactionCounter == oldInteractionCounter && MultiUserPanel.this.userWindowsNameCombo != null)
							setComboItems (userWindowsNameCombo, (users != null)? users: new String[] {});
						}}
					);
				}
			};
			new Thread (task, Messages.MultiUserPanel_domain_users_lister).start();
		}
	}

	/**
	 * Built in the constructor; does the same job as userWindowsNameComboTimer for the other-group
	 * name combo.
	 */
	private Timer groupWindowsNameComboTimer;

	/**
	 * Uses the same local-versus-remote split and debounce as updateUserWindowsNameCombo, applied
	 * to group names.
	 */
	private void updateGroupWindowsNameCombo() {
		final String domain = groupWindowsDomainCombo instanceof Combo? ((Combo)groupWindowsDomainCombo).getText(): ((Text)groupWindowsDomainCombo).getText();
		if (domain.equals("") || domain.equals (WindowsUtil.getLocalMachineDomain())) {
			final String[] groups = WindowsUtil.getWindowsGroupsInDomain (null);
			setComboItems (groupWindowsNameCombo, (groups != null)? groups: new String[] {});
		} else {
			setComboItems (groupWindowsNameCombo, new String[] {});
			groupWindowsNameComboTimer.stop(); ++ interactionCounter; delayedFillGroupWindowsNameCombo_domain = domain; delayedFillGroupWindowsNameCombo_oldInteractionCounter = interactionCounter;
			groupWindowsNameComboTimer.start();
		}
	}

	private String delayedFillGroupWindowsNameCombo_domain; private int delayedFillGroupWindowsNameCombo_oldInteractionCounter;
	/**
	 * Makes the same two counter checks as delayedFillUserWindowsNameCombo.
	 * removeWindowsOtherGroupControls nulls the combo, so a result that arrives after the row is
	 * gone is dropped.
	 */
	private void delayedFillGroupWindowsNameCombo() {
		String domain = delayedFillGroupWindowsNameCombo_domain; final int oldInteractionCounter = delayedFillGroupWindowsNameCombo_oldInteractionCounter; // save value
		if (interactionCounter == oldInteractionCounter) {
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					final String[] groups = WindowsUtil.getWindowsGroupsInDomain (domain);
					executeInSWTThreadLater (new Runnable() { public void run() {
						if (interactionCounter == oldInteractionCounter && MultiUserPanel.this.groupWindowsNameCombo != null)
							setComboItems (groupWindowsNameCombo, (groups != null)? groups: new String[] {});
						}}
					);
				}
			};
			new Thread (task, Messages.MultiUserPanel_domain_groups_lister).start();
		}
	}

	/**
	 * Shows nothing for an empty name or a failed lookup, a fixed message for a group with no
	 * members, and otherwise the message followed by names. The loop appends at most the names at
	 * indexes 0 to 10; at index 11 it adds ", ..." and stops. Example: a group with 15 members
	 * shows the first 11 names, then ", ...".
	 */
	private void updateGroupUnixMembers() {
		final String groupName = getUnixGroup();
		final String text; if (groupName.equals("")) text=""; else {
			String[] members = UnixUtil.getUnixUsersInGroup (groupName);
			     if (members == null)         text=""; // error getting list
			else if (members.length == 0)     text=Messages.MultiUserPanel_no_users_in_group;
			else { StringBuffer buf = new StringBuffer (Messages.MultiUserPanel_users_in_group_FMT); for (int i=0; i<members.length; ++i) { if (i>0) buf.append (", "); if (i>10) { buf.append ("..."); break; } else buf.append (members[i]); } text=buf.toString(); }
		}
		// Only the members label is laid out again, then the ancestors, since new text can change
		// its wrapped height.
		groupUnixMembers.setText (text); topContainer.layout (new Control[] { groupUnixMembers }); PanelUtil.relayoutAncestors (topContainer);
	}

	// Update widget content or enablement:
	@Override
	public void setInitialData() {
		// pjd becomes available here, and every path that writes user data depends on this having
		// run.
		profile = getCustomPanelData().getProfile(); pjd = ProfileJobData.get(getCustomPanelData());
		if (this.isAdministratorUser) {
			// Selecting a button from code does not fire the selection listener, so the
			// single-user controls are built directly here.
			singleButton.setSelection (true); createSingleUserControls(); topContainer.layout(); PanelUtil.relayoutAncestors(topContainer);
		}
		verifyComplete();
	}

	private String getWindowsUser() {
		final String domain, user;
		domain = userWindowsDomainCombo instanceof Combo? ((Combo)userWindowsDomainCombo).getText(): ((Text)userWindowsDomainCombo).getText();
		user = userWindowsNameCombo.getText();
		// Joins domain and name with a backslash, which is omitted for an empty domain: "DOM" and
		// "alice" give DOM\alice, while an empty domain and "alice" give alice.
		return (domain.equals("")? "": domain+"\\")+user;
	}

	private void setWindowsUser (String user) {
		// Splits at the first backslash. For DOM\alice, indexOf gives 3, so the domain is "DOM"
		// and the name is "alice". Without a backslash, indexOf gives -1, Math.max makes the
		// domain empty, and substring(0) keeps the whole string as the name.
		String domain = user.substring (0, Math.max (user.indexOf ('\\'), 0)); String userName = user.substring (user.indexOf ('\\')+1);
		// With a domain combo, the typed domain goes through canonicalizeWindowsDomain against the
		// combo's items before it is shown.
		if (userWindowsDomainCombo instanceof Combo) { String[] choices = ((Combo)userWindowsDomainCombo).getItems(); ((Combo)userWindowsDomainCombo).setText (WindowsUtil.canonicalizeWindowsDomain (domain, choices)); } else ((Text)userWindowsDomainCombo).setText (domain); userWindowsNameCombo.setText (userName);
	}

	private String getUnixUser() {
		return userUnixCombo instanceof Combo? ((Combo)userUnixCombo).getText(): ((Text)userUnixCombo).getText();
	}

	private void setUnixUser (String user) {
		if (userUnixCombo instanceof Combo) ((Combo)userUnixCombo).setText (user); else ((Text)userUnixCombo).setText (user);
	}

	private String getWindowsGroup() {
		// A built-in selection returns the displayed group name, not the SID. "Other group"
		// returns domain and name joined as getWindowsUser does.
		int index = groupWindowsBuiltinCombo.getSelectionIndex();
		if (index < groupWindowsBuiltinSids.length) return groupWindowsBuiltinCombo.getItem (index);
		else {
			String domain, group;
			domain = groupWindowsDomainCombo instanceof Combo? ((Combo)groupWindowsDomainCombo).getText(): ((Text)groupWindowsDomainCombo).getText();
			group = groupWindowsNameCombo.getText();
			return (domain.equals("")? "": domain+"\\")+group;
		}
	}

	private void setWindowsGroup (String group) {
		int index;
		// Searches the built-in entries only. If none matches, index ends equal to the SID count,
		// which selects "Other group".
		for (index=0; index < groupWindowsBuiltinSids.length; ++index) if (group.equals (groupWindowsBuiltinCombo.getItem (index))) break;
		groupWindowsBuiltinCombo.select (index);
		boolean changedControls;
		if (index < groupWindowsBuiltinSids.length) changedControls = removeWindowsOtherGroupControls();
		else {
			changedControls = createWindowsOtherGroupControls();
			// Splits at the first backslash, in the same way as setWindowsUser.
			String domain = group.substring (0, Math.max (group.indexOf ('\\'), 0)); String groupName = group.substring (group.indexOf ('\\')+1);
			if (groupWindowsDomainCombo instanceof Combo) { String[] choices = ((Combo)groupWindowsDomainCombo).getItems(); ((Combo)groupWindowsDomainCombo).setText (WindowsUtil.canonicalizeWindowsDomain (domain, choices)); } else ((Text)groupWindowsDomainCombo).setText (domain);
			// Refreshes the name list for the new domain before the name text is set.
			updateGroupWindowsNameCombo(); groupWindowsNameCombo.setText (groupName);
		}
		// Layout is redone only when the row was actually created or removed.
		if (changedControls) {
			topContainer.layout(); PanelUtil.relayoutAncestors (topContainer);
		}
	}

	private String getUnixGroup() {
		return groupUnixCombo instanceof Combo? ((Combo)groupUnixCombo).getText(): ((Text)groupUnixCombo).getText();
	}

	private void setUnixGroup (String group) {
		if (groupUnixCombo instanceof Combo) ((Combo)groupUnixCombo).setText (group); else ((Text)groupUnixCombo).setText (group);
	}

	private String getUser() {
		// Empty unless a privileged user has single-user mode selected, so verifyComplete stores
		// an empty user in multi-user mode.
		if (!this.isAdministratorUser || !this.singleButton.getSelection()) return "";
		else if (isWindowsPlatform) return getWindowsUser(); else return getUnixUser();
	}

	private String getGroup() {
		// Mirrors getUser for multi-user mode.
		if (!this.isAdministratorUser || !this.multipleButton.getSelection()) return "";
		else if (isWindowsPlatform) return getWindowsGroup(); else return getUnixGroup();
	}

	@Override
		protected void verifyComplete()
		{
			String problem = verifyControlsData();
			if (!problem.equals ("OK_STATUS")) {
				setErrorMessage (inhibitValidationErrorDisplay? null: problem);
				setPageComplete(false);
			} else {
				setErrorMessage (null);
				// The root warning applies only while single-user controls are shown on a system
				// other than Windows.
				if (!isWindowsPlatform && this.isAdministratorUser && userIntroLabel != null && getUnixUser().equals ("root")) {
					String problem1 = MessageFormat.format (Messages.MultiUserUtil_VW_dangerous_unix_user_name_FMT, "root");
					setMessage (problem1, WizardPage.WARNING);
				} else setMessage (null, WizardPage.WARNING);
				setPageComplete(true);
				pjd.setUserData ("user.writable.data.user", getUser());
				pjd.setUserData ("user.writable.data.group2", getGroup());
			}
		}

	@Override
	protected String verifyControlsData() {
		if (this.isAdministratorUser) {
			if (userIntroLabel != null) {
				if (isWindowsPlatform) {
					String domain = userWindowsDomainCombo instanceof Combo? ((Combo)userWindowsDomainCombo).getText(): ((Text)userWindowsDomainCombo).getText();
					// Windows checks fail only on Boolean.FALSE, so a null answer is accepted, and
					// an empty domain is not checked at all.
					if (!domain.equals("") && Boolean.FALSE.equals (WindowsUtil.isValidWindowsDomain (domain))) return Messages.MultiUserUtil_VE_invalid_windows_domain;
					String user = getWindowsUser();
					if (Boolean.FALSE.equals (WindowsUtil.isValidWindowsUser (user))) return Messages.MultiUserUtil_VE_invalid_windows_user_name;
				} else {
					String user = getUnixUser();
					if (!UnixUtil.isValidUnixUser (user)) return Messages.MultiUserUtil_VE_invalid_unix_user_name;
				}
			}
			if (groupIntroLabel != null) {
				if (isWindowsPlatform) {
					// The domain field exists only for "Other group", so built-in groups skip the
					// domain check.
					if (groupWindowsDomainCombo != null) {
						String domain = groupWindowsDomainCombo instanceof Combo? ((Combo)groupWindowsDomainCombo).getText(): ((Text)groupWindowsDomainCombo).getText();
						if (!domain.equals("") && Boolean.FALSE.equals (WindowsUtil.isValidWindowsDomain (domain))) return Messages.MultiUserUtil_VE_invalid_windows_domain;
					}
					String group = getWindowsGroup();
					if (Boolean.FALSE.equals (WindowsUtil.isValidWindowsGroup (group))) return Messages.MultiUserUtil_VE_invalid_windows_group_name;
				} else {
					String group = getUnixGroup();
					if (!UnixUtil.isValidUnixGroup (group)) return Messages.MultiUserUtil_VE_invalid_unix_group_name;
				}
			}
		}
		return "OK_STATUS";
	}

	/**
	 * Replaces the items only if they differ, then keeps what the user had: the matching new item
	 * is selected, or, if none matches, the old text is restored as free text. Example: old text
	 * "bob" with new items {"ann","bob"} selects index 1, while new items {"ann"} leave "bob"
	 * typed.
	 */
	private void setComboItems (Combo combo, String[] items) {
		String[] oldItems = combo.getItems();
		if (!Arrays.equals (items, oldItems)) {
			// Read before setItems so the old text survives the replacement.
			String oldSelection = combo.getText();
			combo.setItems (items);
			int index=0; for ( ; index < items.length; ++index) if (items[index].equals (oldSelection)) { combo.select (index); break; }
			if (index == items.length) combo.setText (oldSelection);
		}
	}

}
