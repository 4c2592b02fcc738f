/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Behind an item's button: returns the new value of the item, or null to keep the old one. */
public interface IAdvancedCustomizationObject {
    String invoke(String previousValue, Node contextNode, Element element, IEditorPart editorPart);
}
