/*
 * Supplies "dashboard" as deprecated, so the shared creator asks the user before creating it.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class DashboardEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "dashboard"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return true;
    }

}
