package com.ibm.ralsalor.install.common.database;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.WindowsUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.osgi.framework.Version;

/**
 * Specific to Derby validation.
 */
public class DerbyUtil {
	/**
	 * Prefix for the component name of "derby" in the data directory path.
	 * See {@link #findFreshDerbyDataDir()} for details.
	 */
	private static final String DERBY_DATADIR_COMPONENT_PREFIX = "derby";

	/**
	 * Checks if the string is a valid Derby data dir, immediate check.
	 * 
	 * @param filename the string to check
	 * @return error message if the Derby data dir is not usable, otherwise <code>null</code>
	 */
	public static String isDerbyDataDir(String filename) {
		// A null name throws NullPointerException. A relative path that does not exist gets the
		// not-existent message, because existence is tested before absoluteness.
		if (filename.isEmpty()) {
			return Messages.DerbyUtil_VE_directory_missing;
		}
		File file = new File(filename);
		if (!file.exists()) {
			return Messages.Directory_VE_directory_not_existent;
		}
		if (!file.isDirectory()) {
			return Messages.Directory_VE_directory_not_dir;
		}
		// A relative path resolves against the current working directory, which is why it is
		// refused even when it exists.
		if (!file.isAbsolute()) {
			return Messages.Directory_VE_directory_not_absolute;
		}
		return null;
	}

	/**
	 * If the data directory does not exist, try to create it.
	 * Failure to create the data directory is ignored here.
	 * 
	 * @param filename the data directory
	 */
	public static void tryEnsureDerbyDataDir(String filename) {
		File file = new File(filename);
		if (!file.exists()) {
			// The result of mkdirs() is ignored, so a failure is not reported here.
			file.mkdirs();
		}
	}
	
	/**
	 * <p>Find a Derby data directory which the current user most probably has write access to.
	 * The system-wide location is preferred, the per-user location is the fallback.</p>
	 * 
	 */
	public static String getDefaultDerbyDataDir() {
		String component = DERBY_DATADIR_COMPONENT_PREFIX;
		File primaryDir = new File(getSystemAppDataDir(), component);
		boolean primaryIsOK;
		if (primaryDir.exists()) {
			primaryIsOK = true;
		} else {
			// mkdirs() returns false when nothing was created, for example when another process
			// created the directory first. That case falls through to the per-user location.
			primaryIsOK = primaryDir.mkdirs() && primaryDir.exists();
		}
		// An existing plain file or a read-only directory also fails.
		primaryIsOK = primaryIsOK && primaryDir.isDirectory() && primaryDir.canWrite();
		if (primaryIsOK) {
			return primaryDir.toString();
		}
		// Primary not accessible, try secondary.
		File secondaryDir = new File(getUserAppDataDir(), component);
		boolean secondaryIsOK;
		if (secondaryDir.exists()) {
			secondaryIsOK = true;
		} else {
			secondaryIsOK = secondaryDir.mkdirs() && secondaryDir.exists();
		}
		secondaryIsOK = secondaryIsOK && secondaryDir.isDirectory() && secondaryDir.canWrite();
		// Unlike the primary, the secondary is returned even when it is unusable; only a warning
		// goes to stderr.
		if (! secondaryIsOK) {
			System.err.println(MessageFormat.format(Messages.DerbyUtil_unwritable_directory_FMT, secondaryDir));
		}
		return secondaryDir.toString();
	}

	/**
	 * <p>Finds and creates a new, not yet existing data directory for a newly created local Derby instance.</p>
	 * 
	 * <p>The directory is put in the system-wide application data location if that is writable,
	 *    otherwise in the per-user application data location. Its name is "derby", followed by
	 *    "_" and a counter if that name is already taken.</p>
	 */
	public static String findFreshDerbyDataDir() {
		File appDataDir;
		appDataDir = getSystemAppDataDir();
		boolean ok;
		if (appDataDir.exists()) {
			ok = true;
		} else {
			ok = appDataDir.mkdirs() && appDataDir.exists();
		}
		ok = ok && appDataDir.isDirectory() && appDataDir.canWrite();
		if (! ok) {
			appDataDir = getUserAppDataDir();
			if (! appDataDir.exists()) {
				// The per-user fallback gets no writability check. A problem there surfaces as the
				// RuntimeException below.
				appDataDir.mkdirs();
			}
		}
		int counter = 0;  // start with no suffix
		// Leaves only by returning a new directory or by throwing.
		for (;;) {
			// Names are tried in order: "derby", "derby_1", "derby_2", and so on. The first one
			// that does not exist is created.
			String component = DERBY_DATADIR_COMPONENT_PREFIX + (counter > 0 ? ("_" + counter) : "");
			File dir = new File(appDataDir, component);
			if (! dir.exists()) {
				// A failed mkdirs() ends the search with a RuntimeException; no further counter is
				// tried.
				if (! dir.mkdirs()) {
					throw new RuntimeException(MessageFormat.format(Messages.DerbyUtil_cannot_create_directory_FMT, dir));
				}
				return dir.toString();
			}
			++ counter;
		}
	}
	
	/* The "system app data dir" is the common application data dir under Windows,
	 * and /var/ibm/Ralsalor under UNIX-like systems.
	 * 
	 * The "user app data dir" is IBM/Ralsalor under Windows
	 * and .IBM/Ralsalor under UNIX-like systems, both in the user's home directory. */

	/** An absolute {@link File} for the application data dir which is independent on user. */
	private static File getSystemAppDataDir() {
		File appDataDir;
		// A backslash separator is taken to mean Windows.
		if (File.separatorChar == '\\') {
			String commonAppdataDir = WindowsUtil.getSpecialFolder("COMMON_APPDATA");
			if (commonAppdataDir == null) {
				// Used when the special folder cannot be determined.
				commonAppdataDir = "C:\\Documents and Settings\\All Users\\Application Data";  // fallback
			}
			appDataDir = new File(commonAppdataDir, "IBM\\Ralsalor");
		} else {
			appDataDir = new File("/var/ibm/Ralsalor");
		}
		return appDataDir;
	}
	
	/** An absolute {@link File} for the application data dir which depends on user. */
	private static File getUserAppDataDir() {
		// The "/" in the child path also works on Windows, since File accepts forward slashes
		// there.
		return new File(System.getProperty("user.home"), (File.separatorChar == '\\' ? "IBM" : ".IBM") + "/Ralsalor");
	}

	/*************************************************************/
	/**  Deleting a directory with all subdirectory contents.   **/
	/*************************************************************/

	/**
	 * <p>Deletes a directory and all it contains recursively.</p>
	 * 
	 * <p>Symbolic links to directories are not followed; only the link itself is deleted.</p>
	 * 
	 * @param dir the directory to be deleted
	 * @throws IOException in case of I/O errors when managing the file system
	 */
	public static void deleteRecursively(File dir) throws IOException {
		// A path that does not exist is ignored without error.
		if (dir.exists()) {
			deleteExistingRecursively(dir);
		}
	}

	private static void deleteExistingRecursively(File dir) throws IOException {
		if (dir.isDirectory()) {
			// For a symbolic link to a directory, the children are left alone and only the link
			// itself is removed by delete() below.
			if (! Util.isSymbolicLink(dir)) {  // do not descend into symbolic links
				File[] elements = dir.listFiles();
				// listFiles() returns null on an I/O error. The delete() below then fails for a
				// non-empty directory and throws.
				if (elements != null) {
					for (File element : elements) {
						deleteExistingRecursively(element);
					}
				}
			} else {
				System.out.println(MessageFormat.format(Messages.DerbyUtil_symlink_not_deleting_FMT, dir.getCanonicalPath()));
			}
		}
		// Children are deleted before their parent, because a non-empty directory cannot be
		// deleted. The first failure throws and leaves the rest in place.
		if (!dir.delete()) {
			throw new IOException(MessageFormat.format(Messages.DerbyUtil_cannot_delete_directory_FMT, dir));
		}
	}

	/*************************************************************/
	/**     Checking whether a Derby data directory is in use.  **/
	/*************************************************************/

	/**
	 * Checks whether an installed Ralsalor Server using Derby uses the given data directory.
	 * Installed versions 5.0.0 to 5.0.4 are always considered a conflict.
	 * 
	 * @return the id of the conflicting profile, or <code>null</code> if there is none
	 */
	public static String isDerbyDataDirInUse(String dir, ICustomPanelData data) {
		IAgent agent = data.getAgent();
		// A missing agent, profile list or offering list counts as no conflict.
		if (agent != null) {
			IProfile[] profiles = agent.getAllProfiles();
			if (profiles != null) {
				for (IProfile profile : profiles) {
					IOffering[] offerings = profile.getInstalledOfferings();
					if (offerings != null) {
						for (IOffering offering : offerings) {
							if (Util.isRalsalorServer(offering)) {
								// The value compared is IDatabaseType.DERBY; profiles with another
								// database choice are skipped.
								if ("derby".equals(profile.getUserData("user.database.selection"))) {
									Version version = offering.getVersion();
									if (version != null) {
										// Versions 5.0.0 to 5.0.4 conflict whatever their
										// directory. A profile with a null version is skipped
										// entirely.
										if (version.getMajor() == 5
												&& version.getMinor() == 0
												&& version.getMicro() < 5) {
											return profile.getProfileId();
										}
										String offeringDerbyDataDir = profile.getUserData("user.database.derby.datadir");
										if (offeringDerbyDataDir != null) {
											// The cheap exact string match comes first. The
											// canonical comparison also catches "..", redundant
											// separators and links.
											if (dir.equals(offeringDerbyDataDir)) {
												return profile.getProfileId();
											}
											try {
												/* Also compare canonical paths, as dir may be non-canonical. */
												if (new File(dir).getCanonicalPath().equals(new File(offeringDerbyDataDir).getCanonicalPath())) {
													return profile.getProfileId();
												}
											} catch (IOException e) {
												/* Continue. */
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
}
