/*
 * Gives database panels a shared base of string values for each database option and the key that
 * holds the selected one.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.ui.extensions.CustomPanel;

public abstract class AbstractDBPanel extends CustomPanel{
	
	 

	protected static final String DERBY_TO_INSTALL = "derbyToInstall"; //$NON-NLS-1$
	protected static final String DB2_INSTALLED = "db2"; //$NON-NLS-1$
	protected static final String MYSQL_INSTALLED = "mysql"; //$NON-NLS-1$
	protected static final String ORACLE_INSTALLED = "oracle"; //$NON-NLS-1$
	protected static final String DERBY_INSTALLED = "derby"; //$NON-NLS-1$
	protected static final String OTHER_DB = "none"; //$NON-NLS-1$
	
	

	/**
	 * Property key under which one of the database values above is recorded as the user's choice.
	 */
	protected static final String DB_CHOOSEN = "user.dbChoosen"; //$NON-NLS-1$

	public AbstractDBPanel(String id) {
		super(id);

	}
}
