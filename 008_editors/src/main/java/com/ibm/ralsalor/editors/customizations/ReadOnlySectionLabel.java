/*
 * Supplies a replacement detail-section title for the same fixed loginModule and realm names that
 * Disable disables. Login modules get LOGIN_MODILE_DETAIL_SECTION_TITLE and realms get
 * REALM_DETAIL_SECTION_TITLE. A null element, or any other element or name, yields null.
 */
package com.ibm.ralsalor.editors.customizations;

import com.ibm.ralsalor.editors.nls.Messages;
import com.ibm.xwt.dde.customization.ICustomLabelObject;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;

/**
 * This class is to add an extra text on dummies
 *
 */
public class ReadOnlySectionLabel implements ICustomLabelObject {

    public String getLabel(Element element, IResource file) {
        if (null != element) {
            String lName = element.getLocalName();
            String attribute = element.getAttribute("name");
            
            // Each name list is checked only under its own element name, so the two titles never
            // mix.
            if ("loginModule".equals(lName)) {
                if ("WeakDummy".equals(attribute) || "StrongDummy".equals(attribute) || "requireLogin".equals(attribute)) {
                    return Messages.LOGIN_MODILE_DETAIL_SECTION_TITLE;
                }
            } else if ("realm".equals(lName)) {
                if ("PersistentCookie".equals(attribute) || "SampleAppRealm".equals(attribute) || "RalsalorConsole".equals(attribute)) {
                    return Messages.REALM_DETAIL_SECTION_TITLE;
                }
            }
        }
        return null;
    }

}
