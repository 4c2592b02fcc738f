// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.common.core.model;

import java.util.List;

import org.osgi.framework.Version;

/** An offering (a product) that the host installs. */
public interface IOffering {

    IIdentity getIdentity();

    String getName();

    Version getVersion();

    Object getAssembly();

    String getAssemblyId();

    Version getAssemblyVersion();

    List<?> getChildren();

    Object getFeatureGroup();
}
