/*
 * Abstract base for resizable JFace icon-and-message dialogs. It titles the shell from the title
 * field and lays the icon and message side by side. The message goes in a FriendlyMultilineLabel
 * with a 300-unit minimum width.
 */
package com.ibm.ralsalor.install.check.dialogs;

import com.ibm.ralsalor.install.check.widgets.FriendlyMultilineLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class IconAndMessageDialog extends org.eclipse.jface.dialogs.IconAndMessageDialog {
	/**
	 * configureShell reads this when the shell is created, so a subclass must set it before open;
	 * SWT's Shell.setText rejects null.
	 */
	protected String title;
	
	public IconAndMessageDialog(Shell parentShell) {
		super(parentShell);
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		
		GridLayout layout = (GridLayout)dialogArea.getLayout();
		// Two columns put the parent's icon and the message label on one row.
		layout.numColumns = 2;
		
		return dialogArea;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		String origMessage = this.message;
		try {
			// Clearing message keeps the parent from adding its own label; the finally puts the
			// text back even on failure.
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
}
