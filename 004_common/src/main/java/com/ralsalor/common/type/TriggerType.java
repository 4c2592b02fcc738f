package com.ralsalor.common.type;

/**
 * When a beacon trigger fires: on entering or leaving the beacon's region, or after dwelling
 * inside or outside it for the trigger's dwelling time.
 */
public enum TriggerType {
	ENTER, EXIT, DWELL_INSIDE, DWELL_OUTSIDE
}
