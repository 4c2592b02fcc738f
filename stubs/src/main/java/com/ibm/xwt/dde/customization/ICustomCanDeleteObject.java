/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;

/** Asked by the editor before it offers to delete an element. */
public interface ICustomCanDeleteObject {
    boolean canDelete(Element element, IEditorPart editorPart);
}
