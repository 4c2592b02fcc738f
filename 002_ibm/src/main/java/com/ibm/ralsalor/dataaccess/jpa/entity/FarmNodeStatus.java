/*
 * Two liveness states recorded for each farm node config.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

public enum FarmNodeStatus {
	
	/**
	 * Adding a farm config sets this status, and an existing ALIVE config blocks re-adding unless
	 * overwrite is requested.
	 */
	ALIVE,
	DEAD
	
}
