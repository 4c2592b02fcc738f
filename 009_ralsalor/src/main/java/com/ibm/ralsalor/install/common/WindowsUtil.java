/*
 * Runs small helper executables packaged as class-loader resources under bin.windows-x86 to ask
 * Windows about special folders, domains, users, groups, administrator rights and SID names. Each
 * query finds its helper through getPackagedProgramName and starts it with Runtime.exec. It then
 * either decodes the helper's UTF-16LE standard output, read by getProcessOutput, or maps exit
 * code 4 to TRUE and 5 to FALSE. Other exit codes, a missing helper, and I/O or interrupt failures
 * give null, except in getSidName, which returns the SID it was given. Domain checks are cached
 * for the life of the class, user and group checks for ten seconds, and the current user and
 * machine names come from environment variables.
 */
package com.ibm.ralsalor.install.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;

public class WindowsUtil {
	private WindowsUtil() {}
	
	/**
	 * Every carriage return is dropped, not only those in "\r\n" pairs; for example "a\r\nb\r"
	 * becomes "a\nb".
	 */
	public static String convertWindowsNewlines(String s) {
		int n = s.length();
		StringBuffer result = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c != '\r')
				result.append(c);
		}
		return result.toString();
	}

	private final static boolean testingOnUnix = false;

	/**
	 * The returned name picks the resource directory "bin.<format>/" from which every helper
	 * executable is loaded.
	 */
	private static String getBinariesFormat() {
		return "windows-x86";
	}
	
	/**
	 * Pairs a value with the currentTimeMillis at which it was computed, so the user and group
	 * caches can expire entries; result may itself be null when the helper gave no definite
	 * answer.
	 */
	private static class CachedResult<T> {
		final long time;
		final T result;
		CachedResult(long time, T result) {
			this.time = time;
			this.result = result;
		}
	}

	/**
	 * Maps a helper name to a filesystem path; for example "account" becomes the resource
	 * "bin.windows-x86/account.exe". A resource inside a bundle has a non-file URL, so
	 * FileLocator.toFileURL is asked for a file copy first, because exec needs a real file.
	 */
	private static String getPackagedProgramName(String program) {
		String binfmt = getBinariesFormat();
		if (binfmt == null)
			return null;

		program = "bin." + binfmt + "/" + program + ".exe";
		URL programURL = WindowsUtil.class.getClassLoader().getResource(program);
		if (programURL == null) {
			System.err.println("packaging problem: " + program + " not found");
			return null;
		}
		
		if (!programURL.getProtocol().equals("file")) {
			try {
				programURL = FileLocator.toFileURL(programURL);
			} catch (IOException e) {
				System.err.println(e);
				return null;
			}
		}
		// Only a file: URL can be turned into a pathname that exec can run.
		if (!programURL.getProtocol().equals("file")) {
			return null;
		}
		return Util.convertFileURLToFilename(programURL);
	}
	
	/**
	 * Copies the child's standard output in 1024-byte chunks until end of stream, then closes it.
	 * Callers read this before waitFor, so a child writing more than the pipe buffer holds is
	 * never left blocked. Standard error is not read.
	 */
	private static byte[] getProcessOutput(Process p) throws IOException {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		InputStream istream = p.getInputStream();
		byte[] buf = new byte[1024];
		while (true) {
			int n = istream.read(buf, 0, buf.length);
			if (n < 0) {
				istream.close();
				return ostream.toByteArray();
			} else
				ostream.write(buf, 0, n);
		}
	}
	
	/**
	 * Closes all three process streams, ignoring failures, then destroys the process; the user and
	 * group checks call it from finally so this also runs when the switch returns early.
	 */
	private static void closeProcess(Process p) {
		try { p.getOutputStream().close(); } catch (IOException e) {}
		try { p.getInputStream().close(); } catch (IOException e) {}
		try { p.getErrorStream().close(); } catch (IOException e) {}
		p.destroy();
	}

	/* Runs the packaged "specialfolder" helper to look up the path of a
	 * Windows special folder.
	 */
	public static String getSpecialFolder(String folderId) {
		String programFile = getPackagedProgramName("specialfolder");
		if (programFile == null)
			return null;
		
		String[] command = new String[] { programFile, folderId };
		try {
			Process p = Runtime.getRuntime().exec(command);
			byte[] resultBytes = getProcessOutput(p);
			p.waitFor();
			if (p.exitValue() != 0)
				return null;
			// The text is returned exactly as the helper wrote it, with no trimming.
			String resultString = new String(resultBytes, "UTF-16LE");
			return resultString;
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		return null;
	}
	
	/**
	 * Runs "account -d <domain>" and judges only by the exit code, never reading output.
	 */
	private static Boolean isValidWindowsDomainUncached(String domain) {
		String programFile = getPackagedProgramName("account");
		if (programFile == null)
			return null;
		
		String[] command = new String[] { programFile, "-d", domain };
		try {
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
			switch (p.exitValue()) {
			case 4:
				return Boolean.TRUE;
			case 5:
				return Boolean.FALSE;
			default:
				return null;
			}
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag, so isValidWindowsDomain can see it and skip caching the
			// null.
			Thread.currentThread().interrupt();
		}
		return null;
	}
	
	/**
	 * Values are one-element arrays, so a null (unknown) answer can still be stored and told apart
	 * from a missing key; entries never expire.
	 */
	private static Map<String,Boolean[]> isValidWindowsDomainCache = Collections.synchronizedMap(new HashMap<String,Boolean[]>());
	
	public static Boolean isValidWindowsDomain(String domain) {
		Boolean[] result = isValidWindowsDomainCache.get(domain);
		if (result == null) {
			result = new Boolean[1];
			result[0] = isValidWindowsDomainUncached(domain);
			// When interrupted, the null is not cached, so a later call retries the helper. The
			// get and put are separate calls, so two threads may both run the helper, and the last
			// put wins.
			if (!Thread.currentThread().isInterrupted())
				isValidWindowsDomainCache.put(domain, result);
		}
		return result[0];
	}
	
	public static String getLocalMachineDomain() {
		// Null when COMPUTERNAME is unset.
		return System.getenv("COMPUTERNAME");
	}
	
	/**
	 * Output is split on "\n", with empty tokens skipped. Only the first spelling of each name is
	 * kept, compared after Locale.US lowercasing, and the list is sorted with the default-locale
	 * Collator; for example "CORP\ncorp\nLab" gives ["CORP", "Lab"].
	 */
	public static String[] getSomeWindowsDomains() {
		String programFile = getPackagedProgramName("domains");
		if (programFile == null)
			return null;
		
		String[] command = new String[] { programFile };
		try {
			Process p = Runtime.getRuntime().exec(command);
			byte[] resultBytes = getProcessOutput(p);
			p.waitFor();
			if (p.exitValue() != 0)
				return null;
			String resultString = new String(resultBytes, "UTF-16LE");
			ArrayList<String> domains = new ArrayList<String>();
			HashSet<String> lowercasedDomains = new HashSet<String>();
			StringTokenizer tokenizer = new StringTokenizer(resultString, "\n");
			while (tokenizer.hasMoreTokens()) {
				String domain = tokenizer.nextToken();
				String lowercasedDomain = domain.toLowerCase(Locale.US);
				if (!lowercasedDomains.contains(lowercasedDomain)) {
					domains.add(domain);
					lowercasedDomains.add(lowercasedDomain);
				}
			}
			String[] domainsArray = domains.toArray(new String[domains.size()]);
			if (domainsArray.length > 1)
				Arrays.sort(domainsArray, Collator.getInstance());
			return domainsArray;
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		return null;
	}

	/**
	 * Find the correct case version of "domain" in the choices array,
	 * or return "domain" if it isn't found.
	 * 
	 * Windows domain names are compared case-insensitively, so the name
	 * is canonicalized to the spelling found in the choices.
	 */
	public static String canonicalizeWindowsDomain(String domain, String[] choices) {
		// A null choices array returns domain unchanged; for example "corp" with choices {"CORP"}
		// gives "CORP".
		if (choices != null) {
			String lowercasedDomain = domain.toLowerCase(Locale.US);
			for (String choice: choices) {
				if (choice.toLowerCase(Locale.US).equals(lowercasedDomain))
					return choice;
			}
			return domain;
		} else
			return domain;
	}
	
	/**
	 * Runs the "administrator" helper with no arguments and uses the same 4/5 exit-code mapping;
	 * the answer is not cached.
	 */
	public static Boolean isAdministratorUser() {
		String programFile = getPackagedProgramName("administrator");
		if (programFile == null)
			return null;
		
		String[] command = new String[] { programFile };
		try {
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
			switch (p.exitValue()) {
			case 4:
				return Boolean.TRUE;
			case 5:
				return Boolean.FALSE;
			default:
				return null;
			}
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		return null;
	}
	
	public static String getUserName() {
		String username = System.getenv("USERNAME");
		String userdomain = System.getenv("USERDOMAIN");
		String computername = System.getenv("COMPUTERNAME");
		if (username == null)
			username = "?";
		if (userdomain == null)
			userdomain = computername;
		return userdomain + "\\" + username;
	}
	
	public static String getPrettyUserName() {
		String username = System.getenv("USERNAME");
		String userdomain = System.getenv("USERDOMAIN");
		String computername = System.getenv("COMPUTERNAME");
		if (username == null)
			username = "?";
		// The domain is left out when it is unset or matches the machine name exactly
		// (case-sensitive); USERDOMAIN=PC1=COMPUTERNAME gives "bob", while USERDOMAIN=CORP gives
		// "CORP\bob".
		if (userdomain == null || userdomain.equals(computername))
			return username;
		return userdomain + "\\" + username;
	}
	
	/**
	 * Runs "account -u <user>"; the finally block releases the process on every path.
	 */
	private static Boolean isValidWindowsUserUncached(String user) {
		String programFile = getPackagedProgramName("account");
		if (programFile == null)
			return null;
		
		String[] command = new String[] { programFile, "-u", user };
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);
			p.waitFor();
			switch (p.exitValue()) {
			case 4:
				return Boolean.TRUE;
			case 5:
				return Boolean.FALSE;
			default:
				return null;
			}
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		finally {
			if (p != null)
				closeProcess(p);
		}
		return null;
	}

	/* Cache the results from isValidWindowsUserUncached to make validating
	 * a long list of users (e.g. all users in a domain) faster.  We use
	 * CachedResult to expire the results after 10 seconds.
	 */
	private static Map<String,CachedResult<Boolean>> isValidWindowsUserCache = Collections.synchronizedMap(new HashMap<String,CachedResult<Boolean>>());
	
	/**
	 * An entry is reused while it is at most 10000 ms old; one stored at t=0 is reused at t=10000
	 * and recomputed at t=10001. Null answers are cached too, and concurrent misses may each run
	 * the helper.
	 */
	public static Boolean isValidWindowsUser(String user) {
		long time = System.currentTimeMillis();
		CachedResult<Boolean> result = isValidWindowsUserCache.get(user);
		if (result == null || time - result.time > 10000L) {
			result = new CachedResult<Boolean>(time, isValidWindowsUserUncached(user));
			isValidWindowsUserCache.put(user, result);
		}
		return result.result;
	}
	
	public static String[] getWindowsUsersInDomain(String domain) {
		String programFile = getPackagedProgramName("users");
		if (programFile == null)
			return null;
		
		// A null domain runs the helper with no argument.
		String[] command = (domain != null ? new String[] { programFile, domain } : new String[] { programFile });
		try {
			Process p = Runtime.getRuntime().exec(command);
			byte[] resultBytes = getProcessOutput(p);
			p.waitFor();
			if (p.exitValue() != 0)
				return null;
			String resultString = new String(resultBytes, "UTF-16LE");
			// Unlike domains and groups, user names are not de-duplicated before the Collator
			// sort.
			ArrayList<String> users = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(resultString, "\n");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				users.add(token);
			}
			String[] usersArray = users.toArray(new String[users.size()]);
			if (usersArray.length > 1)
				Arrays.sort(usersArray, Collator.getInstance());
			return usersArray;
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		return null;
	}
	
	private static Boolean isValidWindowsGroupUncached(String group) {
		String programFile = getPackagedProgramName("account");
		if (programFile == null)
			return null;
		
		// Same protocol as the user check, with the "-g" flag.
		String[] command = new String[] { programFile, "-g", group };
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);
			p.waitFor();
			switch (p.exitValue()) {
			case 4:
				return Boolean.TRUE;
			case 5:
				return Boolean.FALSE;
			default:
				return null;
			}
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		finally {
			if (p != null)
				closeProcess(p);
		}
		return null;
	}

	/* Cache the results from isValidWindowsGroupUncached to make validating a long list of groups
	 * (e.g. all groups in a domain) faster.
	 * We use CachedResult to expire the results after 10 seconds.
	 */
	private static Map<String,CachedResult<Boolean>> isValidWindowsGroupCache = Collections.synchronizedMap(new HashMap<String,CachedResult<Boolean>>());
	
	public static Boolean isValidWindowsGroup(String group) {
		long time = System.currentTimeMillis();
		CachedResult<Boolean> result = isValidWindowsGroupCache.get(group);
		// Same 10000 ms expiry rule as isValidWindowsUser.
		if (result == null || time - result.time > 10000L) {
			result = new CachedResult<Boolean>(time, isValidWindowsGroupUncached(group));
			isValidWindowsGroupCache.put(group, result);
		}
		return result.result;
	}
	
	public static String[] getWindowsGroupsInDomain(String domain) {
		String programFile = getPackagedProgramName("groups");
		if (programFile == null)
			return null;
		
		String[] command = (domain != null ? new String[] { programFile, domain } : new String[] { programFile });
		try {
			Process p = Runtime.getRuntime().exec(command);
			byte[] resultBytes = getProcessOutput(p);
			p.waitFor();
			if (p.exitValue() != 0)
				return null;
			String resultString = new String(resultBytes, "UTF-16LE");
			ArrayList<String> groups = new ArrayList<String>();
			HashSet<String> groupsSet = new HashSet<String>();
			StringTokenizer tokenizer = new StringTokenizer(resultString, "\n");
			while (tokenizer.hasMoreTokens()) {
				String group = tokenizer.nextToken();
				// Duplicates are dropped only on an exact, case-sensitive match, unlike the
				// lowercased comparison used for domains.
				if (!groupsSet.contains(group)) {
					groups.add(group);
					groupsSet.add(group);
				}
			}
			String[] groupsArray = groups.toArray(new String[groups.size()]);
			if (groupsArray.length > 1)
				Arrays.sort(groupsArray, Collator.getInstance());
			return groupsArray;
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		return null;
	}

	/**
	 * Falls back to returning numericSid itself when the helper is missing, exits nonzero, or
	 * fails, so callers get the SID text instead of null.
	 */
	public static String getSidName(String numericSid) {
		String programFile = getPackagedProgramName("sid-name");
		if (programFile == null)
			return numericSid;
		
		String[] command = new String[] { programFile, numericSid };
		try {
			Process p = Runtime.getRuntime().exec(command);
			byte[] resultBytes = getProcessOutput(p);
			p.waitFor();
			if (p.exitValue() != 0)
				return numericSid;
			return new String(resultBytes, "UTF-16LE");
		}
		catch (IOException e) {
		}
		catch (InterruptedException e) {
		}
		return numericSid;
	}
}
