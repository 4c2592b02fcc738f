/*
 * Stand-in for the descriptor editor (DDE) part that hosts the Studio's editor customizations; no
 * registry serves it. It holds a real descriptor file and its DOM, shows the elements in a tree, and
 * serves only the members that 008_editors and the stand-in launcher call. Like the host, it reloads
 * the DOM when the file was changed on disk by someone else.
 */
package com.ibm.xwt.dde.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DDEMultiPageEditorPart extends EditorPart {

    private IFile file;
    private byte[] loaded;
    private Document document;
    private boolean dirty;
    private Element selection;
    private Tree tree;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        file = ((IFileEditorInput) input).getFile();
        try {
            reloadIfChanged();
        } catch (Exception e) {
            throw new PartInitException("cannot read " + file.getFullPath(), e);
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        tree = new Tree(parent, SWT.BORDER | SWT.SINGLE);
        tree.addListener(SWT.Selection, e -> selection = (Element) e.item.getData());
        refresh();
    }

    public Element getDocumentElement() {
        reloadIfChanged();
        return document.getDocumentElement();
    }

    public Element getSelection() {
        return selection;
    }

    public void setSelection(Element element) {
        reloadIfChanged();
        selection = element;
        refresh();
    }

    /** Selects the element at the path from the document, with namespaces as "prefix=uri". */
    public void setSelection(String path, String namespaces) {
        reloadIfChanged();
        String[] mapping = namespaces.split("=", 2);
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return prefix.equals(mapping[0]) ? mapping[1] : null;
            }

            public String getPrefix(String uri) {
                return null;
            }

            public java.util.Iterator<String> getPrefixes(String uri) {
                return null;
            }
        });
        try {
            Node node = (Node) xpath.evaluate(path, document, XPathConstants.NODE);
            if (node instanceof Element) {
                setSelection((Element) node);
            }
        } catch (javax.xml.xpath.XPathExpressionException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The host's part after a change of the DOM: mark it dirty and show it again. */
    public void markDirty() {
        dirty = true;
        refresh();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            file.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, monitor);
            loaded = out.toByteArray();
            dirty = false;
        } catch (Exception e) {
            throw new IllegalStateException("cannot save " + file.getFullPath(), e);
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        tree.setFocus();
    }

    private void reloadIfChanged() {
        try {
            byte[] bytes;
            try (InputStream in = file.getContents()) {
                bytes = in.readAllBytes();
            }
            if (!Arrays.equals(bytes, loaded) && !dirty) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
                loaded = bytes;
                selection = null;
                refresh();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file.getFullPath(), e);
        }
    }

    private void refresh() {
        if (tree == null || tree.isDisposed()) {
            return;
        }
        tree.removeAll();
        TreeItem root = new TreeItem(tree, SWT.NONE);
        fill(root, document.getDocumentElement());
        expand(root);
    }

    private void expand(TreeItem item) {
        item.setExpanded(true);
        for (TreeItem child : item.getItems()) {
            expand(child);
        }
    }

    private void fill(TreeItem item, Element element) {
        String name = element.getAttribute("name");
        String text = element.getChildNodes().getLength() == 1 ? element.getTextContent().trim() : "";
        item.setText(element.getLocalName() + (name.isEmpty() ? "" : " " + name) + (text.isEmpty() ? "" : ": " + text));
        item.setData(element);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                fill(new TreeItem(item, SWT.NONE), (Element) child);
            }
        }
        if (element == selection) {
            tree.setSelection(item);
        }
    }
}
