// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.common.core.model;

/**
 * The identity of an offering.
 */
public class IIdentity {

	private final String id;

	public IIdentity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
