/*
 * Decides whether an editor item is shown disabled. It reads the local name and the "name"
 * attribute of the context element. Three named loginModule elements and three named realm
 * elements come back disabled, and everything else stays enabled. The same two name lists are
 * repeated in LoginModuleCanDelete, RealmCanDelete and ReadOnlySectionLabel, so a change to one
 * list must be made in all of them.
 */
package com.ibm.ralsalor.editors.customizations;

import com.ibm.xwt.dde.customization.ICustomShouldItemDisableObject;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible to disable authenticators
 *
 */
public class Disable implements ICustomShouldItemDisableObject {

    public boolean getDisabled(String nodeName, Node element, Element context, IResource resource) {
        if (null != context) {
            String lName = context.getLocalName();
            String attribute = context.getAttribute("name");
            
            // A loginModule name is never checked against the realm list, or the other way round;
            // for example, a loginModule named PersistentCookie stays enabled.
            if ("loginModule".equals(lName)) {
                if ("WeakDummy".equals(attribute) || "StrongDummy".equals(attribute) || "requireLogin".equals(attribute))
                    return true;
            } else if ("realm".equals(lName)) {
                if ("PersistentCookie".equals(attribute) || "SampleAppRealm".equals(attribute) || "RalsalorConsole".equals(attribute)) {
                    return true;
                }
            }
        }
        // A null context, an element with any other local name, or a name outside both lists all
        // fall through to enabled.
        return false;
    }

}
