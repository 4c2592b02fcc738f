/*
 * Holds string constants naming documentation web pages, grouped first as general product guides
 * and then per database as driver-download and account pages. Interface fields are implicitly
 * public, static and final, so there is no state to set up and no call order.
 */
package com.ibm.ralsalor.install.common;

/**
 * Declares no methods, so implementing it only brings these constants into scope unqualified.
 */
public interface IDocumentation {

	//Documentation link for Ralsalor
	public final static String DOCUMENTATION_LINK = "http://www.vendor.example/mobile-docs";
	public final static String RALSALOR_DOCUMENTATION_LINK = "http://pic.docs.vendor.example/infocenter/wrklight/v5r0m6/index.jsp";
	public final static String ADMINISTRATION_GUIDE_LINK = "http://pic.docs.vendor.example/infocenter/wrklight/v5r0m6/topic/com.vendor.ralsalor.help.doc/topics/c_wlserveradmin.html";
	public final static String APP_CENTER_GUIDE_LINK = "http://pic.docs.vendor.example/infocenter/wrklight/v5r0m6/topic/com.vendor.ralsalor.help.doc/topics/c_appcenter.html";
	/**
	 * This line and the next two form one database's group: driver download, then user accounts,
	 * then privileges.
	 */
	public final static String DB2_JDBC_DRIVER_DOWNLOAD_LINK = "http://support.vendor.example/support/docview.wss?uid=swg21363866";
	/**
	 * The topic query value is percent-encoded, with %2F standing for a slash.
	 */
	public final static String DB2_USER_ACCOUNT_LINK = "http://pic.docs.vendor.example/infocenter/db2luw/v9r7/index.jsp?topic=%2Fcom.vendor.db2.luw.admin.sec.doc%2Fdoc%2Fc0021804.html";
	public final static String DB2_SYS_PRIVILEGES_LINK = "http://pic.docs.vendor.example/infocenter/db2luw/v9r7/index.jsp?topic=%2Fcom.vendor.db2.luw.admin.sec.doc%2Fdoc%2Fc0055206.html";
	public final static String MYSQL_JDBC_DRIVER_DOWNLOAD_LINK = "http://www.mysql.com/downloads/connector/j/";
	public final static String MYSQL_ACCOUNT_MANAGEMENT_LINK = "http://dev.mysql.com/doc/refman/5.5/en/user-account-management.html";
	public final static String MYSQL_ROOT_ACCOUNTS_LINK = "http://dev.mysql.com/doc/refman/5.1/en/default-privileges.html";
	public final static String MYSQL_ACCOUNTS_LINK = "http://dev.mysql.com/doc/refman/5.1/en/account-names.html";
	/**
	 * These two names lack the _LINK suffix, so callers must use them exactly as written.
	 */
	public final static String MYSQL_SYSTEM_VARIABLES = "http://dev.mysql.com/doc/refman/5.1/en/server-system-variables.html";
	public final static String MYSQL_SYSTEM_VARIABLE_MAX_ALLOWED_PACKET = "https://dev.mysql.com/doc/refman/5.1/en/packet-too-large.html";
	public final static String ORACLE_JDBC_DRIVER_DOWNLOAD_LINK = "http://www.oracle.com/technetwork/database/features/jdbc/index-091264.html";
	/**
	 * Ends in a fragment, so the page opens at an anchor within it.
	 */
	public final static String ORACLE_USER_ACCOUNT_LINK = "http://docs.oracle.com/cd/B28359_01/server.111/b28318/security.htm#i12374";
}
