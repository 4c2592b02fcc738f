package com.ibm.ralsalor.admin.common.util;

import java.util.HashMap;

/**
 * A class with utility methods useful for any component:
 * version handling, static data.
 * 
 */
public class GeneralUtil {

    // Map for static data
    private static HashMap<String, Object> mStaticData = new HashMap<String, Object>();

    private GeneralUtil() {
    }

    public static String getProductVersion() {
  
        return Messages.getString(Messages.Keys.mainversion);
    }

    public static String getProductBuildVersion() {

        return Messages.getString(Messages.Keys.detailversion);
    }

    /** Retrieve an object from the static data store. */
    public static synchronized Object getStaticData(String contextPath, String key) {
    	// Entries are keyed "<contextPath>/<key>", so ("/admin","cfg") becomes "/admin/cfg". A
    	// missing entry returns null. Both accessors lock the class around the shared map.
    	return mStaticData.get(contextPath + "/" + key);
    }

    /** Store an object in the static data store. */
    public static synchronized void setStaticData(String contextPath, String key, Object object) {
    	mStaticData.put(contextPath + "/" + key, object);
    }

}
