/*
 * Reads one section record of two 16-byte character arrays followed by nine little-endian 32-bit
 * fields, 32 + 36 = 68 bytes, in one pass from the channel's current position.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachSection extends CStruct {
    /**
     * Member order fixes the byte layout, because CStruct hands each member its slice of the
     * buffer in the order given here; reordering or resizing a member shifts every later field.
     */
    public CMachSection(FileChannel fc) throws IOException {
        super(fc, new CStructArray("sectName",STRUCT_TYPE.CHAR_BIG_ENDIAN, 16),
                new CStructArray("segname",STRUCT_TYPE.CHAR_BIG_ENDIAN, 16),
                new CStructMember("addr",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("size",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("offset",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("align",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reloff",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("nreloc",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("flags",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reserved1",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reserved2",STRUCT_TYPE.UINT32_LITTLE_ENDIAN)
        );
    }
}
