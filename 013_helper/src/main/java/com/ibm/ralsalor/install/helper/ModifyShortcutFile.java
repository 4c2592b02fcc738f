/*
 * Patches a Windows shortcut file in place so that its window opens minimized. main checks for a
 * single argument ending in ".lnk", opens the file with init, overwrites four bytes at a fixed
 * offset with writeValue, then calls close. Each step returns 0 or -1, and main exits with status
 * 1 at the first failure or with 0 on success.
 */
package com.ibm.ralsalor.install.helper;

import java.io.File;
import java.io.RandomAccessFile;

public class ModifyShortcutFile {

	private String shortcutPath;
	private File shortcutFile;
	/**
	 * Read-write handle opened by init and null until init succeeds; before that, close does
	 * nothing and writeValue returns -1 because the seek on null throws inside its try.
	 */
	private RandomAccessFile os;
	// Show command value written into the shortcut so that the window starts minimized
	public static int SHOW_MINIMIZED_MODE = 7;
	// 60 = offset of the Window Display Mode in the shortcut file
	public static int WINDOW_DISPLAY_MODE_OFFSET = 60;

	public ModifyShortcutFile(String shortcutPath) {
		this.shortcutPath = shortcutPath;
	}
	
	public int init() {
		shortcutFile = new File(shortcutPath);
		if (!shortcutFile.exists()) {
			return -1;
		}
		
		try {
			os = new RandomAccessFile(shortcutFile, "rw");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	public int close() {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}
	
	public int writeValue(long offset, int value) {
		try {
			os.seek(offset);
			// write the 32-bit value in little-endian byte order
			for (int i = 0; i < 32; i += 8) {
				byte byteValue = (byte)((value >> i) & 0xFF);
				os.write(byteValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Invalid number of argument");
			System.exit(1);
		}
		
		if (!args[0].endsWith(".lnk")) {
			System.err.println("Invalid suffix, file name must terminate with .lnk suffix");
			System.exit(1);
		}
			
		ModifyShortcutFile ms = new ModifyShortcutFile(args[0]);
		if (ms.init() != 0) {
			System.err.println("Error when initializing the ModifyShortcutFile class");
			System.exit(1);
		}

		if (ms.writeValue(WINDOW_DISPLAY_MODE_OFFSET, SHOW_MINIMIZED_MODE) == -1) {
			System.err.println("Error when writting a new value in shortcut file");
			System.exit(1);
		}
		
		if (ms.close() == -1) {
			System.err.println("Error when closing stream");
			System.exit(1);
		}
		System.out.println("Program terminated with success");
		System.exit(0);
	}
	
}
