/*
 * Stand-in for the Eclipse workspace (org.eclipse.core.resources at run time) over a real folder.
 * The real workspace needs a started Eclipse platform (OSGi, instance location), which the editor
 * host gives and which cannot be started here; the workspace API itself (IFile, IFolder, ...) is the
 * real one from Maven. Each resource is a proxy of those interfaces over a file or folder below the
 * workspace folder: the first path segment is the project. Only the members that 008_editors, its
 * helpers and the JFace/workbench dialogs call are served (folders are created, files only written);
 * others throw.
 */
package standin.eclipse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FolderWorkspace extends Workspace {

    private static File location;
    private static IWorkspaceRoot root;

    /**
     * Makes the folder the workspace that ResourcesPlugin.getWorkspace() hands out, and returns its
     * root. The real workspace cannot be built without the platform, so the instance is allocated
     * without running its constructor; only getRoot() is served.
     */
    public static IWorkspaceRoot open(File folder) {
        try {
            location = folder.getAbsoluteFile();
            root = (IWorkspaceRoot) resource(IPath.ROOT, IResource.ROOT);
            Object workspace = WorkbenchStandIn.allocate(FolderWorkspace.class);
            Class<?> customizerClass = Class.forName(ResourcesPlugin.class.getName() + "$WorkspaceInitCustomizer");
            ResourcesPlugin plugin = new ResourcesPlugin();
            Object customizer = WorkbenchStandIn.allocate(customizerClass);
            WorkbenchStandIn.set(customizerClass, customizer, "workspace", workspace);
            WorkbenchStandIn.set(ResourcesPlugin.class, plugin, "workspaceInitCustomizer", customizer);
            WorkbenchStandIn.set(ResourcesPlugin.class, null, "plugin", plugin);
            return root;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot install the workspace stand-in", e);
        }
    }

    @Override
    public IWorkspaceRoot getRoot() {
        return root;
    }

    /** The file or folder on disk of a workspace path. */
    public static File toFile(IPath path) {
        return new File(location, path.toString());
    }

    static IResource resource(IPath path, int type) {
        Class<?> api = type == IResource.FILE ? IFile.class : type == IResource.FOLDER ? IFolder.class
            : type == IResource.PROJECT ? IProject.class : IWorkspaceRoot.class;
        return (IResource) Proxy.newProxyInstance(FolderWorkspace.class.getClassLoader(), new Class<?>[] { api },
            new Handler(path.makeAbsolute(), type));
    }

    private static IResource container(IPath path) {
        int count = path.segmentCount();
        return resource(path, count == 0 ? IResource.ROOT : count == 1 ? IResource.PROJECT : IResource.FOLDER);
    }

    private static final class Handler implements InvocationHandler {
        private final IPath path;
        private final int type;

        Handler(IPath path, int type) {
            this.path = path;
            this.type = type;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            File file = toFile(path);
            switch (method.getName()) {
            case "equals":
                return args[0] instanceof IResource && Proxy.isProxyClass(args[0].getClass())
                    && Proxy.getInvocationHandler(args[0]) instanceof Handler other && other.path.equals(path)
                    && other.type == type;
            case "hashCode":
                return path.hashCode() + type;
            case "toString":
                return path.toString();
            case "getFullPath":
                return path;
            case "getName":
                return path.segmentCount() == 0 ? "" : path.lastSegment();
            case "getFileExtension":
                return path.getFileExtension();
            case "getType":
                return type;
            case "exists":
                return type == IResource.FILE ? file.isFile() : file.isDirectory();
            case "getParent":
                return path.segmentCount() == 0 ? null : container(path.removeLastSegments(1));
            case "getFile":
                return resource(child(args[0]), IResource.FILE);
            case "getFolder":
                return resource(child(args[0]), IResource.FOLDER);
            case "members":
                return members(file);
            case "create":
                if (!file.mkdir()) {
                    throw new CoreException(Status.error("cannot create " + path));
                }
                return null;
            case "getContents":
                return new FileInputStream(file);
            case "setContents":
                Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return null;
            case "delete":
                delete(file);
                return null;
            case "getAdapter":
                return args[0] == IWorkbenchAdapter.class ? new WorkbenchAdapter() : null;
            default:
                throw new UnsupportedOperationException(method.getName() + " is not served by the workspace stand-in");
            }
        }

        /** The child path: relative to this container, or, on the root, a full path. */
        private IPath child(Object name) {
            return path.append(name instanceof IPath p ? p : IPath.fromPortableString((String) name));
        }

        private IResource[] members(File file) throws CoreException {
            File[] children = file.listFiles();
            if (children == null) {
                throw new CoreException(Status.error(path + " does not exist"));
            }
            Arrays.sort(children, Comparator.comparing(File::getName));
            IResource[] members = new IResource[children.length];
            for (int i = 0; i < children.length; i++) {
                IPath childPath = path.append(children[i].getName());
                members[i] = children[i].isDirectory() ? container(childPath) : resource(childPath, IResource.FILE);
            }
            return members;
        }

        private void delete(File file) throws IOException {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            Files.deleteIfExists(file.toPath());
        }
    }

    /** What the workbench's label and content providers ask of a resource: its name and children. */
    private static final class WorkbenchAdapter implements IWorkbenchAdapter {
        @Override
        public Object[] getChildren(Object o) {
            try {
                return o instanceof IContainer c ? c.members() : new Object[0];
            } catch (CoreException e) {
                return new Object[0];
            }
        }

        @Override
        public ImageDescriptor getImageDescriptor(Object object) {
            return null;
        }

        @Override
        public String getLabel(Object o) {
            return ((IResource) o).getName();
        }

        @Override
        public Object getParent(Object o) {
            return ((IResource) o).getParent();
        }
    }
}
