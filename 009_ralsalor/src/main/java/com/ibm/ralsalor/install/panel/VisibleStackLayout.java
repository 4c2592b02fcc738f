package com.ibm.ralsalor.install.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A StackLayout that follows the top control of another StackLayout
 * and computes its size from the visible control only.
 */
class VisibleStackLayout extends StackLayout {

	/** The original StackLayout instance */
	private final StackLayout origLayout;

	/**
	 * Margins and the initial top control are copied so this layout sizes and places children the
	 * same way the wrapped layout does.
	 */
	public VisibleStackLayout (StackLayout origLayout) {
		super();
		this.marginWidth = origLayout.marginWidth;
		this.marginHeight = origLayout.marginHeight;
		this.topControl = origLayout.topControl;
		this.origLayout = origLayout;
	}

	/** 
	 * Override computeSize.
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {

		// The wrapped layout's top control can change after construction, so it is re-read on
		// every call; otherwise the size would follow a control that is no longer shown.
		this.topControl = origLayout.topControl;

        int maxWidth = 0;
        int maxHeight = 0;

        // only the current top control contributes to the preferred size
        if (wHint == SWT.DEFAULT || hHint == SWT.DEFAULT){
            for (Control child:composite.getChildren()) {
            	if (child == topControl){
            		Point size = child.computeSize (wHint, hHint, flushCache);
            		if (maxWidth < size.x) maxWidth = size.x;
            		if (maxHeight < size.y) maxHeight = size.y;
            	}
            }
        }

        // A hint that is not SWT.DEFAULT is used as is. With wHint 300 and marginWidth 5 the width
        // is 310, whatever the child's preferred size.
        if (wHint == SWT.DEFAULT) {
            wHint = maxWidth;
        }
        if (hHint == SWT.DEFAULT) {
            hHint = maxHeight;
        }
	    return new Point(wHint + 2 * this.marginWidth, hHint + 2 * this.marginHeight);

	}

	/** 
	 * Override layout.
	 */
	protected void layout(Composite composite, boolean flushCache) {

		// Synced before delegating so the superclass lays out the control the wrapped layout
		// currently shows.
		topControl = origLayout.topControl;
		super.layout(composite, flushCache);

	}

}
