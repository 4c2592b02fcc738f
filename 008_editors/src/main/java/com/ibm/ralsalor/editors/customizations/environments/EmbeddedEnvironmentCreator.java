/*
 * Supplies "embedded" to the shared creator, which creates it without any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

public class EmbeddedEnvironmentCreator extends AbstractEnvironmentCreator {

  @Override
  protected String getElementName() {
    return "embedded";
  }

  @Override
  protected boolean isDeprecated() {
    return false;
  }

}
