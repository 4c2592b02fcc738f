package com.ibm.ralsalor.install.common.appserver;

import com.ibm.ralsalor.install.common.Messages;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Websphere Application Server utilities.
 *
 */
public class WASLibertyUtil {
	/**
	 * Check that "filename" is a valid Liberty installation directory.
	 * 
	 * @param filename The pathname to check.  It must be a non-empty
	 * absolute pathname of an existing directory.
	 * 
	 * @return null if the installation directory is ok, an error message
	 * if not
	 */
	public static String isWASLibertyInstallationDirectory(String filename) {
		if (filename.isEmpty())
			return Messages.WASUtil_VE_directory_missing;
		File file = new File(filename);
		if (!file.exists())
			return Messages.Directory_VE_directory_not_existent;
		if (!file.isDirectory())
			return Messages.Directory_VE_directory_not_dir;
		if (!file.isAbsolute())
			return Messages.Directory_VE_directory_not_absolute;
		
		// Accepted when a wlp directory exists and holds either a usr directory or an
		// etc/server.env file.
		if (!(new File(file, "wlp").isDirectory() && (new File(file, "wlp/usr").isDirectory() || new File(file, "wlp/etc/server.env").isFile())))
			return MessageFormat.format(Messages.WASLibertyUtil_directory_invalid_FMT, "WebSphere Application Server");
		return null;
	}
	
	/**
	 * Return a list of the servers configured within a give Liberty installation
	 * directory.  This uses the Liberty WLP_USER_DIR setting to find the servers
	 * directory (defaulting to the wlp/usr/ directory).  An array containing 
	 * all servers that have server directories and server.xml files is returned,
	 * sorted with the default Collator.
	 * 
	 * @param wasLibertyInstallDir The Liberty installation directory (not Liberty   local server directory, aka pathname wlp/usr/)
	 * 
	 * @return An array of all the usable server names.
	 */
	public static String[] getConfiguredServers(File wasLibertyInstallDir) {
		// WLP_USER_DIR from server.env takes precedence. It falls back to wlp/usr when the file is
		// missing or has no such line. A relative setting resolves against the process's working
		// directory.
		String wasLibertyUserDir = null;
		File wasLibertyServerEnvFile = new File(wasLibertyInstallDir, "wlp/etc/server.env");
		if (wasLibertyServerEnvFile.exists())
			wasLibertyUserDir = WASLibertyFindUserDir.findUserDir(wasLibertyServerEnvFile);
		
		if (wasLibertyUserDir == null)
			wasLibertyUserDir = new File(wasLibertyInstallDir, "wlp/usr").getPath();
		
		File serversDir = new File(wasLibertyUserDir, "servers");
		if (serversDir.exists() && serversDir.isDirectory()) {
			// Keeps only subdirectories that contain a regular server.xml file. A plain file in
			// servers/ fails the test.
			String[] servers = serversDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					File serverDir = new File(dir, name);

					File configurationFile = new File(serverDir, "server.xml");
					if (configurationFile.exists() && configurationFile.isFile())
						return true;
					else
						return false;
				}
			});
			// Locale-dependent Collator order, which is the same order getConfiguredServers
			// promises.
			Arrays.sort(servers, Collator.getInstance());
			return servers;
		}
		else
			return new String[0];
	}

	/**
	 * Check whether a given string is the name of a server within the given Liberty
	 * directory, as computed by {@link #getConfiguredServers}
	 * 
	 * @param name The server name
	 * @param wasLibertyInstallDir The pathname of the Liberty installation directory
	 * 
	 * @return true iff {@code name} is a name string in {@link #getConfiguredServers(File)}
	 */
	public static boolean isWASLibertyServerName(String name, String wasLibertyInstallDir) {
		// Rescans the disk on every call. name must be non-null, and the match is case-sensitive.
		String[] serverNames = getConfiguredServers(new File(wasLibertyInstallDir));
		for (String serverName: serverNames) {
			if (name.equals(serverName))
				return true;
		}
		
		return false;
	}
}
