package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility C style structure for iOS in java.
 */
public class CMachFatHeader extends CStruct {
    public CMachFatHeader(FileChannel fc) throws IOException {
        // Eight big-endian bytes, magic then nfat_arch, read at the current position.
        super(fc, new CStructMember("magic",STRUCT_TYPE.UINT32), new CStructMember("nfat_arch",STRUCT_TYPE.UINT32));
    }
}
