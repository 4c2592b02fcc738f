/*
 * Tests installer panels by opening them through the host's PanelLauncher on a real SWT display
 * and driving their widgets. Each test first sets the launcher field, through open or directly,
 * and then reads pages, widgets and profile user data through that launcher. It waits for results
 * by pumping the event loop until a condition holds or a timeout passes. Widgets are found by
 * walking the visible widget tree of the dialog's shell, so text field indices follow the current
 * page's layout. Tests then check the page errors and the user data that the panels write into the
 * profile.
 */
package com.ibm.ralsalor.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.launcher.PanelLauncher;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 014_panel generation of installer panels, opened by the host's launcher and
 * driven through their widgets as a user would (under Xvfb). With -Dshots=DIR each page is also
 * saved as a PNG.
 */
class Panels014Test {

    /**
     * Button labels used by more than one test; click and the update test match them against the
     * button text with equals, so they must be exact.
     */
    private static final String PRE_DB = "Use pre-installed database server (should be running)";
    private static final String PRE_AS = "Use pre-installed application server";
    private static final String WAS = "WebSphere Application Server (Liberty Profile, 7.0, 8.0, or 8.5 Full Profile)";

    @TempDir
    Path dir;

    /**
     * Set by open, or directly by the update test, before any helper runs; close and every helper
     * read it.
     */
    private PanelLauncher launcher;

    @AfterEach
    void close() {
        // After the Finish click in the ThankYou test the shell is already gone, so the null check
        // skips the close there.
        WizardDialog dialog = launcher.getDialog();
        if (dialog != null && dialog.getShell() != null) {
            dialog.close();
        }
    }

    /**
     * The panel names are simple class names; the prefix is written back into the varargs array
     * itself. The tests take the returned pages in the order the names were given.
     */
    private List<CustomPanel> open(String updateFrom, String... panels) throws Exception {
        // updateFrom is null in the install tests and "5.0.0" in the update test; "6.0.0" is the
        // offering's own version.
        launcher = PanelLauncher.forOffering(dir.resolve("install").toString(), "6.0.0", updateFrom);
        for (int i = 0; i < panels.length; i++) {
            panels[i] = "com.ibm.ralsalor.panel." + panels[i];
        }
        launcher.addPanels(panels);
        launcher.open(false);
        // Pumping 200 ms lets the opened dialog create and lay out its pages before a test touches
        // them.
        pump(() -> false, 200);
        return launcher.getPanels();
    }

    private IProfile profile() {
        return launcher.getPanelData().getProfile();
    }

    private void show(CustomPanel page) {
        launcher.getDialog().showPage(page);
        // Pumping after showPage lets the page's show listeners run before its widgets are read.
        pump(() -> false, 100);
    }

    /**
     * Runs the event loop until done is true or the timeout passes; with () -> false it is a plain
     * wait of timeoutMillis.
     */
    private static void pump(BooleanSupplier done, long timeoutMillis) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is pending, and sleeping 10 ms then
            // keeps the loop from spinning; an interrupt ends the wait early.
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The error the page shows: its error message, or else a message of error level. */
    private static String error(CustomPanel page) {
        if (page.getErrorMessage() != null) {
            return page.getErrorMessage();
        }
        // Messages of warning level, such as "No administrator login password." on the WAS page,
        // count as no error here, which lets a page be complete while showing one.
        return page.getMessageType() == IMessageProvider.ERROR ? page.getMessage() : null;
    }

    /** Waits for the error, which the database sub-panels set from a timer. */
    private static void assertError(String expected, CustomPanel page) {
        // Waits up to 10 s for the expected text, then asserts, so a timeout fails with both the
        // expected and the actual message.
        pump(() -> expected.equals(error(page)), 10000);
        assertEquals(expected, error(page));
    }

    private static void assertComplete(CustomPanel page) {
        // Both conditions are needed together, since a page can be complete while an error from a
        // timer is still on its way.
        pump(() -> page.isPageComplete() && error(page) == null, 10000);
        assertNull(error(page));
        assertTrue(page.isPageComplete());
    }

    private <T extends Control> List<T> visible(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(launcher.getDialog().getShell(), type, found);
        return found;
    }

    /**
     * Walks depth first in child order and skips any hidden composite with all it holds, so
     * controls of pages not shown are never found.
     */
    private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && child.isVisible()) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite && child.isVisible()) {
                collect((Composite) child, type, found);
            }
        }
    }

    /** The visible text fields of the current page; the dialog's own message field is last. */
    private Text field(int index) {
        // On the database properties page the tests use index 0 as host, 1 port, 2 user, 3
        // password and 4 driver jar.
        return visible(Text.class).get(index);
    }

    private void click(String label) {
        // findFirst().get() throws if no visible button has the label; the assert then reports the
        // label if the button is disabled.
        Button button = visible(Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
        assertTrue(button.isEnabled(), label);
        // setSelection alone fires no SWT listener, so a Selection event is sent by hand to make
        // the panel react as to a user's click.
        button.setSelection(true);
        button.notifyListeners(SWT.Selection, new Event());
        pump(() -> false, 100);
    }

    private void shot(String name) throws Exception {
        String shots = System.getProperty("shots");
        if (shots == null) {
            return;
        }
        // The 500 ms wait lets the page paint before its pixels are copied.
        pump(() -> false, 500);
        Display display = Display.getDefault();
        Rectangle bounds = launcher.getDialog().getShell().getBounds();
        Image image = new Image(display, bounds.width, bounds.height);
        // A GC on the display copies from the screen, so the shell's bounds in screen coordinates
        // pick out the dialog with its frame.
        GC gc = new GC(display);
        gc.copyArea(image, bounds.x, bounds.y);
        gc.dispose();
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        loader.save(new File(shots, name + ".png").getPath(), SWT.IMAGE_PNG);
        image.dispose();
    }

    @Test
    void databaseChoiceAndPropertiesCheckHostPortAndDriverJar() throws Exception {
        List<CustomPanel> pages = open(null, "MainDBPanel", "DBPropertiesPanel");
        CustomPanel choice = pages.get(0);
        CustomPanel properties = pages.get(1);
        // Before any choice the database page shows this error.
        assertError("No database selected.", choice);
        shot("db-choice");
        // The MySQL driver on the test classpath gives a real JDBC jar; wrong.jar is a text file
        // with a jar name.
        String mysqlJar = new File(com.mysql.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Path wrongJar = Files.writeString(dir.resolve("wrong.jar"), "not a jar");

        click("Install Apache Derby 10.5 Release (not for production use)");
        show(properties);
        assertComplete(properties);
        shot("db-derby");
        // performFinish on the choice page alone writes the choice into the profile.
        choice.performFinish(null);
        assertEquals("derbyToInstall", profile().getUserData("user.dbChoosen"));

        // Both sockets bind an ephemeral port on loopback; the inner one is closed at once, so its
        // port is taken as one where nothing listens.
        try (ServerSocket open = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            int closed;
            try (ServerSocket s = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
                closed = s.getLocalPort();
            }
            // The acceptor takes each connection and closes it, which is enough for the panel to
            // find a server listening; once the outer socket closes, accept throws and the thread
            // ends.
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try (Socket s = open.accept()) {
                        // a database server would answer here
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            // Each database's button label paired with the default port the properties page is
            // expected to show.
            String[][] databases = { { "IBM DB2 Enterprise Server Edition V9.7 and later", "50000" },
                { "Oracle 11g Standard/Entreprise Editions Release 1 and later", "1521" }, { "MySQL 5.1 and later", "3306" } };
            for (String[] database : databases) {
                show(choice);
                click(PRE_DB);
                click(database[0]);
                assertTrue(choice.isPageComplete());
                show(properties);
                assertEquals(database[1], field(1).getText());
                // Host and port are each set before the error is awaited; each change starts a new
                // check of the page.
                field(0).setText("127.0.0.1");
                field(1).setText(Integer.toString(closed));
                assertError("No database server at 127.0.0.1:" + closed + ".", properties);
                // Names under .invalid never resolve, so the host check fails for certain.
                field(0).setText("no.such.host.invalid");
                assertError("Invalid host name.", properties);
                field(0).setText("127.0.0.1");
                field(1).setText(Integer.toString(open.getLocalPort()));
                // With the port answering, the next missing input, the user name, is what the page
                // reports.
                assertError("Invalid user name.", properties);
                field(2).setText("wluser");
                field(3).setText("secret");
                field(4).setText(wrongJar.toString());
                assertError("Invalid jdbc connector file name.", properties);
                field(4).setText(mysqlJar);
                // For DB2 and Oracle the check stays failed; it is read after a fixed wait, since
                // there is no change to wait for.
                if (!database[0].startsWith("MySQL")) {
                    // The MySQL driver is a wrong jar for DB2 and Oracle.
                    pump(() -> false, 1500);
                    assertEquals("Invalid jdbc connector file name.", error(properties));
                    shot("db-" + database[1]);
                }
            }
            // The loop ends on MySQL, for which the MySQL jar is right, so the page completes.
            assertComplete(properties);
        }
        shot("db-mysql");
        assertEquals("127.0.0.1", profile().getUserData("user.database.mysql.host"));
        assertEquals(mysqlJar, profile().getUserData("user.database.mysql.driver"));
        click("&Finish");
        assertEquals("mysql", profile().getUserData("user.dbChoosen"));
        assertEquals("true", profile().getUserData("user.database.preinstalled"));
    }

    /** A small WAS tree: one full profile, one cell, node and server, security on, one user. */
    private Path wasTree() throws Exception {
        // The tree gives one full profile in the registry, cell and node in setupCmdLine.sh,
        // security on and one registry user; the test expects AppSrv01, wasadmin and server1 in
        // the combos and Cell01 and Node01 in the fields.
        Path was = dir.resolve("was");
        Path profile = was.resolve("profiles/AppSrv01");
        Path cell = profile.resolve("config/cells/Cell01");
        Files.createDirectories(was.resolve("features/com.ibm.ws.cim_7.0.0.0"));
        Files.createDirectories(cell.resolve("nodes/Node01/servers/server1"));
        Files.writeString(cell.resolve("nodes/Node01/servers/server1/server.xml"), "<server/>\n");
        Files.createDirectories(was.resolve("properties"));
        Files.writeString(was.resolve("properties/profileRegistry.xml"),
                "<profiles><profile name=\"AppSrv01\" path=\"" + profile + "\"/></profiles>\n");
        Files.createDirectories(profile.resolve("bin"));
        Files.writeString(profile.resolve("bin/setupCmdLine.sh"), "WAS_CELL=Cell01\nWAS_NODE=Node01\n");
        Files.writeString(cell.resolve("security.xml"), "<security:Security xmlns:security=\"urn:s\" enabled=\"true\"/>\n");
        Files.writeString(cell.resolve("fileRegistry.xml"), "<sdo:datagraph xmlns:sdo=\"urn:d\" xmlns:wim=\"urn:w\""
                + " xmlns:xsi=\"urn:x\"><wim:Root><wim:entities xsi:type=\"wim:PersonAccount\"><wim:uid>wasadmin</wim:uid>"
                + "</wim:entities></wim:Root></sdo:datagraph>\n");
        return was;
    }

    @Test
    void webServerChoiceAndPropertiesForLibertyTomcatAndWas() throws Exception {
        List<CustomPanel> pages = open(null, "MainWebServerPanel", "WebServerPropertiesPanel");
        CustomPanel choice = pages.get(0);
        CustomPanel properties = pages.get(1);
        assertError("No application server selected.", choice);
        shot("as-choice");

        click("Install WebSphere Application Server Liberty Profile");
        // An unknown group is rejected; root exists as a group on Unix systems.
        field(0).setText("no_such_group");
        assertError("Invalid Unix group name.", choice);
        field(0).setText("root");
        assertComplete(choice);
        show(properties);
        assertComplete(properties);
        shot("as-liberty-to-install");

        show(choice);
        click(PRE_AS);
        click("Apache Tomcat 7.0 and later");
        show(properties);
        assertError("The Apache Tomcat installation directory has to be specified.", properties);
        // conf is made without tomcat-users.xml first, so the directory is rejected until that
        // file is written and the field set again.
        Path tomcat = Files.createDirectories(dir.resolve("tomcat/conf"));
        field(0).setText(tomcat.getParent().toString());
        assertError("Not an Apache Tomcat installation directory.", properties);
        Files.writeString(tomcat.resolve("tomcat-users.xml"), "<tomcat-users/>\n");
        field(0).setText(tomcat.getParent().toString());
        assertComplete(properties);
        shot("as-tomcat");
        assertEquals(tomcat.getParent().toString(), profile().getUserData("user.appserver.tomcat.installdir"));

        show(choice);
        click(WAS);
        show(properties);
        assertError("The application server installation directory has to be specified.", properties);
        field(0).setText(wasTree().toString());
        // Waits for the message, which is a warning: the page stays complete until the password is
        // given.
        pump(() -> properties.getMessage() != null, 5000);
        assertEquals("No administrator login password.", properties.getMessage());
        assertTrue(properties.isPageComplete());
        // Combos come in tree order: profile, administrator user, server instance.
        assertEquals(List.of("AppSrv01", "wasadmin", "server1"), visible(Combo.class).stream().map(Combo::getText).toList());
        assertEquals("Cell01", field(1).getText());
        assertEquals("Node01", field(2).getText());
        field(3).setText("wasadminpw");
        assertComplete(properties);
        assertNull(properties.getMessage());
        shot("as-was");

        click("&Finish");
        assertEquals("was", profile().getUserData("user.asChoosen"));
        assertEquals("true", profile().getUserData("user.appserver.was85liberty.preinstalled"));
        assertEquals("root", profile().getUserData("user.writable.data.group"));
        assertEquals("Node01", profile().getUserData("user.appserver.was.node"));
        assertEquals("server1", profile().getUserData("user.appserver.was.serverInstance"));
        assertEquals("wasadminpw", profile().getUserData("user.appserver.was.admin.password"));
        // appcenteradmin is no user of the WAS registry, so the install will create it with this password.
        assertEquals(12, profile().getUserData("user.appserver.was.appcenteradmin.password").length());
    }

    @Test
    void updateRestoresAnInstalledLibertyServerReadOnly() throws Exception {
        // User data is set before the launcher opens, so the panels find the installed server when
        // they load their data.
        Path wlp = Files.createDirectories(dir.resolve("liberty/wlp/usr/servers/ralsalorServer"));
        Files.writeString(wlp.resolve("server.xml"), "<server/>\n");
        launcher = PanelLauncher.forOffering(dir.resolve("install").toString(), "6.0.0", "5.0.0");
        IProfile profile = profile();
        profile.setUserData("user.appserver.selection", "was85liberty");
        profile.setUserData("user.appserver.was85liberty.preinstalled", "true");
        profile.setUserData("user.asChoosen", "was85liberty");
        profile.setUserData("user.appserver.was85liberty.installdir", dir.resolve("liberty").toString());
        profile.setUserData("user.appserver.was85liberty.serverInstance_", "ralsalorServer");
        profile.setUserData("user.writable.data.group", "root");
        launcher.addPanels("com.ibm.ralsalor.panel.MainWebServerPanel", "com.ibm.ralsalor.panel.WebServerPropertiesPanel");
        launcher.open(false);
        pump(() -> false, 200);
        List<CustomPanel> pages = launcher.getPanels();

        // The restored choice makes the first page complete, with the WAS button checked but
        // disabled and the directory field read-only.
        assertComplete(pages.get(0));
        Button was = visible(Button.class).stream().filter(b -> WAS.equals(b.getText())).findFirst().get();
        assertTrue(was.getSelection());
        assertFalse(was.isEnabled());
        show(pages.get(1));
        assertComplete(pages.get(1));
        assertEquals(dir.resolve("liberty").toString(), field(0).getText());
        assertFalse(field(0).isEnabled());
        assertEquals("ralsalorServer", visible(Combo.class).get(0).getText());
        shot("as-liberty-installed");
    }

    @Test
    void thankYouShowsTheDocumentationLink() throws Exception {
        List<CustomPanel> pages = open(null, "ThankYou");
        assertComplete(pages.get(0));
        assertTrue(visible(Link.class).get(0).getText().contains("<A>Administration Guide</A>"));
        String link = visible(StyledText.class).get(0).getText();
        // The StyledText shows the document's web address in parentheses, ending in admin.pdf.
        assertTrue(link.startsWith("(http") && link.endsWith("admin.pdf)"), link);
        shot("thank-you");
        click("&Finish");
        // A null shell after Finish shows the dialog has closed.
        assertNull(launcher.getDialog().getShell());
    }
}
