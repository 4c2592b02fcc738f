/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;

/** Gives the editor an extra label for an element; null for none. */
public interface ICustomLabelObject {
    String getLabel(Element element, IResource file);
}
