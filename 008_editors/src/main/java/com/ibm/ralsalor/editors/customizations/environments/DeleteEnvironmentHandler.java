/*
 * Confirms removal of an environment element, with a checkbox that also deletes the environment's
 * folder under the application folder. The anonymous dialog does the work inside buttonPressed: on
 * Yes it optionally deletes the folder, then removes the element from its DOM parent before the
 * dialog closes. If folder deletion fails, an error dialog is shown and the answer becomes No, so
 * the element stays. delete returns true only when the dialog ends with Yes.
 */
package com.ibm.ralsalor.editors.customizations.environments;

import com.ibm.ralsalor.editors.customizations.Utils;
import com.ibm.ralsalor.editors.nls.Messages;
import com.ibm.xwt.dde.customization.ICustomDeletionObject;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DeleteEnvironmentHandler implements ICustomDeletionObject {

    public boolean delete(final Element element, final IEditorPart editorPart) {
        // The lowercased local name is both the display-name key and the folder name; an element
        // named "windowsPhone" looks for folder "windowsphone".
        final String environment = element.getLocalName().toLowerCase();
        String displayName = Utils.getEnvironmentDisplayName(environment);
        String message = MessageFormat.format(Messages.DELETE_ENVIRONMENT_DIALOG_MESSAGE, displayName);
        MessageDialog dialog = new MessageDialog(editorPart.getSite().getShell(),
            Messages.DELETE_ENVIRONMENT_DIALOG_TITLE,
            null, message, MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0) {

            // Set when the dialog builds its area during open, so it exists before any button can
            // be pressed.
            private Button confirmationButtonControl;

            @Override
            protected Control createCustomArea(Composite parent) {
                this.confirmationButtonControl = new Button(parent, SWT.CHECK);
                this.confirmationButtonControl.setText(Messages.DELETE_ENVIRONMENT_DIALOG_CONFIRMATION);
                return this.confirmationButtonControl;
            }

            @Override
            protected void buttonPressed(int buttonId) {
                // Index 0 is Yes.
                if (buttonId == 0) {
                    // An unchecked box keeps the folder. If the folder cannot be deleted, the
                    // element is kept and the dialog closes as No.
                    if (this.confirmationButtonControl.getSelection() && !deleteEnvironmentWorkspaceResources()) {
                        super.buttonPressed(1);
                        return;
                    }
                    // The element is removed before the dialog closes with OK, so the caller sees
                    // a true result only after removal.
                    Node parentNode = element.getParentNode();
                    parentNode.removeChild(element);
                }
                // Forwarding the id makes open return 0 for Yes and 1 for No.
                super.buttonPressed(buttonId);
            }

            // Returns false only when deletion throws; a missing application folder, or a folder
            // handle that is null, counts as success.
            private boolean deleteEnvironmentWorkspaceResources() {
                IFolder applicationFolder = Utils.getApplicationFolder(editorPart);
                if (applicationFolder != null) {
                    IFolder environmentFolder = applicationFolder.getFolder(environment);
                    if (environmentFolder != null) {
                        try {
                            // Forced delete that keeps local history. A failure is reported to
                            // the user and the element is kept.
                            environmentFolder.delete(true, true, null);
                        } catch (CoreException e) {
                            ErrorDialog.openError(editorPart.getSite().getShell(),
                                Messages.DELETE_ENVIRONMENT_DIALOG_TITLE, null, e.getStatus());
                            return false;
                        }
                    }
                }
                return true;
            }
        };

        int result = dialog.open();
        // OK_ID is 0, matching the Yes button's index.
        if (result == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }
}
