/*
 * Stand-in for the running Eclipse workbench (PlatformUI.getWorkbench()) of the editor host. The
 * real workbench needs the whole started IDE; the workbench dialogs and label providers that
 * 008_editors uses only ask it for the editor registry, to listen to it. So a workbench object
 * (allocated without its constructor) is installed whose plug-in context holds an editor registry
 * that serves no editors. Nothing else of the workbench is served.
 */
package standin.eclipse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;

public final class WorkbenchStandIn {

    private WorkbenchStandIn() {
    }

    public static synchronized void install() {
        if (Workbench.getInstance() != null) {
            return;
        }
        try {
            WorkbenchPlugin plugin = new WorkbenchPlugin();
            IEclipseContext context = EclipseContextFactory.create();
            context.set(IEditorRegistry.class, (IEditorRegistry) Proxy.newProxyInstance(
                WorkbenchStandIn.class.getClassLoader(), new Class<?>[] { IEditorRegistry.class },
                (proxy, method, args) -> method.getName().endsWith("PropertyListener") ? null : noEditor(method.getName())));
            set(WorkbenchPlugin.class, plugin, "e4Context", context);
            set(Workbench.class, null, "instance", allocate(Workbench.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot install the workbench stand-in", e);
        }
    }

    private static Object noEditor(String method) {
        throw new UnsupportedOperationException(method + " is not served by the workbench stand-in");
    }

    /** An instance made without running a constructor: for host classes that need the whole platform to build. */
    static <T> T allocate(Class<T> type) throws ReflectiveOperationException {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
