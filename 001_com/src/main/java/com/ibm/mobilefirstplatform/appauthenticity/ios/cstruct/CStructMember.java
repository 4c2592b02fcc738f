/*
 * Holds one named field of a C-style struct. Its type supplies the width and byte order. read()
 * decodes the value from a shared ByteBuffer and advances the buffer, so members read one after
 * another take consecutive bytes.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CStructMember {
    private CStruct.STRUCT_TYPE type;
    private String name;
    private long value;

    public CStructMember(String name, CStruct.STRUCT_TYPE type) {
        this.type = type;
        this.name = name;
    }


    public CStruct.STRUCT_TYPE getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isBigEndian() {
        return getType().isBigEndian();
    }

    public int size() {
        return getType().size();
    }

    public void setValue(long val) {
        value = val;
    }

    public long value() {
        return value;
    }

    /**
     * Copies size() bytes from the backing array at buf.position(), so buf must be array-backed. A
     * width other than 8 is decoded as a 4-byte int and masked to unsigned, e.g. ff ff ff ff
     * becomes 4294967295.
     */
    public void read(ByteBuffer buf) throws IOException {
        ByteBuffer valueBuffer = ByteBuffer.allocate(size());
        valueBuffer.put(buf.array(), buf.position(), size());
        buf.position(buf.position() + size());
        valueBuffer.flip();
        if (!isBigEndian()) {
            valueBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        if (size() == 8) { // 64-bit value
            setValue(valueBuffer.getLong());
        } else {
            long res = valueBuffer.getInt();
            long unsignedValue = res & 0xffffffffL;
            setValue(unsignedValue);
        }
    }

    @Override
    public String toString() {
        byte[] bytes = ByteBuffer.allocate(8).putLong(value()).array();
        return MachO.toHex(bytes);
    }

}
