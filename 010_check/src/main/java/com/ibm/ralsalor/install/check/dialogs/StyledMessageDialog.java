/*
 * Resizable JFace message dialog whose text comes from a format plus arguments, rendered by a
 * StyledLabel rather than from one plain string. The constructor keeps the format, the arguments
 * and the font style for the arguments. createMessageArea lets the parent build only the icon. It
 * then has the label append the formatted text with that style and SWT.NORMAL. The static helpers
 * choose buttons from the image type, open one modal dialog and map its code to a boolean.
 * OfferingAndProfileChecks calls openError with SWT.BOLD.
 */
package com.ibm.ralsalor.install.check.dialogs;

import com.ibm.ralsalor.install.check.widgets.StyledLabel;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StyledMessageDialog extends org.eclipse.jface.dialogs.MessageDialog {
	/**
	 * Kept unformatted; formatting happens only when the message area is built.
	 */
	private final String messageFormat;
	/**
	 * The array is stored by reference, so changes made to it before open still reach the label.
	 */
	private final Object[] messageArguments;
	private final int argumentsFontStyle;
	
	public StyledMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String messageFormat, Object[] messageArguments, int argumentsFontStyle, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		// The parent receives a null message, leaving the StyledLabel as the only text in the
		// dialog.
		super(parentShell, dialogTitle, dialogTitleImage, null, dialogImageType, dialogButtonLabels, defaultIndex);

		this.messageFormat = messageFormat;
		this.messageArguments = messageArguments;
		this.argumentsFontStyle = argumentsFontStyle;
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		String origMessage = this.message;
		try {
			// message is normally null already. Clearing it still ensures the parent adds no label
			// of its own, and the finally restores whatever was there.
			this.message = null;
			
			Control result = super.createMessageArea(composite);
			
			StyledLabel text = new StyledLabel(composite, getMessageLabelStyle());
			text.appendFormatted(messageFormat, messageArguments, argumentsFontStyle, SWT.NORMAL);
			
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.BEGINNING;
			data.minimumWidth = convertHorizontalDLUsToPixels(300);
			// Setting the width hint to the 300-unit minimum gives the label a fixed preferred
			// width rather than one taken from its whole text.
			data.widthHint = data.minimumWidth;
			text.setLayoutData(data);
			
			return result;
		}
		finally {
			this.message = origMessage;
		}
	}

	public static boolean open(int dialogImageType, Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle, int shellStyle) {
		String[] dialogButtonLabels;
		
		if (dialogImageType == INFORMATION || dialogImageType == WARNING || dialogImageType == ERROR) {
			dialogButtonLabels = new String[] {
				IDialogConstants.OK_LABEL
			};
		}
		else if (dialogImageType == CONFIRM) {
			dialogButtonLabels = new String[] {
				IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL
			};
		}
		else if (dialogImageType == QUESTION) {
			dialogButtonLabels = new String[] {
				IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL,
			};
		}
		else if (dialogImageType == QUESTION_WITH_CANCEL) { 
			dialogButtonLabels = new String[] {
				IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL,
				IDialogConstants.CANCEL_LABEL
			};
		} 
		else {
			// Other types, including NONE, have no button set and throw.
			throw new IllegalArgumentException("invalid dialogImageType argument"); //$NON-NLS-1$
		}
		
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, dialogImageType, dialogButtonLabels, 0);
		// Bits other than SWT.NONE are OR-ed onto the resizable style.
		if (shellStyle != SWT.NONE) dialog.setShellStyle(dialog.getShellStyle() | shellStyle);
		
		int retcode = dialog.open();
		
		// True only when button 0 was pressed, since its index equals OK; later buttons such as No
		// or Cancel give false.
		if (retcode == OK) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static void openInformation(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, INFORMATION, new String[] {
				IDialogConstants.OK_LABEL
			}, 0);
		dialog.open();
	}
	
	public static void openWarning(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, WARNING, new String[] {
				IDialogConstants.OK_LABEL
			}, 0);
		dialog.open();
	}
	
	public static void openError(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, ERROR, new String[] {
				IDialogConstants.OK_LABEL
			}, 0);
		dialog.open();
	}
	
	public static boolean openConfirm(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, CONFIRM, new String[] {
				IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL
			}, 0);
		int retcode = dialog.open();
	
		if (retcode == OK) {
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean openQuestion(Shell parentShell, String title, String messageFormat, Object[] messageArguments, int argumentsFontStyle) {
		StyledMessageDialog dialog = new StyledMessageDialog(parentShell, title, null, messageFormat, messageArguments, argumentsFontStyle, QUESTION, new String[] {
				IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL
			}, 0);
		int retcode = dialog.open();
		
		// Yes sits at index 0, which equals OK, so true means Yes.
		if (retcode == OK) {
			return true;
		}
		else {
			return false;
		}
	}
}
