/*
 * Dumps servlet request and response details to standard error for debugging, and wraps a request
 * to correct a server name that arrives as a bracketed host followed by the port. The request form
 * of debugPrint numbers each call and returns the tag plus that number. The caller passes that
 * label as tagrc to the response form, so both dumps share one label. getFixedRequest acts only
 * when the context property named by BLUEMIX_PROP is "true".
 */
package com.ibm.ralsalor.admin.common.util;

import com.ralsalor.common.util.server.runtime.RuntimeDetector;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class RequestUtil {
	/**
	 * Name of the context property, looked up per context path, that turns getFixedRequest on when
	 * its value equals "true" ignoring case.
	 */
	public static final String BLUEMIX_PROP = "ibm.ralsalor.admin.bluemix.brokenuri"; 
	
	private RequestUtil() {
	}

	/**
	 * Shared sequence for debug labels; it is read and incremented only under the class lock, so
	 * concurrent calls get distinct numbers.
	 */
	private static long requestCounter = 0; 
	
	public static String debugPrint(HttpServletRequest request, String tag, String msg){
		long rc;
		synchronized (RequestUtil.class) {
			rc = requestCounter++;
		}
		
		if (msg != null){
			System.err.println("DEBUG("+tag+rc+"): " + msg);
		}
		
		System.err.println("DEBUG("+tag+rc+"): " + "Receive Request " + request.getMethod());
		System.err.println("DEBUG("+tag+rc+"):                 " +  request.getRequestURI().toString());
		
		System.err.println("DEBUG("+tag+rc+"):                 " +  request.getRequestURL().toString());
			
		// Each parameter prints as "key = [ a, b,  ]" when its value is a String array; any other
		// value type prints "???".
		Map pMap = request.getParameterMap();
		Iterator i = pMap.entrySet().iterator();
		while ( i.hasNext() ){
			Map.Entry pair = (Map.Entry) i.next();
			System.err.print("DEBUG("+tag+rc+"):                 " + pair.getKey() + " = ");
			if (pair.getValue() instanceof String[]){
				String ary[] = (String [])pair.getValue();
				System.err.print("[ ");
				for (String pv : ary){
					System.err.print(pv + ", ");
				}
				System.err.println(" ]");
			}else{
				System.err.println("???");
			}
		}

		for (Enumeration<String> el = request.getHeaderNames(); el.hasMoreElements();){
			String headerName = el.nextElement();
			for (Enumeration<String>  eh = request.getHeaders(headerName); eh.hasMoreElements();) {
				String headerValue = eh.nextElement();
				System.err.println("DEBUG("+tag+rc+"):                 ---- Header " + headerName );
				System.err.println("DEBUG("+tag+rc+"):                 " + headerValue);
			}
		}
		
		for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();){
			String attrName = e.nextElement();
			Object attrValue = request.getAttribute(attrName);
			System.err.println("DEBUG("+tag+rc+"):                 ---- Attribute " + attrName );
			System.err.println("DEBUG("+tag+rc+"):                 " + attrValue );			
		}
		
		// For example, tag "REQ" on the fifth call returns "REQ4", which labels this request's
		// dump and its response dump.
		return tag+rc;
	}
	
	/*
	 * Print HTTP response status if you can
	 */
	public static void debugPrint(HttpServletResponse response, String tagrc, String msg){
		if (msg != null){
			System.err.println("DEBUG("+tagrc+"): " +msg);
		}
			
		// Stays "?" when neither container path below succeeds.
		Object respStatus = "?";

		// Websphere Liberty
		if (RuntimeDetector.isLiberty()){
			try {
				// Reads the container's private status field by reflection; any exception or
				// linkage error is swallowed and leaves respStatus as it was.
				Field fieldStatusCode = response.getClass().getDeclaredField("_statusCode");
				fieldStatusCode.setAccessible(true);
                respStatus = fieldStatusCode.get(response);
			}catch(Exception | java.lang.LinkageError ee){
		        // Ignore any errors;
			}
		}
		// Tomcat
		if (RuntimeDetector.isTomcat(null)){
			try {
				// Follows private fields from the response to the inner response, then to its
				// coyoteResponse and then to status; a failure at any step leaves respStatus
				// unchanged.
				Field fieldResponse = response.getClass().getDeclaredField("response");
				fieldResponse.setAccessible(true);
				Object innerResponse = fieldResponse.get(response);

				Field fieldCoyoteResponse = innerResponse.getClass().getDeclaredField("coyoteResponse");
				fieldCoyoteResponse.setAccessible(true);
				Object coyoteResponse = fieldCoyoteResponse.get(innerResponse);
				
				Field fieldStatus= coyoteResponse.getClass().getDeclaredField("status");
				fieldStatus.setAccessible(true);
				respStatus = fieldStatus.get(coyoteResponse); 
			} catch (Exception | java.lang.LinkageError e){
				// Ignore any errors;
			}
		}	
		
		System.err.println("DEBUG(" + tagrc +"): " + "Send Response Status = " + respStatus );
		System.err.println("DEBUG(" + tagrc +"): " + "              " + response.toString());
	}
	
	public static HttpServletRequest getFixedRequest(HttpServletRequest pRequest){
		       if (!"true".equalsIgnoreCase(ContextPropertyUtil.getContextProperty(BLUEMIX_PROP, pRequest.getContextPath()))){
			return pRequest;
		}
		
		final String serverName = pRequest.getServerName();
		// Only names like "[host:9080]" are handled; anything else is returned untouched.
		if (!(serverName.startsWith("[") && serverName.endsWith("]") && serverName.contains(":"))){
			return pRequest;
		}
		
		int port = pRequest.getServerPort();
		int colonIndex = serverName.lastIndexOf(':');
		// This is the text between the last colon and the closing bracket; if it does not parse as
		// a number, lastPart stays -1.
		String num = serverName.substring(colonIndex+1, serverName.length()-1);
		int lastPart = -1; 
		try {
			lastPart = Integer.parseInt(num);
		}catch(Throwable t){
			
		}
		System.err.println(""+num+" "+lastPart+" "+port);
		
		// The name is rewritten only when its trailing number equals the port: "[myhost:9080]" on
		// port 9080 gives "myhost", and "[::1:9080]" gives "::1".
		if (lastPart != port){
			return pRequest;
		}
		
		final String realServerName = serverName.substring(1, colonIndex);
		final HttpServletRequest orig = pRequest;
		// Only the server name and request URL are overridden; every other call goes to the
		// wrapped request.
		HttpServletRequest myRequest = new HttpServletRequestWrapper(orig){
			public String getServerName(){
				return realServerName;
			}
			
			public StringBuffer getRequestURL(){
				StringBuffer buf = new StringBuffer(orig.getRequestURL());
				// Replaces the first occurrence of the bracketed name in the original URL; a real
				// name containing a colon, such as "::1", is put back in brackets.
				int idx = buf.indexOf(serverName);
				if (idx >= 0){
					buf.replace(idx, idx+serverName.length(), realServerName.indexOf(':') >= 0 ? "[" + realServerName + "]" : realServerName);
				}
				return buf;
			}
		};
		return myRequest;
	}
}
