package com.ibm.ralsalor.panel;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Concatenate multiline label into a single StyledText object to improve appearance. 
 *
 */
public class FriendlyMultilineLabel extends StyledText {

	
	/**
	 * Constructor
	 * @param parent
	 * @param style
	 * @param lines
	 */
	public FriendlyMultilineLabel(Composite parent, int style, String[] lines) {
		
		super(parent, style);
		
	    // concatenate lines
	    StringBuffer sb = new StringBuffer();
	    // Lines are joined with '\n' and no trailing newline, e.g. {"a","b"} gives "a\nb". An
	    // empty array gives empty text.
	    for (int i = 0; i < lines.length; i++) {
	      sb.append(lines[i]);
	      if (i < (lines.length - 1))
	        sb.append('\n');
	    }
	    
	    init(sb.toString());
	}
	
	
    public FriendlyMultilineLabel(Composite parent, int style, String text) {	    
        super(parent, style);
        init(text);
    }
	
	/**
	 * Init style text
	 * @param text
	 */
	private void init(String text)
	{
        setText(text);
        // Read-only, without a caret and on the parent's background, so it looks like a plain
        // label.
        setEditable(false);
        setCaret(null);
        
        // background
        Color parentBknd = getParent().getBackground();
        setBackground(parentBknd);		
	}

}
