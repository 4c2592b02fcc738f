/*
 * Each test writes a small zip archive into a temporary folder, runs a generator's
 * getAdvancedModeSharedData on it, and recomputes every returned key over the bytes of the entry
 * that should be hashed. A value matching those bytes, and differing once they are altered, shows
 * which entry the data was taken from. The WP8 case also checks the failure when the expected dll
 * is absent.
 */
package com.ibm.mobilefirstplatform.appauthenticity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Advanced-mode shared data from the binary of a .xap and of an .appx archive. */
class SharedDataGeneratorsTest {

    @TempDir
    File dir;

    File archive(String name, Map<String, byte[]> entries) throws Exception {
        File file = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        return file;
    }

    /** Computes the operation named by a key again over the given binary. */
    static String recompute(String key, byte[] binary) throws Exception {
        // A key has the form "mode:offset:length"; only mode "A" is expected, so the split gives
        // exactly three parts.
        String[] op = key.split(":");
        assertEquals("A", op[0]);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(binary, Integer.parseInt(op[1]), Integer.parseInt(op[2]));
        return HexFormat.of().formatHex(md.digest());
    }

    /** n values; each one computed again equals its result over the same binary and differs over a changed one. */
    static void assertSharedData(BaseSharedDataGenerator generator, File archive, byte[] binary, int n) throws Exception {
        Map<String, String> data;
        try (ZipFile zip = new ZipFile(archive)) {
            data = generator.getAdvancedModeSharedData(zip, n);
        }
        // The map's keys are distinct, so a size of n proves that n different operations were
        // chosen.
        assertEquals(n, data.size());
        byte[] changed = binary.clone();
        // XOR with 0x5a changes every byte. Each operation covers at least one byte, so its digest
        // over the altered copy must differ.
        for (int i = 0; i < changed.length; i++) {
            changed[i] ^= 0x5a;
        }
        for (Map.Entry<String, String> e : data.entrySet()) {
            assertEquals(e.getValue(), recompute(e.getKey(), binary));
            assertNotEquals(e.getValue(), recompute(e.getKey(), changed));
        }
    }

    static byte[] binary(int size) {
        byte[] b = new byte[size];
        // Seeding with the size makes the bytes the same on every run, while binary(100) and
        // binary(4096) still differ.
        new Random(size).nextBytes(b);
        return b;
    }

    @Test
    void wp8DataComesFromTheApplicationDll() throws Exception {
        byte[] dll = binary(4096);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("wlclient.properties", "wlAppId=myApp\n".getBytes(StandardCharsets.ISO_8859_1));
        // Other.dll is a decoy: the values must match myApp.dll, named by wlAppId in
        // wlclient.properties, not just any dll.
        entries.put("Other.dll", binary(100));
        entries.put("myApp.dll", dll);
        assertSharedData(new WP8SharedDataGenerator(), archive("app.xap", entries), dll, 8);

        entries.remove("myApp.dll");
        try (ZipFile zip = new ZipFile(archive("nodll.xap", entries))) {
            // The error comes from BaseSharedDataGenerator.getInputStream, whose message names the
            // missing entry.
            Exception e = assertThrows(IllegalArgumentException.class, () -> new WP8SharedDataGenerator().getAdvancedModeSharedData(zip, 8));
            assertTrue(e.getMessage().contains("myApp.dll"), e.getMessage());
        }
    }

    @Test
    void windowsUniversalDataComesFromTheAppxManifest() throws Exception {
        byte[] manifest = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Package><Identity Name=\"myApp\" Version=\"1.0.0.0\"/>"
                + "<Applications><Application Id=\"App\" Executable=\"myApp.exe\"/></Applications></Package>\n").getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("myApp.exe", binary(2048));
        entries.put("AppxManifest.xml", manifest);
        // The manifest, not myApp.exe, is passed as the expected binary, so every value must be a
        // digest of manifest bytes.
        assertSharedData(new WindowsUniversalSharedDataGenerator(), archive("app.appx", entries), manifest, 5);
    }
}
