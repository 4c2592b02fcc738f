/*
 * Builds a read-only label from appended text segments, each given its own StyleRange over the
 * characters it added. appendFormatted walks a pattern string, appending plain runs in a default
 * font style and expanding each <d> or <d,...> element through MessageFormat with the argument
 * array, styled by entry d of the styles and fontStyles arrays. The shorter overloads fill in
 * those arrays and pass through to the five-argument appendFormatted, which calls append once for
 * each segment.
 */
package com.ibm.ralsalor.install.panel.widgets;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;

public class StyledLabel extends StyledText {

    /**
     * Turns off editing and the caret and copies the parent's background so the widget reads as a
     * label.
     */
    public StyledLabel (Composite parent, int style) {
        super(parent, style);
        setEditable(false);
        setCaret(null);
        setBackground(getParent().getBackground());
    }
    
    //----------------------------------------------------------------------------------------------
    // Appending to StyledLabel
    //----------------------------------------------------------------------------------------------

    public StyledLabel append (final String exp, final TextStyle style, final int fontStyle) {
        // The new segment's range is computed from the text length before and after appending.
        int offset = getText().length();
        append(exp);
        int newOffset = getText().length();
        // Without a TextStyle a default StyleRange is used, so only fontStyle, start and length
        // are set on it.
        StyleRange range = (style == null)? new StyleRange() : new StyleRange(style);
        range.fontStyle = fontStyle;
        range.start = offset;
        range.length = newOffset - offset;
        setStyleRange(range);
        return (this);
    }

    public StyledLabel append (String exp, int fontStyle) {
        return append(exp, null, fontStyle);
    }

    /**
     * For example "Hi <0,number>!" appends "Hi " in defaultFontStyle, then
     * MessageFormat.format("{0,number}", args) with styles[0] and fontStyles[0], then "!"; every
     * '<' opens an element, so a literal '<' cannot appear in plain text.
     */
    public StyledLabel appendFormatted (String formatedString, final Object[] args, final TextStyle[] styles, final int[] fontStyles, final int defaultFontStyle) {
        int i = 0;
        while (true) {
            int k = formatedString.indexOf('<', i);
            if (k < 0) {  // no more formatting
                if ((k = formatedString.length()) > i) {  // remaining substring
                    append(formatedString.substring(i, k), defaultFontStyle);
                }
                break;
            }
            if (i < k) {  // plain substring before formatting element
                append(formatedString.substring(i, k), defaultFontStyle);
            }
            // An element needs at least '<', a digit and '>' or ',', so a '<' within the last two
            // characters is rejected.
            if (k + 3 > formatedString.length()) {  // defective formatting element
                throw new IllegalArgumentException("formatString");
            }
            char c = formatedString.charAt(k + 1);
            // The index is a single digit, so only styles and fontStyles entries 0 to 9 can be
            // used.
            if (! (('0' <= c) && (c <= '9')) || (formatedString.charAt(k + 2) != '>' && formatedString.charAt(k + 2) != ',')) {  // defective formatting element
                throw new IllegalArgumentException("formatString");
            }
            i = k + 1;
            // The closing '>' is searched from just after '<', and k becomes the position past it;
            // if none is found, indexOf gives -1 and k is 0.
            if ((k = formatedString.indexOf('>', i) + 1) <= 0) {  // defective formatting element
                throw new IllegalArgumentException("formatString");
            }
            // c now holds the digit's value; arrays shorter than c + 1 throw
            // ArrayIndexOutOfBoundsException, and a null fontStyles gives font style 0 rather than
            // defaultFontStyle.
            c -= '0';
            // substring(i, k - 1) is everything between '<' and '>', such as "0,number", wrapped
            // in braces to form a MessageFormat pattern.
            append(MessageFormat.format("{" + formatedString.substring(i, k - 1) + "}", args), (styles == null)? null : styles[c], (fontStyles == null)? 0 : fontStyles[c]);
            i = k;
        }
        return (this);
    }
    
    public StyledLabel appendFormatted (String formatedString, final Object[] args, final int[] fontStyles, final int defaultFontStyle) {
        return appendFormatted(formatedString, args, null, fontStyles, defaultFontStyle);
    }
    
    /**
     * Every argument index gets the same font style and a null styles array, so an element whose
     * index is at or past args.length throws.
     */
    public StyledLabel appendFormatted (String formatedString, final Object[] args, final int fontStyle, final int defaultFontStyle) {
        int n = args.length;
        int[] fontStyles = new int[n];
        Arrays.fill(fontStyles, fontStyle);
        return appendFormatted(formatedString, args, fontStyles, defaultFontStyle);
    }
    
}
