/*
 * Reads one section record of two 16-byte character arrays, 64-bit addr and size, then eight
 * little-endian 32-bit fields, 32 + 16 + 32 = 80 bytes, from the channel's current position.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachSection64 extends CStruct {
    /**
     * Widening addr and size adds 8 bytes and reserved3 adds 4, which accounts for the 12-byte
     * difference from CMachSection's 68 bytes.
     */
    public CMachSection64(FileChannel fc) throws IOException {
        super(fc, new CStructArray("sectName",STRUCT_TYPE.CHAR_BIG_ENDIAN, 16),
                new CStructArray("segname",STRUCT_TYPE.CHAR_BIG_ENDIAN, 16),
                new CStructMember("addr",STRUCT_TYPE.UINT64_LITTLE_ENDIAN),
                new CStructMember("size",STRUCT_TYPE.UINT64_LITTLE_ENDIAN),
                new CStructMember("offset",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("align",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reloff",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("nreloc",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("flags",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reserved1",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reserved2",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reserved3",STRUCT_TYPE.UINT32_LITTLE_ENDIAN)
        );
    }
}
