package com.ibm.ralsalor.install.common.appserver;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.ralsalor.install.common.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WASLibertyEmbeddedUtil {
	/**
	 * Return the File indicating the Liberty backup zipfile.
	 * 
	 * This is the location where the backup of the Liberty server
	 * directory is stored.
	 * 
	 * @param profile The CIC profile
	 * @return The File indicating the backup file
	 */
	public static File getLibertyServerBackupFile(IProfile profile) {
		// Built with "/" separators as
		// <appDataLocation>/histories/<profileId>/liberty-server-backup.zip. The file is not
		// created here.
		return new File(profile.getData("cic.appDataLocation") + "/histories/" + profile.getProfileId() + "/liberty-server-backup.zip");
	}
	
	/**
	 * Zip the Liberty server directory to a zipfile.
	 * 
	 * @param destination The File for the destination zipfile
	 * @param source The server directory
	 * @param subdir Relative subdirectory within the server directory that will become the zipfile directory
	 * @param excludes Array of zipfile pathnames to be explicitly excluded from the zipfile.
	 * @throws IOException If there is an error reading files or writing the zipfile
	 */
	public static void zipDirectory(File destination, File source, String subdir, String[] excludes) throws IOException {
		// The outer finally still closes the file stream if creating or closing the zip stream
		// fails. Closing destZip already closes destStream.
		OutputStream destStream = new BufferedOutputStream(new FileOutputStream(destination));
		try {
			ZipOutputStream destZip = new ZipOutputStream(destStream);
			try {
				// Starts with relativeDir "" and element subdir, so entries are named subdir/...,
				// e.g. "defaultServer/server.xml". excludes must be non-null.
				addZipElementsRecursively(destZip, new byte[65536], excludes, source, "", subdir);
			}
			finally {
				destZip.close();
			}
		}
		finally {
			destStream.close();
		}
	}
	
	/**
	 * Helper function used for adding source elements to the zip output
	 * stream.  This function makes a member of the zipstream for the
	 * element specified by {@code relativeDir}, {@code element}.
	 * 
	 * @param dest The ZipOutputStream receiving the zip contents
	 * @param buffer The buffer used for copying.  This could be a local
	 * variable.
	 * @param excludes An array of zip element pathnames.  If any of these
	 * equals a zip element's pathname, the element (and, for a directory,
	 * its contents) will be excluded from the zip file.
	 * @param sourceDir The directory in which the element to be added to
	 * the zip stream resides, absolute filename.
	 * @param relativeDir The path of sourceDir within the stream, pathname
	 * relative to the top of the zip directory within the stream, should
	 * end in "/" (except for the top directory).
	 * @param element The file being added.  This is a single filename
	 * within the {@code sourceDir} directory.  The contents of this directory
	 * will be copied into the {@code dest} zip stream with a prefix of
	 * {@code relativeDir}.
	 * @throws IOException If there is an error reading files or writing the zipfile
	 */
	private static void addZipElementsRecursively(ZipOutputStream dest, byte[] buffer, String[] excludes, File sourceDir, String relativeDir, String element) throws IOException {
		File source = new File(sourceDir, element);
		// Missing, unreadable and symbolic-link elements are skipped silently instead of failing
		// the zip.
		if (!source.exists())
			return;
		if (!source.canRead())
			return;
		
		/* Symbolic links are skipped.
		 */
		if (Util.isSymbolicLink(source))
			return;
		
		// Excludes are compared to this full path without a trailing slash, e.g.
		// "defaultServer/logs". Excluding a directory prunes its whole subtree.
		String relativeFilename = relativeDir + element; // no slash
		boolean isExcluded = false;
		for (String filename: excludes) {
			if (relativeFilename.equals(filename))
				isExcluded = true;
		}
		if (!isExcluded) {
			if (source.isDirectory()) {
				// list() gives null on an I/O error, and such a directory adds nothing. Only files
				// get entries, so empty directories are absent from the zip.
				String[] elts = source.list();
				if (elts != null) {
					for (String elt: elts) {
						if (elt.equals(".") || elt.equals(".."))
							continue;
						
						addZipElementsRecursively(dest, buffer, excludes, source, relativeFilename + "/", elt);
					}
				}
			} else {
				ZipEntry entry = new ZipEntry(relativeFilename);
				dest.putNextEntry(entry);
				InputStream istream = new BufferedInputStream(new FileInputStream(source));
				try {
					while (true) {
						int n = istream.read(buffer);
						// read returns -1 at end of file. It cannot return 0 with a non-empty
						// buffer.
						if (n <= 0)
							break;
						dest.write(buffer, 0, n);
					}
				}
				finally {
					istream.close();
				}
				dest.closeEntry();
			}
		}
	}
}
