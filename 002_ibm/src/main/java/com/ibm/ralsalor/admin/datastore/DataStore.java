package com.ibm.ralsalor.admin.datastore;

/**
 * The data store is the logical database where the framework stores the configuration information.
 */
public interface DataStore {
	
	/**
	 * Gets the database url
	 * @return the url
	 */
	public String getDataBaseUrl();
	
	/**
	 * Gets the database driver
	 * @return the driver
	 */
	public String getDataBaseDriver();
	
	/**
	 * Gets the database driver version
	 * @return the driver version
	 */
	public String getDataBaseDriverVersion();
	
	/**
	 * Gets the database product
	 * @return the product
	 */
	public String getDataBaseProduct();
	
	/**
	 * Gets the database version
	 * @return the version
	 */
	public String getDataBaseVersion();
	
	/**
	 * Gets the database user
	 * @return the user
	 */
	public String getDataBaseUser();

	/**
	 * Creates a new data store manager.
	 * 
	 * @return the data store manager
	 */
	public DataStoreManager createDataStoreManager();
}
