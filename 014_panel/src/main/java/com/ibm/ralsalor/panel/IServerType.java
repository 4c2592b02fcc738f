/*
 * Defines the string tags for database and application-server choices. MainDBPanel uses the
 * database tags both as radio-button tags in ControlProperties and as values stored in the
 * profile. OTHER_DB and OTHER_SERVER are both "none", so a stored "none" alone does not tell which
 * kind it came from.
 */
package com.ibm.ralsalor.panel;

public interface IServerType {
	/**
	 * This is a selection tag only: MainDBPanel stores DERBY_INSTALLED with preinstalled "false"
	 * in its place, and getDBType maps that pair back to it.
	 */
	public static final String DERBY_TO_INSTALL = "derbyToInstall";
	public static final String DB2_INSTALLED = "db2";
	public static final String MYSQL_INSTALLED = "mysql";
	public static final String ORACLE_INSTALLED = "oracle";

	public static final String DERBY_INSTALLED = "derby";

	public static final String OTHER_DB = "none";

	public static final String WAS85_LIBERTY_TO_INSTALL = "was85libertyToInstall";
	
	/** previously installed application servers*/
	public static final String WAS7_INSTALLED = "was70";
	public static final String WAS8_INSTALLED = "was80";
	public static final String WAS85_INSTALLED = "was85";
	public static final String WAS_INSTALLED = "was";
	public static final String WAS85_LIBERTY_INSTALLED = "was85liberty";
	
	public static final String OTHER_SERVER = "none";
	public static final String TOMCAT_INSTALLED = "tomcat";
}
