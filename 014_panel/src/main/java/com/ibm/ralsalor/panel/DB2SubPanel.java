/*
 * Sub-panel collecting DB2 connection settings: host, port, user name, password and driver jar
 * path. Each field edit is written to the profile under the field's registered tag and copied into
 * volatile fields, and a repeating Swing timer revalidates those copies off the SWT thread,
 * posting the result back through Display.asyncExec to setPageStatus. setControlsData must follow
 * createControls; it reloads saved values and locks the fields when offerings are installed with
 * DB2 chosen, otherwise it fills the default port.
 */
package com.ibm.ralsalor.panel;

import com.ibm.ralsalor.install.common.database.DB2Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class DB2SubPanel extends AbstractSubPanel {

	
	// ---- Global constants ----
	private static String DB2_DB_NAME_DEFAULT = "WRKLGHT";
	private static String DB2_DB_REPORT_NAME_DEFAULT = "WLREPORT";
	
	/**
	 * Profile user-data keys; each also serves as the ControlProperties tag of its text field,
	 * which is how the modify listener knows where to store a value.
	 */
	private static String	DB2_HOST_NAME    			=  "user.database.db2.host";
	private static String	DB2_PORT_NAME    			=  "user.database.db2.port";
	private static String	DB2_USER_NAME 				=  "user.database.db2.username";
	private static String	DB2_PASSWORD 				=  "user.database.db2.password";
	private static String	DB2_CONNECTOR 				=  "user.database.db2.driver";
	private static String   DB2_JDBC_CONNECTOR_URL =  "http://www-01.ibm.com/support/docview.wss?uid=swg21363866";

	/**
	 * Filled into the port field when no saved DB2 settings are reloaded.
	 */
	private static String   DEFAULT_DB2_PORT = "50000";
	
	private static int TIMER_DELAY = 500;

	// ---- Global variables ----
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
	
	// Field values are copied here by the ModifyText listener and validated
	// later by a Swing timer (500ms delay) instead of inside the listener itself
	private volatile String hostNameValue;
	private volatile String portValue;
	private volatile String userNameValue;
	private volatile String jdbcConnectorValue;		 	

	/**
	 * Set by the listener after each edit and cleared by the timer at the start of each run; if
	 * still false after verification, no edit arrived meanwhile and the timer stops.
	 */
	private volatile boolean timerToContinue;
	/**
	 * Swing timer, so its action runs on the AWT event thread rather than the SWT UI thread; this
	 * is why the value copies are volatile and the result is handed back with asyncExec. It is
	 * also the lock guarding restart and stop.
	 */
	private Timer timer;

	// Listeners
		private class MyListener implements ModifyListener {
		public MyListener() {
		    super();
		}

		public void modifyText(ModifyEvent e) {
		    try {
		    	// The tag registered for the edited control is the profile key, for example
		    	// textPort maps to user.database.db2.port.
		    	String key = controlProp.getTagByControl((Text) e.getSource());
		    	profile.setUserData (key, ((Text)e.getSource()).getText());
		    	
		    	// The password is masked before logging; other keys log the value just stored.
		    	String loggedValue = DB2_PASSWORD.equals(key) ? "****" : profile.getUserData(key);
		    	Log.log ("DB2SubPanel - KEY =<" + key+"> = <"+loggedValue+">");
		    	
		    	storeValues();
			
		    	// Holding the timer lock makes the restart and flag update atomic with the timer's
		    	// own stop check, so an edit made during a run keeps the timer going.
		    	synchronized (timer) {
		    		if (!timer.isRunning())
		    			timer.restart();

		    		timerToContinue=true;
		    	}
		    	
		    } catch (Exception exc) {
		    	exc.printStackTrace();
		    }
		}
	}

	public DB2SubPanel(AbstractPropertiesPanel customPanel) {
		super(customPanel);
		timer =  new Timer(TIMER_DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cleared first so an edit arriving during verification sets it again and prevents
				// the stop below.
				timerToContinue=false;
				
				// Validation, including the host and port connection check, runs here off the SWT
				// thread and reads only the volatile copies, never the widgets.
				final String status = verifyControlsData();

				try {
					Display display = topContainer.getDisplay();
					// Page messages must be changed on the SWT thread, so the result is queued to
					// the display.
					display.asyncExec(new Runnable() {
						public void run() {
							setPageStatus (status);
						}
					});
		        } catch (SWTException ex) {
		            timer.stop();
		            // display may be disposed, don't log it as error or warning
		            if (ex.code == SWT.ERROR_DEVICE_DISPOSED) {
		            	return;
		            }
		            // rethrow other SWT errors
		            throw ex;
		        }
			
				synchronized (timer) {
					// The timer keeps going only when an edit landed while this run was verifying;
					// otherwise it stops and the next edit restarts it, so a single edit yields
					// one check 500 ms later.
					if (! timerToContinue)
						timer.stop();
				}
			}
		});
       
		timer.setRepeats(true);
	}

	/**
	 * Builds the page in a one-column layout: bold titles, instructions, a help link, a
	 * three-column entry grid, and the driver download link.
	 */
	public void createControls() {
		// Set the layout for the database-specific composite
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns=1;
		topContainer.setLayout(layout);
		
		// Database section
		Label titleDB = new Label(topContainer, SWT.NONE);
		Font font = titleDB.getFont();
		// Bold font derived from the first font data of the default label font; SWT fonts need
		// explicit disposal, so it is freed when titleDB is disposed, and the later headings reuse
		// it.
		final Font newFont = new Font(font.getDevice(),
				font.getFontData()[0].getName(), font.getFontData()[0]
						.getHeight(), SWT.BOLD);
		titleDB.setFont(newFont);
		titleDB.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		titleDB.setText("DB2 database settings");
		
	    // Labels without text, like this one, act as blank spacer lines.
	    Label titleNP3 = new Label(topContainer, SWT.NONE);
        
	    // Before continuing this installation...
		Label lb = new Label(topContainer, SWT.NONE);
		lb.setText("Before continuing the installation, you must first create and grant access to the following database instances on the DB2 server machine:" );
			
		Label titleDBList = new Label(topContainer, SWT.NONE);
		titleDBList.setText(DB2_DB_NAME_DEFAULT+" , "+DB2_DB_REPORT_NAME_DEFAULT );
		titleDBList.setFont(newFont);
		
		// Admin guide section
		Link adminGuideLink = new Link(topContainer, SWT.NONE);
		adminGuideLink.setText("See <A>Administration Guide</A> for details: Section DB2 database setup.");
		adminGuideLink.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Program.launch("http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf"); 	
			}
		});
			
		FriendlyMultilineLabel adminGuideLinkText;
	    adminGuideLinkText = new FriendlyMultilineLabel(topContainer, SWT.NONE);
		adminGuideLinkText.init("(http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf)");
	            
	    Label titleNP4 = new Label(topContainer, SWT.NONE);
		
		Label lb1 = new Label(topContainer, SWT.NONE);
		lb1.setText("Enter connectivity settings you used when creating the above database instances.");
		
	    Label titleNP5 = new Label(topContainer, SWT.NONE);
	    
	    // -------------------
		// Create entry area
		// -------------------
		Composite composite = toolkit.createComposite(topContainer);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		// Three columns: each row is label, field and a third cell; empty Labels fill cells so
		// headings and fields stay on their own rows.
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

		// Network settings
		Label titleNS = new Label(composite, SWT.NONE);
		titleNS.setText("Network settings");
		titleNS.setFont(newFont);

		Label titleNP1 = new Label(composite, SWT.NONE);

		Label titleNP2 = new Label(composite, SWT.NONE);

		hostNameLabel = new Label(composite, SWT.NONE);
		hostNameLabel.setText("Host name (ex: localhost):");

		textHostName = new Text(composite, SWT.BORDER);
		textHostName.addModifyListener( new MyListener());

		controlProp.add(textHostName,DB2_HOST_NAME);
		
		GridData dataTextHostName = new GridData();
		dataTextHostName.widthHint = 250;
		textHostName.setLayoutData(dataTextHostName);
		
		Label titleNP130 = new Label(composite, SWT.NONE);

		portLabel = new Label(composite, SWT.NONE);
		portLabel.setText("Port:");

		textPort = new Text(composite, SWT.BORDER);
		textPort.addModifyListener( new MyListener());
		
		controlProp.add(textPort,DB2_PORT_NAME);

	    // One filler completes the port row's third cell and three more form an empty row before
	    // the Access settings heading.
	    new Label(composite, SWT.NONE);
	    new Label(composite, SWT.NONE);
	    new Label(composite, SWT.NONE);
	    new Label(composite, SWT.NONE);
				
		// Access settings
	    Label titleAS = new Label(composite, SWT.NONE);
	    titleAS.setText("Access settings");
	    titleAS.setFont(newFont);

		Label titleAS1 = new Label(composite, SWT.NONE);

		Label titleAS2 = new Label(composite, SWT.NONE);
		
		userNameLabel = new Label(composite, SWT.NONE);
		userNameLabel.setText("User name:");
		
		textUserName = new Text(composite, SWT.BORDER);
		textUserName.addModifyListener( new MyListener());
		
		controlProp.add(textUserName,DB2_USER_NAME);
		dataTextHostName = new GridData();
		dataTextHostName.widthHint = 100;
		textUserName.setLayoutData(dataTextHostName);
		
		Label titleJC230 = new Label(composite, SWT.NONE);

		passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText("Password:");
		
		textPassword = new Text(composite, SWT.BORDER);
		// The password is stored in the profile by the listener but is never copied by storeValues
		// or validated.
		textPassword.setEchoChar ('*');
		textPassword.addModifyListener( new MyListener());
		
		controlProp.add(textPassword,DB2_PASSWORD);
		dataTextHostName = new GridData();
		dataTextHostName.widthHint = 100;
		textPassword.setLayoutData(dataTextHostName);
		
		// Same filler pattern as after the port row: finishes the password row and adds one empty
		// row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
	    new Label(composite, SWT.NONE);
	    
		// JDBC connector settings
		Label titleJC = new Label(composite, SWT.NONE);
		titleJC.setText("IBM DB2 Driver for JDBC");
		titleJC.setFont(newFont);
				
		Label titleJC1 = new Label(composite, SWT.NONE);
				
		Label titleJC2 = new Label(composite, SWT.NONE);
		
	    jdbcConnectorLabel = new Label(composite, SWT.NONE);
		jdbcConnectorLabel.setText("Path to .jar file:");
	    
		textJDBCConnectorFile = new Text(composite, SWT.BORDER);
		GridData data = new GridData();
		data.widthHint = 300;
		textJDBCConnectorFile.setLayoutData(data);
		textJDBCConnectorFile.addModifyListener( new MyListener());
		
		controlProp.add(textJDBCConnectorFile,DB2_CONNECTOR);

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse ...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(topContainer.getShell());
				String[] filterExt = { "db2jcc*.jar" };
				fileDialog.setFilterExtensions(filterExt);
	            String folder = fileDialog.open();
	            if (folder != null) {
	            	File fich = new File(folder);
	            	// The path is used only if it names an existing file; setText then fires the
	            	// modify listener, saving it and scheduling validation.
	            	if ( fich.isFile() )
	            		textJDBCConnectorFile.setText(folder);
	            }
			}
		});

		Link db2JDBCLink = new Link(topContainer, SWT.NONE);
		db2JDBCLink.setText("DB2 driver download: <A>" + DB2_JDBC_CONNECTOR_URL + "</A>");
		db2JDBCLink.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Program.launch(DB2_JDBC_CONNECTOR_URL); 	
			}
		});
		
		FriendlyMultilineLabel jdbcFML;
		jdbcFML = new FriendlyMultilineLabel(topContainer, SWT.NONE);
		jdbcFML.init("(" + DB2_JDBC_CONNECTOR_URL + ")");
	}
	
	public void setControlsData() {

		// Saved settings are reloaded only when offerings are installed and the profile records
		// DB2 as the chosen database.
		if (offeringsInstalled && serverChoosen != null &&serverChoosen.equals("db2") == true) {
				
			String keys[] = new String[] {
				DB2_HOST_NAME,
				DB2_PORT_NAME,
				DB2_USER_NAME, 
				DB2_PASSWORD,
				DB2_CONNECTOR};
			
			for (String key : keys) {
				// Requires createControls to have run, since each field is found through its tag;
				// a null profile value leaves the field as it is.
				final Text control=(Text)controlProp.getControlByTag(key);
				String value = profile.getUserData(key);
				if (value != null)
					control.setText(value);
			}
			
			setControlsDisabled();
		}
		else {
			// This setText fires the modify listener, which saves the port to the profile and
			// starts the timer.
			textPort.setText(DEFAULT_DB2_PORT);
		}

		// Store values in temporal local variables
		storeValues();

		// Finally, verify that complete
		verifyComplete();
	}

	/**
	 * Copies the current field texts into the volatile fields read on the timer thread; it reads
	 * widgets, so it must run on the SWT thread.
	 */
	private void storeValues ()
	{
		hostNameValue = textHostName.getText();
		portValue = textPort.getText();
		userNameValue = textUserName.getText();
		jdbcConnectorValue = textJDBCConnectorFile.getText();
	}
	
	// --------------------------------------------
	// Verify that database setting values are valid
	// --------------------------------------------
	protected String verifyControlsData () {
		
		// Checks run in order and the first failure is returned: host, port syntax, a connection
		// test, user name, then the driver jar. For example, host localhost with an empty port
		// returns "Invalid port value." without any connection attempt.
		String dbHostName, dbPort;
		String dbUserName, jdbcConnectorFile;

		// Reading the copies once into locals gives all checks one consistent snapshot even if the
		// listener updates them meanwhile.
		dbHostName = hostNameValue;
		dbPort = portValue;
		dbUserName = userNameValue;
		jdbcConnectorFile = jdbcConnectorValue;

		if (dbHostName == null || dbHostName.length() == 0)
			return "Invalid host name.";

		if (!Util.isValidHostName(dbHostName)) {
			return "Invalid host name.";
		}

		if (dbPort == null || dbPort.length() == 0)
			return "Invalid port value.";
		if (!Util.isValidPort(dbPort))
			return "Invalid port value.";
			
		if (!Util.isConnectableHostAndPort(dbHostName, dbPort)) {
			return "No database server at "+dbHostName+":"+dbPort+".";
		}
			
		if (dbUserName == null || !Util.isValidUserName(dbUserName))
			return "Invalid user name.";
			
		if (jdbcConnectorFile == null || !DB2Util.isValidDB2DriverJar(jdbcConnectorFile)) {
			return "Invalid jdbc connector file name.";
		}
        
		// Sentinel that setPageStatus and verifyComplete recognize as success.
		return "OK_STATUS";
	}

	/**
	 * Disables each input, its label and the Browse button, so reloaded settings are shown
	 * read-only.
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
