/*
 * Runs each install helper through its main in a child JVM that has the test's classpath, then
 * checks its exit code, its standard output and the files it leaves behind. Most helpers take
 * their input files from the temporary directory and print property lines such as "key=value" on
 * standard output. The database helpers get their connection from ij.* system properties passed as
 * JVM options. Each test builds its own input tree under the temporary directory.
 */
package com.ibm.ralsalor.install.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.ralsalor.install.common.helper.JVMBitness;

/**
 * Each helper runs from its main in its own JVM, as the installer starts it (they all end
 * with System.exit).
 */
class InstallHelpersTest {

    /**
     * JUnit gives each test a fresh temporary directory here.
     */
    @TempDir
    Path dir;

    /**
     * Exit code plus everything written to standard output. Because it is a record, one
     * assertEquals can compare both at once.
     */
    record Run(int exit, String out) {
    }

    /**
     * The child uses the same java binary and classpath as the test. jvmArgs are placed before the
     * main class so they act as JVM options (-D properties), and args come after it. Standard
     * error is discarded. Standard output is read to the end before waitFor, so a child with a lot
     * of output can't block on a full pipe.
     */
    static Run run(Class<?> main, List<String> jvmArgs, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(jvmArgs);
        cmd.add(main.getName());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(p.waitFor(), out);
    }

    static Run run(Class<?> main, String... args) throws Exception {
        return run(main, List.of(), args);
    }

    /**
     * Creates any missing parent directories first, so nested paths such as tomcat/conf/... can be
     * written in one call.
     */
    Path write(String name, String content) throws Exception {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    @Test
    void augmentPropertiesReplacesAppendsAndComments() throws Exception {
        Path file = write("a.properties", "a=1\nab=7\nb=2 \\\n  more \\\n  last\nc=3\n");
        // Each argument after the file starts with one character, here "x", that the helper
        // strips. In the expected result, a=10 replaces a=1 but ab=7 is kept, so a key must match
        // whole. The backslash-continued b entry becomes b=20 followed by two empty lines. The
        // note line is appended just before e=5 under one header. #c=9 leaves the file unchanged
        // because c already exists. #f=6 is appended under its own header.
        Run r = run(AugmentProperties.class, file.toString(), "xa=10", "xb=20", "x# note for e", "xe=5", "x#c=9", "x#f=6");
        assertEquals(0, r.exit());
        assertEquals("a=10\nab=7\nb=20\n\n\nc=3\n\n# Added by the IBM Ralsalor installer.\n# note for e\ne=5\n"
                + "\n# Added by the IBM Ralsalor installer.\n#f=6\n", Files.readString(file));
    }

    @Test
    void testDatabaseTableAndColumnExitCodes() throws Exception {
        String url = "jdbc:derby:" + dir.resolve("db");
        // The Derby log location is set twice: as a -D option for the children and as a system
        // property for the in-process connection made below.
        String log = "-Dderby.stream.error.file=" + dir.resolve("derby.log");
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        try (Connection c = DriverManager.getConnection(url + ";create=true"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T1 (ID INT, NAME VARCHAR(10))");
            s.execute("CREATE TABLE T2 (ID INT)");
        }
        try {
            DriverManager.getConnection(url + ";shutdown=true");
        } catch (SQLException expected) {
            // Derby reports a clean shutdown as an exception; the helpers' JVMs can now open the database.
        }
        // The ij.* properties hand the helpers their driver, URL and credentials.
        List<String> ij = List.of("-Dij.driver=org.apache.derby.jdbc.EmbeddedDriver", "-Dij.database=" + url,
                "-Dij.user=app", "-Dij.password=app", log);
        // The exit code tells which name is missing: 0 when both tables exist, 1 when the first is
        // missing, 2 when the second is missing.
        assertEquals(0, run(TestDatabaseTable.class, ij, "T1", "T2").exit());
        assertEquals(1, run(TestDatabaseTable.class, ij, "NOPE", "T2").exit());
        assertEquals(2, run(TestDatabaseTable.class, ij, "T1", "NOPE").exit());
        // For the column helper the arguments are a table and a column, and 2 means the column is
        // missing.
        assertEquals(0, run(TestDatabaseTableColumn.class, ij, "T1", "NAME").exit());
        assertEquals(2, run(TestDatabaseTableColumn.class, ij, "T1", "NOPE").exit());
        // A driver class that can't be loaded gives exit 3, before any table is looked up.
        assertEquals(3, run(TestDatabaseTable.class, List.of("-Dij.driver=no.such.Driver"), "T1", "T2").exit());
    }

    @Test
    void tomcatContextXmlKeepsOneUpdatedResource() throws Exception {
        Path file = write("context.xml", "<?xml version=\"1.0\"?>\n<Context>\n    <WatchedResource>WEB-INF/web.xml</WatchedResource>\n</Context>\n");
        // The helper runs twice with different URLs. The test then expects a single Resource
        // holding the second URL, which means the earlier one is replaced and not added to. "xapp"
        // and "xsecret" lose their first character, as the asserts below show.
        assertEquals(0, run(TomcatAugmentContextXML.class, file.toString(), "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:old", "xapp", "xsecret").exit());
        assertEquals(0, run(TomcatAugmentContextXML.class, file.toString(), "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:new", "xapp", "xsecret").exit());
        Element context = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        NodeList resources = context.getElementsByTagName("Resource");
        assertEquals(1, resources.getLength());
        Element resource = (Element) resources.item(0);
        assertEquals("jdbc/Mobile", resource.getAttribute("name"));
        assertEquals("jdbc:derby:new", resource.getAttribute("url"));
        assertEquals("app", resource.getAttribute("username"));
        assertEquals("secret", resource.getAttribute("password"));
        // The element that was already there stays, and there is only one of it.
        assertEquals(1, context.getElementsByTagName("WatchedResource").getLength());
    }

    @Test
    void tomcatFindsFirstManagerScriptUser() throws Exception {
        // Only the third user fits: the first lacks manager-script, the second has an empty name,
        // and the fourth comes later. So the match must have a non-empty name and manager-script
        // somewhere in its comma-separated roles, and the first such user wins.
        write("tomcat/conf/tomcat-users.xml", "<tomcat-users>\n"
                + "  <user username=\"gui\" password=\"p1\" roles=\"manager-gui\"/>\n"
                + "  <user username=\"\" password=\"p2\" roles=\"manager-script\"/>\n"
                + "  <user username=\"deployer\" password=\"p3\" roles=\"manager-gui,manager-script\"/>\n"
                + "  <user username=\"other\" password=\"p4\" roles=\"manager-script\"/>\n</tomcat-users>\n");
        Run r = run(TomcatFindManagerScriptUser.class, dir.resolve("tomcat").toString());
        assertEquals(0, r.exit());
        assertEquals("appserver.tomcat.admin.name=deployer\nappserver.tomcat.admin.password=p3\n", r.out());
    }

    @Test
    void wasFindsProfileDirAndPort() throws Exception {
        Path profile = dir.resolve("profiles/AppSrv01");
        // The profile registry maps the profile name to its directory, and WASFindProfileDir
        // prints that path.
        write("was/properties/profileRegistry.xml", "<profiles><profile name=\"AppSrv01\" path=\"" + profile + "\"/></profiles>");
        String head = "<serverindex:ServerIndex xmlns:serverindex=\"http://www.ibm.com/websphere/appserver/schemas/5.0/serverindex.xmi\">"
                + "<serverEntries serverName=\"server1\">";
        String secure = "<specialEndpoints endPointName=\"WC_defaulthost_secure\"><endPoint host=\"*\" port=\"9443\"/></specialEndpoints>";
        String tail = "</serverEntries></serverindex:ServerIndex>";
        // Node n1 lists the secure endpoint before the plain one. Port 9080 is still printed for
        // it, so a plain HTTP endpoint wins whatever its position.
        write("profiles/AppSrv01/config/cells/c1/nodes/n1/serverindex.xml", head + secure
                + "<specialEndpoints endPointName=\"WC_defaulthost\"><endPoint host=\"*\" port=\"9080\"/></specialEndpoints>" + tail);
        write("profiles/AppSrv01/config/cells/c1/nodes/n2/serverindex.xml", head + secure + tail);
        String was = dir.resolve("was").toString();

        assertEquals(new Run(0, "appserver.was.profile.dir=" + profile + "\n"), run(WASFindProfileDir.class, was, "AppSrv01"));
        assertEquals(new Run(0, "appserver.was.protocol=http\nappserver.was.port=9080\n"), run(WASFindPort.class, was, "AppSrv01", "c1", "n1"));
        // Without a plain HTTP endpoint the secure one is printed.
        assertEquals(new Run(0, "appserver.was.protocol=https\nappserver.was.port=9443\n"), run(WASFindPort.class, was, "AppSrv01", "c1", "n2"));
    }

    @Test
    void libertyFindsUserDir() throws Exception {
        // The indented first line is passed over, the value is trimmed of its spaces, and the
        // first matching line wins over the later one.
        Path env = write("server.env", "  WLP_USER_DIR=/indented\nWLP_USER_DIR= /opt/wlp/usr \nWLP_USER_DIR=/later\n");
        assertEquals(new Run(0, "appserver.was85liberty.usr.dir=/opt/wlp/usr\n"), run(WASLibertyFindUserDir.class, env.toString()));
    }

    @Test
    void modifyShortcutWritesShowCommandAndRefusesOtherNames() throws Exception {
        // A 76-byte file with byte 0 set. After the helper runs, the only expected change is byte
        // 60 set to 7.
        byte[] lnk = new byte[76];
        lnk[0] = 0x4c;
        Path file = dir.resolve("app.lnk");
        Files.write(file, lnk);
        assertEquals(0, run(ModifyShortcutFile.class, file.toString()).exit());
        lnk[60] = 7;
        assertArrayEquals(lnk, Files.readAllBytes(file));

        // The same bytes under a non-.lnk name give exit 1 and leave the file untouched, so the
        // helper decides by file name.
        Path other = dir.resolve("app.txt");
        Files.write(other, new byte[76]);
        assertEquals(1, run(ModifyShortcutFile.class, other.toString()).exit());
        assertArrayEquals(new byte[76], Files.readAllBytes(other));
    }

    @Test
    void jvmBitnessPrintsDataModel() throws Exception {
        // The expected output is the test JVM's own sun.arch.data.model plus a newline. This holds
        // because the child runs the same java binary.
        assertEquals(new Run(0, System.getProperty("sun.arch.data.model") + "\n"), run(JVMBitness.class));
    }
}
