package com.ibm.ralsalor.install.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Command-line utility class to augment the contents of a Java properties file.
 * The file is expected to contain lines in the <code>key=value</code> format,
 * but other lines (comments, blank lines) can also be present. This utility
 * keeps those.
 * 
 * If a key is not found, the entry is added at the end of the file prefixed by
 * a comment line to indicate the file has been updated by the IBM Ralsalor
 * installer. If the entry starts with the <code>#</code> character, it is
 * added as a comment.
 * 
 * If a key is found and the entry is not a comment, the first line of the
 * existing entry is replaced and its continuation lines (following a line
 * ending with a backslash) are erased.
 */
public class AugmentProperties {

	/**
	 * Main entry point.
	 * 
	 * @param args
	 *            the command-line arguments, as follows: the first argument is
	 *            the name of the properties file; each following argument,
	 *            after its first character is dropped, is either a comment
	 *            line starting with <code>"# "</code>, which is kept for the
	 *            next appended entry, or a <code>key=value</code> text that
	 *            will be used to augment the file. If that text starts with the
	 *            # character, it will be written as a comment line.
	 */
	public static void main(String[] args) {
		// Reading and writing use the same fixed encoding, so lines that are left untouched are
		// written back as they were read.
		final String encoding = "windows-1252";

		String filename = args[0];
		File file = new File(filename);

		ArrayList<String> lines = new ArrayList<String>();
		// A missing file starts as an empty list of lines and is created when the result is
		// written.
		if (file.exists()) {
			try {
				BufferedInputStream instream = new BufferedInputStream(new FileInputStream(file));
				BufferedReader in = new BufferedReader(new InputStreamReader(instream, encoding));

				try {
					String line;
					while ((line = in.readLine()) != null) {
						lines.add(line);
					}
				} finally {
					in.close();
					instream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}

		ArrayList<String> commentLines = new ArrayList<String>();

		for (int i = 1; i < args.length; i++) {
			// Every argument loses its first character. For example, "x# note" becomes "# note"
			// and "xa=1" becomes "a=1". A one-character argument becomes empty and is skipped.
			String replacement = args[i].substring(1);
			if ("".equals(replacement)) {
				continue;
			}
			if (replacement.startsWith("# ")) {
				/*
				 * Comment line preceding a property: we just accumulate such
				 * lines in commentLines; they are added only if the property
				 * is appended at the end of the file.
				 */
				commentLines.add(replacement);
				continue;
			}

			boolean commented = replacement.startsWith("#");
			if (commented) {
				replacement = replacement.substring(1);
			}
			int equalsIndex = replacement.indexOf('=');
			if (equalsIndex < 0) {
				// Not a key=value entry
				continue;
			}

			// The key is matched together with its '=', so "a=1" gives "a=", which matches "a=..."
			// but not "ab=...". Every matching line counts, not only the first.
			String test = replacement.substring(0, equalsIndex + 1);

			boolean didIt = false;
			for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
				if (lines.get(lineIndex).startsWith(test)) {
					// A commented entry never overwrites an existing line. It only marks the key
					// as found, which prevents appending.
					if (!commented) {
						// Replace current line and clear its continuation lines
						boolean endsInBackslash = lines.get(lineIndex).endsWith("\\");
						lines.set(lineIndex, replacement);
						int nextLine = lineIndex;
						// Each continuation line is tested for a trailing backslash before it is
						// blanked. Lines are blanked rather than removed, so the list keeps its
						// size and later indexes stay valid.
						while (endsInBackslash && ++nextLine < lines.size()) {
							endsInBackslash = lines.get(nextLine).endsWith("\\");
							lines.set(nextLine, "");
						}
					}
					didIt = true;
				}
			}
			if (!didIt) {
				// Append at the end of the file
				if (!lines.isEmpty()) {
					lines.add("");
				}
				lines.add("# Added by the IBM Ralsalor installer.");
				for (String comment : commentLines) {
					lines.add(comment);
				}
				lines.add((commented ? "#" : "") + replacement);
			}
			// Pending comment lines apply only to the next key=value entry. They are dropped if
			// that entry replaces an existing line. An argument without '=' does not clear them.
			commentLines.clear();
		}
		
		try {
			BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(file));
			Writer out = new OutputStreamWriter(outstream, encoding);
			try {
				for (String line : lines) {
					out.write(line);
					// Every line, including the last, is written with a '\n' terminator.
					out.append('\n');
				}
			} finally {
				out.close();
				outstream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(2);
		}

		System.exit(0);
	}

}
