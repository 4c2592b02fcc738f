/*
 * Fixed set of application server choices, each pairing a server type string with a preinstalled
 * flag string as they are stored in user data. The five constants are the only instances, and
 * lookup turns a stored pair back into its constant.
 */
package com.ibm.ralsalor.install.panel.appserver;

/**
 * Enum-like class for the Application Server Choices.
 */
public class AppServerChoice {
	
	public final String appserverType;
	public final String preinstalled;
	
	private AppServerChoice(String appserverType, String preinstalled) {
		this.appserverType = appserverType;
		this.preinstalled = preinstalled;
	}
	
	public static final AppServerChoice OTHER_SERVER = new AppServerChoice("none", "false");
	public static final AppServerChoice WAS85_LIBERTY_EMBEDDED = new AppServerChoice("was85liberty", "false");
	public static final AppServerChoice WAS85_LIBERTY_INSTALLED = new AppServerChoice("was85liberty", "true");
	public static final AppServerChoice WAS_INSTALLED = new AppServerChoice("was", "true");
	public static final AppServerChoice TOMCAT_INSTALLED = new AppServerChoice("tomcat", "true");
	
	private final static AppServerChoice[] ALL = {
		OTHER_SERVER, WAS85_LIBERTY_EMBEDDED, WAS85_LIBERTY_INSTALLED, WAS_INSTALLED, TOMCAT_INSTALLED
	};
	
	/**
	 * Both strings must match exactly and case-sensitively; a null argument or an unlisted pair
	 * such as "tomcat" with "false" falls through to the exception.
	 */
	public static AppServerChoice lookup(String appserverType, String preinstalled) {
		for (AppServerChoice c : ALL) {
			if (c.appserverType.equals(appserverType) && c.preinstalled.equals(preinstalled)) {
				return c;
			}
		}
		throw new IllegalArgumentException("Invalid combination: appserverType=" + appserverType + ", preinstalled=" + preinstalled);
	}

}
