package com.ibm.ralsalor.install.common.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Resource bundle for panel titles.
 */
public class Messages {
  
  /** Bundle name. */
  private static final String BUNDLE_NAME = "com.ibm.ralsalor.install.common.internal.messages"; //$NON-NLS-1$

  /** The name of the panel that asks for a database type. */
  public static String DatabaseChoicePanelName;
  
  /** The name of the panel that asks for the database properties. */
  public static String DatabasePropertiesPanelName;
  
  /** The name of the panel that asks user whether to create databases or not. */
  public static String DatabasesCreationRequestPanelName;
  
  /** The name of the panel that shows the progress of the database creation. */
  public static String DatabasesCreationProgressPanelName;
  
  /** The name of the panel that asks for the application server type. */
  public static String AppliServPanelName;
  
  /** The name of the panel that asks for the application server type's properties. */
  public static String AppliServPropPanelName;
  
  /** Title for multiuser installations. */
  public static String MultiUserName;

  /** Title text. */
  public static String ThankYou;
  
  
  /** Initialize the panel titles. */
  static {
    // NLS assigns each public static String field the bundle value whose key equals the field
    // name, so renaming a field needs a matching key. Running this in the static initializer fills
    // every title before any panel reads one.
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  
  
  /** Prevent instantiation. */
  private Messages() { }

}
