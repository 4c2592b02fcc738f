package com.ibm.ralsalor.install.common.appserver;

import com.ibm.ralsalor.install.common.Messages;

import java.io.File;
import java.text.MessageFormat;

/**
 * Tomcat utilities.
 *
 */
public class TomcatUtil {
	/**
	 * Check that "filename" is a valid Tomcat installation directory.
	 * 
	 * @param filename The pathname to check.  It must be a non-empty
	 * absolute pathname of an existing directory.
	 * 
	 * @return null if the installation directory is ok, an error message
	 * if not
	 */
	public static String isTomcatInstallationDirectory(String filename) {
		// filename must be non-null. Checks run in order and the first failure's message is
		// returned, so a missing relative path reports non-existence rather than non-absoluteness.
		if (filename.isEmpty())
			return MessageFormat.format(Messages.TomcatUtil_VE_directory_missing_FMT, "Apache Tomcat");
		File file = new File(filename);
		if (!file.exists()) {
			return Messages.Directory_VE_directory_not_existent;
		}
		if (!file.isDirectory()) {
			return Messages.Directory_VE_directory_not_dir;
		}
		if (!file.isAbsolute())
			return Messages.Directory_VE_directory_not_absolute;
		
		/* A Tomcat installation directory is recognized by its
		 * conf/tomcat-users.xml file.
		 */
		if (!new File(file, "conf/tomcat-users.xml").isFile()) {
			return MessageFormat.format(Messages.TomcatUtil_VE_directory_invalid_FMT, "Apache Tomcat");
		}
		return null;
	}
	
	/**
	 * Determine whether "filename" could be a valid Tomcat installation directory,
	 * and return flags indicating why it doesn't seem to be.
	 * 
	 * @param filename The filename to be checked
	 * 
	 * @return 0 if "filename" passes, or a bitmask of flags if it doesn't.
	 * 
	 * <ul>
	 * <li> Flag 2 is set for any ";" or "*", and on Unix systems for a backslash.
	 * <li> Flag 1 is set for any "$" or ",", and on Unix systems for double quotes,
	 * backquotes and ":".
	 * </ul>
	 */
	public static int isPossibleTomcatInstallDir(String filename) {
		// For example, on Unix "/opt/$x;y" gives 1 | 2 = 3. On Windows, backslashes, quotes,
		// backquotes and colons do not set flags.
		int result = 0;
		
		if (File.separatorChar == '/' && filename.indexOf('\\') >= 0)
			result |= 2;
		
		if (File.separatorChar == '/' && (filename.indexOf('"') >= 0 || filename.indexOf('`') >= 0))
			result |= 1;
		
		if (File.separatorChar == '/' && filename.indexOf(':') >= 0)
			result |= 1;
		
		if (filename.indexOf('$') >= 0)
			result |= 1;

		if (filename.indexOf(',') >= 0)
			result |= 1;

		if (filename.indexOf('*') >= 0)
			result |= 2;

		if (filename.indexOf(';') >= 0)
			result |= 2;

		return result;
	}
}
