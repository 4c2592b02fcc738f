/*
 * Collects host, port, user name, password and driver-jar path for a database connection, writes
 * each edit into the install profile, and validates the values away from the SWT UI thread. Every
 * text edit goes through MyListener. It stores the value under the control's profile key, copies
 * the current field texts into volatile snapshots with storeValues, and wakes a Swing timer. Each
 * timer tick runs verifyControlsData against those snapshots, then posts the resulting status back
 * to the SWT display with asyncExec. The timer keeps ticking until a tick finishes with no edit
 * made during it.
 */
package com.ibm.ralsalor.panel;

import com.ibm.ralsalor.install.common.database.OracleUtil;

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

public class OracleSubPanel extends AbstractSubPanel {
	/**
	 * These names are only used as display text in createControls, telling the user which database
	 * instances must already exist.
	 */
	private static String ORACLE_DB_NAME_DEFAULT = "WRKLGHT";
	private static String ORACLE_DB_REPORT_NAME_DEFAULT = "WLREPORT";
	
	/**
	 * Profile user-data keys. controlProp links each key to its Text field, so the same string
	 * both tags the control and names the stored value.
	 */
	private static String ORACLE_HOST_NAME = "user.database.oracle.host";
	private static String ORACLE_PORT_NAME = "user.database.oracle.port";
	private static String ORACLE_USER_NAME = "user.database.oracle.username";
	private static String ORACLE_PASSWORD = "user.database.oracle.password";
	private static String ORACLE_CONNECTOR = "user.database.oracle.driver";
	
	/**
	 * Used as the download link text and as the address opened by that link.
	 */
	private static String ORACLE_JDBC_CONNECTOR_URL = "http://www.oracle.com/technetwork/database/features/jdbc/index-091264.html";
	/**
	 * Put into the port field only when no earlier settings are loaded.
	 */
	private static String DEFAULT_ORACLE_PORT = "1521";
	/**
	 * Milliseconds between an edit and the first validation tick, and between repeated ticks.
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
	 * Snapshots of the field texts, written on the SWT thread by storeValues and read by the timer
	 * thread in verifyControlsData. Volatile makes each write visible to that other thread.
	 */
	private volatile String hostNameValue;
	private volatile String portValue;
	private volatile String userNameValue;
	private volatile String jdbcConnectorValue;
	/**
	 * Set by each edit and cleared at the start of each tick. A tick stops the timer only if this
	 * is still false at its end, meaning no edit arrived while validating.
	 */
	private volatile boolean timerToContinue;
	
	
	/**
	 * Shared handler for all five text fields. The event's source control, not the listener
	 * instance, decides which profile key is written.
	 */
	private class MyListener implements ModifyListener {
		public MyListener() { }

		public void modifyText(ModifyEvent e) {
			try {
				// Resolves the profile key from the tag registered with controlProp.add in
				// createControls.
				String key = controlProp.getTagByControl((Text) e.getSource());
				profile.setUserData(key, ((Text) e.getSource()).getText());		
				// The password value is masked as asterisks in the log. Other values are logged as
				// read back from the profile.
				Log.log("OracleSubPanel - KEY =<" + key + "> = <" + (ORACLE_PASSWORD.equals(key) ? "****" : profile.getUserData(key)) + ">");
		        // Snapshots are refreshed before the timer is woken, so the next tick validates
		        // the text just typed.
		        storeValues();
		        // Restart only when idle. While the timer is running, setting the flag here is
		        // enough to keep the next tick from stopping it.
		        synchronized (timer) {
		        	timerToContinue = true;
		        	if (!timer.isRunning()) {
		        		timer.restart();
		        	}
		        }
			}
			catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Repeating Swing timer. Its actions run on the AWT event thread, not the SWT UI thread, so a
	 * tick reads only the volatile snapshots and never the widgets. The timer object also serves
	 * as the lock shared with MyListener.
	 */
	private Timer timer = new Timer(TIMER_DELAY, new ActionListener() {

		public void actionPerformed(ActionEvent event) {
			// Cleared before validating, so an edit made while verifyControlsData runs sets it
			// again and earns another tick.
			timerToContinue = false;
        	final String status = OracleSubPanel.this.verifyControlsData();
		    try {
		        // Get the display:
		        Display display = topContainer.getDisplay();
		        // Fire asynchronous runnable:
		        display.asyncExec(new Runnable() {
		        	public void run() {
			            // setPageStatus runs inside asyncExec on the SWT thread, where widget
			            // access is allowed.
			            setPageStatus(status);
			        }
			    });
		    }
		    catch (SWTException e) {
		        // Stopped before the error code is examined, so neither a disposed display nor any
		        // other SWT error leaves the timer ticking.
		        timer.stop();
		        // the device is already disposed
		        if (e.code == SWT.ERROR_DEVICE_DISPOSED) {
					return;
		        }
		        throw e;
		    }	
		    // Uses the same lock as MyListener, so this check-and-stop cannot interleave with an
		    // edit that sets the flag and tests isRunning. For example, an edit 300 ms into a tick
		    // leaves the flag true, and the timer runs another 500 ms cycle.
		    synchronized (timer) {
		    	if (!timerToContinue) {
		    		timer.stop();
		    	}
		    }
		}
	});
	
	public OracleSubPanel(AbstractPropertiesPanel abstractPanel) {
		super(abstractPanel);
		// Repeats, so a tick that sees a newer edit simply returns and the next tick validates
		// again.
		timer.setRepeats(true);
	}

	/**
	 * Builds a one-column page of headings and instructions, then a three-column grid for the
	 * fields. Empty Labels fill grid cells so each row stays three cells wide.
	 */
	public void createControls() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		topContainer.setLayout(layout);
		
		Label title = new Label(topContainer, SWT.NONE);
		Font font = title.getFont();
		// Bold copy of the default label font, shared by all headings below. It is disposed with
		// the title label, since SWT fonts created with new must be released explicitly.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0].getName(),font.getFontData()[0].getHeight(), SWT.BOLD);
		title.setFont(newFont);
		title.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				newFont.dispose();
			}
		});
		title.setText("Oracle database settings");
		
		// Empty labels in the one-column area act as blank spacer rows.
		Label label1 = new Label(topContainer, SWT.NONE);
		
        
		Label label2 = new Label(topContainer, SWT.NONE);
		label2.setText("Before continuing the installation, you must first create and grant access to the following database instances on the Oracle server machine:");
		
		Label label3 = new Label(topContainer, SWT.NONE);
		label3.setText(ORACLE_DB_NAME_DEFAULT + " , " + ORACLE_DB_REPORT_NAME_DEFAULT);
		label3.setFont(newFont);		

		Link oracleAdminLink = new Link(topContainer, SWT.NONE);
		oracleAdminLink.setText("See <A>Administration Guide</A> for details: Section Oracle database setup.");
		oracleAdminLink.addListener (SWT.Selection, new Listener () {
		    public void handleEvent(Event event) {
		    	Program.launch("http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf");
		    }
		});
		FriendlyMultilineLabel oracleAdminLinkText = new FriendlyMultilineLabel(topContainer, SWT.NONE);
		oracleAdminLinkText.init("(http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf)");


	    
		Label label4 = new Label(topContainer, SWT.NONE);
		
		Label label5 = new Label(topContainer, SWT.NONE);
		label5.setText("Enter connectivity settings you used when creating the above database instances.");
		
		Label label6 = new Label(topContainer, SWT.NONE);

		Composite composite = toolkit.createComposite(topContainer);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);
				
		// Each row holds three cells. The rows are: this heading plus two blanks; host label,
		// field, blank; port label, field, blank; three blanks; access heading plus two blanks;
		// user row; password row; three blanks; driver heading plus two blanks; and path label,
		// field and Browse button.
		Label label6NS = new Label(composite, SWT.NONE);
		label6NS.setText("Network settings");
		label6NS.setFont(newFont);
		
		Label label7NS = new Label(composite, SWT.NONE);
		Label label8NS = new Label(composite, SWT.NONE);
		
		hostNameLabel = new Label(composite, SWT.NONE);
		hostNameLabel.setText("Host name (ex: localhost):");
		textHostName = new Text(composite, SWT.BORDER);
		textHostName.addModifyListener(new MyListener());
		// Registering the tag lets MyListener and setControlsData map between this control and its
		// profile key.
		controlProp.add(textHostName,ORACLE_HOST_NAME);		
		GridData gd = new GridData();
		gd.widthHint = 250;
		textHostName.setLayoutData(gd);		
		
		Label label9NS = new Label(composite, SWT.NONE);
		portLabel = new Label(composite, SWT.NONE);
		portLabel.setText("Port:");
		textPort = new Text(composite, SWT.BORDER);
		textPort.addModifyListener(new MyListener());
		controlProp.add(textPort,ORACLE_PORT_NAME);		
		
		Label label10NS = new Label(composite, SWT.NONE);
		Label label11NS = new Label(composite, SWT.NONE);
		Label label12NS = new Label(composite, SWT.NONE);
		Label label13NS = new Label(composite, SWT.NONE);
        
		Label label13AS = new Label(composite, SWT.NONE);
		label13AS.setText("Access settings");
		label13AS.setFont(newFont);
		Label label15AS = new Label(composite, SWT.NONE);
		Label label16AS = new Label(composite, SWT.NONE);
		
		userNameLabel = new Label(composite, SWT.NONE);
		userNameLabel.setText("User name:");
		textUserName = new Text(composite, SWT.BORDER);
		textUserName.addModifyListener(new MyListener());
		controlProp.add(textUserName,ORACLE_USER_NAME);		
		gd = new GridData();
		gd.widthHint = 100;
		textUserName.setLayoutData(gd);
		
		Label label18AS = new Label(composite, SWT.NONE);
		passwordLabel = new Label(composite, SWT.NONE);		
		passwordLabel.setText("Password:");
		textPassword = new Text(composite, SWT.BORDER);
		// The echo character hides typed characters on screen only; MyListener still stores the
		// plain text in the profile.
		textPassword.setEchoChar('*');
		textPassword.addModifyListener(new MyListener());
		controlProp.add(textPassword,ORACLE_PASSWORD);		
		gd = new GridData();
		gd.widthHint = 100;
		textPassword.setLayoutData(gd);
		
		Label label19AS = new Label(composite, SWT.NONE);
		Label label20AS = new Label(composite, SWT.NONE);
		Label label21AS = new Label(composite, SWT.NONE);
		Label label22JC = new Label(composite, SWT.NONE);

		Label label22AS = new Label(composite, SWT.NONE);
		label22AS.setText("Oracle 11g JDBC Driver");
		label22AS.setFont(newFont);
		Label label23AS = new Label(composite, SWT.NONE);
		Label label24AS = new Label(composite, SWT.NONE);
		jdbcConnectorLabel = new Label(composite, SWT.NONE);
		jdbcConnectorLabel.setText("Path to .jar file:");
		textJDBCConnectorFile = new Text(composite, SWT.BORDER);
		GridData gd2 = new GridData();
		gd2.widthHint = 300;
		textJDBCConnectorFile.setLayoutData(gd2);
		textJDBCConnectorFile.addModifyListener(new MyListener());
		controlProp.add(textJDBCConnectorFile,ORACLE_CONNECTOR);
		browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText("Browse ...");
        // The chosen path is put into the field only if it names an existing regular file, and
        // setText then fires MyListener, which stores it and schedules validation. A cancelled
        // dialog returns null and changes nothing.
        browseButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent evt) {
				FileDialog dialog = new FileDialog(topContainer.getShell());
				String[] filterExt = {"*.jar"};
				dialog.setFilterExtensions(filterExt);
				String dir = dialog.open();
				if (dir != null) {
					File file = new File(dir);	
					if (file.isFile()) {
						textJDBCConnectorFile.setText(dir);	
					}
				}
			}
		});

		

		Link oracleJDBC = new Link(topContainer, SWT.NONE);
		oracleJDBC.setText("Oracle JDBC driver download: <A>" + ORACLE_JDBC_CONNECTOR_URL + "</A>");
		oracleJDBC.addListener (SWT.Selection, new Listener () {
		    public void handleEvent(Event event) {
		    	Program.launch(ORACLE_JDBC_CONNECTOR_URL);
		    }
		});
		FriendlyMultilineLabel jdbcFML = new FriendlyMultilineLabel(topContainer, SWT.NONE);
		jdbcFML.init("(" + ORACLE_JDBC_CONNECTOR_URL +")");

	}

	/**
	 * Prefills and locks the fields when offerings are installed and the chosen server is
	 * "oracle"; otherwise only the default port is filled. Each setText fires MyListener, so
	 * loaded values are written back to the profile and start the timer.
	 */
	public void setControlsData() {
		if (offeringsInstalled && serverChoosen != null && serverChoosen.equals("oracle") ) {
			String[] keyArray = {ORACLE_HOST_NAME, ORACLE_PORT_NAME, ORACLE_USER_NAME, ORACLE_PASSWORD, ORACLE_CONNECTOR};
			for( String key : keyArray ) {
				Text text = (Text) controlProp.getControlByTag(key); 
				String value = profile.getUserData(key);
				// Keys with no stored value leave their field unchanged.
				if( value != null ) {
					text.setText(value);
				}
			}
			setControlsDisabled();
		}
		else {
			textPort.setText(DEFAULT_ORACLE_PORT);
		}
		// Refreshes the snapshots even when no setText ran, for example when every stored value
		// was null, so later validation reads the current field texts.
		storeValues();
		verifyComplete();
	}
	
	/**
	 * Must run on the SWT thread because it reads widget text. The password is not copied, since
	 * verifyControlsData does not use it.
	 */
	private void storeValues() {
		hostNameValue = textHostName.getText();
		portValue = textPort.getText();
		userNameValue = textUserName.getText();
		jdbcConnectorValue = textJDBCConnectorFile.getText();
	}
	
	/**
	 * Checks run in a fixed order and the first failure's message is returned. Reachability is
	 * checked only after host and port pass their own checks; for example, host "db1" with an
	 * empty port returns "Invalid port value." with no connection check. Success is the literal
	 * "OK_STATUS".
	 */
	protected String verifyControlsData() {
		// Each volatile is read once into a local, so a concurrent edit cannot change a value
		// between its null check and its use.
		String hostName = hostNameValue;
		String port = portValue;
		String userName = userNameValue;
		String jdbcConnector = jdbcConnectorValue;
		if( hostName == null || hostName.length() == 0 ) {
			return "Invalid host name.";
		}
		if( !Util.isValidHostName(hostName)) {
			return "Invalid host name.";
		}
		if( port == null || port.length() == 0 ) {
			return "Invalid port value.";
		}
		if( !Util.isValidPort(port)) {
			return "Invalid port value.";
		}
		if( !Util.isConnectableHostAndPort(hostName, port) ) {
			return "No database server at " + hostName + ":" + port + ".";
		}
		if( userName == null || !Util.isValidUserName(userName)) {
			return "Invalid user name.";
		}
		if( jdbcConnector == null || !OracleUtil.isValidOracleDriverJar(jdbcConnector)) {
			return "Invalid jdbc connector file name.";
		}
		
		return "OK_STATUS";
	}

	/**
	 * Used when settings come from an existing installation, so they cannot be edited. The labels
	 * are greyed along with the fields.
	 */
	protected void setControlsDisabled() {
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
