/*
 * Builds read-only styled text by appending segments, each with a style range that covers exactly
 * that segment. appendFormatted splits a template at placeholders such as <0> or <1,number>,
 * formats each with MessageFormat against the argument array and styles it by the argument's
 * index, while literal text between placeholders gets otherFontStyle. The shorter overloads supply
 * null text styles or one font style for all arguments.
 */
package com.ibm.ralsalor.install.check.widgets;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only <code>StyledLabel</code> supports multiple styles within a single label.
 * 
 * <p>This implementation is designed for only appending text in a particular style, so
 * all styles are given completely: either the style range set <code>TextStyle</code>, or 
 * the style range <code>fontStyle</code>.
 * </p>
 * 
 */
public class StyledLabel extends StyledText {

	public StyledLabel(Composite parent, int style) {
		super(parent, style);
		setEditable(false);
		setCaret(null);
		setBackground(getParent().getBackground());
	}

	/**
	 * The text length before and after appending marks the new range; a non-null TextStyle
	 * provides the rest of the style, but fontStyle always replaces its font style.
	 */
	public StyledLabel append(String segment, TextStyle textStyle, int fontStyle) {
		int start = getText().length();
		append(segment);
		int end = getText().length();
		StyleRange range = textStyle != null ? new StyleRange(textStyle) : new StyleRange();
		range.fontStyle = fontStyle;
		range.start = start;
		range.length = end - start;
		setStyleRange(range);
		return this;
	}

	public StyledLabel append(String segment, int fontStyle) {
		return append(segment, null, fontStyle);
	}

	/**
	 * i marks where unread template text starts; for "Install <0> now" with {"A"}, it appends
	 * "Install " in otherFontStyle, "A" in fontStyles[0], then " now".
	 */
	public StyledLabel appendFormatted(String formatString, Object[] arguments,
			TextStyle[] textStyles, int[] fontStyles, int otherFontStyle) {
		int i = 0;
		for (;;) {
			int open = formatString.indexOf('<', i);
			if (open < 0) {
				int length = formatString.length();
				if (i < length) {
					append(formatString.substring(i, length), otherFontStyle);
				}
				break;
			}
			if (i < open) {
				append(formatString.substring(i, open), otherFontStyle);
			}
			// A placeholder needs at least '<', a digit and '>' or ','; a shorter remainder is
			// rejected.
			if (open + 3 > formatString.length()) {
				throw new IllegalArgumentException("formatString");
			}
			char digit = formatString.charAt(open + 1);
			if (!(('0' <= digit) && (digit <= '9'))
					|| (!('>' == formatString.charAt(open + 2)) && !(',' == formatString
							.charAt(open + 2)))) {
				throw new IllegalArgumentException("formatString");
			}
			// close points just past the first '>' after the digit; when none exists indexOf gives
			// -1, so close is 0.
			int close = formatString.indexOf('>', open + 2) + 1;
			if (close <= 0) {
				throw new IllegalArgumentException("formatString");
			}
			// Only one digit is read, so indexes run 0 to 9, and any styles arrays given must be
			// long enough for that index.
			int index = digit - '0';
			// The placeholder body, such as "0,number", is rewrapped as "{0,number}" and formatted
			// with the whole argument array.
			append(MessageFormat.format("{" + formatString.substring(open + 1, close - 1) + "}", arguments), textStyles != null ? textStyles[index] : null, fontStyles != null ? fontStyles[index] : SWT.NORMAL);
			i = close;
		}
		return this;
	}

	public StyledLabel appendFormatted(String formatString, Object[] arguments, int[] fontStyles,
			int otherFontStyle) {
		return appendFormatted(formatString, arguments, null, fontStyles, otherFontStyle);
	}

	public StyledLabel appendFormatted(String formatString, Object[] arguments, int fontStyle,
			int otherFontStyle) {
		// Every argument gets the same font style, one entry per argument.
		int n = arguments.length;
		int[] fontStyles = new int[n];
		Arrays.fill(fontStyles, fontStyle);
		return appendFormatted(formatString, arguments, fontStyles, otherFontStyle);
	}

}
