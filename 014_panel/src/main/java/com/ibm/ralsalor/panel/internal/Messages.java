/*
 * Loads localized panel names and a thank-you message into static fields when the class is first
 * initialized.
 */
package com.ibm.ralsalor.panel.internal;

import org.eclipse.osgi.util.NLS;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.ralsalor.panel.internal.messages"; //$NON-NLS-1$
	
	/**
	 * NLS fills each field from the bundle key with the same name, so renaming a field means
	 * renaming its key too.
	 */
	public static String MainDBPanelName;
	public static String DBPropertiesPanelName;
	public static String AppliServPanelName;
	public static String AppliServPropPanelName;
	public static String ThankYou;
	static {
		
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
