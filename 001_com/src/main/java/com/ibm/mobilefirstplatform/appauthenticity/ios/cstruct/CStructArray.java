/*
 * Represents a fixed-length array member, such as a 16-byte name, as a list of element members
 * named "0", "1" and so on, all of the array's type. Its size is length times the type width, and
 * reading decodes each element from its own slice of the shared record buffer.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility C style structure for iOS in java.
 */
public class CStructArray extends CStructMember {
    List<CStructMember> container = new ArrayList<CStructMember>();


    public CStructArray(String name, CStruct.STRUCT_TYPE type, int length) {
        super(name, type);
        for (int i = 0; i < length; i++) {
            container.add(new CStructMember(i + "", type));
        }
    }

    public int size() {
        int size = 0;
        for (CStructMember member : container) {
            size += member.size();
        }
        return size;
    }

    public long value() {
        return 0;
    }

    public List<CStructMember> valueAsSet() {
        return container;
    }

    /**
     * Copies size() bytes from buf's backing array at its current position and advances buf by the
     * same amount, so the next member of the enclosing CStruct starts right after the array.
     */
    public void read(ByteBuffer buf) throws IOException {

        ByteBuffer bb1 = ByteBuffer.allocate(size());
        bb1.put(buf.array(), buf.position(), size());
        bb1.flip();
        buf.position(buf.position() + size());

        for (CStructMember c : container) {
            ByteBuffer tempB = ByteBuffer.allocate(c.size());
            tempB.put(bb1.array(), bb1.position(), c.size());
            tempB.flip();
            bb1.position(bb1.position() + c.size());

            if (!this.isBigEndian()) {
                tempB.order(ByteOrder.LITTLE_ENDIAN);
            }
            // Four-byte elements are masked to unsigned, e.g. 0xFFFFFFFF read as int -1 becomes
            // 4294967295, while single bytes are sign-extended, so 0x80 becomes -128.
            if (c.size() == 8) {
                c.setValue(tempB.getLong());
            } else if (c.size() == 4) {
                long res = tempB.getInt();
                long b = res & 0xffffffffL;
                c.setValue(b);
            } else if (c.size() == 1) {
                long res = tempB.get();
                long b = res;
                c.setValue(b);
            }

        }

    }

    @Override
    public String toString() {
        // For character arrays each element value becomes one char, so trailing zero bytes stay in
        // the result as NUL characters; other types give an empty string.
        if(this.getType().equals(CStruct.STRUCT_TYPE.CHAR_BIG_ENDIAN)) {
            StringBuilder sb = new StringBuilder();
            for(CStructMember ch : container) {
                sb.append((char)ch.value());
            }
            return sb.toString();
        }else {
            return "";
        }
    }
}
