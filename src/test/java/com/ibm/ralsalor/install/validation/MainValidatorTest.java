/*
 * Runs the launcher's validate() on user data filled directly into the profile, as a silent
 * install would, with no pages shown. complete() builds a temporary Tomcat folder and a launcher
 * whose data passes validation. Each test then changes one or more keys and checks the returned
 * status or the keys added during validation. With an older version passed as updateFrom,
 * validation also rewrites post-install.xml under the install location.
 */
package com.ibm.ralsalor.install.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.launcher.PanelLauncher;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.database.DerbyUtil;
import com.ibm.ralsalor.install.panel.Ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MainValidator on a silent install's user data, and UpgradeHack behind it. */
class MainValidatorTest {

	@TempDir
	Path tmp;

	/** A silent install (or, with updateFrom, an update) with a complete set of user data. */
	private PanelLauncher complete(String updateFrom) throws Exception {
		// The Tomcat folder needs only conf/tomcat-users.xml here; tmp itself lacks that file,
		// which is why wrongValuesFail uses it as an invalid folder.
		Path tomcat = tmp.resolve("tomcat");
		Files.createDirectories(tomcat.resolve("conf"));
		Files.writeString(tomcat.resolve("conf/tomcat-users.xml"), "<tomcat-users/>");
		// Installs into tmp/install; a null updateFrom means a fresh install, otherwise the
		// version being updated from.
		PanelLauncher launcher = PanelLauncher.forOffering(tmp.resolve("install").toString(), "6.0.0", updateFrom);
		Map<String, String> data = launcher.getPanelData().getProfile().getUserData();
		data.put("user.appserver.selection", "tomcat");
		data.put("user.appserver.tomcat.installdir", tomcat.toString());
		data.put("user.appserver.was85liberty.preinstalled", "false");
		data.put("user.database.selection", "derby");
		data.put("user.database.preinstalled", "false");
		data.put("user.database.mysql.password", "secret");
		// Both empty: neither a single user nor a group owns the writable data, while validation
		// rejects both being set.
		data.put("user.writable.data.user", "");
		data.put("user.writable.data.group2", "");
		return launcher;
	}

	@Test
	void completeSilentInstallPassesWithDerivedKeys() throws Exception {
		PanelLauncher launcher = complete(null);
		IStatus status = launcher.validate();
		assertTrue(status.isOK(), status.getMessage());
		// password2 is derived from the MySQL password through Util.unclear, and the Derby data
		// folder is filled with its default.
		assertEquals(Util.unclear("secret"), Ui.userData(launcher, "user.database.mysql.password2"));
		assertEquals(DerbyUtil.getDefaultDerbyDataDir(), Ui.userData(launcher, "user.database.derby.datadir"));
	}

	@Test
	void missingValueFailsAndDerivedKeysAreTakenBack() throws Exception {
		PanelLauncher launcher = complete(null);
		// With a required key removed, the error names that key and the derived password2 is no
		// longer present in the data.
		launcher.getPanelData().getProfile().removeUserData("user.database.preinstalled");
		IStatus status = launcher.validate();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.preinstalled"), status.getMessage());
		assertNull(Ui.userData(launcher, "user.database.mysql.password2"));
	}

	@Test
	void wrongValuesFail() throws Exception {
		PanelLauncher launcher = complete(null);
		// A selection value outside the accepted ones is reported with both the key and the value.
		launcher.getPanelData().getProfile().setUserData("user.database.selection", "sybase");
		assertEquals(MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.selection", "sybase"), launcher.validate().getMessage());

		launcher = complete(null);
		launcher.getPanelData().getProfile().setUserData("user.appserver.tomcat.installdir", tmp.toString());
		assertEquals(MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.appserver.tomcat.installdir", tmp.toString(),
				MessageFormat.format(Messages.TomcatUtil_VE_directory_invalid_FMT, "Apache Tomcat")), launcher.validate().getMessage());

		launcher = complete(null);
		// Both set: the error names the two keys in the order user, then group2.
		launcher.getPanelData().getProfile().setUserData("user.writable.data.user", "nobody");
		launcher.getPanelData().getProfile().setUserData("user.writable.data.group2", "adm");
		assertEquals(MessageFormat.format(Messages.MainValidator_parameters_both_nonempty_FMT, "user.writable.data.user", "user.writable.data.group2"), launcher.validate().getMessage());
	}

	@Test
	void mysqlWithAWrongPasswordIsNotAccessible() throws Exception {
		PanelLauncher launcher = complete(null);
		Map<String, String> data = launcher.getPanelData().getProfile().getUserData();
		// Switches to an existing MySQL server with the admin account but keeps the password
		// "secret" from complete(), which is not that account's password. Access to the first
		// database, WRKLGHT, is therefore denied.
		data.put("user.database.selection", "mysql");
		data.put("user.database.preinstalled", "true");
		data.put("user.database.mysql.host", "127.0.0.1");
		data.put("user.database.mysql.port", "3306");
		data.put("user.database.mysql.driver", Ui.mysqlDriverJar());
		data.put("user.database.mysql.username", "ralsalor_admin");
		IStatus status = launcher.validate();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().startsWith(MessageFormat.format(Messages.MainValidator_database_not_accessible_FMT, "WRKLGHT", "jdbc:mysql://127.0.0.1:3306/WRKLGHT", "java.sql.SQLException: Access denied")), status.getMessage());
	}

	@Test
	void upgradeFromVersion5FixesThePostInstallFile() throws Exception {
		// Updating from 5.0.6.20130311 validates without touching the file, as the next assertion
		// checks.
		PanelLauncher launcher = complete("5.0.6.20130311");
		Path postInstall = tmp.resolve("install/RalsalorServer/post-install.xml");
		Files.createDirectories(postInstall.getParent());
		Files.writeString(postInstall, "<project>\n  <delete dir=\"install\"/>\n  <echo/>\n</project>\n");
		// 5.0.6 restores its bundled files, none of which is packaged here: they are passed by.
		assertTrue(launcher.validate().isOK());
		assertEquals("<project>\n  <delete dir=\"install\"/>\n  <echo/>\n</project>\n", Files.readString(postInstall));

		// The same tmp folder is reused, so the file written above is now rewritten: updating from
		// 5.0.1 removes its delete line and leaves no .fix file behind.
		launcher = complete("5.0.1");
		IStatus status = launcher.validate();
		assertTrue(status.isOK(), status.getMessage());
		assertEquals("<project>\n  <echo/>\n</project>\n", Files.readString(postInstall));
		assertFalse(Files.exists(tmp.resolve("install/RalsalorServer/post-install.xml.fix")));
	}

	@Test
	void upgradeWithoutPostInstallFileFails() throws Exception {
		// tmp is new for this test, so no post-install.xml exists and the 5.0.1 update cannot
		// rewrite it.
		IStatus status = complete("5.0.1").validate();
		assertEquals(Messages.MainValidator_upgrade_fix_failed, status.getMessage());
	}
}
