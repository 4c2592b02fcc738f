// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.common.core.model;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Version;

/**
 * An installable offering: identity, name and version. It is its own assembly and has no
 * children.
 */
public class IOffering {

	private final IIdentity identity;
	private final String name;
	private final Version version;

	public IOffering(String id, String name, Version version) {
		this.identity = new IIdentity(id);
		this.name = name;
		this.version = version;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public String getName() {
		return name;
	}

	public Version getVersion() {
		return version;
	}

	public IOffering getAssembly() {
		return this;
	}

	public IIdentity getAssemblyId() {
		return identity;
	}

	public Version getAssemblyVersion() {
		return version;
	}

	public List<Object> getChildren() {
		return new ArrayList<Object>();
	}

	public String getFeatureGroup() {
		return identity.getId();
	}

	@Override
	public String toString() {
		return identity + " " + version; //$NON-NLS-1$
	}
}
