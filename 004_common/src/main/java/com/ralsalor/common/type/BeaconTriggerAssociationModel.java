package com.ralsalor.common.type;

/**
 * An association of a beacon trigger with a beacon, as returned by the datastore queries: trigger
 * name and the beacon's uuid, major and minor numbers.
 */
public class BeaconTriggerAssociationModel {

	private final String triggerName;
	private final String uuid;
	private final int major;
	private final int minor;

	public BeaconTriggerAssociationModel(String pTriggerName, String pUuid, int pMajor, int pMinor) {
		triggerName = pTriggerName;
		uuid = pUuid;
		major = pMajor;
		minor = pMinor;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public String getUuid() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
