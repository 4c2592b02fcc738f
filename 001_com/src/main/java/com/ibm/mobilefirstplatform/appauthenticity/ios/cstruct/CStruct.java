/*
 * Describes a fixed binary record as an ordered list of typed members and fills them from a file
 * channel while it is constructed. The constructor optionally seeks, reads size() bytes in one
 * channel read, then lets each member consume its slice of that buffer in declaration order.
 * Subclasses such as CMachHeader only pass their member list, so building an instance is the read.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility C style structure for iOS in java.
 */
public class CStruct implements IStruct, Iterable<CStructMember>  {
    /**
     * Each type pairs a byte width with a byte order; CHAR_BIG_ENDIAN is a single byte, so order
     * makes no difference to one element.
     */
    public enum STRUCT_TYPE {
        UINT32(4, true), UINT32_LITTLE_ENDIAN(4, false), UINT64(8, true), UINT64_LITTLE_ENDIAN(8, false), CHAR_BIG_ENDIAN(1, true);

        private int numOfBytes = 0;
        private boolean isBigEndian = true;

        private STRUCT_TYPE(int numOfBytes, boolean isBigEndian) {
            this.numOfBytes = numOfBytes;
            this.isBigEndian = isBigEndian;
        }

        public int size() {
            return this.numOfBytes;
        }

        public boolean isBigEndian() {
            return this.isBigEndian;
        }
    }

    List<CStructMember> members;

    long startPos = 0;

    /**
     * A pos of -1 means read from wherever the channel already is, which the varargs constructor
     * relies on; any other value seeks there first.
     */
    public CStruct(FileChannel fc, long pos, CStructMember... members) throws IOException {
        if (pos != -1) {
            fc.position(pos);
        }
        this.members = new ArrayList<CStructMember>();
        if (members != null) {
            for (CStructMember mem : members) {
                this.members.add(mem);
            }
        }
        read(fc);
    }

    public CStruct(FileChannel fc, CStructMember... members) throws IOException {
        this(fc, -1, members);
    }

    /**
     * Members added here come after the constructor's read, so they are not filled, though size()
     * and toString still include them.
     */
    public void addMembers(CStructMember... members) {
        if (members != null) {
            for (CStructMember mem : members) {
                this.members.add(mem);
            }
        }
    }

    public int size() {
        int size = 0;
        for (CStructMember mem : this.members) {
            size += mem.size();
        }
        return size;
    }

    public CStructMember get(int index) {
        return this.members.get(index);
    }

    public CStructMember get(String name) {
        for (CStructMember mem : this.members) {
            if (mem.getName().equals(name)) {
                return mem;
            }
        }
        return null;
    }

    @Override
    public Iterator<CStructMember> iterator() {
        return this.members.iterator();
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getStartPosition() {
        return this.startPos;
    }

    /**
     * Allocates exactly the summed member width, e.g. 8 bytes for two UINT32 members, and records
     * the position before reading so getStartPosition reports where the record began.
     */
    private int read(FileChannel fc) throws IOException {
        long startPos = fc.position();
        ByteBuffer buf = ByteBuffer.allocate(size());
        fc.read(buf);
        buf.flip();
        setStartPos(startPos);
        for (CStructMember member : this) {
            member.read(buf);
        }
        return size();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (CStructMember mem : this) {
            sb.append(mem.getName()).append("=").append(mem.toString()).append(",");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }
}
