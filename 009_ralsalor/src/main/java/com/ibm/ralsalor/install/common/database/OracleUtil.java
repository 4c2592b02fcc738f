package com.ibm.ralsalor.install.common.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.SSHUtil;
import com.ibm.ralsalor.install.common.UnixUtil;
import com.ibm.ralsalor.install.common.WindowsUtil;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.zip.ZipFile;

public class OracleUtil {
	public static final String DriverClassName = "oracle.jdbc.OracleDriver"; //$NON-NLS-1$
	public static final String DummyQuery = "SELECT 1 FROM DUAL"; //$NON-NLS-1$
	
	/**
	 * Returns a JDBC URI for the given Oracle SID.
	 * @param hostName the name of the Oracle host
	 * @param port the port that Oracle is listening on, usually 1521
	 * @param databaseName an Oracle SID
	 * @return a JDBC URI string
	 */
	public static String getJDBCURI(String hostName, String port, String databaseName) {
		// Example: jdbc:oracle:thin:@<host>:1521:<SID>
		return new StringBuilder()
				.append("jdbc:oracle:thin:@") //$NON-NLS-1$
				.append(hostName)
				.append(":").append(port) //$NON-NLS-1$
				.append(":").append(databaseName) //$NON-NLS-1$
				.toString();
	}
	
	/**
	 * @param filename a file name to test
	 * @return true if the given <code>filename</code> is a valid Oracle driver class ZIP/JAR file name
	 */
	public static boolean isValidOracleDriverJar(String filename) {
		// The suffix test is case-sensitive, so "driver.JAR" is rejected.
		if (!filename.endsWith(".jar")) //$NON-NLS-1$
			return false;
		
		final File file = new File(filename);
		if (!file.exists())
			return false;
		if (!file.isFile())
			return false;
		
		try {
			final ZipFile z = new ZipFile(file);
			// The driver class name maps to the entry "oracle/jdbc/OracleDriver.class".
			final boolean hasIt = z.getEntry(DriverClassName.replace('.', '/') + ".class") != null;
			z.close();
			return hasIt;
		} catch (IOException _e) {
			return false;
		}
	}
	
	/**
	 * @param driverJarFileName the file name for the JAR containing
	 * 		oracle.jdbc.OracleDriver.
	 * @return an array of {@link File}s that represent the local
	 * 		<code>CLASSPATH</code> on the installation host needed for
	 * 		loading the Oracle JDBC driver
	 */
	public static File[] getDriverClassPath(String driverJarFileName) {
		return new File[] { new File(driverJarFileName) };
	}
	
	private static final boolean sqlVerbose = false;
	private static final boolean dbcaVerbose = false;
	
	/**
	 * A database name is 1 to 8 characters long, and an empty string is rejected.
	 */
	private static boolean isValidDatabaseName(String s) {
		final int n = s.length();
		// a database name is limited to 8 characters: letters, digits, '_', '#' and '$'
		if (n <= 0 || n > 8) return false;
		for (int i = 0; i < n; ++i) {
			char c = s.charAt(i);
			if (! ((c >= '0' && c <= '9') ||
			   (c >= 'a' && c <= 'z') ||
			   (c >= 'A' && c <= 'Z') ||
			   c == '_' || c == '#' || c == '$')) return false;
		}
		return true;
	}
	
	/**
	 * A user name is 1 to 30 characters from the same set as database names.
	 */
	public static boolean isValidUserName(String s) {
		final int n = s.length();
		// user names are limited to 30 characters
		if (n <= 0 || n > 30) return false;
		for (int i = 0; i < n; ++i) {
			final char c = s.charAt(i);
			if (! ((c >= '0' && c <= '9') ||
			   (c >= 'a' && c <= 'z') ||
			   (c >= 'A' && c <= 'Z') ||
			   c == '_' || c == '#' || c == '$')) return false;
		}
		return true;
	}
	
	/**
	 * Quotes when the name is empty, has any lowercase letter, or does not start with a letter.
	 * For example, "wl" becomes "\"wl\"", "1AB" becomes "\"1AB\"", and "WL1" is returned as is.
	 */
	public static String protectUserName(String s) {
		final int n = s.length();
        boolean mustProtect = false;
        
        for (int i = 0; i < n; ++i) {
        	final char c = s.charAt(i);
        	if (c >= 'a' && c <= 'z') {
        		mustProtect = true;
        		break;
        	}
        }
        
        if (n == 0) {
        	mustProtect = true;
        } else {
	        final char c = s.charAt(0);
	        if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))
	        	mustProtect = true;
        }
        
        if (mustProtect)
        	return '"' + s + '"';
        
        return s;
	}
	
	private static String sqlQuote(String s) {
		// TODO: Should also quote according to certain rules
		return '"' + s + '"';
	}
	
	/**
	 * A password is 1 to 30 characters from the same set, so it needs no escaping inside double
	 * quotes.
	 */
	public static boolean isValidPassword(String s) {
		final int n = s.length();
		// passwords are limited to 30 characters as well
		if (n <= 0 || n > 30) return false;
		for (int i = 0; i < n; ++i) {
			char c = s.charAt(i);
			if (! ((c >= '0' && c <= '9') ||
			   (c >= 'a' && c <= 'z') ||
			   (c >= 'A' && c <= 'Z') ||
			   c == '_' || c == '#' || c == '$')) return false;
		}
		return true;
	}
	
	private static String commandInOracleUnixEnvironment(String command) {
		// We use ORACLE_HOME to specify the location of Oracle software, but it is not set in the environment.
		// Query oraInventory to find it.
		command = "PATH=\"$ORACLE_HOME/bin:$PATH\"; " + command; //$NON-NLS-1$
		// The wrappers nest from the inside out, so the final script first reads inventory_loc
		// from /etc/oraInst.loc, then takes ORACLE_HOME from the LOC of the OraDb11g_home entry in
		// inventory.xml, then prepends its bin to PATH. If either lookup is empty it exits 1 with
		// a message on stderr.
		command = "sed_extract_home='s/^.*NAME=\"OraDb11g_home.*LOC=\"\\([^\"]*\\)\".*$/\\1/p'; ORACLE_HOME=`sed -n -e \"$sed_extract_home\" < \"$ORA_INVENTORY/ContentsXML/inventory.xml\"`; if test -n \"$ORACLE_HOME\"; then export ORACLE_HOME; " + command + "; else echo 'could not find ORACLE_HOME location' 1>&2; exit 1; fi"; //$NON-NLS-1$ //$NON-NLS-2$
		command = "ORA_INVENTORY=`sed -n -e 's/^inventory_loc=//p' < /etc/oraInst.loc`; if test -n \"$ORA_INVENTORY\"; then " + command + "; else echo 'could not find oraInventory location' 1>&2; exit 1; fi"; //$NON-NLS-1$ //$NON-NLS-2$
		return command;
	}
	
	private static String commandInOracleCygwinEnvironment(String command) {
		// The Oracle home is not set in the environment.
		// Query the Windows registry to find it and put its BIN directory on the PATH.
		command = "key='\\HKEY_LOCAL_MACHINE\\SOFTWARE\\ORACLE\\KEY_OraDb11g_home1\\ORACLE_HOME'; orahomedir=`regtool get \"$key\"`; orahomedir=`cygpath \"$orahomedir\"`; PATH=\"$orahomedir/BIN:$PATH\"; " + command; //$NON-NLS-1$ //$NON-NLS-2$
		return command;
	}
	
	private static String cleanCmdCommandOutput(String output) {
		// Drops everything up to and including the first line that holds a '>' (the echoed prompt
		// and command). If no newline follows it, indexOf gives -1 and the whole output is kept.
		int promptPosition = output.indexOf('>');
		if (promptPosition >= 0) {
		    int newlineAfterPrompt = output.indexOf('\n', promptPosition + 1); 
		    output = output.substring(newlineAfterPrompt + 1);
		}
		
		// remove trailing CMD prompt
		if (output.endsWith(">")) //$NON-NLS-1$
			output = output.substring(0, output.lastIndexOf('\n') + 1);
		
		return output;
	}
	
	public static String getCannotConnectMessage(String hostName) {
		// The port is the SSH port used to reach the host, not the database listener port passed
		// in.
		final int port = SSHUtil.SSH_PORT;
		return MessageFormat.format(Messages.DatabaseUtil_cannot_connect_FMT, hostName, port) + "\n" + //$NON-NLS-1$
		       MessageFormat.format(Messages.OracleUtil_cannot_connect_cause_FMT, hostName, port, "Cygwin", "sshd"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Creates a database.
	 * @return null on success, error message on failure
	 */
	public static String createDatabase(String databaseName, String sysPassword, String systemPassword, String userName, String userPassword, String adminName, String adminPassword, String hostName, String port, ClassLoader driverClassLoader, PrintWriter logWriter) {
		// Check names
		if (!isValidDatabaseName(databaseName))
			throw new IllegalArgumentException("invalid Oracle database name: " + databaseName); //$NON-NLS-1$
		// Names and passwords are limited to letters, digits, '_', '#' and '$' because they are
		// pasted into dbca arguments and SQL*Plus lines.
		if (!isValidUserName(userName))
			throw new IllegalArgumentException("invalid Oracle user name: " + userName); //$NON-NLS-1$
		if (!isValidPassword(userPassword))
			throw new IllegalArgumentException("invalid Oracle password for user " + userName); //$NON-NLS-1$
		if (!isValidPassword(sysPassword))
			throw new IllegalArgumentException("invalid Oracle password for user SYS"); //$NON-NLS-1$
		if (!isValidPassword(systemPassword))
			throw new IllegalArgumentException("invalid Oracle password for user SYSTEM"); //$NON-NLS-1$
		
		// create the SSH session
		final Session sshSession;
		try {
			sshSession = SSHUtil.createSSHSession(adminName, adminPassword, hostName);
		} catch (JSchException _e) {
			final String errorMessage;
			if ("timeout: socket is not established".equals(_e.getMessage()) || //$NON-NLS-1$
				_e.getMessage().startsWith("java.net.ConnectException:")) { //$NON-NLS-1$
				errorMessage = getCannotConnectMessage(hostName);
			} else if ("Auth fail".equals(_e.getMessage())) { //$NON-NLS-1$
				errorMessage = Messages.DatabaseUtil_VE_wrong_user_name_or_password;
			} else {
				errorMessage = _e.getMessage();
			}
			
			return errorMessage;
		}
		
		try {
			// Check the remote system with a no-op command
			{
				// The no-op must exit 0 with empty stdout and stderr. Any output, such as a login
				// banner, is treated as a failure to execute remotely.
				final SSHUtil.RemoteExecResult result = SSHUtil.SSHExec(":", null, sshSession); //$NON-NLS-1$
				final String errorMessage;
				if (result.exception != null)
					errorMessage = result.exception.toString();
				else if (result.exitStatus != 0 || !result.output.isEmpty() || !result.error.isEmpty())
					errorMessage = result.exception != null ? result.exception.toString() :
									!result.error.isEmpty() ? result.error :
										!result.output.isEmpty() ? result.output :
											MessageFormat.format("exit code {0}", result.exitStatus); //$NON-NLS-1$
				else
					errorMessage = null;
				
				if (errorMessage != null)
					return DatabaseUtil.getCannotRemotelyExecuteMessage(hostName, errorMessage);
			}
			
			// Query information about the remote system
			final boolean isWindowsOS, isWindowsCmdExe;
			{
				// In cmd.exe a line starting with "::" is a comment and exits 0, while a POSIX
				// shell has no "::" command and fails, so the exit status alone tells the two
				// apart.
				SSHUtil.RemoteExecResult result = SSHUtil.SSHExec("::", null, sshSession); //$NON-NLS-1$
				if (result.exception != null) {
					result.exception.printStackTrace();
					return result.exception.toString();
				}
				// cmd.exe implies Windows. Otherwise Windows is detected only as Cygwin, from a
				// "CYGWIN" prefix in uname -s.
				isWindowsCmdExe = result.exitStatus == 0;
				if (isWindowsCmdExe) {
					isWindowsOS = true;
				} else {
					result = SSHUtil.SSHExec("uname -s", null, sshSession); //$NON-NLS-1$
					if (result.exception != null) {
						result.exception.printStackTrace();
						return result.exception.toString();
					}
					
					final String uname_s = result.output;
					isWindowsOS = uname_s.startsWith("CYGWIN"); //$NON-NLS-1$
				}
			}
			
			String command;
			
			// create the database
			command =
					new StringBuilder()
					.append("dbca") //$NON-NLS-1$
					.append(isWindowsOS ? ".bat" : "")
					.append(" -silent") //$NON-NLS-1$
					.append(" -createDatabase") //$NON-NLS-1$
					.append(" -templateName General_Purpose.dbc") //$NON-NLS-1$
					.append(" -gdbname ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote(databaseName + "." + hostName, isWindowsCmdExe)) //$NON-NLS-1$ TODO: really dotted name?
					.append(" -sid ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote(databaseName, isWindowsCmdExe))
					.append(" -sysPassword ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote(sysPassword, isWindowsCmdExe))
					.append(" -systemPassword ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote(systemPassword, isWindowsCmdExe))
					.append(" -emConfiguration NONE") //$NON-NLS-1$
					.append(" -characterSet AL32UTF8") //$NON-NLS-1$
					.append(" -responseFile NO_VALUE") //$NON-NLS-1$
					.toString();
			// Keeps the bare dbca line, before any environment wrapping, so the failure message
			// below names only dbca and not the shell preamble.
			final String dbcaCommand = command;
			
			// The logged copy must stay argument-for-argument in step with the command above; only
			// the two password values are swapped for asterisks.
			logWriter.println(new StringBuilder()
					.append("dbca") //$NON-NLS-1$
					.append(isWindowsOS ? ".bat" : "")
					.append(" -silent") //$NON-NLS-1$
					.append(" -createDatabase") //$NON-NLS-1$
					.append(" -templateName General_Purpose.dbc") //$NON-NLS-1$
					.append(" -gdbname ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote(databaseName + "." + hostName, isWindowsCmdExe)) //$NON-NLS-1$ TODO: really dotted name?
					.append(" -sid ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote(databaseName, isWindowsCmdExe))
					.append(" -sysPassword ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote("********", isWindowsCmdExe)) //$NON-NLS-1$
					.append(" -systemPassword ") //$NON-NLS-1$
					.append(SSHUtil.commandArgumentQuote("********", isWindowsCmdExe)) //$NON-NLS-1$
					.append(" -emConfiguration NONE") //$NON-NLS-1$
					.append(" -characterSet AL32UTF8") //$NON-NLS-1$
					.append(" -responseFile NO_VALUE") //$NON-NLS-1$
					.toString()
					);
			
			// Shell wrapping applies only where a POSIX shell runs the command, whether on Cygwin
			// or Unix.
			if (!isWindowsCmdExe) {
				if (isWindowsOS)
					command = commandInOracleCygwinEnvironment(command);
				else {
					command = commandInOracleUnixEnvironment(command);
					// Refuses to run dbca when /etc/oraInst.loc is missing and oratab has an "XE:"
					// entry. The message goes to stderr, so the check after the run reports it as
					// a failure even though the shell exits 0.
					command = "if test -f /etc/oratab; then oratab='/etc/oratab'; else oratab='/var/opt/oracle/oratab'; fi; if ! test -f /etc/oraInst.loc && grep '^XE:' \"$oratab\" >/dev/null 2>/dev/null; then echo \"Cannot create database on Oracle XE\" 1>&2; else " + command + "; fi"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Interpret the command string as a shell command
				command = UnixUtil.shellSafeCommand(command);
			}
			
			SSHUtil.RemoteExecResult result;
			if (isWindowsCmdExe) {
				// In cmd.exe mode the command is typed into cmd.exe through stdin, ending in a
				// newline so it runs. If the encoding is unavailable, no input is sent.
				final String inputString = command + "\n"; //$NON-NLS-1$
				ByteArrayInputStream input;
				try {
					input = new ByteArrayInputStream(inputString.getBytes("windows-1252")); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					input = null;
				}
				
				result = SSHUtil.SSHExec("cmd.exe", input, sshSession); //$NON-NLS-1$
			} else {
				result = SSHUtil.SSHExec(command, null, sshSession);
			}
			if (result.exception != null) {
				result.exception.printStackTrace();
				return result.exception.toString();
			}
			
			// Newlines must be converted before cleanCmdCommandOutput, which searches for '\n' and
			// a trailing '>'.
			if (isWindowsOS) {
				result.output = WindowsUtil.convertWindowsNewlines(result.output);
				result.error = WindowsUtil.convertWindowsNewlines(result.error);
			}
			if (isWindowsCmdExe) {
				result.output = cleanCmdCommandOutput(result.output);
			}
			
			logWriter.println("Output: " + result.output); //$NON-NLS-1$
			logWriter.println("Error: " + result.error); //$NON-NLS-1$
			// Any stderr text counts as failure even when the exit status is 0.
			if (result.exitStatus != 0 || !result.error.isEmpty())
				return MessageFormat.format(Messages.DatabaseUtil_remote_command_failure_FMT, dbcaCommand, (!result.error.isEmpty() ? result.error : MessageFormat.format("exit code {0}", result.exitStatus)) + (!result.output.isEmpty() ? "\n" + result.output : "")); //$NON-NLS-1$ //$NON-NLS-2$
			
			// connect to the system user and create a user for us to use
			{
				// connect
				final String C1 = "CONNECT SYSTEM/" + sqlQuote(systemPassword) + "@" + databaseName;
				// CREATE USER "userName" IDENTIFIED BY "userPassword";
				final String C2 = "CREATE USER " + sqlQuote(userName) + " IDENTIFIED BY " + sqlQuote(userPassword) + ";";
				// GRANT CONNECT, RESOURCE, CREATE VIEW TO "userName";
				final String C3 = "GRANT CONNECT, RESOURCE, CREATE VIEW TO " + sqlQuote(userName) + ";";
				// bye
				final String C4 = "DISCONNECT;";
				
				final String[] sqlscript_1;
				sqlscript_1 = new String[] { C1, C2, C3, C4 };
				
				final String[][] sqlscripts = new String[][] { sqlscript_1 };
				
				for (String[] sqlscript : sqlscripts) {
					final StringBuffer sqlInput = new StringBuffer();
					for (String sqlline : sqlscript) {
						sqlInput.append(sqlline);
						sqlInput.append('\n');
					}
					// EXIT ends the sqlplus session once stdin is used up, so the remote command
					// returns.
					sqlInput.append("EXIT");
					sqlInput.append('\n');
	
					final String inputString = sqlInput.toString();
					ByteArrayInputStream input;
					try {
						input = new ByteArrayInputStream(inputString.getBytes("windows-1252")); //$NON-NLS-1$
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						input = null;
					}
					command = "sqlplus" + (isWindowsOS ? ".exe" : "") + " /nolog"; //$NON-NLS-1$
					logWriter.println(command);
					for (String sqlline : sqlscript) {
						// mask the passwords before logging
						sqlline = sqlline.replaceAll("IDENTIFIED BY .*;", "IDENTIFIED BY " + sqlQuote("********") + ";");
						sqlline = sqlline.replaceAll("^CONNECT SYSTEM/.*@", "CONNECT SYSTEM/" + sqlQuote("********") + "@");
						logWriter.println(sqlline);
					}
					if (!isWindowsCmdExe) {
						if (isWindowsOS)
							command = commandInOracleCygwinEnvironment(command);
						else
							command = commandInOracleUnixEnvironment(command);
						
						// Interpret the command string as a shell command
						command = UnixUtil.shellSafeCommand(command);
					}
					result = SSHUtil.SSHExec(command, input, sshSession);
					if (result.exception != null) {
						result.exception.printStackTrace();
						return result.exception.toString();
					}
					
					logWriter.println("Output: " + result.output); //$NON-NLS-1$
					logWriter.println("Error: " + result.error); //$NON-NLS-1$
					if (result.exitStatus != 0 || !result.error.isEmpty())
						return MessageFormat.format(Messages.DatabaseUtil_remote_command_failure_FMT, "sqlplus", (!result.error.isEmpty() ? result.error : MessageFormat.format("exit code {0}", result.exitStatus)) + (!result.output.isEmpty() ? "\n" + result.output : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			
			if (!isWindowsOS) {
				// /etc/oratab updating
				
				// create regex to match the SID
				final StringBuffer sic = new StringBuffer();
				// Builds a case-insensitive sed pattern for the SID. For example, "orcl$1" becomes
				// "[oO][rR][cC][lL]\$1". Digits, '_' and '#' are copied as they are.
				for (int i = 0; i < databaseName.length(); ++i) {
					final char c = databaseName.charAt(i);
					if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
						// replace a letter with a character class
						char l, u;
						l = Character.toLowerCase(c);
						u = Character.toUpperCase(c);
						sic.append('[').append(l).append(u).append(']');
					} else if (c == '$' || c == '\\') {
						// quote
						sic.append('\\').append(c);
					} else {
						sic.append(c);
					}
				}
				
				// Echoes the oratab path as the first output line, backs the file up to a
				// timestamped copy in $HOME, and rewrites it only if the copy succeeded. The SID's
				// line has a trailing ":N" turned into ":Y".
				command = "if test -f /etc/oratab; then oratab='/etc/oratab'; else oratab='/var/opt/oracle/oratab'; fi; " +
						"echo \"$oratab\"; " +
						"oratab_bak=\"$HOME/oratab.backup-\"`date +%Y-%m-%d-%H%M%S`; " +
						"cp \"$oratab\" \"$oratab_bak\" && sed -e 's/^\\("+ sic.toString() + ":.*:\\)N$/\\1Y/' < \"$oratab_bak\" > \"$oratab\"";
				logWriter.println(command);
				
				// Interpret the command string as a shell command
				command = UnixUtil.shellSafeCommand(command);
				
				result = SSHUtil.SSHExec(command, null, sshSession);
				if (result.exception != null) {
					result.exception.printStackTrace();
					return result.exception.toString();
				}
				if (result.exitStatus != 0 || !result.error.isEmpty()) {
					final String output = result.output;
					// The first output line is the oratab path. With no newline, i is -1, so the
					// name falls back to "oratab" and the whole output becomes the message.
					final int i = output.indexOf('\n');
					final String filename = i >= 0 ? output.substring(0, i) : "oratab"; //$NON-NLS-1$
					final String message = output.substring(i + 1);
					return MessageFormat.format(Messages.OracleUtil_file_update_failed_FMT, filename, (!result.error.isEmpty() ? result.error : MessageFormat.format("exit code {0}", result.exitStatus)) + (!message.isEmpty() ? "\n" + message : "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} finally {
			// The session is closed on every path, including early returns. The JDBC check below
			// runs only after this.
			sshSession.disconnect();
		}
		
		final String databaseURL = getJDBCURI(hostName, port, databaseName);
		// The user was created under a quoted name, so its case is kept. protectUserName quotes it
		// again whenever unquoted Oracle handling would change or reject it.
		final String errorMessage = DatabaseUtil.isConnectableToDatabase(databaseURL, protectUserName(userName), userPassword, DriverClassName, driverClassLoader, DummyQuery);
		if (errorMessage != null)
			return MessageFormat.format(Messages.DatabaseUtil_cannot_connect_to_freshly_created_database_FMT, databaseName, errorMessage);
		
		return null;
	}
}
