/*
 * Supplies "air" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class AdobeAirEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "air"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return false;
    }
}
