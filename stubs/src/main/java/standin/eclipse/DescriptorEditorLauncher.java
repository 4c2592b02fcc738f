/*
 * Stand-in for the descriptor-editor host's part (the Studio's DDE editor in the Eclipse IDE): opens
 * an application descriptor of a workspace folder in the stand-in editor, in a real SWT window, and
 * calls the customization classes of 008_editors by name, as the host does from its customization
 * file. Usage: DescriptorEditorLauncher <workspace folder> <descriptor path in the workspace>,
 * e.g. /tmp/ws proj/apps/app/application-descriptor.xml.
 */
package standin.eclipse;

import com.ibm.ralsalor.editors.customizations.Utils;
import com.ibm.xwt.dde.customization.IAdvancedCustomizationObject;
import com.ibm.xwt.dde.customization.ICustomCanDeleteObject;
import com.ibm.xwt.dde.customization.ICustomCreationObject;
import com.ibm.xwt.dde.customization.ICustomDeletionObject;
import com.ibm.xwt.dde.customization.ICustomItemValidationObject;
import com.ibm.xwt.dde.customization.ICustomLabelObject;
import com.ibm.xwt.dde.customization.ICustomShouldItemDisableObject;
import com.ibm.xwt.dde.customization.ValidationMessage;
import com.ibm.xwt.dde.editor.DDEMultiPageEditorPart;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;

public class DescriptorEditorLauncher {

    private static final String PACKAGE = "com.ibm.ralsalor.editors.customizations.";

    /** The host's customization file: environment element to creation class. */
    public static final Map<String, String> CREATORS = new LinkedHashMap<>();
    static {
        String[][] creators = { { "air", "AdobeAir" }, { "android", "Android" }, { "blackberry", "BlackBerry" },
            { "blackberry10", "BlackBerry10" }, { "dashboard", "Dashboard" }, { "desktopbrowser", "DesktopBrowser" },
            { "embedded", "Embedded" }, { "facebook", "Facebook" }, { "igoogle", "IGoogle" }, { "ipad", "IPad" },
            { "iphone", "IPhone" }, { "mobilewebapp", "MobileWebApp" }, { "vista", "Vista" },
            { "windows8", "Windows8" }, { "windowsPhone", "WindowsPhone" }, { "windowsPhone8", "WindowsPhone8" } };
        for (String[] creator : creators) {
            CREATORS.put(creator[0], PACKAGE + "environments." + creator[1] + "EnvironmentCreator");
        }
    }

    public static void main(String[] args) throws Exception {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Descriptor editor (stand-in host): " + args[1]);
        shell.setLayout(new FillLayout());
        DDEMultiPageEditorPart editor = open(shell, new File(args[0]), args[1]);
        shell.setSize(900, 600);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        editor.dispose();
        display.dispose();
    }

    /** Opens the descriptor in the stand-in editor, with the host's buttons beside it. */
    public static DDEMultiPageEditorPart open(Shell shell, File workspace, String descriptorPath) throws PartInitException {
        WorkbenchStandIn.install();
        IFile file = FolderWorkspace.open(workspace).getFile(IPath.fromPortableString(descriptorPath));
        DDEMultiPageEditorPart editor = new DDEMultiPageEditorPart();
        editor.init(site(shell), new FileEditorInput(file));
        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        editor.createPartControl(sash);
        Composite side = new Composite(sash, SWT.NONE);
        side.setLayout(new GridLayout(2, false));
        Label details = new Label(side, SWT.WRAP);
        details.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        Combo environments = new Combo(side, SWT.READ_ONLY);
        environments.setItems(CREATORS.keySet().toArray(new String[0]));
        environments.select(0);
        button(side, "Add environment", () -> addEnvironment(editor, environments.getText()));
        button(side, "Delete", () -> delete(editor, editor.getSelection()));
        button(side, "New skin", () -> newSkin(editor, editor.getSelection()));
        button(side, "Browse...", () -> browse(editor, editor.getSelection()));
        button(side, "Validate files", () -> details.setText(String.join("\n", validateFiles(editor))));
        button(side, "Save", () -> editor.doSave(null));
        sash.setWeights(2, 1);
        Tree tree = (Tree) sash.getChildren()[0];
        tree.addListener(SWT.Selection, e -> {
            details.setText(describe(editor, editor.getSelection()));
            side.layout();
        });
        return editor;
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * The editor site is a proxy that answers only getShell, getId, hashCode and equals, and
     * throws UnsupportedOperationException for every other method. A site that the Eclipse
     * workbench gives an editor also serves calls such as getPage, getWorkbenchWindow and
     * getActionBars.
     */
    private static IEditorSite site(Shell shell) {
        return (IEditorSite) Proxy.newProxyInstance(DescriptorEditorLauncher.class.getClassLoader(),
            new Class<?>[] { IEditorSite.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getShell":
                    return shell;
                case "getId":
                    return "com.ibm.xwt.dde.editor";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    throw new UnsupportedOperationException(method.getName() + " is not served by the host stand-in");
                }
            });
    }

    @SuppressWarnings("unchecked")
    private static <T> T customization(String className) {
        try {
            return (T) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    /** The host inserts a new environment element: its creation class does the work. */
    public static void addEnvironment(DDEMultiPageEditorPart editor, String environment) {
        Element application = editor.getDocumentElement();
        Element inserted = application.getOwnerDocument().createElementNS(application.getNamespaceURI(), environment);
        Element created = ((ICustomCreationObject) customization(CREATORS.get(environment))).create(inserted, editor);
        if (created != null) {
            application.appendChild(created);
            editor.markDirty();
        }
    }

    /** Environments go through their deletion class; login modules and realms are asked first. */
    public static boolean delete(DDEMultiPageEditorPart editor, Element element) {
        if (element == null || element.getParentNode() == element.getOwnerDocument()) {
            return false;
        }
        boolean deleted;
        if (element.getParentNode() == editor.getDocumentElement() && Utils.getEnvironmentDisplayName(element.getLocalName()) != null) {
            deleted = ((ICustomDeletionObject) customization(PACKAGE + "environments.DeleteEnvironmentHandler")).delete(element, editor);
        } else if (!canDelete(editor, element)) {
            return false;
        } else {
            element.getParentNode().removeChild(element);
            deleted = true;
        }
        if (deleted) {
            editor.markDirty();
        }
        return deleted;
    }

    public static boolean canDelete(DDEMultiPageEditorPart editor, Element element) {
        String className = "loginModule".equals(element.getLocalName()) ? "LoginModuleCanDelete"
            : "realm".equals(element.getLocalName()) ? "RealmCanDelete" : null;
        return className == null || ((ICustomCanDeleteObject) customization(PACKAGE + className)).canDelete(element, editor);
    }

    /** On an environment or its skins element. */
    public static void newSkin(DDEMultiPageEditorPart editor, Element element) {
        if (element != null && ("skins".equals(element.getLocalName()) || Utils.getEnvironmentDisplayName(element.getLocalName()) != null)) {
            ((ICustomCreationObject) customization(PACKAGE + "SkinCreation")).create(element, editor);
        }
    }

    /** The section title and read-only state the editor shows for an element. */
    public static String describe(DDEMultiPageEditorPart editor, Element element) {
        if (element == null) {
            return "";
        }
        IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
        String label = ((ICustomLabelObject) customization(PACKAGE + "ReadOnlySectionLabel")).getLabel(element, file);
        boolean disabled = ((ICustomShouldItemDisableObject) customization(PACKAGE + "Disable"))
            .getDisabled(element.getLocalName(), element, element, file);
        return (label == null ? element.getLocalName() : label) + (disabled ? "\nread-only" : "\neditable")
            + (canDelete(editor, element) ? ", can be deleted" : ", cannot be deleted");
    }

    /** The button beside a mainFile or thumbnailImage item: a picker sets its value. */
    public static String browse(DDEMultiPageEditorPart editor, Element element) {
        String className = element == null ? null : "mainFile".equals(element.getLocalName()) ? "MainFileBrowse"
            : "thumbnailImage".equals(element.getLocalName()) ? "ThumbnailImageBrowse" : null;
        if (className == null) {
            return null;
        }
        String value = ((IAdvancedCustomizationObject) customization(PACKAGE + className))
            .invoke(element.getTextContent().trim(), element, (Element) element.getParentNode(), editor);
        if (value != null) {
            element.setTextContent(value);
            editor.markDirty();
        }
        return value;
    }

    /** The item validation of every mainFile and thumbnailImage value; one line per problem. */
    public static List<String> validateFiles(DDEMultiPageEditorPart editor) {
        List<String> problems = new ArrayList<>();
        IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
        ICustomItemValidationObject validator = customization(PACKAGE + "FileValidator");
        for (String item : new String[] { "mainFile", "thumbnailImage" }) {
            var nodes = editor.getDocumentElement().getElementsByTagNameNS("*", item);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                ValidationMessage message = validator.validate(element.getTextContent().trim(), element,
                    (Element) element.getParentNode(), file);
                if (message != null) {
                    problems.add(item + " " + element.getTextContent().trim() + ": " + message.getMessage());
                }
            }
        }
        return problems;
    }
}
