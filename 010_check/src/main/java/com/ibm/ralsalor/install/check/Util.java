package com.ibm.ralsalor.install.check;

import com.ibm.ralsalor.install.check.internal.UnixUtil;

import org.eclipse.core.runtime.Platform;

/**
 * General utilities class.
 */
public class Util {
	private Util() {
	}

	/**
	 * Determine if a currently running OS is 64-bit. This method will return
	 * <code>true</code> if currently running OS is 64-bit, <code>false</code>
	 * if it is not 64-bit or <code>null</code> if it cannot be determined.
	 */
	public static Boolean is64bitOS() {
		// Returns null whenever the OS is not listed, a command gives no output, or the output is
		// not recognised.
		String os = Platform.getOS();

		if (Platform.OS_WIN32.equals(os)) {
			// A 32-bit process on 64-bit Windows sees PROCESSOR_ARCHITECTURE as x86, so this
			// variable is read first.
			String value = System.getenv("PROCESSOR_ARCHITEW6432"); //$NON-NLS-1$

			if (value == null) {
				value = System.getenv("PROCESSOR_ARCHITECTURE"); //$NON-NLS-1$
			}

			if (value != null) {
				// Values other than these, such as IA64, fall through to null.
				if (value.equals("AMD64") || value.equals("x64")) { //$NON-NLS-1$ //$NON-NLS-2$
					return Boolean.TRUE;
				}
				else if (value.equals("x86")) { //$NON-NLS-1$
					return Boolean.FALSE;
				}
			}
		}

		if (Platform.OS_LINUX.equals(os)) {
			String value = UnixUtil.getCommandOutput(new String[] {
					"/bin/uname", "-m" //$NON-NLS-1$ //$NON-NLS-2$
				});

			if (value != null) {
				// uname output is compared with its trailing newline, so any extra text makes the
				// result null.
				if (value.equals("x86_64\n") || value.equals("amd64\n") || value.equals("ppc64\n") || value.equals("s390x\n")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					return Boolean.TRUE;
				}
				else if (value.equals("i386\n") || value.equals("i486\n") || value.equals("i586\n") || value.equals("i686\n") || value.equals("ppc\n") || value.equals("s390\n")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					return Boolean.FALSE;
				}
			}
		}

		if (Platform.OS_AIX.equals(os)) {
			int exitCode = UnixUtil.getCommandExitCode(new String[] {
					"/bin/lslpp", "-l", "bos.64bit" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				});

			// Only a non-negative exit code decides, and 0 means 64-bit. A negative code falls
			// through to null.
			if (exitCode >= 0) {
				return (exitCode == 0) ? Boolean.TRUE : Boolean.FALSE;
			}
		}

		if (Platform.OS_SOLARIS.equals(os)) {
			String value = UnixUtil.getCommandOutput(new String[] {
					"/bin/isainfo", "-b" //$NON-NLS-1$ //$NON-NLS-2$
				});

			if (value != null) {
				if (value.equals("64\n")) { //$NON-NLS-1$
					return Boolean.TRUE;
				}
				else if (value.equals("32\n")) { //$NON-NLS-1$
					return Boolean.FALSE;
				}
			}
		}

		if (Platform.OS_HPUX.equals(os)) {
			String value = UnixUtil.getCommandOutput(new String[] {
					"/bin/getconf", "KERNEL_BITS" //$NON-NLS-1$ //$NON-NLS-2$
				});

			if (value != null) {
				if (value.equals("64\n")) { //$NON-NLS-1$
					return Boolean.TRUE;
				}
				else if (value.equals("32\n")) { //$NON-NLS-1$
					return Boolean.FALSE;
				}
			}
		}

		// macOS is always reported as 64-bit, without asking the system.
		if (Platform.OS_MACOSX.equals(os)) {
			return Boolean.TRUE;
		}

		return null;
	}
}
