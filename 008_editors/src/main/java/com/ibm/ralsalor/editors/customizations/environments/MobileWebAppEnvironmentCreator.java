/*
 * Supplies "mobilewebapp" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class MobileWebAppEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "mobilewebapp"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return false;
    }
}
