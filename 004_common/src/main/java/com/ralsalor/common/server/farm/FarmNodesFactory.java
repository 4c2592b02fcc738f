package com.ralsalor.common.server.farm;

/**
 * Settings shared by the members of a farm.
 */
public class FarmNodesFactory {

	/**
	 * A member that has not beaten for this many seconds counts as gone.
	 */
	private static final int HEARTBEAT_TIMEOUT = 60;

	private FarmNodesFactory() {
	}

	/**
	 * @return the heartbeat timeout in seconds
	 */
	public static int getHeartBeatTimeout() {
		return HEARTBEAT_TIMEOUT;
	}
}
