package com.ibm.ralsalor.install.check.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnixUtil {
	
	private UnixUtil() {
	}
	
	/**
	 * Returns standard output decoded as windows-1252, or null when the command cannot be run or
	 * the wait is interrupted.
	 */
	public static String getCommandOutput(String[] command) {
		String result = null;
		try {
			Process p = Runtime.getRuntime().exec(command);
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			InputStream istream = p.getInputStream();
			byte[] buf = new byte[1024];
			// Drain stdout before waitFor so the child cannot block on a full pipe.
			while (true) {
				int n = istream.read(buf, 0, 1024);
				if (n < 0)
					break;
				ostream.write(buf, 0, n);
			}
			istream.close();
			p.waitFor();
			byte[] resultBytes = ostream.toByteArray();
			String resultString = new String(resultBytes, "windows-1252");
			result = resultString;
		} catch (IOException e) {
			
		} catch (InterruptedException e) {
			
		}
		return result;
	}

	/**
	 * Returns -1 when the command cannot be run or the wait is interrupted; output is read only to
	 * be discarded.
	 */
	public static int getCommandExitCode(String[] command) {
		int result = -1;
		try {
			Process p = Runtime.getRuntime().exec(command);
			InputStream istream = p.getInputStream();
			byte[] buf = new byte[1024];
			while (true) {
				int n = istream.read(buf, 0, 1024);
				if (n < 0)
					break;
			}
			istream.close();
			p.waitFor();
			result = p.exitValue();
		} catch (IOException e) {
			
		} catch (InterruptedException e) {
			
		}
		return result;
	}
	
}
