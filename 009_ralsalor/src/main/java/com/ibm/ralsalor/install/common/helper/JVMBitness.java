package com.ibm.ralsalor.install.common.helper;

/**
 * Determines desired bitness of an agent 32 or 64 via 'sun.arch.data.model' property value.
 *
 */
public class JVMBitness {
	
	public static void main(String[] args) {
		String theValue = System.getProperty("sun.arch.data.model");
		// Only "32" or "64" is printed as is; any other value, or a missing property, falls back
		// to the os.arch name.
		if (theValue!=null && (theValue.equals("32") || theValue.equals("64"))) System.out.println(theValue);
		else
		{
			// fall back to the architecture name
			theValue = System.getProperty("os.arch");		
			// Exactly one of "32", "64" or "unknown" is printed; architecture names outside both
			// lists give "unknown".
			if (theValue.equals("i386") || theValue.equals("x86") || theValue.equals("ppc") || theValue.equals("s390") || theValue.equals("sparc"))
				System.out.println("32");
			else if (theValue.equals("x86_64") || theValue.equals("amd64") || theValue.equals("ppc64") || theValue.equals("s390x") || theValue.equals("sparc64"))
				System.out.println("64");
			else System.out.println("unknown");
		}
	}
}
