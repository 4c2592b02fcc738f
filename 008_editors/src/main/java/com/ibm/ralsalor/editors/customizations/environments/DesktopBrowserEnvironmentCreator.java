/*
 * Supplies "desktopbrowser" to the shared creator, which creates it without any deprecation
 * warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class DesktopBrowserEnvironmentCreator extends AbstractEnvironmentCreator {

  @Override
  protected String getElementName() {
    return "desktopbrowser"; // $NON-NLS-1$
  }

  @Override
  protected boolean isDeprecated() {
    return false;
  }
}
