/*
 * Supplies the mixed-case "windows8" element name to the shared creator, which creates it without
 * any deprecation warning.
 */
package com.ibm.ralsalor.editors.customizations.environments;

/**
 * Windows 8 environment creator.
 * 
 */
public class Windows8EnvironmentCreator extends AbstractEnvironmentCreator {

  @Override
  protected String getElementName() {
    return "windows8"; //$NON-NLS-1$
  }

  @Override
  protected boolean isDeprecated() {
    return false;
  }
}
