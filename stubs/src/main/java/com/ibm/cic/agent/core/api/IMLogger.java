// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.core.api;

import java.io.File;
import java.io.IOException;

/** Hands out the host's loggers; their external log files go to the directory java.io.tmpdir. */
public class IMLogger {

    private IMLogger() {
    }

    public static ILogger getLogger(String name) {
        return (prefix, suffix) -> {
            try {
                return File.createTempFile(prefix, suffix);
            } catch (IOException e) {
                return null;
            }
        };
    }
}
