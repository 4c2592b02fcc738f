package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;
import com.ibm.ralsalor.admin.common.util.GeneralUtil;
import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.jpa.datastore.JPAStore;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Resolves the database configuration for an admin context path and caches both the resolved data
 * source and the data store built from it, per context path, in GeneralUtil static data.
 */
public final class DataStoreUtil {
    private final static Logger sLogger = Logger.getLogger(DataStoreUtil.class.getName());
    private static final String sClassName = DataStoreUtil.class.getName();
    
    private final static String DB_PROPS_FILENAME = "db.default.properties";
    
    /**
     * This prefix is prepended to the database properties. It is stripped
     * off before the properties are passed on.
     */
    private final static String WLADMIN_PROP_NAME_PREFIX = "ibm.ralsalor.admin.db.";
    /**
     * Index of the first character after the prefix, e.g. substring(39-char prefix length) turns
     * "ibm.ralsalor.admin.db.jndi.name" into "jndi.name".
     */
    private final static int WLADMIN_PROP_NAME_PREFIX_DOT_INDEX = WLADMIN_PROP_NAME_PREFIX.length();
    
    /**
     * These are the names after the prefix has been stripped; they are the keys read from the map
     * that getRalsalorDataSourceProperties returns.
     */
    private final static String PROP_NAME_JNDI = "jndi.name";
    private final static String PROP_NAME_DRIVER = "openjpa.ConnectionDriverName";
    private final static String PROP_NAME_URL = "openjpa.ConnectionURL";
    private final static String PROP_NAME_USER = "openjpa.ConnectionUserName";
    private final static String PROP_NAME_PASSWORD = "openjpa.ConnectionPassword";
    /**
     * Used for synchronization when accessing common "static" data.
     */
    private final static Object lock = new Integer(1);
    public final static String DATA_STORE_KEY = "DataStoreUtil.dataStore";
    private final static String DATA_SOURCE_KEY = "DataStoreUtil.dataSource";
    
	/**
	 * Returns a set in which the first "${name}" in each value is replaced by the value of
	 * property name from the same input. Only one reference per value is resolved, and a
	 * substituted value is not scanned again. Unknown names leave the value unchanged.
	 */
	private static Properties dereferenceProperties(Properties pInProperties)
    {
        // This will hold properties with dereferenced values
    	String sourceMethod = "dereferenceProperties";
    	sLogger.entering(sClassName,sourceMethod, new Object[]{pInProperties.keySet()});
    	try{
        Properties outProperties = new Properties();

        // Exit early if there's nothing to do
        if (pInProperties.isEmpty())
        {
            // Empty input is returned as the same instance, not a copy.
            outProperties = pInProperties;
        }
        else
        {
            // Iterate over all properties
            Enumeration<?> e = pInProperties.propertyNames ();

            while (e.hasMoreElements ())
            {
                // Get property name and value
                String propName = (String)e.nextElement ();
                String propValue = (String)pInProperties.get (propName);

                sLogger.logp(Level.INFO, sClassName, sourceMethod, "Handling propName=" + propName);

                // If property appears to reference another one...
                boolean dereferenced = false;
                // Only the first "${" and the first "}" are used. A "}" before the "${" means no
                // substitution, so "a}${b}" is kept as it is.
                int ixStart = propValue.indexOf ("${");
                int ixStop  = propValue.indexOf ("}");

                // Example: "${host}:50000" with host=db1 becomes "db1:50000"; the +2 skips "${"
                // and the +1 skips the closing brace.
                if (-1 != ixStart && -1 != ixStop && ixStart < ixStop)
                {
                    // ...dereference it

                    // Extract the name of the referenced property
                    String derefPropName = propValue.substring (2 + ixStart, ixStop).trim ();

                    // Get value of referenced property
                    String derefPropValue = (String)pInProperties.get (derefPropName);

                    sLogger.logp(Level.INFO, sClassName, sourceMethod, "Found dereferenced property. derefPropName=" + derefPropName);

                    // If the referenced property was defined...
                    if (null != derefPropValue)
                    {
                        // Remember the dereferenced value of the property
                        String newPropValue
                            = propValue.substring (0, ixStart) + derefPropValue + propValue.substring (1+ixStop);

                        sLogger.logp(Level.INFO, sClassName, sourceMethod, "Saving dereferenced: propName=" + propName);
                        outProperties.put (propName, newPropValue);
                        dereferenced = true;
                    }
                }

                // If there was no referenced property...
                if (!dereferenced)
                {
                    // ...just save the property unmodified
                    outProperties.put (propName, propValue);
                }
            }
        }
        sLogger.exiting(sClassName,sourceMethod, outProperties.keySet());
        return outProperties;
    	} catch (RuntimeException e) {
    		sLogger.throwing(sClassName, sourceMethod, e);
    		throw e;
    	}
    }

    /**
     * Merges settings from three sources, later ones overriding earlier ones: the classpath file,
     * then the five known keys via ContextPropertyUtil, then any other prefixed java:comp/env
     * binding. The result keeps only prefixed keys, with the prefix stripped; it is never null.
     */
    private static Map<String, String> getRalsalorDataSourceProperties(String pFilename, String pContextPath) {
    	String sourceMethod = "getRalsalorDataSourceProperties";
    	sLogger.entering(sClassName,sourceMethod, new Object[]{pFilename});
    	
        try {
            Properties allProperties = new Properties();

            // File-based config. Only try this if the file read works.
            try {
                ClassLoader cl = DataStoreUtil.class.getClassLoader();
                try (InputStream is = cl.getResourceAsStream(pFilename)) {
                // A missing resource gives a null stream, so load throws; the catch below then
                // carries on with whatever was loaded, possibly nothing.
                allProperties.load(is);
                }
                sLogger.logp(Level.INFO, sClassName,sourceMethod, "Read properties file. allProperties: " + allProperties.keySet());
            } catch (Exception e) {
            	sLogger.logp(Level.INFO, sClassName, sourceMethod, "Properties file was not read. filename=" + pFilename + " user.dir=" + System.getProperty("user.dir"));
            	sLogger.logp(Level.FINER, sClassName, sourceMethod, "Caught exception", e);
            }

            // "Known" JNDI properties
            String [] keys = {  PROP_NAME_JNDI,
            					PROP_NAME_DRIVER,
            					PROP_NAME_URL,
            					PROP_NAME_USER,
            					PROP_NAME_PASSWORD
                             };

            Set<String> handledKeys = new HashSet<String>();
           
            // This gets properties using the context path only
            // (ignoring any webapp context).     
            Context context = null;
            try {
            	// If this fails, context stays null: ContextPropertyUtil receives null and the env
            	// listing below is skipped.
            	context = new InitialContext();
            } catch (NamingException e) {
            	sLogger.logp(Level.FINER, sClassName, sourceMethod, "Caught exception", e);
            }
   	
   	        for (int i=0; i<keys.length; i++) {
   	        	final String key = WLADMIN_PROP_NAME_PREFIX + keys[i];
   	        	String val = ContextPropertyUtil.getContextProperty(key, pContextPath, context, sLogger);
   	        	// Marked handled even when no value was found, so the env scan below never
   	        	// supplies these five keys.
   	        	handledKeys.add(key);
   	        	if (val != null) {	
   	        		allProperties.put(key, val);
   	        	}
   	        }
   	        	
            // This gets properties that start with WLADMIN_PROP_NAME_PREFIX
            // taking into account the webapp context.
            if (context != null)
            try {
            	NamingEnumeration<Binding> e = context.listBindings("java:comp/env");
            	
            	while (e.hasMore()) {
            		Binding b = e.next();
            		String key = b.getName();
            		if (key.startsWith(WLADMIN_PROP_NAME_PREFIX) && !handledKeys.contains(key)) {
            			// Assumes every prefixed binding holds a String; any other type throws
            			// ClassCastException, which the outer catch logs and rethrows.
            			String val = (String) b.getObject();
            			if (val != null) {
            				sLogger.logp(Level.FINER, sClassName,sourceMethod, "Found property " + key + " in webapp context.");
            				allProperties.put(key, val);
            			}	
            		}
            	}
            	e.close();
            } catch(NamingException ex) {
            	sLogger.logp(Level.FINER, sClassName, sourceMethod, "Caught exception", ex);
            } finally {
            	try {
            		context.close();
            	} catch (NamingException ex) {
            		sLogger.logp(Level.FINER, sClassName, sourceMethod, "Caught exception", ex);
            	}
            }
            
            // Handle all property references
            allProperties = dereferenceProperties (allProperties);

            // Keep only the properties that are relevant to the database.
            // Strip off the leading "ibm.ralsalor.admin.db."
            HashMap<String, String> openJPAProperties = new HashMap<String, String>();
            for (Enumeration<?> e = allProperties.propertyNames(); e.hasMoreElements();) {
            	String propertyName = (String) e.nextElement();
            	if (propertyName.startsWith(WLADMIN_PROP_NAME_PREFIX)) {
            		String propValue = (String) allProperties.get(propertyName);
            		// Example: ibm.ralsalor.admin.db.openjpa.ConnectionURL becomes
            		// openjpa.ConnectionURL.
            		propertyName = propertyName.substring(WLADMIN_PROP_NAME_PREFIX_DOT_INDEX);
            		openJPAProperties.put(propertyName, propValue);
            	}
            }
            
            sLogger.exiting(sClassName,sourceMethod,logString(sLogger, openJPAProperties));
            return openJPAProperties;
        } catch (RuntimeException e) {
    		sLogger.throwing(sClassName, sourceMethod, e);
    		throw e;
    	}
    }
    
    
	/**
	 * Builds "key=value, key=value" only when FINER is loggable or the logger is null; otherwise
	 * it returns the fixed word "properties".
	 */
	private static String logString(Logger logger, HashMap<String, String> properties) {
		// This returns a string of all properties suitable for debugging.
		// If logging is not enabled, then don't bother logging, because this could
		// result in a huge amount of logging if called repeatedly.
		if (logger != null && !logger.isLoggable(Level.FINER)) {
			return "properties"; //$NON-NLS-1$
		}
		
		StringBuilder buf = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> e = iter.next();
			if (buf.length() != 0) {
				buf.append(", ");
			}
			buf.append(e.getKey());
			buf.append("=");
			// Never write the password to the log
			buf.append(PROP_NAME_PASSWORD.equals(e.getKey()) ? "****" : e.getValue());
		}
		return buf.toString();
	}
	
	public static boolean useCloudant(String pContextPath) {
		return DataStoreCloudantUtil.useCloudant(pContextPath);
	}
	
	/**
	 * @param pContextPath
	 * @return If a JNDI name is set, the object found under that name (normally a DataSource).
	 * Otherwise, if driver and URL are set, a properties map with keys = OpenJPA properties
	 * and values = database properties.
	 */
	private static Object getDataSource(String pContextPath) {
		// A JNDI name takes precedence over driver and URL. If neither is usable, this throws a
		// RuntimeException after logging the three values; the password is not logged.
		String sourceMethod = "getDataSource";
		sLogger.entering(sClassName,sourceMethod);
		
		Map<String,String> properties = getRalsalorDataSourceProperties(DB_PROPS_FILENAME, pContextPath);
		String jndiName = properties.get(PROP_NAME_JNDI);
		String driver = properties.get(PROP_NAME_DRIVER);
		String url = properties.get(PROP_NAME_URL);
		
		if (isSet(jndiName)) {
			// JNDI is in use. Use it to get the DataSource.
			//  Normally, people are encouraged
			//  to use the "java:comp/env/" prefix when providing
			//  a jndi name. However, for our purposes, it is ok
			//  to have the java:comp/env/ prefix absent.
			//  If the java:comp/env/ prefix is present,
			//  strip it.
			
			// Example jndi name with prefix: java:comp/env/jdbc/hybridappsDB
			// Example jndi name without prefix: jdbc/hybridappsDB
			final String standardPrefix = "java:comp/env/";
			if (jndiName.startsWith(standardPrefix)) {
				jndiName = jndiName.substring(standardPrefix.length());
			}
			// The result may be of another type, or null. It is still returned, and cached by the
			// caller, and getDataStore(Object, String) then yields null for it.
			Object ds = ContextPropertyUtil.getJNDIPropertyObject(jndiName, pContextPath, null, sLogger);
			if (!(ds instanceof DataSource)) {
				sLogger.warning("Expected an object of type DataSource, but found: " + ds);
			}
			return ds;
		}
		else if (isSet(driver) && isSet(url)) {
			// At least driver and URL are set, return the properties
			sLogger.logp(Level.INFO, sClassName, sourceMethod, "Returning properties=" + properties.keySet());
			return properties;
		}
		else { 
			// Error
			sLogger.warning("Ralsalor Administration database is not configured");
			sLogger.warning(PROP_NAME_JNDI + " : " + jndiName);
			sLogger.warning(PROP_NAME_DRIVER + " : " + driver);
			sLogger.warning(PROP_NAME_URL + " : " + url);
			throw new RuntimeException(Messages.getString((Messages.Keys.databaseError)));
		}
	}
	
	/**
	 * null, "" and "@" count as unset. Whitespace-only values count as set.
	 */
	private static boolean isSet(String property) {
		// If a property is not set, no need to report it.
		if (property == null) {
			return false;
		}
		if ("".equals(property)) {
			return false;
		}
		if ("@".equals(property)){
			// Some properties use this to mean "not set"
			return false;
		}
		return true;
	}
    
    /**
     * The Cloudant class is loaded by name, so this class has no compile-time link to it. Any
     * failure to load or construct it is reported and rethrown; there is no fallback to JPA.
     */
    public static DataStore getDataStore(String pContextPath) {
		if (DataStoreUtil.useCloudant(pContextPath)) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends DataStore> CloudantStoreClass = (Class<? extends DataStore>)Class.forName("com.ibm.ralsalor.admin.cloudant.datastore.CloudantStore");
				Constructor<? extends DataStore> CloudantStoreConstructor = CloudantStoreClass.getConstructor(String.class);
				return CloudantStoreConstructor.newInstance(pContextPath);
			} catch (Exception e) {
				String msg = "Failed to allocate Cloudant Data Store even though it is configured.";
				DataStoreCloudantUtil.reportCloudantError(msg, e, pContextPath);
				throw new RuntimeException(msg,e);
			}
		}		
		else {
			return DataStoreUtil.getJPADataStore(pContextPath);
		}
	}
    
    
    /**
     * Two-level cache per context path: first the resolved data source, so configuration is read
     * once, then the store built from it. Both are filled under lock with a second check inside.
     */
    public static JPAStore getJPADataStore(String pContextPath) {
    	String sourceMethod = "getJPADataStore";

    	if (!GeneralUtil.isValidContextPath(pContextPath)) {
    		throw new IllegalArgumentException("invalid context path: '" + pContextPath + "'");
    	}
    	
    	// Note: we get the data source here, because this doubles as a cache.
    	// This way, the database properties only need to be read once.
    	Object ds = GeneralUtil.getStaticData(pContextPath, DATA_SOURCE_KEY);
    	if (ds == null) {
			synchronized (lock) {
				// Even if GeneralUtil.getStaticData() is thread-safe,
				// multiple threads could have been waiting on lock,
				// so call getStaticData again to double-check.
				ds = GeneralUtil.getStaticData(pContextPath, DATA_SOURCE_KEY);
				if (ds == null) {
					ds = getDataSource(pContextPath);
					GeneralUtil.setStaticData(pContextPath, DATA_SOURCE_KEY, ds);
				}
			}
		}
	
    	// Note: this cache ensures that only one thread calls getDataStore(ds);
    	// all of the waiting threads get the cached data store afterwards.
    	Exception lastException = null;
    	JPAStore dataStore = (JPAStore) GeneralUtil.getStaticData(pContextPath, DATA_STORE_KEY);
    	if (dataStore == null) {
			synchronized (lock) {
				// Even if GeneralUtil.getStaticData() is thread-safe,
				// multiple threads could have been waiting on lock,
				// so call getStaticData again to double-check.
				dataStore = (JPAStore) GeneralUtil.getStaticData(pContextPath, DATA_STORE_KEY);
				if (dataStore == null) {
    	    		// A null store is also written to the cache before waiting 5 seconds and
    	    		// retrying. The loop is left through break, once a non-null store exists, the
    	    		// data source is of no usable type, or opening it throws.
    	    		while (true) {
    	    			try {
    	    				dataStore = getDataStore(ds, pContextPath);
    						GeneralUtil.setStaticData(pContextPath, DATA_STORE_KEY, dataStore);
    						lastException = null;
    						if (dataStore != null || !(ds instanceof DataSource || ds instanceof Map)) {
    							break;
    						}
    						sLogger.logp(Level.WARNING, sClassName, sourceMethod, "Unable to open data base. Retrying...");
    						try {
    							Thread.sleep(5000); // Sleep 5 seconds
    						} catch (InterruptedException e2) {
    							// Restores the interrupt status that sleep cleared.
    							Thread.currentThread().interrupt();
    						}
    	    			} catch (Exception e) {
    	    				lastException = e;
    	    				break;
    	    			}
    	    		}
    	    		if (lastException != null) {
    	    			sLogger.logp(Level.FINER, sClassName, sourceMethod, "Caught exception", lastException);
    	    			lastException.printStackTrace();
    	    		}
				}
			}	
		}	
    	
    	if (dataStore == null) {
    		if (lastException != null) {
    			throw new RuntimeException("Unable to open data base.",lastException);
    		}
    		throw new RuntimeException("Unable to open data base. DataStoreFactory returned null for unknown reason. Context path is '" + pContextPath + "'.");
    	}
    	return dataStore;
    }
    
    /**
     * @param propertyMap OpenJPA properties that serve as the data source
     * @return a DataStore
     */
    public static JPAStore getDataStore(HashMap<String, String> propertyMap) {
    	// In this case, the propertyMap supplies the "data source".
    	synchronized (lock) {
    		// Replaces only the cached data source for "/". If a store for "/" is already cached,
    		// that store is returned and the map has no effect. The nested synchronized blocks in
    		// getJPADataStore re-enter this same monitor.
    		GeneralUtil.setStaticData("/", DATA_SOURCE_KEY, propertyMap);
        	return getJPADataStore("/");
    	}
    }
    
    
    public static JPAStore getDataStoreForUnitTest(String dbName, boolean enableLogging, boolean pessimisticLockManager) {
    	
    	// Wipe out the static data and get a new data store with the specified configuration
    	GeneralUtil.setStaticData("/", DATA_STORE_KEY, null);
    	HashMap<String, String> propMap = new HashMap<String, String>();
		propMap.put("openjpa.ConnectionDriverName", "org.apache.derby.jdbc.EmbeddedDriver");
		// Example: dbName "testdb" gives jdbc:derby:testdb;create=true, which creates the embedded
		// database if it is absent.
		propMap.put("openjpa.ConnectionURL", "jdbc:derby:"+dbName+";create=true");
		propMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add')"); // Allow the database to be empty
		if (pessimisticLockManager) {
			propMap.put("openjpa.LockManager", "pessimistic");
		}
		
		if (enableLogging) {
		//Enable tracing and other logging options
		propMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=INFO, Tool=INFO, SQL=TRACE");
		}
		
		// In this case, the propertyMap supplies the "data source".
		return getDataStore(propMap);	
    }
    
    
    /**
     * Used internal by getJPADataStore() to get the data store.
     * @param pFactoryData Either a properties map with keys = OpenJPA properties 
     * and values = database property values or a  DataSource
     * @param pContextPath
     * @return the data store, or null if pFactoryData is of neither type
     */
    private static JPAStore getDataStore(Object pFactoryData, String pContextPath) {
    	// Dispatches on the runtime type; null or any other type yields null.
    	if (pFactoryData instanceof DataSource) {
    		return JPAStore.fromDataSource((DataSource) pFactoryData, pContextPath);
    	}
    	else if (pFactoryData instanceof Map) {
    		return JPAStore.fromProperties((Map) pFactoryData, pContextPath);
    	}
    	return null;
    }
}
