/*
 * Builds the SWT form that collects MySQL connection settings (host, port, user name, password and
 * Connector/J driver jar) and keeps the page status in step with what is typed. Each field edit
 * goes through MyListener, which writes the text into the profile under that field's key, copies
 * the checked values into volatile fields and starts a repeating Swing timer. The timer runs on
 * the Swing event thread, not the SWT thread. It checks those copies with verifyControlsData and
 * passes the resulting message back to the SWT thread with asyncExec. createControls must run
 * before setControlsData, which fills or defaults the fields and disables them for an already
 * installed MySQL setup.
 */
package com.ibm.ralsalor.panel;

import com.ibm.ralsalor.install.common.database.MySQLUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class MySQLSubPanel extends AbstractSubPanel 
{
	/**
	 * Database names shown to the user as the instances to create; here they are used only for
	 * display.
	 */
	private static String MYSQL_DB_NAME_DEFAULT = "WRKLGHT";
	private static String MYSQL_DB_REPORT_NAME_DEFAULT = "WLREPORT";

	/**
	 * Profile keys under which each field's text is stored; controlProp pairs each Text with one
	 * of them, and MyListener masks the logged value for MYSQL_PASSWORD.
	 */
	private static String MYSQL_HOST_NAME = "user.database.mysql.host";
	private static String MYSQL_PORT_NAME = "user.database.mysql.port";
	private static String MYSQL_USER_NAME = "user.database.mysql.username";
	private static String MYSQL_PASSWORD = "user.database.mysql.password";
	private static String MYSQL_CONNECTOR = "user.database.mysql.driver";
	private static String MYSQL_JDBC_CONNECTOR_URL = "http://www.mysql.com/downloads/connector/j/";
	private static String DEFAULT_MYSQL_PORT = "3306";
	/**
	 * Timer period in milliseconds, which is also the delay before the first check after an edit
	 * restarts the timer.
	 */
	private static int TIMER_DELAY = 500;
	
	private Text textHostName;
	private Label hostNameLabel;
	private Text textPort;
	private Label portLabel;
	private Text textUserName;
	private Label userNameLabel;
	private Text textPassword;
	private Label passwordLabel;
	private Label jdbcConnectorLabel;
	private Text textJDBCConnectorFile;
	private Button browseButton;
	
	/**
	 * Copies of field text for the timer thread, which must not touch SWT widgets; storeValues
	 * refreshes them on the SWT thread, and volatile makes the new values visible to the timer.
	 */
	private volatile String hostNameValue;
	private volatile String portValue;
	private volatile String userNameValue;
	private volatile String jdbcConnectorValue;
	
	/**
	 * Set by each edit and cleared at the start of every timer pass; if it is still false when the
	 * pass ends, no edit arrived during verification and the timer stops.
	 */
	private volatile boolean timerToContinue;
	
	/**
	 * Fires every TIMER_DELAY ms while edits keep coming: a key typed into the host field starts
	 * the timer, which fires 500 ms later; a key pressed while that check runs leaves the flag
	 * true and causes one more pass, otherwise the timer stops after this pass.
	 */
	private Timer timer = new Timer(TIMER_DELAY, new ActionListener() {
		public void actionPerformed(ActionEvent evt)
		{
			// Cleared before verifying so that an edit made during the check still triggers
			// another pass.
			timerToContinue = false;
			// Runs off the SWT thread, so it reads only the volatile copies.
			final String status = verifyControlsData();
			try
			{
				Display display = topContainer.getDisplay();
				// asyncExec queues setPageStatus on the SWT UI thread without blocking this timer
				// thread.
				display.asyncExec(new Runnable() 
				{
					public void run() 
					{
						setPageStatus(status);
					}
				});
			}
			catch (SWTException e) 
			{
				// Once the display is gone no status can be shown, so the timer is stopped; a
				// disposed-device error ends the pass quietly, while any other SWT error is
				// rethrown.
				timer.stop();
				if (e.code != SWT.ERROR_DEVICE_DISPOSED)
				{
					throw e;
				}
        		return;
			}
			// Uses the same lock as MyListener, so an edit cannot set the flag between this check
			// and the stop and then be left without a pass.
			synchronized (MySQLSubPanel.this)
			{
				if (! timerToContinue)
					timer.stop();
			}
		}
	});
	
	/**
	 * Shared by all five text fields; the source control decides which profile key is written.
	 */
	private class MyListener implements ModifyListener 
	{
		public MyListener() 
		{
			super();
		}

		public void modifyText(ModifyEvent e) 
		{
			try
			{
				// The lookup relies on controlProp.add having paired this Text with a key in
				// createControls.
				String key = controlProp.getTagByControl((Text) e.getSource());
				profile.setUserData(key,((Text)e.getSource()).getText());
				// The password is logged as asterisks; other values are read back from the
				// profile.
				Log.log("MySQLSubPanel - KEY =<"+key+"> = <"+(MYSQL_PASSWORD.equals(key) ? "****" : profile.getUserData(key))+">");
				storeValues();   	// Update values of parameters being used in verification by the verifying thread
				// Starts the timer if it is idle and marks that another pass is wanted, under the
				// same lock the timer holds when it decides to stop.
				synchronized (MySQLSubPanel.this)
				{
					if (! timer.isRunning())
						timer.restart();
					timerToContinue = true;
				}
			}
			catch (Exception exception)
			{
				// Any failure is printed and not passed on to the SWT event that fired the
				// listener.
				exception.printStackTrace();
			}
		}
	}
	
	
	public MySQLSubPanel(AbstractPropertiesPanel propertiesPanel)
	{
		super(propertiesPanel);
		// Repeating, so checks continue every TIMER_DELAY ms until a pass sees no new edit.
		timer.setRepeats(true);
	}
	

	/**
	 * Builds a one-column page of notices and links, plus a three-column grid of label, field and
	 * filler cells; setControlsData reads the fields built here, so this must run first.
	 */
	public void createControls()
	{
		GridData 	gridData;
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		topContainer.setLayout(layout);
		
		Label title = new Label(topContainer,SWT.NONE);
		Font font = title.getFont(); 
		// Bold copy of the default label font, reused by the section titles and freed in the title
		// label's dispose listener.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0].getName(),font.getFontData()[0].getHeight(), SWT.BOLD); 
		title.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) 
			{
				newFont.dispose();
			}
		});
		title.setFont(newFont);
		title.setText("MySQL database settings");

		// Empty labels act as vertical spacers in the one-column layout.
		new Label(topContainer,SWT.NONE);
		
		Label dbNameLabel = new Label(topContainer,SWT.NONE);
		dbNameLabel.setText("Before continuing the installation, you must first create and grant access to the following database instances on the MySQL server machine:");
		Label dbIdLabel = new Label(topContainer,SWT.NONE);
		dbIdLabel.setText(MYSQL_DB_NAME_DEFAULT+" , "+MYSQL_DB_REPORT_NAME_DEFAULT);
		dbIdLabel.setFont(newFont);
		
		
		
		Link adminGuideLink = new Link(topContainer, SWT.NONE);
		adminGuideLink.setText("See <A>Administration Guide</A> for details: Section MySQL database setup.");
		adminGuideLink.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) 
			{
				Program.launch("http://docs.example/guides/admin_guide.pdf");
			}
		});
		FriendlyMultilineLabel adminGuideLinkText = new FriendlyMultilineLabel(topContainer,SWT.NONE);
		adminGuideLinkText.init("(http://docs.example/guides/admin_guide.pdf)");
		
		new Label(topContainer,SWT.NONE);
		Label instructionLabel = new Label(topContainer,SWT.NONE);
		instructionLabel.setText("Enter connectivity settings you used when creating the above database instances.");

		new Label(topContainer,SWT.NONE);
		
		// Add a composite for database parameters
		Composite composite = toolkit.createComposite(topContainer);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		// Each row needs exactly three cells, so empty labels fill the unused ones to keep later
		// rows aligned.
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

		Label titleNS = new Label(composite,SWT.NONE);
		titleNS.setText("Network settings");
		titleNS.setFont(newFont);
		new Label(composite,SWT.NONE);		// Empty label for column 2
		new Label(composite,SWT.NONE);		// Empty label for column 3
		
		// Host name entry field
		hostNameLabel = new Label(composite,SWT.NONE);
		hostNameLabel.setText("Host name (ex: localhost):");
		textHostName = new Text(composite,SWT.BORDER);
		textHostName.addModifyListener(new MyListener());
		controlProp.add(textHostName, MYSQL_HOST_NAME);		// Save the association control - profile property
		gridData = new GridData();
		gridData.widthHint = 250;
		textHostName.setLayoutData(gridData);
		
		// Third cell of the host row.
		new Label(composite,SWT.NONE);

		// Port entry field
		portLabel = new Label(composite,SWT.NONE);
		portLabel.setText("Port:");
		textPort = new Text(composite,SWT.BORDER);
		textPort.addModifyListener(new MyListener());
		controlProp.add(textPort, MYSQL_PORT_NAME);		// Save the association control - profile property

		new Label(composite,SWT.NONE);		// Empty label for column 3
		
		new Label(composite,SWT.NONE);		// Empty label for column 1
		new Label(composite,SWT.NONE);		// Empty label for column 2
		new Label(composite,SWT.NONE);		// Empty label for column 3
		
		Label titleAS = new Label(composite,SWT.NONE);
		titleAS.setText("Access settings");
		titleAS.setFont(newFont);
		new Label(composite,SWT.NONE);		// Empty label for column 2
		new Label(composite,SWT.NONE);		// Empty label for column 3

		
		// User name 
		userNameLabel = new Label(composite,SWT.NONE);
		userNameLabel.setText("User name:");
		textUserName = new Text(composite,SWT.BORDER);
		textUserName.addModifyListener(new MyListener());
		controlProp.add(textUserName, MYSQL_USER_NAME);		// Save the association control - profile property
		gridData = new GridData();
		gridData.widthHint = 100;
		textUserName.setLayoutData(gridData);
		
		new Label(composite,SWT.NONE);

		// Password
		passwordLabel = new Label(composite,SWT.NONE);
		passwordLabel.setText("Password:");
		textPassword = new Text(composite,SWT.BORDER);
		// Only the display is masked; MyListener still stores the plain text in the profile.
		textPassword.setEchoChar('*');
		textPassword.addModifyListener(new MyListener());
		controlProp.add(textPassword, MYSQL_PASSWORD);		// Save the association control - profile property
		// Uses its own GridData with the same width 100 as the user name field.
		gridData = new GridData();
		gridData.widthHint = 100;
		textPassword.setLayoutData(gridData);

		new Label(composite,SWT.NONE);		// Empty label for column 3

		new Label(composite,SWT.NONE);		// Empty label for column 1
		new Label(composite,SWT.NONE);		// Empty label for column 2
		new Label(composite,SWT.NONE);		// Empty label for column 3

		// MySQL JDBC Connector Section
		Label titleJC = new Label(composite,SWT.NONE);
		titleJC.setText("MySQL Connector/J JDBC Driver");
		titleJC.setFont(newFont);
		new Label(composite,SWT.NONE);		// Empty label for column 2
		new Label(composite,SWT.NONE);		// Empty label for column 3

		
        // JDBC Driver File Name
		jdbcConnectorLabel = new Label(composite,SWT.NONE);
		jdbcConnectorLabel.setText("Path to .jar file:");
		textJDBCConnectorFile = new Text(composite,SWT.BORDER);
		GridData gridData2 = new GridData();
		gridData2.widthHint = 300;
		textJDBCConnectorFile.setLayoutData(gridData2);
		textJDBCConnectorFile.addModifyListener(new MyListener());
		controlProp.add(textJDBCConnectorFile, MYSQL_CONNECTOR);		// Save the association control - profile property
		
		// Third cell of the driver row, beside the path field.
		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ...");
		browseButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				/**
				 * Create the instance of FileDialog and display the dialog
				 */
				FileDialog dialog = new FileDialog(topContainer.getShell());

				/**
				 * Put in the filter extensions of the dialog
				 */
				String [] filterExt = {"*.jar"};
				dialog.setFilterExtensions(filterExt);

				/**
				 * Open the dialog and retrieve the text set there
				 */
				String dir = dialog.open();
				if (dir != null) 
				{
					File file = new File(dir);
					// File.isFile rejects directories and paths that do not exist; setting the
					// text fires MyListener, which stores and verifies the new path.
					if (file.isFile())		// Accept only a single file entry
						textJDBCConnectorFile.setText(dir);
				}
			}
		});
		
        // MySQL JDBC Connector download link
		Link mySQLJDB = new Link(topContainer, SWT.NONE);
		// Added to topContainer rather than the grid, so it appears below the three-column
		// section.
		mySQLJDB.setText("MySQL JDBC driver download: <A>"+MYSQL_JDBC_CONNECTOR_URL+"</A>");
		mySQLJDB.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Program.launch(MYSQL_JDBC_CONNECTOR_URL);
			}
		});
		FriendlyMultilineLabel jdbcFML = new FriendlyMultilineLabel(topContainer,SWT.NONE);
		jdbcFML.init("("+MYSQL_JDBC_CONNECTOR_URL+")");
	}

	/**
	 * For an existing MySQL setup, loads the five stored values and locks the fields; otherwise
	 * sets only the default port. Each setText fires MyListener, which writes the text back into
	 * the profile and starts the timer.
	 */
	public void setControlsData()
	{
		if (offeringsInstalled && (serverChoosen != null) && serverChoosen.equals("mysql"))
		{
			String [] keyArray = {MYSQL_HOST_NAME, MYSQL_PORT_NAME, MYSQL_USER_NAME,MYSQL_PASSWORD,MYSQL_CONNECTOR};
			for (String key : keyArray)
			{
				Text text = (Text)controlProp.getControlByTag(key);
				String value = profile.getUserData(key);
				// Null means no stored value, so the field keeps its current text.
				if (value != null)
					text.setText(value);
			}
			setControlsDisabled();
		}
		else
			textPort.setText(DEFAULT_MYSQL_PORT);	// Initialize default value for port
		
		// Done directly so the copies match the fields even when no setText call changed anything.
		storeValues();	// Update values of parameters being used in verification
		
		verifyComplete();
	}

	
	// Save values in thread-safe objects, for verifying thread to access it. Needed in order to avoid TopContainer widget access issues
	private void storeValues()
	{
		hostNameValue = textHostName.getText();
		portValue = textPort.getText();
		userNameValue = textUserName.getText();
		jdbcConnectorValue = textJDBCConnectorFile.getText();
	}
	
	/**
	 * Checks the fields in a fixed order and returns the message of the first failure, or
	 * "OK_STATUS" when all pass. The port format is checked before the connection test, so a host
	 * and port are probed only when both are well formed: host "localhost" with port "abc" returns
	 * "Invalid port value." without a connection attempt.
	 */
	protected String verifyControlsData()
	{
		// Each copy is read once into a local, so all checks use one consistent value even if an
		// edit replaces the field meanwhile.
		String hostName = hostNameValue;
		String port = portValue;
		String userName = userNameValue;
		String jdbcConnector = jdbcConnectorValue;

		
		if (hostName == null || hostName.length() == 0)
			return("Invalid host name.");
		if (! Util.isValidHostName(hostName))
			return("Invalid host name.");
		
		if (port == null || port.length() == 0)
			return("Invalid port value.");
		if (! Util.isValidPort(port))
			return("Invalid port value.");
		if (! Util.isConnectableHostAndPort(hostName, port))
			return("No database server at " + hostName + ":" + port + ".");
		
		if (userName == null || ! Util.isValidUserName(userName))
			return "Invalid user name.";
		
		if (jdbcConnector == null || ! MySQLUtil.isValidMySQLDriverJar(jdbcConnector))
			return "Invalid jdbc connector file name.";

		return "OK_STATUS";
	}

	/**
	 * Disables every input, its label and the browse button, so the loaded values cannot be
	 * changed.
	 */
	protected void setControlsDisabled()
	{
		textHostName.setEnabled(false);
		hostNameLabel.setEnabled(false);
		textPort.setEnabled(false);
		portLabel.setEnabled(false);
		textUserName.setEnabled(false);
		userNameLabel.setEnabled(false);
		textPassword.setEnabled(false);
		passwordLabel.setEnabled(false);
		jdbcConnectorLabel.setEnabled(false);
		textJDBCConnectorFile.setEnabled(false);
		browseButton.setEnabled(false);
	}
}
