package com.ralsalor.studio.plugin.wizards.newskin.helper;

import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds a skin to an environment of an application: its folder, named like the skin, and a
 * skin element under the environment's skins element in the application descriptor.
 */
public class SkinHelper {

    /**
     * A skin name is the environment name, a dot and a suffix of letters, digits, '_', '-' or '.',
     * not ending with a dot, and names no skin or resource of the application yet.
     */
    public static IStatus validateSkinName(IFolder applicationFolder, String environment, String name) {
        if (!name.startsWith(environment + ".") || !name.matches("[A-Za-z0-9_.\\-]+") || name.endsWith(".")) { //$NON-NLS-1$
            return new Status(IStatus.ERROR, EnvironmentHelper.PLUGIN_ID, "Invalid skin name: " + name);
        }
        if (applicationFolder.getFolder(name).exists() || applicationFolder.getFile(name).exists()) {
            return new Status(IStatus.ERROR, EnvironmentHelper.PLUGIN_ID, "The application already has " + name);
        }
        try {
            NodeList skins = EnvironmentHelper.readDescriptor(applicationFolder).getElementsByTagNameNS("*", "skin"); //$NON-NLS-1$
            for (int i = 0; i < skins.getLength(); i++) {
                if (name.equals(((Element) skins.item(i)).getAttribute("name"))) { //$NON-NLS-1$
                    return new Status(IStatus.ERROR, EnvironmentHelper.PLUGIN_ID, "The application already has the skin " + name);
                }
            }
        } catch (Exception e) {
            return new Status(IStatus.ERROR, EnvironmentHelper.PLUGIN_ID, e.getMessage(), e);
        }
        return Status.OK_STATUS;
    }

    /** Does nothing when the environment is not in the descriptor. */
    public static void createSkin(IFolder applicationFolder, String environmentDisplayName, String name) {
        String environment = EnvironmentHelper.getElementName(environmentDisplayName);
        try {
            Document document = EnvironmentHelper.readDescriptor(applicationFolder);
            Element environmentElement = environment == null ? null
                : EnvironmentHelper.findChild(document.getDocumentElement(), environment);
            if (environmentElement == null) {
                return;
            }
            Element skins = EnvironmentHelper.findChild(environmentElement, "skins"); //$NON-NLS-1$
            if (skins == null) {
                skins = (Element) environmentElement.appendChild(EnvironmentHelper.createElement(environmentElement, "skins")); //$NON-NLS-1$
            }
            Element skin = EnvironmentHelper.createElement(environmentElement, "skin"); //$NON-NLS-1$
            skin.setAttribute("name", name); //$NON-NLS-1$
            skins.appendChild(skin);
            IFolder skinFolder = applicationFolder.getFolder(name);
            if (!skinFolder.exists()) {
                skinFolder.create(true, true, null);
            }
            EnvironmentHelper.writeDescriptor(applicationFolder, document);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the skin " + name, e);
        }
    }
}
