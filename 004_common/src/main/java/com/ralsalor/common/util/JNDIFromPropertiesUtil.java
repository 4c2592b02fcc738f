package com.ralsalor.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Last source of the context properties: a properties file. The file's path is itself a context
 * property ({@link #PROPERTIES_FILE_KEY}), looked up through the caller's getter (system property,
 * then JNDI). In the file, an entry under "contextPath/key" (leading slash removed) wins over one
 * under the plain key.
 */
public class JNDIFromPropertiesUtil {

	public static final String PROPERTIES_FILE_KEY = "ibm.ralsalor.jndi.properties.file";

	private static final ConcurrentHashMap<String, Properties> sFiles = new ConcurrentHashMap<String, Properties>();

	/**
	 * Looks up a value with the caller's sources (system properties, JNDI).
	 */
	public interface JNDIPropertyGetter {
		String get(String key, String contextPath, Logger logger);
	}

	private JNDIFromPropertiesUtil() {
	}

	/**
	 * @return the value of the key in the properties file, or null when no file is set, it cannot
	 *         be read, or it does not hold the key
	 */
	public static String getProperty(final String key, final Logger logger, final String contextPath, final JNDIPropertyGetter getter) {
		final String fileName = getter.get(PROPERTIES_FILE_KEY, contextPath, logger);
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		final Properties props = load(fileName, logger);
		if (props == null) {
			return null;
		}
		if (contextPath != null) {
			final String path = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
			final String val = props.getProperty(path + "/" + key);
			if (val != null) {
				return val;
			}
		}
		return props.getProperty(key);
	}

	private static Properties load(final String fileName, final Logger logger) {
		Properties props = sFiles.get(fileName);
		if (props == null) {
			props = new Properties();
			try (InputStream in = new FileInputStream(fileName)) {
				props.load(in);
			} catch (final IOException ex) {
				logger.log(Level.WARNING, "Cannot read properties file " + fileName, ex);
				return null;
			}
			sFiles.put(fileName, props);
		}
		return props;
	}
}
