package com.ibm.ralsalor.install.common.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.SSHUtil;
import com.ibm.ralsalor.install.common.SSHUtil.RemoteExecResult;
import com.ibm.ralsalor.install.common.UnixUtil;
import com.ibm.ralsalor.install.common.WindowsUtil;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipFile;

/**
 * Utility functions for working with DB2.
 *
 */
public class DB2Util {

	/**
	 * The driver class name to use with DB2. Default value: <code>com.ibm.db2.jcc.DB2Driver</code>.
	 */
	public static final String DriverClassName = "com.ibm.db2.jcc.DB2Driver";

	/**
	 * A simple query that can be executed on any DB2 database.
	 * Default value: "SELECT 1 FROM SYSIBM.SYSDUMMY1";
	 */
	public static final String DummyQuery = "SELECT 1 FROM SYSIBM.SYSDUMMY1";

	/**
	 * Returns the JDBC URI for the specified database.
	 *
	 * @param hostName the database host name.
	 * @param port the integer port number on which the DB2 server listens for database connections, represented as a <code>String</code>.
	 * @param databaseName the name of the database.
	 * @return the JDBC URI
	 */
	public static String getJDBCURI(String hostName, String port, String databaseName) {
		return "jdbc:db2://" + hostName + ":" + port + "/" + databaseName;
	}

	/**
	 * Returns whether the specified password is valid for DB2.
	 * @param password the password
	 * @return <code>true</code> if the password is valid, <code>false</code> if it isn't.
	 */
	public static boolean isValidPassword(String password) {
		// Any non-empty password is accepted.
		return !password.isEmpty();
	}

	/**
	 * The minimum maximum DB2 user name length.
	 */
	public static final int MIN_MAX_USER_NAME_LENGTH = 8;

	/**
	 * Returns whether the specified filename is for a valid DB2 driver JAR.
	 * @param filename the JAR file name
	 * @return <code>true</code> if <code>filename</code> is for a valid DB2 driver JAR, <code>false</code> if not.
	 */
	public static boolean isValidDB2DriverJar(String filename) {
		if (!filename.endsWith(".jar")) {
			return false;
		}
		
		File file = new File(filename);
		if (!file.exists()) {
			return false;
		}
		if (!file.isFile()) {
			return false;
		}
		
		try {
			ZipFile zip = new ZipFile(file);
			// The JAR counts as a DB2 driver only if it contains the driver class at this exact
			// entry path.
			boolean hasIt = zip.getEntry("com/ibm/db2/jcc/DB2Driver.class") != null;
			zip.close();
			return hasIt;
		} catch (IOException e) {// of course, if the JAR file is not valid, per a ZIP file, it's not valid
			return false;
		}
	}

	/**
	 * If we know the driver JAR file (as specified by the user), try to find and return a
	 * full "class path", so it can be used as the class loader URL list for finding the JDBC driver class.
	 * At a minimum, this will include the driver JAR file.
	 * We will find and include the DB2 license JARs, if we find them in the same directory.
	 * (For example, if you download jdbc4.jar, and the "db2jcc_license_cu.jar" in the same directory,
	 * we will include both).
	 *
	 * @param driverMainJarFileName the DB2 driver JAR path.
	 * @return the URL list for finding the JDBC driver class. 
	 */
	public static File[] getDriverClassPath(String driverMainJarFileName) {
		
		ArrayList<File> driverClassPath = new ArrayList<File>();
		File driverMainJarFile = new File(driverMainJarFileName);

		driverClassPath.add(driverMainJarFile);
		
		File driverDir = driverMainJarFile.getParentFile();
		// The parent is null when the name has no directory part; then only the driver JAR is
		// returned.
		if (driverDir != null) {
			// Adds every "db2jcc_license_*.jar" beside the driver JAR, for example
			// "db2jcc_license_cu.jar".
			File licenseJars[] = driverDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith("db2jcc_license_") && name.endsWith(".jar")) {
						return true;
					}
					return false;
				}
			});
			for (File jar : licenseJars) {
				driverClassPath.add(jar);
			}
		}
		
		return driverClassPath.toArray(new File[0]);
	}

	/**
	 * Returns whether <code>s</code> is a valid DB2 database name.
	 *
	 * @param s
	 * @return whether <code>s</code> is a valid DB2 database name
	 */
	private static boolean isValidDatabaseName(String s) {
		int n = s.length();

		for(int i = 0; i < n; i++) {
			char c = s.charAt(i);
			// Besides letters and digits, only these punctuation characters, the space and the
			// backslash are accepted.
			if ((c>='0' && c<='9') || (c>='a' && c<='z') || (c>='A' && c<='Z') || (c=='!') || (c=='%') ||
				(c=='(') || (c==')') || (c=='{') || (c=='}') || (c=='.') || (c=='-') || (c=='^') ||
				(c=='~') || (c=='_') || (c=='@') || (c=='#') || (c=='$') || (c==' ') || (c=='\\')) {
				continue;
			}
			return false;
		}

		// Must come before charAt(0). An empty name passes the character loop, so it is rejected
		// here.
		if (n == 0) {
			return false;
		}

		char c = s.charAt(0);
		// A name may not start with a digit or an underscore.
		if ((c>='0' && c<='9') || (c=='_')) {
			return false;
		}
		
		if (n > 8) { // database names are limited to 8 characters
			return false;
		}

		return true;
	}

	/**
	 * Returns whether <code>s</code> is a valid DB2 user name.
	 *
	 * @param s
	 * @return whether <code>s</code> is a valid DB2 user name.
	 */
	private static boolean isValidUserName(String s) {
		int n = s.length();
		
		for(int i = 0; i < n; i++) {
			char c = s.charAt(i);
			// Stricter than database names: only letters, digits and "_", "@", "#", "$".
			if ((c>='0' && c<='9') || (c>='a' && c<='z') || (c>='A' && c<='Z') || (c=='_') || (c=='@') || (c=='#') || (c=='$')) {
				continue;
			}
			return false;
		}
		
		if (n == 0) {
			return false;
		}
		
		char c = s.charAt(0);
		if ((c>='0' && c<='9') || (c=='_')) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the maximum allowable DB2 user name length.
	 * For example, on Windows, this could be <code>30</code>, and on Unix it could be <code>8</code>.
	 * <p>
	 * The operating system of the host is determined by connecting with the supplied credential
	 * (<code>userName</code> and <code>userPassword</code>).
	 * If it cannot be determined, <code>Integer.MAX_VALUE</code> is returned.
	 * </p>
	 * @param userName the DB2 owner node / administrator user name
	 * @param userPassword the DB2 owner node / administrator user password (required at the moment).
	 * @param hostName the DB2 owner node host name
	 * @return the maximum user name length
	 */
	public static int getMaxUserNameLength(String userName, String userPassword, String hostName) {
		Session session;
		try {
			session = SSHUtil.createSSHSession(userName, userPassword, hostName);
		} catch (JSchException e) {
			return Integer.MAX_VALUE;
		}

		try {
			// On a POSIX shell ":" is a no-op with exit 0 and no output. Anything else means
			// remote commands cannot be run and parsed reliably.
			RemoteExecResult result = SSHUtil.SSHExec(":", null, session);
			// Any failure to identify the host means no user name length limit is enforced.
			if ((result.exception != null) || (result.exitStatus != 0) || !result.output.isEmpty() || !result.error.isEmpty()) {
				return Integer.MAX_VALUE;
			}
	
			// "::" starts a comment in cmd.exe, which exits 0, but is not a command in a POSIX
			// shell. Exit status 0 therefore identifies a cmd.exe login shell.
			RemoteExecResult cmdResult = SSHUtil.SSHExec("::", null, session);
			if (cmdResult.exception != null) {
				cmdResult.exception.printStackTrace();
				return Integer.MAX_VALUE;
			}
	
			boolean isWindowsCmdExe = (cmdResult.exitStatus == 0);
			boolean isWindowsOS;
			if (isWindowsCmdExe) {
				isWindowsOS = true;
			} else {
				result = SSHUtil.SSHExec("uname -s", null, session);
				if (result.exception != null) {
					result.exception.printStackTrace();
					return Integer.MAX_VALUE;
				}
	
				// A POSIX shell whose uname starts with "CYGWIN" is still a Windows host.
				isWindowsOS = result.output.startsWith("CYGWIN");
			}
	
			// Non-Windows systems get the minimum maximum length.
			if (!isWindowsOS) {
				return MIN_MAX_USER_NAME_LENGTH;
			}
	
			// Windows hosts, whether cmd.exe or Cygwin, allow user names of up to 30 characters.
			return 30;
		} finally {
			session.disconnect();
		}
	}

	/**
	 * Prefixes a command so that it runs with the DB2 binaries on the path in a Cygwin environment.
	 * 
	 * @param command command to run
	 * @return command with prologue / environment setup
	 */
	private static String commandInDB2CygwinEnvironment(String command) {
		// Cygwin sessions lack the DB2 binaries on PATH. The prologue reads the DB2 install
		// directory from the registry, converts it to a Cygwin path with cygpath and prepends its
		// BIN directory.
		command = (
			"key='\\HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\DB2\\DB2 Path Name'; " +
				"sqllibdir=`regtool get \"$key\"`; " +
				"sqllibdir=`cygpath \"$sqllibdir\"`; " +
				"PATH=\"$sqllibdir/BIN:$PATH\"; " +
			command
		);
		return command;
	}

	/**
	 * Removes extraneous characters from a db2cmd command output.
	 *
	 * @param output the db2cmd command output
	 * @return the cleaned output
	 */
	private static String cleanDb2cmdCommandOutput(String output) {
		// db2cmd output may begin with a form feed and end with a prompt line.
		if (output.startsWith("\f")) { // ignoring a form feed character at the start of output
			output = output.substring(1);
		}
		if (output.endsWith(">")) { // ignoring the command execution completion marker
			// If the output has no newline, lastIndexOf gives -1 and the result is the empty
			// string.
			int lastNewline = output.lastIndexOf('\n');
			output = output.substring(0, lastNewline + 1);
		}

		return output;
	}

	/**
	 * Returns an error message for failing to connect to the host for DB2 operations.
	 *
	 * @param hostName the host name
	 * @return the error message
	 */
	public static String getCannotConnectMessage(String hostName) {
		// The message names port 22 because the connection that failed is the SSH connection, not
		// the database port.
		int port = SSHUtil.SSH_PORT;
		return MessageFormat.format(Messages.DatabaseUtil_cannot_connect_FMT, hostName, port) + "\n" +
			MessageFormat.format(Messages.DB2Util_cannot_connect_cause_FMT, hostName, port, "Cygwin", "sshd", "IBM Secure Shell", "IBM DB2");
	}

	/**
	 * Data class for {@link DB2Util#getDB2InstanceNames(String, String, String)}'s result.
	 */
	public static class DB2InstanceNamesResult {

		/**
		 * the DB2 instance names, or <code>null</code> in case of error
		 */
		public String[] instanceNames;

		/**
		 * the error message, if retrieving DB2 instance names failed.
		 */
		public String errorMessage;

		DB2InstanceNamesResult(String[] instanceNames, String errorMessage) {
			this.instanceNames = instanceNames;
			this.errorMessage = errorMessage;
		}
	}

	/**
	 * Returns the DB2 instance names.
	 *
	 * @param userName id the user name (for SSH connection)
	 * @param userPassword the user password (required at the moment)
	 * @param hostName the DB2 host name
	 * @return the DB2 instance names and possible error message.
	 */
	public static DB2InstanceNamesResult getDB2InstanceNames(String userName, String userPassword, String hostName) {
		Session session;
		try {
			session = SSHUtil.createSSHSession(userName, userPassword, hostName);
		} catch (JSchException e) {
			String errorMessage;
			// JSch failures are classified by their message text. Unknown messages are shown as
			// they are.
			if ("timeout: socket is not established".equals(e.getMessage()) || e.getMessage().startsWith("java.net.ConnectException:")) {
				errorMessage = getCannotConnectMessage(hostName);
			} else if ("Auth fail".equals(e.getMessage())) {
				errorMessage = Messages.DatabaseUtil_VE_wrong_user_name_or_password;
			} else {
				errorMessage = e.getMessage();
			}
			return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DatabaseUtil_VE_ssh_connection_failed_FMT, errorMessage));
		}

		try {
			// Same ":" / "::" / uname probe as in getMaxUserNameLength, but each failure is turned
			// into an error message.
			RemoteExecResult result = SSHUtil.SSHExec(":", null, session);
			if ((result.exception != null) || (result.exitStatus != 0) || !result.output.isEmpty() || !result.error.isEmpty()) {
				if (result.exception != null) {
					result.exception.printStackTrace();
					return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DB2Util_SSH_commands_impossible_FMT, result.exception.getMessage()));
				}
				return new DB2InstanceNamesResult(null, Messages.DB2Util_SSH_commands_impossible);
			}

			RemoteExecResult cmdResult = SSHUtil.SSHExec("::", null, session);
			if (cmdResult.exception != null) {
				cmdResult.exception.printStackTrace();
				return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DB2Util_SSH_commands_impossible_FMT, cmdResult.exception.getMessage()));
			}

			boolean isWindowsCmdExe = (cmdResult.exitStatus == 0);
			boolean isWindowsOS;
			if (isWindowsCmdExe) {
				isWindowsOS = true;
			} else {
				result = SSHUtil.SSHExec("uname -s", null, session);
				if (result.exception != null) {
					result.exception.printStackTrace();
					return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DB2Util_SSH_command_failed_FMT, "uname", result.exception.getMessage()));
				}

				isWindowsOS = result.output.startsWith("CYGWIN");
			}

			String db2ilistOutput;
			if (!isWindowsOS) {
				String DB2InstallDir = null;
				{
					// db2ls -c prints colon-separated records. The first line starting with "/" is
					// taken as an install path, and its first field is the directory.
					final RemoteExecResult db2lsResult = SSHUtil.SSHExec("/usr/local/bin/db2ls -c", null, session); // lists the DB2 installations
					if (db2lsResult.exception != null) {
						db2lsResult.exception.printStackTrace();
						return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DB2Util_command_failed_FMT, "db2lst", db2lsResult.exception.getMessage()));
					}
					for (int lineStart = 0; true; ) {
						int lineEnd = db2lsResult.output.indexOf('\n', lineStart);
						if (lineEnd < 0) {
							break;
						}
						// The substring drops the newline.
						final String line = db2lsResult.output.substring(lineStart, lineEnd);
						if (line.startsWith("/")) { // looks like a path, so this is DB2's install dir
							// The install path is the text from the line start up to the first
							// colon.
							final int colon = line.indexOf(':');
							if (colon >= 0) {
								DB2InstallDir = line.substring(0, colon);
								break;
							}
						}
						lineStart = lineEnd + 1;
					}

					// Reached when no line starting with "/" and containing a colon was found.
					if (DB2InstallDir == null) {
						return new DB2InstanceNamesResult(null, Messages.DB2Util_cannot_determine_DB2_dir);
					}
				}
				{
					final RemoteExecResult db2ilistResult = SSHUtil.SSHExec(DB2InstallDir + "/bin/db2ilist", null, session);
					if (db2ilistResult.exception != null) {
						db2ilistResult.exception.printStackTrace();
						return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DB2Util_command_failed_FMT, "db2ilist", db2ilistResult.exception.getMessage()));
					}
					db2ilistOutput = db2ilistResult.output;
				}
			} else {
				String command;
				command = "db2ilist";
				if (isWindowsCmdExe) {
					// On cmd.exe, db2 commands run through db2cmd so the DB2 environment is set
					// up.
					command = "db2cmd -i " + command;
				} else {
					command = commandInDB2CygwinEnvironment(command);
				}
				RemoteExecResult db2ilistCmdResult = SSHUtil.SSHExec(command, null, session);
				if (db2ilistCmdResult.exception != null) {
					db2ilistCmdResult.exception.printStackTrace();
					return new DB2InstanceNamesResult(null, MessageFormat.format(Messages.DB2Util_command_failed_FMT, "db2ilist", db2ilistCmdResult.exception.getMessage()));
				}

				// Windows output uses CRLF and is normalized before tokenizing. Only cmd.exe
				// output passes through db2cmd cleanup here.
				db2ilistCmdResult.output = WindowsUtil.convertWindowsNewlines(db2ilistCmdResult.output);
				db2ilistCmdResult.error = WindowsUtil.convertWindowsNewlines(db2ilistCmdResult.error);
				if (isWindowsCmdExe) {
					db2ilistCmdResult.output = cleanDb2cmdCommandOutput(db2ilistCmdResult.output);
				}

				db2ilistOutput = db2ilistCmdResult.output;
			}

			// Instance names are split on spaces and newlines. Empty output gives an empty array,
			// not null.
			final StringTokenizer tokenizer = new StringTokenizer(db2ilistOutput, " \n");
			final ArrayList<String> names = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				names.add(tokenizer.nextToken());
			}

			return new DB2InstanceNamesResult(names.toArray(new String[names.size()]), null);
		} finally {
			session.disconnect();
		}
	}

	private static final boolean sqlVerbose = false;

	/**
	 * The message to be returned when database creation is not allowed (in contrast to incorrect credentials).
	 */
	private static final String DATABASE_CREATION_NOT_ALLOWED_MESSAGE =
		MessageFormat.format(Messages.DB2Util_database_creation_not_allowed_FMT, "SQL1092N", "DB2");

	/**
	 * Creates a database with the specified name.
	 *
	 * @param databaseName the name of the database to create
	 * @param options the collation options (such as "COLLATE USING SYSTEM PAGESIZE 32768" or
	 *   "USING CODESET UTF-8 TERRITORY US COLLATE USING SYSTEM PAGESIZE 32768")
	 * @param userName the owner user name
	 * @param userPassword the owner user password (required at the moment)
	 * @param adminName the DB2 administrator user name (to connect to new database)
	 * @param adminPassword the DB2 administrator user password (required at the moment)
	 * @param instanceName the DB2 instance name
	 * @param hostName the host name
	 * @param port the database port
	 * @param driverClassLoader the class loader used to instantiate the JDBC driver
	 * @param logWriter the output stream to which to write debug / status information
	 * @return a user-friendly error message, or <code>null</code> in case of success.
	 */
	public static String createDatabase(String databaseName, String options, String userName, String userPassword, String adminName, String adminPassword, String instanceName, String hostName, String port, ClassLoader driverClassLoader, PrintWriter logWriter) {
		// Validated before use because the name is pasted unquoted into the SQL statements and the
		// remote shell command below.
		if (!isValidDatabaseName(databaseName)) {
			throw new IllegalArgumentException("invalid DB2 database name: " + databaseName);
		}

		if (options == null) {
			options = "COLLATE USING SYSTEM PAGESIZE 32768";
		}

		String[][] queries;
		{
			// The first group creates the database. The optional second group runs CONNECT, GRANT
			// and DISCONNECT in one db2 invocation so they share one connection.
			final String stmt1 = "CREATE DATABASE " + databaseName + " " + options;
			if (adminName != null) {
				// Checked only here because userName is inserted into the GRANT statement only
				// when an admin name is given.
				if (!isValidUserName(userName)) {
					throw new IllegalArgumentException("invalid DB2 user name: " + userName);
				}
				final String stmt2 = "CONNECT TO " + databaseName;
				final String stmt3 = "GRANT CONNECT ON DATABASE TO USER " + userName;
				final String stmt4 = "DISCONNECT CURRENT";
				queries = new String[][]{
					{
						stmt1,
					},
					{
						stmt2,
						stmt3,
						stmt4,
					},
				};
			} else {
				queries = new String[][]{
					{
						stmt1,
					},
				};
			}
		}

		Session session;
		{
			try {
				// With an admin name, the commands run as the admin over SSH; otherwise as the
				// owner.
				if (adminName != null) {
					session = SSHUtil.createSSHSession(adminName, adminPassword, hostName);
				} else {
					session = SSHUtil.createSSHSession(userName, userPassword, hostName);
				}
			} catch (JSchException e) {
				String errorMessage;
				if ("timeout: socket is not established".equals(e.getMessage()) || e.getMessage().startsWith("java.net.ConnectException:")) {
					errorMessage = getCannotConnectMessage(hostName);
				} else if ("Auth fail".equals(e.getMessage())) {
					errorMessage = Messages.DatabaseUtil_VE_wrong_user_name_or_password;
				} else {
					errorMessage = e.getMessage();
				}
				return errorMessage;
			}
		}
		try {
			RemoteExecResult result = SSHUtil.SSHExec(":", null, session);
			if ((result.exception != null) || (result.exitStatus != 0) || !result.output.isEmpty() || !result.error.isEmpty()) {
				return DatabaseUtil.getCannotRemotelyExecuteMessage(
					hostName,
					(result.exception != null) ? result.exception.toString() :
						(!result.error.isEmpty()) ? result.error :
						(!result.output.isEmpty()) ? result.output :
						MessageFormat.format("exit code {0}", result.exitStatus)
				);
			}

			RemoteExecResult cmdResult = SSHUtil.SSHExec("::", null, session);
			if (cmdResult.exception != null) {
				cmdResult.exception.printStackTrace();
				return cmdResult.exception.toString();
			}

			boolean isWindowsCmdExe = (cmdResult.exitStatus == 0);
			boolean isWindowsOS;
			if (isWindowsCmdExe) {
				isWindowsOS = true;
			} else {
				result = SSHUtil.SSHExec("uname -s", null, session);
				if (result.exception != null) {
					result.exception.printStackTrace();
					return result.exception.toString();
				}

				isWindowsOS = result.output.startsWith("CYGWIN");
			}

			for (String[] query : queries) {
				byte[] inputBytes;
				ByteArrayInputStream input;
				{
					// Multi-statement groups are piped to "db2 -s" on standard input, ending with
					// QUIT. A single statement is passed as one quoted argument instead.
					if (query.length > 1) {
						StringBuffer inputString = new StringBuffer();
						for (String statement : query) {
							inputString.append(statement);
							inputString.append('\n');
						}
						inputString.append("QUIT");
						inputString.append('\n');

						try {
							inputBytes = inputString.toString().getBytes("windows-1252");
							input = new ByteArrayInputStream(inputBytes);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							input = null;
						}
					} else {
						input = null;
					}
				}

				String command;
				command = "db2";
				if (query.length > 1) {
					command += " -s";
				} else {
					command += " " + SSHUtil.commandArgumentQuote(query[0], isWindowsCmdExe);
				}
				logWriter.println(command);
				if (query.length > 1) {
					for (String statement : query) {
						logWriter.println(statement);
					}
				}

				if (isWindowsCmdExe) {
					command = "db2cmd -i " + command;
				} else {
					if (isWindowsOS) {
						command = "db2cmd -i " + command;
						// Under Cygwin, db2 still needs db2cmd, plus the PATH prologue to find
						// db2cmd.
						command = commandInDB2CygwinEnvironment(command);
					} else {
						// The instance name becomes part of a shell path, so it must pass the same
						// character rules as a user name.
						if (instanceName == null || !isValidUserName(instanceName)) {
							throw new IllegalArgumentException("invalid DB2 instance name: " + instanceName);
						}
						// Sourcing the instance's db2profile sets the DB2 environment before db2
						// runs. Example: instance "db2inst1" sources ~db2inst1/sqllib/db2profile.
						command = ". ~" + instanceName + "/sqllib/db2profile; " + command;
					}

					// Only commands run by a POSIX shell are passed through shellSafeCommand;
					// cmd.exe commands are sent as they are.
					command = UnixUtil.shellSafeCommand(command);
				}
				result = SSHUtil.SSHExec(command, input, session);
				if (result.exception != null) {
					result.exception.printStackTrace();
					return result.exception.toString();
				}

				// Both Windows paths go through db2cmd, so both get newline conversion and db2cmd
				// cleanup.
				if (isWindowsOS) {
					result.output = WindowsUtil.convertWindowsNewlines(result.output);
					result.error = WindowsUtil.convertWindowsNewlines(result.error);

					result.output = cleanDb2cmdCommandOutput(result.output);
				}

				logWriter.println("Output: " + result.output);
				logWriter.println("Error: " + result.error);

				// The DB2 command line can report an error as an "SQLnnnnN" message on standard
				// output, so such output counts as failure even with exit status 0.
				if ((result.exitStatus != 0) || !result.error.isEmpty() || result.output.startsWith("SQL")) {
					// SQL1092N means missing authority. It gets the dedicated constant only when
					// no admin was used, which is what canCreateDatabases relies on.
					if (result.output.startsWith("SQL1092N ") && (adminName == null)) {
						return DATABASE_CREATION_NOT_ALLOWED_MESSAGE;
					}

					return MessageFormat.format(
						Messages.DatabaseUtil_remote_command_failure_FMT,
						"db2",
						(!result.error.isEmpty() ? result.error : MessageFormat.format("exit code {0}", result.exitStatus)) +
							(!result.output.isEmpty() ? "\n" + result.output : "")
					);
				}
			}
		} finally {
			session.disconnect();
		}

		// Connect to the database via JDBC to verify it's connectable

		String databaseURL = getJDBCURI(hostName, port, databaseName);
		// Runs after the SSH session is closed and connects as the owner, so it also checks the
		// GRANT CONNECT result when an admin created the database.
		String errorMessage = DatabaseUtil.isConnectableToDatabase(databaseURL, userName, userPassword, DriverClassName, driverClassLoader, DummyQuery);
		if (errorMessage != null) {
			return MessageFormat.format(Messages.DatabaseUtil_cannot_connect_to_freshly_created_database_FMT, databaseName, errorMessage);
		}

		return null;
	}

	/**
	 * Returns whether a DB2 user can create databases.
	 *
	 * @param userName the user's user name
	 * @param userPassword the user's user password
	 * @param instanceName the DB2 instance name
	 * @param hostName the DB2 host name
	 * @param port the database port
	 * @param driverClassLoader the class loader used to instantiate the JDBC driver
	 * @return whether the user can create databases
	 */
	public static Boolean canCreateDatabases(String userName, String userPassword, String instanceName, String hostName, String port, ClassLoader driverClassLoader) {
		// Probes permission by asking DB2 to create a database "DUMMY" with "PAGESIZE 0", a
		// request that should fail. adminName is null, so the SSH session uses this user and no
		// GRANT step runs.
		String errorMessage = createDatabase("DUMMY", "PAGESIZE 0", userName, userPassword, null, null, instanceName, hostName, port, driverClassLoader, new PrintWriter(new StringWriter()));

		// This equality check works only because createDatabase returns this exact constant for
		// SQL1092N when no admin name is given.
		if (DATABASE_CREATION_NOT_ALLOWED_MESSAGE.equals(errorMessage)) {
			return Boolean.FALSE; // user definitely can't create databases
		}
	
		// SQL1005N or SQL1583N means DB2 accepted the user and only rejected the database itself,
		// so the permission check was passed.
		if ((errorMessage != null) && (errorMessage.contains("SQL1005N ") || errorMessage.contains("SQL1583N "))) { // database exists or insufficient pagesize
			return Boolean.TRUE; // excellent: it's a PAGESIZE 0: SQL1583N Database manager configuration parameter "dft pagesize" has a value of zero (the minimum page size).
		}
		
		// Any other outcome, including an unexpected success or a connection failure, leaves the
		// answer unknown.
		return null; // we don't know
	}
}
