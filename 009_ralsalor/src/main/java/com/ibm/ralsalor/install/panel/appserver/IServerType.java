package com.ibm.ralsalor.install.panel.appserver;

/**
 * The server types that the Ralsalor Installer supports.
 */
public interface IServerType {
  
  /** WebSphere Application Server Liberty Profile. */
  public final static String LIBERTY = "was85liberty"; //$NON-NLS-1$

  /** WebSphere Application Server. */
  public final static String WAS = "was"; //$NON-NLS-1$

  /** Apache Tomcat. */
  public final static String TOMCAT = "tomcat"; //$NON-NLS-1$

  /** Other Server. */
  public final static String OTHER = "none"; //$NON-NLS-1$

}
