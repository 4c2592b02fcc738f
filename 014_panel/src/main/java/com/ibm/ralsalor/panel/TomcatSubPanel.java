/*
 * Asks for the application server's installation directory, stores every edit in the install
 * profile under one key, and rechecks the page on each edit. MyModifyTextListener writes the value
 * and calls verifyComplete right away on the UI thread, with no timer. verifyControlsData reads
 * the field directly and delegates the check to TomcatUtil, whose message or "OK_STATUS" is its
 * result. setControlsData prefills and locks the field when offerings are installed and the chosen
 * server is "tomcat".
 */
package com.ibm.ralsalor.panel;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TomcatSubPanel extends AbstractSubPanel {
	/**
	 * Profile key under which the directory is stored, and also the tag linking the Text field to
	 * that key.
	 */
	private static String TOMCAT_INSTALL_DIR = "user.appserver.tomcat.installdir";
	
	private Text tomcatInstallDirText;
	
	/**
	 * Any exception is printed and swallowed, so it does not leave the listener.
	 */
	private class MyModifyTextListener implements ModifyListener {
		public MyModifyTextListener() { }

		public void modifyText(ModifyEvent e) {
			try {
				// The key comes from the tag set by controlProp.add in createControls.
				String key = controlProp.getTagByControl((Text) e.getSource());
				profile.setUserData(key, ((Text) e.getSource()).getText());		
				Log.log("TomcatSubPanel  - KEY =<" + key + "> = <" + ((Text) e.getSource()).getText() + ">");
				// Validation runs synchronously here because TomcatUtil does only local file
				// checks.
				verifyComplete();
			}
			catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	public TomcatSubPanel(AbstractPropertiesPanel abstractPanel) {
		super(abstractPanel);
	}

	public void createControls() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		topContainer.setLayout(layout);
		
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// Bold font that is disposed together with the title label.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0].getName(),font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(newFont);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		title.setText("Application server configuration");
		
		Label label1 = new Label(topContainer, SWT.NONE);
				        
		// Three columns: label, text field and Browse button.
		Composite composite = new Composite(topContainer, SWT.NONE);
		GridLayout gridLayoutWSParameters = new GridLayout();
		gridLayoutWSParameters.marginHeight = 5;
		gridLayoutWSParameters.marginWidth = 5;
		gridLayoutWSParameters.horizontalSpacing = 5;
		gridLayoutWSParameters.numColumns = 3;
		composite .setLayout(gridLayoutWSParameters);
		
		Label wlp_install_dirLabel = new Label(composite, SWT.NONE);
		wlp_install_dirLabel.setText("Tomcat installation directory:");
		tomcatInstallDirText = new Text(composite, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 300;
		tomcatInstallDirText.setLayoutData(gd);
		tomcatInstallDirText.addModifyListener(new MyModifyTextListener());
		controlProp.add(tomcatInstallDirText,TOMCAT_INSTALL_DIR);
		
		Button browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText("Browse ...");
        // Only an existing directory is copied into the field, and setText then triggers the
        // modify listener. A cancelled dialog returns null and changes nothing.
        browseButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent evt) {
				DirectoryDialog dialog = new DirectoryDialog(topContainer.getShell());
				String dir = dialog.open();
				if (dir != null) {
					File file = new File(dir);	
					if (file.isDirectory()) {
						tomcatInstallDirText.setText(dir);	
					}
				}
			}
		});
	}

	public void setControlsData() {
		if (offeringsInstalled && serverChoosen != null && serverChoosen.equals("tomcat") ) {
			Text text = (Text) controlProp.getControlByTag(TOMCAT_INSTALL_DIR); 
			String value = profile.getUserData(TOMCAT_INSTALL_DIR);
			// setText fires the modify listener, which writes the loaded value back to the
			// profile. A null stored value leaves the field unchanged.
			if (value != null)
				text.setText(value);
			setControlsDisabled();
		}
		verifyComplete();
	}
	
	protected String verifyControlsData() {
			// Reads the widget directly, so this must run on the UI thread. SWT returns an empty
			// string rather than null for empty text, which suits TomcatUtil's isEmpty call.
			String tomcatDir = tomcatInstallDirText.getText();
			return TomcatUtil.isTomcatInstallationDirectory(tomcatDir);
	}

	protected void setControlsDisabled() {
		tomcatInstallDirText.setEnabled(false);
	}
	

}
