/*
 * Reads the seven-field header, 28 bytes, from the channel's current position and leaves the
 * channel just past it.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachHeader extends CStruct {
    /**
     * Every field is declared little-endian, unlike the big-endian fields of CMachFatArch and
     * CMachFatHeader, so the member type, not the file, fixes the byte order.
     */
    public CMachHeader(FileChannel fc) throws IOException {
        super(fc, new CStructMember("magic",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("cputype",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("cpusubtype",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("filetype",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("ncmds",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("sizeofcmds",STRUCT_TYPE.UINT32_LITTLE_ENDIAN),
                new CStructMember("flags",STRUCT_TYPE.UINT32_LITTLE_ENDIAN)
        );
    }
}
