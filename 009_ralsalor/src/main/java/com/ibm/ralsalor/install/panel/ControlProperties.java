package com.ibm.ralsalor.install.panel;

import java.util.Vector;

import org.eclipse.swt.widgets.Control;

/**
 * Allows adding extra properties to any control.
 */
public class ControlProperties {
	
	/**
	 * Pairs a control with one tag; a control can appear in several associations, and lookups
	 * return the first match.
	 */
	private class Association
	{
		public Object Tag;
		public Control ctrl;
		
		public Association(Control ctrl, Object tag)
		{
			this.ctrl = ctrl;
			this.Tag = tag;
		}	
	}
	
	/**
	 * Kept in insertion order; every lookup scans the whole list.
	 */
	private Vector<Association> allAssociations = null;

	/**
	 * Constructs an instance of this class.
	 */
	public ControlProperties()
	{
		allAssociations = new Vector<Association>();
	}
	
	/**
	 * Adds an extra property to a specified control.
	 * 
	 * @param ctrl
	 *     the control.
	 * @param tag
	 *     the list of parameters.
	 */
	public void add(Control ctrl, Object tag)
	{
		allAssociations.add(new Association(ctrl, tag));
	}
	
	/**
	 * Remove the given control and its associated properties from this control properties class.
	 * 
	 * @param ctrl
	 *     the control to remove.
	 */
	public void removeControl(Control ctrl)
	{
		int index = 0;
		int indexFound = -1;
		for(Association assoc : allAssociations)
		{
			// Matched by identity, not equals; only the first association of the control is
			// removed.
			if(assoc.ctrl == ctrl)
			{
				indexFound = index;
				break;
			}
			index++;
		}
		// index equals indexFound here, because the loop breaks on a match.
		if(indexFound != -1)
			allAssociations.remove(index);
	}	
	
	/**
	 * Removes ALL association controls.
	 */
	public void clearAll()
	{
		allAssociations.clear();
	}
	
	/**
	 * Returns the property list of the given control, or null if the control does not have a property list.
	 * 
	 * @param ctrl 
	 *     the control for which the properties list is to be retrieved.
	 * 
	 * @return property list of the control, or null if the control has no properties.
	 */
	public Object getTagByControl(Control ctrl)
	{
		for(Association assoc : allAssociations)
		{
			// Identity match; null is returned both when the control is absent and when its tag is
			// null.
			if(assoc.ctrl == ctrl)
			{
				return assoc.Tag;
			}
		}
		return null;
	}
	
	/**
	 * Returns the control associated with the property (or properties) list.
	 * 
	 * @param tag
	 *     the properties list to look up.
	 * 
	 * @return the first control associated with the properties list, or null if none. 
	 */
	public Control getControlByTag(Object tag)
	{
		Object tagValue = null;
		for(Association assoc : allAssociations)
		{
			tagValue = assoc.Tag;
			// Null tags are skipped, so getControlByTag(null) always returns null; other tags are
			// compared with equals.
			if(tagValue == null)
				continue;
			if(tagValue.equals(tag))
				return assoc.ctrl;				
		}
		return null;
	}	
}
