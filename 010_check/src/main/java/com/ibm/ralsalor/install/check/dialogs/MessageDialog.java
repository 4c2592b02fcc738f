/*
 * Resizable JFace message dialog whose text is shown in a FriendlyMultilineLabel instead of the
 * parent's label. The constructor stores the text in the inherited message field.
 * createMessageArea hides that text from the parent so only the icon is built, then adds the
 * label. The static helpers pick button labels from the image type and open one modal dialog.
 * Where there is a choice, they turn its return code into a boolean.
 */
package com.ibm.ralsalor.install.check.dialogs;

import com.ibm.ralsalor.install.check.widgets.FriendlyMultilineLabel;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {
	public MessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, null, dialogImageType, dialogButtonLabels, defaultIndex);
		
		// The text reaches the inherited field after the parent constructor has run, and
		// createMessageArea reads it from there.
		this.message = dialogMessage;
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		String origMessage = this.message;
		try {
			// If message stayed set, the parent would build its own label too and the text would
			// appear twice.
			this.message = null;
			
			Control result = super.createMessageArea(composite);
			
			Control text = new FriendlyMultilineLabel(composite, getMessageLabelStyle(), origMessage);
			
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.BEGINNING;
			data.minimumWidth = convertHorizontalDLUsToPixels(300);
			data.widthHint = data.minimumWidth;
			text.setLayoutData(data);
			
			return result;
		}
		finally {
			this.message = origMessage;
		}
	}

	public static boolean open(int dialogImageType, Shell parentShell, String title, String message, int shellStyle) {
		String[] dialogButtonLabels;
		
		// Types not listed here, including NONE, have no button set and end in
		// IllegalArgumentException.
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
			throw new IllegalArgumentException("invalid dialogImageType argument"); //$NON-NLS-1$
		}
		
		MessageDialog dialog = new MessageDialog(parentShell, title, null, message, dialogImageType, dialogButtonLabels, 0);
		// SWT.NONE adds no bits, so the style is changed only for other values, which are OR-ed
		// onto the resizable style.
		if (shellStyle != SWT.NONE) dialog.setShellStyle(dialog.getShellStyle() | shellStyle);
		
		int retcode = dialog.open();
		
		// The return code is the index of the pressed button and OK equals index 0. So true means
		// the first button: OK for CONFIRM, Yes for both question types. No and Cancel both give
		// false.
		if (retcode == OK) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Informational helpers discard the return code, since their only button is OK.
	 */
	public static void openInformation(Shell parentShell, String title, String message) {
		MessageDialog dialog = new MessageDialog(parentShell, title, null, message, INFORMATION, new String[] {
				IDialogConstants.OK_LABEL
			}, 0);
		dialog.open();
	}
	
	public static void openWarning(Shell parentShell, String title, String message) {
		MessageDialog dialog = new MessageDialog(parentShell, title, null, message, WARNING, new String[] {
				IDialogConstants.OK_LABEL
			}, 0);
		dialog.open();
	}
	
	public static void openError(Shell parentShell, String title, String message) {
		MessageDialog dialog = new MessageDialog(parentShell, title, null, message, ERROR, new String[] {
				IDialogConstants.OK_LABEL
			}, 0);
		dialog.open();
	}

	public static boolean openConfirm(Shell parentShell, String title, String message) {
		MessageDialog dialog = new MessageDialog(parentShell, title, null, message, CONFIRM, new String[] {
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
	
	public static boolean openQuestion(Shell parentShell, String title, String message) {
		MessageDialog dialog = new MessageDialog(parentShell, title, null, message, QUESTION, new String[] {
				IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL
			}, 0);
		int retcode = dialog.open();
		
		// Yes is button 0, which equals OK, so true means Yes.
		if (retcode == OK) {
			return true;
		}
		else {
			return false;
		}
	}
}
