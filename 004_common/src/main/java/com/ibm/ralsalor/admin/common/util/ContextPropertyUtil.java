package com.ibm.ralsalor.admin.common.util;

import com.ralsalor.common.util.JNDIFromPropertiesUtil;
import com.ralsalor.common.util.JNDIUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Class used to retrieve values from JNDI/system environment Environment entries are a mechanism to explicitly set values on an
 * application scope, using a name that is local to the application.
 * 
 * Java EE components need access to certain externalized environment properties so that they can use a single, common build for
 * their code. By using a deployment descriptor to inject these values into an application, environment entries allow applications
 * to be customized without the necessity of modifying the code. These values can optionally be configured to be overridden by a
 * JVM wide setting.
 * 
 * In order to specify an environment entry, the following pieces of data are necessary:
 * 
 * 1. Entry name -- the local JNDI name to use to lookup and install the property 2. Entry value -- the value to be looked up
 */
public class ContextPropertyUtil {

	private static final String sClassName = ContextPropertyUtil.class.getName();

	private static final String LOCAL_SCOPE = "java:comp/env";

	private ContextPropertyUtil() {
	}

	/**
	 * This passes a null context, so each lookup made through the properties-file fallback builds
	 * its own InitialContext.
	 */
	private static final JNDIFromPropertiesUtil.JNDIPropertyGetter jndiGetter = new JNDIFromPropertiesUtil.JNDIPropertyGetter() {
		@Override
		public String get(final String key, final String contextPath, final Logger logger) {
			return getContextPropertyImpl(key, contextPath, null, logger);
		}
	};

	/**
	 * Short-cut method for accessing a context property which uses a default local logger and a global JNDI context
	 * 
	 * @param key
	 * @param contextPath
	 * @return
	 */
	public static String getContextProperty(final String key, final String contextPath) {
		final Logger logger = Logger.getLogger(ContextPropertyUtil.class.getName());
		return getContextProperty(key, contextPath, null /* context */, logger);
	}

	/**
	 * Obtain a context property based on the CXONTEXT_ROOT and property key name
	 * 
	 * @param key
	 *            -> The key of the property (such as "Zoo.pJndiMysqlDBName")
	 * @param contextPath
	 *            -> The context root to associate (such as "/zoo")
	 * @param context
	 *            -> The initial JNDI context (if null, grabs the default)
	 * @param logger
	 *            -> The logger for tracing
	 * @return Returns the first non-null and non-empty-string property value found based on the search order:
	 *         System.getProperty then JNDI values
	 */
	public static String getContextProperty(final String key, final String contextPath, final Context context, final Logger logger) {

		String result = null;

		// The finally block logs the outcome even when a lookup throws; in that case the logged
		// result is still null.
		try {
			result = getContextPropertyImpl(key, contextPath, context, logger);

			// if it is still not found, check the properties file
			if (result == null || result.length() == 0) {
				// An empty value from the first pass counts as missing, so the properties file can
				// still supply a value.
				result = JNDIFromPropertiesUtil.getProperty(key, logger, contextPath, jndiGetter);
			}
		} finally {
			logger.log(Level.FINE, "JNDI Access via getContextProperty in " + contextPath + " to " + key + " => " + result);
		}

		return result;
	}

	private static String getContextPropertyImpl(final String key, String contextPath, final Context context, final Logger logger) {

		final String sourceMethod = "getContextPropertyImpl";

		// is it a system property?
		String val = System.getProperty(key);
		// A system property beats every other source. Only null is skipped, so an empty system
		// property stops this search and leaves the properties-file fallback to the caller.
		if (val != null) {
			logger.log(Level.FINER, "Found property " + key + "=" + val + " in system environment.");
			return val;
		}

		// Is it already in the JndiCache?
		try {
			// Any value returned from the cache ends the search; only a NamingException means the
			// key is not cached.
			val = JNDIUtils.getFromCache(contextPath, key);
			logger.log(Level.FINER, "Found property " + key + "=" + val + " in JNDI cache.");
			return val;
		} catch (final NamingException ex) {
			// Not found in cache
		}

		logger.log(Level.FINE, "JNDI Access (" + contextPath + ") not found in cache for key " + key);

		// With this flag set, JNDI is never consulted and the properties file is the last source
		// tried.
		if ("true".equals(System.getProperty("com.ralsalor.management.insideUnitTest"))) {
			// bail out early when running inside unit tests
			return null;
		}

		// Now see if it's in JNDI
		Context ctx = context;
		// NoClassDefFoundError is caught as well, so a runtime without JNDI classes yields null
		// instead of failing.
		if (ctx == null) {
			try {
				ctx = new InitialContext();
			} catch (final NamingException ex) {
				logger.logp(Level.FINER, sClassName, sourceMethod, "Caught exception", ex);
				// Not found in JNDI
			} catch (final java.lang.NoClassDefFoundError ex) {
				// No JNDI classes available, and thus no Context
			}
		}

		if (ctx != null) {
			// The search order for "/zoo" and key "k" is "zoo/k", then "k", then
			// "java:comp/env/k".
			if (contextPath != null) {
				// try finding a property based on the current servlet host
				// and the local attribute name

				// trim off leading forward slash (if present)
				contextPath = removeSlash(contextPath);
				// now append the key onto that
				final String jndiKey = contextPath + "/" + key;
				// Empty strings are kept for this lookup and the global one, so an empty value
				// there ends the search with "". Only the local-scope lookup maps "" to null and
				// falls through.
				val = getContextProperty(ctx, jndiKey, false /* mapEmptyString */, key, logger);
				if (val != null) {
					return closeCreated(val, ctx, context);
				}
			}

			// now try looking up the attribute name globally
			val = getContextProperty(ctx, key, false /* mapEmptyString */, key, logger);
			if (val != null) {
				return closeCreated(val, ctx, context);
			}

			// finally, if all else fails, try it in the "local scope" of the local app
			val = getContextProperty(ctx, LOCAL_SCOPE + "/" + key, true /* mapEmptyString */, key, logger);
			if (val != null) {
				return closeCreated(val, ctx, context);
			}

			return closeCreated(null, ctx, context);
		}

		return null;
	}

	/**
	 * Returns the property in the provide context if possible, or null if nothing is there or a value of the incorrect type is
	 * found
	 * 
	 * @param ctx
	 *            JNDI Context
	 * @param fullKey
	 *            Full key -- may hold environment/context path
	 * @param logger
	 *            Logger for error handling
	 * @return The value of the property in the context or null
	 */
	private static String getContextProperty(final Context ctx, final String fullKey, final boolean mapEmptyString, final String shortKey,
			final Logger logger) {
		try {
			// A NamingException or NoClassDefFoundError counts as not found. A value that is not a
			// String, Integer or Boolean is logged as a warning and also yields null.
			Object v = ctx.lookup(fullKey);
			if (mapEmptyString && "".equals(v)) {
				v = null;
			}

			// Cast to a string
			if (v instanceof String) {
				final String val = (String) v;
				logger.log(Level.FINER, "Found property " + shortKey + "=" + val + " in JNDI environment.");
				return val;
			} else if (v instanceof Integer) {
				String val = Integer.toString(((Integer) v).intValue());
				if ("".equals(val)) {
					val = null;
				}
				logger.log(Level.FINER, "Found property " + shortKey + "=" + val + " in JNDI environment.");
				return val;
			} else if (v instanceof Boolean) {
				String val = Boolean.toString(((Boolean) v).booleanValue());
				if ("".equals(val)) {
					val = null;
				}
				logger.log(Level.FINER, "Found property " + shortKey + "=" + val + " in JNDI environment.");
				return val;
			} else if (v != null) {
				// Supply an error message
				logger.warning(fullKey + ": Value " + v + " should be a string, integer or boolean, but is " + v.getClass().getName());
			}
		} catch (final NamingException | NoClassDefFoundError ex) {
			// Not found in this path

		}

		// return null if not there
		return null;
	}

	/**
	 * Obtain a JNDI object based on the CXONTEXT_ROOT and property key name
	 * 
	 * @param key
	 *            -> The key of the property (such as "Zoo.pJndiMysqlDBName")
	 * @param contextPath
	 *            -> The context root to associate (such as "/zoo")
	 * @param context
	 *            -> The initial JNDI context (if null, grabs the default)
	 * @param logger
	 *            -> The logger for tracing
	 * @return Returns the first non-null object found in JNDI, looking under the context path, then globally, then in the local scope
	 */
	public static Object getJNDIPropertyObject(final String key, String contextPath, final Context context, final Logger logger) {
		// Unlike getContextProperty, this checks neither system properties nor the JNDI cache, and
		// it returns the bound object without converting it.
		final String sourceMethod = "getJNDIPropertyObject";

		// Now see if it's in JNDI
		Context ctx = context;
		if (ctx == null) {
			try {
				ctx = new InitialContext();
			} catch (final NamingException ex) {
				logger.logp(Level.FINER, sClassName, "getJNDIPropertyObject", "Caught exception", ex);
				// Not found in JNDI
			} catch (final java.lang.NoClassDefFoundError ex) {
				// No JNDI classes available, and thus no Context
			}
		}

		if (ctx != null) {
			if (contextPath != null) {
				// try finding a property based on the current servlet host
				// and the local attribute name

				// trim off leading forward slash (if present)
				contextPath = removeSlash(contextPath);
				// now append the key onto that
				try {
					Object o = ctx.lookup(contextPath + "/" + key);
					if (o != null) {
						logger.log(Level.FINER, "Found property " + contextPath + "/" + key + " in JNDI environment.");
						return closeCreated(o, ctx, context);
					}
				} catch (final NamingException ex) {
					// Not found in this path
				}
			}

			// now try looking up the attribute name globally
			try {
				Object o = ctx.lookup(key);
				if (o != null) {
					logger.log(Level.FINER, "Found property " + key + " in JNDI environment.");
					return closeCreated(o, ctx, context);
				}
			} catch (final NamingException ex) {
				// Not found in this path
			}

			// finally, if all else fails, try it in the "local scope" of the local app
			try {
				Object o = ctx.lookup(LOCAL_SCOPE + "/" + key);
				// Only the local-scope lookup treats an empty string as absent; the first two
				// lookups return "" as found.
				if ("".equals(o)) {
					o = null;
				}
				if (o != null) {
					logger.log(Level.FINER, "Found property " + LOCAL_SCOPE + "/" + key + " in JNDI environment.");
					return closeCreated(o, ctx, context);
				}
			} catch (final NamingException ex) {
				// Not found in this path
			}

			return closeCreated(null, ctx, context);
		}

		return null;
	}

	/**
	 * Convenience method to get a context property and convert to a long value
	 * 
	 * @param pKey
	 *            The key of the property (such as "Zoo.pJndiMysqlDBName")
	 * @param pContextPath
	 *            -> The context root to associate (such as "/zoo")
	 * @param pDefault
	 *            default value to use if property not found or cannot be converted to a long
	 */
	public static long getContextPropertyAsLong(String pKey, String pContextPath, long pDefault) {
		// A missing value, or text that is not a plain decimal long such as "", "30s" or "1.5",
		// gives pDefault.
		String s = getContextProperty(pKey, pContextPath);
		if (s == null) {
			return pDefault;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException ex) {
			return pDefault;
		}
	}

	/**
	 * Closes ctx when it was created here rather than passed in, then returns result.
	 */
	private static <T> T closeCreated(final T result, final Context ctx, final Context context) {
		if (ctx != context) {
			try {
				ctx.close();
			} catch (final NamingException ex) {
				// Nothing more to release
			}
		}
		return result;
	}

	/**
	 * Only one leading slash is removed: "/zoo" becomes "zoo" and "//zoo" becomes "/zoo". Callers
	 * must not pass null.
	 */
	private static String removeSlash(String contextPath) {
		if (contextPath.startsWith("/")) {
			contextPath = contextPath.substring(1);
		}
		return contextPath;
	}

}
