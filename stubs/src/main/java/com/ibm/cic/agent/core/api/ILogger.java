// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.agent.core.api;

import java.io.File;

/** A logger of the host that can open log files of its own. */
public interface ILogger {

    /** Creates a new, empty log file whose name starts with prefix and ends with suffix; null if it cannot. */
    File createExternalLogFile(String prefix, String suffix);
}
