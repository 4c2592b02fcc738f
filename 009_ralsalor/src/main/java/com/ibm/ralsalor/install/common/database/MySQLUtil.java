package com.ibm.ralsalor.install.common.database;

import com.ibm.ralsalor.install.common.Messages;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Specific to MySQL validation.
 */
public class MySQLUtil {
	/** The JDBC driver class name. */
	public final static String DriverClassName = "com.mysql.jdbc.Driver";
	
	/** A dummy query to execute for testing that MySQL is actually available */
	public final static String DummyQuery = "SELECT 1";

	/*************************************************************/
	/** JDBC URI construction.                                  **/
	/*************************************************************/
	
	public static String getJDBCURI(String hostName, String port, String databaseName) {
    	return "jdbc:mysql://" + hostName + ":" + port + "/" + databaseName; 
	}
	
	/*************************************************************/
	/** User/password String validation.                        **/
	/*************************************************************/
	
	/**
	 * Checks if a MySQL password string is acceptable prior to prolonged check (false negative possible).
	 * 
	 * @param password the password
	 * @return <code>true</code> if superficial check is passed
	 */
	public static boolean isValidPassword(String password) {
		/* No password is rejected here. */
		return true;
	}

	/*************************************************************/
	/** Path validation.                                        **/
	/*************************************************************/
	
	/**
	 * Checks if path is MySQL Connector/J (JDBC driver) JAR.
	 * 
	 * @param filename the path for driver jar file
	 * @return <code>true</code> if superficial check is passed
	 */
	public static boolean isValidMySQLDriverJar(String filename) {
		// Checks run cheapest first: suffix, existence, regular file, then opening the archive.
		// The suffix test is case-sensitive, so ".JAR" fails.
		if (! filename.endsWith(".jar")) {
			return false;
		}
		File file = new File(filename);
		if (! file.exists()) {
			return false;
		}
		if (! file.isFile()) {
			return false;
		}
		/* File exists, now detect that it is a proper Connector/J JAR. */
		try {
			ZipFile zipFile = new ZipFile(file);
			// The only content test is whether the driver class entry exists; nothing is loaded
			// from the jar.
			boolean hasIt = (zipFile.getEntry("com/mysql/jdbc/Driver.class") != null);
			zipFile.close();
			return hasIt;
		} catch (IOException e) {
			// An unreadable file or one that is not a zip counts as not a driver jar.
			return false;
		}
	}

	/**
	 * Returns a {@link File} array containing the path to be used as the driver class path.
	 * 
	 * @param driverJarFileName the jar file to use corresponding to the selection by the user
	 * @return the driver class path to use
	 */
	public static File[] getDriverClassPath(String driverJarFileName) {
		// Only this one jar goes on the class path.
		return new File[] { new File(driverJarFileName) };
	}
	
	/*************************************************************/
	/** MySQL runtime configuration/state validation.           **/
	/*************************************************************/
	
	/**
	 * <p>Checks if the MySQL user name/password combination is valid,
	 *    prolonged check. Returns <code>null</code> if
	 *    the user name cannot be validated due to environmental conditions
	 *    (such as the database server not being connectable).</p>
	 *    
	 * @param userName the user name
	 * @param userPassword the password for the user
	 * @param hostName the database server host name/address
	 * @param port the TCP port number to use
	 * @return <code>true</code> if user name and password are valid, <code>false</code> if not,
   *         <code>null</code> if validity could not be ascertained due to a fatal error.
	 */
	public static Boolean isUserAccountValid(String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {
		Object driverOrError = DatabaseUtil.instantiateDriver(DriverClassName, driverClassLoader);
		if (driverOrError instanceof String) {
			return null;
		} else {
			Driver driver = (Driver)driverOrError;
		    // No database name in the URL, so only the account is tested, not access to any
		    // particular database.
		    String serverURL = "jdbc:mysql://" + hostName + ":" + port + "/";
			Properties properties = new Properties();
			properties.put("user", userName);
			properties.put("password", userPassword);
			Connection conn;
			try {
				conn = driver.connect(serverURL, properties);
			} catch (SQLException e) {
				String errorMessage = e.toString();
				// A denied login is recognised only by this prefix of the driver's message. Any
				// other failure, such as an unreachable server, gives null instead of FALSE.
				if (errorMessage.startsWith("java.sql.SQLException: Access denied for user ")) {
					/* Access denied. */
					return Boolean.FALSE;
				} else {
					return null;
				}
			}
			try {
				conn.close();
			} catch (SQLException e) {
				/* SQLException on close() is relatively ignorable, just print it. */
				e.printStackTrace();
			}
			// TRUE as soon as a connection opened; a failure on close does not change it.
			return Boolean.TRUE;
		}
	}

	/*************************************************************/
	/** MySQL database creation.                                **/
	/*************************************************************/
	
	/**
	 * Checks if a MySQL string denotes a valid MySQL database name.
	 * 
	 * @param name the MySQL database name
	 * @return whether the database name is valid
	 */
	private static boolean isValidDatabaseName(String name) {
		/* Instead of the full MySQL rules, a stricter condition is checked:
		   ASCII letters, digits, '$', '_' and non-ASCII characters are permitted,
		   except that Unicode symbols > 0xFFFF (surrogate pairs) are not. */
		int length = name.length();
		boolean allDigits = true;
		for (int i = 0; i < length; ++i) {
			char c = name.charAt(i);
			// c < 0x80 rejects ASCII punctuation and the space. A high surrogate alone passes, but
			// every supplementary character also has a low surrogate (0xDC00 to 0xDFFF), so it is
			// rejected.
			if ((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && c != '$' && c != '_' && (c < 0x80 || c >= 0xDC00 && c <= 0xDFFF)) {
				return false;
			}
			// For example, "123" is rejected and "db1" passes.
			allDigits &= (c >= '0' && c <= '9');
		}
		// This also catches the empty name, since allDigits stays true, so charAt(0) below never
		// runs on an empty string.
		if (allDigits) {
			/* All digits (or empty) is explicitly disallowed. */
			return false;
		}
		if (name.charAt(0) == ' ' || name.charAt(length - 1) == ' ') {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates a new MySQL database and acquires access rights for the given
	 * JDBC user to this database. Currently, FULL access is given.
	 * 
	 * @param databaseName the database to create (must not exist yet)
	 * @param userName the JDBC user to grant access rights to
	 * @param userPassword the password for the given user
	 * @param allowedClientHostNames the host names or host patterns (such as "%" or "%.example") from which the database is accessible
	 * @param adminName the name of the administrator on SQL connection basis
	 * @param adminPassword the password of the administrator
	 * @param hostName the host name or network address of the MySQL server to connect to
	 * @param port the port to connect the MySQL server to
	 * @param driverClassLoader a class loader containing the com.mysql.jdbc.Driver class
	 * @param logWriter the stream to write the executed queries to
	 * @return <code>null</code> if database has been created successfully, otherwise an error message
	 */
	public static String createDatabase(String databaseName, String userName, String userPassword, String[] allowedClientHostNames, String adminName, String adminPassword, String hostName, String port, ClassLoader driverClassLoader, PrintWriter logWriter) {
		Object driverOrError = DatabaseUtil.instantiateDriver(DriverClassName, driverClassLoader);
		if (driverOrError instanceof String) {
			return (String)driverOrError;
		} else {
			Driver driver = (Driver)driverOrError;
		    // Connects as the administrator to the server, with no default database.
		    String serverURL = "jdbc:mysql://" + hostName + ":" + port + "/";
		    Properties properties = new Properties();
		    properties.put("user", adminName);
		    properties.put("password", adminPassword);
			Connection conn;
			try {
				conn = driver.connect(serverURL, properties);
			} catch (SQLException e) {
				return e.toString();
			}
			/* Connection established. */
			try {
				// The name is checked because it is concatenated into the SQL text; identifiers
				// cannot be bind parameters. This exception is not caught here, but finally still
				// closes the connection.
				if (! isValidDatabaseName(databaseName)) {
					throw new IllegalArgumentException("invalid MySQL database name: " + databaseName);
				}
				// For example, "APPCNTR" gives "CREATE DATABASE APPCNTR CHARACTER SET utf8 COLLATE
				// utf8_general_ci". A database that already exists makes this raise SQLException.
				String createQuery = "CREATE DATABASE " + databaseName + " CHARACTER SET utf8 COLLATE utf8_general_ci";
				Statement createStatement = conn.createStatement();
				logWriter.println(createQuery);
				createStatement.execute(createQuery);
				createStatement.close();

				// User, client host and password are bound as parameters; only the validated
				// database name is in the text.
				String grantQuery = "GRANT ALL PRIVILEGES ON " + databaseName + ".* TO ?@? IDENTIFIED BY ?";
				PreparedStatement grantStatement = conn.prepareStatement(grantQuery);
 				// Parameters 1 and 3 are set once and stay bound across the loop's executions;
 				// only parameter 2 changes per host.
 				grantStatement.setString(1, userName);
 				grantStatement.setString(3, userPassword);
				// One GRANT per host pattern; an empty array grants nothing.
				for (String clientHostName : allowedClientHostNames) {
					grantStatement.setString(2, clientHostName);
					logWriter.println(grantQuery);
					logWriter.println("  ?1 = " + userName);
					logWriter.println("  ?2 = " + clientHostName);
					// The password is masked in the log.
					logWriter.println("  ?3 = " + "********");
					grantStatement.execute();
				}
				grantStatement.close();

				/* Reload the grant tables. */
				String flushQuery = "FLUSH PRIVILEGES";
				Statement flushStatement = conn.createStatement();
				logWriter.println(flushQuery);
				flushStatement.execute(flushQuery);
				flushStatement.close();
			} catch (SQLException e) {
				// A failure after CREATE DATABASE leaves the new database in place.
				return e.toString();
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					/* SQLException on close() is relatively ignorable, just print it. */
					e.printStackTrace();
				}
			}
			/* Verify that the user can connect to the new database. */
			String databaseURL = getJDBCURI(hostName, port, databaseName);
			// Checks with the new user's credentials, the new database and the same driver loader;
			// the result is wrapped in a message naming the database.
			String errorMessage = DatabaseUtil.isConnectableToDatabase(databaseURL, userName, userPassword, DriverClassName, driverClassLoader, DummyQuery);
			if (errorMessage != null) {
				return MessageFormat.format(Messages.DatabaseUtil_cannot_connect_to_freshly_created_database_FMT, databaseName, errorMessage);
			}
			return null;
		}
	}

	/*************************************************************/
	/** MySQL installation and operation verification.          **/
	/*************************************************************/

	/**
	 * Fetches the integer value of a MySQL system variable.
	 * 
	 * @return the value as an {@link Integer}, <code>null</code> if the variable was not found,
	 *         or an error message string
	 */
	public static Object getVariableValue(String variable, String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {
		Object driverOrError = DatabaseUtil.instantiateDriver(DriverClassName, driverClassLoader);
		if (driverOrError instanceof String) {
			return driverOrError;
		} else {
			Driver driver = (Driver)driverOrError;
		    String serverURL = "jdbc:mysql://" + hostName + ":" + port + "/";
			Properties properties = new Properties();
			properties.put("user", userName);
			properties.put("password", userPassword);
			Connection conn;
			try {
				conn = driver.connect(serverURL, properties);
			} catch (SQLException e) {
				return e.toString();
			}
			Integer value = null;
			try {
				// In LIKE, '_' and '%' are wildcards, so a name such as "max_allowed_packet" can
				// match other variables. That is why each row is compared exactly below.
				PreparedStatement statement = conn.prepareStatement("SHOW VARIABLES LIKE ?");
				statement.setString(1, variable);
				statement.execute();
				ResultSet rs = statement.getResultSet();
				while (rs.next()) {
					if (variable.equals(rs.getString(1))) {
						value = new Integer(rs.getInt(2));
						break;
					}
				}
				rs.close();
				statement.close();
			} catch (SQLException e) {
				String errorMessage = e.toString();
				try {
					conn.close();
				} catch (SQLException closeException) {
					/* SQLException on close() is relatively ignorable, just print it. */
					closeException.printStackTrace();
				}
				return errorMessage;
			}
			try {
				conn.close();
			} catch (SQLException e) {
				/* SQLException on close() is relatively ignorable, just print it. */
				e.printStackTrace();
			}
			// Contract: an Integer on success, null when no row matched exactly, a String on any
			// error.
			return value;
		}
	}

	/**
	 * A null message means the check passed. args are the format arguments for message, and
	 * documentationURLs go with those references.
	 */
	public static class VariableCheckResult {
		public final String message;
		public final Object[] args;
		public final String[] documentationURLs;
		
		VariableCheckResult(String message, Object[] args, String[] documentationURLs) {
			this.message = message;
			this.args = args;
			this.documentationURLs = documentationURLs;
		}
	}
	
	/**
	 * <p>Checks if the max_allowed_packet system variable of the MySQL server is at least 16 MB.
	 * Returns <code>null</code> if the variable cannot be retrieved.</p>
	 * 
	 * @param userName the user name
	 * @param userPassword the password for the user
	 * @param hostName the database server host name/address
	 * @param port the TCP port number to use
	 * @return a result with a <code>null</code> message if the check succeeds, a result describing
	 *         the problem if not, <code>null</code> if the check could not be completed due to a fatal error.
	 */
	public static VariableCheckResult checkMaxAllowedPacket(String userName, String userPassword, String hostName, String port, ClassLoader driverClassLoader) {
		Object result = getVariableValue("max_allowed_packet", userName, userPassword, hostName, port, driverClassLoader);
		if (result instanceof Integer) {
			int value = ((Integer)result).intValue();
			// 0x1000000 is 16,777,216 bytes, which is 16 MB.
			if (value < 0x1000000) {
				NumberFormat fmt = NumberFormat.getNumberInstance();
				// The fraction settings below apply only to this copy.
				fmt = (NumberFormat) fmt.clone();
				fmt.setMinimumFractionDigits(0);
				fmt.setMaximumFractionDigits(2);
				String message = Messages.MySQLUtil_max_allowed_packet_problem_FMT;
				// Bytes are shown as megabytes with up to two decimals, e.g. 5000000 gives "4.77".
				Object [] args = { "max_allowed_packet", value, MessageFormat.format(Messages.MySQLUtil_megabytes_FMT, fmt.format(value / 1048576.)), "Server System Variables", "Packet too large" };
				String [] documentationURLs = { "http://dev.mysql.com/doc/refman/5.1/en/server-system-variables.html", "https://dev.mysql.com/doc/refman/5.1/en/packet-too-large.html" };
				return new VariableCheckResult(message, args, documentationURLs);
			} else {
				// An all-null result means the check passed.
				return new VariableCheckResult(null, null, null);
			}
		} else {
			// null covers every non-Integer outcome: a missing variable as well as any connection
			// or query error.
			return null;
		}
	}
}
