package com.ibm.ralsalor.install.panel.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.launcher.PanelLauncher;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.SSHUtil;
import com.ibm.ralsalor.install.common.database.DB2Util;
import com.ibm.ralsalor.install.common.database.DerbyUtil;
import com.ibm.ralsalor.install.common.database.OracleUtil;
import com.ibm.ralsalor.install.panel.Ui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The databases creation request and progress panels, driven in the launcher. */
class DatabasesCreationTest {

	/**
	 * No database in the URL, so this connects to the server itself for the administrative
	 * statements; the database URLs further down append a name instead.
	 */
	private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/?useSSL=false";
	/**
	 * Used as both the account name and its password; sql() and the superuser fields pass it
	 * twice.
	 */
	private static final String ADMIN = "ralsalor_admin";
	private static final String USER = "creation_user";
	/**
	 * The three databases that the MySQL creation makes; each is checked for access by USER and
	 * dropped in close().
	 */
	private static final String[] DATABASES = { "WRKLGHT", "WLREPORT", "APPCNTR" };
	/**
	 * Built from the same format message as the panel's label, because Ui.field finds the field by
	 * a label that starts with this text.
	 */
	private static final String SUPERUSER = MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_superuser_name_FMT, "MySQL");
	private static final String SUPERUSER_PASSWORD = MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_superuser_password_FMT, "MySQL");

	private PanelLauncher launcher;

	/**
	 * A fresh folder for each test; the progress test points the creation log at it.
	 */
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		Ui.close(launcher);
		sql("SET GLOBAL max_allowed_packet = 16777216", "DROP USER IF EXISTS " + USER + "@localhost", "DROP USER IF EXISTS " + USER + "@'127.0.0.1'",
				"DROP DATABASE IF EXISTS WRKLGHT", "DROP DATABASE IF EXISTS WLREPORT", "DROP DATABASE IF EXISTS APPCNTR");
	}

	/** Runs statements as the server's administrator. */
	private static void sql(String... statements) throws Exception {
		// One connection and statement run all the statements in order; the first one that throws
		// skips the rest.
		try (Connection c = DriverManager.getConnection(SERVER, ADMIN, ADMIN); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	/** Chooses MySQL, enters the properties of the user, and goes on to the creation request. */
	private void toCreationRequest(String user, String password) throws Exception {
		// No panels given, so Ui.launch opens the whole default set and the pages follow in wizard
		// order.
		launcher = Ui.launch();
		Ui.select(Ui.button(launcher, MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, "MySQL", "5.1")));
		Ui.next(launcher);
		// The host label is formatted with "localhost", which is how the field is found; the field
		// itself is set to 127.0.0.1.
		Ui.field(launcher, MessageFormat.format(Messages.DatabasePropertiesSubPanel_host_name_FMT, "localhost")).setText("127.0.0.1");
		Ui.field(launcher, Messages.DatabasePropertiesSubPanel_port).setText("3306");
		Ui.field(launcher, Messages.DatabasePropertiesSubPanel_user_name).setText(user);
		Ui.field(launcher, Messages.DatabasePropertiesSubPanel_password).setText(password);
		Ui.field(launcher, MessageFormat.format(Messages.DatabasePropertiesSubPanel_path_to_file_FMT, "jar")).setText(Ui.mysqlDriverJar());
		// settle waits for the asynchronous connection check; a null message means the properties
		// were accepted and Next is enabled.
		assertNull(Ui.settle(launcher));
		Ui.next(launcher);
	}

	/** Presses the button of the next dialog with this title once it shows; its texts go to texts. */
	private static void answer(String title, String button, List<String> texts) {
		Display display = Display.getDefault();
		// Must be scheduled before the dialog opens, since the opener blocks until the dialog
		// closes. The timer polls every 100 ms with no limit until a shell with the title shows.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText())) {
						Button pressed = null;
						// Uses all() rather than Ui's visible-only walk, so every label of the
						// dialog is recorded and the button is found regardless of visibility.
						for (Control c : all(shell, new ArrayList<Control>())) {
							if (c instanceof Label || c instanceof StyledText) {
								texts.add(c instanceof Label ? ((Label) c).getText() : ((StyledText) c).getText());
							} else if (c instanceof Button && button.equals(((Button) c).getText())) {
								pressed = (Button) c;
							}
						}
						pressed.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Collects the control and all of its descendants depth first into the given list and returns
	 * that list, visible or not.
	 */
	private static List<Control> all(Control control, List<Control> into) {
		into.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				all(child, into);
			}
		}
		return into;
	}

	/** The max_allowed_packet warning, then the administrator's login over JDBC. */
	@Test
	void mysqlCreationRequestChecksTheAdministrator() throws Exception {
		// USER exists only for localhost, and max_allowed_packet is set to 4194304 bytes (exactly
		// 4 MB). That value is what the warning must report as "max_allowed_packet is 4…" and "(4
		// MB)".
		sql("CREATE USER " + USER + "@localhost IDENTIFIED BY 'secret'", "SET GLOBAL max_allowed_packet = 4194304");
		List<String> warning = new ArrayList<String>();
		// Registered before toCreationRequest because the warning opens while the request page is
		// entered.
		answer(Messages.MySQLDatabasesCreationRequestSubPanel_warning, IDialogConstants.OK_LABEL, warning);
		toCreationRequest(USER, "secret");
		Ui.waitUntil("the max_allowed_packet warning", () -> !warning.isEmpty(), 30000);
		assertTrue(String.join(" ", warning).contains("max_allowed_packet is 4") && String.join(" ", warning).contains("bytes (4 MB)"), warning.toString());
		// The first client host field defaults to localhost, the host for which USER was created.
		assertEquals("localhost", Ui.field(launcher, MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_client_host_name_FMT, 1)).getText());

		// Password first, then name: the check that follows the name change sees the wrong
		// password and reports a wrong name or password.
		Ui.field(launcher, SUPERUSER_PASSWORD).setText("wrong");
		Ui.field(launcher, SUPERUSER).setText(ADMIN);
		assertEquals(Messages.DatabaseUtil_VE_wrong_user_name_or_password, Ui.settle(launcher));
		assertFalse(Ui.page(launcher).isPageComplete());
		// USER can log in, but the check then reports that it lacks superuser rights.
		Ui.field(launcher, SUPERUSER).setText(USER);
		Ui.field(launcher, SUPERUSER_PASSWORD).setText("secret");
		assertEquals(MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_VE_not_a_superuser_FMT, USER), Ui.settle(launcher));

		Ui.field(launcher, SUPERUSER).setText(ADMIN);
		Ui.field(launcher, SUPERUSER_PASSWORD).setText(ADMIN);
		assertNull(Ui.settle(launcher));
		assertTrue(Ui.page(launcher).isPageComplete());
		assertTrue(Ui.shows(launcher, MessageFormat.format(Messages.DatabasesCreationRequestSubPanel_click_to_continue, "Next")));
	}

	/** The databases are created on the progress page's thread, and the user can use them. */
	@Test
	void mysqlCreationProgressCreatesTheDatabases() throws Exception {
		// Set before the launch so that the creation writes its log into tmp, where a file
		// starting with ralsalor-mysql- is read below.
		System.setProperty("cic.logDirectory", tmp.toString());
		toCreationRequest(USER, "secret");
		Ui.field(launcher, SUPERUSER).setText(ADMIN);
		Ui.field(launcher, SUPERUSER_PASSWORD).setText(ADMIN);
		Ui.field(launcher, MessageFormat.format(Messages.MySQLDatabasesCreationRequestSubPanel_client_host_name_FMT, 2)).setText("127.0.0.1");
		assertNull(Ui.settle(launcher));
		// Fetched before Next so the waits can poll its enabled state while the creation runs.
		Button back = Ui.button(launcher, IDialogConstants.BACK_LABEL);
		// Pressed directly rather than through Ui.click, whose fixed 200 ms pump could pass the
		// whole window in which Back is disabled.
		Ui.button(launcher, IDialogConstants.NEXT_LABEL).notifyListeners(SWT.Selection, new Event());
		Ui.waitUntil("Back disabled while creating", () -> !back.isEnabled(), 30000);
		assertFalse(Ui.page(launcher).isPageComplete());
		// The creation has ended once Back is enabled again and the page is complete; both were
		// off while it ran.
		Ui.waitUntil("the creation's end", () -> back.isEnabled() && Ui.page(launcher).isPageComplete(), 60000);
		assertTrue(Ui.shows(launcher, MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_databases_exist_FMT, "Next")));

		// Takes the first file with the prefix, so the test expects one such log in its own
		// temporary folder.
		String log = new String(Files.readAllBytes(tmp.toFile().listFiles((d, n) -> n.startsWith("ralsalor-mysql-"))[0].toPath()));
		// The log must end with the success message plus the platform line separator, so nothing
		// may be written after it.
		assertTrue(log.contains("CREATE DATABASE APPCNTR") && log.contains("FLUSH PRIVILEGES") && log.endsWith(Messages.DatabasesCreationProgressSubPanel_creation_successful + System.lineSeparator()), log);
		// The password given for USER must not appear anywhere in the log.
		assertFalse(log.contains("secret"));
		for (String database : DATABASES) {
			// Logging in to each database as USER with its own password shows that the creation
			// granted access to all three.
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?useSSL=false", USER, "secret");
					ResultSet rs = c.createStatement().executeQuery("SELECT DATABASE(), CURRENT_USER()")) {
				assertTrue(rs.next());
				assertEquals(database, rs.getString(1));
			}
		}
		try (Connection c = DriverManager.getConnection(SERVER, ADMIN, ADMIN);
				PreparedStatement ps = c.prepareStatement("SELECT GROUP_CONCAT(host ORDER BY host) FROM mysql.user WHERE user = ?")) {
			ps.setString(1, USER);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("127.0.0.1,localhost", rs.getString(1));
		}

		// Back and Next again: the databases exist now and are the user's, so none is created twice.
		Ui.click(launcher, IDialogConstants.BACK_ID);
		assertNull(Ui.settle(launcher));
		Ui.next(launcher);
		// On the second visit the progress page finds the databases and reports them as existing,
		// so the page completes at once.
		assertTrue(Ui.shows(launcher, MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_databases_already_exist_FMT, "MySQL", "Next")));
		assertTrue(Ui.page(launcher).isPageComplete());
	}

	/** The request page confirms deleting the old Derby database folders, then deletes them. */
	@Test
	void derbyCreationRequestDeletesOldDatabases() throws Exception {
		// The real default Derby folder is used, so the finally block removes what the test
		// creates there.
		String dataDir = DerbyUtil.getDefaultDerbyDataDir();
		File old = new File(dataDir, "WRKLGHT");
		// WRKLGHT gets a seg0 subfolder and APPCNTR is left empty; the test stops at once if
		// either cannot be created.
		assertTrue(new File(old, "seg0").mkdirs() && new File(dataDir, "APPCNTR").mkdirs());
		try {
			launcher = Ui.launch();
			Ui.select(Ui.button(launcher, MessageFormat.format(Messages.DatabaseChoicePanel_install_not_for_production_FMT, "Apache Derby 10.8 Release")));
			Ui.next(launcher);
			Ui.select(Ui.button(launcher, Messages.DerbyPropertiesSubPanel_Action_overwrite));
			// Declined: nothing is deleted and the page stays incomplete; Back and Next ask again.
			List<String> question = new ArrayList<String>();
			// Answering No must leave WRKLGHT in place and keep the page incomplete.
			answer(Messages.DerbyDatabasesCreationRequestSubPanel_confirm_delete, IDialogConstants.NO_LABEL, question);
			Ui.next(launcher);
			Ui.waitUntil("the question", () -> !question.isEmpty(), 30000);
			assertTrue(old.exists() && !Ui.page(launcher).isPageComplete());
			Ui.click(launcher, IDialogConstants.BACK_ID);
			question.clear();
			answer(Messages.DerbyDatabasesCreationRequestSubPanel_confirm_delete, IDialogConstants.YES_LABEL, question);
			Ui.next(launcher);
			Ui.waitUntil("the question", () -> !question.isEmpty(), 30000);
			// The question names the data folder and then WRKLGHT and APPCNTR in that order;
			// WLREPORT is not listed because no folder for it was made.
			assertTrue(question.contains(MessageFormat.format(Messages.DerbyDatabasesCreationRequestSubPanel_really_delete_2_FMT, dataDir, "WRKLGHT", "APPCNTR")), question.toString());
			assertFalse(old.exists() || new File(dataDir, "APPCNTR").exists());
			assertTrue(Ui.page(launcher).isPageComplete());
		} finally {
			DerbyUtil.deleteRecursively(old);
			DerbyUtil.deleteRecursively(new File(dataDir, "APPCNTR"));
		}
	}

	/** On a database host whose shell is cmd.exe, a password's quotes and % signs stay part of it. */
	@Test
	void windowsCommandArgumentKeepsQuotesAndPercentSigns() {
		// The second argument selects cmd.exe quoting. The expected string is compared whole, so
		// any change to the escaping of quotes or % signs shows here.
		assertEquals("\"pa\"\"ss\"^%\"PATH\"^%\"\"", SSHUtil.commandArgumentQuote("pa\"ss%PATH%", true));
	}

	/** DB2 and Oracle creation stop at the SSH connection to the database host (none here). */
	@Test
	void db2AndOracleCreationEndAtTheSSHConnection() throws Exception {
		// Each row holds a key, the product name, the version for the choice button, and the
		// expected cannot-connect message for 127.0.0.1.
		String[][] cases = {
			{ "db2", "IBM DB2 Enterprise Server Edition", "V9.7", DB2Util.getCannotConnectMessage("127.0.0.1") },
			{ "oracle", "Oracle 11g Standard/Enterprise Editions", "Release 1", OracleUtil.getCannotConnectMessage("127.0.0.1") },
		};
		for (String[] c : cases) {
			launcher = Ui.launch();
			Ui.select(Ui.button(launcher, MessageFormat.format(Messages.DatabaseChoicePanel_product_version_or_later_FMT, c[1], c[2])));
			// What the properties page hands on once it has found the database server.
			String[] databases = { "WRKLGHT" };
			if (c[0].equals("db2")) {
				// Fills the request panel as the properties page would, skipping that page, which
				// needs a reachable server.
				DatabasesCreationRequestPanel.instance.initPanelControlsForDB2(databases, "db2inst1", "secret", "127.0.0.1", "50000", null);
			} else {
				DatabasesCreationRequestPanel.instance.initPanelControlsForOracle(databases, "RALSALOR", "secret", "127.0.0.1", "1521", null);
			}
			launcher.getDialog().showPage(DatabasesCreationRequestPanel.instance);
			String failed = MessageFormat.format(Messages.DatabaseUtil_VE_ssh_connection_failed_FMT, c[3]);
			if (c[0].equals("db2")) {
				// DB2 starts its instance lookup as soon as the page shows, so no input is needed;
				// Oracle checks only after its admin password is entered.
				Ui.waitUntil("the instance lookup", () -> Ui.shows(launcher, failed), 30000);
			} else {
				Ui.field(launcher, Messages.OracleDatabasesCreationRequestSubPanel_admin_user_password).setText("secret");
				assertEquals(failed, Ui.settle(launcher));
			}
			assertFalse(Ui.page(launcher).isPageComplete());

			// The creation itself, had the request page let the user on, stops at the same connection.
			if (c[0].equals("db2")) {
				// The progress panel is filled and shown directly as well, so its creation runs
				// and meets the same unreachable SSH host.
				DatabasesCreationProgressPanel.instance.initPanelControlsForDB2(databases, "db2inst1", "secret", "127.0.0.1", "50000", null, "db2inst1", null, null);
			} else {
				DatabasesCreationProgressPanel.instance.initPanelControlsForOracle(databases, "RALSALOR", "secret", "127.0.0.1", "1521", null, "sys1", "system1", "oracle", "secret");
			}
			launcher.getDialog().showPage(DatabasesCreationProgressPanel.instance);
			Ui.waitUntil("the creation's end", () -> Ui.shows(launcher, MessageFormat.format(Messages.DatabasesCreationProgressSubPanel_edit_settings_FMT, "Back")), 30000);
			// The progress text must end with the failure line, a newline, and the cannot-connect
			// message for that product.
			assertTrue(Ui.visible(launcher).stream().anyMatch(t -> t instanceof Text && ((Text) t).getText().endsWith(Messages.DatabasesCreationProgressSubPanel_failed + "\n" + c[3])));
			assertFalse(Ui.page(launcher).isPageComplete());
			// Each row's launcher is closed here, because the next row replaces the field that
			// close() would otherwise close.
			Ui.close(launcher);
		}
	}
}
