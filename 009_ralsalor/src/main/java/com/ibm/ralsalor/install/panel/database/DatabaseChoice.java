/*
 * Defines the fixed set of database type and preinstalled-flag string pairs the installer
 * supports, as shared constant instances. lookup turns a stored pair of strings back into the
 * matching constant, so callers can compare choices by reference.
 */
package com.ibm.ralsalor.install.panel.database;

public class DatabaseChoice {

	public final String databaseType;
	public final String preinstalled;

	private DatabaseChoice(String databaseType, String preinstalled) {
		this.databaseType = databaseType;
		this.preinstalled = preinstalled;
	}

	public static final DatabaseChoice OTHER_DB = new DatabaseChoice("none", "false");
	public static final DatabaseChoice DERBY_TO_INSTALL = new DatabaseChoice("derby", "false");
	public static final DatabaseChoice DB2_INSTALLED = new DatabaseChoice("db2", "true");
	public static final DatabaseChoice MYSQL_INSTALLED = new DatabaseChoice("mysql", "true");
	public static final DatabaseChoice ORACLE_INSTALLED = new DatabaseChoice("oracle", "true");

	private static final DatabaseChoice[] ALL = new DatabaseChoice[] { OTHER_DB, DERBY_TO_INSTALL, DB2_INSTALLED, MYSQL_INSTALLED, ORACLE_INSTALLED };

	/**
	 * Scans ALL for an exact pair match. A null or unknown argument, for example ("derby",
	 * "true"), matches nothing and throws.
	 */
	public static DatabaseChoice lookup(String databaseType, String preinstalled) {
		for (DatabaseChoice c : ALL) {
			if (c.databaseType.equals(databaseType) && c.preinstalled.equals(preinstalled))
				return c;
		}
		throw new IllegalArgumentException("Invalid combination: databaseType=" + databaseType + ", preinstalled=" + preinstalled);
	}
}
