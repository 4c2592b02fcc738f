/*
 * Checks three admin utilities. ContextPropertyUtil.getContextProperty runs against a properties
 * file and a JNDI built from the static JNDI map through MapContextFactory, which the test selects
 * with the initial-context-factory system property; bindings are removed one by one to walk the
 * lookup order. RequestUtil.getFixedRequest is fed proxy requests built by request, and exception
 * messages are checked after formatting with their arguments.
 */
package com.ibm.ralsalor.admin.common;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ralsalor.admin.common.util.ContextPropertyUtil;
import com.ibm.ralsalor.admin.common.util.GeneralUtil;
import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.RequestUtil;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ralsalor.common.util.JNDIFromPropertiesUtil;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Context properties, the fixed request, messages in exceptions.
 */
class CommonUtilTest {

	/** Names bound in the test's JNDI. */
	static final Map<String, Object> JNDI = new HashMap<String, Object>();

	/** Initial context factory over {@link #JNDI}: lookups only. */
	public static class MapContextFactory implements InitialContextFactory {
		/**
		 * Every call on the returned Context reaches one handler: lookup of a bound String name
		 * returns its value, close does nothing, and any other call throws NameNotFoundException
		 * naming the first argument, or the method when it has none.
		 */
		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (p, m, a) -> {
				if (m.getName().equals("lookup") && a[0] instanceof String && JNDI.containsKey(a[0])) {
					return JNDI.get(a[0]);
				}
				if (m.getName().equals("close")) {
					return null;
				}
				throw new NameNotFoundException(String.valueOf(a == null ? m.getName() : a[0]));
			});
		}
	}

	@Test
	void contextPropertyLookupOrder(@TempDir Path dir) throws Exception {
		String key = "lookup.key";
		Path file = dir.resolve("props");
		Files.write(file, "lookup.key=file\n".getBytes());
		System.setProperty(JNDIFromPropertiesUtil.PROPERTIES_FILE_KEY, file.toString());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MapContextFactory.class.getName());
		System.setProperty(key, "system");
		// Context-scoped name: the context path /lookup without its slash, then the key.
		JNDI.put("lookup/" + key, "context");
		JNDI.put(key, "global");
		JNDI.put("java:comp/env/" + key, 42);
		try {
			// The system property wins; without it come the context-scoped name, then the global
			// name, then the java:comp/env entry, whose Integer 42 comes back as the string "42".
			assertEquals("system", ContextPropertyUtil.getContextProperty(key, "/lookup"));
			System.clearProperty(key);
			assertEquals("context", ContextPropertyUtil.getContextProperty(key, "/lookup"));
			JNDI.remove("lookup/" + key);
			assertEquals("global", ContextPropertyUtil.getContextProperty(key, "/lookup"));
			JNDI.remove(key);
			assertEquals("42", ContextPropertyUtil.getContextProperty(key, "/lookup"));
			// An empty env entry is passed over and the properties file value is used; a key found
			// nowhere yields null.
			JNDI.put("java:comp/env/" + key, "");
			assertEquals("file", ContextPropertyUtil.getContextProperty(key, "/lookup"));
			assertNull(ContextPropertyUtil.getContextProperty("lookup.absent", "/lookup"));
		} finally {
			// Clears the factory, the file setting and the bindings so other tests get the default
			// JNDI.
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			System.clearProperty(JNDIFromPropertiesUtil.PROPERTIES_FILE_KEY);
			JNDI.clear();
		}
	}

	/**
	 * Only these four methods are answered; any other call throws UnsupportedOperationException
	 * and so fails the test.
	 */
	private static HttpServletRequest request(String pContextPath, String pServerName, int pPort, String pUrl) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getContextPath": return pContextPath;
					case "getServerName": return pServerName;
					case "getServerPort": return pPort;
					case "getRequestURL": return new StringBuffer(pUrl);
					default: throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	@Test
	void fixedRequest() {
		// The server name wraps host and port in brackets, and the URL repeats them.
		HttpServletRequest broken = request("/fixed", "[myhost:9080]", 9080, "http://[myhost:9080]:9080/fixed/x");
		// Without the flag property the very same request object comes back.
		assertSame(broken, RequestUtil.getFixedRequest(broken));
		// The value True is accepted in this mixed case.
		System.setProperty(RequestUtil.BLUEMIX_PROP, "True");
		try {
			HttpServletRequest fixed = RequestUtil.getFixedRequest(broken);
			assertEquals("myhost", fixed.getServerName());
			assertEquals("http://myhost:9080/fixed/x", fixed.getRequestURL().toString());
			// Here the bracketed port 9080 differs from the server port 443, and the request is
			// returned unchanged.
			HttpServletRequest otherPort = request("/fixed", "[myhost:9080]", 443, "https://[myhost:9080]/fixed/x");
			assertSame(otherPort, RequestUtil.getFixedRequest(otherPort));
		} finally {
			System.clearProperty(RequestUtil.BLUEMIX_PROP);
		}
	}

	@Test
	void messagesInExceptions() {
		// Arguments fill the message template in order: adapter, then runtime, in the second.
		assertEquals("Runtime rt1 not found.", new NotFoundException(Messages.Keys.projectNotFound, "rt1").getMessage());
		assertEquals("Adapter ada already exists in runtime rt1.", new ConflictException(Messages.Keys.duplicateAdapter, "ada", "rt1").getMessage());
		assertEquals("1.0.0", GeneralUtil.getProductVersion());
	}
}
