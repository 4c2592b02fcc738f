package com.ibm.ralsalor.install.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;

/*
 * Utility functions for Unix systems.
 */
public class UnixUtil {

	public static final String ROOT_USER = "root";

	private static String getBinariesFormat() {
		String os = System.getProperty("os.name");
		String arch = System.getProperty("os.arch");
		if (os == null || arch == null)
			// Something seriously wrong with the version of Java we are running
			// under
			return null;

		os = os.toLowerCase(Locale.US);
		arch = arch.toLowerCase(Locale.US);

		// See what type they are executing on.
		if (os.equals("linux")) {
			// Both 32- and 64-bit x86 names map to the same "linux-x86" folder.
			if (arch.equals("i386") || arch.equals("x86") || arch.equals("x86_64") || arch.equals("amd64"))
				return "linux-x86";
			else if (arch.equals("ppc") || arch.equals("ppc64"))
				return "linux-ppc";
			else if (arch.equals("s390") || arch.equals("s390x"))
				return "linux-s390";
		}
		if (os.equals("aix")) {
			if (arch.equals("ppc") || arch.equals("ppc64"))
				return "aix-ppc";
		}
		if (os.equals("hp-ux")) {
			if (arch.equals("pa-risc") || arch.equals("pa_risc2.0") || arch.equals("ia64")
					|| arch.equals("ia64n") || arch.equals("ia64_32"))
				return "hpux-hppa";
		}
		if (os.equals("sunos") || os.equals("solaris")) {
			// SunOS and Solaris are treated the same.
			if (arch.equals("sparc") || arch.equals("sparc64"))
				return "solaris-sparc";
			else if (arch.equals("i386") || arch.equals("x86") || arch.equals("x86_64") || arch.equals("amd64"))
				return "solaris-x86";
		}
		if (os.equals("mac os x")) {
			if (arch.equals("i386") || arch.equals("x86") || arch.equals("x86_64") || arch.equals("amd64"))
				return "macosx-x86_64";
		}
		// Any combination not listed gives null, which getPackagedProgramName reports and treats
		// as "no binary".
		return null;
	}

	/* Get the file name of a program for UNIX */
	private static String getPackagedProgramName(String program) {

		// The resource path combines the platform folder and program name; for "users" on Linux
		// x86 it is "bin.linux-x86/users.linux-x86.bin".
		String binfmt = getBinariesFormat();
		if (binfmt == null) {
			System.err.println(MessageFormat.format("unknown combination of '${os.name}' and '${os.arch}': {0}, {1}", System.getProperty("os.name"), System.getProperty("os.arch")));
			// Major problems
			return null;
		}
		// Append architecture dependent portion of location within jar
		program = new StringBuilder("bin.").append(binfmt).append("/").append(program).append(".").append(binfmt).append(".bin").toString();

		// See if we can find the binary relative to the classloader
		URL programURL = UnixUtil.class.getClassLoader().getResource(program);
		// A missing resource gives null, and the callers then return null instead of a list.
		if (programURL == null) {
			return null;
		}

		if (!programURL.getProtocol().equals("file")) {
			try {
				// Resources not already on disk are converted through FileLocator to a file URL,
				// since only a local file can be executed.
				programURL = FileLocator.toFileURL(programURL);
			} catch (IOException e) {
				// Print the error and give up
				System.err.println(e);
				return null;
			}
		}

		// Checked again because the conversion may still yield a non-file URL.
		if (!programURL.getProtocol().equals("file")) {
			// We handle only file protocol
			return null;
		}

		String programFile = Util.convertFileURLToFilename(programURL);
		// The file is marked executable before being run; the result of setExecutable is not
		// checked.
		new File(programFile).setExecutable(true);
		return programFile;
	}

	private static String getCommandOutput(String[] command) {
		try {

			// Run command
			Process p = Runtime.getRuntime().exec(command);
			try {

			// Collect stdout only, into a byte array
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();

			// Stdout is read until end of stream before waiting for the process to finish.
			InputStream istream = p.getInputStream();
			byte[] buf = new byte[1024];
			while (true) {
				int n = istream.read(buf, 0, buf.length);
				if (n < 0)
					break;
				ostream.write(buf, 0, n);
			}

			istream.close();

			// Wait for completion, although it most likely to have already
			// completed.
			p.waitFor();

			// Convert result
			byte[] resultBytes = ostream.toByteArray();
			// A fixed charset is used, so the result does not depend on the platform default
			// encoding.
			String resultString = new String(resultBytes, "windows-1252");
			return resultString;
			} finally {
				p.getInputStream().close();
				p.getErrorStream().close();
				p.getOutputStream().close();
			}

		} catch (IOException e) {
			// Null means the command could not be run or was interrupted; every caller checks for
			// it.
			return null;
		} catch (InterruptedException e) {
			return null;
		}
	}

	private static String getIdCommand() {
		String idCommand;
		// Prefer /usr/xpg4/bin/id (Solaris) when it exists.
		if (new File("/usr/xpg4/bin/id").exists())
			idCommand = "/usr/xpg4/bin/id";
		else
			idCommand = "id";
		return idCommand;
	}

	// Unknown at first
	static Boolean executingAsRoot = null;

	/*
	 * Is this super user?
	 */
	public static boolean isSuperUser() {
		if (executingAsRoot == null) {
			String idResult = getCommandOutput(new String[] { getIdCommand(), "-u" });
			if (idResult == null) {
				// in case of doubt, assume the worst case scenario.
				return true;
			}
			// The result is the numeric user id; the super user has id "0".
			idResult = idResult.trim();
			// The result is cached only once "id" has succeeded; a failure returns true without
			// caching, so the next call runs "id" again.
			executingAsRoot = idResult.equals("0");
		}
		return executingAsRoot;
	}

	/*
	 * Return current user name
	 */
	public static String getUserName() {
		// Falls back to $USER, then $LOGNAME; the result is null when neither is set.
		String idResult = getCommandOutput(new String[] { getIdCommand(), "-un" });
		if (idResult == null) {
			// Worst case scenario
			String user = System.getenv("USER");
			if (user == null || user.equals("")) {
				user = System.getenv("LOGNAME");
			}
			return user;
		}
		return idResult.trim();
	}

	/*
	 * Is this a valid Unix user name?
	 */
	public static boolean isValidUnixUser(String user) {
		// Only alphanumerics and '_' are accepted.

		int n = user.length();

		if (n == 0)
			return false;

		for (int i = 0; i < n; i++) {
			char c = user.charAt(i);
			if (c >= '0' && c <= '9')
				continue;
			if (c >= 'A' && c <= 'Z')
				continue;
			if (c >= 'a' && c <= 'z')
				continue;
			if (c == '_')
				continue;
			return false;
		}

		// Non-root users cannot use chown, so only root checks this way
		if (isSuperUser()) {
			// In order to execute "chown ${user} tempfile", there must exist a
			// tempfile.
			File tmpdir = new File("/var/tmp");
			if (!tmpdir.exists() || !tmpdir.isDirectory()) {
				tmpdir = new File("/tmp");
			}
			if (!tmpdir.exists() || !tmpdir.isDirectory()) {
				// No temporary directory found? Can't check
				return true;
			}
			// The name has a random suffix from 0 to 999999, as in "chown123456.tmp"; any stale
			// file of that name is deleted first.
			File tmpfile = new File(tmpdir, new StringBuilder("chown").append((int) (Math.random() * 1000000)).append(".tmp").toString());
			try {
				tmpfile.delete();
				if (!tmpfile.createNewFile())
					return true; // Cannot test, assume OK?
				Process p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", new StringBuilder("chown ").append(user).append(" ").append(tmpfile).append(" > /dev/null 2> /dev/null").toString() });
				p.waitFor();
				// An exit status of 0 means chown accepted the user name.
				return p.exitValue() == 0;
			} catch (IOException e) {
				return true; // Cannot test, assume OK?
			} catch (InterruptedException e) {
				return true; // Cannot test, assume OK?
			} finally {
				// The temporary file is removed on every path, including the early returns above.
				tmpfile.delete();
			}
		}

		// Otherwise compare with the current user: numeric id via "id -u",
		// name via "id -un".
		boolean isNumeric = true;
		// For a non-root caller the name is only accepted if it is the current user: "1000" is
		// compared with "id -u", "alice" with "id -un".
		int userLength = user.length();
		for (int i = 0; i < userLength; i++) {
			char c = user.charAt(i);
			if (c < '0' || c > '9')
				isNumeric = false;
		}
		String[] command = new String[] { getIdCommand(), isNumeric ? "-u" : "-un" };

		String idResult = getCommandOutput(command);
		if (idResult == null) {
			// We cannot test for this user. Assume this is OK
			return true;
		}
		return user.equals(idResult.trim());
	}

	/*
	 * Get all UNIX users, sorted.
	 */
	public static String[] getAllUnixUsers() {
		// A null group asks the packaged program for every user.
		return getUnixUsersInGroup(null);
	}

	public static String[] getUnixUsersInGroup(String group) {
		String programFile = getPackagedProgramName("users");
		if (programFile == null) {
			return null;
		}

		String[] command;
		if (group != null) {
			command = new String[] { programFile, "-g", group };
		} else {
			command = new String[] { programFile };
		}
		String result = getCommandOutput(command);
		if (result == null) {
			return null;
		}

		ArrayList<String> users = new ArrayList<String>();

		// One name per line; split on '\n' only
		StringTokenizer tokenizer = new StringTokenizer(result, "\n");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			users.add(token);
		}
		String[] usersArray = users.toArray(new String[users.size()]);
		if (usersArray.length > 1)
			Arrays.sort(usersArray, Collator.getInstance());
		// Duplicates are removed only for a group listing, after sorting has made equal names
		// adjacent.
		if (group != null)
			usersArray = removeDuplicatesSorted(usersArray);
		return usersArray;
	}

	private static String[] removeDuplicatesSorted(String[] array) {
		int n = array.length;
		int j = 0;
		for (int i = 0; i < n; i++) {
			// The array is compacted in place, with j counting the kept entries; ["a","a","b"]
			// ends with j = 2 and is cut to ["a","b"]. An empty array is returned unchanged.
			if (j == 0 || !array[i].equals(array[j - 1])) {
				if (j < i) {
					array[j] = array[i];
				}
				j++;
			}
		}
		if (j < n)
			array = Arrays.copyOf(array, j);
		return array;
	}

	/*
	 * Is this a valid Unix group name?
	 */
	public static boolean isValidUnixGroup(String group) {
		// Only alphanumerics and '_' are accepted.

		int n = group.length();

		if (n == 0)
			return false;

		for (int i = 0; i < n; i++) {
			char c = group.charAt(i);
			if (c >= '0' && c <= '9')
				continue;
			if (c >= 'A' && c <= 'Z')
				continue;
			if (c >= 'a' && c <= 'z')
				continue;
			if (c == '_')
				continue;
			return false;
		}

		// Only root can chgrp to an arbitrary group, so only root checks this way
		if (isSuperUser()) {
			// In order to execute "chgrp ${group} tempfile", there must exist a
			// tempfile.
			File tmpdir = new File("/var/tmp");
			if (!tmpdir.exists() || !tmpdir.isDirectory()) {
				tmpdir = new File("/tmp");
			}
			if (!tmpdir.exists() || !tmpdir.isDirectory()) {
				// No temporary directory found? Can't check
				return true;
			}
			// The same temporary-file check as in isValidUnixUser, using chgrp.
			File tmpfile = new File(tmpdir, new StringBuilder("chgrp").append((int) (Math.random() * 1000000)).append(".tmp").toString());
			try {
				tmpfile.delete();
				if (!tmpfile.createNewFile())
					return true; // Cannot test, assume OK?
				Process p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", new StringBuilder("chgrp ").append(group).append(" ").append(tmpfile).append(" > /dev/null 2> /dev/null").toString() });
				p.waitFor();
				return p.exitValue() == 0;
			} catch (IOException e) {
				return true; // Cannot test, assume OK?
			} catch (InterruptedException e) {
				return true; // Cannot test, assume OK?
			} finally {
				tmpfile.delete();
			}
		} else {
			// Otherwise check the groups of the current user: numeric ids via
			// "id -G", names via "id -Gn".
			boolean isNumeric = true;
			int groupLength = group.length();
			for (int i = 0; i < groupLength; i++) {
				char c = group.charAt(i);
				if (c < '0' || c > '9')
					isNumeric = false;
			}
			// Use '-G' or '-Gn' to list all groups, rather than just
			// "default group"
			String[] command = new String[] { getIdCommand(), isNumeric ? "-G" : "-Gn" };
			String idResult = getCommandOutput(command);
			if (idResult == null) {
				// We cannot test for this group. Assume this is OK
				return true;
			}
			// Iterate over the groups to find a match.
			StringTokenizer tokenizer = new StringTokenizer(idResult, " \t\n");
			// The group is valid if it matches any of the current user's groups, whether numeric
			// ids or names.
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (group.equals(token))
					return true;
			}
			return false;
		}
	}

	/*
	 * Get all UNIX groups, sorted.
	 */
	public static String[] getAllUnixGroups() {
		String programFile = getPackagedProgramName("groups");
		if (programFile == null) {
			return null;
		}

		String[] command;
		command = new String[] { programFile };
		String result = getCommandOutput(command);
		if (result == null) {
			return null;
		}

		ArrayList<String> groups = new ArrayList<String>();

		// One name per line; split on '\n' only
		StringTokenizer tokenizer = new StringTokenizer(result, "\n");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			groups.add(token);
		}
		String[] groupsArray = groups.toArray(new String[groups.size()]);
		if (groupsArray.length > 1)
			Arrays.sort(groupsArray, Collator.getInstance());
		return groupsArray;
	}

	/*
	 * Put a string in double quotes, escaping double quote, dollar sign,
	 * backquote and backslash with a backslash.
	 */
	public static String shellQuote(String arg) {
		int n = arg.length();
		StringBuffer result = new StringBuffer();
		result.append('"'); // Double quotes to start
		for (int i = 0; i < n; i++) {
			char c = arg.charAt(i);
			// These four characters keep a special meaning inside double quotes; "a$b" becomes
			// "a\$b" with the quotes.
			if (c == '"' || c == '$' || c == '`' || c == '\\')
				result.append('\\'); // Quote within double quotes
			result.append(c);
		}
		result.append('"'); // Double quotes to finish
		return result.toString();
	}

	/*
	 * Put a string in double quotes, escaping double quote, dollar sign,
	 * backquote and backslash with a backslash. Each '!' is replaced by
	 * "${exclam}", which is set up by anyShellInit().
	 */
	private static String anyShellQuote(String arg) {
		int n = arg.length();
		StringBuffer result = new StringBuffer();
		result.append('"'); // Double quotes to start
		for (int i = 0; i < n; i++) {
			char c = arg.charAt(i);
			// A literal '!' is never emitted, so no shell can expand it as history.
			if (c == '!') {
				// Substitute the variable, so that no shell interprets '!'
				result.append("${exclam}");
			} else {
				if (c == '"' || c == '$' || c == '`' || c == '\\')
					result.append('\\'); // Quote within double quotes
				result.append(c);
			}
		}
		result.append('"'); // Double quotes to finish
		return result.toString();
	}

	/*
	 * Shell lines that define $exclam, used by anyShellQuote() in place of
	 * '!'.
	 */
	private static String anyShellInit() {
		String line1 = "set backslash_quote\n";
		// This initializes $exclam to '!', or to '\!' if the backslash is
		// not kept before '!' inside single quotes.
		String line2 = "echo 'x\\!' | grep \"\\\\\\\\\" >/dev/null && exclam='!' || set exclam = '\\!'\n";
		// The two init lines end in newlines so the command appended by shellSafeCommand runs as a
		// separate line.
		return new StringBuilder(line1).append(line2).toString();
	}

	/*
	 * Produce a command that runs the given command line through
	 * /bin/sh -c "command", preceded by the initialization from
	 * anyShellInit().
	 */
	public static String shellSafeCommand(String command) {
		// "echo hi!" becomes /bin/sh -c "echo hi${exclam}".
		command = new StringBuilder("/bin/sh -c ").append(anyShellQuote(command)).toString();
		// The init lines must come first so that $exclam is defined before the quoted command uses
		// it.
		return new StringBuilder(anyShellInit()).append(command).toString();
	}

}
