/*
 * Finds the file offset and byte size of the __text section inside the __TEXT segment of each
 * architecture slice of a Mach-O executable, opened read-only. A fat file's arch records are read
 * in turn, and each slice goes to getSecret. Any other file is one slice at offset 0. getSecret
 * walks the load commands by skipping each cmdsize. The single FileChannel is the shared cursor:
 * structs and the static readers consume bytes at its current position, so the order of seeks and
 * reads matters.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import com.ibm.mobilefirstplatform.appauthenticity.ios.ConstrainedInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class MachO {

    static final long FAT_MAGIC = 0xcafebabeL;

    static final long MAGIC_64BIT = 0xcffaedfeL;

    static final long SINGLE_MAGIC = 0xcefaedfeL;

    static final long CTM_x86_64 = 0x1000007;

    static final int MARKER_START_UNENCRYPTED = 0x0;

    static final int MARKER_START_SIZE = 64;

    /* CPU targets */
    static final int CTM_i386 = 7;
    static final int CTM_ARM = 12;
    /**
     * 16777228 is 0x100000C, which is CTM_ARM (12) plus the 0x1000000 bit. CTM_x86_64 (0x1000007)
     * is likewise CTM_i386 (7) plus that bit.
     */
    static final int CTM_ARM64 = 16777228;

    /* CPU sub-spec for ARM */
    static final int CSARM_ALL = 0;
    static final int CSARM_V4T = 5;
    static final int CSARM_V6 = 6;
    static final int CSARM_V5TEJ = 7;
    static final int CSARM_XSCALE = 8;
    static final int CSARM_V7 = 9;
    static final int CSARM_V7F = 10;
    static final int CSARM_V7S = 11;
    static final int CSARM_V7K = 12;

    /* CPU sub-spec for ARM64 */
    static final int CPU_SUBTYPE_ARM64_ALL = 0;

    /* CPU sub-spec for x86 and x86_64 */
    static final int CSX86_ALL = 3;

    static final int LC_SEGMENT = 1;

    static final int HDR_SIZE = 7;

    static final int SECTION_HDR_SIZE = 8;

    static final int SECTION_HDR_SUBSECTIONS = 6;

    static final int SECTION_HDR_SUBSECTION_SIZE = 9;

    // Address size according to format char from PHP pack()
    static final int ADDRESS_SIZE = 4;

    static final String ADDRESS_SIZE_FORMAT = "V";

    static final int LC_SEGMENT_64 = 25;

    static final int HDR_SIZE_64 = 8;

    static final int SECTION_HDR_SIZE_64 = 12;

    static final int SECTION_HDR_SUBSECTIONS_64 = 10;

    static final int SECTION_HDR_SUBSECTION_SIZE_64 = 12;

    // Address size according to format char from PHP pack()
    static final int ADDRESS_SIZE_64 = 8;

    static final String ADDRESS_SIZE_FORMAT_64 = "Q";

    /**
     * Set once by the constructor. Its position is the cursor for every read in this class, and
     * close() releases it.
     */
    private FileChannel fc = null;
    private RandomAccessFile randomFile;

    /*
     * Open the iOS app.
     */

    public MachO(File execFile) {
        // A file that cannot be opened becomes an unchecked RuntimeException naming the path,
        // without the original exception as its cause.
        try {
            randomFile = new RandomAccessFile(execFile, "r");
            fc = randomFile.getChannel();

        } catch (FileNotFoundException e) {
            throw new RuntimeException("Cannot open file " + execFile);
        }
    }

    public void close() throws IOException {
        fc.close();
    }


    /**
     * Returns one [file offset, size] list per slice, in fat-record order. An entry is null when
     * getSecret finds nothing. The channel is not rewound before the header is built, and
     * getSecret leaves the channel at the section it found.
     */
    public LinkedList<List<Long>> getSecretAsLocationAndSize() throws IOException {

        CMachFatHeader fat = new CMachFatHeader(fc);
        long machOoffset = 0;

        LinkedList<List<Long>> lis = new LinkedList<List<Long>>();

        if (fat.get("magic").value() == FAT_MAGIC) {
            //Fat mode. The first header will give us the list of architectures (32-bit vs. 64-bit, arm vs. x86 etc...)
            long archNumber = fat.get("nfat_arch").value();
            // Each CMachFatArch is built where the previous one ended, which is why the position
            // is saved and restored around getSecret.
            for (int archIndex = 0; archIndex < archNumber; archIndex++) {
                CMachFatArch fatArch = new CMachFatArch(fc);
                machOoffset = fatArch.get("offset").value();
                long currentPos = fc.position();// we need to get back to this location later, after we've read the relevant mach-o header
                boolean is64Bit = false;
                // Only these two cputypes select the 64-bit header, segment and section layouts.
                // Every other cputype is parsed with the 32-bit ones.
                if (MachO.CTM_ARM64 == fatArch.get("cputype").value() || MachO.CTM_x86_64 == fatArch.get("cputype").value()) {
                    is64Bit = true;
                }

                List<Long> posAndSize = getSecret(machOoffset, is64Bit);
                lis.add(posAndSize);
                fc.position(currentPos);// fc might be used later. We need to return to where we were before searching for the secret.
            }
        } else {
            // machOoffset is still 0 here. Any magic other than MAGIC_64BIT, SINGLE_MAGIC
            // included, gets the 32-bit layouts, and both branches below make the same call.
            boolean is64Bit = false;
            if (fat.get("magic").value() == MAGIC_64BIT) {
                is64Bit = true;
            }

            if (fat.get("magic").value() == MAGIC_64BIT) {
                //64-bit mode, just return one instance
                List<Long> posAndSize = getSecret(machOoffset, is64Bit);
                lis.add(posAndSize);
            } else {
                //32-bit mode, just return one instance
                List<Long> posAndSize = getSecret(machOoffset, is64Bit);
                lis.add(posAndSize);
            }
        }
        return lis;
    }

    /**
     * Seeks to the slice start, reads ncmds and scans commands up to the first __TEXT segment.
     * Returns null if the commands run out first or if __TEXT has no __text section.
     */
    private List<Long> getSecret(long machOoffset, boolean is64Bit) throws IOException {
        fc.position(machOoffset);
        long headerPos = fc.position();

        CStruct header = null;

        if (is64Bit) {
            header = new CMachHeader64(fc);
        } else {
            header = new CMachHeader(fc);
        }

        long ncmd = header.get("ncmds").value();

        // Every command is read with the segment layout, even non-segment ones, because only cmd
        // and cmdsize are used before the type check.
        while (ncmd-- > 0) {

            CStruct segment;
            if (is64Bit) {
                segment = new CMachSegment64(fc);
            } else {
                segment = new CMachSegment(fc);
            }
            long cmdType = segment.get("cmd").value();

            long cmdLen = segment.get("cmdsize").value();

            if (cmdType == (is64Bit?LC_SEGMENT_64:LC_SEGMENT)) {

                String segName = segment.get("segname").toString();
                // trim() strips leading and trailing chars up to U+0020, including the NUL bytes
                // that pad a fixed-width name.
                if (segName.trim().equals("__TEXT")) {

                    long segmentVmAddr = segment.get("vmaddr").value();

                    long numSections = segment.get("nsects").value();

                    // The section headers follow the segment command; each read moves to the next.
                    fc.position(segment.getStartPosition() + segment.size());
                    while (numSections > 0) {

                        CStruct section = null;
                        if (is64Bit) {
                            section = new CMachSection64(fc);
                        } else {
                            section = new CMachSection(fc);
                        }

                        numSections--;

                        String sectName = section.get("sectName").toString();
                        if (sectName.trim().equals("__text")) {

                            //Im returning the addr field from the __text section. Unclear if this is the best choice!!
                            long textSectionAddr = section.get("addr").value();

                            //Im returning the size field also from the __text section. Unclear if this is the best choice!!
                            long textSectionSize = section.get("size").value();

                            // Maps a virtual address to a file position, taking __TEXT as mapped
                            // from the slice header. For example, headerPos 0x4000, vmaddr
                            // 0x100000000 and addr 0x100006000 give 0x4000 + 0x6000 = 0xA000.
                            long textSectionPtr = headerPos + textSectionAddr - segmentVmAddr;
                            fc.position(textSectionPtr);

                            LinkedList<Long> lis = new LinkedList<Long>();
                            lis.add(textSectionPtr);
                            lis.add(textSectionSize);

                            return lis;
                        }
                    }
                    return null;
                }
                //We understand that the segment size includes the Sections structs. Otherwise we will lose in these skips.
            }
            // The skip is relative to where the segment read left the channel. For example, cmdLen
            // 0x98 with a 0x48-byte struct skips 0x50, so the next read starts cmdLen bytes after
            // the command began.
            fc.position(fc.position() + cmdLen - segment.size());
        }

        return null;
    }

    /**
     * Names only i386, arm and arm64. x86_64 and every other code map to "Unknown".
     */
    public static String getCpuType(int type) {
        switch (type) {
            case MachO.CTM_i386:
                return "i386";
            case MachO.CTM_ARM:
                return "arm";
            case MachO.CTM_ARM64:
                return "arm64";
            default:
                return "Unknown";
        }
    }

    /**
     * The arm64 inner switch returns in every case, so it never falls into the arm case. Any cpu
     * other than arm64 or arm reaches the final "Unknown".
     */
    public static String getCpuSubType(int cpu, int sub) {
        switch (cpu) {
            case MachO.CTM_ARM64:
                switch (sub) {
                    case MachO.CPU_SUBTYPE_ARM64_ALL:
                        return "All";
                    default:
                        return "Unknown";
                }
            case MachO.CTM_ARM:
                switch (sub) {
                    case MachO.CSARM_ALL:
                        return "CSARM_ALL";
                    case MachO.CSARM_V4T:
                        return "CSARM_V4T";
                    case MachO.CSARM_V6:
                        return "CSARM_V6";
                    case MachO.CSARM_V5TEJ:
                        return "CSARM_V5TEJ";
                    case MachO.CSARM_XSCALE:
                        return "CSARM_XSCALE";
                    case MachO.CSARM_V7:
                        return "CSARM_V7";
                    case MachO.CSARM_V7F:
                        return "CSARM_V7F";
                    case MachO.CSARM_V7S:
                        return "CSARM_V7S";
                    case MachO.CSARM_V7K:
                        return "CSARM_V7K";
                    default:
                        return "Unknown";
                }
        }
        return "Unknown";
    }

    /**
     * Channels.newInputStream reads at the channel's own position, so consuming the returned
     * stream also advances fc.
     */
    public static InputStream getInputStreamForOffsetAndLength(FileChannel fc, long offset, long size) throws IOException {
        fc.position(offset);
        InputStream is = Channels.newInputStream(fc);
        return new ConstrainedInputStream(is, size);
    }

    public FileChannel getChannel() {
        return fc;
    }

    /**
     * Signum 1 treats the bytes as unsigned, and toString(16) drops leading zeros, so zeros are
     * restored to make two digits per byte. For example, {0x00, 0x0a} gives "a", padding 3, result
     * "000a". An empty array yields "0".
     */
    public static String toHex(byte[] array) {
        BigInteger bi = new BigInteger(1, array);
        String hex = bi.toString(16);
        int paddingLength = (array.length * 2) - hex.length();
        if (paddingLength > 0)
            return String.format("%0" + paddingLength + "d", 0) + hex;
        else
            return hex;
    }

    /**
     * Reads at most size bytes. flip() limits decoding to the bytes actually read, and
     * Charset.decode replaces any non-ASCII byte with the replacement character.
     */
    public static String readString(FileChannel fc, int size) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(size);
        Charset cs = Charset.forName("ASCII");
        fc.read(buf);
        buf.flip();
        CharBuffer chbuf = cs.decode(buf);
        return chbuf.toString();
    }

    public static long[] readUnsignedInt(FileChannel fc, int size) throws IOException {
        return readUnsignedInt(fc, size, false, true);
    }

    public static long[] readUnsignedInt64(FileChannel fc, int size) throws IOException {
        return readUnsignedInt(fc, size, true, true);
    }

    public static long[] readUnsignedIntSmallEndian(FileChannel fc, int size) throws IOException {
        return readUnsignedInt(fc, size, false, false);
    }

    public static long[] readUnsignedInt64SmallEndian(FileChannel fc, int size) throws IOException {
        return readUnsignedInt(fc, size, true, false);
    }

    /**
     * Each value gets its own zero-filled buffer. rewind() keeps the limit at capacity, so a short
     * read decodes the missing tail as zeros. 64-bit values stay signed, so a set top bit comes
     * back negative.
     */
    public static long[] readUnsignedInt(FileChannel fc, int size, boolean is64Bit, boolean bigEndian) throws IOException {
        long[] unsignedRet = new long[size];
        for (int i = 0; i < size; i++) {
            ByteBuffer buf = ByteBuffer.allocate(is64Bit ? 8 : 4);
            fc.read(buf);
            buf.rewind();
            if (!bigEndian) {
                buf.order(ByteOrder.LITTLE_ENDIAN);
            }
            if (is64Bit) { // 64-bit value
                long res = buf.getLong();
                unsignedRet[i] = res;
            } else {
                long res = buf.getInt();
                // Masking undoes sign extension: ff ff ff ff gives getInt -1, which becomes
                // 4294967295.
                long unsignedValue = res & 0xffffffffL;
                unsignedRet[i] = unsignedValue;
            }
        }

        return unsignedRet;
    }

    /**
     * Reads struct.size() bytes in one call and records the start position. Each member then
     * consumes its own width in iteration order. Returns the requested length, not the count
     * actually read.
     */
    public static long readStruct(FileChannel fc, CStruct struct) throws IOException {
        long startPos = fc.position();
        int length = struct.size();
        ByteBuffer buf = ByteBuffer.allocate(length);
        fc.read(buf);
        buf.flip();
        struct.setStartPos(startPos);

        for (CStructMember member : struct) {
            member.read(buf);
        }

        return length;
    }
}
