/*
 * Gives web server panels a shared base of string values for each server option and the key that
 * holds the selected one, passing the panel id to the superclass.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.ui.extensions.CustomPanel;

public abstract class AbstractWebServerPanel extends CustomPanel{
	 
	 protected static String LIBERTY_TO_INSTALL = "was85libertyToInstall"; //$NON-NLS-1$
	 protected static  String WAS7_INSTALLED = "was70"; //$NON-NLS-1$
	 protected static  String WAS8_INSTALLED = "was80"; //$NON-NLS-1$
	 protected static String WAS85_INSTALLED = "was85"; //$NON-NLS-1$
	 protected static String WAS85_LIBERTY_INSTALLED = "was85liberty"; //$NON-NLS-1$
	 protected static String OTHER_SERVER = "none"; //$NON-NLS-1$
	 
	 protected static String TOMCAT7_INSTALLED = "tomcat"; //$NON-NLS-1$
	 
	 

	/**
	 * Property key that records which of the server values above the user selected.
	 */
	protected static final String AS_CHOOSEN = "user.asChoosen"; //$NON-NLS-1$

	public AbstractWebServerPanel(String id) {
		super(id);

	}
}
