/*
 * Servlet helpers for debugging and for correcting a malformed host name. debugPrint writes a
 * request's method, URI, URL, parameters, headers and attributes to standard error under a tag
 * plus a shared counter, and returns that tag so the response overload can label its lines the
 * same way. When a context property is "true", getFixedRequest detects an IPv6 host name whose
 * last colon segment repeats the server port. In that case it wraps the request so the host name
 * and request URL come back without the repeated segment.
 */
package com.ibm.ralsalor.admin.common.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Convenience routines for Request and Response
 */
@SuppressWarnings("javadoc")
public class RequestUtil {
	
	/**
	 * Name of the context property, looked up per context path, that switches the host rewrite on.
	 * Only the value "true" enables it, in any letter case.
	 */
	public static final String BLUEMIX_PROP = "ibm.ralsalor.admin.bluemix.brokenuri";

	private RequestUtil() {}
	/**
	 * Shared by all threads and read and incremented under the class lock, so each request dump
	 * gets its own number.
	 */
	private static long requestCounter = 0L;
	
	/**
	 * Returns tag plus counter, for example "REQ5" for tag "REQ" and counter 5. Pass that value to
	 * the response overload to pair its output with this request.
	 */
	public static String debugPrint(HttpServletRequest request, String tag, String msg) {
		
		long rc;
		synchronized (RequestUtil.class) {
			rc = requestCounter++;
		}
		if (msg != null) {
			System.err.println("DEBUG(" + tag + rc + "): " + msg);
		}
		System.err.println("DEBUG(" + tag + rc + "): Receieve Request " + request.getMethod());
		System.err.println("DEBUG(" + tag + rc + "):                  " + request.getRequestURI().toString());
		System.err.println("DEBUG(" + tag + rc + "):                  " + request.getRequestURL().toString());
		// print parameters
		Map x = request.getParameterMap();
		Iterator i = x.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			System.err.print("DEBUG(" + tag + rc + "):                  "
					+ e.getKey() + " = ");
			// Each String[] value prints as "[ a, b,  ]". Any other value type prints "???".
			if (e.getValue() instanceof String[]) {
				String sa[] = (String[])e.getValue();
				System.err.print( "[ ");
				for (String s : sa) {
					System.err.print(s + ", ");
				}
				System.err.println( " ]");
			}
			else {
				System.err.println("???");
			}
		}
		// print headers
		Enumeration<String> e1 = request.getHeaderNames();
		while (e1.hasMoreElements()) {
			String name = e1.nextElement();
			Enumeration<String> e2 = request.getHeaders(name);
			while (e2.hasMoreElements()) {
				String header = e2.nextElement();
				System.err.println("DEBUG(" + tag + rc + "):                  ---- Header " + name);
				System.err.println("DEBUG(" + tag + rc + "):                  " + header);
			}
		}
		// print attributes
		Enumeration<String> e2 = request.getAttributeNames();
		while (e2.hasMoreElements()) {
			String name = e2.nextElement();
			Object attr = request.getAttribute(name);
			System.err.println("DEBUG(" + tag + rc + "):                  ---- Attribute " + name);
			System.err.println("DEBUG(" + tag + rc + "):                  " + attr);
		}
		return tag + rc;
	}
	
	/**
	 * tagrc is meant to be the value returned by the request overload, so request and response
	 * lines share one label.
	 */
	public static void debugPrint(HttpServletResponse response, String tagrc, String msg) {
		
		if (msg != null) {
			System.err.println("DEBUG(" + tagrc + "): " + msg);
		}
		System.err.println("DEBUG(" + tagrc + "): Send Response " + response.toString());
	}
	
	public static HttpServletRequest getFixedRequest(HttpServletRequest pRequest) {
		
		// Calling equalsIgnoreCase on the literal means a null property value also leaves the
		// request unchanged.
		if (! "true".equalsIgnoreCase(ContextPropertyUtil.getContextProperty(BLUEMIX_PROP, pRequest.getContextPath()))) {
			return pRequest;
		}
		
		// IPV6 URI's look like this:
		//   http://[2001:db8::1]:52259/mfpadmin
		final String serverName = pRequest.getServerName();
		if (serverName.startsWith("[") && serverName.endsWith("]") && serverName.contains(":")) {
			// Hmm.  An IPV6 URI.  Is this the Bluemix problem?
			// Good URL's look like this [2001:db8::2]:6010
			
			// The bad URL's look like this: [2001:db8::2]:6010:6010
			
			final int port = pRequest.getServerPort();
			// Takes the text between the last colon and the closing bracket. For
			// "[2001:db8::2:6010]", num is "6010" and realServerName becomes "2001:db8::2".
			int colonIndex = serverName.lastIndexOf(':');
			String num = serverName.substring(colonIndex+1,serverName.length()-1);
			// If the segment is not a number, the value stays -1, the port comparison fails and
			// the original request is returned.
			int lastPart = -1;
			try {
				lastPart = Integer.parseInt(num);
			}
			catch (Throwable th) {
				// awfully skeptical.
			}
			// Writes the segment, its parsed value and the port to standard error for every
			// bracketed host while the property is on.
			System.err.println(""+num+" " + lastPart + " " + port);

			if (lastPart == port) {
				// Bluemix problem found, fix it.
				
				final String realServerName = serverName.substring(1,colonIndex);
				final HttpServletRequest orig = pRequest;
		        // Only the server name and the request URL are overridden; every other call goes
		        // through to the original request.
		        HttpServletRequestWrapper res = new HttpServletRequestWrapper(orig) {

					@Override
					public String getServerName() {
						return realServerName;
					}

					@Override
					public StringBuffer getRequestURL() {
						StringBuffer buf = new StringBuffer(orig.getRequestURL());
						int idx = buf.indexOf(serverName);
						if (idx >= 0) {
							buf.replace(idx, idx+serverName.length(), realServerName.indexOf(':') >= 0 ? "[" + realServerName + "]" : realServerName);
						}
						return buf;
					}
		        	
		        };
		        return res;
			}
		}
		return pRequest;
	}
}
