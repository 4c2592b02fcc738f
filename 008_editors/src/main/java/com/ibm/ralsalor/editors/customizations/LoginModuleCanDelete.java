/*
 * Prevents deletion of elements whose "name" attribute is WeakDummy, StrongDummy or requireLogin;
 * all other elements can be deleted. Only the name is compared and the element's local name is not
 * checked, so any element carrying one of these names is protected.
 */
package com.ibm.ralsalor.editors.customizations;

import com.ibm.xwt.dde.customization.ICustomCanDeleteObject;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;

/**
 * This class is responsible to disable authenticators
 *
 */
public class LoginModuleCanDelete implements ICustomCanDeleteObject {

    public boolean canDelete(Element element, IEditorPart editorPart) {
        String attribute = element.getAttribute("name");
        
        if ("WeakDummy".equals(attribute) || "StrongDummy".equals(attribute) || "requireLogin".equals(attribute)) {
            return false;
        }
        return true;
    }

}
