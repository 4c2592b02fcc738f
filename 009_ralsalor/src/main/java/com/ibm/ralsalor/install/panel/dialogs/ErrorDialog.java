package com.ibm.ralsalor.install.panel.dialogs;

import com.ibm.ralsalor.install.panel.widgets.FriendlyMultilineLabel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog.
 */
public class ErrorDialog extends org.eclipse.jface.dialogs.ErrorDialog {

	/**
	 * An error dialog - open() must be called separately
	 * 
	 * @param parentShell the parent shell
	 * @param dialogTitle the dialog's title
	 * @param message the description text text to be made more specific by this error
	 * @param status the error indicator
	 * @param displayMask the display mask
	 */
	public ErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		// displayMask selects which child statuses, by severity, are listed in the details area.
		super(parentShell, dialogTitle, message, status, displayMask);
	}

	/**
	 * Adds the message for this dialog to the given composite.
	 * 
	 * @param composite the wrapper composite
	 * @return the created message label
	 */
	protected Control createMessageArea(Composite composite) {
		String origMessage = message;
		try {
			// Clearing message makes the superclass add only its image, so the text is not shown
			// twice. The friendly label below shows it instead. The finally block puts the text
			// back even if building the label throws.
			message = null;
			Control result = super.createMessageArea(composite);
			Control text = new FriendlyMultilineLabel(composite, getMessageLabelStyle(), origMessage);
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.BEGINNING;
			// 300 dialog units scale with the dialog font. Using the same value as widthHint makes
			// long text wrap at that width instead of widening the dialog.
			data.minimumWidth = convertHorizontalDLUsToPixels(300);
			data.widthHint = data.minimumWidth;
			text.setLayoutData(data);
			// Returns the superclass result, not the friendly label.
			return result;
		} finally {
			message = origMessage;
		}
	}

	/**
	 * Opens an error style dialog with OK button. Use this method if there is an error to show to the user.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param dialogTitle the dialog's title, or <code>null</code> if none
	 * @param message the message
	 * @param status the status object to show to the user, or <code>null</code> if none.
	 * @return the code of the button that was pressed
	 */
	public static int openError(Shell parentShell, String dialogTitle, String message, 
			IStatus status) {
		// The mask is 0|1|2|4 = 7, so children of every severity are listed except CANCEL (8).
		ErrorDialog dialog = new ErrorDialog(parentShell, dialogTitle, message, status, 
				IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
		return dialog.open();
	}

	/**
	 * Opens a message style dialog with OK and Details buttons. Use this method if there is an error to show to the
	 * user.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param dialogTitle the dialog's title, or <code>null</code> if none
	 * @param message the message
	 * @param status the status object to show to the user, or <code>null</code> if none.
	 * @param displayMask the mask to use to filter the displaying of child items, see IStatus for valid values.
	 * @return the code of the button that was pressed
	 */
	public static int openError(Shell parentShell, String dialogTitle, String message, 
			IStatus status, int displayMask) {
		ErrorDialog dialog = new ErrorDialog(parentShell, dialogTitle, message, status, displayMask);
		return dialog.open();
	}

}
