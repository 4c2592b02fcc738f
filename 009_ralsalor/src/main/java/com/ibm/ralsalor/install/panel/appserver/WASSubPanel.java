/*
 * Builds and drives the installer sub-panel that collects where an application server is
 * installed, which profile to use and, depending on that profile, the server, cell, node,
 * administrator and deployment scope to install into. Typing or browsing an install directory
 * reloads the profile list, and selecting a profile rebuilds every control below it. Each user
 * change is written through to the shared user-data store `pjd` under the key registered with
 * `controlProp` for that control, and then `verifyComplete` is run. Programmatic selections go
 * through `selectCombo`, which fires the same selection listener, so filling one combo cascades
 * into filling the ones that depend on it. In read-only mode, stored values are shown as
 * single-item combos and the controls are disabled instead.
 */
package com.ibm.ralsalor.install.panel.appserver;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.appserver.WASUtil;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.MultiUserPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;
import com.ibm.ralsalor.install.panel.widgets.FriendlyMultilineLabel;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Builds a three-level control tree in `topContainer`: fixed rows for the directory and profile, a
 * profile-dependent block, and, for a deployment manager profile, a scope-dependent tail. Each
 * level is torn down by a recorded child count before it is rebuilt.
 */
public class WASSubPanel extends AbstractSubPanel {

	/**
	 * Stored scope values, indexed by the `SCOPE_*` constants below. The scope combo shows
	 * translated labels in the same order, so a selection index maps straight to the value saved
	 * in `pjd`.
	 */
	private static final String[] SCOPES = { "nd-cell", "nd-cluster", "nd-node",
			"nd-server" };
	private static final int SCOPE_CELL = 0;
	private static final int SCOPE_CLUSTER = 1;
	private static final int SCOPE_NODE = 2;
	private static final int SCOPE_SERVER = 3;

	private static final String APPCENTER_ADMIN_ROLE = "appcenteradmin";
	private static final String APPCENTER_ADMIN_NAME = "appcenteradmin";

	/**
	 * Set from outside through `initSomeControls`; it is read only by `verifyControlsData`, which
	 * rejects one database type when a deployment manager profile is chosen.
	 */
	private String databaseType;

	private Label wasDirLabel;
	/**
	 * Declared as `Control` because it is a `Combo` when candidate install directories were found
	 * and a bordered `Text` otherwise. Every read of its text has to branch on `instanceof`.
	 */
	private Control wasInstallDirCombo;
	private Button browseButton;

	// Profile controls
	private Label profileLabel;
	private Combo profileCombo;
	/**
	 * Number of `topContainer` children created by `createControls`. Everything added to
	 * `topContainer` after that count is treated as profile-dependent and is cleared by
	 * `removeProfileControlsFromPanel`.
	 */
	private int profileIndependentControlsCount;

	// Liberty profile controls
	private Label libertyServerNameLabel;
	private Combo libertyServerCombo;

	// Full profile controls
	private Composite mainAlignedRows;
	private final int textfieldWidth = 240;
	private Label cellLabel;
	private Text cellText;
	private Label nodeLabel;
	private Text nodeText;
	private Label adminUserNameLabel;
	private Combo adminUserNameCombo;
	private Label adminPasswordLabel;
	private Text adminPasswordText;

	private Label wasServerLabel;
	private Combo wasServerCombo;

	private Label scopeLabel;
	private Combo scopeCombo;
	/**
	 * Number of `mainAlignedRows` children that exist before any cluster, node or server row is
	 * added. `removeScopeDependentControlsFromPanel` keeps this many children.
	 */
	private int scopeIndependentControlsCount;

	private Label ndClusterLabel;
	private Combo ndClusterCombo;
	private Label ndNodeLabel;
	private Combo ndNodeCombo;
	private Label ndServerLabel;
	private Combo ndServerCombo;

	private Label warn32bitLabel;
	/**
	 * Background task that sets the 32-bit JVM warning. It is cancelled and cleared whenever the
	 * profile controls are removed, so that a late result cannot write into a label that has been
	 * replaced.
	 */
	private LinkedRunnable warn32bitTask;

	// Application Center admin controls
	private Label appCenterAdminLabel;
	private FriendlyMultilineLabel appCenterAdminText;
	private Label appCenterAdminPasswordLabel;
	private FriendlyMultilineLabel appCenterAdminPasswordText;
	private Label noticeLabel;

	public WASSubPanel(AbstractFlexiblePanel thePanel) {

		super(thePanel);
	}

	@Override
	public void createControls() {
		// Title row first, then an empty label as a spacer, then a three-column grid holding the
		// label, the field and the Browse button.
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// Bold copy of the default label font. An SWT `Font` created here must be disposed
		// explicitly, so the dispose listener ties its lifetime to the title label.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0]
				.getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(newFont);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		title.setText(Messages.AppServerPropertiesPanel_application_server_configuration);
		new Label(topContainer, SWT.NONE);

		Composite alignedRows = toolkit.createComposite(topContainer);
		alignedRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 3;
		alignedRows.setLayout(gridLayout);

		wasDirLabel = new Label(alignedRows, SWT.NONE);
		wasDirLabel.setText(Messages.WASSubPanel_websphere_install_dir);

		// Offers detected install directories in an editable combo when there are any; otherwise a
		// plain text field is used. Both kinds get the same modify listener, which reloads the
		// profiles on every edit.
		String[] candidateInstallDirs = WASUtil
				.getCandidateWASInstallationDirectories(panel
						.getCustomPanelData().getAgent());
		if (candidateInstallDirs.length > 0) {
			Combo combo = new Combo(alignedRows, SWT.NONE);
			combo.setItems(candidateInstallDirs);
			combo.addModifyListener(new MyModifyTextListener());
			wasInstallDirCombo = combo;
		} else {
			Text textField = new Text(alignedRows, SWT.BORDER);
			textField.addModifyListener(new MyModifyTextListener());
			wasInstallDirCombo = textField;
		}
		
		GridData gridData = PanelUtil.createHBoxGridData(true);
		gridData.widthHint= 300;
		wasInstallDirCombo.setLayoutData(gridData);
		controlProp.add(wasInstallDirCombo, "user.appserver.was.installdir");

		browseButton = new Button(alignedRows, SWT.PUSH);
		browseButton.setText(Messages.Directory_browse);
		// Opens a directory chooser that starts at the nearest existing directory of the current
		// text. Writing the chosen path into the field fires the modify listener, which refreshes
		// the profile list.
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					DirectoryDialog dialog = new DirectoryDialog(
							topContainer.getShell());
					String wasDir;
					if (wasInstallDirCombo instanceof Combo) {
						wasDir = ((Combo) wasInstallDirCombo).getText();
					} else {
						wasDir = ((Text) wasInstallDirCombo).getText();
					}
					if (wasDir != null && wasDir.length() != 0) {
						String dirToChoose = PanelUtil.getExistingDir(wasDir);
						if (dirToChoose != null) {
							dialog.setFilterPath(dirToChoose);
						}
					}
					String dir = dialog.open();
					if (dir != null) {
						File file = new File(dir);
						// Only an existing directory is written back. A cancelled dialog returns
						// null and leaves the field untouched.
						if (file.isDirectory()) {
							if (wasInstallDirCombo instanceof Combo) {
								((Combo) wasInstallDirCombo).setText(dir);
							} else {
								((Text) wasInstallDirCombo).setText(dir);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		profileLabel = new Label(alignedRows, SWT.NONE);
		profileLabel.setText(Messages.WASSubPanel_profile);

		// Read-only and disabled until a valid install directory yields at least one profile; its
		// selection listener calls `initProfileControls`.
		profileCombo = new Combo(alignedRows, SWT.READ_ONLY);
		GridData gridData1 = new GridData();
		gridData1.widthHint = 150;
		profileCombo.setLayoutData(gridData1);
		profileCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(profileCombo, "user.appserver.was.profile");
		profileCombo.setEnabled(false);

		// Remember how many controls do not depend on the profile
		profileIndependentControlsCount = topContainer.getChildren().length;
	}

	/**
	 * Refills the profile combo from the current install directory. Any of these conditions
	 * disables the combo and clears the profile-dependent controls: an empty path, a path that is
	 * not a directory, or a directory with no profiles.
	 */
	private void setCombosItemsFromInstallDir() {
		// `removeAll` fires no selection event, so the profile-dependent controls are cleared
		// explicitly on each early return below.
		profileCombo.removeAll();
		String wasInstallDir;
		if (wasInstallDirCombo instanceof Combo) {
			wasInstallDir = ((Combo) wasInstallDirCombo).getText();
		} else {
			wasInstallDir = ((Text) wasInstallDirCombo).getText();
		}
		if (wasInstallDir == null || wasInstallDir.length() == 0) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}
		File file = new File(wasInstallDir);
		if (!file.exists() || !file.isDirectory()) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}
		String[] profiles = WASUtil.getConfiguredProfiles(new File(
				wasInstallDir));
		if (profiles.length == 0) {
			profileCombo.setEnabled(false);
			removeProfileControlsFromPanel();
			return;
		}
		for (String profile : profiles) {
			profileCombo.add(profile);
		}
		profileCombo.setEnabled(true);

		// When a default profile exists and is in the list, it is selected through `selectCombo`;
		// the resulting selection event builds the matching controls. Without a usable default,
		// the combo stays enabled with nothing selected and no profile controls shown.
		String defaultProfile = WASUtil.getDefaultProfile(new File(
				wasInstallDir));
		if (defaultProfile == null || defaultProfile.length() == 0) {
			removeProfileControlsFromPanel();
			return;
		}
		int index = getComboIndexFromValue(profileCombo, defaultProfile);
		if (index < 0) {
			removeProfileControlsFromPanel();
			return;
		}
		selectCombo(profileCombo, index);
	}

	/**
	 * Rebuilds the profile-dependent block for the selected profile. There are three layouts: the
	 * one for the specially named profile tested here, an unmanaged full profile, and a deployment
	 * manager profile. The old block is always removed first, because each create method appends
	 * to `topContainer`.
	 */
	private void initProfileControls() {
		removeProfileControlsFromPanel();
		String profile = profileCombo.getText();
		if (profile.equals("Liberty")) {
			createControlsForLibertyProfile();
			setControlsDataForLibertyProfile();
			// Tells the shared multi-user panel which kind of profile was chosen; the full-profile
			// branches send false.
			MultiUserPanel.instance.initSomeControlsWASLiberty(true);
		} else {
			String wasInstallDir;
			if (wasInstallDirCombo instanceof Combo) {
				wasInstallDir = ((Combo) wasInstallDirCombo).getText();
			} else {
				wasInstallDir = ((Text) wasInstallDirCombo).getText();
			}
			if (!WASUtil.isDeploymentManagerProfile(new File(wasInstallDir),
					profile)) {
				createControlsForUnmanagedFullProfile();
				setControlsDataForUnmanagedFullProfile();
			} else {
				createControlsForDeploymentManagerProfile();
				setControlsDataForDeploymentManagerProfile();
			}
			// Configure the serial property
			String serial = pjd.getUserData("user.appserver.was.serial");
			if (serial == null) {
				serial = WASUtil.randomSerial();
				pjd.setUserData("user.appserver.was.serial", serial);
				Log.log("WasSubPanel  - KEY =<user.appserver.was.serial> = <"
						+ serial + ">");
			}
			// A full profile is chosen, not a Liberty profile.
			MultiUserPanel.instance.initSomeControlsWASLiberty(false);
		}
	}

	/**
	 * Deletes every `topContainer` child past the fixed rows. It also cancels a pending JVM
	 * bitness check and drops the callback mapping for the server combo it removed.
	 */
	private void removeProfileControlsFromPanel() {
		PanelUtil.removeCompositeChildren(topContainer,
				profileIndependentControlsCount);
		// Any pending 32-bit jvm warning.
		if (warn32bitTask != null) {
			cancelAll(warn32bitTask);
			warn32bitTask = null;
			if (warn32bitLabel != null) {
				warn32bitLabel.dispose();
				warn32bitLabel = null;
			}
		}
		// Remove callback for the deleted server control.
		if (libertyServerCombo != null) {
			// Unregisters the disposed combo so that `controlProp` no longer maps it to its
			// user-data key.
			controlProp.removeControl(libertyServerCombo);
		}

	}

	/**
	 * Adds a spacer and a two-column row with the server name combo. The combo starts disabled and
	 * empty; `setControlsDataForLibertyProfile` fills and enables it.
	 */
	private void createControlsForLibertyProfile() {
		new Label(topContainer, SWT.NONE);
		Composite row = toolkit.createComposite(topContainer);
		row.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		row.setLayout(PanelUtil.createRowGridLayout(2));
		libertyServerNameLabel = new Label(row, SWT.NONE);
		libertyServerNameLabel.setText(Messages.WASSubPanel_server_name);
		libertyServerCombo = new Combo(row, SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.widthHint = 150;
		libertyServerCombo.setLayoutData(gridData);
		libertyServerCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(libertyServerCombo,
				"user.appserver.was85liberty.serverInstance_");
		libertyServerCombo.setEnabled(false);
		// The containers are laid out again because the controls are added after the panel has
		// already been shown.
		topContainer.layout();
		PanelUtil.relayoutAncestors(topContainer);
	}

	/**
	 * Creates the cell, node, admin login and admin password rows shared by both full-profile
	 * layouts. The cell and node fields are filled from the profile and stay disabled; the
	 * argument only changes the node label text.
	 */
	private void createCommonControlsForFullProfile(boolean forDeploymentManager) {
		new Label(topContainer, SWT.NONE);
		mainAlignedRows = toolkit.createComposite(topContainer);
		mainAlignedRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 2;
		mainAlignedRows.setLayout(gridLayout);

		cellLabel = new Label(mainAlignedRows, SWT.NONE);
		cellLabel.setText(Messages.WASSubPanel_cell);

		cellText = new Text(mainAlignedRows, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = textfieldWidth;
		cellText.setLayoutData(gridData);
		cellText.addModifyListener(new MyModifyTextListener());
		controlProp.add(cellText, "user.appserver.was.cell");
		cellText.setEnabled(false);

		nodeLabel = new Label(mainAlignedRows, SWT.NONE);
		nodeLabel.setText(forDeploymentManager ? Messages.WASSubPanel_deployment_manager_node
				: Messages.WASSubPanel_node);

		nodeText = new Text(mainAlignedRows, SWT.BORDER);
		GridData gridData1 = new GridData();
		gridData1.widthHint = textfieldWidth;
		nodeText.setLayoutData(gridData1);
		nodeText.addModifyListener(new MyModifyTextListener());
		controlProp.add(nodeText, "user.appserver.was.node");
		nodeText.setEnabled(false);

		adminUserNameLabel = new Label(mainAlignedRows, SWT.NONE);
		adminUserNameLabel.setText(Messages.WASSubPanel_administrator_login);

		adminUserNameCombo = new Combo(mainAlignedRows, SWT.NONE);
		GridData gridData2 = new GridData();
		gridData2.widthHint = textfieldWidth;
		adminUserNameCombo.setLayoutData(gridData2);
		adminUserNameCombo.addModifyListener(new MyModifyTextListener());
		controlProp.add(adminUserNameCombo,
				"user.appserver.was.admin.name");

		adminPasswordLabel = new Label(mainAlignedRows, SWT.NONE);
		adminPasswordLabel.setText(Messages.WASSubPanel_administrator_password);

		adminPasswordText = new Text(mainAlignedRows, SWT.BORDER);
		// Masks the password while typing. The modify listener stores it in `pjd` through
		// `Util.unclear`, and the log shows asterisks instead of the value.
		adminPasswordText.setEchoChar('*');
		GridData gridData3 = new GridData();
		gridData3.widthHint = textfieldWidth;
		adminPasswordText.setLayoutData(gridData3);
		adminPasswordText.addModifyListener(new MyModifyTextListener());
		controlProp.add(adminPasswordText, "user.appserver.was.admin.password2");
	}

	/**
	 * Appends the server row to the shared grid. It then adds an empty wrapping label directly
	 * under `topContainer`, which the background JVM bitness check may later fill with a warning.
	 */
	private void createControlsForUnmanagedFullProfile() {
		createCommonControlsForFullProfile(false);
		wasServerLabel = new Label(mainAlignedRows, SWT.NONE);
		wasServerLabel.setText(Messages.WASSubPanel_server);

		wasServerCombo = new Combo(mainAlignedRows, SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.widthHint = textfieldWidth;
		wasServerCombo.setLayoutData(gridData);
		wasServerCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(wasServerCombo, "user.appserver.was.serverInstance");

		warn32bitLabel = new Label(topContainer, SWT.WRAP);
		warn32bitLabel.setText("");
		topContainer.layout();
		PanelUtil.relayoutAncestors(topContainer);
	}

	/**
	 * Appends the scope row and fills it with translated labels at the `SCOPE_*` positions, so
	 * that `SCOPES[index]` stays in step with what the user sees.
	 */
	private void createControlsForDeploymentManagerProfile() {
		createCommonControlsForFullProfile(true);

		scopeLabel = new Label(mainAlignedRows, SWT.NONE);
		scopeLabel.setText(Messages.WASSubPanel_scope);

		scopeCombo = new Combo(mainAlignedRows, SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.widthHint = textfieldWidth;
		scopeCombo.setLayoutData(gridData);
		scopeCombo.addSelectionListener(new MySelectionComboListener());
		controlProp.add(scopeCombo, "user.appserver.was.scope");

		String[] scopeComboItems = new String[SCOPES.length];
		scopeComboItems[SCOPE_CELL] = Messages.WASSubPanel_scope_cell;
		scopeComboItems[SCOPE_CLUSTER] = Messages.WASSubPanel_scope_cluster;
		scopeComboItems[SCOPE_NODE] = Messages.WASSubPanel_scope_node;
		scopeComboItems[SCOPE_SERVER] = Messages.WASSubPanel_scope_server;
		scopeCombo.setItems(scopeComboItems);

		// Remember how many controls do not depend on the scope
		scopeIndependentControlsCount = mainAlignedRows.getChildren().length;

		topContainer.layout();
		PanelUtil.relayoutAncestors(topContainer);
	}

	/**
	 * Rebuilds the rows for the selected scope. Cell adds nothing, cluster adds a cluster combo,
	 * node adds a node combo, and server adds both a node combo and a server combo. These new
	 * combos are empty; `setScopeDependentControlsData` fills them.
	 */
	private void initScopeDependentControls() {
		removeScopeDependentControlsFromPanel();
		int scopeIndex = scopeCombo.getSelectionIndex();
		if (scopeIndex == SCOPE_CLUSTER) {
			ndClusterLabel = new Label(mainAlignedRows, SWT.NONE);
			ndClusterLabel.setText(Messages.WASSubPanel_cluster);

			ndClusterCombo = new Combo(mainAlignedRows, SWT.READ_ONLY);
			GridData gridData = new GridData();
			gridData.widthHint = textfieldWidth;
			ndClusterCombo.setLayoutData(gridData);
			ndClusterCombo.addSelectionListener(new MySelectionComboListener());
			controlProp.add(ndClusterCombo, "user.appserver.was.nd.cluster");
		}
		if (scopeIndex == SCOPE_NODE || scopeIndex == SCOPE_SERVER) {
			ndNodeLabel = new Label(mainAlignedRows, SWT.NONE);
			ndNodeLabel.setText(Messages.WASSubPanel_node);

			ndNodeCombo = new Combo(mainAlignedRows, SWT.READ_ONLY);
			GridData gridData = new GridData();
			gridData.widthHint = textfieldWidth;
			ndNodeCombo.setLayoutData(gridData);
			ndNodeCombo.addSelectionListener(new MySelectionComboListener());
			controlProp.add(ndNodeCombo, "user.appserver.was.nd.node");
		}
		if (scopeIndex == SCOPE_SERVER) {
			ndServerLabel = new Label(mainAlignedRows, SWT.NONE);
			ndServerLabel.setText(Messages.WASSubPanel_server);

			ndServerCombo = new Combo(mainAlignedRows, SWT.READ_ONLY);
			GridData gridData = new GridData();
			gridData.widthHint = textfieldWidth;
			ndServerCombo.setLayoutData(gridData);
			ndServerCombo.addSelectionListener(new MySelectionComboListener());
			controlProp.add(ndServerCombo, "user.appserver.was.nd.server");
		}

		mainAlignedRows.layout();
		// Only `mainAlignedRows` changed size, so just that child of `topContainer` is laid out
		// before the ancestors are relaid.
		topContainer.layout(new Control[] { mainAlignedRows });
		PanelUtil.relayoutAncestors(topContainer);
	}

	/**
	 * Runs when the deployment-manager node combo changes. For server scope it refills the server
	 * combo with the node's servers that are not cluster members. Any empty prerequisite
	 * (directory, profile, cell or node) stops it silently.
	 */
	private void setCombosItemsFromNDNode() {
		String wasDir = "";
		String wasProfile = "";
		if (wasInstallDirCombo instanceof Combo) {
			wasDir = ((Combo) wasInstallDirCombo).getText();
		} else {
			wasDir = ((Text) wasInstallDirCombo).getText();
		}
		if (wasDir == null || wasDir.length() == 0)
			return;
		wasProfile = profileCombo.getText();
		if (wasProfile == null || wasProfile.length() == 0)
			return;
		String cellValue = WASUtil
				.getDefaultCell(new File(wasDir), wasProfile);
		if (cellValue == null || cellValue.length() == 0)
			return;
		String nodeValue = WASUtil.getDefaultNode(new File(wasDir), wasProfile);
		if (nodeValue == null || nodeValue.length() == 0)
			return;

		int scopeIndex = scopeCombo.getSelectionIndex();
		if (scopeIndex == SCOPE_SERVER) {
			String ndNodeValue = ndNodeCombo.getText();
			// Only servers that are not cluster members
			String[] servers = WASUtil.getConfiguredServersExcludingClusters(
					new File(wasDir), wasProfile, cellValue, ndNodeValue);
			if (servers.length == 0)
				return;
			ndServerCombo.setItems(servers);
			int i;
			// Picks the first server that is not the deployment manager. For servers [dm, s1]
			// where dm is the deployment manager, the loop stops at i = 1. If every server is the
			// deployment manager, i reaches the length and falls back to 0.
			for (i = 0; i < servers.length; i++) {
				String ndServer = servers[i];
				// Prefer a server that is not the deployment manager
				if (!WASUtil.isDeploymentManager(new File(wasDir), wasProfile,
						cellValue, ndNodeValue, ndServer))
					break;
			}
			if (i == servers.length)
				i = 0;
			// Selecting through `selectCombo` also stores the chosen server in `pjd` through the
			// selection listener.
			selectCombo(ndServerCombo, i);
		}
	}

	private void removeScopeDependentControlsFromPanel() {
		PanelUtil.removeCompositeChildren(mainAlignedRows,
				scopeIndependentControlsCount);
	}

	/**
	 * Handles the Application Center admin account in three cases. If the named account is not a
	 * valid user and users can be added, it shows the account name with a newly computed password
	 * and stores that password. If it cannot add users, it shows a linked advice message and
	 * stores an empty password. If the account already exists, it only stores an empty password.
	 */
	private void createControlsForAppCenterAdmin(String wasDir,
			String profileValue, String cellValue) {
		if (!WASUtil.isValidUserName(new File(wasDir), profileValue, cellValue,
				APPCENTER_ADMIN_NAME)) {
			if (WASUtil.canAddUsers(new File(wasDir), profileValue, cellValue)) {
				// Two empty labels act as vertical spacing in the single-column `topContainer`
				// layout.
				new Label(topContainer, SWT.NONE);
				new Label(topContainer, SWT.NONE);

				Label introduction = new Label(topContainer, SWT.NONE);
				introduction.setText(Messages.WASSubPanel_will_create_user_account);

				Composite alignedRows = toolkit.createComposite(topContainer);
				alignedRows.setLayoutData(PanelUtil.createVBoxTableWrapData(SWT.CENTER));
				GridLayout gridLayout = new GridLayout();
				gridLayout.marginHeight = 0;
				gridLayout.marginWidth = 0;
				gridLayout.horizontalSpacing = 5;
				gridLayout.numColumns = 2;
				alignedRows.setLayout(gridLayout);
				appCenterAdminLabel = new Label(alignedRows, SWT.NONE);
				appCenterAdminLabel.setText(Messages.WASSubPanel_user_name);
				appCenterAdminText = new FriendlyMultilineLabel(alignedRows,
						SWT.READ_ONLY | SWT.BORDER);
				GridData gridData = new GridData();
				gridData.widthHint = textfieldWidth;
				appCenterAdminText.setLayoutData(gridData);

				appCenterAdminPasswordLabel = new Label(alignedRows, SWT.NONE);
				appCenterAdminPasswordLabel.setText(Messages.WASSubPanel_user_password);
				appCenterAdminPasswordText = new FriendlyMultilineLabel(alignedRows,
						SWT.READ_ONLY | SWT.BORDER);
				GridData gridData1 = new GridData();
				gridData1.widthHint = textfieldWidth;
				appCenterAdminPasswordText.setLayoutData(gridData1);

				noticeLabel = new Label(topContainer, SWT.NONE);
				noticeLabel.setText(Messages.WASSubPanel_remember_password);
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);

				// Values are set after layout and go straight into `pjd`, because these read-only
				// labels have no modify listener registered with `controlProp`.
				appCenterAdminText.setText(APPCENTER_ADMIN_NAME);
				String appCenterPassword = WASUtil.computeFreshPassword();
				appCenterAdminPasswordText.setText(appCenterPassword);

				// The generated password is saved in the same stored form that the modify listener
				// uses for this key, and only asterisks are logged.
				pjd.setUserData("user.appserver.was.appcenteradmin.password", Util.unclear(appCenterPassword));
				Log.log("WasSubPanel  - KEY =<"
						+ "user.appserver.was.appcenteradmin.password" + "> = <"
						+ "********"
						+ ">");

			} else {
				new Label(topContainer, SWT.NONE);
				new Label(topContainer, SWT.NONE);
				Link appCenterAdminWarning = new Link(topContainer, SWT.WRAP);
				appCenterAdminWarning
						.setText(MessageFormat
								.format(Messages.WASSubPanel_advice_for_appcenter_FMT,
										"IBM Application Center",
										APPCENTER_ADMIN_NAME, "IBM Ralsalor",
										Messages.WASSubPanel_DocSection_configuring_WAS));
				PanelUtil
						.addHyperlinkBehaviour(
								appCenterAdminWarning,
								"http://pic.dhe.ibm.com/infocenter/wrklight/v5r0m6/topic/com.ibm.ralsalor.help.doc/topics/c_appcenter.html");
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);

				pjd.setUserData("user.appserver.was.appcenteradmin.password", "");
				Log.log("WasSubPanel  - KEY =<"
						+ "user.appserver.was.appcenteradmin.password" + "> = <"
						+ pjd.getUserData("user.appserver.was.appcenteradmin.password")
						+ ">");
			}
		} else {
			pjd.setUserData("user.appserver.was.appcenteradmin.password", "");
			Log.log("WasSubPanel  - KEY =<"
					+ "user.appserver.was.appcenteradmin.password" + "> = <"
					+ pjd.getUserData("user.appserver.was.appcenteradmin.password")
					+ ">");

		}
	}

	/**
	 * In editable mode nothing is preloaded; the install-directory modify listener drives filling.
	 * In read-only mode the stored directory and profile are restored, the profile block is built,
	 * and everything is disabled.
	 */
	@Override
	public void setControlsData() {

		if (readOnly) {
			String wasDirValue = pjd
					.getUserData("user.appserver.was.installdir");
			if (wasDirValue != null && wasDirValue.length() != 0) {
				if (wasInstallDirCombo instanceof Combo) {
					((Combo) wasInstallDirCombo).setText(wasDirValue);
				} else {
					((Text) wasInstallDirCombo).setText(wasDirValue);
				}
			}
			String profileValue = pjd
					.getUserData("user.appserver.was.profile");
			if (profileValue != null && profileValue.length() != 0) {
				// Shows only the stored profile. `select` fires no event, and the selection
				// listener ignores read-only mode anyway, so `initProfileControls` is called
				// directly.
				profileCombo.removeAll();
				profileCombo.add(profileValue);
				profileCombo.select(0);
			}
			initProfileControls();
			setControlsDisabled();
		}
		verifyComplete();
	}

	/**
	 * In read-only mode it shows the stored server as the only item. Otherwise it lists the
	 * servers found under the install directory and selects the first one through `selectCombo`,
	 * so the choice is also stored; with no servers the combo stays disabled.
	 */
	private void setControlsDataForLibertyProfile() {
		if (readOnly) {
			String serverValue = pjd
					.getUserData("user.appserver.was85liberty.serverInstance_");
			if (serverValue != null && serverValue.length() != 0) {
				libertyServerCombo.removeAll();
				libertyServerCombo.add(serverValue);
				libertyServerCombo.select(0);
			}
			setControlsForLibertyDisabled();
		} else {
			String wasDir;
			if (wasInstallDirCombo instanceof Combo) {
				wasDir = ((Combo) wasInstallDirCombo).getText();
			} else {
				wasDir = ((Text) wasInstallDirCombo).getText();
			}
			if (wasDir != null && wasDir.length() > 0) {
				String[] servers;
				servers = WASUtil.getConfiguredServers(new File(wasDir));
				if (servers.length > 0) {
					for (String server : servers) {
						libertyServerCombo.add(server);
					}
					selectCombo(libertyServerCombo, 0);
					libertyServerCombo.setEnabled(true);
				} else {
					libertyServerCombo.setEnabled(false);
				}
			} else {
				libertyServerCombo.setEnabled(false);
			}

		}
		verifyComplete();
	}

	/**
	 * Read-only mode restores cell, node, admin name and password from `pjd`. Editable mode reads
	 * the default cell and node from the profile, then turns the admin fields on or off according
	 * to whether administrative security is enabled.
	 */
	private void setCommonControlsDataForFullProfile() {
		if (readOnly) {
			String cellValue = pjd
					.getUserData("user.appserver.was.cell");
			if (cellValue != null && cellValue.length() != 0) {
				cellText.setText(cellValue);
			}
			String nodeValue = pjd
					.getUserData("user.appserver.was.node");
			if (nodeValue != null && nodeValue.length() != 0) {
				nodeText.setText(nodeValue);
			}
			String adminNameValue = pjd
					.getUserData("user.appserver.was.admin.name");
			if (adminNameValue != null && adminNameValue.length() != 0) {
				// Selects the stored admin name if it is already listed; otherwise it appends the
				// name and selects the new last item, so any stored name can be shown.
				int index = -1;
				for (int i = 0; i < adminUserNameCombo.getItemCount(); i++) {
					if (adminNameValue.equals(adminUserNameCombo.getItem(i))) {
						index = i;
						break;
					}
				}
				if (index < 0) {
					adminUserNameCombo.add(adminNameValue);
					index = adminUserNameCombo.getItemCount() - 1;
				}
				adminUserNameCombo.select(index);
			}
			String adminPasswordValue;
			ICustomPanelData data = panel.getCustomPanelData();
			// For a job that is not an install, where the older server version keeps clear
			// passwords, the password is read from the older key as is. In every other case it
			// comes from `password2` after `Util.clear`.
			if (!Util.isInstallJob(data)
					&& Util.hasClearPasswords(Util
							.getOldRalsalorServerVersion(data))) {
				adminPasswordValue = pjd
						.getUserData("user.appserver.was.admin.password");
			} else {
				adminPasswordValue = pjd
						.getUserData("user.appserver.was.admin.password2");
				if (adminPasswordValue != null) {
					adminPasswordValue = Util.clear(adminPasswordValue);
				}
			}
			if (adminPasswordValue != null && adminPasswordValue.length() != 0) {
				adminPasswordText.setText(adminPasswordValue);
			}

		} else {
			String wasDir;
			if (wasInstallDirCombo instanceof Combo) {
				wasDir = ((Combo) wasInstallDirCombo).getText();
			} else {
				wasDir = ((Text) wasInstallDirCombo).getText();
			}
			if (wasDir == null || wasDir.length() == 0) {
				return;
			}
			String wasProfile = profileCombo.getText();
			if (wasProfile == null || wasProfile.length() == 0)
				return;
			String cellValue = WASUtil.getDefaultCell(new File(wasDir),
					wasProfile);
			if (cellValue == null || cellValue.length() == 0)
				return;
			cellText.setText(cellValue);
			String nodeValue = WASUtil.getDefaultNode(new File(wasDir),
					wasProfile);
			if (nodeValue == null || nodeValue.length() == 0)
				return;
			nodeText.setText(nodeValue);
			if (WASUtil.isAdministratorSecurityEnabled(new File(wasDir),
					wasProfile, cellValue)) {
				adminUserNameLabel.setEnabled(true);
				adminUserNameCombo.setEnabled(true);
				adminPasswordLabel.setEnabled(true);
				adminPasswordText.setEnabled(true);

				String[] logins = WASUtil.getAdministratorUserNames(new File(
						wasDir), wasProfile, cellValue);
				adminUserNameCombo.removeAll();
				adminUserNameCombo.setItems(logins);
				// The first administrator login is selected through `selectCombo`.
				// `Combo.setItems` does not change the text, so no modify event would otherwise
				// store it.
				selectCombo(adminUserNameCombo, 0);
			} else {
				adminUserNameLabel.setEnabled(false);
				adminUserNameCombo.setEnabled(false);
				adminPasswordLabel.setEnabled(false);
				adminPasswordText.setEnabled(false);

				// With security disabled, the admin name is cleared in `pjd` directly, because the
				// disabled combo will not report a change.
				adminUserNameCombo.removeAll();
				adminPasswordText.setText("");
				String key = "user.appserver.was.admin.name";
				pjd.setUserData(key, "");
				Log.log("WasSubPanel  - KEY =<" + key + "> = <" + pjd.getUserData(key) + ">");
			}
			// The password currently in the field is stored under both password keys even when no
			// modify event has fired; with security disabled that value is empty.
			String password = adminPasswordText.getText();
			setOldAdminPasswordProperty(password);
			String key = "user.appserver.was.admin.password2";
			pjd.setUserData(key, Util.unclear(password));
			Log.log("WasSubPanel  - KEY =<" + key + "> = <" + "********" + ">");
		}
	}

	/**
	 * Fills the server list for the profile's default cell and node, stores the fixed scope value
	 * "server", and then sets up the admin account. On a 64-bit OS it also starts the JVM bitness
	 * check in the background.
	 */
	private void setControlsDataForUnmanagedFullProfile() {
		setCommonControlsDataForFullProfile();
		if (readOnly) {
			String wasServerValue = pjd
					.getUserData("user.appserver.was.serverInstance");
			if (wasServerValue != null && wasServerValue.length() != 0) {
				wasServerCombo.add(wasServerValue);
				wasServerCombo.select(0);
			}
			setControlsForUnmanagedFullProfileDisabled();
		} else {
			String wasDir;
			if (wasInstallDirCombo instanceof Combo) {
				wasDir = ((Combo) wasInstallDirCombo).getText();
			} else {
				wasDir = ((Text) wasInstallDirCombo).getText();
			}
			if (wasDir == null || wasDir.length() == 0) {
				return;
			}
			String wasProfile = profileCombo.getText();
			if (wasProfile == null || wasProfile.length() == 0)
				return;
			String cellValue = cellText.getText();
			if (cellValue == null || cellValue.length() == 0)
				return;
			String nodeValue = nodeText.getText();
			if (nodeValue == null || nodeValue.length() == 0)
				return;

			// An unmanaged profile has no scope combo, so the scope is fixed here to a value that
			// is not among the `SCOPES` entries.
			pjd.setUserData("user.appserver.was.scope", "server");
			Log.log("WasSubPanel  - KEY =<" + "user.appserver.was.scope" + "> = <"
					+ pjd.getUserData("user.appserver.was.scope") + ">");
			String[] servers = WASUtil.getConfiguredServers(new File(wasDir),
					wasProfile, cellValue, nodeValue);
			if (servers.length == 0)
				return;
			wasServerCombo.setItems(servers);
			selectCombo(wasServerCombo, 0);

			createControlsForAppCenterAdmin(wasDir, wasProfile, cellValue);

			// On a 64-bit OS, warn in the background if the WAS JVM is 32-bit
			if (Boolean.TRUE.equals(com.ibm.ralsalor.install.check.Util
					.is64bitOS())) {
				// The bitness lookup runs off the UI thread. Cancellation is checked before and
				// after the lookup and again on the UI thread, because the profile may change and
				// `warn32bitTask` be cancelled at any of those points.
				warn32bitTask = new LinkedRunnable() {

					@Override
					public void run() {
						if (isCancelled())
							return;
						Integer bitness = WASUtil
								.getDefaultJVMBitness(new File(wasDir));
						if (isCancelled())
							return;

						// Only a result of exactly 32 produces the warning. A null or any other
						// bitness leaves the label empty.
						if (new Integer(32).equals(bitness)) {
							executeInSWTThread(new Runnable() {

								@Override
								public void run() {
									if (isCancelled())
										return;

									// `warn32bitLabel` is set to null when profile controls are
									// removed, so a run that is still pending skips the update.
									if (warn32bitLabel != null) {
										warn32bitLabel
												.setText("\n"
														+ Messages.WASSubPanel_java_is_32bit_recommend_64bit);
										PanelUtil
												.relayoutAncestors(warn32bitLabel);
									}
								}
							});
						}
					}
				};
				new Thread(warn32bitTask, "WAS JVM bitness determination")
						.start();
			}

		}
	}

	/**
	 * In read-only mode it restores the stored scope and the cluster, node and server values as
	 * single items. Editable mode selects the cell scope, which through the listener stores
	 * "nd-cell", and then sets up the admin account.
	 */
	private void setControlsDataForDeploymentManagerProfile() {
		setCommonControlsDataForFullProfile();
		if (readOnly) {
			String scopeValue = pjd
					.getUserData("user.appserver.was.scope");
			if (scopeValue != null && scopeValue.length() != 0) {
				// `selectCombo` fires an event that the listener ignores in read-only mode, so the
				// scope rows are built directly. An unknown stored value leaves no scope selected.
				int scopeIndex = Arrays.asList(SCOPES).indexOf(scopeValue);
				if (scopeIndex >= 0) {
					selectCombo(scopeCombo, scopeIndex);
					initScopeDependentControls();
				}
			}
			int scopeIndex = scopeCombo.getSelectionIndex();
			if (scopeIndex == SCOPE_CLUSTER) {
				String ndClusterValue = pjd
						.getUserData("user.appserver.was.nd.cluster");
				if (ndClusterValue != null && ndClusterValue.length() != 0) {
					ndClusterCombo.add(ndClusterValue);
					ndClusterCombo.select(0);
				}
			}
			if (scopeIndex == SCOPE_NODE || scopeIndex == SCOPE_SERVER) {
				String ndNodeValue = pjd
						.getUserData("user.appserver.was.nd.node");
				if (ndNodeValue != null && ndNodeValue.length() != 0) {
					ndNodeCombo.add(ndNodeValue);
					ndNodeCombo.select(0);
				}
			}
			if (scopeIndex == SCOPE_SERVER) {
				String ndServerValue = pjd
						.getUserData("user.appserver.was.nd.server");
				if (ndServerValue != null && ndServerValue.length() != 0) {
					ndServerCombo.add(ndServerValue);
					ndServerCombo.select(0);
				}
			}
			setControlsForDeploymentManagerProfileDisabled();
		} else {
			String wasDir;
			if (wasInstallDirCombo instanceof Combo) {
				wasDir = ((Combo) wasInstallDirCombo).getText();
			} else {
				wasDir = ((Text) wasInstallDirCombo).getText();
			}
			if (wasDir == null || wasDir.length() == 0)
				return;
			String wasProfile = profileCombo.getText();
			if (wasProfile == null || wasProfile.length() == 0)
				return;
			String cellValue = cellText.getText();
			if (cellValue == null || cellValue.length() == 0)
				return;

			selectCombo(scopeCombo, SCOPE_CELL);

			createControlsForAppCenterAdmin(wasDir, wasProfile, cellValue);
			// No 32 bitness test

		}
	}

	/**
	 * Stores the scope value and fills the combo for that scope. It selects through `selectCombo`,
	 * so a node selection cascades into `setCombosItemsFromNDNode` and the server list.
	 */
	private void setScopeDependentControlsData() {
		String wasDir;
		if (wasInstallDirCombo instanceof Combo) {
			wasDir = ((Combo) wasInstallDirCombo).getText();
		} else {
			wasDir = ((Text) wasInstallDirCombo).getText();
		}
		if (wasDir == null || wasDir.length() == 0)
			return;
		String wasProfile = profileCombo.getText();
		if (wasProfile == null || wasProfile.length() == 0)
			return;
		String cellValue = cellText.getText();
		if (cellValue == null || cellValue.length() == 0)
			return;
		int scopeIndex;

		scopeIndex = scopeCombo.getSelectionIndex();
		if (scopeIndex < 0)
			return;
		// Converts the index to the stored value. For example, choosing the third entry gives
		// index 2, which is stored as "nd-node".
		String scopeValue = SCOPES[scopeIndex];
		pjd.setUserData("user.appserver.was.scope", scopeValue);
		Log.log("WasSubPanel  - KEY =<" + "user.appserver.was.scope" + "> = <" + scopeValue
				+ ">");
		if (scopeIndex == SCOPE_CELL) {
			return;
		} else if (scopeIndex == SCOPE_CLUSTER) {
			String[] clusters = WASUtil.getConfiguredClusters(
					new File(wasDir), wasProfile, cellValue);
			if (clusters.length == 0)
				return;
			ndClusterCombo.setItems(clusters);
			selectCombo(ndClusterCombo, 0);
		} else if (scopeIndex == SCOPE_NODE || scopeIndex == SCOPE_SERVER) {
			// Prefer a node that holds servers other than the deployment manager
			String[] nodes = WASUtil.getConfiguredNodes(new File(wasDir),
					wasProfile, cellValue);
			if (nodes.length == 0)
				return;
			ndNodeCombo.setItems(nodes);
			int i;
			for (i = 0; i < nodes.length; i++) {
				String ndNode = nodes[i];
				String[] servers = WASUtil.getConfiguredServers(new File(
						wasDir), wasProfile, cellValue, ndNode);
				if (servers.length == 0)
					continue;
				if (servers.length == 1
						&& WASUtil.isDeploymentManager(new File(wasDir),
								wasProfile, cellValue, ndNode, servers[0]))
					continue;
				break;
			}
			if (i == nodes.length)
				i = 0;
			selectCombo(ndNodeCombo, i);
		}
	}

	/**
	 * Hard errors come first and each returns its message text. A clean result returns
	 * "OK_STATUS". Warnings that are not fatal set a warning message on the panel, mark the page
	 * complete and return null. Only the first failing check is reported.
	 */
	@Override
	protected String verifyControlsData() {
		String wasInstallDirValue;
		if (wasInstallDirCombo instanceof Combo) {
			wasInstallDirValue = ((Combo) wasInstallDirCombo).getText();
		} else {
			wasInstallDirValue = ((Text) wasInstallDirCombo).getText();
		}
		if (wasInstallDirValue == null || wasInstallDirValue.isEmpty()) {
			return Messages.WASUtil_VE_directory_missing;
		}
		String error = WASUtil.isWASInstallationDirectory(wasInstallDirValue);
		if (error != null) {
			return error;
		}
		// Check the profile
		if (profileCombo.getItemCount() == 0) {
			return Messages.WASSubPanel_VE_no_profiles;
		}
		int index = profileCombo.getSelectionIndex();
		if (index < 0) {
			return Messages.WASSubPanel_VE_no_valid_profile_selected;
		}
		String profile = profileCombo.getText();
		// The specially named profile needs only a selected server that `isWASServerName` accepts
		// for the install directory. Cell, node and admin checks apply only to full profiles.
		if (profile.equals("Liberty")) {
			if (libertyServerCombo.getItemCount() == 0) {
				return Messages.WASSubPanel_VE_no_servers;
			}
			int serverIndex = libertyServerCombo.getSelectionIndex();
			if (serverIndex < 0) {
				return Messages.WASSubPanel_VE_no_valid_server_selected;
			}
			String serverNameValue = libertyServerCombo.getItem(serverIndex);
			if (!WASUtil.isWASServerName(serverNameValue, wasInstallDirValue)) {
				return Messages.WASSubPanel_VE_no_valid_server_selected;
			} else {
				return "OK_STATUS";
			}
		} else {
			String cellValue = cellText.getText();
			if (cellValue == null || cellValue.length() == 0) {
				return Messages.WASSubPanel_VE_invalid_cell;
			}
			String nodeValue = nodeText.getText();
			if (nodeValue == null || nodeValue.length() == 0) {
				return Messages.WASSubPanel_VE_invalid_node;
			}
			// The admin name is required only when security is enabled;
			// `setCommonControlsDataForFullProfile` disables the combo when security is off.
			if (adminUserNameCombo.isEnabled()) {
				String adminUserName = adminUserNameCombo.getText();
				if (adminUserName == null || adminUserName.length() == 0) {
					return Messages.WASSubPanel_VE_invalid_admin_name;
				}
			}

			if (!WASUtil.isDeploymentManagerProfile(new File(
					wasInstallDirValue), profile)) {
				if (wasServerCombo.getItemCount() == 0) {
					return Messages.WASSubPanel_VE_no_server_on_this_node;
				}
				index = wasServerCombo.getSelectionIndex();
				if (index < 0) {
					return Messages.WASSubPanel_VE_no_valid_server_selected;
				}
				String serverValue = wasServerCombo.getText();
				// Ensure that the application server is not configured with the
				// classloader mode PARENT_FIRST.
				if (WASUtil.isClassLoaderModeAlwaysParentFirst(new File(
						wasInstallDirValue), profile, cellValue, nodeValue,
						serverValue)) {
					return Messages.WASUtil_VE_server_configured_to_parent_first;
				}
			} else {
				// A deployment manager profile is rejected outright for this one database type,
				// whatever the scope.
				if ("derby".equals(databaseType)) {
					return MessageFormat
							.format(Messages.WASSubPanel_VE_database_choice_incompatible_with_deployment_manager_FMT,
									"Apache Derby", "WebSphere");
				}
				int scopeIndex = scopeCombo.getSelectionIndex();
				if (scopeIndex < 0) {
					return Messages.WASSubPanel_VE_no_scope_selected;
				}
				if (scopeIndex == SCOPE_CLUSTER) {
					if (ndClusterCombo.getItemCount() == 0) {
						return Messages.WASSubPanel_VE_no_cluster_in_this_cell;
					}
					index = ndClusterCombo.getSelectionIndex();
					if (index < 0) {
						return Messages.WASSubPanel_VE_no_valid_cluster_selected;
					}
				}
				if (scopeIndex == SCOPE_NODE || scopeIndex == SCOPE_SERVER) {
					if (ndNodeCombo.getItemCount() == 0) {
						return Messages.WASSubPanel_VE_no_node_in_this_cell;
					}
					index = ndNodeCombo.getSelectionIndex();
					if (index < 0) {
						return Messages.WASSubPanel_VE_no_valid_node_selected;
					}
				}
				if (scopeIndex == SCOPE_SERVER) {
					if (ndServerCombo.getItemCount() == 0) {
						return Messages.WASSubPanel_VE_no_server_on_this_node;
					}
					index = ndServerCombo.getSelectionIndex();
					if (index < 0) {
						return Messages.WASSubPanel_VE_no_valid_server_selected;
					}
					String ndNodeValue = ndNodeCombo.getText();
					String ndServerValue = ndServerCombo.getText();
					// Ensure that the application server is not configured with
					// the classloader mode PARENT_FIRST.
					if (WASUtil.isClassLoaderModeAlwaysParentFirst(new File(
							wasInstallDirValue), profile, cellValue,
							ndNodeValue, ndServerValue)) {
						return Messages.WASUtil_VE_server_configured_to_parent_first;
					}
				}
			}
			// Warning checks. An unmanaged server is checked for file system permissions and for
			// being managed by a deployment manager. Deployment-manager scopes are checked for an
			// empty cluster, an empty or manager-only node, or a node with no server outside
			// clusters, and for a selected server that is the deployment manager itself.
			if (!WASUtil.isDeploymentManagerProfile(new File(
					wasInstallDirValue), profile)) {
				String serverValue = wasServerCombo.getText();
				if (!WASUtil.hasFileSystemPermissions(new File(
						wasInstallDirValue), profile, cellValue, nodeValue,
						serverValue)) {
					String message = MessageFormat.format(
							Messages.WASUtil_VW_insufficient_permissions_FMT,
							serverValue, wasInstallDirValue);
					panel.setMessage(message, IMessageProvider.WARNING);
					panel.setPageComplete(true);
					return null;
				}
				// Warn if the application server is managed by a
				// deployment manager
				if (WASUtil.hasWASDeploymentManager(new File(wasInstallDirValue))
						&& !WASUtil.isDeploymentManager(new File(
								wasInstallDirValue), profile, cellValue,
								nodeValue, serverValue)) {
					String message = MessageFormat.format(
							Messages.WASUtil_VW_managed_server_FMT, serverValue);
					panel.setMessage(message, IMessageProvider.WARNING);
					panel.setPageComplete(true);
					return null;
				}
			} else {
				// Warn if the scope is a cluster and the cluster is empty
				int scopeIndex = scopeCombo.getSelectionIndex();
				if (scopeIndex == SCOPE_CLUSTER) {
					String ndClusterValue = ndClusterCombo.getText();
					WASUtil.ClusterMember[] servers = WASUtil
							.getConfiguredClusterMembers(new File(
									wasInstallDirValue), profile, cellValue,
									ndClusterValue);
					if (servers.length == 0) {
						String message = MessageFormat
								.format(Messages.WASUtil_VW_cluster_contains_no_servers_FMT,
										ndClusterValue);
						panel.setMessage(message, IMessageProvider.WARNING);
						panel.setPageComplete(true);
						return null;
					}
				}
				// Warn if the scope is a node and the node is empty or is the
				// dedicated node for the deployment manager
				if (scopeIndex == SCOPE_NODE) {
					String ndNodeValue = ndNodeCombo.getText();
					String[] servers = WASUtil.getConfiguredServers(new File(
							wasInstallDirValue), profile, cellValue, ndNodeValue);
					if (servers.length == 0) {
						String message = MessageFormat
								.format(Messages.WASUtil_VW_node_contains_no_servers_FMT,
										ndNodeValue);
						panel.setMessage(message, IMessageProvider.WARNING);
						panel.setPageComplete(true);
						return null;
					}
					if (servers.length == 1
							&& WASUtil.isDeploymentManager(new File(
									wasInstallDirValue), profile, cellValue,
									ndNodeValue, servers[0])) {
						String message = MessageFormat
								.format(Messages.WASUtil_VW_node_is_deployment_manager_FMT,
										ndNodeValue);
						panel.setMessage(message, IMessageProvider.WARNING);
						panel.setPageComplete(true);
						return null;
					}
					if (WASUtil.getConfiguredServersExcludingClusters(
							new File(wasInstallDirValue), profile, cellValue,
							ndNodeValue).length == 0) {
						String message = MessageFormat
								.format(Messages.WASUtil_VW_no_server_on_node_excluding_clusters_FMT,
										ndNodeValue);
						panel.setMessage(message, IMessageProvider.WARNING);
						panel.setPageComplete(true);
						return null;
					}
				}
				// Warn if the selected server is the deployment manager
				if (scopeIndex == SCOPE_SERVER) {
					String ndNodeValue = ndNodeCombo.getText();
					String ndServerValue = ndServerCombo.getText();
					if (WASUtil.isDeploymentManager(
							new File(wasInstallDirValue), profile, cellValue,
							ndNodeValue, ndServerValue)) {
						String message = MessageFormat
								.format(Messages.WASUtil_VW_server_is_deployment_manager_FMT,
										ndServerValue);
						panel.setMessage(message, IMessageProvider.WARNING);
						panel.setPageComplete(true);
						return null;
					}
				}
			}

			// An empty admin password is only a warning and is checked last, so any warning before
			// it takes precedence.
			if (adminPasswordText.isEnabled()) {
				String passwordText = adminPasswordText.getText();
				if (passwordText == null || passwordText.length() == 0) {
					panel.setMessage(Messages.WASSubPanel_VW_no_admin_password,
							IMessageProvider.WARNING);
					panel.setPageComplete(true);
					return null;
				}
			}
		}
		return "OK_STATUS";
	}

	/**
	 * Disables the directory and profile rows, plus the server row for the specially named
	 * profile. The full-profile rows are disabled by the profile-specific methods called from the
	 * `setControlsData*` paths.
	 */
	@Override
	protected void setControlsDisabled() {
		wasDirLabel.setEnabled(false);
		wasInstallDirCombo.setEnabled(false);
		browseButton.setEnabled(false);

		profileLabel.setEnabled(false);
		profileCombo.setEnabled(false);
		String profile = profileCombo.getText();

		if (profile == null) {
			return;
		}
		if (profile.equals("Liberty")) {
			libertyServerNameLabel.setEnabled(false);
			libertyServerCombo.setEnabled(false);
		}

	}

	private void setControlsForLibertyDisabled() {
		libertyServerNameLabel.setEnabled(false);
		libertyServerCombo.setEnabled(false);
	}

	private void setCommonControlsForFullProfileDisabled() {
		cellLabel.setEnabled(false);
		cellText.setEnabled(false);

		nodeLabel.setEnabled(false);
		nodeText.setEnabled(false);

		adminUserNameLabel.setEnabled(false);
		adminUserNameCombo.setEnabled(false);
	}

	private void setControlsForUnmanagedFullProfileDisabled() {
		setCommonControlsForFullProfileDisabled();

		wasServerLabel.setEnabled(false);
		wasServerCombo.setEnabled(false);
		warn32bitLabel.setEnabled(false);
	}

	/**
	 * Disables the scope row and only those scope-dependent rows that `initScopeDependentControls`
	 * created for the current scope, because the others are null or disposed.
	 */
	private void setControlsForDeploymentManagerProfileDisabled() {
		setCommonControlsForFullProfileDisabled();

		scopeLabel.setEnabled(false);
		scopeCombo.setEnabled(false);
		int scopeIndex = scopeCombo.getSelectionIndex();
		if (scopeIndex == SCOPE_CELL) {
			return;
		} else if (scopeIndex == SCOPE_CLUSTER) {
			ndClusterLabel.setEnabled(false);
			ndClusterCombo.setEnabled(false);
		} else if (scopeIndex == SCOPE_NODE) {

			ndNodeLabel.setEnabled(false);
			ndNodeCombo.setEnabled(false);
		} else if (scopeIndex == SCOPE_SERVER) {
			ndNodeLabel.setEnabled(false);
			ndNodeCombo.setEnabled(false);
			ndServerLabel.setEnabled(false);
			ndServerCombo.setEnabled(false);
		}
	}

	// Intercept some settings
	public void initSomeControls(String databaseType) {
		this.databaseType = databaseType;
		if (wasInstallDirCombo != null) {
			verifyComplete();
		}
	}

	/**
	 * Shared listener for every read-only combo. It runs the cascade for the profile, scope and
	 * node combos, then stores the selected value under the combo's registered key and
	 * re-verifies.
	 */
	private class MySelectionComboListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// In read-only mode selections come from the restore code, which builds dependent
			// controls itself, so nothing is cascaded or stored here.
			if (readOnly) {
				return;
			}

			try {
				Combo combo = (Combo) e.getSource();
				if (combo == profileCombo) {
					initProfileControls();
				}
				if (combo == scopeCombo) {
					initScopeDependentControls();
					setScopeDependentControlsData();
				}
				if (combo == ndNodeCombo) {
					setCombosItemsFromNDNode();
				}
				// Stores `SCOPES[index]` for the scope combo instead of the translated label. With
				// no selection, an empty string is stored instead.
				String key = (String) controlProp.getTagByControl(combo);
				int index = combo.getSelectionIndex();
				if (index >= 0) {
					String value = null;
					if (combo == scopeCombo) {
						value = SCOPES[index];
					} else {
						value = combo.getItem(index);
					}
					if (value != null) {
						pjd.setUserData(key, value);
					} else {
						pjd.setUserData(key, "");
					}
				} else {
					pjd.setUserData(key, "");
				}
				Log.log("WasSubPanel  - KEY =<" + key + "> = <"
						+ pjd.getUserData(key) + ">");
				verifyComplete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shared listener for the text fields and editable combos. It refreshes profiles when the
	 * install directory changes and stores the text under the control's key, converting password
	 * keys before storing them.
	 */
	private class MyModifyTextListener implements ModifyListener {

		public MyModifyTextListener() {
		}

		public void modifyText(ModifyEvent e) {
			// The admin password is the one field still written through in read-only mode.
			if (readOnly && e.getSource() != adminPasswordText) {
				return;
			}
			try {
				if (e.getSource() == wasInstallDirCombo) {
					setCombosItemsFromInstallDir();
				}

				String key = (String) controlProp.getTagByControl((Control) e
						.getSource());
				String value;
				if (e.getSource() instanceof Combo) {
					value = ((Combo) e.getSource()).getText();
				} else {
					value = ((Text) e.getSource()).getText();
				}

				// The raw password is passed to the older-key handler before the value is replaced
				// by its `Util.unclear` form for `password2`.
				if (key.equals("user.appserver.was.admin.password2")) {
					setOldAdminPasswordProperty(value);
					value = Util.unclear(value);
				} else if (key.equals("user.appserver.was.appcenteradmin.password")) {
					value = Util.unclear(value);
				}
				pjd.setUserData(key, value);
				Log.log("WasSubPanel  - KEY =<" + key + "> = <"
						+ (key.equals("user.appserver.was.admin.password2")
								|| key.equals("user.appserver.was.appcenteradmin.password")
								? "********" : value) + ">");
				verifyComplete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// Utils
	private void selectCombo(Combo combo, int index) {
		combo.select(index);
		Event event = new Event();
		event.type = SWT.Selection;
		event.widget = combo;
		combo.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Finds the first item equal to the value, case-sensitively, and returns -1 when it is absent.
	 */
	private int getComboIndexFromValue(Combo combo, String value) {
		String[] values = combo.getItems();
		for (int i = 0; i < values.length; i++) {
			String value_i = values[i];
			if (value_i.equals(value))
				return i;
		}
		return -1;
	}

	/**
	 * Used for jobs that are not installs. It stores the password in plain form under the older
	 * key when either the old or the new server version keeps clear passwords; otherwise it stores
	 * only asterisks there.
	 */
	private void setOldAdminPasswordProperty(String password) {
		ICustomPanelData data = panel.getCustomPanelData();
		if (!Util.isInstallJob(data)) {
			if (Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data))
					|| Util.hasClearPasswords(Util
							.getNewRalsalorServerVersion(data))) {
				pjd.setUserData("user.appserver.was.admin.password", password);
			} else {
				pjd.setUserData("user.appserver.was.admin.password", "********");
			}
		}
	}

}
