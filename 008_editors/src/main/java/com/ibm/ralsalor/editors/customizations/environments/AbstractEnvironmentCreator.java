/*
 * Creates a platform environment when the editor adds an environment element, with subclasses
 * supplying only the element name and whether it is deprecated. For a deprecated environment it
 * first asks a Yes/No question and stops on anything but Yes. It then saves the editor, has
 * EnvironmentHelper create the environment in the folder holding the edited file, and schedules a
 * job that selects the new element in the multi-page editor. create returns null on every path.
 */
package com.ibm.ralsalor.editors.customizations.environments;

import com.ibm.ralsalor.editors.customizations.Utils;
import com.ibm.ralsalor.editors.nls.Messages;
import com.ibm.xwt.dde.customization.ICustomCreationObject;
import com.ibm.xwt.dde.editor.DDEMultiPageEditorPart;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.Element;

public abstract class AbstractEnvironmentCreator implements
    ICustomCreationObject {

    public Element create(Element elem, IEditorPart editorPart) {
        if (isDeprecated()) {
            String displayName = Utils.getEnvironmentDisplayName(getElementName());
            String message = MessageFormat.format(Messages.DEPRECATED_ENVIRONMENT_DIALOG_MESSAGE, displayName);
            MessageDialog dialog = new MessageDialog(editorPart.getSite().getShell(),
                Messages.DEPRECATED_ENVIRONMENT_DIALOG_TITLE, null, message,
                MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
            // Yes is button index 0, the same value as OK_ID, so No or closing the dialog returns
            // another code and nothing is created.
            int result = dialog.open();
            if (result != IDialogConstants.OK_ID) {
                // Deprecated environment not created
                return null;
            }
        }
        IEditorInput input = editorPart.getEditorInput();
        if (input instanceof IFileEditorInput) {
            IFile editorFile = ((IFileEditorInput)input).getFile();
            if (editorFile != null) {
                IContainer parent = editorFile.getParent();
                // Only a file inside a folder qualifies; a file directly under a project has a
                // project parent, and then nothing is created or selected.
                if (parent.getType() == IResource.FOLDER) {
                    IFolder folder = (IFolder)parent;
                    String environmentName = getElementName();
                    // Saving first writes the editor's pending changes to disk before the helper
                    // adds the environment next to the file.
                    editorPart.doSave(new NullProgressMonitor());
                    EnvironmentHelper.createEnvironment(folder, Utils.getEnvironmentDisplayName(environmentName))
                        .isOK();
                    boolean isShellAdded = false;
                    // The local name of the element passed in picks which descriptor namespace the
                    // selection path uses.
                    if ("shell".equals(elem.getLocalName())) { //$NON-NLS-1$
                        isShellAdded = true;
                    }
                    scheduleEditorUpdateJob(editorPart, environmentName, isShellAdded);
                }
            }
        }
        return null;
    }

    /**
     * Selects the new element only when the editor is a DDEMultiPageEditorPart. The job runs off
     * the UI thread, so it hands the selection to the display with asyncExec. For example,
     * "android" outside a shell gives the path "wls:application/wls:android", with wls bound to
     * the application descriptor namespace.
     */
    private void scheduleEditorUpdateJob(final IEditorPart editorPart, final String environmentName,
        final boolean isShell) {
        if (editorPart instanceof DDEMultiPageEditorPart) {
            final DDEMultiPageEditorPart ddEEditor = (DDEMultiPageEditorPart)editorPart;
            // Select the added environment
            Job job = new Job("") { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    editorPart.getEditorSite().getShell().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (isShell) {
                                ddEEditor.setSelection("wls:shell/wls:" + environmentName, //$NON-NLS-1$
                                    "wls=http://www.ralsalor.com/shell-descriptor"); //$NON-NLS-1$
                            } else {
                                ddEEditor.setSelection("wls:application/wls:" + environmentName, //$NON-NLS-1$
                                    "wls=http://www.ralsalor.com/application-descriptor"); //$NON-NLS-1$
                            }
                        }
                    });
                    return Status.OK_STATUS;
                }
            };
            // The job runs after a 50 ms delay.
            job.schedule(50);
        }
    }

    /**
     * Local element name, also passed to the display-name lookup and to the helper.
     */
    protected abstract String getElementName();

    /**
     * True makes create ask for confirmation before creating.
     */
    protected abstract boolean isDeprecated();
}
