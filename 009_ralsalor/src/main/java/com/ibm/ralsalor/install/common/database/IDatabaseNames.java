package com.ibm.ralsalor.install.common.database;

/**
 * Database names used by Ralsalor.
 */
public interface IDatabaseNames {
	/**
	 * The array reference is constant, but its elements are not; callers must not overwrite them.
	 */
	String [] DATABASE_NAMES = { "WRKLGHT", "WLREPORT", "APPCNTR" };
}
