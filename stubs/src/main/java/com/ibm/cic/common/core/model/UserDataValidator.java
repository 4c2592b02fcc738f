// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call.
package com.ibm.cic.common.core.model;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * A check of the user data that the host runs before it installs (after the panels, or on a
 * silent install). The host sets the adaptable, which adapts to the panel data.
 */
public abstract class UserDataValidator {

	private IAdaptable adaptable;

	public IAdaptable getAdaptable() {
		return adaptable;
	}

	public void setAdaptable(IAdaptable adaptable) {
		this.adaptable = adaptable;
	}

	@SuppressWarnings("rawtypes")
	public abstract boolean shouldSkipValidation(Map userData);

	@SuppressWarnings("rawtypes")
	public abstract IStatus validateUserData(Map userData);
}
