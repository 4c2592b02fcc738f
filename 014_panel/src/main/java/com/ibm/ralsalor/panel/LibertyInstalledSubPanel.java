/*
 * Collects the installation directory and server instance for the WAS85_LIBERTY_INSTALLED choice
 * and writes each one to profile user data under its key. createControls builds the widgets and
 * registers each one with the inherited controlProp under that key. setControlsData restores saved
 * values and locks the widgets when offerings are already installed. Each change to the directory
 * field refills the server combo from that directory, stores the text and re-runs verifyComplete.
 * A combo selection stores the server name the same way.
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LibertyInstalledSubPanel extends AbstractSubPanel {

	/**
	 * These are profile user-data keys, and also the tags under which controlProp maps the
	 * directory text and the server combo.
	 */
	private static String WAS_LIBERTY_INSTALL_DIR = "user.appserver.was85liberty.installdir";
	private static String WAS_LIBERTY_SERVER = "user.appserver.was85liberty.serverInstance_";

	
	private Label wasLibertyDirLabel;
	private Text libertyInstallDirText;
	private Label serverNameLabel;
	private Combo libertyComboServer;
	private Button browseButton;
	
	public LibertyInstalledSubPanel(AbstractPropertiesPanel panel) {
		super(panel);
	}

	@Override
	public void createControls() {

		{
			GridLayout layout = new GridLayout();
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			layout.numColumns = 1;
			topContainer.setLayout(layout);
		}

		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// This is a bold copy of the label's default font. It is a new OS resource, so the dispose
		// listener frees it together with the label.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0]
				.getName(), font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(newFont);
		title.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		title.setText("Application server configuration");

		// This blank label fills one grid cell as vertical spacing.
		new Label(topContainer, SWT.NONE); // empty

		Composite composite = toolkit.createComposite(topContainer);
		GridLayout gridLayoutWSParameters = new GridLayout();
		gridLayoutWSParameters.marginHeight = 5;
		gridLayoutWSParameters.marginWidth = 5;
		gridLayoutWSParameters.horizontalSpacing = 5;
		// With three columns, the first row holds the label, the field and the browse button; the
		// second row holds the server label and combo, and its third cell stays empty.
		gridLayoutWSParameters.numColumns = 3;
		composite.setLayout(gridLayoutWSParameters);

		wasLibertyDirLabel = new Label(composite, SWT.NONE);
		wasLibertyDirLabel.setText("Liberty installation directory:");
		libertyInstallDirText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 300;
		libertyInstallDirText.setLayoutData(gridData);

		// The listener fires on every change, including setText from the browse button or
		// setControlsData, so the combo and the profile follow the field.
		libertyInstallDirText.addModifyListener(new MyModifyTextListener());
		controlProp.add(libertyInstallDirText, WAS_LIBERTY_INSTALL_DIR);

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ...");

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(topContainer
						.getShell());
				String dir = dialog.open();
				// A cancelled dialog returns null, and a path that is not a directory is ignored,
				// so in both cases the field keeps its text.
				if (dir != null) {
					File file = new File(dir);
					if (file.isDirectory()) {
						libertyInstallDirText.setText(dir);
					}
				}
			}
		});


		serverNameLabel = new Label(composite, SWT.NONE);
		serverNameLabel.setText("Server name:");
		libertyComboServer = new Combo(composite, SWT.DROP_DOWN);
		GridData gridData2 = new GridData();
		gridData2.widthHint = 150;
		libertyComboServer.setLayoutData(gridData2);

		libertyComboServer.addSelectionListener(new MySelectionComboListener());
		controlProp.add(libertyComboServer, WAS_LIBERTY_SERVER);
		// The combo stays disabled until setComboItems finds at least one configured server under
		// a typed directory.
		libertyComboServer.setEnabled(false);
	}


	@Override
	public void setControlsData() {
		// Saved values are restored and the widgets locked only when offerings are installed and
		// the chosen server is WAS85_LIBERTY_INSTALLED. Otherwise the panel stays editable and
		// only validation runs.
		if (offeringsInstalled
				&& serverChoosen != null
				&& serverChoosen.equals(IServerType.WAS85_LIBERTY_INSTALLED)) {
			Text text;

			// Liberty is installed
			//////////////////////////////////////////
			text = (Text) controlProp
					.getControlByTag(WAS_LIBERTY_INSTALL_DIR);
			String value = profile
					.getUserData(WAS_LIBERTY_INSTALL_DIR);
			// Setting the text fires MyModifyTextListener, which refills the combo from this
			// directory, so the saved server name below is looked up among current items.
			if (value != null)
				text.setText(value);

			value = profile.getUserData(WAS_LIBERTY_SERVER);
			if (value != null && value.length() != 0) {
				int index = getComboIndexFromValue(value);
				// A saved name that is not among the items leaves the combo unselected, so
				// validation reports NO_VALID_SERVER_SELECTED.
				if (index >= 0)
					libertyComboServer.select(index);
			}
			setControlsDisabled();
		}

		verifyComplete();
	}

	@Override
	protected String verifyControlsData() {
		// Checks run in order and stop at the first failure: an empty directory, then the
		// directory check, then a missing combo selection, then the server name checked against
		// that directory.
		String libertyInstallDirValue = libertyInstallDirText.getText();
		if (libertyInstallDirValue == null || libertyInstallDirValue.isEmpty())
			return IErrorMessage.AS_DIR_MISSING_WAS;

		// A null result means the directory passed; any other value is returned as the error text.
		String error = WASLibertyUtil.isWASLibertyInstallationDirectory(libertyInstallDirValue);
		if (error != null)
			return error;
		
		// check server name...
		int index = libertyComboServer.getSelectionIndex();
		if (index < 0)
			return IErrorMessage.NO_VALID_SERVER_SELECTED;
		String serverNameValue = libertyComboServer.getItem(index);
		if (!WASLibertyUtil.isWASLibertyServerName(serverNameValue, libertyInstallDirValue))
			return IErrorMessage.NO_VALID_SERVER_SELECTED;
		return IErrorMessage.OK_STATUS;
	}

	@Override
	protected void setControlsDisabled() {
		libertyInstallDirText.setEnabled(false);
		wasLibertyDirLabel.setEnabled(false);
		serverNameLabel.setEnabled(false);
		libertyComboServer.setEnabled(false);
		browseButton.setEnabled(false);
	}
	
	private void setComboItems(){
		// Clearing first drops the servers of any earlier directory and their selection, so a name
		// from another directory cannot remain selected.
		libertyComboServer.removeAll();
		String libertyInstallDir = libertyInstallDirText.getText();
		if (libertyInstallDir == null || libertyInstallDir.length() == 0){
			libertyComboServer.setEnabled(false);
		} else {
			File file = new File(libertyInstallDir);
			if (file.exists() && file.isDirectory()){
				String[] servers = WASLibertyUtil.getConfiguredServers(file);
				// With no configured servers the combo stays empty and disabled, so validation
				// cannot pass until another directory is entered.
				if (servers == null || servers.length ==0){
					libertyComboServer.setEnabled(false);
					return;
				}
				for (String server : servers)
					libertyComboServer.add(server);
				libertyComboServer.setEnabled(true);
			} else {
				libertyComboServer.setEnabled(false);
			}
		}
	}
	
	/**
	 * Returns the index of the first item that exactly and case-sensitively equals value, or -1
	 * when none does.
	 */
	private int getComboIndexFromValue(String value){
		String[] items = libertyComboServer.getItems();
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.equals(value))
				return i;
		}
		return -1;
	}

	private class MyModifyTextListener implements ModifyListener {

		public MyModifyTextListener() {
		}

		public void modifyText(ModifyEvent e) {
			try {

				//Adjust combo box
				setComboItems();
				
				// The tag is the profile key the text field was registered under in
				// createControls.
				String key = controlProp
						.getTagByControl((Text) e.getSource());

				profile.setUserData(key, ((Text) e.getSource()).getText());
				Log.log("LibertyInstalledSubPanel  - KEY =<" + key + "> = <"
						+ ((Text) e.getSource()).getText() + ">");
				verifyComplete();

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}



	private class MySelectionComboListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			try {
				Combo combo = (Combo) event.getSource();
				String key = controlProp
						.getTagByControl(combo);
				int index = combo.getSelectionIndex();
				// With no item selected the profile is left unchanged, but verifyComplete still
				// runs.
				if (index >= 0) {
					String value = combo.getItem(index);
					profile.setUserData(key, value);
					Log.log("LibertyInstalledSubPanel  - KEY =<" + key
							+ "> = <"
							+ profile.getUserData(key) + ">");
				}
				verifyComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
