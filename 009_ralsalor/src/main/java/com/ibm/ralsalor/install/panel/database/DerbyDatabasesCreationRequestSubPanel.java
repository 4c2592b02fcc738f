/*
 * Shows the Derby data directory the databases will be created in, and on activation carries out
 * the request handed to it through initParameterDependentControls. That request can ask for a
 * fresh data directory to be found and recorded in the user data, or for existing database
 * subdirectories to be deleted after the user confirms. The fields set by
 * initParameterDependentControls are read later by panelActivated, so initialization must come
 * before activation. Page completion is set true on each activation and turned false again when
 * the user declines deletion or a deletion fails.
 */
package com.ibm.ralsalor.install.panel.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.database.DerbyUtil;
import com.ibm.ralsalor.install.common.database.IDatabaseNames;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.dialogs.MessageDialog;
import com.ibm.ralsalor.install.panel.dialogs.StyledMessageDialog;
import com.ibm.ralsalor.install.panel.internal.Log;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class DerbyDatabasesCreationRequestSubPanel extends AbstractSubPanel {

	/**
	 * Null until a request names a directory; a fresh-directory request replaces it on activation.
	 */
	private String dataDir;
	/**
	 * Set for a fresh-directory request and cleared once that directory is created, so a later
	 * activation does not pick yet another directory.
	 */
	private boolean freshDataDir;
	/**
	 * Names of existing databases awaiting deletion; kept non-null after a declined or failed
	 * deletion, so the next activation asks again.
	 */
	private String[] databasesToDelete;
	private StyledLabel mainLabel;

	public DerbyDatabasesCreationRequestSubPanel(AbstractPanel panel) {
		super(panel);
	}

	public void createControls() {
		this.topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		final Label propertiesDescription = new Label(this.topContainer, SWT.NONE);

		Font originalFont = propertiesDescription.getFont();
		final Font titleFont = new Font(originalFont.getDevice(), originalFont.getFontData()[0].getName(), originalFont.getFontData()[0].getHeight(), SWT.BOLD);
		propertiesDescription.setFont(titleFont);
		propertiesDescription.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				titleFont.dispose();
			}
		});
		propertiesDescription.setText(MessageFormat.format(Messages.DerbyDatabasesCreationRequestSubPanel_databases_FMT, "Derby")); //$NON-NLS-1$

		new Label(this.topContainer, SWT.NONE); // empty row

		this.mainLabel = new StyledLabel(this.topContainer, SWT.WRAP);

		// A null directory makes the label show the generic automatic text until a real request
		// arrives.
		initParameterDependentControls(null, false, null);
	}

	public void initParameterDependentControls(String dataDir, boolean freshDataDir, String[] databasesToDelete) {
		this.dataDir = dataDir;
		this.freshDataDir = freshDataDir;
		this.databasesToDelete = databasesToDelete;

		// Messages from an earlier request are cleared so they do not linger next to the new label
		// text.
		this.panel.setErrorMessage(null);
		this.panel.setMessage(null, IMessageProvider.ERROR);
		this.panel.setMessage(null, IMessageProvider.WARNING);

		if (dataDir != null) {
			updateMainLabel();
		} else {
			this.mainLabel.setText(Messages.DerbyDatabasesCreationRequestSubPanel_automatic);
		}

		// The label's wrapped text can change height, so it and every ancestor are laid out again.
		this.topContainer.layout(new Control[] { this.mainLabel });
		PanelUtil.relayoutAncestors(this.topContainer);
	}

	private void updateMainLabel() {
		this.mainLabel.setText(""); //$NON-NLS-1$
		// The {0} placeholder is replaced by the marker "<0>", which appendFormatted then fills
		// from dataDir, so the directory can be styled apart from the text around it.
		this.mainLabel.appendFormatted(MessageFormat.format(Messages.DerbyDatabasesCreationRequestSubPanel_automatic_FMT, new Object[] { "<0>" }), //$NON-NLS-1$
				new Object[] { this.dataDir }, SWT.BOLD, SWT.NONE);
		this.topContainer.layout(new Control[] { this.mainLabel });
		PanelUtil.relayoutAncestors(this.topContainer);
	}

	public void setControlsData() {
		if (this.readOnly)
			setControlsDisabled();

		// verifyControlsData below always returns the success token, so completion here never
		// depends on the label.
		verifyComplete();
	}

	public String verifyControlsData() {
		return "OK_STATUS"; //$NON-NLS-1$
	}

	public void setControlsDisabled() {
		this.mainLabel.setEnabled(false);
	}

	public boolean isSkippable() {
		return true;
	}

	public void panelActivated() {
		super.panelActivated();

		// Runs before deletion, so a fresh request always works on the newly found directory.
		if (this.freshDataDir) {
			createFreshDataDir();
			this.freshDataDir = false;
		}

		// Set before deletion because deleteDatabases may turn it false again.
		this.panel.setPageComplete(true);

		if (this.databasesToDelete != null) {
			// false means an empty list or a successful deletion, so the request is dropped; true
			// (declined or failed) keeps it for the next activation.
			if (!deleteDatabases()) {
				this.databasesToDelete = null;
			}
		}
	}

	private void createFreshDataDir() {
		this.dataDir = DerbyUtil.findFreshDerbyDataDir();

		String key = "user.database.derby.datadir"; //$NON-NLS-1$
		pjd.setUserData(key, this.dataDir);

		Log.log("DerbyPropertiesSubPanel  - KEY =<" + key + "> = <" + this.dataDir + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		updateMainLabel();
	}

	/**
	 * Returns true when the page must stay incomplete: the user did not confirm, or a deletion
	 * failed. Returns false for an empty list or when every deletion succeeded.
	 */
	private boolean deleteDatabases() {
		if (this.databasesToDelete.length > 0) {
			String question;
			// Only one to three names have a matching question; a longer list throws.
			switch (this.databasesToDelete.length) {
			case 1:
				question = Messages.DerbyDatabasesCreationRequestSubPanel_really_delete_1_FMT;
				break;
			case 2:
				question = Messages.DerbyDatabasesCreationRequestSubPanel_really_delete_2_FMT;
				break;
			case 3:
				question = Messages.DerbyDatabasesCreationRequestSubPanel_really_delete_3_FMT;
				break;
			default:
				throw new IllegalStateException("databasesToDelete longer than expected"); //$NON-NLS-1$
			}
			// Placeholders {0} to {3} become markers "<0>" to "<3>", which the dialog fills from
			// args with its own styles.
			question = MessageFormat.format(question, "<0>", "<1>", "<2>", "<3>"); //$NON-NLS-1$
			// Slot 0 holds the directory and the names follow; with two names args is {dataDir,
			// name1, name2}, matching markers <0> to <2>.
			Object[] args = new String[1 + this.databasesToDelete.length];
			args[0] = this.dataDir;
			System.arraycopy(this.databasesToDelete, 0, args, 1, this.databasesToDelete.length);
			if (StyledMessageDialog.open(StyledMessageDialog.QUESTION_WITH_CANCEL, this.panel.getControl().getShell(),
					Messages.DerbyDatabasesCreationRequestSubPanel_confirm_delete, question, args, SWT.BOLD, SWT.NONE)) {
				boolean failed = false;
				// Deletion goes over every name in IDatabaseNames.DATABASE_NAMES, not only the
				// ones listed in the question.
				for (String database : IDatabaseNames.DATABASE_NAMES) {
					File subdir = new File(this.dataDir, database);
					try {
						DerbyUtil.deleteRecursively(subdir);
					} catch (IOException e) {
						// The error text names the dialog's Back button label, found at runtime.
						MessageDialog.openError(this.panel.getControl().getShell(), Messages.DerbyDatabasesCreationRequestSubPanel_error, MessageFormat.format(
								Messages.DerbyDatabasesCreationRequestSubPanel_error_deleting_FMT, new Object[] { subdir, e.getMessage() })
								+ "\n\n" //$NON-NLS-1$
								+ MessageFormat.format(Messages.DerbyDatabasesCreationRequestSubPanel_fix_then_click_FMT,
										PanelUtil.findButtonLabel(this.topContainer.getShell(), IDialogConstants.BACK_ID)));
						failed = true;
						// Stops at the first failure; later names are not tried.
						break;
					}
				}
				this.panel.setPageComplete(!failed);
				return failed;
			}
			// Any answer other than confirmation blocks the page and keeps the request pending.
			this.panel.setPageComplete(false);
			return true;
		}
		return false;
	}

}
