package com.ralsalor.common.type;

/**
 * What happens when a disabled application version is accessed: the user is notified, access is
 * blocked, or nothing is set.
 */
public enum RemoteDisableAction {
	NOTIFY, BLOCK, NA
}
