/*
 * Reads one architecture record of five big-endian 32-bit fields, 20 bytes in all, from the
 * channel's current position.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachFatArch extends CStruct {
    /**
     * No position is passed, so the read starts wherever the channel already is.
     */
    public CMachFatArch(FileChannel fc) throws IOException {
        super(fc, new CStructMember("cputype",STRUCT_TYPE.UINT32),
                new CStructMember("cpusubtype",STRUCT_TYPE.UINT32),
                new CStructMember("offset",STRUCT_TYPE.UINT32),
                new CStructMember("size",STRUCT_TYPE.UINT32),
                new CStructMember("align",STRUCT_TYPE.UINT32)
        );
    }
}
