/*
 * Supplies "igoogle" as deprecated, so the shared creator asks the user before creating it.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class IGoogleEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "igoogle"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return true;
    }

}
