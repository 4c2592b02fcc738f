/*
 * Supplies "facebook" as deprecated, so the shared creator asks the user before creating it.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class FacebookEnvironmentCreator extends AbstractEnvironmentCreator {

    protected String getElementName() {
        return "facebook"; //$NON-NLS-1$
    }

    protected boolean isDeprecated() {
        return true;
    }

}
