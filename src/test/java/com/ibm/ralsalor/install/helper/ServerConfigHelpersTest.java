/*
 * Checks that the Tomcat and Liberty configuration helpers keep install and uninstall in step. An
 * install edits the file, a second identical install leaves it byte for byte the same, and
 * uninstall brings it back to the original up to blank lines and trailing blanks. Passwords are
 * passed both in the scrambled form and as plain text, and the tests expect plain text in the
 * written file either way. Each helper gets the mode ("install" or "uninstall") as its first
 * prefixed argument, and uninstall needs nothing else.
 */
package com.ibm.ralsalor.install.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ralsalor.install.common.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Tomcat and Liberty server configuration helpers, each run through its main in a
 * child JVM (the mains end with System.exit) on files made here. Every argument after the file
 * name carries a one-character prefix that the helpers strip.
 */
class ServerConfigHelpersTest {

    /** What the installer writes for a password: the scrambled form. */
    private static final String SCRAMBLED = Util.unclear("s3cret!");

    /**
     * JUnit gives each test a fresh temporary directory here.
     */
    @TempDir
    Path dir;

    /**
     * The file path goes in without a prefix and every later argument gets "_" in front, which the
     * helper strips. inheritIO sends the child's output to the test log. The return value is the
     * child's exit code.
     */
    private static int run(Class<?> main, Path file, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), main.getName(), file.toString()));
        for (String arg : args) {
            cmd.add("_" + arg);
        }
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    /** Whitespace-only lines and trailing blanks left behind by uninstall do not count. */
    private static String content(Path file) throws Exception {
        // For example "a  \n\n\nb" becomes "a\nb", so what an uninstall leaves can be compared
        // with the original after the same normalizing.
        return Files.readString(file).replaceAll("[ \t]+\n", "\n").replaceAll("\n\n+", "\n");
    }

    /**
     * Two sets of database credentials: the first user's password is scrambled, the second's is
     * plain. The test can then check that both come out readable in server.xml.
     */
    private static String[] tomcatInstallArgs() {
        return new String[] { "install", "ralsalor.war", "/ralsalor", "Ralsalor Server", "Application Center",
            "appcenterconsole.war", "/appcenterconsole", "AC Console", "applicationcenter.war", "/applicationcenter",
            "AC Services", "mysql", "com.mysql.jdbc.Driver", "wluser", SCRAMBLED,
            "jdbc:mysql://localhost:3306/WRKLGHT", "WRKLGHT", "jdbc/RalsalorDS",
            "jdbc:mysql://localhost:3306/WLREPORT", "WLREPORT", "jdbc/RalsalorReportsDS", "mysql",
            "com.mysql.jdbc.Driver", "acuser", "plainpw", "jdbc:mysql://localhost:3306/APPCNTR", "APPCNTR",
            "jdbc/AppCenterDS" };
    }

    @Test
    void tomcatServerXmlActivatesCommentedValveAndTakesAllBack() throws Exception {
        Path xml = dir.resolve("server.xml");
        Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Server port=\"8005\">\n"
                + "  <Service name=\"Catalina\">\n    <Engine name=\"Catalina\" defaultHost=\"localhost\">\n"
                + "      <Host name=\"localhost\" appBase=\"webapps\">\n        <!--\n"
                + "        <Valve className=\"org.apache.catalina.authenticator.SingleSignOn\" />\n        -->\n"
                + "      </Host>\n    </Engine>\n  </Service>\n</Server>\n");
        // The original is normalized once here and compared with the normalized file after
        // uninstall.
        String original = content(xml);

        assertEquals(0, run(TomcatAugmentServerXML.class, xml, tomcatInstallArgs()));
        String installed = Files.readString(xml);
        // The existing commented-out Valve is brought into force by moving the comment close ahead
        // of it. No new element is written.
        assertTrue(installed.contains("-->\n        <Valve className=\"org.apache.catalina.authenticator.SingleSignOn\" />"));
        assertTrue(installed.contains("username=\"wluser\" password=\"s3cret!\""));
        assertTrue(installed.contains("username=\"acuser\" password=\"plainpw\""));
        assertTrue(installed.contains("<Realm className=\"org.apache.catalina.realm.MemoryRealm\"/>"));

        // Installing again with the same arguments must give byte-identical output, so nothing is
        // added twice.
        assertEquals(0, run(TomcatAugmentServerXML.class, xml, tomcatInstallArgs()));
        assertEquals(installed, Files.readString(xml));

        assertEquals(0, run(TomcatAugmentServerXML.class, xml, "uninstall"));
        assertEquals(original, content(xml));
    }

    @Test
    void tomcatServerXmlAddsValveWhereNoneIsAndRemovesIt() throws Exception {
        Path xml = dir.resolve("server.xml");
        Files.writeString(xml, "<Server>\n  <Service>\n    <Engine>\n      <Host name=\"localhost\">\n"
                + "      </Host>\n    </Engine>\n  </Service>\n</Server>\n");
        String original = content(xml);

        assertEquals(0, run(TomcatAugmentServerXML.class, xml, tomcatInstallArgs()));
        // With no commented Valve to bring back, a new self-closing one is written (no space
        // before "/>"). This is how the check tells the two paths apart.
        assertTrue(Files.readString(xml).contains("<Valve className=\"org.apache.catalina.authenticator.SingleSignOn\"/>"));

        assertEquals(0, run(TomcatAugmentServerXML.class, xml, "uninstall"));
        assertEquals(original, content(xml));
    }

    @Test
    void tomcatUsersXmlAddsRoleAndUsersAndTakesThemBack() throws Exception {
        Path xml = dir.resolve("tomcat-users.xml");
        Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tomcat-users>\n"
                + "  <user username=\"tomcat\" password=\"tomcat\" roles=\"manager-gui\"/>\n</tomcat-users>\n");
        String original = content(xml);

        // Arguments after the mode are the user name, the password (scrambled here) and the role
        // name.
        assertEquals(0, run(TomcatAugmentTomcatUsersXML.class, xml, "install", "acadmin", SCRAMBLED, "appcenteradmin"));
        String installed = Files.readString(xml);
        assertTrue(installed.contains("<role rolename=\"appcenteradmin\"/>"));
        assertTrue(installed.contains("<user username=\"acadmin\" password=\"s3cret!\" roles=\"appcenteradmin\"/>"));
        // The users with fixed passwords get no role.
        assertTrue(installed.contains("<user username=\"demo\" password=\"demo\"/>"));
        assertTrue(installed.contains("<user username=\"guest\" password=\"guest\"/>"));

        // A second install with a new plain password replaces the user's password. The role
        // element is still written only once.
        assertEquals(0, run(TomcatAugmentTomcatUsersXML.class, xml, "install", "acadmin", "plainpw", "appcenteradmin"));
        String again = Files.readString(xml);
        assertTrue(again.contains("<user username=\"acadmin\" password=\"plainpw\" roles=\"appcenteradmin\"/>"));
        // Splitting with limit -1 keeps trailing empty parts, so part count minus one is the exact
        // number of matches.
        assertEquals(1, again.split("rolename=\"appcenteradmin\"", -1).length - 1);

        assertEquals(0, run(TomcatAugmentTomcatUsersXML.class, xml, "uninstall"));
        assertEquals(original, content(xml));
    }

    @Test
    void libertyServerXmlKeepsWebContainerOnSecondInstallAndTakesAllBack() throws Exception {
        Path xml = dir.resolve("server.xml");
        Files.writeString(xml, "<server description=\"new server\">\n    <featureManager>\n"
                + "        <feature>jsp-2.2</feature>\n    </featureManager>\n"
                + "    <httpEndpoint id=\"defaultHttpEndpoint\" httpPort=\"9080\"/>\n</server>\n");
        // The argument list holds DB2 and MySQL connection details, the Application Center
        // administrator and group, and three features. One feature, jsp-2.2, is already in the
        // file, and the empty string is passed where the MySQL data source takes a schema.
        String[] args = { "install", "Ralsalor server", "ralsalor.war", "/ralsalor", "Ralsalor Server",
            "ralsalor-lib.jar", "applicationcenter.war", "/applicationcenter", "Application Center", "derby.jar",
            "db2", "com.ibm.db2.jcc.DB2Driver", "localhost", "50000", "db2user", SCRAMBLED, "WRKLGHT", "WLSCHEMA",
            "jdbc/RalsalorDS", "WLREPORT", "WLRSCHEMA", "jdbc/RalsalorReportsDS", "mysql", "com.mysql.jdbc.Driver",
            "localhost", "3306", "acuser", "acplain", "APPCNTR", "", "jdbc/AppCenterDS", "acadmin", SCRAMBLED,
            "appcenteradmin", "appcentergroup", "jsp-2.2", "servlet-3.0", "jdbc-4.0" };

        assertEquals(0, run(WASLibertyAugmentServerXML.class, xml, args));
        String installed = Files.readString(xml);
        assertTrue(installed.contains("<feature>servlet-3.0</feature>"));
        // A feature that is already present is not written a second time.
        assertEquals(1, installed.split("<feature>jsp-2.2</feature>", -1).length - 1);
        assertTrue(installed.contains("<tcpOptions soReuseAddr=\"true\"/>"));
        assertTrue(installed.contains("<webContainer invokeFlushAfterService=\"false\"/>"));
        assertTrue(installed.contains("<user name=\"acadmin\" password=\"s3cret!\"/>"));
        // Only the administrator is in the group that has the security role, not the user demo.
        assertTrue(installed.contains("<group name=\"appcentergroup\">\n            <member name=\"acadmin\"/>\n        </group>"));
        assertTrue(installed.contains("user=\"db2user\" password=\"s3cret!\" currentSchema=\"WLSCHEMA\""));
        // The MySQL data source line ends right after the password, which shows that the empty
        // schema argument adds no attribute.
        assertTrue(installed.contains("user=\"acuser\" password=\"acplain\"/>"));
        assertTrue(installed.contains("<library id=\"MySQLLib\">"));

        // Installing a second time leaves the file unchanged, webContainer element included.
        assertEquals(0, run(WASLibertyAugmentServerXML.class, xml, args));
        assertEquals(installed, Files.readString(xml));

        assertEquals(0, run(WASLibertyAugmentServerXML.class, xml, "uninstall"));
        String removed = Files.readString(xml);
        // After uninstall no installer marker remains. The features and elements the install added
        // are gone, but jsp-2.2 stays because it was there before.
        assertFalse(removed.contains("Ralsalor installer"));
        assertFalse(removed.contains("servlet-3.0") || removed.contains("tcpOptions") || removed.contains("webContainer"));
        assertTrue(removed.contains("<feature>jsp-2.2</feature>"));
    }
}
