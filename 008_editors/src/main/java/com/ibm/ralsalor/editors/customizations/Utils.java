/*
 * Static helpers for the editor customizations. One maps an environment element name to a readable
 * display name. The others find the file behind an editor and that file's enclosing folder.
 * getApplicationFolder builds on getEditorFile and applies the same folder-only parent check that
 * SkinCreation performs inline.
 */
package com.ibm.ralsalor.editors.customizations;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class Utils {

	/**
	 * Unknown names and null return null. The two windowsPhone entries compare ignoring case and
	 * the rest compare exactly, so "WINDOWSPHONE" matches but "Android" does not.
	 */
	public static String getEnvironmentDisplayName(String environmentName) {
		
		if ("air".equals(environmentName)) {
			return "Adobe AIR";
		} else if ("android".equals(environmentName)) {
			return "Android phones and tablets";
		} else if ("blackberry".equals(environmentName)) {
			return "BlackBerry 6 and 7";
		} else if ("blackberry10".equals(environmentName)) {
			return "BlackBerry 10";
		} else if ("dashboard".equals(environmentName)) {
			return "Mac OS X Dashboard";
		} else if ("embedded".equals(environmentName)) {
			return "Embedded web page";
		} else if ("facebook".equals(environmentName)) {
			return "Facebook";
		} else if ("igoogle".equals(environmentName)) {
			return "iGoogle";
		} else if ("ipad".equals(environmentName)) {
			return "iPad";
		} else if ("iphone".equals(environmentName)) {
			return "iPhone";
		} else if ("mobilewebapp".equals(environmentName)) {
			return "Mobile web app";
		} else if ("vista".equals(environmentName)) {
			return "Windows 7 and Vista";
		} else if ("windowsPhone".equalsIgnoreCase(environmentName)) {
			return "Windows Phone 7.5";
		} else if ("windowsPhone8".equalsIgnoreCase(environmentName)) {
			return "Windows Phone 8";
		} else if ("windows8".equals(environmentName)) {
			return "Windows 8 desktop and tablets";
		} else if ("desktopbrowser".equals(environmentName)) {
			return "Desktop Browser web page";
		}
		return null;
	}
	
	/**
	 * Returns null when the editor input is not file based.
	 */
	public static IFile getEditorFile(IEditorPart editorPart) {
		IEditorInput editorInput = editorPart.getEditorInput();
		
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
			return fileEditorInput.getFile();
		}
		
		return null;
	}

	/**
	 * Example: /proj/app/descriptor.xml gives the folder /proj/app, while /proj/descriptor.xml
	 * gives null because its parent is the project rather than a folder.
	 */
	public static IFolder getApplicationFolder(IEditorPart editorPart) {
		IFile file = getEditorFile(editorPart);
		
		if (file != null) {
			IContainer parentContainer = file.getParent();
			
			if (parentContainer.getType() == IResource.FOLDER) {
				return (IFolder) parentContainer;
			}
		}
		return null;
	}

}
