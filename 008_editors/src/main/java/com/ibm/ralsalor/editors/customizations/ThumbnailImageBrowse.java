/*
 * Supplies the AbstractFileBrowse hooks for picking an application's thumbnail: which files are
 * accepted as images, the dialog and error texts, and the folder the choice starts from. It works
 * like MainFileBrowse but accepts image extensions and uses the edited file's own folder as root.
 */
package com.ibm.ralsalor.editors.customizations;

import com.ibm.ralsalor.editors.nls.Messages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Picks the thumbnail of an application: an image.
 */
public class ThumbnailImageBrowse extends AbstractFileBrowse {

	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp"); //$NON-NLS-1$

	@Override
	protected boolean isFileValid(IFile file) {
		String extension = file.getFileExtension();
		// getFileExtension can return null, for example for a file named "logo", so the check
		// comes first; lowercasing makes "Logo.PNG" pass.
		return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase());
	}

	@Override
	protected String getDialogTitle() {
		return Messages.BROWSE;
	}

	@Override
	protected String getDialogMessage() {
		return Messages.SELECT_THUMBNAIL_IMAGE;
	}

	@Override
	protected String getInvalidFileErrorMessage() {
		return Messages.SELECTED_FILE_MUST_BE_AN_IMAGE;
	}

	@Override
	protected IContainer getRootContainer(IEditorInput editorInput) {
		// The thumbnail is read relative to the application folder (see FileValidator).
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();
			// Unlike MainFileBrowse, this root is not narrowed to the common subfolder.
			return file.getParent();
		}
		return null;
	}
}
