package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.jpa.datastore.JPAStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that merges db.default.properties and ralsalor.properties from the class loader.
 * Streams merged later override earlier keys.
 */
public class RalsalorManagementConfiguration {
	
	private static final Logger logger = Logger.getLogger(JPAStore.class.getName());
	
	private static final String ENABLE_CREATE_TABLES_PROPERTY = "wlDevEnv.enableCreateTables";
	/**
	 * Read once at class load. Any value, even "false", counts as set and overrides the properties
	 * file.
	 */
	private static final boolean CREATE_TABLES_ENABLED = System.getProperty(ENABLE_CREATE_TABLES_PROPERTY) != null;
	
	private static final String DISABLE_APP_AUTH_UPLOAD_CHECK_PROPERTY = "wlDevEnv.disableAppAuthenticityUploadCheck";
	private static final boolean DISABLE_APP_AUTH_UPLOAD_CHECK = System.getProperty(DISABLE_APP_AUTH_UPLOAD_CHECK_PROPERTY) != null;
	
	private ClassLoader managementClassLoader, platformClassLoader;

	private Properties ralsalorConfig = new Properties();
	
	/**
	 * Built eagerly. If the constructor fails it only logs, and the empty Properties make both
	 * checks return their defaults.
	 */
	private static RalsalorManagementConfiguration instance = new RalsalorManagementConfiguration();
	
	private RalsalorManagementConfiguration() {
		try {
			managementClassLoader = this.getClass().getClassLoader();
			
			// Jar copies of both files are merged first and project copies last, so a project
			// ralsalor.properties overrides everything.
			ralsalorConfig = getMergedProperties("db.default.properties", "ralsalor.properties");
		} catch (Exception e) {
			logger.log(Level.WARNING, "in RalsalorManagementConfiguration()", e);
		}
	}
	
	public static RalsalorManagementConfiguration getInstance() {
		return instance;
	}
	
	public boolean isCreateTablesEnabled() {
		String value = null;
		
		// check the startup switch first
		if (CREATE_TABLES_ENABLED) {
			value = "true";
		}
		else {
			// if there's no startup switch defined, then the configuration property applies
			value = ralsalorConfig.getProperty(ENABLE_CREATE_TABLES_PROPERTY, "false");
			if (value == null) {
				value = "false";
			}
		}
		
		// value is not null at this point
		return "true".equalsIgnoreCase(value);
	}

	public boolean isAppAuthenticityUploadCheckEnabled() {
		String disabled = null;
		
		// check the startup switch first
		if (DISABLE_APP_AUTH_UPLOAD_CHECK) {
			disabled = "true";
		}
		else {
			// look up in the merged properties the entry about authenticity upload
			disabled = ralsalorConfig.getProperty(DISABLE_APP_AUTH_UPLOAD_CHECK_PROPERTY, "false");
			if (disabled == null) {
				disabled = "false";
			}
		}
		
		// by default authenticity check is enabled (returns true)
		return "false".equalsIgnoreCase(disabled);
	}
	
	private Properties getMergedProperties(String... files) {
		Properties res = null;
		for (InputStream in : lookupInBundles(files)) {
			Properties tmp = new Properties();
			try {
				// A file that fails to load is skipped, and its stream is still closed below.
				tmp.load(in);
				if (res != null) {
					res.putAll(tmp);
				} else {
					res = tmp;
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "in getMergedProperties()", e);
			} finally {
				try { in.close(); } catch (IOException e) {}
			}
		}
		if (res == null) {
			res = new Properties();
		}
		return res;
	}
	
	private Collection<InputStream> lookupInBundles(final String... resourceNames) {
		  final ClassLoader[] lookupPath = new ClassLoader[] {managementClassLoader};
		  
		  final Map<String, InputStream> resourcesMap = new LinkedHashMap<String, InputStream>();
		  
		  for (String resourceName : resourceNames) {
		    for (ClassLoader loader : lookupPath) {
		      try {
		        final Enumeration<URL> resources = loader.getResources(resourceName);
		        
		        while (resources.hasMoreElements()) {
		          URL resourceUrl = resources.nextElement(); 
		          String urlStr = resourceUrl == null ? null : resourceUrl.toString();
		          // Keyed by URL, so a resource found twice is opened only once.
		          if(urlStr != null && !resourcesMap.containsKey(urlStr)) {
		            if (urlStr.startsWith("wsjar:")) {
		              // drop the "ws" prefix to get a plain jar: URL
		              resourceUrl = new URL(urlStr.substring(2));
		              // The stripped URL contains ".jar!", so it is sorted into the platform group
		              // below.
		              urlStr = urlStr.substring(2);
		            }
		            // The stream is opened here and closed by getMergedProperties.
		            resourcesMap.put(urlStr, resourceUrl.openStream());
		          }
		        }
		      }
		      catch (IOException e) {
		        logger.log(Level.WARNING, "error loading " + resourceName, e);
		      }
		    }
		  }
		  
		  //order the resources so that platform (jar) resources come first and project resources, loaded later, override them
		  ArrayList<InputStream> resourcesFromPlatform = new ArrayList<InputStream>();
		  ArrayList<InputStream> resourcesFromProject = new ArrayList<InputStream>();
		  for(String resourceUrl : resourcesMap.keySet()) {
		    // Anything read from inside a jar counts as platform.
		    if(resourceUrl.contains(".jar!")) {
		      resourcesFromPlatform.add(resourcesMap.get(resourceUrl));
		    } else {
		      resourcesFromProject.add(resourcesMap.get(resourceUrl));
		    }
		  }
		  
		  ArrayList<InputStream> resources = resourcesFromPlatform;
		  resources.addAll(resourcesFromProject);

		  return resources;
	  }
}
