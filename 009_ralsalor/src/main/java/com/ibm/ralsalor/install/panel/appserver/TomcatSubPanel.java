/*
 * Sub panel that asks for the Apache Tomcat installation directory through a text field and a
 * browse button. Every edit of the field is written straight to the job's user data under the key
 * registered for it and triggers validation, so the browse button only has to set the text. In
 * read-only mode setControlsData loads the stored directory and disables the controls;
 * verifyControlsData checks the directory through TomcatUtil.
 */
package com.ibm.ralsalor.install.panel.appserver;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.appserver.TomcatUtil;
import com.ibm.ralsalor.install.panel.AbstractFlexiblePanel;
import com.ibm.ralsalor.install.panel.AbstractSubPanel;
import com.ibm.ralsalor.install.panel.PanelUtil;
import com.ibm.ralsalor.install.panel.internal.Log;

import java.io.File;
import java.text.MessageFormat;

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
	
	private Label tomcatInstallDirLabel;
	private Text tomcatInstallDirText;
	private Button browseButton;
			
	private class MyModifyTextListener implements ModifyListener {
		
		public MyModifyTextListener () {
			super();
		}
		
		/**
		 * The control's registered tag is used as the user data key, so this listener serves any
		 * Text added to controlProp; here only the install directory field uses it.
		 */
		public void modifyText(ModifyEvent e) {
			try {
				String tag = (String) controlProp.getTagByControl((Text)e.getSource());
				pjd.setUserData(tag, ((Text)e.getSource()).getText());
				Log.log("TomcatSubPanel  - KEY =<" + tag + "> = <" + ((Text)e.getSource()).getText() + ">");				
				verifyComplete();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	public TomcatSubPanel ( final AbstractFlexiblePanel container ) {
		super ( container );
	}
		
	/** 
	 * @see com.ibm.ralsalor.install.panel.ISubPanel#createControls()
	 */
	public void createControls ( ) {
		
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		
		// Title
		Label title = new Label( topContainer, SWT.NONE);
		// make the title font bold
		Font boldFont = title.getFont();
		// The bold font is freed when the title label is disposed, since SWT fonts are not
		// released by garbage collection.
		final Font customFont = new Font ( boldFont.getDevice(), boldFont.getFontData()[0].getName(), boldFont.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont ( customFont );
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				customFont.dispose();
			}
		});
		title.setText ( Messages.AppServerPropertiesPanel_application_server_configuration );
		
		new Label( topContainer, SWT.NONE);
						
		Composite row = new Composite ( topContainer, SWT.NONE );
		row.setLayoutData(PanelUtil.createVBoxTableWrapData ( SWT.CENTER ) );
		GridLayout gl = new GridLayout ( );
		gl.marginHeight = 5;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 5;
		// Three columns hold label, text field and browse button in one row; the field alone grabs
		// extra width, starting from a 300-pixel hint.
		gl.numColumns = 3;
		row.setLayout(gl);
		
		this.tomcatInstallDirLabel = new Label ( row, SWT.NONE );
		tomcatInstallDirLabel.setText(Messages.TomcatSubPanel_tomcat_install_dir);
		
		this.tomcatInstallDirText = new Text ( row, SWT.BORDER );
		GridData textGridData = PanelUtil.createHBoxGridData(true);
		textGridData.widthHint = 300;
		tomcatInstallDirText.setLayoutData ( textGridData );
		tomcatInstallDirText.addModifyListener(new MyModifyTextListener());
		// Registers the field under the user data key that the modify listener writes and
		// setControlsData reads.
		controlProp.add(tomcatInstallDirText, "user.appserver.tomcat.installdir");
		
		this.browseButton = new Button ( row, SWT.PUSH );
		this.browseButton.setText(Messages.Directory_browse);
		this.browseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				try {
					DirectoryDialog dialog = new DirectoryDialog(topContainer.getShell());
				
					// Find the first valid directory in the parent path
					// and calls setFilterPath() on the dialog
					String dirToChoose = tomcatInstallDirText.getText();
					// For a typed path that may not exist yet, getExistingDir supplies an existing
					// directory to start the dialog in; an empty field or a null result leaves the
					// dialog's default.
					if (dirToChoose != null && dirToChoose.length() != 0) {
						dirToChoose = PanelUtil.getExistingDir(dirToChoose);
						if (dirToChoose != null) {
							dialog.setFilterPath(dirToChoose);
						}
					}
					
					String dir = dialog.open();
		  	
					// open returns null on cancel; a chosen directory is set into the field, which
					// fires the modify listener and stores it.
					if (dir != null) {
						File file = new File(dir);
						if (file.isDirectory()) {
							tomcatInstallDirText.setText(dir);
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
	
	/** 
	 * In read-only mode, fills the controls from the stored user data and disables them.
	 */
	public void setControlsData ( ) {
		
		// Outside read-only mode the field keeps whatever the user typed and only validation is
		// re-run.
		if ( this.readOnly ) {
			String tomcatInstallDir = pjd.getUserData("user.appserver.tomcat.installdir");
			this.tomcatInstallDirText.setText(tomcatInstallDir);
			setControlsDisabled();
		}
		
		verifyComplete();
		
	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#verifyControlsData()
	 */
	protected String verifyControlsData() {
		
		String value = this.tomcatInstallDirText.getText();
		
		// the directory must be valid
		String errorMsg = TomcatUtil.isTomcatInstallationDirectory(value);
		if ( errorMsg != null ) {
			return errorMsg;
		}

		// any problem other than spaces in the path is an error
		int rc = TomcatUtil.isPossibleTomcatInstallDir(value);
		// Bit 1 is masked off: rc 1 gives 0 and passes, while rc 2 or 3 leaves 2 and reports
		// invalid characters.
		if ( (rc & ~1) != 0) {
			return MessageFormat.format(Messages.TomcatUtil_VE_directory_has_invalid_chars_FMT, "Apache Tomcat");
		}
		
		return "OK_STATUS";
		
	}
	
	/** 
	 * @see com.ibm.ralsalor.install.panel.AbstractSubPanel#setControlsDisabled()
	 */
	@Override
	protected void setControlsDisabled ( ) {
		this.tomcatInstallDirLabel.setEnabled(false);
		this.tomcatInstallDirText.setEnabled(false);
		this.browseButton.setEnabled(false);
	}
	
}
