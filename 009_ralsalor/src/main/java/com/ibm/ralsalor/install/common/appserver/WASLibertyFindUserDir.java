package com.ibm.ralsalor.install.common.appserver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WASLibertyFindUserDir {
	/**
	 * Discover the value of the WLP_USER_DIR setting that is being (or would
	 * be) used by the Liberty installation.  The WLP_USER_DIR value is read
	 * from the given file, normally <<I>was_liberty_installdir</I>>/wlp/etc/server.env.
	 */
	static String findUserDir(File file) {
		// server.env is decoded as windows-1252 on every platform.
		String encoding = "windows-1252";
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedInputStream instream = new BufferedInputStream(new FileInputStream(file));
			BufferedReader in = new BufferedReader(new InputStreamReader(instream, encoding));
			try {
				while (true) {
					String line = in.readLine();
					if (line == null)
						break;
					lines.add(line);
				}
			}
			finally {
				in.close();
				instream.close();
			}
		}
		catch (IOException e) {
			// Any read failure is reported and the result is null.
			e.printStackTrace();
			return null;
		}
		
		String wlpUserDir = null;
		String test = "WLP_USER_DIR=";
		// Only the first line starting exactly with "WLP_USER_DIR=" counts. Its value is trimmed
		// but not expanded. The result is null if there is no such line.
		for (String line: lines) {
			if (line.startsWith(test)) {
				wlpUserDir = line.substring(test.length()).trim();
				break;
			}
		}

		return wlpUserDir;
	}
}
