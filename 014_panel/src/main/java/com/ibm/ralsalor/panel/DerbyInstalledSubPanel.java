/*
 * Sub-panel for an existing Apache Derby database: it shows one directory field with a Browse
 * button, writes every edit straight into the profile under the Derby data directory key, and
 * reloads that value when offerings are already installed with Derby chosen. Validation always
 * succeeds, so the page is marked complete as soon as setControlsData runs.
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

public class DerbyInstalledSubPanel  extends AbstractSubPanel {

	// ---- Global constants ----
	private static String	DERBY_INSTALL_DIR 				=  "user.database.derby.datadir";

	// ---- Global variables ----
	private Text derbyInstalledDir;
	
	// Listeners
	private class MyListener implements ModifyListener {
		public MyListener() {
		    super();
		}

		public void modifyText(ModifyEvent e) {
		    try {
		    	String key = controlProp.getTagByControl((Text) e.getSource());
		    	profile.setUserData (key, ((Text)e.getSource()).getText());
		    	
		    	Log.log ("DerbyInstalledSubPanel - KEY =<" + key+"> = <"+profile.getUserData(key)+">");
		    } catch (Exception exc) {
		    	exc.printStackTrace();
		    }
		}
	}

	public DerbyInstalledSubPanel(AbstractPropertiesPanel customPanel) {
		super(customPanel);
	}

	@Override
	public void createControls() {
		// Database section
		Label titleDB = new Label(topContainer, SWT.NONE);
		Font font = titleDB.getFont();
		// Bold copy of the label's first font data; SWT fonts are OS resources, so the dispose
		// listener frees it when the title label goes away.
		final Font newFont = new Font(font.getDevice(),
				font.getFontData()[0].getName(), font.getFontData()[0]
						.getHeight(), SWT.BOLD);
		titleDB.setFont(newFont);
		titleDB.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		titleDB.setText("Derby database settings");
	 
		Label space = new Label(topContainer, SWT.NONE);
		space.setText(" ");
		
				
		// -------------------
		// Create entry area
		// -------------------
		Composite composite = toolkit.createComposite(topContainer);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.horizontalSpacing = 50;
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

	    // Derby section
		Label serverDir = new Label(composite, SWT.NONE);
		serverDir.setText("Apache Derby database installation directory:");
		derbyInstalledDir = new Text(composite, SWT.BORDER);
		GridData data = new GridData();
		data.widthHint = 300;
		derbyInstalledDir.setLayoutData(data);
		derbyInstalledDir.addModifyListener( new MyListener());

		// Registering the tag lets the listener and setControlsData find the profile key for this
		// field.
		controlProp.add(derbyInstalledDir, DERBY_INSTALL_DIR);
		
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
	            DirectoryDialog fileDialog = new DirectoryDialog(topContainer.getShell());
	            String folder = fileDialog.open();
	            if (folder != null) {
	            	File dir = new File(folder);
	            	// Only an existing directory is accepted; setText then fires the modify
	            	// listener, which stores the path in the profile.
	            	if ( dir.isDirectory() )
	            		derbyInstalledDir.setText(folder);
	            }
			}
		});
	}

	@Override
	public void setControlsData() {
		
		if (offeringsInstalled && serverChoosen != null && serverChoosen.equals("derby") == true) {
			Text control=(Text)controlProp.getControlByTag(DERBY_INSTALL_DIR);
			// createControls must have run so the tag resolves to a control; a null profile value
			// leaves the field empty.
			String value = profile.getUserData(DERBY_INSTALL_DIR);
			if (value != null)
				control.setText(value);
		}

		// Check that values are ok
		verifyComplete();
	}

	// --------------------------------------------
	// No validation is done on the Derby directory
	// --------------------------------------------
	@Override
	protected String verifyControlsData() {
		// Any directory, even an empty one, passes, so verifyComplete always marks the page
		// complete.
		return "OK_STATUS";
	}
	
	@Override
	protected void setControlsDisabled() {
	}
}
