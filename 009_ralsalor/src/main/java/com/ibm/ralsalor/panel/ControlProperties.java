package com.ibm.ralsalor.panel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.widgets.Control;

/**
 * Class to link Text Control with appropriate Tag name
 *
 */
public class ControlProperties {

	/**
	 * Kept in insertion order. Lookups scan it linearly and return the first match, so a duplicate
	 * control or tag added later is never found.
	 */
	private Vector<Association> allAssociations = null;
	
	/**
	 * Constructor
	 */
	public ControlProperties() {
		allAssociations = new Vector<Association>();
	}
	
	
	/**
	 * Add Control and Tag
	 * @param control
	 * @param tag
	 */
	public void add(Control control, String tag) {
		
		Association a = new Association(control, tag);
		allAssociations.add(a);
	}

	
	
	/**
	 * Clear all entries of all associations
	 */
	public void clearAll() {
		allAssociations.clear();
	}
	
	
	/**
	 * Get the Tag base on given Control item
	 * @param control
	 * @return the tag, or null if the control is not registered
	 */
	public String getTagByControl(Control control) {
		
		Iterator<Association> it = allAssociations.iterator();
		Association a = null;

		while (it.hasNext()) {
			a = it.next();
			// Compared by identity, so only the exact widget instance that was registered matches.
			if (a.control == control) {
				return a.tag;
			}
		}
		return null;
	}

	
	/**
	 * Get Control base on given Tag
	 * @param tag
	 * @return the control, or null if the tag is not registered
	 */
	public Control getControlByTag(String tag)
	{
		Iterator<Association> it = allAssociations.iterator();
		Association a = null;

		while (it.hasNext()) {
			a = it.next();
			// A null argument finds nothing, but an entry stored with a null tag would throw here.
			if (a.tag.equals(tag)) {
				return a.control;
			}
		}
		return null;		
	}
	
	
	/**
	 * Private class to associate Control and name Tag.
	 */
	private class Association {

		public String tag;
		public Control control;

		public Association(Control c, String t) {
			control = c;
			tag = t;
		}
	}
}
