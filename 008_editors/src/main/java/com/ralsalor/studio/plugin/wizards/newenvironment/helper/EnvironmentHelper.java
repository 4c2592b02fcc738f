package com.ralsalor.studio.plugin.wizards.newenvironment.helper;

import com.ibm.ralsalor.editors.customizations.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adds an environment to an application: its folder, named by the lowercased element name, and its
 * element under the root of the application descriptor.
 */
public class EnvironmentHelper {

    public static final String PLUGIN_ID = "com.ralsalor.studio.plugin"; //$NON-NLS-1$

    public static final String DESCRIPTOR_FILE_NAME = "application-descriptor.xml"; //$NON-NLS-1$

    /** The descriptor element names of the environments that Utils names. */
    private static final String[] ENVIRONMENTS = { "air", "android", "blackberry", "blackberry10", "dashboard", //$NON-NLS-1$
        "embedded", "facebook", "igoogle", "ipad", "iphone", "mobilewebapp", "vista", "windowsPhone", //$NON-NLS-1$
        "windowsPhone8", "windows8", "desktopbrowser" }; //$NON-NLS-1$

    /**
     * Error when the display name is unknown, the environment is already in the descriptor, or the
     * descriptor cannot be read or written.
     */
    public static IStatus createEnvironment(IFolder applicationFolder, String displayName) {
        String elementName = getElementName(displayName);
        if (elementName == null) {
            return new Status(IStatus.ERROR, PLUGIN_ID, "Unknown environment: " + displayName);
        }
        try {
            Document document = readDescriptor(applicationFolder);
            Element application = document.getDocumentElement();
            if (findChild(application, elementName) != null) {
                return new Status(IStatus.ERROR, PLUGIN_ID, "The application already has the environment " + displayName);
            }
            application.appendChild(createElement(application, elementName));
            IFolder environmentFolder = applicationFolder.getFolder(elementName.toLowerCase());
            if (!environmentFolder.exists()) {
                environmentFolder.create(true, true, null);
            }
            writeDescriptor(applicationFolder, document);
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
        }
    }

    /** The element name of an environment display name, null for an unknown one. */
    public static String getElementName(String displayName) {
        for (String environment : ENVIRONMENTS) {
            if (Utils.getEnvironmentDisplayName(environment).equals(displayName)) {
                return environment;
            }
        }
        return null;
    }

    /** The child element of the given local name, or null. */
    public static Element findChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /** A new element in the namespace and with the prefix of the given one. */
    public static Element createElement(Element sibling, String localName) {
        String prefix = sibling.getPrefix();
        return sibling.getOwnerDocument().createElementNS(sibling.getNamespaceURI(),
            prefix == null ? localName : prefix + ":" + localName);
    }

    public static Document readDescriptor(IFolder applicationFolder) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream in = applicationFolder.getFile(DESCRIPTOR_FILE_NAME).getContents()) {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    public static void writeDescriptor(IFolder applicationFolder, Document document) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
        transformer.transform(new DOMSource(document), new StreamResult(out));
        IFile descriptor = applicationFolder.getFile(DESCRIPTOR_FILE_NAME);
        descriptor.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, null);
    }
}
