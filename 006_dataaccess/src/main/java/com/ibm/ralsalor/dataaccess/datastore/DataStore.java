/*
 * Opens the JPA entity manager factories for the management database and records facts about that
 * database. Callers go through fromDataSource or fromProperties, which put OpenJPA settings in a
 * map and pass it to the private constructor. The constructor first opens one JDBC connection to
 * read the URL, driver and product from its metadata. It then picks the persistence unit from the
 * configured type or that URL, and builds an ordinary factory and a pessimistic-locking one.
 */
package com.ibm.ralsalor.dataaccess.datastore;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;
import com.ibm.ralsalor.admin.common.util.Messages;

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

public class DataStore {
	private static final Logger			sLogger					= Logger.getLogger(DataStore.class.getName());
	private static final String			sClassName				= DataStore.class.getSimpleName();

	private boolean						dataBaseFromDataSource	= true;
	/**
	 * These six fields start as "Unknown" and keep that value when no connection opens, though a
	 * properties map can still supply URL, driver and user.
	 */
	private String						dataBaseUrl				= "Unknown";
	private String						dataBaseDriver			= "Unknown";
	private String						dataBaseDriverVersion		= "Unknown";
	private String						dataBaseProduct			= "Unknown";
	private String						dataBaseVersion			= "Unknown";
	private String						dataBaseUser			= "Unknown";
	private EntityManagerFactory		mEMF;
	/**
	 * This is the same object as mEMF when the properties already ask for the pessimistic lock
	 * manager, and otherwise a second factory on the same unit.
	 */
	private EntityManagerFactory		mPessimisticEMF;

	public static final String			DEFAULT_PERSISTENCE_UNIT_NAME	= "RalsalorManagementPU";
	private static final String			PROP_NAME_DATABASE_TYPE	= "ibm.ralsalor.admin.db.type";
	/**
	 * This array runs parallel to DATABASE_URL_PREFIXE: index i of one matches index i of the
	 * other, so both must keep the same order and length.
	 */
	private static final String[]		DATABASE_TYPES			= new String[] { "DB2", "ORACLE", "MYSQL", "DERBY" };
	private static final String[]		DATABASE_URL_PREFIXE	= new String[] { "jdbc:db2", "jdbc:oracle", "jdbc:mysql", "jdbc:derby" };

	/**
	 * Builds a fresh map, so nothing outside is changed, holding the DataSource as OpenJPA's
	 * connection factory plus optional log and schema settings.
	 */
	static public DataStore fromDataSource(DataSource pDataSource, String pContextPath) {
		Map<String,Object> overrides = new HashMap<String,Object>();
		overrides.put("openjpa.ConnectionFactory", pDataSource);
		String logging = ContextPropertyUtil.getContextProperty("ibm.ralsalor.admin.db.openjpa.Log", pContextPath);
		if(logging != null && logging.length() > 0)
			overrides.put("openjpa.Log", logging);

		// With table creation enabled, OpenJPA adds missing tables and columns when it maps
		// entities.
		if( RalsalorManagementConfiguration.getInstance().isCreateTablesEnabled() )
			overrides.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add')");
		DataStore ds = new DataStore(overrides, pContextPath);
		return ds;
	}

	/**
	 * Unlike fromDataSource, this writes the schema setting into the caller's own map, and the
	 * constructor may also remove the type key from it.
	 */
	static public DataStore fromProperties(Map<String, Object> pProperties, String pContextPath) {
		if( RalsalorManagementConfiguration.getInstance().isCreateTablesEnabled() )
			pProperties.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add')");
		return new DataStore(pProperties, pContextPath);
	}

	/*********************************************************
	 ** Determines the persistence unit from the configured
	 ** database type or, failing that, from the connection URL.
	 ***********************************************************/
	private String getPersistenceUnitName(String pConnectionURL, Map<String,Object> pOpenJPAProperties, String pContextPath) {
		// The context property wins; when it is set, a map entry of the same name stays in the map
		// and is handed to OpenJPA.
		String dbtypeString = ContextPropertyUtil.getContextProperty(PROP_NAME_DATABASE_TYPE, pContextPath);

		if(null == dbtypeString && pOpenJPAProperties.containsKey(PROP_NAME_DATABASE_TYPE)) {
			dbtypeString = (String)pOpenJPAProperties.get(PROP_NAME_DATABASE_TYPE);
			// Do not pass this property on to OpenJPA.
			pOpenJPAProperties.remove(PROP_NAME_DATABASE_TYPE);
		}
		if(null == dbtypeString && null != pConnectionURL) {
			// Every prefix is tested, so the last matching entry wins. A URL
			// "jdbc:derby:testdb;create=true" gives "DERBY" and the unit
			// "RalsalorManagementPU-derby". The default "Unknown" matches no prefix.
			for(int i = 0; i < DATABASE_URL_PREFIXE.length; i++) {
				if(pConnectionURL.toLowerCase().contains(DATABASE_URL_PREFIXE[i]))
					dbtypeString = DATABASE_TYPES[i];
			}
		}

		// Validate provided value with supported databases
		for(int i = 0; i < DATABASE_TYPES.length; i++) {
			// Case is ignored, so "Oracle" yields "RalsalorManagementPU-oracle"; a null or
			// unsupported type falls through to the exception.
			if(DATABASE_TYPES[i].equalsIgnoreCase(dbtypeString))
				return DEFAULT_PERSISTENCE_UNIT_NAME + "-" + dbtypeString.toLowerCase();
		}
		throw new RuntimeException(Messages.getString(Messages.Keys.databaseError));
	}

	/*********************************************************
	 ** Construct the DataStore from a Map
	 ** of OpenJPA properties.
	 **********************************************************/
	private DataStore(Map<String,Object> pOpenJPAProperties, String pContextPath) {
		final String m = "constructor";
		sLogger.entering(sClassName, m);
		// This must run before the unit is chosen, since the URL match reads dataBaseUrl. If no
		// connection opens and no URL property exists, that field is still "Unknown", and only a
		// configured type can then select a unit.
		recordDataBaseInfo(pOpenJPAProperties);

		String persistenceUnitName = getPersistenceUnitName(dataBaseUrl, pOpenJPAProperties, pContextPath);
		// Hide the password in the log output
		Map<String,Object> loggedProperties = new HashMap<String,Object>(pOpenJPAProperties);
		if (loggedProperties.containsKey("openjpa.ConnectionPassword"))
			loggedProperties.put("openjpa.ConnectionPassword", "****");
		sLogger.log(Level.INFO, m + " Creating EntityManagerFactory for persistence-unit=" + persistenceUnitName + " with properties: " + loggedProperties);
		mEMF = Persistence.createEntityManagerFactory(persistenceUnitName, pOpenJPAProperties);
		if (null == mEMF) {
			throw new RuntimeException(Messages.getString(Messages.Keys.databaseError));
		}
		// When the properties already request "pessimistic", both fields share one factory. Any
		// other value, or none, leads to a second factory built from a copy, leaving
		// pOpenJPAProperties unchanged.
		Object prop = pOpenJPAProperties.get("openjpa.LockManager");
		if ("pessimistic".equals(prop)) {
			mPessimisticEMF = mEMF;
		}
		else {
			HashMap<String,Object> extendedOpenJPAProperties = new HashMap<String,Object>(pOpenJPAProperties);
			extendedOpenJPAProperties.put("openjpa.LockManager", "pessimistic");
			mPessimisticEMF = Persistence.createEntityManagerFactory(persistenceUnitName, extendedOpenJPAProperties);
		}
	}

	public EntityManager createEntityManager() {
		return mEMF.createEntityManager();
	}

	/**
	 * Managers from here use OpenJPA's pessimistic lock manager; with a pessimistic base
	 * configuration they come from the same factory as createEntityManager.
	 */
	public EntityManager createPessimisticLockingEntityManager() {
		return mPessimisticEMF.createEntityManager();
	}

	/*********************************************************
	 ** Evicts the given entity from the store cache of
	 ** the pessimistic locking entity manager factory.
	 *********************************************************/
	public void evictCacheOnPessimisticLockingEntityManager(Class clazz, Object obj) {
		((OpenJPAEntityManagerFactory)mPessimisticEMF).getStoreCache().evict(clazz, obj);
	}

	public String getDataBaseUrl() {
		return dataBaseUrl;
	}

	public String getDataBaseDriver() {
		return dataBaseDriver;
	}

	public String getDataBaseDriverVersion() {
		return dataBaseDriverVersion;
	}

	public String getDataBaseProduct() {
		return dataBaseProduct;
	}

	public String getDataBaseVersion() {
		return dataBaseVersion;
	}

	public String getDataBaseUser() {
		return dataBaseUser;
	}

	/**
	 * Opens one connection only to read its metadata and closes it in finally; failures are caught
	 * here, so construction goes on with whatever values were set.
	 */
	private void recordDataBaseInfo(Map<String,Object> pOpenJPAProperties) {
		Object prop = pOpenJPAProperties.get("openjpa.ConnectionFactory");
		// A DataSource entry takes precedence, and the URL, driver and user keys are then not read
		// from the map.
		if (prop instanceof DataSource) {
			DataSource ds = (DataSource)prop;
			dataBaseFromDataSource = true;
			try {
				Connection c = ds.getConnection();
				if (null != c) {
					try {
						recordDataBaseInfo(c);
					}
					finally {
						c.close();
					}
				}
			}
			catch (Throwable th) {
				// Errors on the DataSource path are printed to standard error, while those on the
				// property path below are dropped without output.
				th.printStackTrace();
			}
		}
		else {
			dataBaseFromDataSource = false;
			prop = pOpenJPAProperties.get("openjpa.ConnectionURL");
			if (null != prop) {
				// Map values are kept even if the connection later fails, so the getters still
				// report the configured URL, driver and user.
				dataBaseUrl = prop.toString();
			}
			prop = pOpenJPAProperties.get("openjpa.ConnectionDriverName");
			if (null != prop) {
				dataBaseDriver = prop.toString();
			}
			prop = pOpenJPAProperties.get("openjpa.ConnectionUserName");
			String usr = null;
			if (null != prop) {
				usr = dataBaseUser = prop.toString();
			}
			String pw = null;
			prop = pOpenJPAProperties.get("openjpa.ConnectionPassword");
			if (null != prop) {
				pw = prop.toString();
			}
			try {
				// With no driver property this tries to load a class named "Unknown", which throws
				// and ends the attempt without a connection.
				Class.forName(dataBaseDriver);
				Connection c = DriverManager.getConnection(dataBaseUrl, usr, pw);
				if (null != c) {
					try {
						recordDataBaseInfo(c);
					}
					finally {
						c.close();
					}
				}
			}
			catch (Throwable th) {}
		}
	}

	private void recordDataBaseInfo(Connection c) throws SQLException {
		DatabaseMetaData md = c.getMetaData();
		if (null != md) {
			dataBaseUrl = md.getURL();
			dataBaseDriver = md.getDriverName();
			// Built as major.minor, so major 10 and minor 4 give "10.4".
			dataBaseDriverVersion = "" + md.getDriverMajorVersion() + "." + md.getDriverMinorVersion();
			dataBaseProduct = md.getDatabaseProductName();
			dataBaseVersion = md.getDatabaseProductVersion();
			dataBaseUser = md.getUserName();
		}
		sLogger.fine("dataBaseFromDataSource=" + dataBaseFromDataSource);
		sLogger.fine("dataBaseUrl=" + dataBaseUrl);
		sLogger.fine("dataBaseDriver=" + dataBaseDriver);
		sLogger.fine("dataBaseDriverVersion=" + dataBaseDriverVersion);
		sLogger.fine("dataBaseProduct=" + dataBaseProduct);
		sLogger.fine("dataBaseVersion=" + dataBaseVersion);
		sLogger.fine("dataBaseUser=" + dataBaseUser);
	}
}
