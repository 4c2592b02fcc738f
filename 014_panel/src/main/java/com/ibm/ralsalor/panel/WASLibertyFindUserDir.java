/*
 * Reads a text file line by line and extracts the WLP_USER_DIR setting from it, or gives null.
 */
package com.ibm.ralsalor.panel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WASLibertyFindUserDir {
    /**
     * Returns the trimmed value of the first line that begins exactly with WLP_USER_DIR=, or null
     * if there is none. A read failure prints the stack trace and gives null.
     */
    static String findUserDir(File file) {
            // Decodes as windows-1252 whatever the platform default is.
            String encoding = "windows-1252";
            ArrayList<String> lines = new ArrayList<String>();
            try {
                    // The whole file is loaded before searching, so the streams are closed before
                    // any line is examined.
                    BufferedInputStream instream = new BufferedInputStream(new FileInputStream(file));
                    BufferedReader in = new BufferedReader(new InputStreamReader(instream, encoding));
    
                    try {
                            while (true) {
                                    String line = in.readLine();
                                    if (line == null) break;
                                    lines.add(line);
                            }
                    } finally {
                            // The finally block closes the streams even when a read fails.
                            in.close();
                            instream.close();
                    }
            } catch (IOException e) {
                    e.printStackTrace();
                    return null;
            }
            
            String wlpUserDir = null;
            String prefix = "WLP_USER_DIR=";
            for (String line: lines) {
                    if (line.startsWith(prefix)) {
                            // "WLP_USER_DIR= /opt/usr " gives "/opt/usr"; lines with leading
                            // spaces or quotes are not matched or unquoted.
                            wlpUserDir = line.substring(prefix.length()).trim();
                            break;
                    }
            }                       
            
            return wlpUserDir;
    }
}
