package com.ibm.ralsalor.install.common.database;

/**
 * Constants for possible database configuration choices -
 * passed values of property user.database.selection.
 */
public interface IDatabaseType {
	
	/**
	 * These values are matched against stored profile user data such as "user.database.selection".
	 * Changing one breaks recognition of existing installations.
	 */
	String DERBY = "derby" /* Do not change! */,
	       DB2 = "db2" /* Do not change! */,
	       MYSQL = "mysql" /* Do not change! */,
	       ORACLE = "oracle" /* Do not change! */,
	       OTHER = "none" /* Do not change! */;
}
