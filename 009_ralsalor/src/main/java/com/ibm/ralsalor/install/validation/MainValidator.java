/*
 * Checks the user data of a profile job before it installs, modifies or updates, and fills in
 * values that later steps need. validateUserData first decides whether any profile job changes
 * features at all. Only then does validateUserDataWhileInstalling read every user.* key through
 * the shared ProfileJobData. It writes back derived keys such as the password2 values, group2, the
 * Derby data directory, the WAS serial and the Liberty backup settings, then checks the
 * application server, database and writable-data settings in a fixed order and returns the first
 * error as an IStatus. Warnings never fail validation and are printed to standard output only when
 * no workbench UI is running. For non-install jobs that pass the checks, it can also fix up old
 * versions and zip the embedded Liberty server before the job runs.
 */
package com.ibm.ralsalor.install.validation;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.ProfileJobData;
import com.ibm.ralsalor.install.common.UnixUtil;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.WindowsUtil;
import com.ibm.ralsalor.install.common.appserver.TomcatUtil;
import com.ibm.ralsalor.install.common.appserver.WASLibertyEmbeddedUtil;
import com.ibm.ralsalor.install.common.appserver.WASLibertyUtil;
import com.ibm.ralsalor.install.common.appserver.WASUtil;
import com.ibm.ralsalor.install.common.database.DB2Util;
import com.ibm.ralsalor.install.common.database.DatabaseUtil;
import com.ibm.ralsalor.install.common.database.DerbyUtil;
import com.ibm.ralsalor.install.common.database.IDatabaseNames;
import com.ibm.ralsalor.install.common.database.MySQLUtil;
import com.ibm.ralsalor.install.common.database.OracleUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * Validator plugged into the agent's user-data validation; its whole state is the PLUGIN_ID
 * constant, and each call reads and writes user data through ProfileJobData rather than through
 * the Map argument it receives.
 */
public class MainValidator extends UserDataValidator {

	/**
	 * Plug-in id passed to every Status this class creates, so that each error can be traced to
	 * this plug-in.
	 */
	private static final String PLUGIN_ID = "com.ibm.ralsalor.install"; 
	
	/**
	 * Returns false for every map, so this validator never asks to have its validation skipped;
	 * the decision whether to check anything is made inside validateUserData instead.
	 */
	@SuppressWarnings("rawtypes")
	public boolean shouldSkipValidation(Map userData) {
		return false; // do not skip validation
	}

	
	/**
	 * Gets the ICustomPanelData from the adaptable, returns OK at once when no job changes
	 * features, and otherwise delegates to validateUserDataWhileInstalling. The Map argument
	 * itself is not read; all values come from ProfileJobData.
	 */
	@SuppressWarnings("rawtypes")
	public IStatus validateUserData(Map userData) {
		// check if some job is installing or modifying or updating features; if not, skip checks
		ICustomPanelData data = (ICustomPanelData) getAdaptable().getAdapter(ICustomPanelData.class);

		boolean isInstalling = false;

		// One installing, modifying or updating job is enough to require the checks, so the loop
		// stops at the first match; an empty job list leaves isInstalling false.
		for (IAgentJob job : data.getProfileJobs()) {
			if (job.isInstall() || job.isModify() || job.isUpdate()) {
				isInstalling = true;
				break;
			}
		}

		// Uninstall-only runs, or runs with no jobs, pass without any check and without any user
		// data being derived or written.
		if (!isInstalling)
			return Status.OK_STATUS;

		// The checks write derived keys through setUserData before many of their failure returns,
		// so a non-OK result triggers revert on the same ProfileJobData instance those writes went
		// to.
		IStatus status = validateUserDataWhileInstalling(data);
		if (!status.isOK()) {
			ProfileJobData.get(data).revert();
		}
		return status;
	}
	

	/**
	 * Runs the checks in order and stops at the first failure. The keys are read once into locals,
	 * which are snapshots: whenever a key is written with setUserData, the matching local is read
	 * again right away, so later checks see the stored value and not the stale one.
	 */
	private IStatus validateUserDataWhileInstalling(ICustomPanelData data) {
		IProfile profile = data.getProfile();
		ProfileJobData pjd = ProfileJobData.get(data);
		String appserver_selection = pjd.getUserData("user.appserver.selection");
		String appserver_was_installdir = pjd.getUserData("user.appserver.was.installdir");
		String appserver_was_profile = pjd.getUserData("user.appserver.was.profile");
		String appserver_was_cell = pjd.getUserData("user.appserver.was.cell");
		String appserver_was_node = pjd.getUserData("user.appserver.was.node");
		String appserver_was_scope = pjd.getUserData("user.appserver.was.scope");

		// Only used for appserver_was_scope.equals("server"), i.e., standalone server.
		String appserver_was_serverInstance = pjd.getUserData("user.appserver.was.serverInstance");
		
		String appserver_was_nd_cluster = pjd.getUserData("user.appserver.was.nd.cluster");
		String appserver_was_nd_node = pjd.getUserData("user.appserver.was.nd.node");
		String appserver_was_nd_server = pjd.getUserData("user.appserver.was.nd.server");
		String appserver_was_admin_name = pjd.getUserData("user.appserver.was.admin.name");
		String appserver_was_admin_password1 = pjd.getUserData("user.appserver.was.admin.password");
		String appserver_was_admin_password2 = pjd.getUserData("user.appserver.was.admin.password2");
		String appserver_was_appcenteradmin_password = pjd.getUserData("user.appserver.was.appcenteradmin.password");
		String appserver_was_serial = pjd.getUserData("user.appserver.was.serial");
		String appserver_was85liberty_preinstalled = pjd.getUserData("user.appserver.was85liberty.preinstalled");
		String appserver_was85liberty_installdir = pjd.getUserData("user.appserver.was85liberty.installdir");
		// This single serverInstance_ key is checked for both Liberty paths: first by
		// WASLibertyUtil for a preinstalled Liberty, and again by WASUtil once that selection has
		// been rewritten to "was".
		String appserver_was85liberty_serverInstance_ = pjd.getUserData("user.appserver.was85liberty.serverInstance_");
		String appserver_was85liberty_backup_file = pjd.getUserData("user.appserver.was85liberty.backup.file");
		String appserver_was85liberty_backup_restore = pjd.getUserData("user.appserver.was85liberty.backup.restore");
		String appserver_tomcat_installdir = pjd.getUserData("user.appserver.tomcat.installdir");
		String database_selection = pjd.getUserData("user.database.selection");
		String database_preinstalled = pjd.getUserData("user.database.preinstalled");
		String database_derby_datadir = pjd.getUserData("user.database.derby.datadir");
		String database_db2_host = pjd.getUserData("user.database.db2.host");
		String database_db2_port = pjd.getUserData("user.database.db2.port");
		String database_db2_driver = pjd.getUserData("user.database.db2.driver");
		String database_db2_username = pjd.getUserData("user.database.db2.username");
		String database_db2_password1 = pjd.getUserData("user.database.db2.password");
		String database_db2_password2 = pjd.getUserData("user.database.db2.password2");
		String database_mysql_host = pjd.getUserData("user.database.mysql.host");
		String database_mysql_port = pjd.getUserData("user.database.mysql.port");
		String database_mysql_driver = pjd.getUserData("user.database.mysql.driver");
		String database_mysql_username = pjd.getUserData("user.database.mysql.username");
		String database_mysql_password1 = pjd.getUserData("user.database.mysql.password");
		String database_mysql_password2 = pjd.getUserData("user.database.mysql.password2");
		String database_oracle_host = pjd.getUserData("user.database.oracle.host");
		String database_oracle_port = pjd.getUserData("user.database.oracle.port");
		String database_oracle_driver = pjd.getUserData("user.database.oracle.driver");
		String database_oracle_username = pjd.getUserData("user.database.oracle.username");
		String database_oracle_username_jdbc = pjd.getUserData("user.database.oracle.username.jdbc");
		String database_oracle_password1 = pjd.getUserData("user.database.oracle.password");
		String database_oracle_password2 = pjd.getUserData("user.database.oracle.password2");
		String writable_data_user = pjd.getUserData("user.writable.data.user");
		String writable_data_group1 = pjd.getUserData("user.writable.data.group");
		String writable_data_group2 = pjd.getUserData("user.writable.data.group2");

		// A preinstalled WAS Liberty is handled as "was" with the "Liberty" profile.
		if (appserver_selection != null && appserver_selection.equals("was85liberty") &&
			appserver_was85liberty_preinstalled != null && appserver_was85liberty_preinstalled.equals("true")) {
			
			// A null or empty install directory is reported as not specified before the directory
			// itself is inspected; WASLibertyUtil returns null for a valid directory, or a reason
			// text that is placed in the error message.
			if (appserver_was85liberty_installdir == null || appserver_was85liberty_installdir.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was85liberty.installdir"));
			}
			String message = WASLibertyUtil.isWASLibertyInstallationDirectory(appserver_was85liberty_installdir);
			if (message != null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.appserver.was85liberty.installdir", appserver_was85liberty_installdir, message));
			}
			// The server name is only checked against the install directory after that directory
			// is known to be valid, which is why these checks come in this order.
			if (appserver_was85liberty_serverInstance_ == null || appserver_was85liberty_serverInstance_.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was85liberty.serverInstance_"));
			}
			if (!WASLibertyUtil.isWASLibertyServerName(appserver_was85liberty_serverInstance_, appserver_was85liberty_installdir)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.appserver.was85liberty.serverInstance_", appserver_was85liberty_serverInstance_));
			}
			
			// From here on a preinstalled Liberty goes through the "was" branch below with profile
			// "Liberty", so the WAS install-directory check and the Liberty server-name check
			// there apply to it as well.
			pjd.setUserData("user.appserver.selection", "was");
			pjd.setUserData("user.asChoosen", "was");
			pjd.setUserData("user.appserver.was.profile", "Liberty");
			pjd.setUserData("user.appserver.was.installdir", appserver_was85liberty_installdir);
			
			// Reloads the locals that the rewrite just changed; without this the selection checks
			// below would still see "was85liberty".
			appserver_selection = pjd.getUserData("user.appserver.selection");
			appserver_was_profile = pjd.getUserData("user.appserver.was.profile");
			appserver_was_installdir = pjd.getUserData("user.appserver.was.installdir");
		}

		// Runs only when password1 is given and password2 is not. For an install job, password1
		// stays as given. For other jobs the dangling else binds to the inner if: password1 is
		// replaced by the fixed mask string only when neither the old nor the new server version
		// has clear passwords, and otherwise the given value is stored again. In every case
		// password2 becomes Util.unclear of the original password1.
		if (database_db2_password2 == null && database_db2_password1 != null) {
			// The user does not know that there is a password2 key as well as a password1 key.
			// Derive password2 from password1.
			if (!Util.isInstallJob(data))
				if (! Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data)) &&
				    ! Util.hasClearPasswords(Util.getNewRalsalorServerVersion(data)))
					pjd.setUserData("user.database.db2.password", "********");
				else
					pjd.setUserData("user.database.db2.password", database_db2_password1);
			// Uses the local value read before any masking, so password2 is derived from what the
			// user gave even when password1 has just been overwritten with the mask.
			pjd.setUserData("user.database.db2.password2", Util.unclear(database_db2_password1));
			// Both locals are reloaded, because the DB2 checks further down read password2 and
			// would otherwise still see null.
			database_db2_password1 = pjd.getUserData("user.database.db2.password");
			database_db2_password2 = pjd.getUserData("user.database.db2.password2");
		}

		// Same derivation as for DB2: password1 may be masked on non-install jobs, and password2
		// is always derived from the original password1 value.
		if (database_mysql_password2 == null && database_mysql_password1 != null) {
			// The user does not know that there is a password2 key as well as a password1 key.
			// Derive password2 from password1.
			if (!Util.isInstallJob(data))
				if (! Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data)) &&
				    ! Util.hasClearPasswords(Util.getNewRalsalorServerVersion(data)))
					pjd.setUserData("user.database.mysql.password", "********");
				else
					pjd.setUserData("user.database.mysql.password", database_mysql_password1);
			pjd.setUserData("user.database.mysql.password2", Util.unclear(database_mysql_password1));
			database_mysql_password1 = pjd.getUserData("user.database.mysql.password");
			database_mysql_password2 = pjd.getUserData("user.database.mysql.password2");
		}

		// Same derivation for the Oracle keys; the Oracle connection check later depends on
		// password2 being set here when only password1 was given.
		if (database_oracle_password2 == null && database_oracle_password1 != null) {
			// The user does not know that there is a password2 key as well as a password1 key.
			// Derive password2 from password1.
			if (!Util.isInstallJob(data))
				if (! Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data)) &&
				    ! Util.hasClearPasswords(Util.getNewRalsalorServerVersion(data)))
					pjd.setUserData("user.database.oracle.password", "********");
				else
					pjd.setUserData("user.database.oracle.password", database_oracle_password1);
			pjd.setUserData("user.database.oracle.password2", Util.unclear(database_oracle_password1));
			database_oracle_password1 = pjd.getUserData("user.database.oracle.password");
			database_oracle_password2 = pjd.getUserData("user.database.oracle.password2");
		}

		// Same derivation for the WAS admin password; the required check on admin.password2 in the
		// WAS branch runs after this, so giving only password1 satisfies it.
		if (appserver_was_admin_password2 == null && appserver_was_admin_password1 != null) {
			// The user might not know that there is a password2 key as well as a password1 key.
			// Derive password2 from password1.
			if (!Util.isInstallJob(data))
				if (! Util.hasClearPasswords(Util.getOldRalsalorServerVersion(data)) &&
				    ! Util.hasClearPasswords(Util.getNewRalsalorServerVersion(data)))
					pjd.setUserData("user.appserver.was.admin.password", "********");
				else
					pjd.setUserData("user.appserver.was.admin.password", appserver_was_admin_password1);
			pjd.setUserData("user.appserver.was.admin.password2", Util.unclear(appserver_was_admin_password1));
			appserver_was_admin_password1 = pjd.getUserData("user.appserver.was.admin.password");
			appserver_was_admin_password2 = pjd.getUserData("user.appserver.was.admin.password2");
		}

		// group2 is copied from group1 only on non-Windows systems (separator not a backslash),
		// only for jobs that are not installs, and only when group2 is missing. In every other
		// case a missing group2 is reported as an error near the end of the checks.
		if (writable_data_group2 == null && writable_data_group1 != null && File.separatorChar != '\\' && !Util.isInstallJob(data)) {
			Version oldVersion = Util.getOldRalsalorServerVersion(data);
			// A null old version is passed straight to hasBrokenMultiUserMode; whether to copy
			// depends entirely on its answer.
			if (Util.hasBrokenMultiUserMode(oldVersion)) {
				// The user might not know that there is a group2 key as well as a group1 key.
				// Take group2 from group1.
				pjd.setUserData("user.writable.data.group2", writable_data_group1);
				writable_data_group2 = pjd.getUserData("user.writable.data.group2");
			}
		}
		
		// Use the given Derby data directory, or the default one if none is given.
		if (database_selection != null && database_selection.equals("derby")) {
			// A given directory is passed to tryEnsureDerbyDataDir before the selection itself is
			// checked. A missing one is replaced by the default and stored, so the
			// required-directory check further down can only fail for an empty value.
			if (database_derby_datadir != null) {
				DerbyUtil.tryEnsureDerbyDataDir(database_derby_datadir);
			} else {
				pjd.setUserData("user.database.derby.datadir", DerbyUtil.getDefaultDerbyDataDir());
				database_derby_datadir = pjd.getUserData("user.database.derby.datadir");
			}
		}
		
		// The serial is generated only for a non-Liberty WAS profile, and before the
		// required-serial check in the WAS branch, so that check only fails when no serial can be
		// stored.
		if (appserver_selection != null && appserver_selection.equals("was") && appserver_was_profile != null && !appserver_was_profile.equals("Liberty")) {
			if (appserver_was_serial == null) {
				// Generate a serial number for the profile.
				pjd.setUserData("user.appserver.was.serial", WASUtil.randomSerial());
				appserver_was_serial = pjd.getUserData("user.appserver.was.serial");
			}
		}

		// After the Liberty rewrite above, a preinstalled Liberty arrives here as "was"; only
		// "was85liberty" without preinstallation keeps that value. Any value outside the four
		// accepted ones is rejected with the value in the message.
		if (appserver_selection == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.selection"));
		} else if (appserver_selection.equals("none") || appserver_selection.equals("tomcat") || appserver_selection.equals("was") || appserver_selection.equals("was85liberty")) {
			// OK
		} else {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.appserver.selection", appserver_selection));
		}

		// WAS branch: the install directory is required and must pass isWASInstallationDirectory,
		// whose non-null result is a reason text; the profile is then required.
		if (appserver_selection.equals("was")) {
			if (appserver_was_installdir == null || appserver_was_installdir.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.installdir"));
			}
			
			{
				String message = WASUtil.isWASInstallationDirectory(appserver_was_installdir);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.appserver.was.installdir", appserver_was_installdir, message));
				}
			}
			
			if (appserver_was_profile == null || appserver_was_profile.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.profile"));
			}

			// A Liberty profile needs only a server name that WASUtil accepts for the install
			// directory; the cell, node, admin, scope, serial and warning checks below are
			// skipped.
			if (appserver_was_profile.equals("Liberty")) {

				if (appserver_was85liberty_serverInstance_ == null || appserver_was85liberty_serverInstance_.equals("")) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was85liberty.serverInstance_"));
				}
				if (!WASUtil.isWASServerName(appserver_was85liberty_serverInstance_, appserver_was_installdir)) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.appserver.was85liberty.serverInstance_", appserver_was85liberty_serverInstance_));
				}

			} else {
				
				// A full WAS profile needs cell and node to be non-empty. The admin name and admin
				// password2 only have to be present (non-null), so an empty string passes those
				// two checks.
				if (appserver_was_cell == null || appserver_was_cell.equals("")) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.cell"));
				}
	
				if (appserver_was_node == null || appserver_was_node.equals("")) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.node"));
				}
				
				if (appserver_was_admin_name == null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.admin.name"));
				}
				
				if (appserver_was_admin_password2 == null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.admin.password2"));
				}
				
				// The scope must be one of five values: "server" for a standalone server, or one
				// of the four "nd-" scopes. Any other value, such as "cluster" without the prefix,
				// is rejected as invalid.
				if (appserver_was_scope == null || appserver_was_scope.equals("")) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.scope"));
				}
				if (appserver_was_scope.equals("server") ||
					appserver_was_scope.equals("nd-cell") ||
					appserver_was_scope.equals("nd-cluster") ||
					appserver_was_scope.equals("nd-node") ||
					appserver_was_scope.equals("nd-server")) {
					// OK
				} else {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.appserver.was.scope", appserver_was_scope));
				}
				
				// A standalone server also needs its server instance name, and the check fails
				// when WASUtil reports that server's class loader mode as parent first.
				if (appserver_was_scope.equals("server")) {
					
					if (appserver_was_serverInstance == null || appserver_was_serverInstance.equals("")) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.serverInstance"));
					}
					
					if (WASUtil.isClassLoaderModeAlwaysParentFirst(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_node, appserver_was_serverInstance)) {
						return new Status(IStatus.ERROR, PLUGIN_ID, Messages.WASUtil_VE_server_configured_to_parent_first);
					}

				} else {

					// Every "nd-" scope rejects Derby as the database choice, with Derby and
					// WebSphere named in the message.
					if (database_selection != null && database_selection.equals("derby")) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.WASSubPanel_VE_database_choice_incompatible_with_deployment_manager_FMT, "Apache Derby", "WebSphere"));
					}
					
				}
				
				// The scope decides which extra names are required: nd-cluster needs a cluster,
				// nd-node and nd-server need a node, and nd-server also needs a server. For
				// example, scope "nd-server" with node "n1" and no server fails on
				// user.appserver.was.nd.server.
				if (appserver_was_scope.equals("nd-cluster")) {
					if (appserver_was_nd_cluster == null || appserver_was_nd_cluster.equals("")) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.nd.cluster"));
					}
				}

				if (appserver_was_scope.equals("nd-node") ||
					appserver_was_scope.equals("nd-server")) {
					if (appserver_was_nd_node == null || appserver_was_nd_node.equals("")) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.nd.node"));
					}
				}
				
				if (appserver_was_scope.equals("nd-server")) {
					if (appserver_was_nd_server == null || appserver_was_nd_server.equals("")) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.nd.server"));
					}
					
					// For nd-server, the parent-first check uses the nd node and nd server instead
					// of the standalone node and instance that the "server" scope uses.
					if (WASUtil.isClassLoaderModeAlwaysParentFirst(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_nd_node, appserver_was_nd_server)) {
						return new Status(IStatus.ERROR, PLUGIN_ID, Messages.WASUtil_VE_server_configured_to_parent_first);
					}
				}
				
				// The app-center admin password and the serial must be present but may be empty;
				// these are the last required keys of the full WAS profile.
				if (appserver_was_appcenteradmin_password == null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.appcenteradmin.password"));
				}
				
				if (appserver_was_serial == null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was.serial"));
				}

				// Warnings are only printed in console mode.
				if (isUsingSWT()) {

					// IM mode

				} else {
					// Classic mode

					if (appserver_was_scope.equals("server")) {
						// Console-only warnings for a standalone server: missing file-system
						// permissions, and a server that is not the deployment manager on an
						// install that has one. They print and go on without failing.
						if (!WASUtil.hasFileSystemPermissions(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_node, appserver_was_serverInstance)) {
							String message = MessageFormat.format(Messages.WASUtil_VW_insufficient_permissions_FMT, appserver_was_serverInstance, appserver_was_installdir);
							System.out.println(Messages.MainValidator_warning);
							System.out.println(message);
						}
						if (WASUtil.hasWASDeploymentManager(new File(appserver_was_installdir))) {
							if (!WASUtil.isDeploymentManager(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_node, appserver_was_serverInstance)) {
								String message = MessageFormat.format(Messages.WASUtil_VW_managed_server_FMT, appserver_was_serverInstance);
								System.out.println(Messages.MainValidator_warning);
								System.out.println(message);
							}
						}
					}
					
					if (appserver_was_scope.equals("nd-cluster")) {
						// A cluster with zero configured members gives a warning rather than an
						// error.
						WASUtil.ClusterMember[] servers = WASUtil.getConfiguredClusterMembers(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_nd_cluster);
						if (servers.length == 0) {
							String message = MessageFormat.format(Messages.WASUtil_VW_cluster_contains_no_servers_FMT, appserver_was_nd_cluster);
							System.out.println(Messages.MainValidator_warning);
							System.out.println(message);
						}
					}
					
					if (appserver_was_scope.equals("nd-node")) {
						// Three tiers for a node: no servers gives one warning; exactly one server
						// that is the deployment manager gives another; otherwise a warning is
						// given only when no server remains once cluster members are left out. For
						// example, a node whose two servers are both cluster members gets the
						// third warning.
						String[] servers = WASUtil.getConfiguredServers(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_nd_node);
						if (servers.length == 0) {
							String message = MessageFormat.format(Messages.WASUtil_VW_node_contains_no_servers_FMT, appserver_was_nd_node);
							System.out.println(Messages.MainValidator_warning);
							System.out.println(message);
						} else if (servers.length == 1 && WASUtil.isDeploymentManager(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_nd_node, servers[0])) {
							String message = MessageFormat.format(Messages.WASUtil_VW_node_is_deployment_manager_FMT, appserver_was_nd_node);
							System.out.println(Messages.MainValidator_warning);
							System.out.println(message);
						} else {
							String[] servers2 = WASUtil.getConfiguredServersExcludingClusters(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_nd_node);
							if (servers2.length == 0) {
								String message = MessageFormat.format(Messages.WASUtil_VW_no_server_on_node_excluding_clusters_FMT, appserver_was_nd_node);
								System.out.println(Messages.MainValidator_warning);
								System.out.println(message);
							}
						}
					}
					
					if (appserver_was_scope.equals("nd-server")) {
						// A chosen nd server that is itself the deployment manager is only warned
						// about.
						if (WASUtil.isDeploymentManager(new File(appserver_was_installdir), appserver_was_profile, appserver_was_cell, appserver_was_nd_node, appserver_was_nd_server)) {
							String message = MessageFormat.format(Messages.WASUtil_VW_server_is_deployment_manager_FMT, appserver_was_nd_server);
							System.out.println(Messages.MainValidator_warning);
							System.out.println(message);
						}
					}

				}

			}
			
		}
		
		// This key is required for every application server selection, including "none" and
		// "tomcat", and must be exactly "true" or "false" (case-sensitive).
		if (appserver_was85liberty_preinstalled == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.was85liberty.preinstalled"));
		} else if (appserver_was85liberty_preinstalled.equals("true") || appserver_was85liberty_preinstalled.equals("false")) {
			// OK
		} else {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.appserver.was85liberty.preinstalled", appserver_was85liberty_preinstalled));
		}

		// Embedded WAS Liberty
		if (appserver_selection.equals("was85liberty") && appserver_was85liberty_preinstalled.equals("false")) {
			// Embedded Liberty only (selection still "was85liberty" and not preinstalled): the
			// profile install location must suit Liberty, and the backup settings are defaulted
			// here.
			if (!Util.isPossibleWASLibertyInstallDir(profile.getInstallLocation())) {
				return new Status(IStatus.ERROR, PLUGIN_ID, Messages.AppServerUtil_VE_installdir_invalid_for_WASLiberty);
			}
			// A missing backup file defaults to the path WASLibertyEmbeddedUtil derives from the
			// profile; the backup step at the end reads it back from this local.
			if (appserver_was85liberty_backup_file == null) {
				pjd.setUserData("user.appserver.was85liberty.backup.file", WASLibertyEmbeddedUtil.getLibertyServerBackupFile(profile).toString());
				appserver_was85liberty_backup_file = pjd.getUserData("user.appserver.was85liberty.backup.file");
			}
			if (appserver_was85liberty_backup_restore == null) {
				// Restore defaults to "false" for an install job and "true" otherwise, so an
				// update or modify takes the server backup at the end unless the user sets
				// "false".
				pjd.setUserData("user.appserver.was85liberty.backup.restore", Util.isInstallJob(data) ? "false" : "true");
				appserver_was85liberty_backup_restore = pjd.getUserData("user.appserver.was85liberty.backup.restore");
			}
			// A user-supplied restore value must be exactly "true" or "false"; for example "yes"
			// is rejected here before it can reach the backup step.
			if (appserver_was85liberty_backup_restore.equals("true") || appserver_was85liberty_backup_restore.equals("false")) {
				// OK
			} else {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.appserver.was85liberty.backup.restore", appserver_was85liberty_backup_restore));
			}
		}

		// Tomcat needs a non-empty directory that isTomcatInstallationDirectory accepts; a
		// non-null result is the reason text shown to the user.
		if (appserver_selection.equals("tomcat")) {
			if (appserver_tomcat_installdir == null || appserver_tomcat_installdir.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.tomcat.installdir"));
			}

			{
				String message = TomcatUtil.isTomcatInstallationDirectory(appserver_tomcat_installdir);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.appserver.tomcat.installdir", appserver_tomcat_installdir, message));
				}
			}

			// Disallow troublesome characters in the installation directory of Tomcat.
			{
				int flags = TomcatUtil.isPossibleTomcatInstallDir(appserver_tomcat_installdir);
				// Bit 1 of the flags is tolerated and any other bit fails: flags 0 or 1 pass,
				// while 2 or 3 are rejected as invalid characters.
				if ((flags & ~1) != 0) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.appserver.tomcat.installdir", appserver_tomcat_installdir, MessageFormat.format(Messages.TomcatUtil_VE_directory_has_invalid_chars_FMT, "Apache Tomcat")));
				}
			}
		}

		// The database selection must be one of five values; a null value is reported as not
		// specified, while an unknown value is reported as invalid.
		if (database_selection == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.selection"));
		} else if (database_selection.equals("none") || database_selection.equals("derby") || database_selection.equals("db2") || database_selection.equals("mysql") || database_selection.equals("oracle")) {
			// OK
		} else {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.selection", database_selection));
		}

		// The preinstalled flag is required for every database choice, including "none", and must
		// be exactly "true" or "false".
		if (database_preinstalled == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.preinstalled"));
		} else if (database_preinstalled.equals("true") || database_preinstalled.equals("false")) {
			// OK
		} else {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.preinstalled", database_preinstalled));
		}

		if (database_selection.equals("derby")) {
			// The Derby directory was defaulted earlier when missing, so only an empty value fails
			// here; isDerbyDataDir then returns a reason text for an unsuitable directory.
			if (database_derby_datadir == null || database_derby_datadir.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.derby.datadir"));
			}

			{
				String message = DerbyUtil.isDerbyDataDir(database_derby_datadir);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.derby.datadir", database_derby_datadir, message));
				}
			}
		}

		// Each client-server database is checked in the same order: the host must be present, pass
		// the immediate check and then the prolonged check; the port must be present and pass its
		// check; then host and port are checked together; then driver, user name and password; and
		// last a live connection.
		if (database_selection.equals("db2")) {
			if (database_db2_host == null || database_db2_host.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.db2.host"));
			}

			{
				String message = DatabaseUtil.validateHostNameImmediately(database_db2_host);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.db2.host", database_db2_host, message));
				}
			}

			{
				String message = DatabaseUtil.validateHostNameProlonged(database_db2_host);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.db2.host", database_db2_host, message));
				}
			}

			if (database_db2_port == null || database_db2_port.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.db2.port"));
			}

			{
				String message = DatabaseUtil.validatePortImmediately(database_db2_port);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.db2.port", database_db2_port, message));
				}
			}

			{
				// A failure of the combined check names both keys, using the combination message
				// instead of the single-parameter one.
				String message = DatabaseUtil.validateHostNameAndPortProlonged(database_db2_host, database_db2_port);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_combination_invalid_because_FMT, "user.database.db2.host", "user.database.db2.port", message));
				}
			}

			if (database_db2_driver == null || database_db2_driver.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.db2.driver"));
			}
			// The driver must be non-empty and accepted by isValidDB2DriverJar; the same path
			// later builds the class path for the connection test.
			if (!DB2Util.isValidDB2DriverJar(database_db2_driver)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.db2.driver", database_db2_driver));
			}

			if (database_db2_username == null || database_db2_username.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.db2.username"));
			}
			if (!DatabaseUtil.isValidUserName(database_db2_username)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.db2.username", database_db2_username));
			}

			// password2 is required even though password1 was used above to derive it; Util.clear
			// of password2 is the value used for the validity test, the connections and the
			// warnings, while error messages show password2 as stored.
			if (database_db2_password2 == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.db2.password2"));
			}
			String database_db2_password_escaped = Util.clear(database_db2_password2);
			if (!DB2Util.isValidPassword(database_db2_password_escaped)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.db2.password2", database_db2_password2));
			}

			// One class loader built from the driver class path serves every connection attempt in
			// the loop.
			File[] driverClassPath = DB2Util.getDriverClassPath(database_db2_driver);
			ClassLoader driverClassLoader = DatabaseUtil.createClassLoader(driverClassPath);
			// Tries one connection per name in DATABASE_NAMES with a trivial probe query; the
			// first name that fails ends validation, with that name, the JDBC URI and the reason
			// in the error.
			for (String databaseName : IDatabaseNames.DATABASE_NAMES) {
				String uri = DB2Util.getJDBCURI(database_db2_host, database_db2_port, databaseName);
				String message = DatabaseUtil.isConnectableToDatabase(uri, database_db2_username, database_db2_password_escaped, "com.ibm.db2.jcc.DB2Driver", driverClassLoader, "SELECT 1 FROM SYSIBM.SYSDUMMY1");
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_database_not_accessible_FMT, databaseName, uri, message));
				}
			}

			// Without a workbench UI, a password that isPasswordSuitableForBIRT objects to only
			// produces a printed warning; validation goes on.
			if (!isUsingSWT()) {	// classic mode only
				String message = DatabaseUtil.isPasswordSuitableForBIRT(database_db2_password_escaped);
				if (message != null) {
					System.out.println(Messages.MainValidator_warning);
					System.out.println(MessageFormat.format(Messages.MainValidator_parameter_warning_FMT, "user.database.db2.password2", message));
				}
			}

		}

		// MySQL follows the DB2 order step by step, with its own driver check, the driver class
		// com.mysql.jdbc.Driver and "SELECT 1" as the probe query.
		if (database_selection.equals("mysql")) {
			if (database_mysql_host == null || database_mysql_host.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.mysql.host"));
			}

			{
				String message = DatabaseUtil.validateHostNameImmediately(database_mysql_host);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.mysql.host", database_mysql_host, message));
				}
			}

			{
				String message = DatabaseUtil.validateHostNameProlonged(database_mysql_host);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.mysql.host", database_mysql_host, message));
				}
			}

			if (database_mysql_port == null || database_mysql_port.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.mysql.port"));
			}

			{
				String message = DatabaseUtil.validatePortImmediately(database_mysql_port);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.mysql.port", database_mysql_port, message));
				}
			}

			{
				String message = DatabaseUtil.validateHostNameAndPortProlonged(database_mysql_host, database_mysql_port);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_combination_invalid_because_FMT, "user.database.mysql.host", "user.database.mysql.port", message));
				}
			}

			if (database_mysql_driver == null || database_mysql_driver.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.mysql.driver"));
			}
			if (!MySQLUtil.isValidMySQLDriverJar(database_mysql_driver)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.mysql.driver", database_mysql_driver));
			}

			if (database_mysql_username == null || database_mysql_username.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.mysql.username"));
			}
			if (!DatabaseUtil.isValidUserName(database_mysql_username)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.mysql.username", database_mysql_username));
			}

			if (database_mysql_password2 == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.mysql.password2"));
			}

			// The cleared password may be empty and still pass if isValidPassword allows it; an
			// empty one only triggers the console warning below.
			String database_mysql_password_escaped = Util.clear(database_mysql_password2);
			if (!MySQLUtil.isValidPassword(database_mysql_password_escaped)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.mysql.password2", database_mysql_password2));
			}

			File[] driverClassPath = MySQLUtil.getDriverClassPath(database_mysql_driver);
			ClassLoader driverClassLoader = DatabaseUtil.createClassLoader(driverClassPath);
			for (String databaseName : IDatabaseNames.DATABASE_NAMES) {
				String uri = MySQLUtil.getJDBCURI(database_mysql_host, database_mysql_port, databaseName);
				String message = DatabaseUtil.isConnectableToDatabase(uri, database_mysql_username, database_mysql_password_escaped, "com.mysql.jdbc.Driver", driverClassLoader, "SELECT 1");
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_database_not_accessible_FMT, databaseName, uri, message));
				}
			}

			if (!isUsingSWT()) {	// classic mode only
				// Console-only warnings for MySQL: an empty password, a password that
				// isPasswordSuitableForBIRT objects to, and the max_allowed_packet check.
				if (database_mysql_password_escaped.isEmpty()) {
					System.out.println(Messages.MainValidator_warning);
					System.out.println(MessageFormat.format(Messages.MainValidator_parameter_warning_FMT, "user.database.mysql.password2", Messages.MySQLPropertiesSubPanel_VW_database_password_empty));
				}
				String message = DatabaseUtil.isPasswordSuitableForBIRT(database_mysql_password_escaped);
				if (message != null) {
					System.out.println(Messages.MainValidator_warning);
					System.out.println(MessageFormat.format(Messages.MainValidator_parameter_warning_FMT, "user.database.mysql.password2", message));
				}

				{
					// Warn about an unsuitable value of the MySQL "max_allowed_packet" variable.
					MySQLUtil.VariableCheckResult checkResult = MySQLUtil.checkMaxAllowedPacket(database_mysql_username, database_mysql_password_escaped, database_mysql_host, database_mysql_port, driverClassLoader);
					// A null result or a null message means there is nothing to warn about;
					// otherwise the message is formatted with its args, and each documentation URL
					// is printed on its own line.
					if (checkResult != null && checkResult.message != null) {
						System.out.println(Messages.MainValidator_warning);
						System.out.println(MessageFormat.format(checkResult.message, checkResult.args));
						for (String s : checkResult.documentationURLs) {
							System.out.println(s);
						}
					}
				}
			}

		}

		// Oracle follows the same order, with its own user-name rule and an extra key that must
		// match the user name as stored for JDBC.
		if (database_selection.equals("oracle")) {
			if (database_oracle_host == null || database_oracle_host.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.oracle.host"));
			}

			{
				String message = DatabaseUtil.validateHostNameImmediately(database_oracle_host);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.oracle.host", database_oracle_host, message));
				}
			}

			{
				String message = DatabaseUtil.validateHostNameProlonged(database_oracle_host);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.oracle.host", database_oracle_host, message));
				}
			}

			if (database_oracle_port == null || database_oracle_port.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.oracle.port"));
			}

			{
				String message = DatabaseUtil.validatePortImmediately(database_oracle_port);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.database.oracle.port", database_oracle_port, message));
				}
			}

			{
				String message = DatabaseUtil.validateHostNameAndPortProlonged(database_oracle_host, database_oracle_port);
				if (message != null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_combination_invalid_because_FMT, "user.database.oracle.host", "user.database.oracle.port", message));
				}
			}

			if (database_oracle_driver == null || database_oracle_driver.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.oracle.driver"));
			}
			if (!OracleUtil.isValidOracleDriverJar(database_oracle_driver)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.oracle.driver", database_oracle_driver));
			}

			if (database_oracle_username == null || database_oracle_username.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.oracle.username"));
			}
			if (!OracleUtil.isValidUserName(database_oracle_username)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.oracle.username", database_oracle_username));
			}
			
			if (database_oracle_username_jdbc == null || database_oracle_username_jdbc.equals("")) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.oracle.username.jdbc"));
			}
			// Verify that the JDBC username is the expected one
			String database_oracle_username_jdbc_expected = OracleUtil.protectUserName(database_oracle_username);
			// The JDBC user name must equal protectUserName applied to the plain user name; the
			// error shows both the given value and the expected one, so the user can copy the
			// correct value.
			if (!database_oracle_username_jdbc.equals(database_oracle_username_jdbc_expected)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_correct_FMT, "user.database.oracle.username.jdbc", database_oracle_username_jdbc, database_oracle_username_jdbc_expected));
			}
			
			if (database_oracle_password2 == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.database.oracle.password2"));
			}
			String database_oracle_password_escaped = Util.clear(database_oracle_password2);
			if (!OracleUtil.isValidPassword(database_oracle_password_escaped)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_FMT, "user.database.oracle.password2", database_oracle_password2));
			}
			
			File[] driverClassPath = OracleUtil.getDriverClassPath(database_oracle_driver);
			ClassLoader driverClassLoader = DatabaseUtil.createClassLoader(driverClassPath);
			for (String databaseName : IDatabaseNames.DATABASE_NAMES) {
				String uri = OracleUtil.getJDBCURI(database_oracle_host, database_oracle_port, databaseName);
				// The connection logs in with the protected user name, which is the same value
				// just required for the jdbc key.
				String connectionUserName = OracleUtil.protectUserName(database_oracle_username);
				String message = DatabaseUtil.isConnectableToDatabase(uri, connectionUserName, database_oracle_password_escaped, "oracle.jdbc.OracleDriver", driverClassLoader, "SELECT 1 FROM DUAL");
				if (message != null) {
					// On a login failure, hint at the upper-case user name if that one works.
					if (message.startsWith("java.sql.SQLException: ORA-01017: ")) {
						// Upper-casing uses Locale.US so that the result does not depend on the
						// default locale; a name that is already upper case, such as "APP", gets
						// no second attempt.
						String uppercaseUserName = database_oracle_username.toUpperCase(Locale.US);
						if (!uppercaseUserName.equals(database_oracle_username)) {
							String connectionUppercaseUserName = OracleUtil.protectUserName(uppercaseUserName);
							// The hint is added only when a second connection with the protected
							// upper-case name succeeds; for example "app" failing with ORA-01017
							// while "APP" connects adds the hint, and the error is returned either
							// way.
							if (DatabaseUtil.isConnectableToDatabase(uri, connectionUppercaseUserName, database_oracle_password_escaped, "oracle.jdbc.OracleDriver", driverClassLoader, "SELECT 1 FROM DUAL") == null) {
								message += "\n" + MessageFormat.format(Messages.OracleUtil_meant_uppercase_user_name_FMT, uppercaseUserName);
							}
						}
					}
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_database_not_accessible_FMT, databaseName, uri, message));
				}
			}

			if (!isUsingSWT()) {	// classic mode only
				String message = DatabaseUtil.isPasswordSuitableForBIRT(database_oracle_password_escaped);
				if (message != null) {
					System.out.println(Messages.MainValidator_warning);
					System.out.println(MessageFormat.format(Messages.MainValidator_parameter_warning_FMT, "user.database.oracle.password2", message));
				}
			}

		}
		
		// The writable-data user and group2 must both be present; an empty string is allowed and
		// means that setting is not used.
		if (writable_data_user == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.writable.data.user"));
		}
		if (writable_data_group2 == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.writable.data.group2"));
		}
		
		// At most one of the two may be non-empty: user "" with group2 "staff" passes, user "svc"
		// with group2 "" passes, both empty passes, and both non-empty fails.
		if (!writable_data_user.isEmpty() && !writable_data_group2.isEmpty()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameters_both_nonempty_FMT, "user.writable.data.user", "user.writable.data.group2"));
		}
		
		if (!writable_data_user.isEmpty()) {
			// A backslash as the file separator selects the Windows checks; every other system
			// gets the Unix user check.
			if (File.separatorChar == '\\') {
				{
					// The domain part is everything before the first \ character.
					// If the \ character is missing, only the user name is provided, so the domain is empty.
					String windowsDomain = writable_data_user.substring(0, Math.max(writable_data_user.indexOf('\\'), 0));
					if (!windowsDomain.equals("")) {
						// Boolean.FALSE.equals rejects only a definite false; a null result from
						// WindowsUtil lets the value through.
						if (Boolean.FALSE.equals(WindowsUtil.isValidWindowsDomain(windowsDomain))) {
							return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.writable.data.user", writable_data_user, Messages.MultiUserUtil_VE_invalid_windows_domain));
						}
					}
				}
				{
					// The full value, domain part included, is passed to isValidWindowsUser, and
					// again only a definite false fails.
					if (Boolean.FALSE.equals(WindowsUtil.isValidWindowsUser(writable_data_user))) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.writable.data.user", writable_data_user, Messages.MultiUserUtil_VE_invalid_windows_user_name));
					}
				}
			} else {
				// On Unix the user must pass isValidUnixUser, which returns a plain boolean, so
				// there is no undecided case.
				if (!UnixUtil.isValidUnixUser(writable_data_user)) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.writable.data.user", writable_data_user, Messages.MultiUserUtil_VE_invalid_unix_user_name));
				}
				if (!isUsingSWT()) {	// classic mode only
					// Choosing "root" is only warned about, and only in console mode when the
					// installer itself runs as the super user.
					if (UnixUtil.isSuperUser()) {
						if (writable_data_user.equals("root")) {
							String message = MessageFormat.format(Messages.MultiUserUtil_VW_dangerous_unix_user_name_FMT, "root");
							System.out.println(Messages.MainValidator_warning);
							System.out.println(MessageFormat.format(Messages.MainValidator_parameter_warning_FMT, "user.writable.data.user", message));
						}
					}
				}
			}
		}
		
		if (!writable_data_group2.isEmpty()) {
			// The group value gets the same Windows domain and name checks as the user value, with
			// isValidWindowsGroup for the name.
			if (File.separatorChar == '\\') {
				{
					// The domain part is everything before the first \ character.
					// If the \ character is missing, only the group name is provided, so the domain is empty.
					String windowsDomain = writable_data_group2.substring(0, Math.max(writable_data_group2.indexOf('\\'), 0));
					if (!windowsDomain.equals("")) {
						if (Boolean.FALSE.equals(WindowsUtil.isValidWindowsDomain(windowsDomain))) {
							return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.writable.data.group2", writable_data_group2, Messages.MultiUserUtil_VE_invalid_windows_domain));
						}
					}
				}
				{
					if (Boolean.FALSE.equals(WindowsUtil.isValidWindowsGroup(writable_data_group2))) {
						return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.writable.data.group2", writable_data_group2, Messages.MultiUserUtil_VE_invalid_windows_group_name));
					}
				}
			} else {
				// On Unix, group2 must pass isValidUnixGroup; there is no console warning for
				// groups.
				if (!UnixUtil.isValidUnixGroup(writable_data_group2)) {
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_parameter_value_invalid_because_FMT, "user.writable.data.group2", writable_data_group2, Messages.MultiUserUtil_VE_invalid_unix_group_name));
				}
			}
		}

		// Remove a stale server_backup.properties file; it is written again below when a backup is made.
		File serverBackupProperties = new File(profile.getInstallLocation() + "/RalsalorServer/server_backup.properties");
		{
			// The file is deleted on every run that reaches here, install jobs included, so one is
			// present afterwards only when the backup below writes it anew.
			if (serverBackupProperties.exists()) {
				serverBackupProperties.delete();
			}
		}
		
		// The remaining steps touch existing files and run only for jobs that are not fresh
		// installs.
		if (!Util.isInstallJob(data)) {
			
			Version oldVersion = Util.getOldRalsalorServerVersion(data);
			
			// Fix up installations older than version 6.
			if (oldVersion != null) {
				// Only a known old version with major number below 6 is fixed: 5.x runs the fix,
				// 6.0 does not, and a null version skips it.
				if (oldVersion.getMajor() < 6) {
					try {
						UpgradeHack.fixOldVersion(profile, oldVersion);
					} catch (IOException ex) {
						ex.printStackTrace();
						// An IOException from the fix becomes an error that carries the exception,
						// so the caller reverts the profile job data.
						return new Status(IStatus.ERROR, PLUGIN_ID, Messages.MainValidator_upgrade_fix_failed, ex);
					}
				}
			}
			
			// The backup runs for embedded Liberty when restore is "true"; the earlier checks
			// guarantee that both values compared here are non-null.
			if (appserver_selection.equals("was85liberty") && appserver_was85liberty_preinstalled.equals("false") && appserver_was85liberty_backup_restore.equals("true")) {
				File backupFile = new File(appserver_was85liberty_backup_file);
				String serverDirectory;
				// On Windows the Liberty data lives under the common application data folder, in a
				// directory built from the profile id and a name chosen by the old version;
				// elsewhere it is "server" under the install location.
				if (File.separatorChar == '\\') {
					String commonAppData = WindowsUtil.getSpecialFolder("COMMON_APPDATA");
					serverDirectory = commonAppData + "\\IBM\\" + profile.getProfileId() + "\\" + Util.getWindowsLibertyServerDataDir(Util.getOldRalsalorServerVersion(data));
				} else {
					serverDirectory = profile.getInstallLocation() + "/server";
				}
				// Only the "usr" tree of the wlp directory is zipped into the backup file, leaving
				// out the three application WAR files listed in the patterns.
				File wlpDirectory = new File(serverDirectory, "wlp");
				try {
					String excludePatterns[] = new String [] { "usr/servers/ralsalorServer/apps/ralsalor.war" , "usr/servers/ralsalorServer/apps/applicationcenter.war", "usr/servers/ralsalorServer/apps/appcenterconsole.war" };
					WASLibertyEmbeddedUtil.zipDirectory(backupFile, wlpDirectory, "usr", excludePatterns);
					// The serverBackupProperties file is generated after the creation of the back-up file.
					Writer ostream = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(serverBackupProperties)), "UTF-8");
					// The properties file is opened only after zipDirectory returns, so a failed
					// zip leaves no server_backup.properties behind after the deletion above.
					try {
						ostream.write("# This file passes parameters from the IM custom panels plug-in to post-install.xml\n");
						// The backup path is escaped for a properties value, so backslashes in
						// Windows paths reach the reader unchanged.
						String appserverWas85LibertyBackupFile = "appserver.was85liberty.backup.file=" + Util.escapeForPropertiesValue(appserver_was85liberty_backup_file);
						ostream.write(appserverWas85LibertyBackupFile + "\n");
					} finally {
						// The finally block closes the writer even when a write fails; that
						// IOException is then handled by the outer catch.
						ostream.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					// Any IOException from zipping or writing gives an error naming both the
					// backup file and the source directory, and carries the exception.
					return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(Messages.MainValidator_backup_creation_failed_FMT, backupFile, wlpDirectory), ex);
				}
			}
			
		}
		
		// Reached only when every check has passed; the derived values stay stored in
		// ProfileJobData.
		return Status.OK_STATUS;
	}
	

	/**
	 * True while the Eclipse workbench runs, meaning the graphical installer; false in console
	 * mode, the only mode in which this class prints warnings.
	 */
	private static boolean isUsingSWT() {
		return PlatformUI.isWorkbenchRunning();
	}

	
}
