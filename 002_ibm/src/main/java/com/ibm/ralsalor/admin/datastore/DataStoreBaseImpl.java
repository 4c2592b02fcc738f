package com.ibm.ralsalor.admin.datastore;

import java.util.logging.Logger;

/**
 * The Class DataStoreBaseImpl.
 */
public abstract class DataStoreBaseImpl implements DataStore {
	
	/** The logger. */
	private final static Logger sLogger = Logger.getLogger(DataStoreBaseImpl.class.getName());
	
	/** The data base url. */
	private String dataBaseUrl = "Unknown";
	
	/** The data base driver. */
	private String dataBaseDriver = "Unknown";
	
	/** The data base driver version. */
	private String dataBaseDriverVersion = "Unknown";
	
	/** The data base product. */
	private String dataBaseProduct = "Unknown";
	
	/** The data base version. */
	private String dataBaseVersion = "Unknown";
	
	/** The data base user. */
	private String dataBaseUser = "Unknown";
	
	/**
	 * Sets the data base info.
	 *
	 * @param pDataBaseUrl the data base url
	 * @param pDataBaseDriver the data base driver
	 * @param pDataBaseDriverVersion the data base driver version
	 * @param pDataBaseProduct the data base product
	 * @param pDataBaseVersion the data base version
	 * @param pDataBaseUser the data base user
	 */
	protected void setDataBaseInfo( final String pDataBaseUrl,
									final String pDataBaseDriver,
									final String pDataBaseDriverVersion,
									final String pDataBaseProduct,
									final String pDataBaseVersion,
									final String pDataBaseUser ) {
		// Values are stored as given and replace the "Unknown" placeholders. A null argument makes
		// the matching getter return null.
		this.dataBaseUrl = pDataBaseUrl;
		this.dataBaseDriver = pDataBaseDriver;
		this.dataBaseDriverVersion = pDataBaseDriverVersion;
		this.dataBaseProduct = pDataBaseProduct;
		this.dataBaseVersion = pDataBaseVersion;
		this.dataBaseUser = pDataBaseUser;
		
		// Each value is logged separately at FINE. Nothing shows unless FINE is enabled for this
		// logger. The user name is logged; this method receives no password.
		sLogger.fine("dataBaseUrl=" + this.dataBaseUrl);
		sLogger.fine("dataBaseDriver=" + this.dataBaseDriver);
		sLogger.fine("dataBaseDriverVersion=" + this.dataBaseDriverVersion);
		sLogger.fine("dataBaseProduct=" + this.dataBaseProduct);
		sLogger.fine("dataBaseVersion=" + this.dataBaseVersion);
		sLogger.fine("dataBaseUser=" + this.dataBaseUser);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.admin.datastore.DataStore#getDataBaseUrl()
	 */
	@Override
	public String getDataBaseUrl(){
		// Until a subclass calls setDataBaseInfo, these getters return the placeholder strings set
		// in the field initializers.
		return this.dataBaseUrl;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.admin.datastore.DataStore#getDataBaseDriver()
	 */
	@Override
	public String getDataBaseDriver(){
		return this.dataBaseDriver;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.admin.datastore.DataStore#getDataBaseDriverVersion()
	 */
	@Override
	public String getDataBaseDriverVersion(){
		return this.dataBaseDriverVersion;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.admin.datastore.DataStore#getDataBaseProduct()
	 */
	@Override
	public String getDataBaseProduct(){
		return this.dataBaseProduct;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.admin.datastore.DataStore#getDataBaseVersion()
	 */
	@Override
	public String getDataBaseVersion(){
		return this.dataBaseVersion;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ralsalor.admin.datastore.DataStore#getDataBaseUser()
	 */
	@Override
	public String getDataBaseUser(){
		return this.dataBaseUser;
	}

}
