/*
 * Static helpers for installer panels: finding an offering among agent jobs, clearing, deselecting
 * or enabling the SWT children of a composite, and checking field contents, host names, ports and
 * reachability. The checks build on each other, so isConnectableHostAndPort runs isValidHostName
 * and isValidPort before it opens a socket.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class Util {
	private Util() {
	}

	/**
	 * Returns the offering of the first job whose offering id equals offeringId; jobs without an
	 * offering are skipped, and null means no match.
	 */
	public static IOffering findOffering(IAgentJob[] jobs, String offeringId) {
		for (IAgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				if (offering.getIdentity().getId().equals(offeringId)) {
					return offering;
				}
			}
		}
		return null;
	}

	/**
	 * Disposes only direct children; callers lay out the composite afterwards to show the change.
	 */
	public static void removeCompositeChildren(Composite composite) {
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
	}

	/**
	 * Only Button children are cleared; other controls are left as they are.
	 */
	public static void deselectAllChildren(Composite composite) {
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (child instanceof Button) {
				((Button) child).setSelection(false);
			}
		}
	}

	/**
	 * Affects direct children only, not controls nested inside them.
	 */
	public static void enableAllChildren(Composite composite, boolean value) {
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setEnabled(value);
		}
	}
	
	/*
	 * This method is used to verify if at least one offering is installed on
	 * the specified Profile. If no offering are installed then return 'false',
	 * else return 'true'.
	 */
	public static boolean isOfferingsInstalled(IProfile profile) {
		IOffering[] offerings = profile.getInstalledOfferings();
		if (offerings.length > 0)
			return true;
		return false;
	}

	/*
	 * This method is used to verify that every text field of the array has
	 * been filled in.
	 */
	public static boolean isFieldsSetted(Text[] texts) {
		for (Text text : texts) {
			// A field holding only spaces counts as filled in.
			if (text.getText().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isOnUnixPlatform() {
		// A '/' name separator is taken to mean a Unix platform.
		if (File.separatorChar=='/') return true;
		return false;
	}
	
	static boolean isValidHostName(String hostName) {
		try {
			@SuppressWarnings("unused")
			InetAddress inetAddress = InetAddress.getByName(hostName);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	static boolean isValidPort(String portString) {
		int length = portString.length();
		// The nine-digit cap keeps parseInt within int range, since 999999999 is below 2147483647.
		if (length == 0 || length > 9) {
			return false;
		}
		
		// Check only digits
		for (int i = 0; i < length; i++) {
			char c = portString.charAt(i);
			if (c < '0' || c > '9') return false;
		}
		
		int value = Integer.parseInt(portString);
		// Accepts 1 to 65535, so "0" and "65536" fail while "08080" parses to 8080 and passes.
		if (value <= 0 || value >= 65536) {
			return false;
		}
		
		return true;
	}
	
	static boolean isConnectableHostAndPort(String hostName, String portString) {
		if (!isValidHostName(hostName) || !isValidPort(portString)) return false;
		
		try {
			SocketAddress addr = new InetSocketAddress(hostName, Integer.parseInt(portString));
			Socket socket = new Socket();
			// Waits at most 5000 ms; a timeout or refusal is an IOException and gives false.
			socket.connect(addr, 5000);
			socket.close();
			return true;
		} catch (IOException e) {}
		
		return false;		
	}
	
	static boolean isValidUserName(String userName) {
		// Any non-empty name is accepted.
		if (userName.length() > 0) return true;
		return false;
	}
}
