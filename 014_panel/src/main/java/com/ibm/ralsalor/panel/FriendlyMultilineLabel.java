/*
 * Builds a read-only StyledText with no caret that takes its parent's background, so it acts as a
 * label whose text can be selected. The array constructor joins the lines with newlines and calls
 * init, while the two-argument constructor leaves init to the caller.
 */
package com.ibm.ralsalor.panel;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class FriendlyMultilineLabel extends StyledText {
	
	public FriendlyMultilineLabel(Composite parent, int style, String[] message){
		super(parent, style);
		StringBuffer totalMessage = new StringBuffer();
		for (int i = 0; i < message.length; i++) {
			totalMessage.append(message[i]);
			// Newlines go only between lines: {"a","b"} gives "a\nb" with no trailing newline, and
			// an empty array gives empty text.
			if (i < message.length -1) 
				totalMessage.append('\n');
		}
		init(totalMessage.toString());
	}
	
	public FriendlyMultilineLabel(Composite parent, int style){
		super(parent, style);
	}
	
	public void init(String text){
		setText(text);
		setEditable(false);
		// A null caret removes the text cursor, so the widget does not look like an input field.
		setCaret(null);
		setBackground(getParent().getBackground());
	}
	
}
