package com.ibm.ralsalor.install.helper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Test program that takes as arguments two names of tables in the database
 * given by the system properties <code>ij.driver</code>,
 * <code>ij.database</code>, <code>ij.user</code> and
 * <code>ij.password</code>. It succeeds (exit status 0) if rows can be
 * selected from both tables, fails with exit status 1 if the connection or the
 * query on the first table fails, with exit status 2 if the query on the second
 * table fails, and with exit status 3 if the driver cannot be loaded.
 */
public class TestDatabaseTable {

	public static void main(String[] args) {
		try {
			// Loading the driver class by name lets it register with DriverManager before
			// getConnection is called. A missing class or a linkage failure gives exit status 3.
			Class.forName(System.getProperty("ij.driver"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(3);
		} catch (LinkageError e) {
			e.printStackTrace();
			System.exit(3);
		}
		Properties properties = new Properties();
		properties.put("user", System.getProperty("ij.user"));
		properties.put("password", System.getProperty("ij.password"));
		String tableName = args[0];
		String table2Name = args[1];

		Connection conn = null;

		try {
			conn = DriverManager.getConnection(System.getProperty("ij.database"), properties);
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		}

		String query;
		try {
			query = "SELECT * FROM " + tableName;
			// Only success of the query matters here; no rows are read.
			conn.createStatement().execute(query);
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		}

		try {
			// A distinct exit status 2 tells the caller which of the two tables failed.
			query = "SELECT * from " + table2Name;
			conn.createStatement().execute(query);
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(2);
		}

		System.exit(0);

	}

}
