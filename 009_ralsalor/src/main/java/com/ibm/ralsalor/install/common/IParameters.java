package com.ibm.ralsalor.install.common;

/**
 * Contains a single place for all possible system properties for interactions
 * between the install UI and the BOs
 * 
 * Follows a namespace pattern of property in the format of
 * 
 * <pre>
 *    user.[category].[service name].[parameter name]
 * </pre>
 * 
 * Where
 * 
 * <pre>
 * category  = [appserver, database, writable]
 * service name = [name of appserver, name of database or data]
 * parameter name = [the parameter]
 *    ie : user.appserver.was85liberty.installdir
 * </pre>
 */
public interface IParameters {
    /**
     * Select the default application server to use
     */
    public final static String APPSERVER_SELECTION = "user.appserver.selection";
    /**
     * Install the default application server .. against this installation
     * directory
     */
    public final static String APPSERVER_WAS_INSTALLDIR = "user.appserver.was.installdir";
    /**
     * The Ralsalor Application will be deployed to a WebSphere profile either
     * created by the Installer or existing
     */
    public final static String APPSERVER_WAS_PROFILE = "user.appserver.was.profile";
    /**
     * The cell name under which to deploy Ralsalor
     */
    public final static String APPSERVER_WAS_CELL = "user.appserver.was.cell";
    /** The node name to deploy Ralsalor */
    public final static String APPSERVER_WAS_NODE = "user.appserver.was.node";
    /** The scope (server, cluster or node name) to deploy Ralsalor */
    public final static String APPSERVER_WAS_SCOPE = "user.appserver.was.scope";
    /** The server instance name to deploy Ralsalor */
    public final static String APPSERVER_WAS_SERVERINSTANCE = "user.appserver.was.serverInstance";
    /** The WebSphere Network Deployment cluster under which to deploy Ralsalor */
    public final static String APPSERVER_WAS_ND_CLUSTER = "user.appserver.was.nd.cluster";
    /**
     * The WebSphere Network Deployment managed node under which to deploy
     * Ralsalor
     */
    public final static String APPSERVER_WAS_ND_NODE = "user.appserver.was.nd.node";
    /**
     * The WebSphere Network Deployment server instance under which to deploy
     * Ralsalor
     */
    public final static String APPSERVER_WAS_ND_SERVER = "user.appserver.was.nd.server";
    /**
     * the admin name to access this websphere default server .. ie. the severs
     * own admin name
     */
    public final static String APPSERVER_WAS_ADMIN_NAME = "user.appserver.was.admin.name";
    /**
     * the admin password to access this websphere default server .. ie. the
     * severs own admin password
     */
    public final static String APPSERVER_WAS_ADMIN_PASSWORD1 = "user.appserver.was.admin.password";
    /**
     * the admin password to access this websphere default server .. ie. the
     * severs own admin password
     */
    public final static String APPSERVER_WAS_ADMIN_PASSWORD2 = "user.appserver.was.admin.password2";
    /**
     * the admin password for the Application Center administration dashboard
     */
    public final static String APPSERVER_WAS_APPCENTERADMIN_PASSWORD = "user.appserver.was.appcenteradmin.password";
    /** the serial number of WebSphere Application Server that is running */
    public final static String APPSERVER_WAS_SERIAL = "user.appserver.was.serial";
    /** If set to true, it will configure a pre-installed Liberty profile */
    public final static String APPSERVER_WAS85LIBERTY_PREINSTALLED = "user.appserver.was85liberty.preinstalled";
    /** Where was85liberty will be install */
    public final static String APPSERVER_WAS85LIBERTY_INSTALLDIR = "user.appserver.was85liberty.installdir";
    /** Name of Liberty server to install to, if exists */
    public final static String APPSERVER_WAS85LIBERTY_SERVERINSTANCE_ = "user.appserver.was85liberty.serverInstance_";
    /** (Optional) Name of the backup file location that will be restored */
    public final static String APPSERVER_WAS85LIBERTY_BACKUP_FILE = "user.appserver.was85liberty.backup.file";
    /**
     * (Optional) If backup file is not null, then if true, then WL server will
     * restore the data for Liberty ND files
     */
    public final static String APPSERVER_WAS85LIBERTY_BACKUP_RESTORE = "user.appserver.was85liberty.backup.restore";
    /** Where Tomcat is installed */
    public final static String APPSERVER_TOMCAT_INSTALLDIR = "user.appserver.tomcat.installdir";
    /** Select the database manager to use */
    public final static String DATABASE_SELECTION = "user.database.selection";
    /** If set to true, it will configure a pre-installed database */
    public final static String DATABASE_PREINSTALLED = "user.database.preinstalled";
    /** Select the DERBY data directory */
    public final static String DATABASE_DERBY_DATADIR = "user.database.derby.datadir";
    /** Select the db2 host ip or name */
    public final static String DATABASE_DB2_HOST = "user.database.db2.host";
    /** Select the db2 host port number */
    public final static String DATABASE_DB2_PORT = "user.database.db2.port";
    /** Select the jdbc driver jar files base directory */
    public final static String DATABASE_DB2_DRIVER = "user.database.db2.driver";
    /** Select the db2 user name */
    public final static String DATABASE_DB2_USERNAME = "user.database.db2.username";
    /**
     * Select the db2 password to allow that user name.. to the matching db2
     * server
     */
    public final static String DATABASE_DB2_PASSWORD1 = "user.database.db2.password";
    /**
     * Select the db2 password to allow that user name.. to the matching db2
     * server
     */
    public final static String DATABASE_DB2_PASSWORD2 = "user.database.db2.password2";
    /** Select the mysql host ip or name */
    public final static String DATABASE_MYSQL_HOST = "user.database.mysql.host";
    /** Select the mysql host port number */
    public final static String DATABASE_MYSQL_PORT = "user.database.mysql.port";
    /** Select the jdbc driver jar files base directory */
    public final static String DATABASE_MYSQL_DRIVER = "user.database.mysql.driver";
    /** Select the mysql user name */
    public final static String DATABASE_MYSQL_USERNAME = "user.database.mysql.username";
    /** Select the mysql password to allow that user name.. to the matching mysql server */
    public final static String DATABASE_MYSQL_PASSWORD1 = "user.database.mysql.password";
    /** Select the mysql password to allow that user name.. to the matching mysql server */
    public final static String DATABASE_MYSQL_PASSWORD2 = "user.database.mysql.password2";
    /** Select the oracle host ip or name */
    public final static String DATABASE_ORACLE_HOST = "user.database.oracle.host";
    /** Select the oracle host port number */
    public final static String DATABASE_ORACLE_PORT = "user.database.oracle.port";
    /** Select the jdbc driver jar files base directory */
    public final static String DATABASE_ORACLE_DRIVER = "user.database.oracle.driver";
    /** Select the oracle user name */
    public final static String DATABASE_ORACLE_USERNAME = "user.database.oracle.username";
    /** Select the oracle user name used for JDBC */
    public final static String DATABASE_ORACLE_USERNAME_JDBC = "user.database.oracle.username.jdbc";
    /** Select the oracle password to allow that user name.. to the matching oracle server */
    public final static String DATABASE_ORACLE_PASSWORD1 = "user.database.oracle.password";
    /** Select the oracle password to allow that user name.. to the matching oracle server */
    public final static String DATABASE_ORACLE_PASSWORD2 = "user.database.oracle.password2";
    /**
     * Select the user for the linux environment that the UI and the bos will
     * assume while writing in the installation area
     */
    public final static String WRITABLE_DATA_USER = "user.writable.data.user";
    /**
     * Select the group for the linux environment that the UI and the bos will
     * assume while writing in the installation area
     */
    public final static String WRITABLE_DATA_GROUP1 = "user.writable.data.group";
    /**
     * Select the group for the linux environment that the UI and the bos will
     * assume while writing in the installation area
     */
    public final static String WRITABLE_DATA_GROUP2 = "user.writable.data.group2";

}
