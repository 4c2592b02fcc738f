/*
 * Decides whether a string names a Unix group that the current process can use, by running system
 * commands. getCommandOutput runs a command and returns its standard output as text.
 * isValidUnixGroup calls it once to learn whether the process runs as root, and caches that answer
 * in a shared static field. As root, the group is tested by changing the group of a scratch file;
 * otherwise the name is looked up in the group list that id prints.
 */
package com.ibm.ralsalor.panel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class UnixUtil {
	/**
	 * Reads standard output to its end before waitFor, so the child cannot stall on a full output
	 * pipe; returns null if the command fails to run or the wait is interrupted.
	 */
	private static String getCommandOutput(String[] command) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			try {
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			InputStream istream = process.getInputStream();
			byte[] buf = new byte[1024];
			while (true) {
				int n = istream.read(buf, 0, 1024);
				if (n < 0)
					break;
				ostream.write(buf, 0, n);
			}
			istream.close();
			
			process.waitFor();
			byte[] resultBytes = ostream.toByteArray();
			return new String(resultBytes, "windows-1252");
			} finally {
				process.getInputStream().close();
				process.getErrorStream().close();
				process.getOutputStream().close();
			}
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			return null;
		}
	}
	
	/**
	 * Null until the first call of isValidUnixGroup, then true only if id -u printed 0.
	 */
	static Boolean executingAsRoot = null;
	
	public static boolean isValidUnixGroup(String group) {
		// Prefers /usr/xpg4/bin/id when that file exists, else relies on id being found on the
		// PATH.
		String idCommand = (new File("/usr/xpg4/bin/id")).exists()? "/usr/xpg4/bin/id":"id";
		
		if (executingAsRoot == null) {
			String idResult = getCommandOutput(new String[] { idCommand, "-u" });
			// If id cannot run, the group is accepted and nothing is cached, so the next call
			// tries again.
			if (idResult == null) return true;
			idResult = idResult.trim();
			executingAsRoot = idResult.equals("0");
		}
		
		// Only ASCII letters, digits and underscore pass, so "my-group" is rejected at the '-' and
		// an empty name is rejected outright.
		int length = group.length();
		if (length == 0) return false;
		for (int i = 0; i < length; i++) {
			char c = group.charAt(i);
			if ((c >= '0') && (c <= '9')) continue;
			if ((c >= 'A') && (c <= 'Z')) continue;
			if ((c >= 'a') && (c <= 'z')) continue;
			if (c == '_') continue;			
			return false;
		}
		
		if (executingAsRoot) {
			// As root, check the group by trying to chgrp a temporary file
			File tmpdir = new File("/var/tmp");
			if (!tmpdir.exists() || !tmpdir.isDirectory()) {
				tmpdir = new File("/tmp");
			}
			if (!tmpdir.exists() || !tmpdir.isDirectory()) {
				return true;
			}
			
			// The random suffix runs from 0 to 999999, giving names like chgrp123456.tmp.
			File tmpfile = new File(tmpdir, "chgrp" + ((int)(1e6*Math.random()) + ".tmp"));
			try {
				// Removes any leftover file with the same name first; if the file still cannot be
				// created, the group is accepted.
				tmpfile.delete();
				if (!tmpfile.createNewFile())
					return true;
				
				Process p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", "chgrp " + group + " " + tmpfile + " > /dev/null 2> /dev/null" });
				p.waitFor();
				// chgrp exiting with 0 means the group exists; the finally block deletes the
				// scratch file on every path.
				return (p.exitValue() == 0);
			} catch (IOException e) {
				return true;
			} catch (InterruptedException e) {
				return true;
			} finally {
				tmpfile.delete();
			}
		}
		else {
			// An all-digit name such as "100" is compared with numeric ids (-G); any other name is
			// compared with group names (-Gn).
			boolean isNumeric = true;
			
			int groupLength = group.length();
			for (int i = 0; i < groupLength; i++) {
				char c = group.charAt(i);
				if ((c >= '0') && (c <= '9')) continue;
				isNumeric = false;
			}
			
			String[] command = new String[] { idCommand, isNumeric? "-G":"-Gn" };
			String idResult = getCommandOutput(command);
			// Splits on spaces, tabs and newlines, and needs an exact, case-sensitive token match.
			StringTokenizer tokenizer = new StringTokenizer(idResult, " \t\n");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (group.equals(token)) return true;
			}
			return false;
		}
		
	}
}
