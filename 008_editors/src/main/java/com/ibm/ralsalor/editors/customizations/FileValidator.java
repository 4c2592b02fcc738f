/*
 * Checks that the value of a node names a file that exists in the workspace. The value is resolved
 * against the folder that holds the edited resource, or against that folder's "common" subfolder
 * when the element is a mainFile. It returns null when the file exists or the value is null or
 * empty, and a RESOURCE_NOT_FOUND message otherwise.
 */
package com.ibm.ralsalor.editors.customizations;

import com.ibm.ralsalor.editors.nls.Messages;
import com.ibm.xwt.dde.customization.ICustomItemValidationObject;
import com.ibm.xwt.dde.customization.ValidationMessage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FileValidator implements ICustomItemValidationObject{

	
	public ValidationMessage validate(String nodeName, Node element, Element context, IResource resource) {
    	if (nodeName != null && nodeName.length() > 0) {
    		// Worked example: resource /proj/app/descriptor.xml with value "js/x.js" gives
    		// /proj/app/js/x.js, or /proj/app/common/js/x.js for a mainFile element.
    		IPath projectFullPath = resource.getParent().getFullPath();
    		if (element instanceof Element) {
    			Element el = (Element)element;
    			// if it is a login module main file, the path of the common files is relative to the folder 'common'
    			if ("mainFile".equals(el.getLocalName())) {
    				projectFullPath = projectFullPath.append("common");
    			}
    		}
    		IPath ipath = projectFullPath.append(nodeName);
			if (ipath != null) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(ipath);
				if (file != null && file.exists()) {
					return null;
				}
			}
			// This is reached both when the path can't be built and when the file does not exist.
			return new ValidationMessage(Messages.RESOURCE_NOT_FOUND, 0);
		}
        return null;
	}

}
