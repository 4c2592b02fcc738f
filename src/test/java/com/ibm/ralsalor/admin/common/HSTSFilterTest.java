/*
 * Runs HSTSFilter in an embedded Jetty server with three contexts and checks when a response gets
 * the Strict-Transport-Security header. start writes a properties file that enables the filter's
 * property for /on and disables it for /off, leaving /unset without one, then starts Jetty on
 * loopback; stop shuts the server down and clears the file setting. hsts sends one GET, marking it
 * https through X-Forwarded-Proto when asked, and returns the header or null.
 */
package com.ibm.ralsalor.admin.common;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ralsalor.admin.common.filter.HSTSFilter;
import com.ralsalor.common.util.JNDIFromPropertiesUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HSTSFilter in embedded Jetty. The per-application property comes from the properties
 * file fallback; https requests arrive as a proxy forwards them (X-Forwarded-Proto).
 */
class HSTSFilterTest {

	private static Server server;
	private static int port;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		Path props = dir.resolve("jndi.properties");
		// Keys are the context name without its slash followed by the property name; TRUE in
		// capitals still enables /on.
		Files.write(props, "on/ibm.ralsalor.admin.hsts=TRUE\noff/ibm.ralsalor.admin.hsts=false\n".getBytes());
		System.setProperty(JNDIFromPropertiesUtil.PROPERTIES_FILE_KEY, props.toString());

		HttpConfiguration config = new HttpConfiguration();
		// ForwardedRequestCustomizer makes a request with X-Forwarded-Proto https count as secure,
		// so plain HTTP can carry the https case.
		config.addCustomizer(new ForwardedRequestCustomizer());
		server = new Server();
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
		// No port is set, so Jetty binds a free one at start, read back below.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		for (String path : new String[] { "/on", "/off", "/unset" }) {
			ServletContextHandler ctx = new ServletContextHandler();
			ctx.setContextPath(path);
			// The filter covers every path of the context for REQUEST dispatches, ahead of a
			// servlet that only writes served.
			ctx.addFilter(HSTSFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
			ctx.addServlet(new ServletHolder(new HttpServlet() {
				@Override
				protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
					resp.getWriter().print("served");
				}
			}), "/*");
			contexts.addHandler(ctx);
		}
		server.setHandler(contexts);
		server.start();
		// getLocalPort gives the bound port only once start has run.
		port = connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		System.clearProperty(JNDIFromPropertiesUtil.PROPERTIES_FILE_KEY);
	}

	private static String hsts(String pPath, boolean pHttps) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pPath + "/x").openConnection();
		if (pHttps) {
			con.setRequestProperty("X-Forwarded-Proto", "https");
		}
		// A 200 with the servlet's body shows the request got through in every case, header or
		// not.
		assertEquals(200, con.getResponseCode());
		assertEquals("served", new String(con.getInputStream().readAllBytes()));
		return con.getHeaderField("Strict-Transport-Security");
	}

	@Test
	void headerOnlyOnHttpsWhenEnabled() throws Exception {
		// 31536000 seconds is 365 days; the header appears only for /on over https.
		assertEquals("max-age=31536000", hsts("/on", true));
		assertNull(hsts("/on", false));
		assertNull(hsts("/off", true));
		assertNull(hsts("/unset", true));
	}
}
