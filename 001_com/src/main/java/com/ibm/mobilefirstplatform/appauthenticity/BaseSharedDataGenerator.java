package com.ibm.mobilefirstplatform.appauthenticity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base class of the platform shared-data generators. The shared data is a set of randomly chosen
 * operations over an application binary, each with the result that the binary gives for it, so that
 * the same operation can later be computed again from the installed binary and compared.
 * <p>
 * An operation is written as its key <code>mode:offset:length</code>; its value is the SHA-256 digest,
 * in lowercase hex, of the <code>length</code> bytes of the content that start at <code>offset</code>.
 * For example, key <code>A:1024:300</code> holds the digest of bytes 1024 to 1323.
 */
public abstract class BaseSharedDataGenerator {

	public BaseSharedDataGenerator() {
	}

	/**
	 * Returns the advanced-mode shared data of the given application archive; each platform says
	 * which entry of the archive the data is computed from.
	 */
	public abstract HashMap<String, String> getAdvancedModeSharedData(ZipFile executable, int numberOfSharedDataValues) throws Exception;

	/**
	 * Opens the named entry of the archive. Throws IllegalArgumentException when the archive has no
	 * such entry.
	 */
	protected InputStream getInputStream(ZipFile archive, String entryName) {
		ZipEntry entry = archive.getEntry(entryName);
		if (entry == null) {
			throw new IllegalArgumentException("Entry " + entryName + " not found in " + archive.getName());
		}
		try {
			return archive.getInputStream(entry);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the content to its end, closes it, and returns numberOfValues distinct operations of
	 * the given mode over it, each mapped to its result.
	 */
	protected HashMap<String, String> createAndCalculateRandomOperation(InputStream content, String mode, int numberOfValues)
			throws IOException, GeneralSecurityException {
		byte[] bytes;
		try {
			bytes = content.readAllBytes();
		} finally {
			content.close();
		}
		long length = bytes.length;
		// There are length * (length + 1) / 2 distinct ranges to choose from.
		if (numberOfValues > length * (length + 1) / 2) {
			throw new IllegalArgumentException("Content of " + length + " bytes is too small for " + numberOfValues + " values");
		}
		SecureRandom random = new SecureRandom();
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		HashMap<String, String> sharedData = new HashMap<String, String>();
		while (sharedData.size() < numberOfValues) {
			int offset = random.nextInt(bytes.length);
			int size = 1 + random.nextInt(bytes.length - offset);
			digest.update(bytes, offset, size);
			sharedData.put(mode + ":" + offset + ":" + size, HexFormat.of().formatHex(digest.digest()));
		}
		return sharedData;
	}
}
