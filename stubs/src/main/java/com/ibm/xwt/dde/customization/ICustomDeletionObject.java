/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;

/** Called by the editor when the user deletes an element; true when the element was removed. */
public interface ICustomDeletionObject {
    boolean delete(Element element, IEditorPart editorPart);
}
