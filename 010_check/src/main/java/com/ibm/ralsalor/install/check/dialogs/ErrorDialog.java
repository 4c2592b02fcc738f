/*
 * Extends the JFace error dialog so its message appears in a FriendlyMultilineLabel at least 300
 * dialog units wide, while the parent still builds the icon and the status details; each static
 * helper creates and opens one dialog and returns its code.
 */
package com.ibm.ralsalor.install.check.dialogs;

import com.ibm.ralsalor.install.check.widgets.FriendlyMultilineLabel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialog extends org.eclipse.jface.dialogs.ErrorDialog {
	public ErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		super(parentShell, dialogTitle, message, status, displayMask);
	}
	
	@Override
	protected Control createMessageArea(Composite composite) {
		String origMessage = this.message;
		try {
			// With message null the parent creates only the image part; the finally restores the
			// field even if building throws.
			this.message = null;
			
			Control result = super.createMessageArea(composite);
			
			Control text = new FriendlyMultilineLabel(composite, getMessageLabelStyle(), origMessage);
			
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.BEGINNING;
			// Dialog units are converted using the dialog font, so the pixel width grows with the
			// font.
			data.minimumWidth = convertHorizontalDLUsToPixels(300);
			data.widthHint = data.minimumWidth;
			text.setLayoutData(data);
			
			return result;
		}
		finally {
			this.message = origMessage;
		}
	}

	public static int openError(Shell parentShell, String dialogTitle, String message, IStatus status) {
		// The default mask covers all four severities listed.
		ErrorDialog dialog = new ErrorDialog(parentShell, dialogTitle, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
		return dialog.open();
	}
	
	public static int openError(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		ErrorDialog dialog = new ErrorDialog(parentShell, dialogTitle, message, status, displayMask);
		return dialog.open();
	}
}
