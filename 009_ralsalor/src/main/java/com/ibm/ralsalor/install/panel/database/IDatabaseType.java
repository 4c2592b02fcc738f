package com.ibm.ralsalor.install.panel.database;

/**
 * The database types that the Ralsalor Installer supports.
 */
public interface IDatabaseType {
  
  /** Embedded Derby database. */
  public final static String DERBY = "derby"; //$NON-NLS-1$

  /** DB2 database. */
  public final static String DB2 = "db2"; //$NON-NLS-1$

  /** MySQL database. */
  public final static String MYSQL = "mysql"; //$NON-NLS-1$

  /** Oracle database. */
  public final static String ORACLE = "oracle"; //$NON-NLS-1$

  /** Other database. */
  public final static String OTHER = "none"; //$NON-NLS-1$

}
