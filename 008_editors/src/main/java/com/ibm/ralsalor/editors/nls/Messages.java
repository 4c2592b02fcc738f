/*
 * Holds the editor's localized strings. When the class loads, NLS fills each public static String
 * field from the properties bundle whose key matches the field's name. The deletion and
 * deprecation dialog strings serve the environment creators and the delete handler, which format
 * their messages with the environment display name as argument 0.
 */
package com.ibm.ralsalor.editors.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS reads the field values from.
     */
    private static final String BUNDLE_NAME = "com.ibm.ralsalor.editors.nls.messages"; //$NON-NLS-1$

    public static String SELECTED_FILE_MUST_BE_A_WEB_PAGE;
    public static String BROWSE;
    public static String SELECT_MAIN_FILE;
    public static String SELECT_THUMBNAIL_IMAGE;
    public static String SELECTED_FILE_MUST_BE_AN_IMAGE;
    public static String RESOURCE_NOT_FOUND;
    public static String NEW_SKIN;
    public static String INVALID_SKIN_NAME;
    public static String SKIN_NAME_DESCRIPTION;
    public static String ADD_SKIN_PREFIX;
    public static String ADD_SKIN_SUFFIX;
    public static String DELETE_ENVIRONMENT_DIALOG_TITLE;
    public static String DELETE_ENVIRONMENT_DIALOG_MESSAGE;
    public static String DELETE_ENVIRONMENT_DIALOG_CONFIRMATION;

    public static String LOGIN_MODILE_DETAIL_SECTION_TITLE;

    public static String REALM_DETAIL_SECTION_TITLE;

    public static String DEPRECATED_ENVIRONMENT_DIALOG_TITLE;
    public static String DEPRECATED_ENVIRONMENT_DIALOG_MESSAGE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only static fields are used, so the class is never instantiated.
     */
    private Messages() {
    }
}
