package com.ibm.ralsalor.install.common;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Collection of useful static utility functions.
 */
public class Util {
    
    private Util() {
        // Don't allow instantiation
    }

    /**
     * Determine whether the current profile diffs are for an "install" or for an "update".
     */
    
    public static boolean isInstallJob(ICustomPanelData data) {
        boolean isInstalling = false;
        for (IAgentJob job : data.getProfileJobs()) {
            if (job.isInstall()) {
                isInstalling = true;
            }
        }
        return isInstalling;
    }

    /**
     * Get the version of the Ralsalor Server in the jobs for the profile.
     */
    
    public static Version getNewRalsalorServerVersion(ICustomPanelData data) {
        IAgentJob[] jobs = data.getProfileJobs();
        if (jobs != null) {
            for (IAgentJob job : jobs) {
                IOffering offering = job.getOffering();
                if (offering != null && isRalsalorServer(offering)) {
                    return offering.getVersion();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Get the version of the Ralsalor Server that is installed in the profile.
     */
    
    public static Version getOldRalsalorServerVersion(ICustomPanelData data) {
        IProfile profile = data.getProfile();
        if (profile != null) {
            IOffering[] offerings = profile.getInstalledOfferings();
            if (offerings != null) {
                for (IOffering offering : offerings) {
                    if (isRalsalorServer(offering)) {
                        return offering.getVersion();
                    }
                }
                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Determine whether the given offering is an IBM Ralsalor Server.
     */
    
    public static boolean isRalsalorServer(IOffering offering) {
        String id = offering.getIdentity().getId();
        return "com.ibm.imp.mfee".equals(id) || "com.ibm.imp.mfce".equals(id)
                || "com.ibm.imp.wee".equals(id) || "com.ibm.imp.wce".equals(id);
    }

      
    /**
     * Determine whether a given version of IBM Ralsalor Server has clear passwords
     * in its configuration files.
     */
    
    public static boolean hasClearPasswords(Version version) {
        if (version == null) {
            return false;
        } else if (version.getMajor() == 5 && version.getMinor() == 0 && version.getMicro() < 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine whether a given version of IBM Ralsalor Server has a broken multi-user mode.
     */

    public static boolean hasBrokenMultiUserMode(Version version) {
        if (version == null) {
            return false;
        } else if (version.getMajor() == 5 && version.getMinor() == 0 && version.getMicro() < 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the name of the directory where the Liberty server keeps its data on Windows
     * for a given version of IBM Ralsalor Server.
     */

    public static String getWindowsLibertyServerDataDir(Version version) {
        return "WAS85liberty-server";
    }

    /**
     * Display information about an IOffering.
     */
    
    public static void dumpOffering(IOffering offering, String indent) {
        System.out.println(indent + "Offering: " + offering);
        if (offering != null) {
            System.out.println(indent + "  id: " + offering.getIdentity().getId());
            System.out.println(indent + "  name: " + offering.getName());
            System.out.println(indent + "  version: " + offering.getVersion());
            System.out.println(indent + "  assembly: " + offering.getAssembly());
            System.out.println(indent + "  assembly id: " + offering.getAssemblyId());
            System.out.println(indent + "  assembly version: " + offering.getAssemblyVersion());
            System.out.println(indent + "  children:");
            List children = offering.getChildren(); // intentionally raw
            if (children != null) {
                for (Object child : children) {
                    System.out.println(indent + "    " + child);
                }
            }
            System.out.println(indent + "  feature group: " + offering.getFeatureGroup());
            System.out.println(indent + "  included offerings:");
        }
    }

    /**
     * Display information about an IProfile.
     */
    
    public static void dumpProfile(IProfile profile, String indent) {
        System.out.println(indent + "Profile: "
                + (profile != null
                        ? profile.toString().replaceAll("\n", "\n" + indent + "         ")
                        : "null"));
        if (profile != null) {
            System.out.println(indent + "  id: " + profile.getProfileId());
            System.out.println(indent + "  kind: " + profile.getProfileKind());
            System.out.println(indent + "  install location: " + profile.getInstallLocation());
            System.out.println(indent + "  Eclipse location: " + profile.getEclipseLocation());
            System.out.println(indent + "  Installed offerings: ");
            IOffering offerings[] = profile.getInstalledOfferings();
            if (offerings != null) {
                for (IOffering offering : offerings) {
                    dumpOffering(offering, indent + "    ");
                }
            }
            System.out.println(indent + "  window system: " + profile.getWS());
            System.out.println(indent + "  operating system: " + profile.getOS());
            System.out.println(indent + "  architecture: " + profile.getArch());
            System.out.println(indent + "  bitness:"
                + (profile.is32bit() && profile.is64bit() ? " bi-arch" : "")
                + (profile.is32bit() ? " 32" : "")
                + (profile.is64bit() ? " 64" : ""));
        }
    }
    
    /**
     * Display information about an IAgentJob.
     */
    
    public static void dumpAgentJob(IAgentJob job, String indent) {
        System.out.println(indent + "Agent Job: " + job);
        if (job != null) {
            dumpOffering(job.getOffering(), indent + "  ");
            System.out.println(indent + "  features:");
            IFeature[] features = job.getFeaturesArray();
            if (features != null) {
                for (IFeature feature : features) {
                    System.out.println(indent + "    " + feature);
                }
            }
            System.out.println(indent + "  type:"
                    + (job.isInstall() ? " INSTALL" : "")
                    + (job.isUninstall() ? " UNINSTALL" : "")
                    + (job.isModify() ? " MODIFY" : "")
                    + (job.isUpdate() ? " UPDATE" : "")
                    + (job.isRollback() ? " ROLLBACK" : ""));
        }
    }
    
    /**
     * Display information about an IAgentJob[].
     */
    
    private static void dumpAgentJobs(IAgentJob[] jobs, String indent) {
        if (jobs != null) {
            for (IAgentJob job : jobs) {
                dumpAgentJob(job, indent + "  ");
            }
        }
    }
    
    /**
     * Display information about an IAgent.
     */
    
    public static void dumpAgent(IAgent agent, String indent) {
        System.out.println(indent + "Agent: " + agent);
        if (agent != null) {
            System.out.println(indent + "  Profiles:");
            IProfile[] profiles = agent.getAllProfiles();
            if (profiles != null) {
                for (IProfile profile : profiles) {
                    dumpProfile(profile, indent + "    ");
                }
            }
            System.out.println(indent + "  skip install mode: " + agent.isSkipInstall());
            System.out.println(indent + "  total-size map: " + agent.getTotalSizeMap());
        }
    }
    
    /**
     * Display information about an IAgentUI.
     */
    
    public static void dumpAgentUI(IAgentUI ui, String indent) {
        System.out.println(indent + "Agent UI: " + ui);
        if (ui != null) {
            System.out.println(indent + "  form toolkit: " + ui.getFormToolkit());
            System.out.println(indent + "  total-size map: " + ui.getTotalSizeMap());
        }
    }

    /**
     * Display information about an ICustomPanelData.
     */
    
    public static void dumpCustomPanelData(ICustomPanelData data, String indent) {
        System.out.println(indent + "Custom panel data: " + data);
        if (data != null) {
            dumpAgent(data.getAgent(), indent + "  ");
            dumpProfile(data.getProfile(), indent + "  ");
            System.out.println(indent + "  Jobs for the profile:");
            dumpAgentJobs(data.getProfileJobs(), indent + "  ");
            System.out.println(indent + "  All jobs:");
            dumpAgentJobs(data.getAllJobs(), indent + "  ");
            if (data instanceof com.ibm.cic.agent.ui.extensions.ICustomPanelData) {
                dumpAgentUI(((com.ibm.cic.agent.ui.extensions.ICustomPanelData)data).getAgentUI(), indent + "  ");
            }
        }
    }
    

    /**
     * Convert an absolute filename to a URL.  Don't attempt to resolve symbolic links. 
     */
    
    public static URL convertFilenameToURL(String filename) throws MalformedURLException {
        try {
            return new URI("file", filename.replace(File.separatorChar, '/'), null).toURL();
        } catch (URISyntaxException e) {
            return new URL("file:" + filename);
        }
    }

    /**
     * Convert a possibly relative filename to an absolute URL.
     */
    
    public static URL convertFilenameToAbsoluteURL(String filename) throws MalformedURLException {
        return new File(filename).toURI().toURL();
   }
    
    /**
     * Convert a "file" URL to a filename.
     */
    
    public static String convertFileURLToFilename(URL url) {
        if (!"file".equals(url.getProtocol())) {
            throw new IllegalArgumentException("not a file URL: " + url);
        }
        String path = url.getPath();
        if (File.separatorChar != '/'
                && path.length() >= 2
                && path.charAt(1) == ':'
                && Character.isLetter(path.charAt(0))
                && (path.length() == 2
                    || path.charAt(2) == '/' || path.charAt(2) == File.separatorChar)) {
            path = "/" + path; // kludge to pass the "Illegal character" test below
        }
        try {
            String unescaped = new URI(path).getPath();
            if (unescaped != null) {
                path = unescaped;
            }
        } catch (URISyntaxException e) {
            // Leave path untouched
        }
        return File.separatorChar != '/'
                ? (path.length() >= 3 && path.charAt(0) == '/' && path.charAt(2) == ':' && Character.isLetter(path.charAt(1))
                        ? path.substring(1).replace('/', File.separatorChar)
                        : path.replace('/', File.separatorChar))
                : path;
    }
    
    /**
     * Return a classpath entry for the given class.
     */
    
    public static String getClassPathEntry(Class clazz) {
        // Figure out which file contains the given class
        String className = clazz.getName();
        String classRelativeFileName = className.replace('.', '/') + ".class";
        URL classURL = clazz.getClassLoader().getResource(classRelativeFileName);
        if (classURL == null) {
            return null;
        }
        if (classURL.getProtocol().equals("platform") || classURL.getProtocol().startsWith("bundle")) {
            try {
                classURL = FileLocator.resolve(classURL);
            } catch (IOException e) {
                e.printStackTrace();
                // Keep going
            }
        }

        // Convert the URL into a filename
        String classpathEntry = null;
        if (classURL.getProtocol().equals("file")) {
            // A directory containing the classpath
            String classFile = convertFileURLToFilename(classURL);
            if (classFile.endsWith(classRelativeFileName)) {
                classpathEntry = classFile.substring(0, classFile.length() - classRelativeFileName.length());
            }
        } else if (classURL.getProtocol().equals("jar")) {
            // A JAR file containing the classpath
            String classFile = classURL.getFile();
            if (classFile.endsWith("!/" + classRelativeFileName)) {
                try {
                    URL jarFileURL = new URL(classFile.substring(0, classFile.length() - (2 + classRelativeFileName.length())));
                    if (jarFileURL.getProtocol().equals("file")) {
                        // A JAR file from the filesystem
                        classpathEntry = convertFileURLToFilename(jarFileURL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // leave classpathEntry unset
                }
            }
        }

        return classpathEntry;
    }
    
    /**
     * Determine if a file or directory is a symbolic link.
     * Assumes the file exists in the filesystem. 
     */
    
    public static boolean isSymbolicLink(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent == null) {
            // filesystem root is not a symbolic link
            return false;
        }
        // Compare the canonical path of the file with the canonical path of its parent.
        // The canonical path will remove all "foo/.." and "." parts in the path. 
        File canonicalFile = file.getCanonicalFile();
        File canonicalParent = parent.getCanonicalFile();
        return !canonicalFile.getParentFile().equals(canonicalParent)
                || !canonicalFile.getName().equals(file.getName());
    }

    /**
     * Determine whether a directory might contain an installation of IBM Ralsalor Server.
     */

    public static boolean isPossibleRalsalorInstallDir(String filename) {
        if (isOnUnixPlatform() && filename.indexOf(':') >= 0) {
            // On UNIX platforms, a colon in the filename is not accepted
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Determine whether a directory might contain an installation of the Liberty Profile.
     */

    public static boolean isPossibleWASLibertyInstallDir(String filename) {
        // The following characters are rejected in Liberty installation paths: + = # ? * , ;
        if (filename.indexOf('+') >= 0) {
            return false;
        } else if (filename.indexOf('=') >= 0) {
            return false;
        } else if (filename.indexOf('#') >= 0 || filename.indexOf('?') >= 0) {
            return false;
        } else if (filename.indexOf('*') >= 0 || filename.indexOf(',') >= 0 || filename.indexOf(';') >= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determine whether the Java platform is UNIX-like or Windows-like.
     */

    public static boolean isOnUnixPlatform() {
        if (File.separatorChar == '/') {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Determine whether this is running on the Mac OS X Unix-like platform.
     */

    public static boolean isOnMacOSPlatform() {
        return Platform.getOS().equals(Platform.OS_MACOSX);
    }
    
    /**
     * Determine whether a host name can be resolved in the DNS.
     */

    public static boolean isValidHostName(String hostName) {
        try {
            // Try to get the IP address.
            InetAddress.getByName(hostName);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
    
    /**
     * Determine whether the TCP port is valid.
     */

    public static boolean isValidPort(String port) {
        // Only the range 1-65535 is legal.
        // At most nine digits are accepted, so parsing as an int will not overflow.
        int n = port.length();
        if (n == 0 || n > 9) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            char c = port.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        int value = Integer.parseInt(port);
        if (value <= 0 || value >= 65536) {
            return false;
        }
        return true;
    }

    /**
     * Determine whether the host and TCP port are valid and reachable.
     */

    public static boolean isConnectableHostAndPort(String hostName, String port) {
        if (isValidHostName(hostName) && isValidPort(port)) {
            try {
                SocketAddress addr = new InetSocketAddress(hostName, Integer.parseInt(port));
                Socket s = new Socket();
                s.connect(addr, 5000);
                s.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Create a log file and return a PrintWriter for it.
     * The writer is flushed every time some output is written.
     * Falls back to an in-memory writer if the log file cannot be created.
     */

    public static PrintWriter createLogWriter(String category) {
        ILogger logger = IMLogger.getLogger(Util.class.getName());
        File externalLogFile = logger.createExternalLogFile("ralsalor-" + category + "-", ".log");
        Writer logWriter;
        if (externalLogFile != null) {
            try {
                logWriter = new OutputStreamWriter(new FileOutputStream(externalLogFile));
            } catch (FileNotFoundException e) {
                logWriter = null;
            }
        } else {
            logWriter = null;
        }
        if (logWriter == null) {
            logWriter = new StringWriter();
        }
        return new PrintWriter(logWriter, true); // auto-flush
    }

    /**
     * Escape a string using Java properties file escaping rules.
     * Characters outside the printable ASCII range are written as \\uXXXX escapes.
     */

    public static String escapeForPropertiesValue(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0, len = s.length(); i < len; ++i) {
            char c = s.charAt(i);
            if (c == '\\') {
                buf.append('\\');
                buf.append(c);
            } else if (c == '\n') {
                buf.append('\\');
                buf.append('n');
            } else if (c == '\r') {
                buf.append('\\');
                buf.append('r');
            } else if (c == '\t') {
                buf.append('\\');
                buf.append('t');
            } else if (c == '\f') {
                buf.append('\\');
                buf.append('f');
            } else if (c == ' ' || c == '=' || c == ':') {
                // These are not often needed but should be escaped for the sake of robustness.
                buf.append('\\');
                buf.append(c);
            } else if (c < ' ' || c >= 127) {
                buf.append('\\');
                buf.append('u');
                String hexdigits = "0123456789abcdef";
                buf.append(hexdigits.charAt((c >> 12) & 0xf));
                buf.append(hexdigits.charAt((c >> 8) & 0xf));
                buf.append(hexdigits.charAt((c >> 4) & 0xf));
                buf.append(hexdigits.charAt(c & 0xf));
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
    
    // The following methods are for hiding passwords in configuration files.
    // The first methods are modular arithmetic helpers.
    
    /* A large prime number used as the modulus.
     */
    
    private static final int PRIME = 2132347507;

    /* Modular multiplication of int values.
     */
    
    private static int mul(int a, int b) {
        return (int)(((long)a * (long)b) % (long)PRIME);
    }

    /* Find x**y (mod PRIME).  The result is accumulated in int c.  y is reduced as the
     * computation proceeds.
     */
    
    // Square and multiply algorithm
    private static int exptmod(int x, int y) {
        int a = x; 
        int b = y;
        int c = 1; // result
        for (;;) {
            if ((b & 1) != 0) {
                c = mul(a, c);
            }
            b = b / 2;
            if (b == 0) {
                break;
            }
            a = mul(a, a);
        }
        return c;
    }

    private static final String MARKER = "{xyzzy}";
    private static final int EEXP = 58133;
    private static final int DEXP = 73361;

    /* The marker string prefixes every value produced by unclear().
     */
    
    private static final int MARKER_LENGTH = MARKER.length();
    private static final int BASE36_CHUNK_LENGTH = (int)Math.ceil(Math.log(PRIME)/Math.log(36));          // =6 for base36

    /* For each chunk of three bytes, add two to each byte (a missing byte counts as -1), which maps {-1, 255}
     * to {1, 257}, and combine them in base 258.
     * Each chunk is encrypted with x ** 58133 (mod PRIME) and output in base 36 with the low order digits first.
     */
    
    public static String unclear(String s) {
        byte[] bs;
        try {
            bs = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
        int chunks = (bs.length + 2) / 3;
        if (chunks == 0) {
            // Use one chunk (all bytes missing) for an empty string.
            chunks = 1;
        }
        StringBuffer result = new StringBuffer(MARKER);
        for (int i = 0; i < chunks; ++i) {
            int byte0 = i * 3 + 0 < bs.length ? bs[i * 3 + 0] & 0xff : -1;
            int byte1 = i * 3 + 1 < bs.length ? bs[i * 3 + 1] & 0xff : -1;
            int byte2 = i * 3 + 2 < bs.length ? bs[i * 3 + 2] & 0xff : -1;
            int word = ((byte2+2)*258 + byte1+2)*258 + byte0+2;
            word = exptmod(word, EEXP);
            for (int j = 0; j < BASE36_CHUNK_LENGTH; ++j) {
                int base36Digit = word % 36;
                char c = (char)(base36Digit < 10 ? '0' + base36Digit : 'A' + base36Digit - 10);
                result.append(c);
                word /= 36;
            }
        }
        return result.toString();
    }

    /* Converts a string from the unclear() method back to the original value.
     */
    
    public static String clear(String s) {
        if (!s.startsWith(MARKER) || ((s.length() - MARKER_LENGTH) % BASE36_CHUNK_LENGTH) != 0) {
            // This string has the wrong format to have been encoded by unclear().  Just return it.
            return s;
        }
        int chunks = (s.length() - MARKER_LENGTH) / BASE36_CHUNK_LENGTH;
        byte[] bs = new byte[chunks * 3];
        /* expected size if not last chunk */ 
        int numBytes = chunks * 3; 
        int i = 0;
        while (i < chunks) {
            int word = 0;
            for (int j = BASE36_CHUNK_LENGTH - 1;; --j) {
                int base36Digit;
                char c = s.charAt(MARKER_LENGTH + BASE36_CHUNK_LENGTH * i + j);
                if (c >= '0' && c <= '9') {
                    base36Digit = c - '0';
                } else if (c >= 'A' && c <= 'Z') {
                    base36Digit = c - 'A' + 10;
                } else {
                    // Not a base 36 digit, so the string was not encoded by unclear().
                    return s;
                }
                word += base36Digit;
                if (j == 0) {
                    break;
                }
                word *= 36;
            }
            word = exptmod(word, DEXP);
            /* put the least significant bits at the lower numbered byte */ 
            int byte0 = word % 258 - 2;
            word /= 258;
            int byte1 = word % 258 - 2;
            word /= 258;
            int byte2 = word - 2;
            
            /* Calculate the length of bs so that it fits the password. */
            
            if (i == chunks - 1) {
                if (byte2 < 0) {
                    --numBytes;
                    if (byte1 < 0) {
                        --numBytes;
                        if (byte0 < 0) {
                            --numBytes;
                        }
                    }
                }
            }

            /* Check whether each byte is either within bounds or missing */
            
            if (3 * i + 0 < numBytes ? (byte0 < 0 || byte0 > 255) : (byte0 != -1)) {
                return s;
            }
            if (3 * i + 1 < numBytes ? (byte1 < 0 || byte1 > 255) : (byte1 != -1)) {
                return s;
            }
            if (3 * i + 2 < numBytes ? (byte2 < 0 || byte2 > 255) : (byte2 != -1)) {
                return s;
            }
            bs[i * 3 + 0] = (byte)(byte0);
            bs[i * 3 + 1] = (byte)(byte1);
            bs[i * 3 + 2] = (byte)(byte2);
            ++i;
        }
        try {
            return new String(bs, 0, numBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
                return s;
        }

    }

}
