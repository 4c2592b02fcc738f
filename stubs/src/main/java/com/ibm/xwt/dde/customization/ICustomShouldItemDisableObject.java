/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Asked by the editor whether the detail item of a node is shown read-only. */
public interface ICustomShouldItemDisableObject {
    boolean getDisabled(String nodeName, Node element, Element context, IResource resource);
}
