package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static accessors for the mfp.db.cloudant.* context properties. Each call reads the property
 * again; this class keeps no copies.
 */
public class DataStoreCloudantUtil {

	private static final Logger sLogger = Logger.getLogger(DataStoreCloudantUtil.class.getName());
	private static final String sourceClass = DataStoreCloudantUtil.class.getName();
	
	/** default name of the mfp Admin DB */
	private static final String DEFAULT_CLOUDANT_ADMIN_DB_NAME = "mfp_admin_db";
	
	/**
	 * Only static members, so instances are never created.
	 */
	private DataStoreCloudantUtil() { }
	
	/**
	 * Returns true if the Cloudant data store shall be used.
	 * 
	 * @return true if the Cloudant data store shall be used
	 */
	public static boolean useCloudant( String contextPath ) {
		final String sourceMethod = "useCloudant";
		sLogger.entering(sourceClass,sourceMethod, new Object[] { contextPath });
		
		try {
			// Cloudant is selected when mfp.db.cloudant.username is non-empty. The
			// mfp.db.cloudant.url property plays no part in this decision.
			final String url = ContextPropertyUtil.getContextProperty("mfp.db.cloudant.username",contextPath);
			final boolean result = (url != null && ! url.equals(""));
			sLogger.exiting(sourceClass, sourceMethod,Boolean.valueOf(result));
			return result;
		} catch(RuntimeException e){ 
			// The exception is logged and rethrown unchanged.
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}
	
	/**
	 * Gets the cloudant URL.
	 *
	 * @return the cloudant URL
	 */
	public static String getCloudantURL( String contextPath ) {
		return (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.url",contextPath));
	}
	
	/**
	 * Gets the cloudant admin database name.
	 *
	 * @return the cloudant database name
	 */
	public static String getCloudantAdminDatabaseName( final String contextPath ) {
		final String dbName = ContextPropertyUtil.getContextProperty("mfp.db.cloudant.adminDbName", contextPath);
		// Null or empty falls back to "mfp_admin_db". Any other value must pass both checks below,
		// or a RuntimeException is thrown.
		if ( dbName == null || dbName.length() <= 0 )
			return DEFAULT_CLOUDANT_ADMIN_DB_NAME;
		
		// Check the characters of the db name: only [a-z0-9_$()/+-] are accepted.
		final int dbNameLength = dbName.length();
		// All characters are checked before the first-character rule. "Admin" fails here on the
		// uppercase A. "1db" passes here but fails the check below.
		for ( int i = 0; i < dbNameLength; i++ ) {
			final char ch = dbName.charAt( i );
			boolean isValid =
				(ch >= 'a' && ch <= 'z' ) || (ch >= '0' && ch <= '9' ) || ch == '_' || ch == '$' || ch == '(' || ch == ')' ||
				 ch == '+' || ch == '-' || ch == '/';
			
			if ( ! isValid )
				throw new RuntimeException( "invalid value for property mfp.db.cloudant.adminDbName: it contains a character outside the range [a-z0-9_$()/+-]" );
		}
		
		// db name must start with [a-z]
		char ch = dbName.charAt( 0 );
		// dbName is non-empty at this point, so charAt(0) cannot go out of range.
		if ( ch < 'a' || ch > 'z' )
			throw new RuntimeException( "invalid value for property mfp.db.cloudant.adminDbName: its first character is outside the range [a-z]" );
		
		return dbName;
	}
	
	/**
	 * Gets the cloudant user name.
	 * @param contextPath the context path
	 *
	 * @return the cloudant user name
	 */
	public static String getCloudantUserName( String contextPath ) {
		return (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.username",contextPath));
	}
	
	/**
	 * Gets the cloudant password.
	 * @param contextPath the context path
	 *
	 * @return the cloudant password
	 */
	public static String getCloudantPassword( String contextPath ) {
		return (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.password",contextPath));
	}
	
	/**
	 * Hide password (makes all characters invisible)
	 * @param pPassword the password
	 * @return the invisible password
	 */
	public static String hidePassword(String pPassword){
		// Null stays null. Otherwise the output has the same length, for example "secret" becomes
		// "******".
		if (pPassword == null) return null;
		final StringBuilder buf = new StringBuilder();
		for (int i=0; i<pPassword.length(); i++){
			buf.append('*');
		}
		return buf.toString();
	}
	
	/**
	 * Gets the cloudant connect timeout.
	 * @param contextPath the context path
	 *
	 * @return the cloudant connect timeout
	 */
	public static Integer getCloudantConnectTimeout( String contextPath ) {
		String connectTimeout = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.connectTimeout",contextPath));
		// Returns null when the property is unset or not a plain decimal int. " 30" and "3.5" both
		// give null. There is no range check, so "0" or "-5" is returned as is. The other Integer
		// getters below follow the same rule.
		if(connectTimeout != null){
			try{
				return new Integer(Integer.parseInt(connectTimeout));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Gets the cloudant socket timeout.
	 * @param contextPath the context path
	 *
	 * @return the cloudant socket timeout
	 */
	public static Integer getCloudantSocketTimeout( String contextPath ) {
		String socketTimeout = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.socketTimeout",contextPath));
		if(socketTimeout != null){
			try{
				return new Integer(Integer.parseInt(socketTimeout));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Gets the cloudant max connections.
	 * @param contextPath the context path
	 *
	 * @return the cloudant connections
	 */
	public static Integer getCloudantMaxConnections( String contextPath ) {
		String maxConnections = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.maxConnections",contextPath));
		if(maxConnections != null){
			try{
				return new Integer(Integer.parseInt(maxConnections));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Gets the cloudant SSL Authentication.
	 * @param contextPath the context path
	 * 
	 * @return the cloudant SSL Authentication
	 */
	public static Boolean getCloudantSSLAuthentication( String contextPath ) {
		String SSLAuthentication = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.ssl.authentication",contextPath));
		if(SSLAuthentication != null){
			// Only "true" or "false" are accepted, ignoring case. Any other value, such as "yes",
			// gives null, the same as when unset.
			if(SSLAuthentication.equalsIgnoreCase("false")){
				return Boolean.FALSE;
			}else if(SSLAuthentication.equalsIgnoreCase("true")){
				return Boolean.TRUE;
			}
		}
		return null;
	}
	
	/**
	 * Gets the cloudant SSL configuration object name.
	 * @param contextPath the context path
	 *
	 * @return the cloudant SSL configuration name
	 */
	public static String getCloudantSSLConfiguration( String contextPath ) {
		return (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.ssl.configuration",contextPath));
	}
	
	/**
	 * Gets the cloudant proxy host.
	 * @param contextPath the context path
	 *
	 * @return the cloudant proxy host
	 */
	public static String getCloudantProxyHost( String contextPath ) {
		return (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.proxyHost",contextPath));
	}
	
	/**
	 * Gets the cloudant proxy port number.
	 * @param contextPath the context path
	 *
	 * @return the cloudant proxy port number
	 */
	public static Integer getCloudantProxyPort( String contextPath ) {
		String port = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.proxyPort",contextPath));
		if(port != null){
			try{
				return new Integer(Integer.parseInt(port));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Gets the cloudant afterWrite fullCommit setting to be set on the configuration.
	 * @param contextPath the context path
	 *
	 * @return the cloudant afterWrite fullCommit setting
	 */
	public static Boolean getAfterWriteFullCommit( String contextPath ) {
		String SSLAuthentication = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.afterWrite.fullCommit",contextPath));
		if(SSLAuthentication != null){
			if(SSLAuthentication.equalsIgnoreCase("false")){
				return Boolean.FALSE;
			}else if(SSLAuthentication.equalsIgnoreCase("true")){
				return Boolean.TRUE;
			}
		}
		return null;
	}
	
	/**
	 * Gets the cloudant delay time to be set on the configuration.
	 * @param contextPath the context path
	 *
	 * @return the cloudant delay time
	 */
	public static Integer getAfterWriteDelay( String contextPath ) {
		String delayTime = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.afterWrite.delay",contextPath));
		if(delayTime != null){
			try{
				return new Integer(Integer.parseInt(delayTime));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Gets the number of retry failed cloudant requests to be set on the configuration.
	 * @param contextPath the context path
	 *
	 * @return the number of retry failed cloudant requests
	 */
	public static Integer getRetryCount( String contextPath ) {
		String retryCount = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.retry.count",contextPath));
		if(retryCount != null){
			try{
				return new Integer(Integer.parseInt(retryCount));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Gets the delay between consecutive retries of failed cloudant requests to be set on the configuration.
	 * @param contextPath the context path
	 *
	 * @return the delay between consecutive retries
	 */
	public static Integer getRetryDelay( String contextPath ) {
		String retryDelay = (ContextPropertyUtil.getContextProperty("mfp.db.cloudant.retry.delay",contextPath));
		if(retryDelay != null){
			try{
				return new Integer(Integer.parseInt(retryDelay));
			}catch(NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Get timeout for Cloudant document operations, in milliseconds. Return -1 if the time-out is undefined, or invalid.
	 * @param contextPath the context path
	 * 
	 * @return the timeout, in milliseconds.
	 */
	public static long getCloudantDocumentOperationTimeout( String contextPath ){
		// -1 means unset or invalid. Otherwise the value is milliseconds from parseTimeout.
		final String timeout = ContextPropertyUtil.getContextProperty("mfp.db.cloudant.documentOperation.timeout",contextPath);
		if ( timeout != null ){
			return parseTimeout( timeout );
		} else {
			return -1;
		}
	}
	
	/**
	 * Get timeout for Cloudant attachment operations, in milliseconds. Return -1 if the time-out is undefined, or invalid.
	 * @param contextPath the context path
	 * 
	 * @return the timeout, in milliseconds.
	 */
	public static long getCloudantAttachmentOperationTimeout( String contextPath ){
		final String timeout = ContextPropertyUtil.getContextProperty("mfp.db.cloudant.attachmentOperation.timeout",contextPath);
		if ( timeout != null ){
			return parseTimeout( timeout );
		} else {
			return -1;
		}
	}
	
	/**
	 * Parse timeout (given in seconds as a floating-point value) and return time-out in milliseconds. Return -1 if
	 * the time-out is invalid.
	 */
	private static long parseTimeout(final String spec){
		double d;
		try {
			// Anything Double.parseDouble rejects, including null, yields -1 rather than an
			// exception.
			d = Double.parseDouble(spec);
		} catch ( final Exception ex ){
			return -1;
		}
		// NaN needs its own test, because d < 0 is false for NaN and would let it through.
		if ( Double.isNaN(d) || d < 0 ) return -1;
		
		// Example: "1.5" gives 1500.0, and "0.0004" gives 0.4 before rounding.
		d = d * 1000;  // The given value is in seconds, so convert to milliseconds

		// Very large or infinite inputs such as "1e300" or "Infinity" are clamped to
		// Long.MAX_VALUE.
		if ( d > Long.MAX_VALUE ) return Long.MAX_VALUE;
		
		// Rounding up keeps any positive fraction of a millisecond from becoming 0. For example,
		// 0.4 becomes 1.
		return (long) (Math.ceil(d));
	}
	
	/**
	 * Report Cloudant error.
	 *
	 * @param msg the error message
	 * @param th the throwable error object
	 * @param contextPath the context path
	 */
	public static void reportCloudantError(String msg, Throwable th, String contextPath) {
		// Settings are logged at INFO with the password masked, and the error is logged last at
		// SEVERE. An invalid admin db name makes the next getter throw, and then the remaining
		// lines are skipped.
		sLogger.info("Cloudant URL = " + getCloudantURL(contextPath));
		sLogger.info("Cloudant Databasename = " + getCloudantAdminDatabaseName(contextPath));
		sLogger.info("Cloudant Username = " + getCloudantUserName(contextPath));
		sLogger.info("Cloudant Password = " + hidePassword(getCloudantPassword(contextPath)));
		sLogger.info("Cloudant Connect Timeout = " + getCloudantConnectTimeout(contextPath));
		sLogger.info("Cloudant Socket Timeout = " + getCloudantSocketTimeout(contextPath));
		sLogger.info("Cloudant Max Connections = " + getCloudantMaxConnections(contextPath));
		sLogger.info("Cloudant SSL Authentication = " + getCloudantSSLAuthentication(contextPath));
		sLogger.info("Cloudant SSL Configuration = " + getCloudantSSLConfiguration(contextPath));
		sLogger.info("Cloudant Proxy Host = " + getCloudantProxyHost(contextPath));
		sLogger.info("Cloudant Proxy Port = " + getCloudantProxyPort(contextPath));
		sLogger.log(Level.SEVERE, msg, th);
	}
	
}
