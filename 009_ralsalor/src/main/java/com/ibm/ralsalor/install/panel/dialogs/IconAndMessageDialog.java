package com.ibm.ralsalor.install.panel.dialogs;

import com.ibm.ralsalor.install.panel.widgets.FriendlyMultilineLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The {@link IconAndMessageDialog} class is basically {@link org.eclipse.jface.dialogs.IconAndMessageDialog} with the
 * ability to show friendly multi-line messages.
 */
public abstract class IconAndMessageDialog extends org.eclipse.jface.dialogs.IconAndMessageDialog {

	/**
	 * Applied as the shell text in configureShell. Set it before the shell is created, because SWT
	 * rejects a null text.
	 */
	protected String title;

	/**
	 * An message and icon dialog - open() must be called separately
	 * 
	 * @param parentShell the parent shell
	 */
	public IconAndMessageDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	/**
	 * Create the dialog area.
	 * 
	 * @param parent the wrapper composite
	 * @return the created control which contains the dialogs content
	 */
	protected Control createDialogArea(Composite parent) {
		// Two columns put the image and the message label side by side. The cast relies on the
		// default dialog area using a GridLayout.
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		((GridLayout) dialogArea.getLayout()).numColumns = 2;
		return dialogArea;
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
			// Cleared so the superclass adds only the image. The original text goes to the
			// friendly label and is restored in finally.
			message = null;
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
		} finally {
			message = origMessage;
		}
	}

}
