/*
 * Asks the user one question about a backed-up Liberty server configuration, depending on the job:
 * if the job is not an install, whether to preserve it; if it is an install and a readable backup
 * file exists, whether to restore it. The constructor resolves the backup file from the profile,
 * and setControlsData publishes its path, decides which question to show, and creates or disposes
 * that question's widgets. Each radio answer goes through updateForAnswer, which writes the
 * backup.restore user-data key and shows or hides a remark. When neither question is shown, a
 * no-settings label appears and isSkippable returns true.
 */
package com.ibm.ralsalor.install.panel.appserver;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.appserver.WASLibertyEmbeddedUtil;
import com.ibm.ralsalor.install.panel.AbstractPanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;
import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class WASLibertyEmbeddedSubPanel extends AbstractSubPanel {
	/**
	 * Each question's widgets are null while that question is not shown, and setControlsData and
	 * isSkippable test the labels' null state to decide which case applies.
	 */
	private Label noSettingsLabel;
	private Label askPreserveLabel;
	private Button askPreserveYes, askPreserveNo;
	private StyledLabel askRestoreLabel;
	private Button askRestoreYes, askRestoreNo;
	/**
	 * Exists only while the current answer is yes, and is disposed with whichever question is
	 * removed.
	 */
	private Label remarkLabel;
	
	/**
	 * SWT sends a Selection event both to the radio being deselected and to the one being
	 * selected, so only the newly selected button is acted on.
	 */
	private class AskPreserveListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (((Button)e.getSource()).getSelection()) {
				Button button = (Button)e.getSource();
				try {
					// True when the yes button fired; both buttons are then set explicitly so
					// exactly one of the pair stays selected.
					boolean answer = button == askPreserveYes;
					askPreserveYes.setSelection(answer);
					askPreserveNo.setSelection(!answer);
					// The preserve answer is written to the same backup.restore key as the restore
					// answer.
					updateForAnswer(answer);
					verifyComplete();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same handling as AskPreserveListener, applied to the restore pair.
	 */
	private class AskRestoreListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (((Button)e.getSource()).getSelection()) {
				Button button = (Button)e.getSource();
				try {
					boolean answer = button == askRestoreYes;
					askRestoreYes.setSelection(answer);
					askRestoreNo.setSelection(!answer);
					updateForAnswer(answer);
					verifyComplete();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Long date with medium time in the default locale, used to show the backup file's
	 * last-modified time in the restore question.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
	
	private File backupFile;
	
	public WASLibertyEmbeddedSubPanel(AbstractPanel panel) {
		super(panel);
		// Resolved once per sub-panel; setControlsData and setAskRestore dereference it without a
		// null check.
		this.backupFile = WASLibertyEmbeddedUtil.getLibertyServerBackupFile(profile);
	}

	@Override
	public void createControls() {		
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// The bold font is built from the label's first FontData and is a separate OS resource, so
		// it is disposed when the title label is disposed.
		final Font boldFont = new Font(font.getDevice(), font.getFontData()[0].getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
	    title.setFont(boldFont);
		title.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				boldFont.dispose();
			}
		});
		title.setText(Messages.AppServerPropertiesPanel_application_server_configuration);
		// Empty label used as a spacer row below the title.
		new Label(topContainer, SWT.NONE);
	}
	
	@Override
	public void setControlsData() {		
		// The backup path is published on every call, even when no question ends up shown.
		pjd.setUserData("user.appserver.was85liberty.backup.file", backupFile.toString());
		Log.log("WASLibertyEmbeddedSubPanel - KEY =<user.appserver.was85liberty.backup.file> = <" + pjd.getUserData("user.appserver.was85liberty.backup.file") + ">");	
		if (!Util.isInstallJob(panel.getCustomPanelData())) {
			// Not an install: only the preserve question is asked
			setAskPreserve(true);
			setAskRestore(false);
			setControlsDisabled();
		}
		else {
			// Install: offer to restore only if a readable backup exists
			setAskPreserve(false);
			// Example: an install whose backup file is missing shows no restore question, so
			// neither question is shown and the else-branch below records "false".
			setAskRestore(backupFile.exists() && backupFile.canRead());
		}
		
		// Initial radio button selection
		if (askPreserveLabel != null)
			selectRadioButton(askPreserveYes);
		else if (askRestoreLabel != null)
			selectRadioButton(askRestoreNo);
		else {
			// No radio listener exists in this case, so the value is stored directly; otherwise
			// selectRadioButton above fires a listener that records the default, "true" for
			// preserve (yes) and "false" for restore (no).
			String value = "false";
			pjd.setUserData("user.appserver.was85liberty.backup.restore", value);
		    Log.log("WASLibertyEmbeddedSubPanel - KEY =<user.appserver.was85liberty.backup.restore> = <" + value + ">");	
		}
		
		// The no-settings label and the questions are mutually exclusive; the label is created at
		// most once and disposed as soon as a question appears.
		if (askPreserveLabel == null  &&  askRestoreLabel == null) {
			if (noSettingsLabel == null) {
				noSettingsLabel = new Label(topContainer, SWT.NONE);
				noSettingsLabel.setText(Messages.AppServerPropertiesPanel_no_settings);
			}
		}
		else
			if (noSettingsLabel != null) {
				noSettingsLabel.dispose();
				noSettingsLabel = null;
			}
		
		verifyComplete();
	}
	
	/**
	 * Idempotent: widgets are created only if absent and disposed only if present, and the remark
	 * goes with them; the ancestors are relaid out so the wizard page resizes to fit.
	 */
	private void setAskPreserve(boolean ask) {
		if (ask) {
			if (askPreserveLabel == null) {
				askPreserveLabel = new Label(topContainer, SWT.WRAP);
				askPreserveLabel.setText(Messages.WASLibertyEmbeddedSubPanel_preserve_question);
				
				askPreserveYes = new Button(topContainer, SWT.RADIO);
				askPreserveYes.setText(Messages.WASLibertyEmbeddedSubPanel_preserve_yes);
				askPreserveYes.addSelectionListener(new AskPreserveListener());
				
				askPreserveNo = new Button(topContainer, SWT.RADIO);
				askPreserveNo.setText(Messages.WASLibertyEmbeddedSubPanel_preserve_no);
				askPreserveNo.addSelectionListener(new AskPreserveListener());
				
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
		}
		else {
			if (askPreserveLabel != null) {
				askPreserveLabel.dispose();
				askPreserveYes.dispose();
				askPreserveNo.dispose();
				askPreserveLabel = null;
				askPreserveYes = null;
				askPreserveNo = null;
				if (remarkLabel != null) {
					remarkLabel.dispose();
					remarkLabel = null;
				}
				
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
		}
	}
	
	/**
	 * The question text is rebuilt on every call so the date reflects the file's current
	 * modification time; "<0>" is kept as literal text for appendFormatted, which receives the
	 * backup path as its argument along with SWT.BOLD and SWT.NORMAL.
	 */
	private void setAskRestore(boolean ask) {
		if (ask) {
			String askRestoreLabelText = MessageFormat.format(Messages.WASLibertyEmbeddedSubPanel_restore_question_FMT, new Object[] { 
				dateFormat.format(new Date(backupFile.lastModified())), "<0>"
			});
			String[] askRestoreLabelArguments = new String[] {
				backupFile.toString()
			};
			
			if (askRestoreLabel == null) {
				askRestoreLabel = new StyledLabel(topContainer, SWT.WRAP);
				askRestoreLabel.appendFormatted(askRestoreLabelText, askRestoreLabelArguments, SWT.BOLD, SWT.NORMAL);
				
				askRestoreYes = new Button(topContainer, SWT.RADIO);
				askRestoreYes.setText(Messages.WASLibertyEmbeddedSubPanel_restore_yes);
				askRestoreYes.addSelectionListener(new AskRestoreListener());
				
				askRestoreNo = new Button(topContainer, SWT.RADIO);
				askRestoreNo.setText(Messages.WASLibertyEmbeddedSubPanel_restore_no);
				askRestoreNo.addSelectionListener(new AskRestoreListener());
				
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
			else {
				// When the question is already shown, its text is cleared and refilled, and only
				// this label is laid out again instead of the whole container.
				askRestoreLabel.setText("");
				askRestoreLabel.appendFormatted(askRestoreLabelText, askRestoreLabelArguments, SWT.BOLD, SWT.NORMAL);
				topContainer.layout(new Control[] { askRestoreLabel });
				PanelUtil.relayoutAncestors(topContainer);
			}
		}
		else {
			if (askRestoreLabel != null) {
				askRestoreLabel.dispose();
				askRestoreYes.dispose();
				askRestoreNo.dispose();
				askRestoreLabel = null;
				askRestoreYes = null;
				askRestoreNo = null;
				if (remarkLabel != null) {
					remarkLabel.dispose();
					remarkLabel = null;
				}
				
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
		}
	}
	
	/**
	 * Shared by both radio pairs: "true" shows the must-redeploy remark, with a leading newline
	 * for spacing, and "false" disposes it.
	 */
	private void updateForAnswer(boolean answer) {
		String value = answer ? "true" : "false";
		pjd.setUserData("user.appserver.was85liberty.backup.restore", value);
	    Log.log("WASLibertyEmbeddedSubPanel - KEY =<user.appserver.was85liberty.backup.restore> = <" + value + ">");	

	    if (answer) {
			if (remarkLabel == null) {
				remarkLabel = new Label(topContainer, SWT.WRAP);
				remarkLabel.setText("\n" + Messages.WASLibertyEmbeddedSubPanel_must_redeploy_customized_war);
				topContainer.layout();
				PanelUtil.relayoutAncestors(topContainer);
			}
	    }
	    else {
			if (remarkLabel != null) {
				remarkLabel.dispose();
				remarkLabel = null;
			}
	    }
	}

	// No validation at this level
	@Override
	public String verifyControlsData() { return "OK_STATUS"; }

	@Override
	public void setControlsDisabled() {
	}

	// This panel should not show up if no question for the user is asked
	@Override
	public boolean isSkippable() {
		// True exactly when setControlsData left neither question in place.
		if (askPreserveLabel == null  &&  askRestoreLabel == null)
			return true;
		else
			return false;
	}

	/**
	 * Button.setSelection does not fire Selection events, so a synthetic event is sent to run the
	 * radio listener and record the default answer.
	 */
	private void selectRadioButton(Button button) {
		button.setSelection(true);
		Event event = new Event();
		event.type = SWT.Selection;
		event.widget = button;
		button.notifyListeners(SWT.Selection, event);
	}

}
