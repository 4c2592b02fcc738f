// Stand-in for the installer host's API (not served by any registry): only the members that the
// installer panels, validator and check call. A profile holds its user data and host data in maps.
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An install profile: id, install location, installed offerings, host data and user data.
 */
public class IProfile {

	private final String profileId;
	private final String installLocation;
	private final IOffering[] installedOfferings;
	private final boolean is64bit;
	private final Map<String, String> userData = new LinkedHashMap<String, String>();
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	public IProfile(String profileId, String installLocation, IOffering[] installedOfferings, boolean is64bit) {
		this.profileId = profileId;
		this.installLocation = installLocation;
		this.installedOfferings = installedOfferings;
		this.is64bit = is64bit;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getProfileKind() {
		return "product"; //$NON-NLS-1$
	}

	public String getInstallLocation() {
		return installLocation;
	}

	public String getEclipseLocation() {
		return installLocation;
	}

	public IOffering[] getInstalledOfferings() {
		return installedOfferings;
	}

	public String getWS() {
		return System.getProperty("osgi.ws"); //$NON-NLS-1$
	}

	public String getOS() {
		return System.getProperty("os.name"); //$NON-NLS-1$
	}

	public String getArch() {
		return System.getProperty("os.arch"); //$NON-NLS-1$
	}

	public boolean is32bit() {
		return !is64bit;
	}

	public boolean is64bit() {
		return is64bit;
	}

	/** Host data of the profile, such as {@code cic.appDataLocation}. */
	public String getData(String key) {
		return data.get(key);
	}

	public void setData(String key, String value) {
		data.put(key, value);
	}

	public String getUserData(String key) {
		return userData.get(key);
	}

	public void setUserData(String key, String value) {
		userData.put(key, value);
	}

	public void removeUserData(String key) {
		userData.remove(key);
	}

	/** All user data, in the order it was first set. */
	public Map<String, String> getUserData() {
		return userData;
	}

	/**
	 * The host writes the user data into its profile registry; here the map is the registry, so
	 * the data that was set is what is kept.
	 */
	public IStatus saveUserData(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	public String toString() {
		return "Profile " + profileId + " at " + installLocation; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
