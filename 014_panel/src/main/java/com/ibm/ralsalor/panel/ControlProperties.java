/*
 * Two-way registry linking SWT controls to string tags, kept in insertion order in a Vector and
 * searched linearly; add never checks for duplicates, so lookups return the earliest matching
 * entry.
 */
package com.ibm.ralsalor.panel;

import java.util.Vector;

import org.eclipse.swt.widgets.Control;

public class ControlProperties {
	
	// Private data structure
	private class Association {
		public String tag;
		public Control control;
		
		public Association(Control _control, String _tag) {
			control = _control;
			tag = _tag;
		}
	}
		
	// ---- Global variables ----
	private Vector<Association> allAssociations = null;
	
	public ControlProperties() {
		allAssociations = new Vector<Association>();
	}

	public void add(Control control, String tag) {
		Association association = new Association(control, tag);
		allAssociations.add(association);
	}
	
	/**
	 * Controls are compared by identity; on a match the loop breaks before index++, so index
	 * equals indexFound and only that first entry is removed.
	 */
	public void removeControl(Control control) {
		int indexFound = -1;
		int index = 0;
		for (Association association : allAssociations) {
			if (association.control == control) {
				indexFound = index;
				break;
			}
			index++;
		}
		
		if (indexFound != -1)
			allAssociations.remove(index);
	}
	
	public void clearAll() {
		allAssociations.clear ();
	}

	public String getTagByControl(Control control)
	{
		String tag = null;
		
		for (Association association : allAssociations)
		{
			if (association.control == control) {
				tag = association.tag;
				break;
			}
		}

		return tag;
	}
	
	public Control getControlByTag(String tag) {
		Control control = null;

		for (Association association : allAssociations) {
			String auxTag = association.tag;
			// Entries without a tag are skipped, and a null argument matches nothing, so the
			// result is then null.
			if (auxTag == null)
				continue;

			if (auxTag.equals(tag) == true) {
				control = association.control;
				break;
			}
		}
		
		return control;
	}
}
