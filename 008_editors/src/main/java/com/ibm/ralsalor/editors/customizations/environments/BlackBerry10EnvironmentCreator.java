/*
 * Supplies "blackberry10" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class BlackBerry10EnvironmentCreator extends AbstractEnvironmentCreator {

  @Override
  protected String getElementName() {
    return "blackberry10"; // $NON-NLS-1$
  }

  @Override
  protected boolean isDeprecated() {
    return false;
  }

}
