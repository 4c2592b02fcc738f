package com.ibm.ralsalor.install.helper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Test program that takes as arguments the name of a table in the database
 * given by the system properties <code>ij.driver</code>,
 * <code>ij.database</code>, <code>ij.user</code> and
 * <code>ij.password</code>, and a column name. It succeeds (exit status 0) if
 * the column can be selected from the table, fails with exit status 1 if the
 * connection or the query on the table fails, with exit status 2 if the query
 * on the column fails, and with exit status 3 if the driver cannot be loaded.
 */
public class TestDatabaseTableColumn {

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
		String columnName = args[1];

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
			// Querying the table alone first means that exit status 2 can only come from the
			// column.
			conn.createStatement().execute(query);
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		}

		try {
			// For example, table T and column C give "SELECT C from T".
			query = "SELECT " + columnName + " from " + tableName;
			conn.createStatement().execute(query);
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(2);
		}

		System.exit(0);

	}

}
