/*
 * Provides a read-only text widget with no caret that takes its parent's background, plus a static
 * helper that joins an array of strings into one newline-separated string.
 */
package com.ibm.ralsalor.install.panel.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class FriendlyMultilineLabel extends StyledText {

    public FriendlyMultilineLabel (Composite parent, int style) {
        super(parent, style);
        setEditable(false);
        setCaret(null);
        setBackground(getParent().getBackground());
    }
    
    public FriendlyMultilineLabel (Composite parent, int style, String text) {
        this(parent, style);
        setText(text);
    }

    /**
     * A null array or a null element throws NullPointerException; an empty array gives "" and a
     * single element is returned as is.
     */
    public static String multilineString(final String[] strings) {
        int n;
        if ((n = strings.length) == 0) {
            return "";
        }
        if (n == 1) {
            return strings[0];
        }
        // Buffer size is every string's length plus one newline between each pair, so for {"ab",
        // "c"} it is 1 + 2 + 1 = 4.
        int l = n - 1;
        for (int i = 0; i < n; i++) {
            l += strings[i].length();
        }
        char[] temp = new char[l];
        int c = 0;
        for (int i = 0; i < n; i++) {
            System.arraycopy(strings[i].toCharArray(), 0, temp, c, strings[i].length());
            c += strings[i].length();
            // Leaving the loop before the last newline means no trailing separator is written, and
            // c ends exactly at the buffer length.
            if (i == n - 1) {
                break;
            }
            temp[c] = '\n';
            c++;
        }
        return String.copyValueOf(temp);
    }
    
}
