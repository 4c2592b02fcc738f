/*
 * Supplies "blackberry" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class BlackBerryEnvironmentCreator extends AbstractEnvironmentCreator {

    @Override
    protected String getElementName() {
        return "blackberry"; //$NON-NLS-1$
    }

    protected boolean isDeprecated() {
        return false;
    }

}
