/*
 * Finds the management database configuration and caches one DataStore per context path.
 * getDataStore resolves the connection source once through getDataSource, which merges a classpath
 * properties file with context and environment entries, fills "${name}" references and strips the
 * "ibm.ralsalor.admin.db." prefix. The result is either a DataSource looked up by JNDI name or a
 * map of OpenJPA properties. getDataStore then builds the DataStore from that source with retries
 * and caches it as well; both caches live in GeneralUtil's static data and are filled under one
 * shared lock.
 */
package com.ibm.ralsalor.dataaccess.datastore;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;
import com.ibm.ralsalor.admin.common.util.GeneralUtil;
import com.ibm.ralsalor.admin.common.util.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This class is used internally to get and remember the data store object.
 */

final public class DataStoreUtil {
	private static final Logger		sLogger					= Logger.getLogger(DataStoreUtil.class.getName());
	private static final String		sClassName				= DataStoreUtil.class.getSimpleName();
	/**
	 * The file is read through this class's loader, so it must sit at the classpath root.
	 */
	private static final String			DB_PROPS_FILENAME	    		= "db.default.properties";

	private static final String			WLADMIN_PROP_NAME_PREFIX   = "ibm.ralsalor.admin.db.";
	/**
	 * 23, the prefix length, so substring(23) turns "ibm.ralsalor.admin.db.openjpa.ConnectionURL"
	 * into "openjpa.ConnectionURL" and "ibm.ralsalor.admin.db.jndi.name" into "jndi.name".
	 */
	private static final int			WLADMIN_PROP_NAME_PREFIX_DOT_INDEX = WLADMIN_PROP_NAME_PREFIX.length();
	private static final String			PROP_NAME_JNDI				= "jndi.name";
	private static final String			PROP_NAME_DRIVER				= "openjpa.ConnectionDriverName";
	private static final String			PROP_NAME_URL					= "openjpa.ConnectionURL";
	private static final String			PROP_NAME_USER					= "openjpa.ConnectionUserName";
	private static final String			PROP_NAME_PASSWORD			= "openjpa.ConnectionPassword";

	/**
	 * One monitor guards both lazy creations in getDataStore and getDataStore(HashMap); Java locks
	 * are reentrant, so the nested entry from the latter does not block.
	 */
	static private final Object		lock					= new Integer(1);

	public static Properties dereferenceProperties(Properties pInProperties) {
		final String m = "dereferenceProperties";
		sLogger.entering(sClassName, m, new Object[] { loggable(pInProperties) });

		Properties outProperties = new Properties();

		// The input object itself is returned here, not a copy, unlike the non-empty case.
		if (pInProperties.isEmpty()) {
			return pInProperties; // an empty properties object is returned
		}

		Enumeration<?> e = pInProperties.propertyNames();

		while (e.hasMoreElements()) {
			String propName = (String) e.nextElement();
			String propValue = (String) pInProperties.get(propName);
			sLogger.log(Level.INFO, m + " Handling propName=" + propName + " propValue=" + (isPassword(propName) ? "****" : propValue));
			boolean dereferenced = false;
			// Only the first "${" and the first "}" are used, so one placeholder per value is
			// replaced and later ones stay as literal text; a "}" before the "${" means no
			// replacement.
			int ixStart = propValue.indexOf("${");
			int ixStop = propValue.indexOf("}");
			/*********************************************************
			 * if propValue ="${w1}abc${w2}" ixStart,ixStop,ixStart2,ixStop2 0, 5, 9, 14
			 **********************************************************/
			if (-1 != ixStart && -1 != ixStop && ixStart < ixStop) {

				String derefPropName = propValue.substring(2 + ixStart, ixStop).trim(); // w1 when ixStart=0,ixStop=5
				// The name is looked up in the input, so a referenced value that holds its own
				// placeholder is inserted unresolved. Names must be written exactly as they appear
				// in the input, prefix included.
				String derefPropValue = (String) pInProperties.get(derefPropName); // w1 => value
				sLogger.log(Level.INFO, m + " Found dereferenced property. derefPropName=" + derefPropName + " derefPropValue="
						+ (isPassword(propName) || isPassword(derefPropName) ? "****" : derefPropValue));

				if (null != derefPropValue) {
					// Text around the placeholder is kept and the closing brace dropped:
					// "jdbc:derby:${dir}/db" with dir="/tmp" becomes "jdbc:derby:/tmp/db".
					String newPropValue = propValue.substring(0, ixStart) + derefPropValue + propValue.substring(1 + ixStop);
					sLogger.log(Level.INFO, m + " Saving dereferenced: propName=" + propName + " newPropValue=" + (isPassword(propName) || isPassword(derefPropName) ? "****" : newPropValue));
					outProperties.put(propName, newPropValue);
					dereferenced = true;
				}
			}
			// Values with no placeholder, or one naming an absent property, are copied unchanged.
			if (!dereferenced) {
				outProperties.put(propName, propValue);
			}
		}
		sLogger.exiting(sClassName, m, new Object[] { loggable(outProperties) });
		return outProperties;
	}

	/**
	 * Precedence, lowest first: the properties file, then the five known keys as context
	 * properties, then any other "ibm.ralsalor.admin.db." binding under java:comp/env. Only
	 * prefixed keys are returned, with the prefix stripped.
	 */
	private static Map<String, String> getRalsalorDataSourceProperties (String pFilename, String pContextRoot) {
		String methodName = "getRalsalorDataSourceProperties";
		sLogger.entering(sClassName, methodName, new Object[] { pFilename });

		Properties allProperties = new Properties();
		HashMap<String, String> openJPAProperties = new HashMap<String,String>();

		InputStream is = null;
		try {
			final ClassLoader cl = DataStoreUtil.class.getClassLoader();
			is = cl.getResourceAsStream(pFilename);
			allProperties.load(is);
			sLogger.log(Level.INFO, methodName + " Read properties file. allProperties: " + loggable(allProperties));
		} catch (Exception e) {
			sLogger.log(Level.INFO, methodName + " Properties file was not read."
					+ " filename=" + pFilename + " user.dir=" + System.getProperty("user.dir"));
			sLogger.throwing(sClassName, methodName, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					sLogger.throwing(sClassName, methodName, e);
				}
			}
		}

		String keys[] = {PROP_NAME_JNDI, PROP_NAME_DRIVER, PROP_NAME_URL,
				PROP_NAME_USER, PROP_NAME_PASSWORD
		};

		HashSet<String> handledKeys = new HashSet<String>();
		Context context = null;
		// On failure the context stays null, so the environment scan below is skipped.
		try {
			context = new InitialContext();
		} catch (NamingException e) {
			sLogger.throwing(sClassName, methodName, e);
		}
		for( int i=0; i<keys.length; i++ ) {
			String key = WLADMIN_PROP_NAME_PREFIX + keys[i];
			String val = ContextPropertyUtil.getContextProperty(key, pContextRoot, context, sLogger);
			// The key is recorded even when no value is found, so the environment scan does not
			// read these five names a second time.
			handledKeys.add(key);
			if( val != null )
				allProperties.put(key, val);
		}

		if( context != null )
		{
			try {
				// Names here are relative to java:comp/env, so only names that begin with the full
				// prefix are taken, and they override file entries.
				NamingEnumeration<Binding> e = context.listBindings("java:comp/env");
				while(e.hasMore()) {
					Binding b = e.next();
					String key = b.getName();
					if( key.startsWith(WLADMIN_PROP_NAME_PREFIX) && ! handledKeys.contains(key)) {
						String val = (String) b.getObject();
						if( val != null ) {
							sLogger.log(Level.FINER, methodName + " Found property " + key + "=" + (isPassword(key) ? "****" : val) + " in webapp context.");
							allProperties.put(key, val);
						}

					}
				}
				e.close();
			} catch (NamingException ex) {
				sLogger.throwing(sClassName, methodName, ex);
			} finally {
				try {
					context.close();
				} catch (NamingException ex) {
					sLogger.throwing(sClassName, methodName, ex);
				}
			}
		}

		// This runs on the prefixed names before stripping, so a placeholder can also name a file
		// entry without the prefix.
		allProperties = dereferenceProperties(allProperties);

		// Load all the property names.
		Enumeration<?> e = allProperties.propertyNames();

		// Loop through the property names.
		while(e.hasMoreElements()){
			// Get the property name.
			String propertyName = (String) e.nextElement();
			// Add the property name and value to the array properties if the property name startsWith "ibm.ralsalor.admin.db.".
			if( propertyName.startsWith(WLADMIN_PROP_NAME_PREFIX) ){
				String propValue = (String) allProperties.get(propertyName);
				propertyName = propertyName.substring(WLADMIN_PROP_NAME_PREFIX_DOT_INDEX);
				openJPAProperties.put(propertyName,propValue);
			}
		}

		sLogger.exiting(sClassName, methodName, new Object[] {logString(sLogger,openJPAProperties)});
		return openJPAProperties;
	}


	private static String logString(Logger logger, HashMap<String, String> properties) {
		// Logger.exiting logs at FINER, so the full list is built only when it would be shown; a
		// null logger always gets the list.
		if(logger != null && !logger.isLoggable(Level.FINER)) {
			return "properties"; // Indicate that this is the properties argument without listing the properties
		}
		StringBuilder buf = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, String> e = iter.next();
			if(buf.length() != 0)
				buf.append(", ");
			buf.append(e.getKey());
			buf.append("=");
			buf.append(isPassword(e.getKey()) ? "****" : e.getValue());
		}
		return buf.toString();
	}

	// Tells whether a property name denotes a password, whose value must not be logged.
	private static boolean isPassword(Object propName) {
		// Matches by suffix, so both "openjpa.ConnectionPassword" and
		// "ibm.ralsalor.admin.db.openjpa.ConnectionPassword" are masked.
		return String.valueOf(propName).endsWith(PROP_NAME_PASSWORD);
	}

	// Copy of the given properties with password values hidden, for logging.
	private static Map<Object, Object> loggable(Map<?, ?> properties) {
		// Masks a copy so that the caller's map, which may feed OpenJPA, keeps the real password.
		Map<Object, Object> copy = new HashMap<Object, Object>(properties);
		for (Map.Entry<Object, Object> entry : copy.entrySet()) {
			if (isPassword(entry.getKey()))
				entry.setValue("****");
		}
		return copy;
	}


	/*************************************************************************
	 * Reads the database configuration from the file DB_PROPS_FILENAME (db.default.properties)
	 * and the context properties, and returns either a DataSource found through JNDI
	 * or a Map of OpenJPA properties.
	 **************************************************************************/
	private static Object getDataSource(String pContextRoot) {
		final String m = "getDataSource";
		sLogger.entering(sClassName, m);

		Map<String, String> properties = getRalsalorDataSourceProperties (DB_PROPS_FILENAME, pContextRoot);

		String jndiName = properties.get(PROP_NAME_JNDI);
		String driver = properties.get(PROP_NAME_DRIVER);
		String url = properties.get(PROP_NAME_URL);

		// A JNDI name wins over driver and URL, even when those are also set.
		if (isSet(jndiName)) {
			// lookup JNDI
			final String standardPrefix = "java:comp/env/";
			// For example, "java:comp/env/jdbc/ralsalor" is passed on as "jdbc/ralsalor".
			if (jndiName.startsWith(standardPrefix)) {
				jndiName = jndiName.substring(standardPrefix.length());
			}
			Object ds = ContextPropertyUtil.getJNDIPropertyObject(jndiName, pContextRoot, null, sLogger);
			// Any other object, including null, only draws a warning and is still returned.
			// getDataStore then caches it, and building a store from anything but a DataSource or
			// Map yields null.
			if(!(ds instanceof DataSource))
				sLogger.warning("Expected an object of type DataSource, but found: " + ds);
			return ds;
		}
		else if (isSet(driver) && isSet(url)) {
			// return properties
			sLogger.log(Level.INFO, m + " Returning properties=" + properties.keySet());
			// The returned map holds stripped keys such as "openjpa.ConnectionURL", which
			// DataStore passes on to OpenJPA.
			return properties;
		}
		else {
			sLogger.warning("Ralsalor Administration database is not configured");
			sLogger.warning(PROP_NAME_JNDI + " : " + jndiName);
			sLogger.warning(PROP_NAME_DRIVER + " : " + driver);
			sLogger.warning(PROP_NAME_URL + " : " + url);
			// This is thrown before anything is cached, so the next call to getDataStore reads the
			// configuration again.
			throw new RuntimeException(Messages.getString(Messages.Keys.databaseError));
		}
	}

	/****************************************************************
	 ** A property counts as set unless it is null, empty or "@".
	 **************************************************************************/
	private static boolean isSet(String property) {
		if (null==property) {
			return false;
		}
		if ("".equals(property)){
			return false;
		}
		if ("@".equals(property)){
			return false;
		}
		return true;
	}

	/*********************************************************
	 **
	 ** Returns the data store for the context path,
	 ** creating it on first use. Creation is tried up
	 ** to five times, one second apart.
	 **
	 **********************************************************/
	public static DataStore getDataStore(String pContextPath)
	{
		// Each static context gets its own DataStore per pContextPath.
		Object ds = GeneralUtil.getStaticData(pContextPath,"DataStoreUtil.dataSource");
		// Double-checked: the second read under the lock keeps two threads from resolving the
		// source twice.
		if (ds == null){
			synchronized(lock) {
				ds = GeneralUtil.getStaticData(pContextPath,"DataStoreUtil.dataSource");
				if(ds == null)
				{
					 // Configuration errors from here are thrown at once and are not retried like
					 // store creation below.
					 ds = getDataSource(pContextPath);
					 GeneralUtil.setStaticData(pContextPath,"DataStoreUtil.dataSource", ds);
				 }
			 }
		}

		Exception lastException = null;
		DataStore dataStore = (DataStore)GeneralUtil.getStaticData(pContextPath,"DataStoreUtil.dataStore");
		if (dataStore == null){
			synchronized(lock) {
				dataStore = (DataStore)GeneralUtil.getStaticData(pContextPath,"DataStoreUtil.dataStore");
				if(dataStore == null) {
					// At most five attempts run, and the check at the top ends the loop after a
					// success.
					for( int i=0; i<5; i++ ) {
						if( dataStore != null)
							break;
						try {
							// A null result, from a source that is neither a DataSource nor a Map,
							// raises no exception. The loop then tries again without waiting and
							// ends in the null-store error below.
							dataStore = getDataStore(ds, pContextPath);
							GeneralUtil.setStaticData(pContextPath,"DataStoreUtil.dataStore", dataStore);
							lastException = null;
						} catch( Exception e ) {
							lastException = e;
							// There is no wait after the fifth attempt, so there are at most four
							// one-second pauses.
							if( i<4 ) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									// Keeps the interrupt flag for the caller and stops retrying;
									// the last exception is still reported below.
									Thread.currentThread().interrupt();
									break;
								}
							}
						}
					}
					// The exception is only logged here; it is thrown by the null check after the
					// lock is released.
					if( lastException != null ) {
						sLogger.throwing(DataStoreUtil.class.getName(), "getData", lastException);
						lastException.printStackTrace();
					}
				}
			}
		}

		if( dataStore == null ) {
			if( lastException != null ) {
				throw new RuntimeException("Unable to open data base.", lastException);
			}
			throw new RuntimeException("Unable to open data base. DataStoreFactory returned null for unknown reason.");
		}
		return dataStore;
	}

	/*********************************************************
	 ** Registers the given openjpa properties for the
	 ** default context and returns its data store.
	 **********************************************************/
	public static DataStore getDataStore(HashMap<String,String> propertyMap)
	{
		// Only the source is replaced; a DataStore already cached for the empty path is returned
		// unchanged, which is why getDataStoreForUnitTest clears it first.
		synchronized(lock) {
			GeneralUtil.setStaticData("", "DataStoreUtil.dataSource", propertyMap);
			return getDataStore("");
		}
	}

	/*********************************************************
	 ** Gets a data store on an embedded Derby database
	 ** with the given name, for unit tests.
	 **********************************************************/
	public static DataStore getDataStoreForUnitTest(String dbName,
			 boolean enableLogging,
			 boolean pessimisticLockManager)
		 {
			 // Clearing the cached store makes getDataStore build a new one from the map below.
			 GeneralUtil.setStaticData("", "DataStoreUtil.dataStore", null);
			 HashMap<String,String> propMap = new HashMap<String,String>();
			 propMap.put(PROP_NAME_DRIVER, "org.apache.derby.jdbc.EmbeddedDriver");
			 // The "jdbc:derby" prefix lets DataStore pick the Derby unit when no type is
			 // configured, and create=true makes Derby create the database if it is absent.
			 propMap.put(PROP_NAME_URL, "jdbc:derby:" + dbName + ";create=true");
			 propMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add')");
			 // With this set, DataStore uses a single factory for both kinds of entity manager.
			 if( pessimisticLockManager )
				 propMap.put("openjpa.LockManager", "pessimistic");

			 if( enableLogging )
				 propMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=INFO, Tool=INFO, SQL=TRACE");

			 return DataStoreUtil.getDataStore(propMap);
		}


	/******************************************************
	 *
	 *  Use DataSource or Map to build DataStore.
	 *
	 ******************************************************/

	static private DataStore getDataStore(Object pFactoryData, String pContextPath) {
		// The cached map itself is passed, and DataStore.fromProperties may add the schema setting
		// to it.
		if (pFactoryData instanceof DataSource) {
			return DataStore.fromDataSource((DataSource)pFactoryData, pContextPath);
		}
		if (pFactoryData instanceof Map) {
			return DataStore.fromProperties((Map<String, Object>)pFactoryData, pContextPath);
		}
		return null;
	}

}
