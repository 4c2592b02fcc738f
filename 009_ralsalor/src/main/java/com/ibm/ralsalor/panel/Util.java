/*
 * Static helpers for the installer panels. They find an offering among agent jobs, act on the
 * direct children of an SWT composite, check profile and text-field state, and validate host, port
 * and user-name input. One helper runs an external command and captures its standard output. The
 * private constructor keeps the class from being instantiated.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 *  General utility functions used in this package.
 *
 */

public class Util {
	
	private Util() { }

	/**
	 * Returns the first non-null offering whose identity id equals offeringId, in job order, or
	 * null when none match or jobs is empty.
	 */
	public static IOffering findOffering(IAgentJob[] jobs, String offeringId) {
		for (IAgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null && offering.getIdentity().getId().equals(offeringId))
				return offering;
		}
		return null;
	}
	
	/**
	 * Disposes each direct child, so the composite is left empty and ready for new controls.
	 */
	public static void removeCompositeChildren(Composite composite) {
		Control[] children = composite.getChildren();
		for (int i = 0 ; i < children.length ; i++){
			children[i].dispose();
		}
	}
	
	/**
	 * Only Button children are cleared, so check boxes and radio buttons lose their selection
	 * while other controls and grandchildren are untouched.
	 */
	public static void deselectAllChildren(Composite composite) {
		Control[] children = composite.getChildren();
		for (int i = 0 ; i < children.length ; i++){
			Control child = children[i];
			
			if (child instanceof Button)
				((Button)child).setSelection(false);
		}
	}
	
	public static void enableAllChildren(Composite composite, boolean value) {
		Control[] children = composite.getChildren();
		for (int i = 0 ; i < children.length ; i++){
			children[i].setEnabled(value);
		}
	}
	

	/**
	 * True when the profile reports at least one installed offering.
	 */
	public static boolean isOfferingsInstalled(IProfile profile ) {
		IOffering[] offerings = profile.getInstalledOfferings();
		if (offerings.length > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns false at the first empty field; an empty array yields true.
	 */
	public static boolean isFieldsSetted(Text[] texts) {
		for (Text text : texts) {
			if (text.getText().isEmpty())
				return false;
		}
		return true;
	}
	
	public static boolean isOnUnixPlatform() {
		if (File.separatorChar == '/')
			return true;
		else
			return false;
	}
	
	/**
	 * Any name that resolves counts as valid, including a literal IP address; the lookup may
	 * block.
	 */
	static boolean isValidHostName(String hostName) {
		try {
			InetAddress.getByName(hostName);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	
	/*
	 * Return the output from running the command. Returns null if any
	 * error occurs.
	 */
	public static String getCommandOutput(String[] command)
	{
		// Output is read to end of stream, then decoded as windows-1252; an IOException or
		// interruption yields null.
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			// Reading stderr on another thread keeps the child from stalling on a full error pipe
			// while stdout is read here.
			drainQuietly(process.getErrorStream());
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			InputStream istream = process.getInputStream();
			byte[] buf = new byte[1024];

			while (true) {
				
				int n = istream.read(buf, 0, buf.length);
				if (n < 0) break;
				ostream.write(buf, 0, n);
			}
			istream.close();
			process.waitFor();

			byte[] resultBytes = ostream.toByteArray();
			String resultString = new String(resultBytes, "windows-1252");
			return resultString;
		} catch (IOException e) {
			
		} catch (InterruptedException e) {
			
		} finally {
			// Runs on every path, so streams are closed and the child is destroyed even after a
			// failure.
			if (process != null) {
				closeQuietly(process.getOutputStream());
				closeQuietly(process.getInputStream());
				closeQuietly(process.getErrorStream());
				process.destroy();
			}
		}
		return null;
	}
	
	private static void drainQuietly(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] b = new byte[1024];
				try {
					while (in.read(b) >= 0) { }
				} catch (IOException e) {
				} finally {
					closeQuietly(in);
				}
			}
		};
		// A daemon thread never keeps the JVM alive if the child holds stderr open.
		t.setDaemon(true);
		t.start();
	}
	
	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	
	
	static boolean isValidPort(String port) {
		int n = port.length();
		// At most nine digits keeps parseInt within int range; for example "8080" passes, while
		// "0", "65536", "-1" and "" fail.
		if (n == 0 || n > 9)
			return false;
		for (int i = 0 ; i < n ; ++i) {
			char c = port.charAt(i);
			
			if (c < '0' || c > '9')
				return false;
		}
		
		int value = Integer.parseInt(port);
		
		if (value <= 0 || value >= 65536)
			return false;
		
		return true;
	}

	static boolean isConnectableHostAndPort(String hostName, String port)
	{
		if (!isValidHostName(hostName) || !isValidPort(port))
			return false;
		try {
			// Opens a real TCP connection and closes it at once; refusal or any other I/O error
			// gives false.
			Socket s = new Socket(hostName, Integer.parseInt(port));
			s.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	static boolean isValidUserName(String userName)
	{
		return userName.length() > 0;
	}
}
