package com.ibm.ralsalor.editors.customizations;

import com.ibm.ralsalor.editors.nls.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Picks the main file of an application: a web page.
 */
public class MainFileBrowse extends AbstractFileBrowse {

	@Override
	protected boolean isFileValid(IFile file) {
		String extension = file.getFileExtension();
		return "html".equalsIgnoreCase(extension) || "htm".equalsIgnoreCase(extension); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getDialogTitle() {
		return Messages.BROWSE;
	}

	@Override
	protected String getDialogMessage() {
		return Messages.SELECT_MAIN_FILE;
	}

	@Override
	protected String getInvalidFileErrorMessage() {
		return Messages.SELECTED_FILE_MUST_BE_A_WEB_PAGE;
	}

	@Override
	protected IContainer getRootContainer(IEditorInput editorInput) {
		// The main file is read relative to the application's common folder (see FileValidator).
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();
			return file.getParent().getFolder(new Path("common"));
		}
		return null;
	}
}
