package com.ibm.mobilefirstplatform.appauthenticity.ios;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles the inputstream for iOS platform to constrain
 * the read of the bytes based on certain length index.
 */
public class ConstrainedInputStream extends InputStream {
    /**
     * Caps reading at length bytes. Once the limit is used up, every read returns -1 without
     * touching is.
     */
    private final InputStream is;
    private long length;

    public ConstrainedInputStream(InputStream is, long length) throws IOException {
        this.is = is;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        if (length < 1) {
            return -1;
        } else {
            length--;
            return is.read();
        }
    }

    @Override
    public int read(byte b[]) throws IOException {
        if (length <= 0) {
            return -1;
        } else if (length > b.length) {
            // Only the bytes that is.read actually returns are counted against the limit.
            int n = is.read(b);
            if (n > 0) {
                length -= n;
            }
            return n;
        } else {
            int l = is.read(b, 0, (int) length);
            if (l > 0) {
                length -= l;
            }
            return l;
        }
    }
}
