package com.ralsalor.common.server.farm;

import com.ralsalor.common.util.server.runtime.RuntimeDetector.SupportedRuntimes;

/**
 * A server of a farm: the runtime it serves, its id, its application server type and how to reach
 * it over JMX (host, port, administrator) and, for Tomcat, its HTTP port. Values not known are
 * null.
 */
public class FarmNode {

	private final String runtime;
	private final String serverID;
	private final SupportedRuntimes serverType;
	private final String host;
	private final String jmxPortNumber;
	private final String adminUser;
	private final String adminPassword;
	private final String tomcatPortNumber;

	public FarmNode(String pRuntime, String pServerID, SupportedRuntimes pServerType, String pHost, String pJmxPortNumber,
			String pAdminUser, String pAdminPassword, String pTomcatPortNumber) {
		runtime = pRuntime;
		serverID = pServerID;
		serverType = pServerType;
		host = pHost;
		jmxPortNumber = pJmxPortNumber;
		adminUser = pAdminUser;
		adminPassword = pAdminPassword;
		tomcatPortNumber = pTomcatPortNumber;
	}

	public String getRuntime() {
		return runtime;
	}

	public String getServerID() {
		return serverID;
	}

	public SupportedRuntimes getServerType() {
		return serverType;
	}

	public String getHost() {
		return host;
	}

	public String getJmxPortNumber() {
		return jmxPortNumber;
	}

	public String getAdminUser() {
		return adminUser;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public String getTomcatPortNumber() {
		return tomcatPortNumber;
	}
}
