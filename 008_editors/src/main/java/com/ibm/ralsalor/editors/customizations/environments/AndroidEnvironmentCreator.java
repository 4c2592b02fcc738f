/*
 * Supplies "android" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class AndroidEnvironmentCreator extends AbstractEnvironmentCreator {
    
    protected String getElementName() {
        return "android"; //$NON-NLS-1$
    }

    protected boolean isDeprecated() {
        return false;
    }

}
