/*
 * Stand-in for the descriptor-editor framework (DDE) that hosts the Studio's editor customizations;
 * no registry serves it. Only the members that 008_editors calls.
 */
package com.ibm.xwt.dde.customization;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;

/** Called by the editor when the user adds an element; a null result means the object did the work. */
public interface ICustomCreationObject {
    Element create(Element insertedElement, IEditorPart editorPart);
}
