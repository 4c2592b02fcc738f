/*
 * Checks that a path names an existing absolute directory containing conf/tomcat-users.xml,
 * returning the first problem's message or "OK_STATUS".
 */
package com.ibm.ralsalor.panel;

import java.io.File;

public class TomcatUtil {
	
	/**
	 * filename must not be null. Checks run in order: empty, exists, directory, absolute, marker
	 * file. For example, a relative path to an existing folder gets "An absolute directory name is
	 * required."
	 */
	static String isTomcatInstallationDirectory(String filename) {
		if ( filename.isEmpty() ) {
			return "The Apache Tomcat installation directory has to be specified.";
		}
		File file = new File(filename);
		if ( !file.exists() ) {
			return "Directory does not exist.";
		}
		if ( !file.isDirectory() ) {
			return "Not a directory.";
		}
		if ( !file.isAbsolute() ) {
			return "An absolute directory name is required.";
		}
		File tomcatuser = new File(file,"conf/tomcat-users.xml");
		if ( tomcatuser.isFile() ) {
			return "OK_STATUS";
		}
		return "Not an Apache Tomcat installation directory.";
	}

}
