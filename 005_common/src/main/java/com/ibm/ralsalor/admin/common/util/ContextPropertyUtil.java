package com.ibm.ralsalor.admin.common.util;

import com.ralsalor.common.util.JNDIFromPropertiesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A class for reading configuration properties from JNDI or from system
 * properties.
 *
 * We use the "ContextProperty" terminology in order to
 * refer to read-only external configuration properties
 * that come from JNDI or system properties.
 */
public class ContextPropertyUtil {
    /**
     * Prefix of the local environment scope, the last JNDI place searched.
     */
    @SuppressWarnings("unused")
    private static final String LOCAL_SCOPE = "java:comp/env";

    /**
     * Getter used by the properties fallback to look up JNDI values.
     */
    private static final JNDIFromPropertiesUtil.JNDIPropertyGetter jndiGetter = new JNDIFromPropertiesUtil.JNDIPropertyGetter() {@Override
	public String get(String key, String contextPath, Logger logger) {
        // Passes a null context, so each fallback lookup builds its own InitialContext.
        return getContextPropertyImpl(key, contextPath, null, logger);
    }};

    /**
     * Private constructor, in order to prevent instantiation.
     */
    private ContextPropertyUtil() {
    }

    /**
     * Gets a context property with the specified key. Supports fallback
     * to system properties, as well as local and global scopes.
     *
     * @param key The property key.
     * @param contextPath The context path.
     * @return The property value, or <code>null</code> if the property has not
     *         been set in any scope.
     */
    public static String getContextProperty(String key, String contextPath) {
        Logger logger = Logger.getLogger(ContextPropertyUtil.class.getName());
        return getContextProperty(key, contextPath, null, logger);
    }

    /**
     * @param key - the key to lookup
     * @param contextPath - the context path in which the property reference is 
     * @param context - the JNDI context to use
     * @param logger - the logger to report to 
     * @return value
     */
    public static String getContextProperty(String key, String contextPath, Context context, Logger logger) {
        String result = null;
        try {
            result = getContextPropertyImpl(key, contextPath, context, logger);
            // An empty or missing value from system properties or JNDI falls through to
            // JNDIFromPropertiesUtil.
            if (result == null || result.length() == 0) {
                result = JNDIFromPropertiesUtil.getProperty(key, logger, contextPath, jndiGetter);
            }
        } finally {
            // Runs in finally so the access is logged even if the fallback throws, with result
            // still null then.
            logger.log(Level.FINE, "JNDI Access via getContextProperty in " + contextPath + " to " + key + " => "+result);
        }
        return result;
    }

    /**
     * Search order is: system property, then JNDI "<contextPath>/key", then "key", then
     * "java:comp/env/key". The first non-null value wins. For example, key "a.b" in context
     * "/admin" tries "admin/a.b" before "a.b".
     */
    private static String getContextPropertyImpl(String key, String contextPath, Context context, Logger logger) {
        // First, check whether there is a system environment property
        // corresponding to the property key.
        String val = System.getProperty(key);
         // A system property set to "" is returned here and hides every JNDI value. The caller
         // then treats it as unset and goes to the properties fallback.
         if (val != null) {
            logger.log(Level.FINER, "Found property " + key + "=" + val + " in system environment.");
            return val;
        }

        // Next, look the property up in JNDI.
        final Context given = context;
        if (context == null)
            try {
                // If this fails, context stays null and every JNDI lookup is skipped.
                context= new InitialContext();
            } catch (NamingException e) {
                logger.throwing("ContextPropertyUtil", "getContextProperty", e);
            } catch (NoClassDefFoundError ex) {
                // If JNDI is not loaded, we get a NoClassDefFoundError.
                // In this case, we just say we didn't find it.
            }
        if (context != null) {
            // look first directly under the context path
            if(null != contextPath) {
                // One leading slash is dropped, so "/admin" gives lookup name "admin/key".
                contextPath = removeSlash (contextPath);
                // These two scopes pass mapEmptyString false. An empty string found there is
                // returned as is and counted as unset only by the caller.
                val = getContextProperty(context, contextPath + "/" + key, false, key, logger);
                if (val != null) {
                    return closeCreated(val, context, given);
                }
            }
            // try directly under scope 
            val = getContextProperty(context, key, false, key, logger);
            if (val != null) {
                return closeCreated(val, context, given);
            }
            // next try local env scope 
            val = getContextProperty(context, LOCAL_SCOPE + "/" + key, true, key, logger);
            if (val != null) {
                return closeCreated(val, context, given);
            }
            return closeCreated(null, context, given);
        }

        return null;
    }

    /**
     * Converts a String, Integer or Boolean bound value to a String. Any other type is logged and
     * treated as unset. A lookup NamingException also means unset.
     */
    private static String getContextProperty(Context context, String fullKey, boolean mapEmptyString, String shortKey, Logger logger) {
        try {
            Object v = context.lookup(fullKey);
            if (mapEmptyString && "".equals(v)) {
                // Treat an empty string as if no value were set.
                v = null;
            }
            if (v instanceof String) {
                String val = (String)v;
                logger.log(Level.FINER, "Found property " + shortKey + "=" + val + " in JNDI environment.");
                return val;
            } else if (v instanceof Integer) {
                String val = Integer.toString((Integer)v);
                if ("".equals(val))
                    val= null;
                logger.log(Level.FINER, "Found property " + shortKey + "=" + val + " in JNDI environment.");
                return val;
            } else if (v instanceof Boolean) {
                String val = Boolean.toString((Boolean)v);
                if ("".equals(val))
                    val= null;
                logger.log(Level.FINER, "Found property " + shortKey + "=" + val + " in JNDI environment.");
                return val;
            } else if (v != null) {
                logger.warning(fullKey+ ": Value " + v + " should be a string, integer or boolean, but is " + v.getClass().getName());
            }
        } catch (NamingException ex) {
            // Nothing to do, property isn't defined
        } catch (NoClassDefFoundError ex) {
            // If JNDI is not loaded, we get a NoClassDefFoundError.
            // In this case, we just say we didn't find it.
        }
        return null;
    }

    /**
     * Like getContextPropertyImpl, but returns the raw bound object and never consults system
     * properties. Only the java:comp/env scope turns "" into null.
     */
    static public Object getJNDIPropertyObject(String key, String contextPath, Context context, Logger logger) {
        final Context given = context;
        if (context == null) {
            try {
                // On NamingException the context stays null, and the method ends up returning
                // null.
                context= new InitialContext();
            } catch (NamingException e) {
                logger.throwing("ContextPropertyUtil", "getContextProperty", e);
            } catch (NoClassDefFoundError ex) {
                // If JNDI is not loaded, we get a NoClassDefFoundError.
                // In this case, we just say we didn't find it.
                return null;
            }
        }

    if (context != null) {
    // look first directly under the context path
    if(null != contextPath) 
    {
    	contextPath = removeSlash (contextPath);
    	try {
    		Object val = context.lookup(contextPath + "/" + key);
    		if (val != null) {
    			logger.log(Level.FINER, "Found property " + contextPath + "/" + key + " in JNDI environment.");
    			return closeCreated(val, context, given);
    		}
    	} catch (NamingException ex) {
    		// Nothing to do, property isn't defined
    	}
    }
    
	// try directly under scope 
    try {
    	Object val = context.lookup(key);
    	if (val != null) {
    		logger.log(Level.FINER, "Found property " + key + " in JNDI environment.");
    		return closeCreated(val, context, given);
    	}
    } catch (NamingException ex) {
    	// Nothing to do, property isn't defined
    }

    // now try local java:comp/env/ scope
    try {
        Object val = context.lookup(LOCAL_SCOPE + "/" + key);
        if ("".equals(val)) {
            val = null;
        }
        if (val == null) return closeCreated(null, context, given);
        logger.log(Level.FINER, "Found property " + LOCAL_SCOPE + "/" + key + " in JNDI environment.");
        return closeCreated(val, context, given);
    } catch (NamingException ex) {
        // Nothing to do, property isn't defined
    }
    return closeCreated(null, context, given);
    }
        return null;
    }
    
    /**
     * Returns pDefault when the property is unset, empty or not a valid long. For example, "30"
     * gives 30 and "30s" gives pDefault.
     */
    public static long getContextPropertyAsLong (String pKey, String pContextPath, long pDefault) 
    {
		String s = getContextProperty(pKey, pContextPath);
		if (s==null) 
		{
			return pDefault;
		}
		else
		{
			try
			{
				return Long.parseLong(s);
			}
			catch (NumberFormatException ex) 
			{
				return pDefault;
			}
		}
    }

    /**
     * Closes context when it was created here rather than passed in, then returns result.
     */
    private static <T> T closeCreated(T result, Context context, Context given) {
        if (context != given) {
            try {
                context.close();
            } catch (NamingException ex) {
                // Nothing more to release
            }
        }
        return result;
    }

    /**
     * Removes only one leading slash, so "//x" becomes "/x".
     */
    private static String removeSlash(String contextPath) {
		if (contextPath.startsWith("/"))
        {
			contextPath = contextPath.substring(1);
        }
		return contextPath;
	}
}
