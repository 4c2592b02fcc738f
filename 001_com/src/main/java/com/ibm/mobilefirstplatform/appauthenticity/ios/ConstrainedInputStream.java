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
            // b.length is counted against the limit no matter how many bytes is.read actually
            // returns.
            length -= b.length;
            return is.read(b);
        } else {
            int l = is.read(b, 0, (int) length);
            length = 0;
            return l;
        }
    }
}
