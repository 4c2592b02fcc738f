package com.ralsalor.common.server.farm;

/**
 * Settings shared by the members of a farm.
 */
public class FarmNodesFactory {

	/**
	 * System property giving the heartbeat timeout in seconds.
	 */
	public static final String HEARTBEAT_TIMEOUT_PROPERTY = "ibm.ralsalor.admin.farm.heartbeat.timeout";

	/**
	 * A member that has not beaten for this many seconds counts as gone.
	 */
	public static final int DEFAULT_HEARTBEAT_TIMEOUT = 60;

	private FarmNodesFactory() {
	}

	/**
	 * @return the heartbeat timeout in seconds
	 */
	public static int getHeartBeatTimeout() {
		return Integer.getInteger(HEARTBEAT_TIMEOUT_PROPERTY, DEFAULT_HEARTBEAT_TIMEOUT);
	}
}
