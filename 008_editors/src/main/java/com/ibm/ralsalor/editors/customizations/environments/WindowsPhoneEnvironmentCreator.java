/*
 * Supplies the mixed-case "windowsPhone" element name to the shared creator, which creates it
 * without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class WindowsPhoneEnvironmentCreator extends AbstractEnvironmentCreator {

    @Override
    protected String getElementName() {
        return "windowsPhone"; //$NON-NLS-1$
    }
    
    protected boolean isDeprecated() {
        return false;
    }
}
