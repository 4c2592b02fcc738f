// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

/** An installation profile of the host. */
public interface IProfile {

    String getProfileId();

    String getProfileKind();

    String getInstallLocation();

    String getEclipseLocation();

    IOffering[] getInstalledOfferings();

    String getWS();

    String getOS();

    String getArch();

    boolean is32bit();

    boolean is64bit();
}
