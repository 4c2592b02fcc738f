package com.ibm.ralsalor.install.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.launcher.PanelLauncher;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.DerbyUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/** The database choice and the database properties panels. */
class DatabasePanelsTest {

	/**
	 * The labels are built from the same message patterns the panels use, so the lookups match the
	 * text on screen.
	 */
	private static final String MYSQL = MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "MySQL", "5.1");
	private static final String DERBY = MessageFormat.format(Messages.DatabaseChoicePanel_install_not_for_production_FMT, "Apache Derby 10.8 Release");
	private static final String HOST = MessageFormat.format(Messages.DatabasePropertiesSubPanel_host_name_FMT, "localhost");
	private static final String DRIVER = MessageFormat.format(Messages.DatabasePropertiesSubPanel_path_to_file_FMT, "jar");

	private PanelLauncher launcher;

	@TempDir
	Path tmp;

	@AfterEach
	void close() {
		Ui.close(launcher);
	}

	@Test
	void choiceWritesSelectionAndThePropertiesPanelFollows() throws Exception {
		launcher = Ui.launch();
		// Nothing is selected yet, so the choice page is not complete.
		assertFalse(Ui.page(launcher).isPageComplete());

		Ui.select(Ui.button(launcher, DERBY));
		assertEquals("derby", Ui.userData(launcher, "user.database.selection"));
		// Derby is installed along with the product, so preinstalled is "false". MySQL must
		// already exist, so it gets "true".
		assertEquals("false", Ui.userData(launcher, "user.database.preinstalled"));

		Ui.select(Ui.button(launcher, MYSQL));
		assertEquals("mysql", Ui.userData(launcher, "user.database.selection"));
		assertEquals("true", Ui.userData(launcher, "user.database.preinstalled"));
		assertTrue(Ui.page(launcher).isPageComplete());

		Ui.next(launcher);
		assertTrue(Ui.shows(launcher, MessageFormat.format(Messages.DatabasePropertiesSubPanel_database_settings_FMT, "MySQL")));
	}

	/**
	 * Each call launches a new panel set into the launcher field, picks MySQL, moves to the
	 * properties page and fills all five fields in order.
	 */
	private void mysqlProperties(String host, String port, String user, String password, String driver) throws Exception {
		launcher = Ui.launch();
		Ui.select(Ui.button(launcher, MYSQL));
		Ui.next(launcher);
		Ui.field(launcher, HOST).setText(host);
		Ui.field(launcher, Messages.DatabasePropertiesSubPanel_port).setText(port);
		Ui.field(launcher, Messages.DatabasePropertiesSubPanel_user_name).setText(user);
		Ui.field(launcher, Messages.DatabasePropertiesSubPanel_password).setText(password);
		Ui.field(launcher, DRIVER).setText(driver);
	}

	@Test
	void mysqlPropertiesAreCheckedAgainstTheServer() throws Exception {
		mysqlProperties("127.0.0.1", "3306", "ralsalor_admin", "ralsalor_admin", Ui.mysqlDriverJar());
		assertNull(Ui.settle(launcher));
		assertTrue(Ui.page(launcher).isPageComplete());
		assertEquals("127.0.0.1", Ui.userData(launcher, "user.database.mysql.host"));
		assertEquals("3306", Ui.userData(launcher, "user.database.mysql.port"));
		assertEquals("ralsalor_admin", Ui.userData(launcher, "user.database.mysql.username"));
		assertEquals(Ui.mysqlDriverJar(), Ui.userData(launcher, "user.database.mysql.driver"));
		// The password is stored in scrambled form under the password2 key and not under a plain
		// password key.
		assertEquals(Util.unclear("ralsalor_admin"), Ui.userData(launcher, "user.database.mysql.password2"));
	}

	@Test
	void mysqlEmptyUserNameIsRefused() throws Exception {
		mysqlProperties("127.0.0.1", "3306", "", "ralsalor_admin", Ui.mysqlDriverJar());
		assertEquals(Messages.DatabaseUtil_VE_invalid_user_name, Ui.settle(launcher));
		assertFalse(Ui.page(launcher).isPageComplete());
	}

	@Test
	void mysqlClosedPortIsRefused() throws Exception {
		// Binding port 0 gets a free port from the system. The socket is closed at once, so
		// nothing listens there when the panel tries to connect.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		mysqlProperties("127.0.0.1", String.valueOf(port), "ralsalor_admin", "ralsalor_admin", Ui.mysqlDriverJar());
		assertEquals(MessageFormat.format(Messages.DatabaseUtil_VE_no_database_server_FMT, "127.0.0.1", String.valueOf(port)), Ui.settle(launcher));
		assertFalse(Ui.page(launcher).isPageComplete());
	}

	@Test
	void mysqlWrongPasswordLeavesTheAccountAndDatabasesToCreate() throws Exception {
		// The server denies the login: the panel takes the account as one still to be made, and
		// hands all databases on to the creation request panel.
		mysqlProperties("127.0.0.1", "3306", "ralsalor_admin", "wrong", Ui.mysqlDriverJar());
		// A denied login is not a validation error. The panel treats it as an account still to be
		// created, and the next page asks for the superuser.
		assertNull(Ui.settle(launcher));
		Ui.next(launcher);
		assertTrue(Ui.shows(launcher, MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_superuser_name_FMT, "MySQL")));
	}

	@Test
	void mysqlDriverMustBeAConnectorJar() throws Exception {
		// The jar holds only an unrelated class, so the MySQL jar check refuses it before any
		// connection is tried.
		mysqlProperties("127.0.0.1", "3306", "ralsalor_admin", "ralsalor_admin", jar("other.jar", "org/example/Driver.class"));
		assertEquals(Messages.DatabaseUtil_VE_invalid_driver_jar_file, Ui.settle(launcher));
	}

	/** A jar holding one empty entry. */
	private String jar(String name, String entry) throws Exception {
		File file = tmp.resolve(name).toFile();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file.toPath()))) {
			out.putNextEntry(new ZipEntry(entry));
			out.closeEntry();
		}
		return file.getPath();
	}

	@Test
	void db2AndOracleChecksStopAtTheMissingServer() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Each case is the choice label, a jar file name and the driver class entry. The jar check
		// passes, so validation goes on to the connection, which fails on the free port.
		String[][] cases = {
			{ MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "IBM DB2 Enterprise Server Edition", "V9.7"), "db2.jar", "com/ibm/db2/jcc/DB2Driver.class" },
			{ MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "Oracle 11g Standard/Enterprise Editions", "Release 1"), "ojdbc6.jar", "oracle/jdbc/OracleDriver.class" },
		};
		for (String[] c : cases) {
			launcher = Ui.launch();
			Ui.select(Ui.button(launcher, c[0]));
			Ui.next(launcher);
			Ui.field(launcher, HOST).setText("127.0.0.1");
			Ui.field(launcher, Messages.DatabasePropertiesSubPanel_port).setText(String.valueOf(port));
			Ui.field(launcher, Messages.DatabasePropertiesSubPanel_user_name).setText("ADMIN");
			Ui.field(launcher, Messages.DatabasePropertiesSubPanel_password).setText("secret");
			Ui.field(launcher, DRIVER).setText(jar(c[1], c[2]));
			assertEquals(MessageFormat.format(Messages.DatabaseUtil_VE_no_database_server_FMT, "127.0.0.1", String.valueOf(port)), Ui.settle(launcher), c[0]);
			// Closed in the loop, because the next case replaces the launcher field.
			Ui.close(launcher);
		}
	}

	@Test
	void derbyDataDirectoryUsedByAnotherProfileAsksForAFreshOne() throws Exception {
		// A WRKLGHT directory under the default Derby data directory makes it look already in use.
		// made records whether this test created it, so only such a directory is removed
		// afterwards.
		String dataDir = DerbyUtil.getDefaultDerbyDataDir();
		File database = new File(dataDir, "WRKLGHT");
		boolean made = database.mkdirs();
		try {
			IOffering server = new IOffering(PanelLauncher.OFFERING_ID, PanelLauncher.OFFERING_NAME, new Version(6, 0, 0));
			// The other profile holds the server offering and records Derby with this data
			// directory in its user data, and the agent is given both profiles. This is how the
			// panel finds that another installation uses the directory.
			IProfile other = new IProfile("Other Server", tmp.resolve("other").toString(), new IOffering[] { server }, true);
			other.setUserData("user.database.selection", "derby");
			other.setUserData("user.database.derby.datadir", dataDir);
			IProfile profile = new IProfile("Ralsalor Server", tmp.resolve("new").toString(), new IOffering[0], true);
			launcher = Ui.launch(new PanelLauncher(new IAgent(other, profile), profile, new IAgentJob(IAgentJob.Kind.INSTALL, server, profile)));
			Ui.select(Ui.button(launcher, DERBY));
			Ui.next(launcher);
			// The panel still suggests the shared data directory. It names the installation that
			// uses it and preselects the create-new action, so the page is complete without
			// further input.
			assertEquals(dataDir, Ui.userData(launcher, "user.database.derby.datadir"));
			assertTrue(Ui.shows(launcher, dataDir + "; the installation Other Server uses them"));
			assertTrue(Ui.button(launcher, Messages.DerbyPropertiesSubPanel_Action_create_new).getSelection());
			assertTrue(Ui.page(launcher).isPageComplete());
		} finally {
			if (made) {
				database.delete();
			}
		}
	}
}
