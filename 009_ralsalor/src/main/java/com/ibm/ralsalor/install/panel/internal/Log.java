/*
 * Prints messages to standard output only while the shared isLogged switch is true.
 */
package com.ibm.ralsalor.install.panel.internal;

public class Log {
    
    public static boolean    isLogged = false;
    
    public static void log(final String msg) {
        if (isLogged) {
            System.out.println(msg);
        }
    }

}
