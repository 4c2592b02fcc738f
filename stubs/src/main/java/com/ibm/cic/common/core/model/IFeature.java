// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.common.core.model;

/**
 * A feature of an offering, known by its id.
 */
public class IFeature {

	private final String id;

	public IFeature(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
