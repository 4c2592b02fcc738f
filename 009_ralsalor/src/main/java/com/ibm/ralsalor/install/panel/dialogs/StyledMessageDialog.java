package com.ibm.ralsalor.install.panel.dialogs;

import com.ibm.ralsalor.install.panel.widgets.StyledLabel;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple styled message dialog for displaying messages or errors to the user. This class refines
 * {@link org.eclipse.jface.dialogs.MessageDialog} using {@link StyledLabel} instead of {@link org.eclipse.swt.widgets.Label}.
 */
public class StyledMessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

	/**
	 * Format and arguments are kept apart from message so the label can style the arguments
	 * separately. The inherited message stays null in this class.
	 */
	private final String messageFormat;
	private final Object[] messageArguments;
	/**
	 * Font style for the arguments, such as SWT.NORMAL, SWT.BOLD or SWT.ITALIC.
	 */
	private final int argumentsFontStyle;

	/**
	 * Standard constructor. See {@link org.eclipse.jface.dialogs.MessageDialog#MessageDialog(Shell, String, Image,
	 * String, int, String[], int)} for additional details.
	 */
	public StyledMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String messageFormat,
			Object[] messageArguments, int argumentsFontStyle, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex) {

		// The superclass gets a null message, so the text is rendered only from messageFormat and
		// messageArguments.
		super(parentShell, dialogTitle, dialogTitleImage, null, dialogImageType, dialogButtonLabels, defaultIndex);
		this.messageFormat = messageFormat;
		this.messageArguments = messageArguments;
		this.argumentsFontStyle = argumentsFontStyle;
		// RESIZE is added for every instance. open() may OR further styles on top of it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/*
	 * Adds the message for this dialog to the given composite.
	 * 
	 * @param composite the wrapper composite
	 * 
	 * @return the created message label
	 */
	protected Control createMessageArea(Composite composite) {
		String origMessage = message;
		try {
			// message is already null from the constructor. Clearing it still keeps the superclass
			// to the image alone if a subclass sets it, and finally restores that value.
			message = null;
			Control result = super.createMessageArea(composite);
			StyledLabel text = new StyledLabel(composite, getMessageLabelStyle());
			// The arguments get argumentsFontStyle, and SWT.NONE is passed as the remaining style.
			text.appendFormatted(messageFormat, messageArguments, argumentsFontStyle, SWT.NONE);
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.BEGINNING;
			// 300 dialog units scale with the dialog font. Using the same value as widthHint makes
			// long lines wrap there rather than widen the dialog.
			data.minimumWidth = convertHorizontalDLUsToPixels(300);
			data.widthHint = data.minimumWidth;
			text.setLayoutData(data);
			// Returns the superclass result, not the styled label.
			return result;
		} finally {
			message = origMessage;
		}
	}

	/**
	 * Static factory method for creating and opening a message style dialog. Convenience method - the created dialog
	 * will have one, two or three standard buttons depending on the style. For more complex cases, create the dialog
	 * using one of the constructors then call open() to open it.
	 * 
	 * @param dialogImageType one of the following values:
	 *  <ul>
	 *  <li><code>StyledMessageDialog.ERROR</code></li> <li><code>StyledMessageDialog.INFORMATION</code></li>
	 *  <li><code>StyledMessageDialog.QUESTION</code></li> <li><code>StyledMessageDialog.WARNING</code></li>
	 *  <li><code>StyledMessageDialog.CONFIRM</code></li> <li><code>StyledMessageDialog.QUESTION_WITH_CANCEL</code></li>
	 *  </ul>
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog title
	 * @param messageFormat the format of the message displayed to the user
	 * @param messageArguments the arguments of the message displayed to the user
	 * @param argumentsFontStyle one of the following values:
	 *  <ul>
	 *  <li><code>SWT.NORMAL</code>, for normal SWT label.</li>
	 *  <li><code>SWT.BOLD</code>, for bold SWT label.</li>
	 *  <li><code>SWT.ITALIC</code>, for italic SWT label.</li>
	 *  </ul>
	 * @param shellStyle the shell style, bitwise or-ed together (e.g. SWT.SHEET); use SWT.NONE
	 * @return the status
	 * @see org.eclipse.swt.SWT
	 */
	public static boolean open(int dialogImageType, Shell parentShell, String title, String messageFormat,
			Object[] messageArguments, int argumentsFontStyle, int shellStyle) {
		String[] dialogButtonLabels;
		// Button labels follow the image type. Any other type throws before a dialog is created.
		if (dialogImageType == ERROR || dialogImageType == INFORMATION || dialogImageType == WARNING) {
			dialogButtonLabels = new String[] { IDialogConstants.OK_LABEL };
		}
		else if (dialogImageType == CONFIRM) {
			dialogButtonLabels = new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
		}
		else if (dialogImageType == QUESTION) {
			dialogButtonLabels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
		}
		else if (dialogImageType == QUESTION_WITH_CANCEL) {
			dialogButtonLabels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL };
		}
		else {
			throw new IllegalArgumentException("invalid dialogImageType argument");
		}
		// The default button is index 0, which is OK or Yes.
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments,
				argumentsFontStyle, dialogImageType, dialogButtonLabels, 0);
		// SWT.NONE is 0 and would add nothing, so this only skips a no-op.
		if (shellStyle != SWT.NONE) {
			dialog.setShellStyle(dialog.getShellStyle() | shellStyle);
		}
		int retcode = dialog.open();
		// The pressed button's index becomes the return code, and OK is 0. Only the first button
		// (OK or Yes) gives true; No, Cancel or any other outcome gives false.
		if (retcode == OK) {
			return true;
		}
		return false;
	}

	/**
	 * Convenience method to open a simple information dialog.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param messageFormat the format of the message displayed to the user
	 * @param messageArguments the arguments of the message displayed to the user
	 * @param argumentsFontStyle one of the following values:
	 *  <ul>
	 *  <li><code>SWT.NORMAL</code>, for normal SWT label.</li>
	 *  <li><code>SWT.BOLD</code>, for bold SWT label.</li>
	 *  <li><code>SWT.ITALIC</code>, for italic SWT label.</li>
	 *  </ul>
	 */
	public static void openInformation(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, INFORMATION,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		// The return code is ignored; OK is the only button.
		dialog.open();
	}

	/**
	 * Convenience method to open a standard warning dialog.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param messageFormat the format of the message displayed to the user
	 * @param messageArguments the arguments of the message displayed to the user
	 * @param argumentsFontStyle one of the following values:
	 *  <ul>
	 *  <li><code>SWT.NORMAL</code>, for normal SWT label.</li>
	 *  <li><code>SWT.BOLD</code>, for bold SWT label.</li>
	 *  <li><code>SWT.ITALIC</code>, for italic SWT label.</li>
	 *  </ul>
	 */
	public static void openWarning(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, WARNING,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.open();
	}

	/**
	 * Convenience method to open a standard error dialog.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param messageFormat the format of the message displayed to the user
	 * @param messageArguments the arguments of the message displayed to the user
	 * @param argumentsFontStyle one of the following values:
	 *  <ul>
	 *  <li><code>SWT.NORMAL</code>, for normal SWT label.</li>
	 *  <li><code>SWT.BOLD</code>, for bold SWT label.</li>
	 *  <li><code>SWT.ITALIC</code>, for italic SWT label.</li>
	 *  </ul>
	 */
	public static void openError(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, ERROR,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.open();
	}

	/**
	 * Convenience method to open a simple confirm (OK/Cancel) dialog.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param messageFormat the format of the message displayed to the user
	 * @param messageArguments the arguments of the message displayed to the user
	 * @param argumentsFontStyle one of the following values:
	 *  <ul>
	 *  <li><code>SWT.NORMAL</code>, for normal SWT label.</li>
	 *  <li><code>SWT.BOLD</code>, for bold SWT label.</li>
	 *  <li><code>SWT.ITALIC</code>, for italic SWT label.</li>
	 *  </ul>
	 * @return <code>true</code> if the user presses the OK button, <code>false</code> otherwise
	 */
	public static boolean openConfirm(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, CONFIRM,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		int retcode = dialog.open();
		// Cancel sits at index 1, so only OK at index 0 returns true.
		if (retcode == OK) {
			return true;
		}
		return false;
	}

	/**
	 * Convenience method to ask a question and return the yes/no answer.
	 * 
	 * @param parentShell the parent shell of the dialog, or <code>null</code> if none
	 * @param title the dialog's title
	 * @param messageFormat the format of the message displayed to the user
	 * @param messageArguments the arguments of the message displayed to the user
	 * @param argumentsFontStyle one of the following values:
	 *  <ul>
	 *  <li><code>SWT.NORMAL</code>, for normal SWT label.</li>
	 *  <li><code>SWT.BOLD</code>, for bold SWT label.</li>
	 *  <li><code>SWT.ITALIC</code>, for italic SWT label.</li>
	 *  </ul>
	 * @return <code>true</code> if the user presses the "Yes" button, <code>false</code> otherwise
	 */
	public static boolean openQuestion(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
		int retcode = dialog.open();
		// Yes sits at index 0, which equals OK, so pressing it returns true. No at index 1 returns
		// false.
		if (retcode == OK) {
			return true;
		}
		return false;
	}

}
