/*
 * Builds minimal Mach-O images in memory and checks that MachO.getSecretAsLocationAndSize reports
 * the file offset and size of the __TEXT/__text section. slice lays out one little-endian image,
 * calling segment and section to write each load-command record field by field, with name16
 * padding each name to 16 bytes. secrets writes the bytes to a temporary file, opens MachO on it
 * and closes it in a finally block. The test covers a thin 32-bit image, a thin 64-bit image and a
 * big-endian fat file holding both, where each expected offset is shifted by the slice's position
 * in the file.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file offset and size of __TEXT/__text, here the second section of its segment. */
class MachOTest {

    /**
     * Virtual address of __TEXT; the sections sit 0x100 and 0x200 above it and their file-offset
     * fields stay zero, so the expected offset 0x200 equals __text's address 0x4200 minus this
     * value.
     */
    static final long VMADDR = 0x4000;

    /** A slice of 0x400 bytes: header, a __PAGEZERO segment, then __TEXT with __stubs and __text. */
    static byte[] slice(boolean is64, int cputype) {
        // Record sizes in bytes: a segment command is 8 header bytes, a 16-byte name, four address
        // or size fields of 4 or 8 bytes and four ints (56 or 72); a section is two 16-byte names,
        // address and size, then 28 or 32 bytes more (68 or 80).
        int seg = is64 ? 72 : 56, sect = is64 ? 80 : 68;
        ByteBuffer b = ByteBuffer.allocate(0x400).order(ByteOrder.LITTLE_ENDIAN);
        // mach_header fields in order: magic, CPU type, subtype, file type, ncmds of 2, sizeofcmds
        // and flags; sizeofcmds counts __PAGEZERO (seg) plus __TEXT with its two sections (seg + 2
        // * sect), e.g. 2 * 72 + 2 * 80 = 304 for 64-bit.
        b.putInt(is64 ? 0xfeedfacf : 0xfeedface).putInt(cputype).putInt(0).putInt(2).putInt(2)
                .putInt(2 * seg + 2 * sect).putInt(0);
        // The 64-bit header carries one more reserved int, 32 bytes instead of 28, and the first
        // load command follows it directly.
        if (is64) {
            b.putInt(0);
        }
        segment(b, is64, "__PAGEZERO", seg, 0, 0);
        // The cmdsize of __TEXT includes its two section records, so the two section calls must
        // come right after this one.
        segment(b, is64, "__TEXT", seg + 2 * sect, VMADDR, 2);
        section(b, is64, "__stubs", VMADDR + 0x100, 0x10);
        section(b, is64, "__text", VMADDR + 0x200, 0x40);
        return b.array();
    }

    static void segment(ByteBuffer b, boolean is64, String name, int cmdsize, long vmaddr, int nsects) {
        // cmd and cmdsize come first, then the 16-byte segment name.
        b.putInt(is64 ? MachO.LC_SEGMENT_64 : MachO.LC_SEGMENT).putInt(cmdsize).put(name16(name));
        // Writes vmaddr, vmsize, fileoff and filesize in that order, 4 or 8 bytes each; only
        // vmaddr is set, so the segment's file offset is zero.
        for (int i = 0; i < 4; i++) {
            long v = i == 0 ? vmaddr : 0;
            if (is64) b.putLong(v); else b.putInt((int) v);
        }
        // maxprot, initprot, the section count and flags close the command.
        b.putInt(7).putInt(5).putInt(nsects).putInt(0);
    }

    static void section(ByteBuffer b, boolean is64, String name, long addr, long size) {
        b.put(name16(name)).put(name16("__TEXT"));
        if (is64) b.putLong(addr).putLong(size); else b.putInt((int) addr).putInt((int) size);
        // The remaining section fields are written as zeros: seven ints for 32-bit, eight for
        // 64-bit.
        b.put(new byte[is64 ? 32 : 28]);
    }

    /**
     * Zero-pads the name to a 16-byte name field; a name longer than 16 bytes makes arraycopy
     * throw.
     */
    static byte[] name16(String name) {
        byte[] n = new byte[16];
        byte[] s = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(s, 0, n, 0, s.length);
        return n;
    }

    /**
     * Returns the [offset, size] pairs MachO reports for content; close sits in finally so the
     * file is released even when the lookup throws.
     */
    static List<List<Long>> secrets(Path file, byte[] content) throws Exception {
        Files.write(file, content);
        MachO macho = new MachO(new File(file.toString()));
        try {
            return macho.getSecretAsLocationAndSize();
        } finally {
            macho.close();
        }
    }

    @Test
    void findsTextInThinAndFatFiles(@TempDir Path dir) throws Exception {
        assertEquals(List.of(List.of(0x200L, 0x40L)), secrets(dir.resolve("thin32"), slice(false, MachO.CTM_ARM)));
        assertEquals(List.of(List.of(0x200L, 0x40L)), secrets(dir.resolve("thin64"), slice(true, MachO.CTM_ARM64)));

        // Fat file: big-endian header and two fat_arch records, slices at 0x1000 (armv7) and 0x2000 (arm64).
        ByteBuffer fat = ByteBuffer.allocate(0x2400);
        // ByteBuffer starts big-endian, so unlike the slices the fat header needs no order call:
        // magic, then the count of two architectures.
        fat.putInt(0xcafebabe).putInt(2);
        // Each fat_arch holds CPU type, subtype, slice offset, slice size 0x400 and alignment as a
        // power of two (12, i.e. 4096).
        fat.putInt(MachO.CTM_ARM).putInt(MachO.CSARM_V7).putInt(0x1000).putInt(0x400).putInt(12);
        fat.putInt(MachO.CTM_ARM64).putInt(MachO.CPU_SUBTYPE_ARM64_ALL).putInt(0x2000).putInt(0x400).putInt(12);
        // Absolute puts copy each slice to its offset without moving the position; 0x2400 bytes
        // leave room for the slice at 0x2000.
        fat.put(0x1000, slice(false, MachO.CTM_ARM)).put(0x2000, slice(true, MachO.CTM_ARM64));
        // Expected offsets are slice offset plus 0x200: 0x1000 + 0x200 = 0x1200 and 0x2000 + 0x200
        // = 0x2200, in fat_arch order.
        assertEquals(List.of(List.of(0x1200L, 0x40L), List.of(0x2200L, 0x40L)), secrets(dir.resolve("fat"), fat.array()));
    }
}
