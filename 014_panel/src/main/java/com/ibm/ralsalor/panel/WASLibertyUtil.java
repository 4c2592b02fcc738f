package com.ibm.ralsalor.panel;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.Arrays;

public class WASLibertyUtil {

	/**
	 * This function is to check if the argument is a valid WAS85 Liberty installation directory or not.
	 * 
	 * @param filename is the parameter to check if it is a valid WAS Liberty installation directory or not.
	 * @return a String with an error message describing the conformance problem, or null if the directory is valid.
	 */
	static String isWASLibertyInstallationDirectory(String filename) {
 
		// Checks run in this order, and the first failing one returns its message. Existence is
		// tested first, so a missing path gets its own message.
		if(filename.isEmpty())
			return "The application server installation directory has to be specified.";
		
		File file = new File(filename);
		if (!file.exists())
			return "Directory does not exist.";
		
		if (!file.isDirectory()) 
			return "Not a directory.";
		
		if (!file.isAbsolute())
			return "An absolute directory name is required.";

		/*
		 * Check that the Liberty Profile installation directory contain a WAS Liberty Profile.
		 * It means that inside a directory called "wlp", we have also a "usr" directory or a "server.env" file.
		 */
		if (! (new File(file, "wlp").isDirectory() 
				&& ((new File(file, "wlp/usr").isDirectory()) 
				|| ((new File(file, "wlp/etc/server.env").isFile()))))) 
			return "Not a WebSphere Application Server Liberty Profile installation directory.";

		return null;
	}
	
	/**
	 * Function to extract the list of the configured Liberty servers.
	 * 
	 * @param wasLibertyInstallDir is the Liberty Profile installation directory.
	 * @return a string array with the servers.
	 */
	public static String[] getConfiguredServers(File wasLibertyInstallDir) {
		String wasLibertyUserDir = null;
		// The user directory comes from WLP_USER_DIR in wlp/etc/server.env; without that value,
		// wlp/usr is used.
		File wasLibertyServerEnvFile =  new File(wasLibertyInstallDir, "wlp/etc/server.env");
		// at: /wlp/etc/server.env is present the user directory of the installation
		if(wasLibertyServerEnvFile.exists()) {
			wasLibertyUserDir = WASLibertyFindUserDir.findUserDir(wasLibertyServerEnvFile);
		}
		// default location
		if(wasLibertyUserDir == null) {
			wasLibertyUserDir = new File(wasLibertyInstallDir, "wlp/usr").getPath();
		}
		
		// list all the directories containing servers
		File serversDir = new File(wasLibertyUserDir, "servers");
		
		// A missing servers directory gives an empty array rather than null.
		if ( !serversDir.exists() || !serversDir.isDirectory() ) {
			return new String[0];
		}
		// An entry counts as a server only when it holds server.xml as a regular file. The entry
		// name is returned as the server name.
		String[] servers = serversDir.list(new FilenameFilter() {
				/*
				 * Check if in the servers directory there is a directory with the name of the servers that has the server.xml file.
				 */
				public boolean accept(File dir, String name) {
					File serverDir = new File(dir, name);
					File configurationFile = new File(serverDir,"server.xml");
					
					if ( ! ( configurationFile.exists() && configurationFile.isFile() ) ) 
						return false;
					
					return true;
				}
				
			});
		
		if (servers == null) {
			return new String[0];
		}
		// Sorted with the default locale's Collator, so the order follows that locale's rules, not
		// raw character codes.
		Arrays.sort(servers, Collator.getInstance());
		return servers;
		
	}
	
	/**
	 * This function is to check if the argument defines an existing WAS85 Liberty server or not.
	 * 
	 * @param name is the parameter to check if it is a valid WAS Liberty server name or not.
	 * @param wasLibertyInstallDir is the Liberty Profile installation directory.
	 * @return true if the name is the exact name of a server in the defined liberty installation directory.
	 */
	static boolean isWASLibertyServerName(String name, String wasLibertyInstallDir) {
		// Exact, case-sensitive match. The directory is read again on every call.
		String[] serverNames = getConfiguredServers(new File(wasLibertyInstallDir));
		for (String serverName: serverNames) {
			if ( name.equals(serverName) ) 
				return true;
		}
		return false;
	}
}
