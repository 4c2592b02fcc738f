/*
 * Lets the user settle how an existing Derby data directory is used before the databases are
 * created. setControlsData resolves the directory, taking it from the user data when read-only and
 * otherwise falling back to a default that it then records. Each activation that is not read-only
 * scans the directory for known database subdirectories and, if any are found, adds radio choices
 * to reuse, create fresh or overwrite, removing them again when none are found. On deactivation
 * with a complete page, the choice goes to DatabasesCreationRequestPanel.instance as a directory,
 * a fresh flag and an optional list of databases to delete.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.database.DerbyUtil;
import com.ibm.ralsalor.install.common.database.IDatabaseNames;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DerbyPropertiesSubPanel extends AbstractSubPanel {

	private StyledLabel mainLabel;

	// radio buttons
	private boolean showingChoices;
	/**
	 * This field and the three buttons below exist only while showingChoices is true and are null
	 * otherwise.
	 */
	private Label buttonIntroLabel;
	private Button reuseButton;
	private Button freshButton;
	private Button eraseButton;
	/**
	 * Used by the selection listener to keep exactly one of the three buttons selected.
	 */
	private Button[] buttonGroup;

	private String dataDir;

	/**
	 * Deselects the other two buttons whenever one becomes selected, so the group acts as one
	 * exclusive choice.
	 */
	private class MyButtonSelectionListener extends SelectionAdapter {

		public MyButtonSelectionListener() {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				Button selected = (Button) e.getSource();
				// A button losing its selection fires too; only the newly selected one triggers
				// clearing.
				if (selected.getSelection()) {
					for (Button b : DerbyPropertiesSubPanel.this.buttonGroup) {
						if (b != selected)
							b.setSelection(false);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public DerbyPropertiesSubPanel(AbstractPanel panel) {
		super(panel);
	}

	public void createControls() {
		this.topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		final Label propertiesDescription = new Label(this.topContainer, SWT.NONE);

		Font originalFont = propertiesDescription.getFont();
		final Font titleFont = new Font(originalFont.getDevice(), originalFont.getFontData()[0].getName(), originalFont.getFontData()[0].getHeight(), SWT.BOLD);
		propertiesDescription.setFont(titleFont);
		propertiesDescription.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleFont.dispose();
			}
		});
		propertiesDescription.setText(MessageFormat.format(Messages.DatabasePropertiesSubPanel_database_settings_FMT, "Derby")); //$NON-NLS-1$

		new Label(this.topContainer, SWT.NONE); // empty row

		this.mainLabel = new StyledLabel(this.topContainer, SWT.WRAP);

		this.mainLabel.setText(Messages.DerbyPropertiesSubPanel_no_settings);
	}

	public void setControlsData() {

		if (this.readOnly) {
			// if the panel is disabled, data folder must be present as it comes from previous panel
			this.dataDir = pjd.getUserData("user.database.derby.datadir"); //$NON-NLS-1$
			setControlsDisabled();
		}

		// A directory that is already known is only checked or prepared; the default is computed
		// and stored just once, while it is still null.
		if (this.dataDir != null)
			DerbyUtil.tryEnsureDerbyDataDir(this.dataDir);
		else {

			this.dataDir = DerbyUtil.getDefaultDerbyDataDir();

			String key = "user.database.derby.datadir"; //$NON-NLS-1$
			pjd.setUserData(key, this.dataDir);
			Log.log("DerbyPropertiesSubPanel  - KEY =<" + key + "> = <" + this.dataDir + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		verifyComplete();
	}

	/**
	 * Reuses the existing buttons across activations. It only creates them when they are missing
	 * and disposes them when the scan finds nothing, so repeated activations never add duplicates.
	 */
	private void updateChoiceControls() {

		String[] foundDatabases = getExistingDatabases();
		if (foundDatabases.length > 0) {
			// Returns the name of another profile using this directory, or null when there is
			// none; this picks both the message and the default choice.
			String profileThatUsesDataDir = DerbyUtil.isDerbyDataDirInUse(this.dataDir, this.panel.getCustomPanelData());

			// figure out text of mainLabel
			this.mainLabel.setText(""); //$NON-NLS-1$
			// Like the other panel, markers "<0>" and "<1>" are filled from the args array with
			// their own style.
			if (profileThatUsesDataDir != null)
				this.mainLabel.appendFormatted(MessageFormat.format(Messages.DerbyPropertiesSubPanel_already_exist_from_other_profile_FMT, "Ralsalor", "<0>", "<1>"), //$NON-NLS-1$ //$NON-NLS-2$
						new Object[] { this.dataDir, profileThatUsesDataDir }, SWT.BOLD, SWT.NONE);
			else
				this.mainLabel.appendFormatted(MessageFormat.format(Messages.DerbyPropertiesSubPanel_already_exist_from_previous_install_FMT, "Ralsalor", "<0>"), //$NON-NLS-1$ //$NON-NLS-2$
						new Object[] { this.dataDir }, SWT.BOLD, SWT.NONE);

			// The label text is rebuilt on every activation, but the buttons are built once, so an
			// earlier user choice survives.
			if (!this.showingChoices) {
				this.buttonIntroLabel = new Label(this.topContainer, SWT.NONE);
				this.buttonIntroLabel.setText(Messages.DerbyPropertiesSubPanel_choose_action);

				this.reuseButton = new Button(this.topContainer, SWT.RADIO);
				this.reuseButton.setText(Messages.DerbyPropertiesSubPanel_Action_reuse);

				this.freshButton = new Button(this.topContainer, SWT.RADIO);
				this.freshButton.setText(Messages.DerbyPropertiesSubPanel_Action_create_new);

				this.eraseButton = new Button(this.topContainer, SWT.RADIO);
				this.eraseButton.setText(Messages.DerbyPropertiesSubPanel_Action_overwrite);

				this.buttonGroup = new Button[] { this.reuseButton, this.freshButton, this.eraseButton };

				for (Button b : this.buttonGroup)
					b.addSelectionListener(new MyButtonSelectionListener());

				// by default reuse if data dir is not used by another profile,
				// fresh if it is
				if (profileThatUsesDataDir != null)
					this.freshButton.setSelection(true);
				else
					this.reuseButton.setSelection(true);

				// From here on isSkippable returns false, so the page is shown.
				this.showingChoices = true;
			}

			this.topContainer.layout(new Control[] { this.mainLabel });
			PanelUtil.relayoutAncestors(this.topContainer);
		} else {
			if (this.showingChoices) {
				this.mainLabel.setText(Messages.DerbyPropertiesSubPanel_no_settings);
				// Disposing the controls and nulling the fields brings the panel back to its plain
				// state.
				this.buttonIntroLabel.dispose();
				this.reuseButton.dispose();
				this.freshButton.dispose();
				this.eraseButton.dispose();

				this.buttonIntroLabel = null;
				this.reuseButton = null;
				this.freshButton = null;
				this.eraseButton = null;
				this.buttonGroup = null;

				this.topContainer.layout(new Control[] { this.mainLabel });
				PanelUtil.relayoutAncestors(this.topContainer);

				this.showingChoices = false;
			}
		}

	}

	public String verifyControlsData() {
		// isDerbyDataDir returns an error message for an unusable directory, or null when it is
		// acceptable.
		String error = DerbyUtil.isDerbyDataDir(this.dataDir);
		if (error != null)
			return error;

		return "OK_STATUS"; //$NON-NLS-1$
	}

	public void setControlsDisabled() {
		this.mainLabel.setEnabled(false);
	}

	public boolean isSkippable() {
		// The page can be skipped only while no existing databases call for a choice.
		return !this.showingChoices;
	}

	public void panelActivated() {
		super.panelActivated();
		if (!this.readOnly)
			updateChoiceControls();
	}

	public void panelDeactivated() {
		super.panelDeactivated();
		// Only a complete page passes its choice on. Fresh sends a null directory with the fresh
		// flag, overwrite sends the directory with the rescanned list of databases, and anything
		// else sends only the directory.
		if (this.panel.isPageComplete()) {
			if (this.showingChoices && this.freshButton.getSelection())
				DatabasesCreationRequestPanel.instance.initPanelControlsForDerby(null, true, null);
			else if (this.showingChoices && this.eraseButton.getSelection())
				DatabasesCreationRequestPanel.instance.initPanelControlsForDerby(this.dataDir, false, getExistingDatabases());
			else
				// normal or reuse
				DatabasesCreationRequestPanel.instance.initPanelControlsForDerby(this.dataDir, false, null);
		}
	}

	/**
	 * Returns, in IDatabaseNames order, the names whose subdirectory exists under dataDir, or an
	 * empty array when none do.
	 */
	private String[] getExistingDatabases() {
		ArrayList<String> foundDatabases = new ArrayList<String>();
		for (String database : IDatabaseNames.DATABASE_NAMES) {
			if (new File(this.dataDir, database).exists())
				foundDatabases.add(database);
		}
		return foundDatabases.toArray(new String[foundDatabases.size()]);
	}

}
