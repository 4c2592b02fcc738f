/*
 * Handles creation of a new skin from the editor. It works out the target environment, asks for a
 * skin name that must start with "<environment>." and pass SkinHelper's check, then has SkinHelper
 * create the skin in the application folder. After that it schedules a job that selects the
 * matching skin element in the editor. create returns null on every path, so it never hands back
 * an element of its own.
 */
package com.ibm.ralsalor.editors.customizations;

import com.ibm.ralsalor.editors.nls.Messages;
import com.ibm.xwt.dde.customization.ICustomCreationObject;
import com.ibm.xwt.dde.editor.DDEMultiPageEditorPart;
import com.ralsalor.studio.plugin.wizards.newskin.helper.SkinHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class SkinCreation implements ICustomCreationObject {

	@Override
	public Element create(final Element insertedElement, final IEditorPart editorPart) {
		IEditorInput editorInput = editorPart.getEditorInput();
		
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput)editorInput).getFile();
			
			if (file != null) {
				IContainer parentContainer = file.getParent();
				
				// Only a folder parent is accepted, because the parent is cast to IFolder below; a
				// descriptor that sits directly in a project makes the action do nothing.
				if (parentContainer.getType() == IResource.FOLDER) {
					// determine environment for which we are creating a skin
					String environmentName = insertedElement.getLocalName();
					// Example: with the <skins> element under <iphone> as the context, the
					// environment becomes "iphone" and the prefix becomes "iphone.".
					if ("skins".equals(environmentName)) {
						// create new skin button is enabled when the context is <skins> tag unlike the other sections where the context is the skin section
						environmentName = insertedElement.getParentNode().getLocalName();
					}
					
					final IFolder applicationFolder = (IFolder) parentContainer;
					final String finalEnvironmentName = environmentName;
					final String skinPrefix = finalEnvironmentName + ".";
					// This is null for environment names that Utils does not list, and that null
					// is passed on to createSkin.
					final String environmentDisplayName = Utils.getEnvironmentDisplayName(finalEnvironmentName);
					
					// prompt user for new skin name
					InputDialog inputDialog = new InputDialog(editorPart.getSite().getShell(), Messages.NEW_SKIN, Messages.SKIN_NAME_DESCRIPTION, skinPrefix, new IInputValidator() {
						
						@Override
						public String isValid(String newText) {
							// The checks run in order. "iphone." alone asks for a suffix, "ipad.x"
							// asks for the prefix, and "iphone.dark" goes on to SkinHelper.
							// Returning null accepts the text.
							if (skinPrefix.equals(newText)) {
								return Messages.ADD_SKIN_SUFFIX;
							}
							if (!newText.startsWith(skinPrefix)) {
								return Messages.ADD_SKIN_PREFIX;
							}
							if (!SkinHelper.validateSkinName(applicationFolder, finalEnvironmentName, newText).isOK()) {
								return Messages.INVALID_SKIN_NAME;
							}
							return null;
						}
					}) {
						@Override
						protected Control createContents(Composite parent) {
							// The selection on the prefilled prefix is cleared, so typing
							// continues after "iphone." instead of replacing it.
							Control contents = super.createContents(parent);
							
							// remove text selection
							getText().clearSelection();
							
							return contents;
						};
					};
					
					// Nothing is created when the dialog is cancelled.
					if (inputDialog.open() == InputDialog.OK) {
						String skinName = inputDialog.getValue();
						
						// create the skin
						SkinHelper.createSkin(applicationFolder, environmentDisplayName, skinName);
						
						// schedule a job to select the newly created skin			
						scheduleEditorUpdateJob(editorPart, finalEnvironmentName, skinName);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Schedule a job to select the newly created skin in the DDE editor
	 * @param editorPart
	 * @param environmentName
	 * @param skinName
	 */
	private void scheduleEditorUpdateJob(final IEditorPart editorPart, final String environmentName, final String skinName) {
		// Only a DDEMultiPageEditorPart offers getDocumentElement and setSelection, so other
		// editors skip the selection step.
		if (editorPart instanceof DDEMultiPageEditorPart) {
			final DDEMultiPageEditorPart ddEEditor = (DDEMultiPageEditorPart) editorPart;			
			// The job starts after a 50 ms delay and runs off the UI thread, so the DOM lookup and
			// the selection are posted back to the display thread with asyncExec.
			new Job("") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					editorPart.getEditorSite().getShell().getDisplay().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							// Environment, skins and skin elements are matched by local name
							// inside this namespace only.
							String specificCustomizableNS = "http://www.ralsalor.com/application-descriptor";
														
							NodeList environmentTagList = ddEEditor.getDocumentElement().getElementsByTagNameNS(specificCustomizableNS, environmentName); 
							// Exactly one environment element and exactly one skins element must
							// match; zero or several matches leave the selection unchanged.
							if (environmentTagList.getLength() == 1) {								
								NodeList skinsTagList = ((Element)environmentTagList.item(0)).getElementsByTagNameNS(specificCustomizableNS, "skins");
								if (skinsTagList.getLength() == 1) {
									
									// iterate over <skin> tags and search which one matches the newly created
									NodeList skinTagList = ((Element)skinsTagList.item(0)).getElementsByTagNameNS(specificCustomizableNS, "skin");
									// The first skin whose "name" equals the entered skin name is
									// selected, and the loop then stops.
									for (int i = 0; i < skinTagList.getLength(); ++i) {
										Element skinElement = (Element)skinTagList.item(i);
										String currentSkinName = skinElement.getAttribute("name");
										if (skinName.equals(currentSkinName)) {
											
											ddEEditor.setSelection(skinElement);
											break;
										}
									}
								}
							}
						}
					});
					// The job reports OK whether or not a matching skin was found.
					return Status.OK_STATUS;
				}
			}.schedule(50);
		}	
	}
}
