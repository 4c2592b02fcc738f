/*
 * Reads the eight-field header, 32 bytes, from the channel's current position; it is CMachHeader
 * plus a trailing reserved field, so the two differ by four bytes.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachHeader64 extends CStruct {
    /**
     * Each field is a little-endian 32-bit value, and the bytes are consumed as the object is
     * built, so the choice between this and CMachHeader must be made before constructing.
     */
    public CMachHeader64(FileChannel fc) throws IOException {
        super(fc, new CStructMember("magic",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("cputype",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("cpusubtype",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("filetype",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("ncmds",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("sizeofcmds",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("flags",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("reserved",STRUCT_TYPE.UINT32_LITTLE_ENDIAN)
        );
    }
}
