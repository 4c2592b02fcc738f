// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/** One job of the host: an offering to install, uninstall, modify, update or roll back. */
public interface IAgentJob {

    IOffering getOffering();

    IFeature[] getFeaturesArray();

    boolean isInstall();

    boolean isUninstall();

    boolean isModify();

    boolean isUpdate();

    boolean isRollback();
}
