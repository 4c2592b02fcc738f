package com.ibm.ralsalor.install.common;

import java.text.MessageFormat;
import java.util.List;

/**
 * Definitions for the possible error messages returned by our wizard pages.
 */
public class IErrorMessage {
  
  /** Special string that denotes that there is no error. */
  public final static String OK_STATUS = "OK_STATUS"; //$NON-NLS-1$
  
  /** Message when no selection was done. */
  public final static String NO_DB_SELECTED = "No database type selected."; //$NON-NLS-1$
  
  /** Message when the Derby data directory is missing. */
  public final static String DERBY_DIR_MISSING = "The Derby data directory has to be specified."; //$NON-NLS-1$
  
  /** Message when the directory does not exist. */
  public final static String DERBY_DIR_NOT_EXISTENT = "Directory does not exist."; //$NON-NLS-1$
  
  /** Message when directory is not a directory. */
  public final static String DERBY_DIR_NOT_DIR = "Not a directory."; //$NON-NLS-1$
  
  /** Message when directory is not absolute. */
  public final static String DERBY_DIR_NOT_ABSOLUTE = "An absolute directory name is required."; //$NON-NLS-1$
  
  /** Message when the host name is invalid. */
  public final static String INVALID_HOST_NAME = "Invalid host name."; //$NON-NLS-1$
  
  /** Message when the database port is invalid. */
  public final static String INVALID_PORT = "Invalid port value."; //$NON-NLS-1$

  /** Message when the remote database cannot be accessed. */
  public final static String INVALID_CONNECTION = "No database server at {0}:{1}"; //$NON-NLS-1$
  
  /** Message when the user name is invalid. */
  public final static String INVALID_USER_NAME = "Invalid user name."; //$NON-NLS-1$
  
  /** Message when the user password is invalid. */
  public final static String INVALID_PASSWORD = "Invalid password."; //$NON-NLS-1$

  /** Message when the JDBC driver JAR file name is invalid. */
  public final static String INVALID_JDBC_CONNECTOR_FILE_NAME = "Invalid driver jar file name."; //$NON-NLS-1$
  
  /** DB2 restricts user names to {0} characters. */
  public final static String DB2_USER_NAME_TOO_LONG = "User name too long for DB2; should be at most {0} characters."; //$NON-NLS-1$

  /** Failed to access the database(s). */
  public final static String DATABASES_PROBLEM = "{0,choice,1#Cannot access database: {1}|2#Cannot access databases: {1}}.\nDetails: {2}"; //$NON-NLS-1$

  /** Database(s) does not exist. */
  public final static String DATABASES_NONEXISTENT = "{0,choice,1#Database does not exist: {1}|2#Databases don''''t exist: {1}}."; //$NON-NLS-1$
  
  /** Authentication problem when connecting to the database(s). */
  public final static String DATABASES_AUTH_PB = "Wrong user name or password for {0,choice,1#database: {1}|2#databases: {1}}."; //$NON-NLS-1$
  
  /** The user entered probably DB2 user name in lowercase. */
  public final static String HINT_UPPERCASE_USER_NAME = "Did you mean the uppercase user name {0}?"; //$NON-NLS-1$
  
  /** Status text. */
  public final static String CHECKING_HOST_NAME = "Checking host name {0}..."; //$NON-NLS-1$
  
  /** Status text. */
  public final static String CHECKING_HOST_NAME_AND_PORT = "Checking connection to {0}:{1}..."; //$NON-NLS-1$

  /** Status text. */
  public final static String CHECKING_DATABASES = "Checking for databases {0}, {1}, {2}..."; //$NON-NLS-1$

  /** Cannot connect to the host via SSH. Parameters: host, port. */
  public final static String SSH_PB = "Cannot connect to {0} on port {1}. Most likely causes: Either the SSH daemon is not running, or port {1} is blocked."; //$NON-NLS-1$
  
  /** Wrong user or password. */
  public final static String AUTH_PB = "Wrong user name or password."; //$NON-NLS-1$

  /** Remote execution problem. Parameters: host, details. */
  public final static String REMOTE_EXEC_PB = "Failed to remotely execute commands on host {0}.\nDetails: {1}"; //$NON-NLS-1$

  /** Parameters: command, details. */
  public final static String SQL_EXEC_PB = "Command ''{0}'' failed: {1}"; //$NON-NLS-1$

  /** Parameters: command, details. DBCA problem to create database */
  public final static String DBCA_EXEC_PB = "Command ''{0}'' failed: {1}"; //$NON-NLS-1$

  /** Parameters: oratab, details. */
  public final static String UPDATE_ORATAB_PB = "Failed to update {0}: {1}"; //$NON-NLS-1$

  /** Database creation is not successful. */
  public final static String DATABASE_CREATION_NOT_SUCCESSFUL = "Cannot connect to database ''{0}'' after it was created: {1}"; //$NON-NLS-1$
  
  /** DB2 privileges not enough. */
  public final static String DATABASE_CREATION_NOT_ALLOWED = "SQL1092N The specified user does not have the DB2 privileges for creating a database."; //$NON-NLS-1$

  /** Message when the user entered an empty user password for the database. */
  public final static String DATABASE_PASSWORD_EMPTY = "Security risk: Database password is empty."; //$NON-NLS-1$  
  
  /** Message when the user entered an empty administrator password. */
  public final static String ADMIN_PASSWORD_EMPTY = "Security risk: Admin password is empty."; //$NON-NLS-1$  
  
  /** Message when the user did not select an application server. */
  public final static String NO_AS_SELECTED = "No application server selected."; //$NON-NLS-1$
  
  /** Message when an application server directory is missing (WebSphere). */
  public final static String AS_DIR_MISSING_WAS = "The application server installation directory has to be specified."; //$NON-NLS-1$

  /** Message when an application server directory is missing (Tomcat). */
  public final static String AS_DIR_MISSING_TOMCAT = "The Apache Tomcat installation directory has to be specified."; //$NON-NLS-1$

  /** Message when the directory does not exist. */
  public final static String AS_DIR_NOT_EXISTENT = "Directory does not exist."; //$NON-NLS-1$
  
  /** Message when directory is not a directory. */
  public final static String AS_DIR_NOT_DIR = "Not a directory."; //$NON-NLS-1$
  
  /** Message when directory is not absolute. */
  public final static String AS_DIR_NOT_ABSOLUTE = "An absolute directory name is required."; //$NON-NLS-1$
  
  /** Message when the directory does not contain a WebSphere Application Server Liberty Profile. */
  public final static String AS_DIR_INVALID_WAS_LIBERTY = "Not a WebSphere Application Server Liberty Profile installation directory."; //$NON-NLS-1$

  /** Message when the directory does not contain a WebSphere Application Server. */
  public final static String AS_DIR_INVALID_WAS = "Not a WebSphere Application Server installation directory."; //$NON-NLS-1$

  /** Message when the directory does not contain a Tomcat installation. */
  public final static String AS_DIR_INVALID_TOMCAT = "Not an Apache Tomcat installation directory."; //$NON-NLS-1$
  
  /** Invalid server. */
  public final static String NO_VALID_SERVER_SELECTED = "No valid server selected."; //$NON-NLS-1$  
  
  /** Invalid profile. */
  public final static String NO_VALID_PROFILE_SELECTED = "No valid profile selected."; //$NON-NLS-1$  
  
  /** Invalid node. */
  public final static String INVALID_NODE_VALUE = "Invalid node value."; //$NON-NLS-1$  
  
  /** Invalid cell. */
  public final static String INVALID_CELL_VALUE = "Invalid cell value"; //$NON-NLS-1$  
  
  /** Message when the administrator name is invalid. */
  public final static String INVALID_ADMIN_NAME = "Invalid administrator name."; //$NON-NLS-1$

  /** Message when no server is configured on a node. */
  public final static String NO_SERVER_CONFIGURED_FOR_THIS_NODE = "No server is configured on this node."; //$NON-NLS-1$

  /** Message when the application server has no configured servers. */
  public final static String NO_SERVERS = "Application server does not have any configured servers."; //$NON-NLS-1$
  
  /** Message when the application server has no profiles. */
  public final static String NO_PROFILES = "Application server does not have any configured profiles."; //$NON-NLS-1$

  /** Message when the user has insufficient permissions to make changes to the server configuration. */
  public final static String SERVER_PERMISSION_PROBLEM = "Insufficient permissions for making changes to server ''{0}'' in {1}." ; //$NON-NLS-1$;
  
  /** Message when the server is configured for class loading in single mode and parent classloader first. */
  public final static String SERVER_CONFIGURED_TO_PARENT_FIRST = "Server has classloader policy \"Single\" and class loading mode \"Parent classloader first\"."; //$NON-NLS-1$

  /** Message when no administrator login password is provided. */
  public final static String NO_ADMIN_PASSWORD = "No administrator login password."; //$NON-NLS-1$
  
  /** Message when the Windows domain is invalid */
  public final static String INVALID_WINDOWS_DOMAIN = "Invalid Windows domain."; //$NON-NLS-1$

  /** Message when the Windows user name is invalid */
  public final static String INVALID_WINDOWS_USER_NAME = "Invalid Windows user name."; //$NON-NLS-1$

  /** Message when the Unix user name is invalid */
  public final static String INVALID_UNIX_USER_NAME = "Invalid Unix user name."; //$NON-NLS-1$

  /** Message when the Windows group name is invalid */
  public final static String INVALID_WINDOWS_GROUP_NAME = "Invalid Windows group name."; //$NON-NLS-1$

  /** Message when the Unix group name is invalid */
  public final static String INVALID_UNIX_GROUP_NAME = "Invalid Unix group name."; //$NON-NLS-1$

  /** Message when no installation location is selected. */
  public final static String NO_INSTALLATION_LOCATION_SELECTED = "No installation location selected."; //$NON-NLS-1$  

  /**
   * Returns the "Cannot access database(s): ..." message.
   * @param missingDatabaseNames names of the databases that could not be accessed
   * @param cause details of the problem
   * @return formatted message
   */
  public static String getDatabasesProblemMessage(List<String> missingDatabaseNames,
      String cause) {
    // Joins the names with ", ", so ["A", "B"] becomes "A, B". An empty list gives an empty
    // string, and a null list throws a NullPointerException.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < missingDatabaseNames.size(); i++) {
      // The separator goes before every name except the first, so no comma is left at the end.
      if (i > 0) sb.append(", "); //$NON-NLS-1$
      sb.append(missingDatabaseNames.get(i));
    }
    
    // The list size selects the choice branch. With limits 1 and 2, a size of 0 or 1 gives the
    // singular "database" and 2 or more gives "databases". For ["A", "B"] and cause "timeout" the
    // result is "Cannot access databases: A, B.\nDetails: timeout". A null cause is printed as
    // "null".
    return MessageFormat.format(IErrorMessage.DATABASES_PROBLEM,
        new Integer(missingDatabaseNames.size()), sb.toString(), cause); //$NON-NLS-1$      
  }

  /**
   * Returns the "Database(s) does not exist: ..." message.
   * @param missingDatabaseNames names of the databases that do not exist
   * @return formatted message
   */
  public static String getDatabasesNonexistentMessage(List<String> missingDatabaseNames) {
    // Uses the same joining rule as the other builders: comma-separated, and empty for an empty
    // list.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < missingDatabaseNames.size(); i++) {
      if (i > 0) sb.append(", "); //$NON-NLS-1$
      sb.append(missingDatabaseNames.get(i));
    }
    
    // The four quotes in the pattern pass through three unescaping steps. The outer pattern keeps
    // '''' inside the braces, the choice parser reduces it to '', and the chosen branch, which
    // holds {1}, is formatted again down to one apostrophe. For ["A", "B"] the result is
    // "Databases don't exist: A, B."; a size of 0 or 1 gives the singular wording.
    return MessageFormat.format(IErrorMessage.DATABASES_NONEXISTENT,
        new Integer(missingDatabaseNames.size()), sb.toString()); //$NON-NLS-1$      
  }

  /**
   * Returns the "Wrong user name or password for database(s)..." message.
   * @param missingDatabaseNames names of the databases
   * @param cause details of the problem
   * @return formatted message
   */
  public static String getDatabasesAuthProblemMessage(List<String> missingDatabaseNames,
      String cause) {
    // Uses the same comma-separated joining as the other builders.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < missingDatabaseNames.size(); i++) {
      if (i > 0) sb.append(", "); //$NON-NLS-1$
      sb.append(missingDatabaseNames.get(i));
    }
    
    // The count picks the branch, so three names give "Wrong user name or password for databases:
    // A, B, C." and one name gives the "database" form.
    return MessageFormat.format(IErrorMessage.DATABASES_AUTH_PB, new Integer(missingDatabaseNames.size()), sb.toString(), cause); //$NON-NLS-1$      
  }

  
  /** Prevent instantiation. */
  private IErrorMessage() { }

}
