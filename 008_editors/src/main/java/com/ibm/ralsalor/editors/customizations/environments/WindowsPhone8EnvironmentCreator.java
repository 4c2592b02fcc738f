/*
 * Supplies the mixed-case "windowsPhone8" element name to the shared creator, which creates it
 * without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

/**
 * Windows Phone 8 environment creator.
 */
public class WindowsPhone8EnvironmentCreator extends AbstractEnvironmentCreator {

  @Override
  protected String getElementName() {
    return "windowsPhone8"; //$NON-NLS-1$
  }

  @Override
  protected boolean isDeprecated() {
    return false;
  }
}
