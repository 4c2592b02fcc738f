/*
 * Drives the descriptor editor's customizations through a real SWT display and checks the results
 * in three places: the descriptor on disk, the application folders, and the editor's DOM. Each
 * test copies the fixture workspace into its own temporary directory and opens the editor in a new
 * shell. Dialogs block the call that opens them, so each answer is queued beforehand with
 * onDialog, which polls the display for the dialog and presses its buttons. waitFor pumps events
 * until a delayed selection appears. find, button and press locate and trigger controls by type
 * and label.
 */
package com.ibm.ralsalor.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ralsalor.editors.nls.Messages;
import com.ibm.xwt.dde.editor.DDEMultiPageEditorPart;
import com.ibm.xwt.dde.validation.DDESourceValidator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import standin.eclipse.DescriptorEditorLauncher;

/**
 * The customizations run in the stand-in editor host, on a copy of the test workspace,
 * with the dialogs answered as a user would.
 */
class DescriptorEditorTest {

    /**
     * Relative to the copied workspace; used both to open the editor and to read the saved file
     * back.
     */
    private static final String DESCRIPTOR = "proj/apps/app/application-descriptor.xml";

    /**
     * A new directory per test, so files created or deleted by one test never reach another.
     */
    @TempDir
    Path workspace;

    /**
     * Set by open() and disposed after each test, which also closes the editor it hosts.
     */
    private Shell shell;

    private static boolean ownDisplay;

    @BeforeAll
    static void display() {
        // Captured before any Display.getDefault() call, because that call creates a display when
        // the thread has none.
        ownDisplay = Display.getCurrent() == null;
    }

    @AfterAll
    static void disposeDisplay() {
        // Only a display created during these tests is disposed; one that existed beforehand is
        // left to its owner.
        if (ownDisplay && Display.getCurrent() != null) {
            Display.getCurrent().dispose();
        }
    }

    private DDEMultiPageEditorPart open(String descriptor) throws Exception {
        Path source = Path.of("src/test/resources/editors/ws");
        // Files.walk lists a directory before its contents, so each folder exists before files are
        // copied into it. The first path is the source itself: its relative path is empty, so it
        // resolves to the workspace root, which createDirectories accepts.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = workspace.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        // The editor is created inside the shell before the shell is opened.
        DDEMultiPageEditorPart editor = DescriptorEditorLauncher.open(shell, workspace.toFile(), descriptor);
        shell.open();
        return editor;
    }

    @AfterEach
    void close() {
        if (shell != null) {
            shell.dispose();
        }
    }

    private String descriptor() throws IOException {
        // Reads the file on disk, so it shows only what the editor has saved or written, not
        // unsaved DOM edits.
        return Files.readString(workspace.resolve(DESCRIPTOR));
    }

    private File app(String name) {
        return workspace.resolve("proj/apps/app").resolve(name).toFile();
    }

    private static Element child(Element parent, String localName) {
        // Matches in any namespace and at any depth; returns the first in document order, or null
        // when there is none.
        var nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /** Runs the action on the next dialog that opens over the editor. */
    private void onDialog(Consumer<Shell> action) {
        Display display = Display.getDefault();
        // Must be scheduled before the call that opens the dialog; the dialog's own event loop
        // then runs this timer.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    // The editor's shell and hidden shells are skipped. A JFace Window stores
                    // itself as its shell's data, which marks the dialog.
                    if (dialog != shell && dialog.isVisible() && dialog.getData() instanceof Window) {
                        action.accept(dialog);
                        return;
                    }
                }
                // No dialog yet, so check again in 100 ms. Polling stops after the first dialog is
                // handled, so each onDialog answers exactly one.
                display.timerExec(100, this);
            }
        });
    }

    private static boolean selected(DDEMultiPageEditorPart editor, String localName) {
        // True only when the editor's selection is an element with that local name.
        return editor.getSelection() != null && editor.getSelection().getLocalName().equals(localName);
    }

    /**
     * Gives up silently after 5 s, leaving the failure to the caller's assertions. It sleeps 10 ms
     * only when no event was waiting, and an interrupt ends the wait early.
     */
    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Depth-first, parent before children, so index positions follow the dialog's layout: get(0)
     * and get(1) in the skin test rely on this.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control control : parent.getChildren()) {
            if (type.isInstance(control)) {
                found.add(type.cast(control));
            }
            if (control instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    private static Button button(Shell dialog, String text) {
        // Mnemonic markers are stripped, so "&Yes" matches "Yes". get() throws if no button has
        // that label.
        return find(dialog, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst().get();
    }

    private static void press(Shell dialog, String text) {
        // Fires the selection listeners directly instead of simulating a mouse click.
        button(dialog, text).notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void addEnvironmentAndDeprecatedOneOnNo() throws Exception {
        DDEMultiPageEditorPart editor = open(DESCRIPTOR);
        DescriptorEditorLauncher.addEnvironment(editor, "android");
        // The new element is selected later than the add call returns, so the test waits before
        // checking the folder, file and selection.
        waitFor(() -> selected(editor, "android"));
        assertTrue(app("android").isDirectory());
        assertTrue(descriptor().contains("<android/>"));
        assertEquals("android", editor.getSelection().getLocalName());

        // Answering No to the dialog raised for "vista" must leave neither a folder nor a
        // descriptor entry.
        onDialog(dialog -> press(dialog, "No"));
        DescriptorEditorLauncher.addEnvironment(editor, "vista");
        assertFalse(app("vista").exists());
        assertFalse(descriptor().contains("vista"));
    }

    @Test
    void deleteEnvironmentWithAndWithoutItsFolder() throws Exception {
        DDEMultiPageEditorPart editor = open(DESCRIPTOR);
        // Yes without the confirmation checkbox removes the element but keeps its folder.
        onDialog(dialog -> press(dialog, "Yes"));
        assertTrue(DescriptorEditorLauncher.delete(editor, child(editor.getDocumentElement(), "iphone")));
        editor.doSave(null);
        assertFalse(descriptor().contains("iphone"));
        assertTrue(app("iphone").isDirectory());

        DescriptorEditorLauncher.addEnvironment(editor, "windowsPhone8");
        waitFor(() -> selected(editor, "windowsPhone8"));
        // The folder name is lower case although the element is "windowsPhone8".
        assertTrue(app("windowsphone8").isDirectory());
        onDialog(dialog -> {
            // Checking the confirmation box before Yes makes the delete remove the folder as well.
            button(dialog, Messages.DELETE_ENVIRONMENT_DIALOG_CONFIRMATION).setSelection(true);
            press(dialog, "Yes");
        });
        assertTrue(DescriptorEditorLauncher.delete(editor, editor.getSelection()));
        editor.doSave(null);
        assertFalse(descriptor().contains("windowsPhone8"));
        assertFalse(app("windowsphone8").exists());
    }

    @Test
    void newSkinRefusesBadNamesAndCreatesGoodOne() throws Exception {
        DDEMultiPageEditorPart editor = open(DESCRIPTOR);
        List<String> errors = new ArrayList<>();
        onDialog(dialog -> {
            // The first text field is the name input, prefilled with the environment prefix. The
            // second, read below, shows the error message.
            Text input = find(dialog, Text.class).get(0);
            assertEquals("iphone.", input.getText());
            // Each name records "message|OK enabled": wrong prefix, empty suffix, an invalid name,
            // then a valid one with no message and OK enabled.
            for (String name : new String[] { "android.tablet", "iphone.", "iphone.default", "iphone.tablet" }) {
                input.setText(name);
                errors.add(find(dialog, Text.class).get(1).getText().trim() + "|" + button(dialog, "OK").isEnabled());
            }
            press(dialog, "OK");
        });
        DescriptorEditorLauncher.newSkin(editor, child(editor.getDocumentElement(), "iphone"));
        assertEquals(List.of(Messages.ADD_SKIN_PREFIX + "|false", Messages.ADD_SKIN_SUFFIX + "|false",
            Messages.INVALID_SKIN_NAME + "|false", "|true"), errors);
        waitFor(() -> selected(editor, "skin"));
        // The skin folder and the descriptor entry both use the full name the dialog accepted.
        assertTrue(app("iphone.tablet").isDirectory());
        assertTrue(descriptor().contains("<skin name=\"iphone.tablet\"/>"));
        assertEquals("iphone.tablet", editor.getSelection().getAttribute("name"));
    }

    @Test
    void builtInLoginModulesAndRealmsAreReadOnly() throws Exception {
        DDEMultiPageEditorPart editor = open("proj/server/conf/authenticationConfig.xml");
        for (String item : new String[] { "loginModule", "realm" }) {
            // The live NodeList is copied first, because deleting elements while walking it would
            // shift the remaining items.
            var nodes = editor.getDocumentElement().getElementsByTagNameNS("*", item);
            List<Element> elements = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                elements.add((Element) nodes.item(i));
            }
            String title = item.equals("realm") ? Messages.REALM_DETAIL_SECTION_TITLE : Messages.LOGIN_MODILE_DETAIL_SECTION_TITLE;
            for (Element element : elements) {
                // Fixture elements whose name starts with "My" are the custom ones; all others are
                // treated as built in.
                boolean builtIn = !element.getAttribute("name").startsWith("My");
                String details = DescriptorEditorLauncher.describe(editor, element);
                // Built-in entries show the section title and are read-only. Custom ones show the
                // item name and are editable, and only they can be deleted.
                assertEquals(builtIn, details.startsWith(title + "\nread-only, cannot be deleted"), details);
                assertEquals(!builtIn, details.equals(item + "\neditable, can be deleted"), details);
                assertEquals(!builtIn, DescriptorEditorLauncher.delete(editor, element));
            }
        }
    }

    @Test
    void fileValidatorFindsFilesNextToTheDescriptor() throws Exception {
        DDEMultiPageEditorPart editor = open(DESCRIPTOR);
        // With the fixture's own paths, nothing is reported.
        assertEquals(List.of(), DescriptorEditorLauncher.validateFiles(editor));
        child(editor.getDocumentElement(), "mainFile").setTextContent("common/index.html");
        child(editor.getDocumentElement(), "thumbnailImage").setTextContent("images/thumbnail.png");
        // Each report has the form "element path: message" and names a path that does not exist
        // next to the descriptor.
        assertEquals(List.of("mainFile common/index.html: " + Messages.RESOURCE_NOT_FOUND,
            "thumbnailImage images/thumbnail.png: " + Messages.RESOURCE_NOT_FOUND), DescriptorEditorLauncher.validateFiles(editor));
    }

    /** Expands the whole tree of the picker, as a user would, and returns the labels it shows. */
    private static Set<String> expandAll(Tree tree, TreeItem[] items) {
        Set<String> labels = new HashSet<>();
        for (TreeItem item : items) {
            labels.add(item.getText());
            Event expand = new Event();
            expand.item = item;
            // Expand is sent before setExpanded, since setExpanded does not fire the event and a
            // lazy tree adds children only in its expand handler.
            tree.notifyListeners(SWT.Expand, expand);
            item.setExpanded(true);
            labels.addAll(expandAll(tree, item.getItems()));
        }
        return labels;
    }

    private static void choose(Shell dialog, Set<String> shown, List<Boolean> okEnabled, String... labels) {
        Tree tree = find(dialog, Tree.class).get(0);
        // Everything is expanded first, both to record what the picker offers and so that find can
        // reach nested items.
        shown.addAll(expandAll(tree, tree.getItems()));
        for (String name : labels) {
            TreeItem item = find(tree.getItems(), name);
            tree.setSelection(item);
            Event select = new Event();
            select.item = item;
            // setSelection does not notify listeners, so the selection event is sent by hand
            // before reading the OK state.
            tree.notifyListeners(SWT.Selection, select);
            okEnabled.add(button(dialog, "OK").isEnabled());
        }
        press(dialog, "OK");
    }

    /**
     * Depth-first; returns the first item with that label, or null. It sees only items that
     * already exist, hence the prior expansion.
     */
    private static TreeItem find(TreeItem[] items, String label) {
        for (TreeItem item : items) {
            TreeItem found = item.getText().equals(label) ? item : find(item.getItems(), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void browseShowsOnlyValidFilesAndReturnsRelativePath() throws Exception {
        DDEMultiPageEditorPart editor = open(DESCRIPTOR);
        Set<String> shown = new HashSet<>();
        List<Boolean> okEnabled = new ArrayList<>();
        onDialog(dialog -> choose(dialog, shown, okEnabled, "index.html"));
        assertEquals("index.html",
            DescriptorEditorLauncher.browse(editor, child(editor.getDocumentElement(), "mainFile")));
        // The main-file picker offers only index.html, and OK is enabled once it is selected.
        assertEquals(Set.of("index.html"), shown);
        assertEquals(List.of(true), okEnabled);

        shown.clear();
        okEnabled.clear();
        onDialog(dialog -> choose(dialog, shown, okEnabled, "common", "thumbnail.png"));
        assertEquals("common/images/thumbnail.png",
            DescriptorEditorLauncher.browse(editor, child(editor.getDocumentElement(), "thumbnailImage")));
        assertEquals(Set.of("common", "images", "thumbnail.png"), shown);
        // Selecting the folder "common" leaves OK disabled; selecting the file enables it. The
        // result is the file's path relative to the application folder.
        assertEquals(List.of(false, true), okEnabled);
        // The chosen paths are the ones FileValidator reads.
        assertEquals(List.of(), DescriptorEditorLauncher.validateFiles(editor));

        onDialog(dialog -> press(dialog, "Cancel"));
        // Cancel returns null and leaves the value set by the first browse untouched.
        assertNull(DescriptorEditorLauncher.browse(editor, child(editor.getDocumentElement(), "mainFile")));
        assertEquals("index.html", child(editor.getDocumentElement(), "mainFile").getTextContent());
    }

    @Test
    void eachSourceValidatorGivesItsId() throws Exception {
        // Each name is expanded by convention into a source validator class and a validator class
        // in the validation package, loaded by reflection.
        String[] names = { "Adapter", "ApplicationDescriptor", "AuthenticationConfiguration", "NativeAndroidDescriptor",
            "NativeIOSDescriptor", "NativeJavaMEDescriptor", "ShellDescriptor" };
        Set<String> ids = new HashSet<>();
        for (String name : names) {
            DDESourceValidator validator = (DDESourceValidator) Class.forName(
                "com.ibm.ralsalor.editors.validation." + name + "SourceValidator").getConstructor().newInstance();
            String id = validator.getValidatorID();
            assertTrue(id.startsWith("com.ibm.ralsalor.editors.") && id.endsWith("_validator"), id);
            ids.add(id);
            // Only checks that the matching validator class exists and has a public no-argument
            // constructor that runs.
            Class.forName("com.ibm.ralsalor.editors.validation." + name + "Validator").getConstructor().newInstance();
        }
        // Seven names giving seven entries in the set means no two validators share an id.
        assertEquals(names.length, ids.size());
    }
}
