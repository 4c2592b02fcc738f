/*
 * Shows fixed text as a read-only StyledText with no caret and its parent's background, so it
 * looks like a label; a static helper builds the multi-line text it shows.
 */
package com.ibm.ralsalor.install.check.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * User friendlier multi-line text label on install wizard.
 * 
 */
public class FriendlyMultilineLabel extends StyledText {

	public FriendlyMultilineLabel(Composite parent, int style) {
		super(parent, style);
		setEditable(false);
		setCaret(null);
		setBackground(getParent().getBackground());
	}

	public FriendlyMultilineLabel(Composite parent, int style, String message) {
		this(parent, style);
		setText(message);
	}

	/**
	 * Joins lines with one '\n' between them and none at the end, sizing the array exactly:
	 * {"ab","c"} needs 2+1 chars plus 1 separator, giving "ab\nc" of length 4.
	 */
	public static String multilineString(String[] lines) {
		int n = lines.length;
		if (n == 0) {
			return "";
		}
		if (n == 1) {
			return lines[0];
		}
		int totalLength = n - 1;
		for (int i = 0; i < n; ++i) {
			totalLength += lines[i].length();
		}
		char[] total = new char[totalLength];
		for (int pos = 0, i = 0;;) {
			System.arraycopy(lines[i].toCharArray(), 0, total, pos, lines[i].length());
			pos += lines[i].length();
			if (i == n - 1) {
				break;
			}
			total[pos++] = '\n';
			i += 1;
		}
		return String.copyValueOf(total);
	}

}
