/*
 * Runs an external command and returns either its standard output as text or its exit code, giving
 * null or -1 when starting, reading or waiting fails. Both public methods follow the same order:
 * drain the error stream on a background thread, close the child's input, read standard output to
 * end of stream, then wait for the process.
 */
package com.ibm.ralsalor.install.check.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnixUtil {
	
	private UnixUtil() {
	}
	
	/**
	 * Reads and discards the stream until end or an error, then closes it; the daemon flag keeps
	 * this thread from holding the JVM open.
	 */
	private static void drainInBackground(final InputStream stream) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (stream.read(buf, 0, 1024) >= 0) {
					}
				} catch (IOException e) {
					
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
						
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
	
	public static String getCommandOutput(String[] command) {
		String result = null;
		try {
			Process p = Runtime.getRuntime().exec(command);
			drainInBackground(p.getErrorStream());
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			InputStream istream = p.getInputStream();
			try {
				// Closing the child's input at once means a command that reads input sees end of
				// input instead of waiting.
				p.getOutputStream().close();
				byte[] buf = new byte[1024];
				while (true) {
					int n = istream.read(buf, 0, 1024);
					if (n < 0)
						break;
					ostream.write(buf, 0, n);
				}
			} finally {
				istream.close();
			}
			// Waiting comes only after standard output has reached end of stream, so the child is
			// never left blocked on a full output pipe.
			p.waitFor();
			byte[] resultBytes = ostream.toByteArray();
			// The bytes are decoded with the windows-1252 charset, not the platform default.
			String resultString = new String(resultBytes, "windows-1252");
			result = resultString;
		} catch (IOException e) {
			
		} catch (InterruptedException e) {
			
		}
		return result;
	}

	public static int getCommandExitCode(String[] command) {
		// -1 stays the result if starting, reading or waiting throws.
		int result = -1;
		try {
			Process p = Runtime.getRuntime().exec(command);
			drainInBackground(p.getErrorStream());
			InputStream istream = p.getInputStream();
			try {
				p.getOutputStream().close();
				byte[] buf = new byte[1024];
				// Output is read and thrown away only so that the child can keep writing until it
				// exits.
				while (true) {
					int n = istream.read(buf, 0, 1024);
					if (n < 0)
						break;
				}
			} finally {
				istream.close();
			}
			p.waitFor();
			result = p.exitValue();
		} catch (IOException e) {
			
		} catch (InterruptedException e) {
			
		}
		return result;
	}
	
}
