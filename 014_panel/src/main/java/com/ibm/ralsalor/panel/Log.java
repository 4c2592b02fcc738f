/*
 * Prints messages to standard output, but only while the static isLogged flag is true; the flag is
 * false by default.
 */
package com.ibm.ralsalor.panel;

public class Log {
	public static  boolean isLogged = false;
	public static void log(String message) {
		if (isLogged)
			System.out.println(message);
	}
}
