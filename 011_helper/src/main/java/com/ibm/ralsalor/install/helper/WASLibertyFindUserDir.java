/*
 * Reads the text file named by the first argument and finds the value of its first WLP_USER_DIR=
 * line. findUserDir does the reading and matching, and main turns separators into forward slashes
 * and prints the value as an appserver.was85liberty.usr.dir line. If no such line exists, nothing
 * is printed.
 */
package com.ibm.ralsalor.install.helper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WASLibertyFindUserDir {
	
	public static void main(String[] args) {
		String filename = args[0];
		File file = new File(filename);
		String wlpUserDir = findUserDir(file);
		if(wlpUserDir != null) {
			wlpUserDir = wlpUserDir.replace(File.separatorChar, '/');
			System.out.println("appserver.was85liberty.usr.dir=" + wlpUserDir);
		}
		System.exit(0);
	}
	
	static String findUserDir(File file) {
		
		// Read the lines in the file
		final String encoding = "windows-1252";
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedInputStream instream = new BufferedInputStream(new FileInputStream(file));
			BufferedReader in = new BufferedReader(new InputStreamReader(instream, encoding));
			try {
				for(;;) {
					String line = in.readLine();
					if(line == null) {
						break;
					}
					lines.add(line);
				}
			} finally {
				in.close();
				instream.close();
			}
		} catch(IOException e) {
			// A read failure ends the whole process with exit code 1 instead of returning null.
			e.printStackTrace();
			System.exit(1);
		}
		
		// Find the WLP_USER_DIR variable
		String wlpUserDir = null;
		String test = "WLP_USER_DIR=";
		for(String line:lines) {
			// The match is case-sensitive and must begin the line, so "export WLP_USER_DIR=/x" or
			// an indented line is skipped. A line "WLP_USER_DIR= /srv/usr " yields "/srv/usr".
			if(line.startsWith(test)) {
				wlpUserDir = line.substring(test.length()).trim();
				break;
			}
		}
		
		return wlpUserDir;
	}
	
}
