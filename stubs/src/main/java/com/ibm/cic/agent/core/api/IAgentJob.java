// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/**
 * One job of an install session: what it does (install, update, ...) with which offering on
 * which profile.
 */
public class IAgentJob {

	public enum Kind { INSTALL, UNINSTALL, MODIFY, UPDATE, ROLLBACK }

	private final Kind kind;
	private final IOffering offering;
	private final IProfile profile;
	private final IFeature[] features;

	public IAgentJob(Kind kind, IOffering offering, IProfile profile, IFeature... features) {
		this.kind = kind;
		this.offering = offering;
		this.profile = profile;
		this.features = features;
	}

	public boolean isInstall() {
		return kind == Kind.INSTALL;
	}

	public boolean isUninstall() {
		return kind == Kind.UNINSTALL;
	}

	public boolean isModify() {
		return kind == Kind.MODIFY;
	}

	public boolean isUpdate() {
		return kind == Kind.UPDATE;
	}

	public boolean isRollback() {
		return kind == Kind.ROLLBACK;
	}

	public IOffering getOffering() {
		return offering;
	}

	public IProfile getAssociatedProfile() {
		return profile;
	}

	public IFeature[] getFeaturesArray() {
		return features;
	}

	@Override
	public String toString() {
		return kind + " " + offering; //$NON-NLS-1$
	}
}
