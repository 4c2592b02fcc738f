/*
 * Drives the application server choice panel and the properties page that follows it through the
 * Ui test helpers. Each test chooses a server, checks the user data that the choice writes, moves
 * to the next page, and fills in or checks what that page asks for. The launcher is kept in a
 * field so the panels are closed after every test, even a failing one.
 */
package com.ibm.ralsalor.install.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.launcher.PanelLauncher;
import com.ibm.ralsalor.install.common.Messages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The application server choice and properties panels. */
class AppServerPanelsTest {

	/**
	 * Panels are named by fully qualified class name and passed to Ui.launch in page order.
	 */
	private static final String CHOICE = "com.ibm.ralsalor.install.panel.appserver.AppServerChoicePanel";
	private static final String PROPERTIES = "com.ibm.ralsalor.install.panel.appserver.AppServerPropertiesPanel";

	/**
	 * Each test sets this field, and close() disposes of it after the test.
	 */
	private PanelLauncher launcher;

	@TempDir
	Path tmp;

	@AfterEach
	void close() {
		Ui.close(launcher);
	}

	private static void write(Path file, String content) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	@Test
	void tomcatNeedsItsUsersFile() throws Exception {
		launcher = Ui.launch(CHOICE, PROPERTIES, PanelLauncher.DEFAULT_PANELS[6]);
		Ui.select(Ui.button(launcher, Messages.AppServerChoicePanel_Tomcat));
		assertEquals("tomcat", Ui.userData(launcher, "user.appserver.selection"));
		// Choosing Tomcat also sets the preinstalled flag under the was85liberty key to "true".
		assertEquals("true", Ui.userData(launcher, "user.appserver.was85liberty.preinstalled"));
		Ui.next(launcher);

		Path tomcat = tmp.resolve("tomcat");
		Files.createDirectories(tomcat);
		// The directory exists but has no conf/tomcat-users.xml, so the page shows the
		// invalid-directory message and stays incomplete.
		Ui.field(launcher, Messages.TomcatSubPanel_tomcat_install_dir).setText(tomcat.toString());
		assertEquals(MessageFormat.format(Messages.TomcatUtil_VE_directory_invalid_FMT, "Apache Tomcat"), Ui.message(launcher));
		assertFalse(Ui.page(launcher).isPageComplete());

		write(tomcat.resolve("conf/tomcat-users.xml"), "<tomcat-users/>");
		// The same text is set again so the field is validated again once the users file exists.
		Ui.field(launcher, Messages.TomcatSubPanel_tomcat_install_dir).setText(tomcat.toString());
		assertTrue(Ui.page(launcher).isPageComplete());
		assertEquals(tomcat.toString(), Ui.userData(launcher, "user.appserver.tomcat.installdir"));
	}

	@Test
	void wasProfileTreeGivesProfileCellNodeAndServer() throws Exception {
		Path was = tmp.resolve("was");
		Path profile = was.resolve("profiles/AppSrv01");
		Path cell = profile.resolve("config/cells/cell1");
		// The tree is built before launch: a features directory, a profile registry that names
		// AppSrv01 as default, a setupCmdLine.sh that gives cell and node, a security.xml with
		// security off, and a server.xml for server1.
		Files.createDirectories(was.resolve("features/com.ibm.ws.cim_7.0.0.0"));
		write(was.resolve("properties/profileRegistry.xml"),
				"<profiles default=\"" + profile + "\"><profile name=\"AppSrv01\" path=\"" + profile + "\"/></profiles>");
		write(profile.resolve("bin/setupCmdLine.sh"), "WAS_CELL=cell1\nWAS_NODE=node1\n");
		write(cell.resolve("security.xml"), "<security:Security xmlns:security=\"security.xmi\" enabled=\"false\"/>");
		write(cell.resolve("nodes/node1/servers/server1/server.xml"),
				"<process:Server xmlns:process=\"process.xmi\" xmlns:xmi=\"http://www.omg.org/XMI\" name=\"server1\">"
				+ "<components xmi:type=\"applicationserver:ApplicationServer\" applicationClassLoaderPolicy=\"MULTIPLE\" applicationClassLoadingMode=\"PARENT_LAST\"/>"
				+ "</process:Server>");

		launcher = Ui.launch(CHOICE, PROPERTIES, PanelLauncher.DEFAULT_PANELS[6]);
		Ui.select(Ui.button(launcher, Messages.AppServerChoicePanel_WAS));
		assertEquals("was", Ui.userData(launcher, "user.appserver.selection"));
		Ui.next(launcher);
		Ui.field(launcher, Messages.WASSubPanel_websphere_install_dir).setText(was.toString());
		// Gives the UI time to react to the directory before the user data is read.
		Ui.pump(500);

		assertEquals(was.toString(), Ui.userData(launcher, "user.appserver.was.installdir"));
		assertEquals("AppSrv01", Ui.userData(launcher, "user.appserver.was.profile"));
		assertEquals("cell1", Ui.userData(launcher, "user.appserver.was.cell"));
		assertEquals("node1", Ui.userData(launcher, "user.appserver.was.node"));
		assertEquals("server1", Ui.userData(launcher, "user.appserver.was.serverInstance"));
		// Scope comes out as "server" for a tree with exactly one server instance.
		assertEquals("server", Ui.userData(launcher, "user.appserver.was.scope"));
		// The page's current message is passed as the failure text, so a failed assert shows why
		// the page is incomplete.
		assertTrue(Ui.page(launcher).isPageComplete(), Ui.message(launcher));
	}

	@Test
	void embeddedLibertyHasNoSettingsOnInstall() throws Exception {
		launcher = Ui.launch(CHOICE, PROPERTIES, PanelLauncher.DEFAULT_PANELS[6]);
		// Installing the embedded Liberty server stores "false" as preinstalled, unlike the Tomcat
		// choice.
		Ui.select(Ui.button(launcher, Messages.AppServerChoicePanel_install_WAS_Liberty));
		assertEquals("was85liberty", Ui.userData(launcher, "user.appserver.selection"));
		assertEquals("false", Ui.userData(launcher, "user.appserver.was85liberty.preinstalled"));
		Ui.next(launcher);
		// The properties page asks for nothing in this case. It stores backup.restore as "false"
		// and is complete without any input.
		assertTrue(Ui.shows(launcher, Messages.AppServerPropertiesPanel_no_settings));
		assertEquals("false", Ui.userData(launcher, "user.appserver.was85liberty.backup.restore"));
		assertTrue(Ui.page(launcher).isPageComplete());
	}
}
