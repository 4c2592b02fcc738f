/*
 * Supplies "ipad" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class IPadEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "ipad"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return false;
    }

}
