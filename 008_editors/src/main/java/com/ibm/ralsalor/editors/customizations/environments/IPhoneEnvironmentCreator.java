/*
 * Supplies "iphone" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class IPhoneEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "iphone"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return false;
    }
}
