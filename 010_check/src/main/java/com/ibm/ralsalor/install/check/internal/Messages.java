package com.ibm.ralsalor.install.check.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Typed accessors for the install-check messages, filled in from the resource bundle when the
 * class loads.
 */
public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle; each key in it must match a public static String field
	 * here by name.
	 */
	private static final String RESOURCE_BUNDLE_NAME = "com.ibm.ralsalor.install.check.internal.messages";
	
	/**
	 * {0} the name of a language plug-in of the installer, for instance,
	 * com.ibm.ralsalor.installer.actions.nl.eclipse, util.nl.eclipse
	 * {1} the name of a feature that the aforementioned plug-in tries to install, whose 
	 * name is specified in install.xml, for instance, Workbench, Simulator, Limited-use license
	 * {2} a human-readable list of features, such as "'A' and 'B'", "'A', 'B' and 'C'", "'A', 'B', 'C' and 'D'"
	 * {3} the name of an offering, for instance, Eclipse IDE Plug-ins, Ralsalor Server, Ralsalor Console, Ralsalor IDE Plugins, Education
	 */
	public static String CONFLICT_AMONG_SELECTED_TITLE;

	/**
	 * {0} a human-readable list of features, such as "'A' and 'B'", "'A', 'B' and 'C'", "'A', 'B', 'C' and 'D'"
	 * {1} {2} the same as described in CONFLICT_AMONG_SELECTED_TITLE
	 */
	public static String CONFLICT_AMONG_SELECTED_DESCRIPTION;
	
	public static String CONFLICT_AMONG_SELECTED_SUGGESTION;
	
	public static String CONFLICT_WITH_INSTALLED_TITLE;

	public static String CONFLICT_WITH_INSTALLED_DESCRIPTION;

	public static String CONFLICT_WITH_INSTALLED_SUGGESTION;
	
	public static String WARNING_NOT_64BIT_TITLE;

	/**
	 * {0} the name of an offering, for instance, Ralsalor Server
	 */
	public static String WARNING_NOT_64BIT_DESCRIPTION;

	/**
	 * {0} the name of an offering, for instance, Ralsalor Server
	 * {1} a human-readable list of features, the same as the one described in CONFLICT_AMONG_SELECTED_DESCRIPTION
	 */
	public static String WARNING_NOT_64BIT_SUGGESTION_64BIT_PROFILE;

	/**
	 * {0} the name of an offering, for instance, Ralsalor Server
	 */
	public static String WARNING_NOT_64BIT_SUGGESTION_64BIT_MACHINE;

	static {
		// NLS fills every public static String field from the bundle key of the same name, so
		// renaming a field needs the same change in every bundle.
		NLS.initializeMessages(RESOURCE_BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Only static fields, never instantiated.
	 */
	private Messages() {
	}

}
