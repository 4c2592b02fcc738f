package com.ibm.ralsalor.install.common.database;

import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Utility methods relating to databases.
 */
public class DatabaseUtil {
	/**
	 * Never read in the code shown here.
	 */
	private static final boolean databaseVerbose = false;
	
	/**
	 * Only static helpers; the class is not meant to be instantiated.
	 */
	private DatabaseUtil() {}
	
	/*************************************************************/
	/** Validation functions for various incomplete values.     **/
	/*************************************************************/

	/**
	 * Validate a string for being a host name, immediate check only.
	 * 
	 * @param hostName the string
	 * 
	 * @return an error message if host name is invalid, <code>null</code> otherwise
	 */
	public static String validateHostNameImmediately(String hostName) {
		// Null and the empty string give the same host-name error as an invalid name.
		if (hostName == null || hostName.length() == 0) {
			return Messages.DatabaseUtil_VE_invalid_host_name;
		}
		/* Any non-empty string is accepted here;
		   the prolonged check decides on the rest. */
		return null;
	}
	
	/**
	 * Validate a seemingly consistent (both components valid) host name
	 * for actually being such, prolonged check.
	 * 
	 * @param hostName the string
	 * 
	 * @return an error message if host name is invalid, <code>null</code> otherwise
	 */
	public static String validateHostNameProlonged(String hostName) {
		// Failure here gives the same message as the immediate check, so callers cannot tell which
		// stage rejected the name.
		if (!Util.isValidHostName(hostName)) {
			return Messages.DatabaseUtil_VE_invalid_host_name;
		}
		return null;
	}
	
	/**
	 * Validate a string for being a port number.
	 * 
	 * @param port the string
	 * 
	 * @return an error message if port number is invalid, <code>null</code> otherwise
	 */
	public static String validatePortImmediately(String port) {
		// Tested before Util.isValidPort so that null never reaches it; both failures give the
		// same message.
		if (port == null || port.length() == 0) {
			return Messages.DatabaseUtil_VE_invalid_port;
		}
		if (!Util.isValidPort(port)) {
			return Messages.DatabaseUtil_VE_invalid_port;
		}
		return null;
	}
	
	/**
	 * Validate a <em>valid string</em> for a host name and a <em>valid string</em> for a port
	 * for actually constituting a usable host-port pair, prolonged check.
	 * 
	 * @param hostName the host name string
	 * @param port the port number string
	 * 
	 * @return an error message if host name and port combination is invalid, <code>null</code> otherwise
	 */
	public static String validateHostNameAndPortProlonged(String hostName, String port) {
		if (!Util.isConnectableHostAndPort(hostName, port)) {
			// Format argument 0 is the host name and argument 1 is the port.
			return MessageFormat.format(Messages.DatabaseUtil_VE_no_database_server_FMT, hostName, port);
		}
		return null;
	}
	
	/*************************************************************/
	/** Creation and use of driver-specific class loaders.      **/
	/*************************************************************/

	/**
	 * Create a {@link URLClassLoader} to use for a particular driver class path.
	 * 
	 * @param extraClassPath paths to jar files to use
	 * 
	 * @return the new class loader, or <code>null</code> when extraClassPath contains illegal paths
	 */
	public static URLClassLoader createClassLoader(File[] extraClassPath) {
		URL[] extraClassPathURLs;
		try {
			// A null array throws NullPointerException; an empty array yields a loader with no
			// URLs.
			int n = extraClassPath.length;
			extraClassPathURLs = new URL[n];
			for (int i = 0; i < n; ++i) {
				// Going through toURI() percent-escapes characters such as spaces in the path,
				// which File.toURL() would leave raw.
				extraClassPathURLs[i] = extraClassPath[i].toURI().toURL();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		// Uses the default parent loader, so classes the parent can see are found there first.
		return new URLClassLoader(extraClassPathURLs);
	}
	
	/**
	 * Instantiate a database-engine-specific driver, by driver-specific class loader.
	 * 
	 * @param driverClassName the driver to instantiate
	 * @param driverClassLoader the class loader to use
	 * 
	 * @return the driver instance as an {@link Object}, or a string describing the encountered problem
	 */
	static Object instantiateDriver(String driverClassName,
			                        ClassLoader driverClassLoader) {
		Class driverClass;
		try {
			// Passing true runs the driver's static initializer right away, inside
			// driverClassLoader. The driver is then used through the returned instance rather than
			// DriverManager, so it need not be visible to the caller's loader.
			driverClass = Class.forName(driverClassName, true, driverClassLoader);
		} catch (ClassNotFoundException e) {
			// A missing class is the common case, for example a wrong jar, so it prints no stack
			// trace; every other failure prints one.
			return e.toString();
		} catch (LinkageError e) {
			e.printStackTrace();
			return e.toString();
		}
		try {
			// Needs an accessible no-argument constructor. A loaded class that is not a
			// java.sql.Driver ends in the ClassCastException handler.
			Driver driver = (Driver)driverClass.newInstance();
			return driver;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return e.toString();
		} catch (InstantiationException e) {
			e.printStackTrace();
			return e.toString();
		} catch (LinkageError e) {
			e.printStackTrace();
			return e.toString();
		} catch (SecurityException e) {
			e.printStackTrace();
			return e.toString();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return e.toString();
		}
	}
	
	/**
	 * Check database availability and user account validity
	 * (for non-Derby databases) by a single function.
	 * 
	 * @param databaseURL the JDBC URI of the database to connect to
	 * @param user the user name
	 * @param password the user password
	 * @param driverClassName the database engine driver class name
	 * @param driverClassLoader the class loader to use for loading the driver
	 * @param dummyQuery a query to execute to see whether the database is functional
	 * @return <code>null</code> on success, otherwise an error message
	 */
	public static String isConnectableToDatabase(String databaseURL, String user, String password, String driverClassName, ClassLoader driverClassLoader, String dummyQuery) {
		Object driverOrError = instantiateDriver(driverClassName, driverClassLoader);
		// Callers tell failure from success only by type: a String is error text, anything else is
		// a Driver.
		if (driverOrError instanceof String) {
			return (String)driverOrError;
		} else {
			Driver driver = (Driver)driverOrError;
			Properties properties = new Properties();
			// Properties is a Hashtable, so a null user or password throws NullPointerException
			// here.
			properties.put("user", user);
			properties.put("password", password);
			Connection conn;
			try {
				conn = driver.connect(databaseURL, properties);
			} catch (SQLException e) {
				return e.toString();
			}
			if (conn == null) {
				return "Driver " + driverClassName + " does not accept URL " + databaseURL;
			}
			String errorMessage;
			try {
				Statement statement = conn.createStatement();
				// Only whether the query raises matters; its rows are never read.
				statement.execute(dummyQuery);
				statement.getResultSet().close();
				statement.close();
				errorMessage = null;
			} catch (SQLException e) {
				errorMessage = e.toString();
			}
			// The connection is closed whether or not the query failed, and the query's error is
			// what gets returned.
			try {
				conn.close();
			} catch (SQLException e) {
				/* SQLException on close() is relatively ignorable, just print it. */
				e.printStackTrace();
			}
			return errorMessage;
		}
	}
	
	/*************************************************************/
	/** User and password management.                           **/
	/*************************************************************/

	/**
	 * Check if a user name should be accepted before the prolonged
	 * (= cannot be computed immediately) user account validity check.
	 * 
	 * @param userName the user name
	 * 
	 * @return <code>true</code> if the user name should be accepted, <code>false</code> otherwise
	 */
	public static boolean isValidUserName(String userName) {
		/* Do only the fast (= immediately decidable) tests here. */
		if (userName.length() > 0) {
			// Any non-empty name passes. A null name throws NullPointerException at the length
			// check.
			return true;
		}
		return false;
	}
	
	/**
	 * <p>Return <code>null</code> if the password can be encoded in ISO-8859-1,
	 * otherwise return a warning message that BIRT may not be able to cope with it.</p>
	 * 
	 * @param password the password
	 * 
	 * @return warning message if there are BIRT incompatible characters in the password, <code>null</code> otherwise
	 */
	public static String isPasswordSuitableForBIRT(String password) {
		Charset charset = Charset.forName("ISO-8859-1");
	    CharsetEncoder encoder = charset.newEncoder();
	    // REPORT makes encode() throw instead of substituting replacement bytes, which would let
	    // every password pass.
	    encoder = encoder.onMalformedInput(CodingErrorAction.REPORT);
	    encoder = encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
	    CharBuffer input = CharBuffer.wrap(password);
	    try {
	    	// The encoded bytes are discarded; only the exception matters. An empty password
	    	// passes.
	    	encoder.encode(input);
	    } catch (CharacterCodingException e) {
	    	// The only format argument is a constant, so the password never appears in the
	    	// message.
	    	return MessageFormat.format(Messages.DatabaseUtil_VW_password_cannot_be_encoded_FMT, "Ralsalor");
	    }
	    return null;
	}
	
	/*************************************************************/
	/** Special messages.	                                    **/
	/*************************************************************/
	
	public static String getCannotRemotelyExecuteMessage(String hostName, String errorMessage) {
		// Two messages joined by a newline: the first names the host, the second carries the error
		// text.
		return MessageFormat.format(Messages.DatabaseUtil_remote_execution_failure_FMT, hostName)
		       + "\n"
		       + MessageFormat.format(Messages.DatabaseUtil_remote_execution_details_FMT, errorMessage);
	}
}
