/*
 * Reads one segment record of cmd and cmdsize, a 16-byte name array, four 64-bit fields and four
 * 32-bit fields, all little-endian, 8 + 16 + 32 + 16 = 72 bytes.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachSegment64 extends CStruct {
    /**
     * The 64-bit fields sit between segname and maxprot, so only the offsets up to the end of the
     * name match CMachSegment, and the whole record is 16 bytes longer.
     */
    public CMachSegment64(FileChannel fc) throws IOException {
        super(fc, new CStructMember("cmd",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("cmdsize",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructArray("segname",STRUCT_TYPE.CHAR_BIG_ENDIAN, 16),
                new CStructMember("vmaddr",STRUCT_TYPE.UINT64_LITTLE_ENDIAN),
                new CStructMember("vmsize",STRUCT_TYPE.UINT64_LITTLE_ENDIAN),
                new CStructMember("fileoff",STRUCT_TYPE.UINT64_LITTLE_ENDIAN),
                new CStructMember("filesize",STRUCT_TYPE.UINT64_LITTLE_ENDIAN),
                new CStructMember("maxprot",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("initprot",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("nsects",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("flags",STRUCT_TYPE.UINT32_LITTLE_ENDIAN)
        );
    }
}
