package com.ibm.ralsalor.editors.customizations;

import com.ibm.xwt.dde.customization.IAdvancedCustomizationObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for a workspace file picker. Subclasses decide which files can be chosen and supply the
 * dialog texts.
 */
public abstract class AbstractFileBrowse implements
		IAdvancedCustomizationObject {

	/**
	 * Returns null when there is no root container, the dialog is cancelled, or no file is chosen.
	 * Otherwise returns the chosen file's path.
	 */
	public String invoke(String previousValue, Node contextNode, Element element, final IEditorPart editorPart) {
		IContainer rootContainer = getRootContainer(editorPart.getEditorInput());
		if (rootContainer == null) {
			return null;
		}
		Shell shell = editorPart.getSite().getShell();
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
		
		dialog.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// leaf file case
				if (element instanceof IFile) {
					IFile file = (IFile) element;
					
					return isFileValid(file);
				} 
				
				if (element instanceof IContainer) {
					IContainer container = (IContainer)element;
					
					// a container is shown only if it holds a valid file, directly or in a sub-folder
					try {
						IResource[] children = container.members();
						List<IContainer> subFolders = new ArrayList<IContainer>();
						
						// iterate over children, if at least one is valid, the container is shown
						for (int i = 0; i < children.length; ++i) {
							if (children[i] instanceof IFile) {
								IFile file = (IFile) children[i];
								if (isFileValid(file)) {
									return true;
								}
							} else if (children[i] instanceof IContainer) {
								subFolders.add((IContainer)children[i]);
							}
						}
						
						for (IContainer subFolder : subFolders) {
							// Each sub-folder is checked with the same rule, so a folder is shown
							// if any file below it, at any depth, is valid. Direct files are
							// checked first, so a match there skips the deeper walk.
							if (select(viewer, container, subFolder)) {
								return true;
							}
						}
					} catch (CoreException e) {
					}
				}
				
				// Reached when no valid file was found or members() threw, so such a container is
				// hidden.
				return false;
			}
		});
		// sort alphabetically
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		// validation of the selection file
		dialog.setValidator(new ISelectionStatusValidator() {
			
			// Only a single IFile enables OK. Folders and an empty selection get the subclass's
			// error message.
			public IStatus validate(Object[] selection) {
				// we can choose only one file
				if (selection.length == 1) {
					if (selection[0] instanceof IFile) {
						// valid selection
						return new Status(Status.OK, "com.ibm.ralsalor.editors", "");
					}
				}
				
				// invalid file selected
				return new Status(Status.ERROR, "com.ibm.ralsalor.editors", getInvalidFileErrorMessage());
			}
		});
		// select only one file
		dialog.setAllowMultiple(false);
		dialog.setHelpAvailable(false);
		dialog.setTitle(getDialogTitle());
		dialog.setMessage(getDialogMessage());
		
		// With the default root, the workspace root, both branches show the same tree.
		if (browseFromRootOnly()) {
			dialog.setInput(rootContainer);
		} else {
			dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		}
		
		if (previousValue != null && ! "".equals(previousValue)) {
			// highlight previous value
			Path path = new Path(previousValue);
			if (path != null) {
				// A relative previous value is resolved under the root container, the same base the
				// relative result below uses; an absolute one is used as is. It is only preselected
				// if that file exists.
				IPath ipath = useAbsolutePath() ? path : rootContainer.getFullPath().append(path);
				if (ipath != null) {
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(ipath);
					if (file != null && file.exists()) {
						dialog.setInitialSelection(file);
					}
				}
			}
		}
		
		if (dialog.open() == Window.OK) {
			Object selection = dialog.getFirstResult();
			if (selection instanceof IFile) {
				IFile file = (IFile) selection;
				
				if (useAbsolutePath()) {
					// The relative form is always taken against the root container, even when
					// browsing the whole workspace. A file outside the root then yields a path
					// starting with "..".
					return file.getFullPath().toString();
				} 
				// else: return relative path
				return file.getFullPath().makeRelativeTo(rootContainer.getFullPath()).toString();
			}
		}
		
		// nothing was selected
		return null;
	}
	
	
	protected abstract boolean isFileValid(IFile file);
	
	protected abstract String getDialogTitle();
	
	protected abstract String getDialogMessage();
	
	protected abstract String getInvalidFileErrorMessage();
	
	
	/**
	 * When false, the whole workspace is shown, but relative results are still computed against
	 * the root container.
	 */
	protected boolean browseFromRootOnly() {
		return true;
	}
	
	protected boolean useAbsolutePath() {
		// by default, relative paths are returned, e.g. common/file.js
		// when absolute paths are returned, e.g. /applications/app-name/common/file.js
		return false;
	}
	
	/**
	 * The default is the workspace root. An override returning null makes invoke return null
	 * without opening the dialog.
	 */
	protected IContainer getRootContainer(IEditorInput editorInput) {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
