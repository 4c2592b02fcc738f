package com.ibm.ralsalor.admin.jpa.datastore;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;
import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.datastore.DataStoreBaseImpl;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.RalsalorManagementConfiguration;
import com.ibm.ralsalor.admin.jpa.CustomProxyManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.DataSource;

import org.apache.openjpa.persistence.OpenJPAEntityManagerFactory;

/**
 * JPA data store holding two factories, a default one and one whose lock manager is pessimistic.
 */
public class JPAStore extends DataStoreBaseImpl {
	private final static Logger sLogger = Logger.getLogger(JPAStore.class.getName());
	private final static String sClassName = JPAStore.class.getName();
	
	/**
	 * Creates a JPAStore (JPA Datastore manager initialized from the provided DataSource
	 * @param pDataSource DataSource used to initialize the newly created JPAStore
	 * @param pContextPath path to the installed project to retrieve properties from
	 * @return the JPAStore initialized from the provided DataSource
	 */
	public static JPAStore fromDataSource(final DataSource pDataSource, String pContextPath) {
		Map<String, Object> overrides = new HashMap<String, Object>();
        // A DataSource here makes recordDataBaseInfo take its DataSource branch and set
        // dataBaseFromDataSource to true.
        overrides.put("openjpa.ConnectionFactory", pDataSource);
		String logging = ContextPropertyUtil.getContextProperty("ibm.ralsalor.admin.db.openjpa.Log", pContextPath);
		// A null or empty value leaves OpenJPA logging at its default.
		if ((null != logging) && (logging.length() > 0)) {
			overrides.put("openjpa.Log", logging);
		}
        
		// Add properties to the OpenJPA when 'create schema' option is activated:
		// buildSchema: action of the SynchronizeMappings parameter. 
		// SchemaAction 'add': tables are created according to the mapping definition
        if ( RalsalorManagementConfiguration.getInstance().isCreateTablesEnabled() )
        	overrides.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add')");

        return new JPAStore(overrides, pContextPath);
	}
	/**
	 * Creates a JPAStore (JPA Datastore manager) from the provided JPA property key-value pairs
	 * @param pProperties JPA properties to use to create the JPAStore
	 * @param pContextPath path to the installed project to retrieve properties from
	 * @return the JPAStore created based on the provided JPA properties
	 */
	public static JPAStore fromProperties(Map<String, Object> pProperties, String pContextPath) {
		
		// Add properties to the OpenJPA when 'create schema' option is activated:
		// buildSchema: action of the SynchronizeMappings parameter. 
		// SchemaAction 'add': tables are created according to the mapping definition
        if ( RalsalorManagementConfiguration.getInstance().isCreateTablesEnabled() )
        	pProperties.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add')");
        
        // The caller's map is changed here and again by the constructor, which adds the
        // ProxyManager entry.
        return new JPAStore(pProperties, pContextPath);
	}
	
	private boolean dataBaseFromDataSource = true; // when constructed with connection properties, this is false

	private EntityManagerFactory mEMF;
	
	/** EntityManagerFactory configured for pessimistic locking */
	private EntityManagerFactory mPessimisticEMF;
	
	private static final String DEFAULT_PERSISTENCE_UNIT_NAME = "RalsalorManagementPU";
	/**
	 * The two arrays below are parallel by index. DB2 appears twice because both "jdbc:db2" and
	 * "jdbc:as400" map to it.
	 */
	private static final String	PROP_NAME_DATABASE_TYPE = "ibm.ralsalor.admin.db.type";
	private static final String	PROP_NAME_DATABASE_TYPE_STRIPPED = "type";
	// supported database types, one per entry of the URL prefix list below
	private static final String[] DATABASE_TYPES = { "DB2", "DB2", "ORACLE", "MYSQL", "DERBY" }; 
	// here's the corresponding database URL prefix to use to figure out the database type from URL if it's not explicitly set
	private static final String[] DATABASE_URL_PREFIXE = new String[]{ "jdbc:db2", "jdbc:as400", "jdbc:oracle", "jdbc:mysql", "jdbc:derby" };
	
	public static final String PROP_NAME_DRIVER = "openjpa.ConnectionDriverName";
	public static final String PROP_NAME_URL = "openjpa.ConnectionURL";
	public static final String PROP_NAME_USER = "openjpa.ConnectionUserName";
	public static final String PROP_NAME_PASSWORD = "openjpa.ConnectionPassword";
	private String getPersistenceUnitName(String pConnectionURL, Map<String, Object> pOpenJPAProperties, String pContextPath) {
		String dbtypeString =  ContextPropertyUtil.getContextProperty(PROP_NAME_DATABASE_TYPE, pContextPath);
		// DataStoreUtil hands the settings on with the "ibm.ralsalor.admin.db." prefix stripped.
		if (dbtypeString == null && pOpenJPAProperties.containsKey(PROP_NAME_DATABASE_TYPE_STRIPPED)) {
			dbtypeString = (String) pOpenJPAProperties.get(PROP_NAME_DATABASE_TYPE_STRIPPED);
			// avoid passing an unknown property to JPA API that complains with the use of such
			pOpenJPAProperties.remove( PROP_NAME_DATABASE_TYPE_STRIPPED );
		}
		// There is no break, so if several prefixes match, the last one in the list wins.
		if (dbtypeString == null && pConnectionURL != null ) {
			// parse not case sensitive the connection URL to infer the database
			for (int i=0; i<DATABASE_URL_PREFIXE.length; i++)
				if (pConnectionURL.toLowerCase().contains( DATABASE_URL_PREFIXE[i]) ) {
					dbtypeString = DATABASE_TYPES[i];
				}
		}
		for(int i=0; i<DATABASE_TYPES.length; i++) 
			if (DATABASE_TYPES[i].equalsIgnoreCase(dbtypeString)) {
				return DEFAULT_PERSISTENCE_UNIT_NAME + '-' + dbtypeString.toLowerCase();
			}
		// Reached for an unknown type, and also for null, since equalsIgnoreCase(null) is false.
		throw new RuntimeException( Messages.getString(Messages.Keys.databaseError, new Object[0]) );
	}
	
	/**
	 * Private constructor.
	 * @param pOpenJPAProperties full map of OpenJPA properties used to configure the connection - this map is modified by the constructor to add parameters
	 * used by OpenJPA 
	 * @param pContextPath path to the installed project to retrieve properties from
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private JPAStore(Map<String, Object> pOpenJPAProperties, String pContextPath) {
		String sourceMethod = "constructor";
        // recordDataBaseInfo must run before getPersistenceUnitName, which reads getDataBaseUrl().
        // The ProxyManager entry must be added before either factory is created.
        sLogger.entering(sClassName, sourceMethod);


        // determine DB info, prams available to logging and for diagnosis later on
        recordDataBaseInfo(pOpenJPAProperties);
        
        // add a dedicated ProxyManager in order to support SortedProperties objects
        pOpenJPAProperties.put("openjpa.ProxyManager", CustomProxyManager.class.getName());
        
        // Create the EntityManagerFactory using named data source and a map of connection pool properties
		String persistenceUnitName = getPersistenceUnitName(getDataBaseUrl(), pOpenJPAProperties, pContextPath);
		// keep the password out of the log
		Map<String, Object> loggedProperties = new HashMap<String, Object>(pOpenJPAProperties);
		// Only the copy is masked. The map handed to OpenJPA keeps the real password.
		if (loggedProperties.containsKey(PROP_NAME_PASSWORD)) {
			loggedProperties.put(PROP_NAME_PASSWORD, "****");
		}
		sLogger.logp(Level.INFO, sClassName, sourceMethod, 
				"Creating EntityManagerFactory for persistence-unit="
				+ persistenceUnitName + " with properties: "
				+ loggedProperties);
		mEMF = Persistence.createEntityManagerFactory(persistenceUnitName, pOpenJPAProperties);
		if (null == mEMF) {
			String msg = Messages.getString(Messages.Keys.databaseError, new Object[0]);
			throw new RuntimeException(msg);
		} else {
			Object prop = pOpenJPAProperties.get("openjpa.LockManager");
			// If the lock manager is already pessimistic, one factory serves both roles. Otherwise
			// a second factory is built that differs only in its lock manager.
			if ("pessimistic".equals(prop)) {
				mPessimisticEMF = mEMF;
			} else {
				// This copies the map, so the caller's map keeps its own lock manager setting.
				HashMap<String,Object> extendedOpenJPAProperties = new HashMap(pOpenJPAProperties);
				extendedOpenJPAProperties.put("openjpa.LockManager", "pessimistic");
				mPessimisticEMF = Persistence.createEntityManagerFactory(persistenceUnitName, extendedOpenJPAProperties);
			}
		}
		
	}


	@Override
	public DataStoreManager createDataStoreManager() {
		// Uses the default factory and gives each call a new EntityManager.
		return new JPAStoreManager(mEMF.createEntityManager());
	}
	
	/**
	 * @return an EntityManager instance configured for optimistic locking 
	 */
	public EntityManager createEntityManager() {
		return mEMF.createEntityManager();
	}
	
	/**
	 * @return an EntityManager instance configured for optimistic locking
	 */
	public EntityManager createOptimisticLockingEntityManager() {
		return mEMF.createEntityManager();
	}

	/**
	 * @return an EntityManager instance configured for pessimistic locking
	 */
	public EntityManager createPessimisticLockingEntityManager() {
		return mPessimisticEMF.createEntityManager();
	}

	/**
	 * Evicts only from the pessimistic factory's store cache. The cast needs an OpenJPA factory.
	 */
	public void evictCacheOnPessimisticLockingEntityManager(Class clazz, Object obj) {
		((OpenJPAEntityManagerFactory)mPessimisticEMF).getStoreCache().
			evict(clazz, obj);
	}

	
	/**
	 * Diagnostic only. Every failure is caught, so construction continues even when the database
	 * cannot be reached, and the info may stay unrecorded.
	 */
	private void recordDataBaseInfo(Map<String, Object> pOpenJPAProperties) {
		Object prop =  pOpenJPAProperties.get("openjpa.ConnectionFactory");
		if (prop instanceof DataSource) {
			DataSource ds = (DataSource) prop;
			this.dataBaseFromDataSource = true;
			try {
				Connection c = ds.getConnection();
				if (c != null) {
					try {
						recordDataBaseInfo(c);
					} finally {
						// Closed in finally so a connection opened just for metadata is released
						// even if reading it fails.
						c.close();
					}
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		} else {
			// If no driver name is set, Class.forName("Unknown") throws and the catch below
			// discards it.
			String dataBaseUrl = "Unknown";
			String dataBaseDriver = "Unknown";
			String dataBaseUser = "Unknown";
			this.dataBaseFromDataSource = false;
			prop = pOpenJPAProperties.get("openjpa.ConnectionURL");
			if (prop != null) {
				dataBaseUrl = prop.toString();
			}
			prop = pOpenJPAProperties.get("openjpa.ConnectionDriverName");
			if (prop != null) {
				dataBaseDriver = prop.toString();
			}
			prop = pOpenJPAProperties.get("openjpa.ConnectionUserName");
			// usr and pw stay null when absent, while dataBaseUser keeps "Unknown" for display.
			String usr = null;
			if (prop != null) {
				usr = dataBaseUser = prop.toString();
			}
			String pw = null;
			prop = pOpenJPAProperties.get("openjpa.ConnectionPassword");
			if (prop != null) {
				pw = prop.toString();
			}
			try {
				Class.forName(dataBaseDriver);
				Connection c = DriverManager.getConnection(dataBaseUrl, usr, pw);
				if (c != null) {
					try {
						recordDataBaseInfo(c);
					} finally {
						c.close();
					}
				} else {
					// Without a connection, only the configured URL, driver and user are recorded.
					setDataBaseInfo(dataBaseUrl, dataBaseDriver, "Unknown", "Unknown", "Unknown", dataBaseUser );
					sLogger.fine("dataBaseFromDataSource=" + this.dataBaseFromDataSource);
				}
			} catch (Throwable th) {
				sLogger.logp(Level.WARNING, sClassName, "recordDataBaseInfo", "Unable to read database information from " + dataBaseUrl, th);
			}
		}
	}

	private void recordDataBaseInfo(Connection c) throws SQLException {
		String dataBaseUrl = "Unknown";
		String dataBaseDriver = "Unknown";
		String dataBaseDriverVersion = "Unknown";
		String dataBaseProduct = "Unknown";
		String dataBaseVersion = "Unknown";
		String dataBaseUser = "Unknown";
		
		// common case fetching basic info about the database
		DatabaseMetaData md = c.getMetaData();
		// If metadata is missing, every field stays "Unknown".
		if (md != null) {
			dataBaseUrl = md.getURL();
			dataBaseDriver = md.getDriverName();
			// For example, major 4 and minor 1 give "4.1".
			dataBaseDriverVersion = "" + md.getDriverMajorVersion() + "."
					+ md.getDriverMinorVersion();
			dataBaseProduct = md.getDatabaseProductName();
			dataBaseVersion = md.getDatabaseProductVersion();
			dataBaseUser = md.getUserName();
		}

		setDataBaseInfo(dataBaseUrl, dataBaseDriver, dataBaseDriverVersion, dataBaseProduct, dataBaseVersion, dataBaseUser);
		sLogger.fine("dataBaseFromDataSource=" + this.dataBaseFromDataSource);
		
	}


}
