package com.ralsalor.common.type;

/**
 * Distance from a beacon at which a trigger applies.
 */
public enum ProximityState {
	IMMEDIATE, NEAR, FAR, UNKNOWN
}
