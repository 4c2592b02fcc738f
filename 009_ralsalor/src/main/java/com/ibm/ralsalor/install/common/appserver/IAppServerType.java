/*
 * String keys naming the supported application server kinds; OTHER's key is "none".
 */
package com.ibm.ralsalor.install.common.appserver;

public interface IAppServerType {
    String LIBERTY = "was85liberty"; //$NON-NLS-1$
    String WAS = "was"; //$NON-NLS-1$
    String TOMCAT = "tomcat"; //$NON-NLS-1$
    String OTHER = "none"; //$NON-NLS-1$
}
