/*
 * Builds a Cloudant client from settings looked up by context path, and escapes strings for
 * JavaScript string text, URL query values and URL path segments. getCloudantClient reads each
 * connection setting from DataStoreCloudantUtil with the same context path and applies only the
 * non-null ones to a ConnectOptions object. It then hands that object to the client constructor.
 * The escaping helpers share no state, and each walks its input one char at a time into a
 * StringBuilder.
 */
package com.ibm.ralsalor.admin.cloudant;

import com.cloudant.client.api.CloudantClient;
import com.cloudant.client.api.model.ConnectOptions;
import com.ibm.ralsalor.admin.datastore.DataStoreCloudantUtil;
import com.ralsalor.common.util.HttpsUtil;

import java.util.logging.Logger;

/**
 * Static-only holder; the private constructor stops instances from being created.
 */
public class CloudantUtil {

	private static final Logger sLogger = Logger
			.getLogger(CloudantUtil.class.getName());
	private static final String sourceClass = CloudantUtil.class.getName();

	private CloudantUtil() {
	}

	/**
	 * Prepares and returns new instance of Cloudant Client
	 * 
	 * @param contextPath
	 */
	public static CloudantClient getCloudantClient(String contextPath) {
		// Used with sourceClass so that the entering, throwing and exiting log records pair up.
		final String sourceMethod = "getCloudantClient";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { contextPath });
		
		try {
			String url = DataStoreCloudantUtil.getCloudantURL(contextPath);
			String username = DataStoreCloudantUtil.getCloudantUserName(contextPath);
			String password = DataStoreCloudantUtil.getCloudantPassword(contextPath);

			// Initialize Cloudant connection options
			ConnectOptions options = new ConnectOptions();

			// Set internal Cloudant client options
			Integer connectTimeout = DataStoreCloudantUtil.getCloudantConnectTimeout(contextPath);
			if (connectTimeout != null) {
				options.setConnectionTimeout(connectTimeout);
			}
			
			Integer socketTimeout = DataStoreCloudantUtil.getCloudantSocketTimeout(contextPath);
			if (socketTimeout != null) {
				options.setSocketTimeout(socketTimeout);
			}

			Integer maxConnections = DataStoreCloudantUtil.getCloudantMaxConnections(contextPath);
			if (maxConnections != null) {
				options.setMaxConnections(maxConnections);
			}

			Boolean sslAuthentication = DataStoreCloudantUtil.getCloudantSSLAuthentication(contextPath);
			if (sslAuthentication != null) {
				// The setting is a positive flag while ConnectOptions takes a "disabled" flag, so
				// the value is inverted: a configured true keeps SSL authentication on.
				options.setSSLAuthenticationDisabled(!sslAuthentication);
			}
			
			// Checked after the optional override, so an unset value leaves whatever
			// ConnectOptions holds by default. The SSL configuration is read and a socket factory
			// built only when authentication stays enabled.
			if (!options.isSSLAuthenticationDisabled()) {
				String sslConfiguration = DataStoreCloudantUtil.getCloudantSSLConfiguration(contextPath);
				options.setAuthenticatedModeSSLSocketFactory(HttpsUtil.getNormalSSLFactory(sslConfiguration));
			}

			// proxy settings
			String proxyHost = DataStoreCloudantUtil.getCloudantProxyHost(contextPath);
			if (proxyHost != null) {
				options.setProxyHost(proxyHost);
			}

			Integer proxyPort = DataStoreCloudantUtil.getCloudantProxyPort(contextPath);
			if (proxyPort != null) {
				options.setProxyPort(proxyPort);
			}
			
			// The floor is applied after the configured value, so a configured 4 ends up as 10
			// while 25 stays 25.
			if (options.getMaxConnections() < 10) {
				options.setMaxConnections(10);
			}

			// The password goes through hidePassword before logging. The other values logged are
			// the effective options, not the raw settings.
			sLogger.finest("Allocate CloudantClient with\n" + "Url = " + url + "\n" + "Username = " + username + "\n" + "Password = " + DataStoreCloudantUtil.hidePassword(password) + "\n" + "Connect timeout=" + options.getConnectionTimeout() + "\n" + "Socket timeout=" + options.getSocketTimeout() + "\n" + "Max connections=" + options.getMaxConnections() + "\n" + "SSL authentication=" + (!options.isSSLAuthenticationDisabled()) + "\n" + "Proxy host=" + options.getProxyHost() + "\n" + "Proxy port=" + options.getProxyPort());

			// When no URL is configured, the user name is passed in the URL position.
			CloudantClient result = new CloudantClient(url != null ? url : username, username, password, options);

			sLogger.finest("Allocated CloudantClient successfully");
			
			return result;
		} catch (RuntimeException cause) {
			sLogger.throwing(sourceClass, sourceMethod, cause);
			throw cause;
		} finally {
			sLogger.exiting(sourceClass, sourceMethod);
		}	
	}

    public static String encodeForJavaScript(String s)
    {
       StringBuilder buf = new StringBuilder();
       int len = s.length();
       for (int i = 0; i < len; i++)
       {
          char c = s.charAt(i);
          // Backslash and double quote get a preceding backslash, so the output can sit inside a
          // double-quoted JavaScript string.
          if (c == '\\')
          {
             buf.append('\\');
             buf.append(c);
          } //Double escape special character
          else if (c == '"')
          {
             buf.append('\\');
             buf.append('"');
          } //Double escape special character
          else if (c < ' ' || c >= 127)
          {
             buf.append('\\');
             buf.append('u');
             String hexdigits = "0123456789abcdef";
             buf.append(hexdigits.charAt((c >> 12) & 0xf));
             buf.append(hexdigits.charAt((c >> 8) & 0xf));
             buf.append(hexdigits.charAt((c >> 4) & 0xf));
             buf.append(hexdigits.charAt(c & 0xf));
          }
          else
          {
             buf.append(c);
          }
       }
       return buf.toString();
    }

    /**
     * Escapes only the listed characters, including '&', '#' and '+', which would otherwise split
     * or alter a query value. '/', '?', '=' and non-ASCII chars pass through unchanged.
     */
    public static String encodeForQueryParameter(String s) {
        StringBuilder result = new StringBuilder();
        int n = s.length();
        for (int i = 0 ; i < n ; i++) {
            char c = s.charAt(i);
            // '%' is escaped like any other listed char, so input that is already percent-encoded
            // is encoded again: "a%20b" becomes "a%2520b".
            if (c == '%') {                  // percent  %
                result.append("%25");
            } else if (c == '\\') {          // backslash  \
                result.append("%5C");
            } else if (c == '|') {           // pipe (or) |
                result.append("%7C");
            } else if (c == '{') {           // left curly brace  {
                result.append("%7B");
            } else if (c == '}') {           // right curly brace  }
                result.append("%7D");
            } else if (c == '\"') {          // double quote  "
                result.append("%22");
            } else if (c == ' ') {           // space
                result.append("%20");
            } else if (c == '&') {           // ampersand
                result.append("%26");
            } else if (c == '#') {           // hash or number sign
                result.append("%23");
            } else if (c == '+') {           // plus sign
                result.append("%2B");
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Differs from the query variant: '?' and '/' are escaped so the value stays a single path
     * segment, while '&' is left as is.
     */
    public static String encodeForPathParameter(String s) {
        StringBuilder result = new StringBuilder();
        int n = s.length();
        for (int i = 0 ; i < n ; i++) {
            char c = s.charAt(i);
            if (c == '%') {                  // percent  %
                result.append("%25");
            } else if (c == '\\') {          // backslash  \
                result.append("%5C");
            } else if (c == '|') {           // pipe (or) |
                result.append("%7C");
            } else if (c == '{') {           // left curly brace  {
                result.append("%7B");
            } else if (c == '}') {           // right curly brace  }
                result.append("%7D");
            } else if (c == '\"') {          // double quote  "
                result.append("%22");
            } else if (c == ' ') {           // space
                result.append("%20");
            } else if (c == '?') {           // question sign ?
                result.append("%3F");
            } else if (c == '#') {           // hash or number sign
                result.append("%23");
            } else if (c == '/') {           // forward slash
                result.append("%2F");
            } else if (c == '+') {           // plus sign +
                result.append("%2B");
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
    
}
