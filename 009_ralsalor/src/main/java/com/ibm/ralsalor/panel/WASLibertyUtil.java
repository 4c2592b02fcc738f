package com.ibm.ralsalor.panel;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.Arrays;

public class WASLibertyUtil {
	
	
	/**
	 * Return an array with the list of the configured server of the specified WebSphere Application Server Liberty root directory.
	 * @param wasLibertyInstallDir the WebSphere Application Server Liberty root directory
	 * @return an array with the list of the configured server of the specified WebSphere Application Server Liberty root directory
	 */
	public static String[] getConfiguredServers(File wasLibertyInstallDir) {

		String wasLibertyUserDir = null;
		
		
		// server.env may point to another user directory. If it is absent or yields nothing, the
		// result falls back to wlp/usr.
		File wasLibertyServerEnvFile = new File(wasLibertyInstallDir, "wlp/etc/server.env");
		if (wasLibertyServerEnvFile.exists()) {
			wasLibertyUserDir = WASLibertyFindUserDir.findUserDir(wasLibertyServerEnvFile);
		}
		if (wasLibertyUserDir == null) wasLibertyUserDir = new File(wasLibertyInstallDir, "wlp/usr").getPath();
	
		
		File serversDir = new File(wasLibertyUserDir, "servers");
		
		// A missing servers directory gives an empty array rather than null.
		if (!serversDir.exists() || !serversDir.isDirectory())
			return new String[0];
		
		// Only entries holding a regular server.xml file count as configured servers.
		String [] servers = serversDir.list(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				File serverDir = new File(dir, name);
				File configurationFile = new File(serverDir, "server.xml");
				if (configurationFile.exists() && configurationFile.isFile())
					return true;
				return false;
			}});
		if (servers == null)
			return new String[0];
		
		// Collator ordering gives a locale-aware sort for display in the server combo.
		Arrays.sort(servers, Collator.getInstance());

		return servers;
	}
	
	
	static boolean isWASLibertyInstallationDirectory(String filename) {
		File file = new File(filename);
		if (!file.exists() || !file.isDirectory())
			return false;
		if (!(new File(file, "wlp")).isDirectory())
			return false;
		// Require either the usr folder or the server.env file in the liberty installation folder.
		if (!((new File(file, "wlp/usr")).isDirectory() || (new File(file, "wlp/etc/server.env")).isFile()))
			return false;
		
		return true;
	}
	
	/**
	 * Rescans the disk on every call and matches names exactly, case included.
	 */
	static boolean isWASLibertyServerName(String name, String wasLibertyInstallDir) {
		String[] serverNames = getConfiguredServers(new File(wasLibertyInstallDir));
		for (String serverName : serverNames) {
			if (name.equals(serverName))
				return true;
		}
		return false;
	}
}
