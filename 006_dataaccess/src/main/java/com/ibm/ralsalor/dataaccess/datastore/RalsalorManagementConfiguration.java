package com.ibm.ralsalor.dataaccess.datastore;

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
 * Singleton class that loads the db.default.properties and ralsalor.properties files
 * found in the classpath and merges them into a single configuration.
 * Files from jars are merged first, so values from other locations override them.
 */
public class RalsalorManagementConfiguration {
    private static final Logger logger = Logger.getLogger(DataStore.class.getName());

    private static final String ENABLE_CREATE_TABLES_PROPERTY = "wlDevEnv.enableCreateTables";
    /**
     * Read once at class load, so later changes to the system property are not seen.
     */
    private static final boolean CREATE_TABLES_ENABLED = System.getProperty(ENABLE_CREATE_TABLES_PROPERTY) != null;
    private static final String DEVELOPMENT_MODE = "development.mode";
     
    private ClassLoader managementClassLoader;
    private ClassLoader platformClassLoader;
    private Properties ralsalorConfig = new Properties();
    /**
     * Created eagerly, so the files are read when the class is initialized.
     */
    private static RalsalorManagementConfiguration instance = new RalsalorManagementConfiguration();

    private RalsalorManagementConfiguration() {
        // On any failure the empty Properties from the field initializer stays in use.
        try {
            this.managementClassLoader = getClass().getClassLoader();
            ralsalorConfig = getMergedProperties("db.default.properties", "ralsalor.properties");
        } catch (Exception e) {
            logger.log(Level.WARNING, "in RalsalorManagementConfiguration()", e);
        }
    }
    
    public static RalsalorManagementConfiguration getInstance()  {
        return instance;
    }
    
    
    
    /*
     * Table creation is enabled when the wlDevEnv.enableCreateTables system property
     * is set, or when wlDevEnv.enableCreateTables=true is found in the merged configuration.
     */
    public boolean isCreateTablesEnabled() {
        
        String value = null;
        if (CREATE_TABLES_ENABLED) {
        	// The system property, whatever its value, overrides the configuration files
        	value = "true";
        } else {
        	// Otherwise use the setting from the merged configuration files
            value = ralsalorConfig.getProperty(ENABLE_CREATE_TABLES_PROPERTY, "false");
            if (value == null) {
                value = "false";
            }
        }
        // Matching ignores case, so "TRUE" also enables; any other value disables.
        return ("true".equalsIgnoreCase(value));
    }
    
    
    private Properties getMergedProperties(String ... files)
    {
        Properties res = null;
        
        for (InputStream in : lookupInBundles(files)) {
            Properties tmp = new Properties();
            try {
                tmp.load(in);
                // Later streams override keys from earlier ones, so list order sets precedence.
                if (res != null) {
                    res.putAll(tmp);
                } else {
                    res = tmp;
                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "in getMergedProperties()",e);
            }
            finally {
                // Each stream is closed even when loading it fails; that file is then skipped.
                try {
                    in.close(); 
                }
                catch (IOException ignore) {}
            }
        }
        
        // With no file found, an empty configuration is returned, never null.
        if (res == null)
            res = new Properties();
        
        return res;
    }
    
    private Collection<InputStream> lookupInBundles(String ... resourceNames) {
        ClassLoader[] lookupPath = { managementClassLoader };

        /*
         * This Map uses the properties file URL as a key to avoid adding the same resource several times
         */
        Map<String, InputStream> resourcesMap = new LinkedHashMap<String, InputStream>();
        // Within each group below, db.default.properties streams come before ralsalor.properties,
        // so the latter wins.
        for (String resourceName : resourceNames) {
            for (ClassLoader loader : lookupPath) {
                try {
                    Enumeration<URL> resources = loader.getResources(resourceName);
                    while (resources.hasMoreElements()) {
                        URL resourceUrl = resources.nextElement();
                        String urlStr = (resourceUrl == null ? null : resourceUrl.toString());
                        
                        
                        // Keyed by URL string, so the first occurrence of a resource wins.
                        if (urlStr != null && !resourcesMap.containsKey(urlStr)) {
                        	// Turn wsjar: URLs into jar: URLs
                        	if (urlStr.startsWith("wsjar:")) {
                        		// Dropping two characters turns "wsjar:file:/a.jar!/x" into
                        		// "jar:file:/a.jar!/x".
                        		resourceUrl = new java.net.URL(urlStr.substring(2));
                        		urlStr = urlStr.substring(2);
                        	}
                            // Opened here and closed by the caller after loading.
                            resourcesMap.put(urlStr, resourceUrl.openStream());                        
                        }
                    }
                } catch (IOException e) {
                    // An error ends this resource name's lookup; other names are still tried.
                    logger.log(Level.WARNING, "error loading " + resourceName,e);
                }
            }
        }
        // now we have unique resources; put those from jars first so that the others take precedence
        // generate the precedence, from lowest to highest
        ArrayList<InputStream> resourcesFromPlatform = new ArrayList<InputStream>();
        ArrayList<InputStream> resourcesFromProject = new ArrayList<InputStream>();
        for (String resourceUrl : resourcesMap.keySet()) {
            // A ".jar!" in the URL marks an entry inside a jar, converted wsjar URLs included.
            if (resourceUrl.contains(".jar!")) {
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
