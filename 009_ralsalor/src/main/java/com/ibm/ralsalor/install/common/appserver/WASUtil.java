package com.ibm.ralsalor.install.common.appserver;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.ralsalor.install.common.Messages;
import com.ibm.ralsalor.install.common.Util;
import com.ibm.ralsalor.install.common.WindowsUtil;
import com.ibm.ralsalor.install.common.helper.JVMBitness;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WebSphere Application Server utility methods.
 */
@SuppressWarnings("nls")
public class WASUtil {

	/**
	 * This is the pseudo-profile name for Liberty. Methods that need a full profile throw
	 * IllegalArgumentException for it, and the others return a fixed answer or delegate.
	 */
	public static final String LIBERTY_PROFILE = "Liberty";

	enum WASVersion { WAS_7_0, WAS_8_0, WAS_8_5 };
	
	/**
	 * Validates a WebSphere Application Server installation directory.
	 * 
	 * @param dir Full path for WebSphere Application Server installation directory.
	 * @return A localized validation error message, or {@code null} if the directory seems to be a valid WebSphere
	 *         Application Server installation directory.
	 */
	public static String isWASInstallationDirectory(String dir) {
		// dir must not be null. An empty string is rejected before a File is built.
		if (dir.isEmpty())
			return Messages.WASUtil_VE_directory_missing;
		File file = new File(dir);
		if (!file.exists())
			return Messages.Directory_VE_directory_not_existent;
		if (!file.isDirectory())
			return Messages.Directory_VE_directory_not_dir;
		// The absolute-path test runs after the existence tests. A relative path naming an
		// existing directory therefore gets the not-absolute message.
		if (!file.isAbsolute())
			return Messages.Directory_VE_directory_not_absolute;
		boolean hasWASFull = hasWASFullProfile(file);
		boolean hasWASLiberty = hasWASLibertyProfile(file);
		// Either a full-profile layout or a Liberty layout is enough.
		if (!hasWASFull && !hasWASLiberty)
			return MessageFormat.format(Messages.WASUtil_VE_directory_invalid_FMT, "WebSphere Application Server");
		return null;
	}

	/**
	 * Returns an array of candidate WebSphere installation directories, which might be empty but is guaranteed not to
	 * be null. The candidates are the install locations of Installation Manager profiles that contain a WAS base,
	 * express or ND offering of version 7 or later.
	 * 
	 * @param agent IM core agent, or null.
	 * @return An array of candidate WebSphere Application Server installation directories, validated by the
	 *         "isWASInstallationDirectory(String)" method, sorted alphabetically.
	 */
	public static String[] getCandidateWASInstallationDirectories(IAgent agent) {
		// A LinkedHashSet drops an install location shared by several Installation Manager
		// profiles.
		LinkedHashSet<String> found = new LinkedHashSet<String>();
		// A null agent or a null profile list yields an empty array, never null.
		if (agent != null) {
			IProfile[] profiles = agent.getAllProfiles();
			if (profiles != null) {
				for (IProfile profile : profiles) {
					boolean containsSomeWAS = false;
					IOffering[] offerings = profile.getInstalledOfferings();
					if (offerings != null) {
						for (IOffering offering : offerings) {
							offering.getIdentity().getId();
							offering.getName();
							offering.getVersion();
							String assemblyId = offering.getAssemblyId().getId();
							Version assemblyVersion = offering.getAssemblyVersion();
							// One base, express or ND assembly of major version 7 or later is
							// enough to consider the profile.
							if ("com.ibm.was.base".equals(assemblyId) ||
							    "com.ibm.was.express".equals(assemblyId) ||
							    "com.ibm.was.nd".equals(assemblyId))
								if (assemblyVersion.getMajor() >= 7)
									containsSomeWAS = true;
						}
					}
					if (!containsSomeWAS)
						continue;
					String installDir = profile.getInstallLocation();
					// A location is kept only when isWASInstallationDirectory reports no error for
					// it.
					if (WASUtil.isWASInstallationDirectory(installDir) == null)
						found.add(installDir);
				}
			}
		}
		String[] foundArray = found.toArray(new String[found.size()]);
		// Collator sorting follows the default locale, not code-point order.
		if (foundArray.length > 1)
			Arrays.sort(foundArray, Collator.getInstance());
		return foundArray;
	}
	
	/**
	 * Returns whether a WAS installation directory contains a full profile.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return {@code true} if the WAS installation directory has full profile support.
	 */
	static boolean hasWASFullProfile(File wasInstallDir) {
		if (new File(wasInstallDir, "features").isDirectory())
			if (new File(wasInstallDir, "features/com.ibm.ws.cim_7.0.0.0").isDirectory())
				return true;
		return false;
	}
	
	/**
	 * Returns whether a WAS installation directory contains the Liberty profile.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return {@code true} if the WAS installation directory has Liberty profile support.
	 */
	static boolean hasWASLibertyProfile(File wasInstallDir) {
		if (new File(wasInstallDir, "wlp").isDirectory())
			if (new File(wasInstallDir, "wlp/usr").isDirectory() ||
			    new File(wasInstallDir, "wlp/etc/server.env").isFile())
				return true;
		return false;
	}
	
	/**
	 * Guesses the version of a WAS installation from marker directories.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return The WAS version, WAS 7.0 if no newer version is recognized.
	 */
	static WASVersion getWASVersion(File wasInstallDir) {
		// Any wlp directory means 8.5, before features are consulted. Markers are then checked
		// newest first, and anything unrecognized is reported as 7.0.
		if (new File(wasInstallDir, "wlp").isDirectory())
			return WASVersion.WAS_8_5;
		if (new File(wasInstallDir, "features/com.ibm.ws.osgi.applications_1.2.0.0").isDirectory()) // Marker directory
			return WASVersion.WAS_8_5;
		if (new File(wasInstallDir, "features/com.ibm.ws.osgi.applications_1.1.0.0").isDirectory()) // Marker directory
			return WASVersion.WAS_8_0;
		return WASVersion.WAS_7_0; // Least expectation.
	}
	
	/**
	 * Determines whether the default JVM of the WAS installation is 32 or 64 bit, by running a helper class with it.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return 32 or 64, or null.
	 */
	public static Integer getDefaultJVMBitness(File wasInstallDir) {
		File binDir = new File(wasInstallDir, "bin");
		if (!binDir.exists() || !binDir.isDirectory())
			return null;
		Class mainClass = JVMBitness.class;
		// If no classpath entry can be found for the helper class, the child JVM could not load
		// it, so no bitness is reported.
		String classpathEntry = Util.getClassPathEntry(mainClass);
		if (classpathEntry == null)
			return null;
		try {
			String interpreter;
			String input;
			// Which interpreter and script are used depends on the file separator. '\\' means
			// cmd.exe with setupCmdLine.bat, and anything else means /bin/sh with setupCmdLine.sh.
			// The matching script must exist in bin, or null is returned.
			if (File.separatorChar == '\\') {
				if (!new File(binDir, "setupCmdLine.bat").exists())
					return null;
				interpreter = "cmd.exe";
				// ECHO OFF stops cmd.exe from echoing the commands that follow. The script prefers
				// %JAVA_HOME%\bin\java.exe and otherwise uses %JAVA_HOME%\jre\bin\java. The final
				// EXIT ends the interpreter, and the output handling below strips a trailing EXIT
				// line if one shows up.
				input = new StringBuilder(
						"ECHO OFF\n").
							append("CALL \"").append(new File(binDir, "setupCmdLine.bat")).append("\"\n").
							append("if exist \"%JAVA_HOME%\\bin\\java.exe\" goto :A\n").
							append("set JAVA_EXE=\"%JAVA_HOME%\\jre\\bin\\java\"\n").
							append("goto :B\n").
							append(":A\n").
							append("set JAVA_EXE=\"%JAVA_HOME%\\bin\\java\"\n").
							append(":B\n").
							append("%JAVA_EXE% -classpath \"").append(classpathEntry).append("\" ").append(mainClass.getName()).append("\n").
							append("EXIT\n").toString();
			}
			else {
				if (!new File(binDir, "setupCmdLine.sh").exists())
					return null;
				interpreter = "/bin/sh";
				// The "." sources setupCmdLine.sh into the same shell, so its variables such as
				// JAVA_HOME stay visible. The relative path works only because binDir is the
				// working directory. exec then replaces the shell with the JVM, so the JVM's
				// output ends the stream.
				input = new StringBuilder(
						". ./setupCmdLine.sh\n").
							append("if test -f \"${JAVA_HOME}/bin/java\"; then JAVA_EXE=\"${JAVA_HOME}/bin/java\"; else JAVA_EXE=\"${JAVA_HOME}/jre/bin/java\"; fi\n").
							append("exec \"$JAVA_EXE\" -classpath '").append(classpathEntry).append("' ").append(mainClass.getName()).append("\n").toString();
			}
			final byte[] inputBytes = input.getBytes();
			ProcessBuilder pb = new ProcessBuilder(interpreter);
			pb.directory(binDir);
			// REPLACE_WAS_HOME goes into the environment only for /bin/sh. cmd.exe is started
			// without it.
			if (File.separatorChar == '/')
				pb.environment().put("REPLACE_WAS_HOME", wasInstallDir.toString());
			final Process p = pb.start();
			final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			// stdout and stderr are drained on separate threads while the script is written to
			// stdin. Without that, the child could stall on a full pipe buffer. stdout is
			// collected in memory.
			Runnable outputConsumer = new Runnable() {
				public void run() {
					InputStream istream = p.getInputStream();
		            try {
				        byte[] buf = new byte[1024];
				        while (true) {
			                int n = istream.read(buf, 0, 1024);
			                if (n < 0)
				                break;
			                ostream.write(buf, 0, n);
				        }
					}
			        catch (IOException e) {
				        e.printStackTrace();
			        }
		            try {
		            	istream.close();
		            }
		            catch (IOException e) {}
				}
			};
			Thread outputConsumerThread = new Thread(outputConsumer, WASUtil.class.getName() + " subprocess stdout consumer");
			outputConsumerThread.start();
			// The flag is a one-element array so the anonymous Runnable can set it and the
			// enclosing method can read it after the join.
			final boolean[] failed = new boolean[1];
			Runnable errorConsumer = new Runnable() {
				public void run() {
					InputStream errstream = p.getErrorStream();
		            try {
				        byte[] buf = new byte[1024];
				        while (true) {
			                int n = errstream.read(buf, 0, 1024);
			                if (n < 0)
				                break;
			                if (n > 0) {
								System.err.write(buf, 0, n);
					            // Any byte on stderr marks the run as failed, even when stdout
					            // holds a valid answer. The stderr text is also copied to this
					            // process's stderr.
					            failed[0] = true;
			                }
				        }
					}
			        catch (IOException e) {
				        e.printStackTrace();
			        }
		            try {
		            	errstream.close();
		            }
		            catch (IOException e) {}
				}
			};
			Thread errorConsumerThread = new Thread(errorConsumer, WASUtil.class.getName() + " subprocess stderr consumer");
			errorConsumerThread.start();
	        OutputStream stream = p.getOutputStream();
	        stream.write(inputBytes);
	        stream.flush();
	        // The joins come after waitFor, so both streams have been read to end before ostream
	        // and failed[0] are inspected. An interrupted join is ignored.
	        p.waitFor();
	        try {
	        	outputConsumerThread.join();
	        }
	        catch (InterruptedException e) {}
	        try {
	        	errorConsumerThread.join();
	        }
	        catch (InterruptedException e) {}
	        if (failed[0])
		        return null;
	        byte[] resultBytes = ostream.toByteArray();
	        // windows-1252 maps every byte to a character, so decoding cannot fail, and the
	        // expected digits are ASCII in it.
	        String resultString = new String(resultBytes, "windows-1252");
	        if (File.separatorChar == '\\') {
	        	resultString = WindowsUtil.convertWindowsNewlines(resultString);
	        	// This drops "EXIT\n" (5 characters) but keeps the newline before it. For example,
	        	// "...\n64\nEXIT\n" becomes "...\n64\n".
	        	if (resultString.endsWith("\nEXIT\n"))
	        		resultString = resultString.substring(0, resultString.length() - 5);
	        }
	        String lastResultLine;
	        // This takes the last line without its newline. For "ab\n64\n" (length 6),
	        // lastIndexOf('\n', 4) is 2, so substring(3, 5) gives "64". For single-line output the
	        // search returns -1 and the start is 0. Output that does not end in a newline gives ""
	        // and so null.
	        if (resultString.endsWith("\n"))
	        	lastResultLine = resultString.substring(resultString.lastIndexOf('\n', resultString.length() - 2) + 1, resultString.length() - 1);
	        else
	        	lastResultLine = "";
	        // Only exactly "32" or "64" is accepted. Any other text, including surrounding spaces,
	        // returns null.
	        if (lastResultLine.equals("32"))
	        	return new Integer(32);
	        if (!lastResultLine.equals("64"))
	        	return null;
	        return new Integer(64);
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Creates a document builder factory that does not load external entities or DTDs.
	 * 
	 * @return The factory.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// These features stop the parser from fetching external entities or external DTDs named in
		// the WAS configuration files. A rejected feature is ignored.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e) {}
		return dbf;
	}

	/**
	 * Parse the profiles map from the profileRegistry.xml file.
	 * 
	 * @param wasInstallDir
	 * @return The map from profile name to profile directory, which is empty if the file cannot be parsed.
	 */
	private static Map<String, String> getProfileRegistry(File wasInstallDir) {
		// A missing file, any parse error, or a root other than profiles yields an empty map.
		// Errors are printed.
		HashMap<String, String> map = new HashMap<String, String>();
		File profileRegistryFile = new File(wasInstallDir, "properties/profileRegistry.xml");
		/*
		<?xml version="1.0"?>
		<!-- Version: 1.0 -->
		<profiles default="/wastests/profiles/m">
			<profile name="d" path="/wastests/profiles/d" />
			<profile name="m" path="/wastests/profiles/m" />
		</profiles>
		*/
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(profileRegistryFile);
			Element root = doc.getDocumentElement();
			root.normalize();
			if ("profiles".equals(root.getNodeName())) {
				Element profiles = root;
				NodeList profilesChildren = profiles.getChildNodes();
				int profilesChildrenCount = profilesChildren.getLength();
				for (int i = 0; i < profilesChildrenCount; ++i) {
					Node profilesChild = profilesChildren.item(i);
					if (profilesChild instanceof Element)
						if ("profile".equals(profilesChild.getNodeName())) {
							Element profile = (Element) profilesChild;
							// In the sample, "m" maps to "/wastests/profiles/m". A repeated name
							// keeps the last path, and the default attribute of profiles is not
							// read.
							String name = profile.getAttribute("name");
							String path = profile.getAttribute("path");
							if (name != null && path != null)
								map.put(name, path);
						}
				}
				return map;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Returns all available WebSphere product profile names, excluding profile directories with no configuration.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return The configured profile names, sorted alphabetically.
	 */
	public static String[] getConfiguredProfiles(File wasInstallDir) {
		HashSet<String> allProfiles = new HashSet<String>();
		// The Liberty pseudo-profile is listed by name alongside the full profiles.
		if (hasWASLibertyProfile(wasInstallDir))
			allProfiles.add(LIBERTY_PROFILE);
		if (hasWASFullProfile(wasInstallDir)) {
			Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
			for (String profile : profileRegistry.keySet()) {
				String profileDir = profileRegistry.get(profile);
				// A full profile counts only if its config directory exists, is a directory and is
				// readable.
				File configDir = new File(profileDir + "/config");
				if (configDir.exists())
					if (configDir.isDirectory())
						if (configDir.canRead())
							allProfiles.add(profile);
			}
		}
		String[] profiles = allProfiles.toArray(new String[0]);
		Arrays.sort(profiles, Collator.getInstance());
		return profiles;
	}
	
	/**
	 * Computes the default profile to be used for WebSphere product installations: the Liberty profile if present,
	 * otherwise the profile recorded as default by WAS, otherwise the first configured profile.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return The computed default profile, or {@code null} if no (configured) profiles have been found.
	 */
	public static String getDefaultProfile(File wasInstallDir) {
		
		// Try Liberty first.
		if (hasWASLibertyProfile(wasInstallDir))
			return LIBERTY_PROFILE;
		
		// Try WAS Full profile now.
		String[] profiles = getConfiguredProfiles(wasInstallDir);
		// With no configured full profile, null is returned before any default script is read.
		if (profiles.length == 0)
			return null;
		// Look up the default profile recorded in WAS/properties/fsdb/_was_profile_default.
		File defaultSh = new File(wasInstallDir, "properties/fsdb/_was_profile_default/default.sh");
		if (defaultSh.exists())
			if (defaultSh.canRead()) {
				String WAS_USER_SCRIPT = null;
				try {
					String encoding = "windows-1252";
					BufferedReader input = new BufferedReader(
					        new InputStreamReader(new BufferedInputStream(new FileInputStream(defaultSh)), encoding));
					try {
						while (true) {
							String line = input.readLine();
							if (line == null)
								break;
							// The last WAS_USER_SCRIPT= line in the file wins. 16 is the length of
							// that prefix.
							if (line.startsWith("WAS_USER_SCRIPT="))
								WAS_USER_SCRIPT = line.substring(16);
						}
					}
					finally {
						input.close();
					}
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				if (WAS_USER_SCRIPT != null)
					// The profile directory is the script path without its "/bin/setupCmdLine.sh" suffix.
					if (WAS_USER_SCRIPT.endsWith("/bin/setupCmdLine.sh")) {
						// 20 is the length of "/bin/setupCmdLine.sh". For example,
						// ".../profiles/AppSrv01/bin/setupCmdLine.sh" becomes
						// ".../profiles/AppSrv01".
						String defaultProfileDir = WAS_USER_SCRIPT.substring(0, WAS_USER_SCRIPT.length() - 20);
						try {
							// Canonical forms are compared so that ".." segments or symbolic links
							// in either path still match the registry entry.
							File defaultProfileDirCanonical = new File(defaultProfileDir).getCanonicalFile();
							Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
							for (String profile : profileRegistry.keySet()) {
								String profileDir = profileRegistry.get(profile);
								try {
									// A registry path that cannot be made canonical is skipped,
									// and the search goes on with the next profile.
									if (new File(profileDir).getCanonicalFile().equals(defaultProfileDirCanonical))
										return profile;
								}
								catch (IOException e) {}
							}
						}
						catch (IOException e) {}
					}
			}
		// default.bat is read only when default.sh is missing, unreadable or named no registered
		// profile.
		File defaultBat = new File(wasInstallDir, "properties/fsdb/_was_profile_default/default.bat");
		if (defaultBat.exists())
			if (defaultBat.canRead()) {
				String WAS_USER_SCRIPT = null;
				try {
					String encoding = "windows-1252";
					BufferedReader input = new BufferedReader(
					        new InputStreamReader(new BufferedInputStream(new FileInputStream(defaultBat)), encoding));
					try {
						while (true) {
							String line = input.readLine();
							if (line == null)
								break;
							// The prefix here is lower-case "set ", and startsWith is
							// case-sensitive. 20 is the length of "set WAS_USER_SCRIPT=".
							if (line.startsWith("set WAS_USER_SCRIPT="))
								WAS_USER_SCRIPT = line.substring(20);
						}
					}
					finally {
						input.close();
					}
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				if (WAS_USER_SCRIPT != null)
					// The profile directory is the script path without its "\bin\setupCmdLine.bat" suffix.
					if (WAS_USER_SCRIPT.endsWith("\\bin\\setupCmdLine.bat")) {
						// 21 is the length of "\bin\setupCmdLine.bat".
						String defaultProfileDir = WAS_USER_SCRIPT.substring(0, WAS_USER_SCRIPT.length() - 21);
						try {
							File defaultProfileDirCanonical = new File(defaultProfileDir).getCanonicalFile();
							Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
							for (String profile : profileRegistry.keySet()) {
								String profileDir = profileRegistry.get(profile);
								try {
									if (new File(profileDir).getCanonicalFile().equals(defaultProfileDirCanonical))
										return profile;
								}
								catch (IOException e) {}
							}
						}
						catch (IOException e) {}
					}
			}
		
		// These are the "fallback" code paths.
		return profiles[0];
	}
	
	/**
	 * Returns whether the WAS profile is a full Deployment Manager profile, or a plain application server profile.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile.
	 * @return {@code true} if the WAS profile is a full Deployment Manager profile.
	 */
	public static boolean isDeploymentManagerProfile(File wasInstallDir, String profile) {
		if (profile.equals(LIBERTY_PROFILE))
			return false;
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			// Either startManager script in the profile's bin directory counts, whatever the
			// current platform.
			if (new File(profileDir, "bin/startManager.sh").exists() ||
			    new File(profileDir, "bin/startManager.bat").exists())
				return true;
		}
		return false;
	}

	/**
	 * Returns all available WebSphere Network Deployment cells for one profile.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @return An array of String values, with each String value identifying an available cell.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static String[] getConfiguredCells(File wasInstallDir, String profile) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		HashSet<String> allCells = new HashSet<String>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File cellsDir = new File(profileDir + "/config/cells");
			if (cellsDir.exists())
				if (cellsDir.isDirectory() && cellsDir.canRead()) {
					String[] cells = cellsDir.list();
					if (cells != null) {
						for (String cell : cells) {
							// A cell counts only if it has a readable nodes directory.
							File nodesDir = new File(cellsDir, cell + "/nodes");
							if (nodesDir.exists())
								if (nodesDir.isDirectory() && nodesDir.canRead())
									allCells.add(cell);
						}
					}
				}
		}
		String[] cells = allCells.toArray(new String[0]);
		Arrays.sort(cells, Collator.getInstance());
		return cells;
	}
	
	/**
	 * Computes the default cell to be used for WebSphere Network Deployment installations: the cell named in the
	 * profile's setupCmdLine script if it is configured, otherwise the first configured cell.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @return The computed default cell, or {@code null} if no cells have been found.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static String getDefaultCell(File wasInstallDir, String profile) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		String[] cells = getConfiguredCells(wasInstallDir, profile);
		if (cells.length == 0)
			return null;
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir == null)
			return null;
		// Use the cell name from the profile's setupCmdLine script only if it matches a configured cell.
		File setupCmdLineSh = new File(profileDir + "/bin/setupCmdLine.sh");
		if (setupCmdLineSh.exists())
			if (setupCmdLineSh.canRead()) {
				String cell = null;
				try {
					String encoding = "windows-1252";
					BufferedReader input = new BufferedReader(
					        new InputStreamReader(new BufferedInputStream(new FileInputStream(setupCmdLineSh)), encoding));
					try {
						while (true) {
							String line = input.readLine();
							if (line == null)
								break;
							// "WAS_CELL=" is 9 characters long. The last such line wins.
							if (line.startsWith("WAS_CELL="))
								cell = line.substring(9);
						}
					}
					finally {
						input.close();
					}
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				// A cell named in the script but missing from the configured cells is ignored. The
				// .bat file is tried next, then the first cell in sorted order.
				if (cell != null)
					if (isElement(cell, cells))
						return cell;
			}
		File setupCmdLineBat = new File(profileDir + "/bin/setupCmdLine.bat");
		if (setupCmdLineBat.exists())
			if (setupCmdLineBat.canRead()) {
				String cell = null;
				try {
					String encoding = "windows-1252";
					BufferedReader input = new BufferedReader(
					        new InputStreamReader(new BufferedInputStream(new FileInputStream(setupCmdLineBat)), encoding));
					try {
						while (true) {
							String line = input.readLine();
							if (line == null)
								break;
							// "SET WAS_CELL=" is 13 characters, matched case-sensitively with
							// upper-case SET.
							if (line.startsWith("SET WAS_CELL="))
								cell = line.substring(13);
						}
					}
					finally {
						input.close();
					}
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				if (cell != null)
					if (isElement(cell, cells))
						return cell;
			}
		
		// These are the "fallback" code paths.
		return cells[0];
	}
	
	/**
	 * Returns all user names configured in the file registry of the WebSphere profile cell.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A cell name, without slash or backslash.
	 * @return An array of String values, with each String value identifying an available user.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static String[] getUserNames(File wasInstallDir, String profile, String cell) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		HashSet<String> allUserNames = new HashSet<String>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File registry = new File(profileDir + "/config/cells/" + cell + "/fileRegistry.xml");
			if (registry.exists())
				if (registry.canRead()) {
					DocumentBuilderFactory dbf = newDocumentBuilderFactory();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(registry);
						Element datagraph = doc.getDocumentElement();
						datagraph.normalize();
						// Elements are matched by qualified name, prefix included, along the path
						// sdo:datagraph, wim:Root, wim:entities of type wim:PersonAccount, then
						// wim:uid.
						if ("sdo:datagraph".equals(datagraph.getNodeName())) {
							NodeList datagraphChildren = datagraph.getChildNodes();
							int datagraphChildrenCount = datagraphChildren.getLength();
							for (int i = 0; i < datagraphChildrenCount; ++i)
								if (datagraphChildren.item(i) instanceof Element) {
									Element root = (Element) datagraphChildren.item(i);
									if ("wim:Root".equals(root.getNodeName())) {
										NodeList rootChildren = root.getChildNodes();
										int rootChildrenCount = rootChildren.getLength();
										for (int j = 0; j < rootChildrenCount; ++j)
											if (rootChildren.item(j) instanceof Element) {
												Element entities = (Element) rootChildren.item(j);
												if ("wim:entities".equals(entities.getNodeName()))
													if ("wim:PersonAccount".equals(entities.getAttribute("xsi:type"))) {
														NodeList entitiesChildren = entities.getChildNodes();
														int entitiesChildrenCount = entitiesChildren.getLength();
														for (int k = 0; k < entitiesChildrenCount; ++k)
															if (entitiesChildren.item(k) instanceof Element) {
																Element uid = (Element) entitiesChildren.item(k);
																if ("wim:uid".equals(uid.getNodeName())) {
																	String name = uid.getTextContent();
																	if (name != null)
																		allUserNames.add(name);
																}
															}
													}
											}
									}
								}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
		String[] userNames = allUserNames.toArray(new String[0]);
		Arrays.sort(userNames, Collator.getInstance());
		return userNames;
	}

	/**
	 * Returns whether the user name is valid.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param name A user name.
	 * @return {@code true} if the user name is configured in the cell's file registry.
	 */
	public static boolean isValidUserName(File wasInstallDir, String profile, String cell, String name) {
		String[] userNames = getUserNames(wasInstallDir, profile, cell);
		// The match is exact and case-sensitive against the file registry's uid values.
		return isElement(name, userNames);
	}

	/**
	 * Returns whether the administrator security has been enabled, so that a user name and password are required.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @return {@code true} if the administrator security has been enabled
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static boolean isAdministratorSecurityEnabled(File wasInstallDir, String profile, String cell) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File security = new File(profileDir + "/config/cells/" + cell + "/security.xml");
			/*
			<?xml version="1.0" encoding="UTF-8"?>
			<security:Security xmi:version="2.0" xmlns:xmi="http://www.omg.org/XMI" xmlns:commonbnd="commonbnd.xmi" xmlns:security="security.xmi" xmi:id="Security_1307982775433" useLocalSecurityServer="true" authorizationProvider="com.ibm.ws.security.authorization.jacc.JaccAuthorizationProviderImpl" enabled="true">
				<customConfiguration xmi:id="ADetachedCredentialCache_1307982775515" name="ADetachedCredentialCache" value="com.ibm.wsspi.security.cred.AttributeDetachedCredentialCache"/>
				...
			*/
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(security);
				Element securityElement = doc.getDocumentElement();
				securityElement.normalize();
				if (!"security:Security".equals(securityElement.getNodeName()))
					return false;
				String enabled = securityElement.getAttribute("enabled");
				// Only the literal "true" counts. A missing attribute, a different root or a parse
				// error gives false.
				return "true".equals(enabled);
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Adds the wim:uid text of every PersonAccount whose wim:identifier uniqueName equals user. A
	 * user absent from the registry adds nothing.
	 */
	private static void accumulateUser(NodeList rootChildren, String user, HashSet<String> allUsers) {
		int rootChildrenCount = rootChildren.getLength();
		for (int i = 0; i < rootChildrenCount; ++i)
			if (rootChildren.item(i) instanceof Element) {
				Element entities = (Element) rootChildren.item(i);
				if ("wim:entities".equals(entities.getNodeName()))
					if ("wim:PersonAccount".equals(entities.getAttribute("xsi:type"))) {
						boolean matches = false;
						NodeList entitiesChildren = entities.getChildNodes();
						int entitiesChildrenCount = entitiesChildren.getLength();
						for (int j = 0; j < entitiesChildrenCount; ++j)
							if (entitiesChildren.item(j) instanceof Element) {
								Element entitiesChild = (Element) entitiesChildren.item(j);
								if ("wim:identifier".equals(entitiesChild.getNodeName()))
									if (user.equals(entitiesChild.getAttribute("uniqueName"))) {
										matches = true;
										break;
									}
							}
						if (matches)
							for (int j = 0; j < entitiesChildrenCount; ++j)
								if (entitiesChildren.item(j) instanceof Element) {
									Element entitiesChild = (Element) entitiesChildren.item(j);
									if ("wim:uid".equals(entitiesChild.getNodeName())) {
										String name = entitiesChild.getTextContent();
										if (name != null)
											allUsers.add(name);
									}
								}
					}
			}
	}

	/**
	 * Collects the wim:uid values of all users in a group, following nested groups. With
	 * looseMatching the group may also match by externalName. Nested lookups pass false, so they
	 * match by uniqueName only.
	 */
	private static void accumulateGroupMembers(NodeList rootChildren, String group, boolean looseMatching,
	            HashSet<String> groupsFound, HashSet<String> usersFound, HashSet<String> allUsers) {
		int rootChildrenCount = rootChildren.getLength();
		for (int i = 0; i < rootChildrenCount; ++i)
			if (rootChildren.item(i) instanceof Element) {
				Element entities = (Element) rootChildren.item(i);
				if ("wim:entities".equals(entities.getNodeName()))
					if ("wim:Group".equals(entities.getAttribute("xsi:type"))) {
						boolean matches = false;
						NodeList entitiesChildren = entities.getChildNodes();
						int entitiesChildrenCount = entitiesChildren.getLength();
						for (int j = 0; j < entitiesChildrenCount; ++j)
							if (entitiesChildren.item(j) instanceof Element) {
								Element entitiesChild = (Element) entitiesChildren.item(j);
								if ("wim:identifier".equals(entitiesChild.getNodeName())) {
									// Once uniqueName has matched, the loop keeps scanning, but
									// matches stays true.
									if (group.equals(entitiesChild.getAttribute("uniqueName")))
										matches = true;
									else if (looseMatching)
										if (group.equals(entitiesChild.getAttribute("externalName"))) {
											matches = true;
											break;
										}
								}
							}
						if (matches)
							for (int j = 0; j < entitiesChildrenCount; ++j)
								if (entitiesChildren.item(j) instanceof Element) {
									Element entitiesChild = (Element) entitiesChildren.item(j);
									if ("wim:members".equals(entitiesChild.getNodeName())) {
										Element members = entitiesChild;
										NodeList membersChildren = members.getChildNodes();
										int membersChildrenCount = membersChildren.getLength();
										for (int k = 0; k < membersChildrenCount; ++k) {
											if (membersChildren.item(k) instanceof Element) {
												Element membersChild = (Element) membersChildren.item(k);
												if ("wim:identifier".equals(membersChild.getNodeName())) {
													String uniqueName = membersChild.getAttribute("uniqueName");
													if (uniqueName != null)
														if (uniqueName.length() > 0) {
															// A member whose uniqueName starts with "cn=" is
															// treated as a group; any other non-empty name is
															// treated as a user.
															if (uniqueName.startsWith("cn=")) {
																// add returns false for a group that was already
																// visited. That stops cycles such as A containing B
																// containing A.
																if (groupsFound.add(uniqueName))
																	accumulateGroupMembers(rootChildren, uniqueName,
																                 false, groupsFound, usersFound, allUsers);
															}
															else {
																// This keeps the entities from being rescanned for a
																// user reached through several groups.
																if (usersFound.add(uniqueName))
																	accumulateUser(rootChildren, uniqueName, allUsers);
															}
														}
												}
											}
										}
									}
								}
					}
			}
	}

	/**
	 * Returns the list of Administrator user names: the primary administrators (if the administrator role includes
	 * the primary administrator), the explicit administrator users, and the members of explicit administrator groups
	 * of the default file-based realm, as far as they can be resolved through the cell's file registry.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @return An array of String values, with each value identifying an Administrator user name.
	 */
	public static String[] getAdministratorUserNames(File wasInstallDir, String profile, String cell) {
		boolean considerPrimaryAdmins = false;
		List<String> primaryAdmins = new ArrayList<String>();
		List<String> explicitUsers = new ArrayList<String>();
		List<String> explicitGroups = new ArrayList<String>();
		HashSet<String> explicitGroupsUsers = new HashSet<String>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		// A parse or I/O error in any one of the three files is printed, and that file adds
		// nothing. The other files are still read.
		if (profileDir != null) {
			File authz = new File(profileDir + "/config/cells/" + cell + "/admin-authz.xml");
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(authz);
				Element rootElement = doc.getDocumentElement();
				rootElement.normalize();
				// admin-authz.xml may wrap the table in an xmi:XMI root. In that case the first
				// AuthorizationTableExt child becomes the element searched. Otherwise the root
				// itself must be that table.
				if ("xmi:XMI".equals(rootElement.getNodeName())) {
					NodeList rootChildren = rootElement.getChildNodes();
					int rootChildrenCount = rootChildren.getLength();
					for (int i = 0; i < rootChildrenCount; ++i) {
						Node rootChild = rootChildren.item(i);
						if (rootChild instanceof Element) {
							if ("rolebasedauthz:AuthorizationTableExt".equals(rootChild.getNodeName())) {
								rootElement = (Element) rootChild;
								break;
							}
						}
					}
				}
				if ("rolebasedauthz:AuthorizationTableExt".equals(rootElement.getNodeName())) {
					String administratorRoleId = null;
					NodeList rootChildren = rootElement.getChildNodes();
					int rootChildrenCount = rootChildren.getLength();
					for (int i = 0; i < rootChildrenCount; ++i) {
						Node rootChild = rootChildren.item(i);
						if (rootChild instanceof Element) {
							if ("roles".equals(rootChild.getNodeName())) {
								Element roles = (Element) rootChild;
								String id = roles.getAttribute("xmi:id");
								String roleName = roles.getAttribute("roleName");
								// If several roles are named administrator, the xmi:id of the last
								// one is used. Roles with an empty id are ignored.
								if ("administrator".equals(roleName))
									if (id != null)
										if (id.length() > 0)
											administratorRoleId = id;
							}
						}
					}
					if (administratorRoleId != null) {
						for (int i = 0; i < rootChildrenCount; ++i) {
							Node rootChild = rootChildren.item(i);
							if (rootChild instanceof Element) {
								if ("authorizations".equals(rootChild.getNodeName())) {
									Element authorizations = (Element) rootChild;
									String role = authorizations.getAttribute("role");
									if (administratorRoleId.equals(role)) {
										NodeList authorizationsChildren = authorizations.getChildNodes();
										int authorizationsChildrenCount = authorizationsChildren.getLength();
										for (int j = 0; j < authorizationsChildrenCount; ++j) {
											Node authorizationsChild = authorizationsChildren.item(j);
											if (authorizationsChild instanceof Element) {
												if ("specialSubjects".equals(authorizationsChild.getNodeName())) {
													Element specialSubjects = (Element) authorizationsChild;
													// Only a PrimaryAdminExt special subject under the
													// administrator role makes the primaryAdminId values
													// in security.xml count.
													if ("rolebasedauthz:PrimaryAdminExt".equals(specialSubjects.getAttribute("xmi:type")))
														considerPrimaryAdmins = true;
												}
												else if ("users".equals(authorizationsChild.getNodeName())) {
													Element users = (Element) authorizationsChild;
													String name = users.getAttribute("name");
													if (name != null)
														if (name.length() > 0)
															explicitUsers.add(name);
												}
												else if ("groups".equals(authorizationsChild.getNodeName())) {
													Element groups = (Element) authorizationsChild;
													String name = groups.getAttribute("name");
													if (name != null)
														if (name.length() > 0)
															explicitGroups.add(name);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Primary admins are taken from every userRegistries element with a non-empty
		// primaryAdminId, not only from the active registry.
		if (considerPrimaryAdmins)
			if (profileDir != null) {
				File security = new File(profileDir + "/config/cells/" + cell + "/security.xml");
				DocumentBuilderFactory dbf = newDocumentBuilderFactory();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(security);
					Element securityElement = doc.getDocumentElement();
					securityElement.normalize();
					if ("security:Security".equals(securityElement.getNodeName())) {
						NodeList securityChildren = securityElement.getChildNodes();
						int securityChildrenCount = securityChildren.getLength();
						for (int i = 0; i < securityChildrenCount; ++i) {
							Node securityChild = securityChildren.item(i);
							if (securityChild instanceof Element) {
								if ("userRegistries".equals(securityChild.getNodeName())) {
									Element userRegistries = (Element) securityChild;
									String primaryAdminId = userRegistries.getAttribute("primaryAdminId");
									if (primaryAdminId != null)
										if (primaryAdminId.length() > 0)
											primaryAdmins.add(primaryAdminId);
								}
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		if (explicitGroups.size() > 0)
			if (profileDir != null) {
				File registry = new File(profileDir + "/config/cells/" + cell + "/fileRegistry.xml");
				if (registry.exists())
					if (registry.canRead()) {
						DocumentBuilderFactory dbf = newDocumentBuilderFactory();
						try {
							DocumentBuilder db = dbf.newDocumentBuilder();
							Document doc = db.parse(registry);
							Element datagraph = doc.getDocumentElement();
							datagraph.normalize();
							if ("sdo:datagraph".equals(datagraph.getNodeName())) {
								NodeList datagraphChildren = datagraph.getChildNodes();
								int datagraphChildrenCount = datagraphChildren.getLength();
								for (int i = 0; i < datagraphChildrenCount; ++i)
									if (datagraphChildren.item(i) instanceof Element) {
										Element root = (Element) datagraphChildren.item(i);
										if ("wim:Root".equals(root.getNodeName())) {
											NodeList rootChildren = root.getChildNodes();
											// groupsFound and usersFound are shared by all
											// explicit groups. A nested group or user reached from
											// several groups is therefore resolved only once.
											HashSet<String> groupsFound = new HashSet<String>();
											HashSet<String> usersFound = new HashSet<String>();
											for (String explicitGroup : explicitGroups) {
												// Only groups of the default file-based realm (name@defaultWIMFileBasedRealm)
												// are resolved, as cn=name,o=defaultWIMFileBasedRealm.
												int separator = explicitGroup.indexOf('@');
												// For example, "wasadmins@defaultWIMFileBasedRealm"
												// becomes "cn=wasadmins,o=defaultWIMFileBasedRealm".
												// Names without '@' or from another realm are not
												// resolved. Top-level lookups use loose matching.
												if (separator >= 0)
													if (explicitGroup.substring(separator + 1).equals("defaultWIMFileBasedRealm"))
														accumulateGroupMembers(rootChildren, "cn=" +
														   explicitGroup.substring(0, separator) + ",o=" +
														   explicitGroup.substring(separator + 1), true, groupsFound,
														   usersFound, explicitGroupsUsers);
											}
										}
									}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		String[] primaryAdminsArray = primaryAdmins.toArray(new String[0]);
		String[] explicitUsersArray = explicitUsers.toArray(new String[0]);
		String[] explicitGroupsUsersArray = explicitGroupsUsers.toArray(new String[0]);
		Arrays.sort(primaryAdminsArray, Collator.getInstance());
		Arrays.sort(explicitUsersArray, Collator.getInstance());
		Arrays.sort(explicitGroupsUsersArray, Collator.getInstance());
		int primaryAdminCount = primaryAdminsArray.length;
		int explicitUserCount = explicitUsersArray.length;
		int explicitGroupsUserCount = explicitGroupsUsersArray.length;
		// The result is three sorted blocks in this order: primary admins, explicit users, then
		// group members. A name found in more than one block appears more than once.
		String[] result = new String[primaryAdminCount + explicitUserCount + explicitGroupsUserCount];
		System.arraycopy(primaryAdminsArray, 0, result, 0, primaryAdminCount);
		System.arraycopy(explicitUsersArray, 0, result, primaryAdminCount, explicitUserCount);
		System.arraycopy(explicitGroupsUsersArray, 0, result, primaryAdminCount + explicitUserCount,
				explicitGroupsUserCount);
		return result;
	}

	/**
	 * Returns whether a password is valid for a given user name in a profile cell, by running the serverStatus
	 * command with these credentials.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param userName A user name for which the password needs to be verified.
	 * @param password A user password.
	 * @return {@code true} if the password is valid for the given user name.
	 */
	public static boolean isAdministratorPasswordValid(File wasInstallDir, String profile, String cell,
			String userName, String password) {
		// The arguments go to the process as an array, not through a shell, so a password with
		// spaces or shell characters stays one argument.
		String[] command = new String[] {
			File.separatorChar == '\\' ? new File(wasInstallDir, "bin/serverStatus.bat").toString() : new File(wasInstallDir, "bin/serverStatus.sh").toString(),
			"-all",
			"-profileName", profile,
			"-username", userName,
			"-password", password
		};
		// Only standard output is examined. The exit code and stderr play no part.
		String output = getCommandOutput(command);
		if (output == null)
			return true; // Fail safe.
		return !output.contains("ADMU0002E"); // Only a reported ADMU0002E error counts as invalid.
	}

	/**
	 * Returns whether users can be added to the current WebSphere cell, i.e. whether the active user registry is a
	 * WIM user registry.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @return {@code true} if adding users is possible.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static boolean canAddUsers(File wasInstallDir, String profile, String cell) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File security = new File(profileDir + "/config/cells/" + cell + "/security.xml");
			/*
			<?xml version="1.0" encoding="UTF-8"?>
			<security:Security xmi:version="2.0" xmlns:xmi="http://www.omg.org/XMI" xmlns:commonbnd="commonbnd.xmi" xmlns:security="security.xmi" xmi:id="Security_1307982775433" useLocalSecurityServer="true" authorizationProvider="com.ibm.ws.security.authorization.jacc.JaccAuthorizationProviderImpl" activeUserRegistry="WIMUserRegistry_1307982775906" enabled="true">
				<customConfiguration xmi:id="ADetachedCredentialCache_1307982775515" name="ADetachedCredentialCache" value="com.ibm.wsspi.security.cred.AttributeDetachedCredentialCache"/>
				...
				<userRegistries xmi:type="security:WIMUserRegistry" xmi:id="WIMUserRegistry_1307982775906" name="WIMUserRegistry" authDataAlias="">
					...
				</userRegistries>
				...
			</security:Security>
			*/
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(security);
				Element securityElement = doc.getDocumentElement();
				securityElement.normalize();
				if (!"security:Security".equals(securityElement.getNodeName()))
					return false;
				// The active registry is referenced by xmi:id. In the sample,
				// activeUserRegistry="WIMUserRegistry_1307982775906" selects the userRegistries
				// element with that id, and that element's xmi:type must be
				// security:WIMUserRegistry.
				String activeUserRegistry = securityElement.getAttribute("activeUserRegistry");
				if (activeUserRegistry == null)
					return false;
				NodeList securityChildren = securityElement.getChildNodes();
				int securityChildrenCount = securityChildren.getLength();
				for (int i = 0; i < securityChildrenCount; ++i) {
					Node securityChild = securityChildren.item(i);
					if (securityChild instanceof Element) {
						if ("userRegistries".equals(securityChild.getNodeName())) {
							Element userRegistries = (Element) securityChild;
							String id = userRegistries.getAttribute("xmi:id");
							// Only the first registry with the active id decides. If no registry
							// has that id, the loop ends and false is returned.
							if (activeUserRegistry.equals(id)) {
								String type = userRegistries.getAttribute("xmi:type");
								return "security:WIMUserRegistry".equals(type);
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns all available cluster identifers in the given WebSphere cell.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name.
	 * @return An array of String values, with each String value identifying an available cluster.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static String[] getConfiguredClusters(File wasInstallDir, String profile, String cell) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		HashSet<String> allClusters = new HashSet<String>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File clustersDir = new File(profileDir + "/config/cells/" + cell + "/clusters");
			if (clustersDir.exists())
				if (clustersDir.isDirectory() && clustersDir.canRead()) {
					String[] clusters = clustersDir.list();
					if (clusters != null)
						for (String cluster : clusters) {
							// A cluster counts only if its cluster.xml exists and is readable.
							File file = new File(clustersDir, cluster + "/cluster.xml");
							if (file.exists())
								if (file.canRead())
									allClusters.add(cluster);
						}
				}
		}
		String[] clusters = allClusters.toArray(new String[0]);
		Arrays.sort(clusters, Collator.getInstance());
		return clusters;
	}
	
	/**
	 * Returns all available node names in the given WebSphere cell. 
	 * Limitation: This method might not recognize some cell changes, such as node deletions.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @return An array of String values, with each String value identifying an available node.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static String[] getConfiguredNodes(File wasInstallDir, String profile, String cell) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		HashSet<String> allNodes = new HashSet<String>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File nodesDir = new File(profileDir + "/config/cells/" + cell + "/nodes");
			if (nodesDir.exists())
				if (nodesDir.isDirectory() && nodesDir.canRead()) {
					String[] nodes = nodesDir.list();
					if (nodes != null)
						for (String node : nodes) {
							// A node counts only if it has a readable servers directory.
							File serversDir = new File(nodesDir, node + "/servers");
							if (serversDir.exists())
								if (serversDir.isDirectory() && serversDir.canRead())
									allNodes.add(node);
						}
				}
		}
		String[] nodes = allNodes.toArray(new String[0]);
		Arrays.sort(nodes, Collator.getInstance());
		return nodes;
	}

	/**
	 * Computes the default node to be used for WebSphere product installations: the node named in the profile's
	 * setupCmdLine script if it is configured in the default cell, otherwise the first configured node.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @return The computed default node, or {@code null} if no nodes have been found.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static String getDefaultNode(File wasInstallDir, String profile) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		// Nodes are looked up only in the default cell of the profile.
		String cell = getDefaultCell(wasInstallDir, profile);
		String[] nodes = getConfiguredNodes(wasInstallDir, profile, cell);
		if (nodes.length == 0)
			return null;
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir == null)
			return null;
		// Use the node name from the profile's setupCmdLine script only if it matches a configured node.
		File setupCmdLineSh = new File(profileDir + "/bin/setupCmdLine.sh");
		if (setupCmdLineSh.exists())
			if (setupCmdLineSh.canRead()) {
				String node = null;
				try {
					String encoding = "windows-1252";
					BufferedReader input = new BufferedReader(
					        new InputStreamReader(new BufferedInputStream(new FileInputStream(setupCmdLineSh)), encoding));
					try {
						while (true) {
							String line = input.readLine();
							if (line == null)
								break;
							// "WAS_NODE=" is 9 characters long. The last such line wins, and it is
							// used only if it names a configured node.
							if (line.startsWith("WAS_NODE="))
								node = line.substring(9);
						}
					}
					finally {
						input.close();
					}
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				if (node != null)
					if (isElement(node, nodes))
						return node;
			}
		File setupCmdLineBat = new File(profileDir + "/bin/setupCmdLine.bat");
		if (setupCmdLineBat.exists())
			if (setupCmdLineBat.canRead()) {
				String node = null;
				try {
					String encoding = "windows-1252";
					BufferedReader input = new BufferedReader(
					        new InputStreamReader(new BufferedInputStream(new FileInputStream(setupCmdLineBat)), encoding));
					try {
						while (true) {
							String line = input.readLine();
							if (line == null)
								break;
							// "SET WAS_NODE=" is 13 characters, matched case-sensitively.
							if (line.startsWith("SET WAS_NODE="))
								node = line.substring(13);
						}
					}
					finally {
						input.close();
					}
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				if (node != null)
					if (isElement(node, nodes))
						return node;
			}
		
		// These are the "fallback" code paths.
		return nodes[0];
	}
	
	/**
	 * Returns all available WebSphere Application Server configured server names in the WebSphere node. 
	 * Limitation: This method might not recognize some cell changes, such as node deletions.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param node WAS node name, without slash or backslash.
	 * @return An array of String values, with each String value identifying an available server.
	 */
	public static String[] getConfiguredServers(File wasInstallDir, String profile, String cell, String node) {
		// For the Liberty pseudo-profile, the lookup is handed to WASLibertyUtil, and cell and
		// node are not used.
		if (profile.equals(LIBERTY_PROFILE))
			return WASLibertyUtil.getConfiguredServers(wasInstallDir);
		HashSet<String> allServers = new HashSet<String>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File serversDir = new File(profileDir + "/config/cells/" + cell + "/nodes/" + node + "/servers");
			if (serversDir.exists())
				if (serversDir.isDirectory() && serversDir.canRead()) {
					// A server qualifies only if its server.xml has a component of type
					// applicationserver:ApplicationServer. The dmgr sample below has only a
					// CellManager component, so such a server is left out. A parse error also
					// excludes the server.
					String[] servers = serversDir.list(new FilenameFilter() {
				        public boolean accept(File dir, String name) {
				        	File serverDir = new File(dir, name);
				        	File configurationFile = new File(serverDir, "server.xml");
				        	if (configurationFile.exists())
				        		if (configurationFile.isFile()) {
				        			/*
				        			<?xml version="1.0" encoding="UTF-8"?>
				        			<process:Server xmlns:applicationbnd="http://www.ibm.com/websphere/appserver/schemas/6.0/applicationbnd.xmi" xmlns:applicationserver.standard="http://www.ibm.com/websphere/appserver/schemas/6.0/applicationserver.standard.xmi" xmlns:authorization="http://www.ibm.com/websphere/appserver/schemas/6.0/authorization.xmi" xmlns:connectorservice="http://www.ibm.com/websphere/appserver/schemas/6.0/connectorservice.xmi" xmlns:deployment="http://www.ibm.com/websphere/appserver/schemas/6.0/deployment.xmi" xmlns:drs="http://www.ibm.com/websphere/appserver/schemas/6.0/drs.xmi" xmlns:emitter="http://www.ibm.com/websphere/appserver/schemas/6.0/emitter.xmi" xmlns:hamanager="http://www.ibm.com/websphere/appserver/schemas/6.0/hamanager.xmi" xmlns:intdesc="http://www.ibm.com/websphere/appserver/schemas/6.0/intdesc.xmi" xmlns:ipc="http://www.ibm.com/websphere/appserver/schemas/6.0/ipc.xmi" xmlns:jbm="http://www.ibm.com/websphere/appserver/schemas/6.0/jbm.xmi" xmlns:jmsserver="http://www.ibm.com/websphere/appserver/schemas/6.0/jmsserver.xmi" xmlns:channel="http://ibm.com/websphere/appserver/schemas/6.0/channel.xmi" xmlns:libraryref="http://www.ibm.com/websphere/appserver/schemas/6.0/libraryref.xmi" xmlns:namebnd="http://www.ibm.com/websphere/appserver/schemas/6.0/namebnd.xmi" xmlns:process="http://www.ibm.com/websphere/appserver/schemas/6.0/process.xmi" xmlns:processdef="http://www.ibm.com/websphere/appserver/schemas/6.0/processdef.xmi" xmlns:resources.j2c="http://www.ibm.com/websphere/appserver/schemas/6.0/resources.j2c.xmi" xmlns:resources.jdbc="http://www.ibm.com/websphere/appserver/schemas/6.0/resources.jdbc.xmi" xmlns:resources="http://www.ibm.com/websphere/appserver/schemas/6.0/resources.xmi" xmlns:server="http://www.ibm.com/websphere/appserver/schemas/6.0/server.xmi" xmlns:threadpoolmanager="http://www.ibm.com/websphere/appserver/schemas/6.0/threadpoolmanager.xmi" xmlns:jaxrpc="http://www.ibm.com/websphere/appserver/schemas/6.0/jaxrpc.xmi" xmlns:jaxws="http://www.ibm.com/websphere/appserver/schemas/6.0/jaxws.xmi" xmlns:webserver="http://www.ibm.com/websphere/appserver/schemas/6.0/webserver.xmi" xmlns:webservices="http://com/ibm/ws/webservices.xmi" xmlns:xmi="http://www.omg.org/XMI" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.ibm.com/websphere/appserver/schemas/6.0/libraryref.xmi libraryref.xmi" xmlns:integgen="http://ibm.com/websphere/appserver/schemas/6.0/integgen.xmi" xmlns:properties="http://ibm.com/websphere/appserver/schemas/6.0/properties.xmi" xmlns:xd="http://www.ibm.com/websphere/appserver/schemas/6.1/XDServer.xmi" xmi:version="2.0" xmi:id="Server_1294942993688" name="server1" hostName="*">
				        				<properties xmi:id="J2EEResourceProperty_1294944545255" name="com.ibm.ws.HideZosMessages" value="true" required="false"/>
				        				<properties xmi:id="J2EEResourceProperty_1294944557157" name="com.ibm.ws.DumpThreadsOnException" value="true" required="false"/>
				        				<properties xmi:id="J2EEResourceProperty_1294944533367" name="com.ibm.ws.DisplayWolaData" value="true" required="false"/>
				        				<components xmi:type="wxs:GridContainerServer" xmi:id="GridContainerServer_1294943528776" onDemandRouter="false" catalogService="false" numInitialContainers="1" autoStartContainers="true" round="0"/>
				        				...
				        				<components xmi:type="applicationserver:ApplicationServer" xmi:id="ApplicationServer_1" applicationClassLoaderPolicy="MULTIPLE" applicationClassLoadingMode="PARENT_LAST"/>
				        				...
				        			</process:Server>
				        			
				        			<?xml version="1.0" encoding="UTF-8"?>
									<process:Server xmi:version="2.0" xmlns:xmi="http://www.omg.org/XMI" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:applicationbnd="http://www.ibm.com/websphere/appserver/schemas/7.0/applicationbnd.xmi" xmlns:applicationserver.standard="http://www.ibm.com/websphere/appserver/schemas/7.0/applicationserver.standard.xmi" xmlns:authorization="http://www.ibm.com/websphere/appserver/schemas/7.0/authorization.xmi" xmlns:cellmanager="cellmanager.xmi" xmlns:connectorservice="http://www.ibm.com/websphere/appserver/schemas/7.0/connectorservice.xmi" xmlns:deployment="http://www.ibm.com/websphere/appserver/schemas/7.0/deployment.xmi" xmlns:drs="http://www.ibm.com/websphere/appserver/schemas/7.0/drs.xmi" xmlns:emitter="http://www.ibm.com/websphere/appserver/schemas/7.0/emitter.xmi" xmlns:hamanager="http://www.ibm.com/websphere/appserver/schemas/7.0/hamanager.xmi" xmlns:intdesc="http://www.ibm.com/websphere/appserver/schemas/7.0/intdesc.xmi" xmlns:ipc="http://www.ibm.com/websphere/appserver/schemas/7.0/ipc.xmi" xmlns:jbm="http://www.ibm.com/websphere/appserver/schemas/7.0/jbm.xmi" xmlns:jetty="http://ibm.com/websphere/appserver/schemas/7.0/jetty.xmi" xmlns:jmsserver="http://www.ibm.com/websphere/appserver/schemas/7.0/jmsserver.xmi" xmlns:http="http://ibm.com/websphere/appserver/schemas/7.0/channel/http.xmi" xmlns:jwpc="http://ibm.com/websphere/appserver/schemas/7.0/jwpc.xmi" xmlns:libraryref="http://www.ibm.com/websphere/appserver/schemas/7.0/libraryref.xmi" xmlns:namebnd="http://www.ibm.com/websphere/appserver/schemas/7.0/namebnd.xmi" xmlns:process="http://www.ibm.com/websphere/appserver/schemas/7.0/process.xmi" xmlns:processdef="http://www.ibm.com/websphere/appserver/schemas/7.0/processdef.xmi" xmlns:resources.j2c="http://www.ibm.com/websphere/appserver/schemas/7.0/resources.j2c.xmi" xmlns:resources.jdbc="http://www.ibm.com/websphere/appserver/schemas/7.0/resources.jdbc.xmi" xmlns:resources="http://www.ibm.com/websphere/appserver/schemas/7.0/resources.xmi" xmlns:server="http://www.ibm.com/websphere/appserver/schemas/7.0/server.xmi" xmlns:threadpoolmanager="http://www.ibm.com/websphere/appserver/schemas/7.0/threadpoolmanager.xmi" xmlns:jaxrpc="http://www.ibm.com/websphere/appserver/schemas/7.0/jaxrpc.xmi" xmlns:jaxws="http://www.ibm.com/websphere/appserver/schemas/7.0/jaxws.xmi" xmlns:webserver="http://www.ibm.com/websphere/appserver/schemas/7.0/webserver.xmi" xmlns:webservices="http://com/ibm/ws/webservices.xmi" xmlns:integgen="http://ibm.com/websphere/appserver/schemas/7.0/integgen.xmi" xmlns:properties="http://ibm.com/websphere/appserver/schemas/7.0/properties.xmi" xmlns:sca.loader="sca.loader.xmi" xmlns:sca="sca.xmi" xmi:id="Server_1203053065117" name="dmgr" hostName="*">
										<components xmi:type="emitter:PeriodicEmitter" xmi:id="PeriodicEmitter_1" enable="false" pmiLevel="none" period="60000"/>
										<components xmi:type="jbm:JmsServer" xmi:id="JmsServer_1222424241655" temporaryQueueDestinationNamePrefix=""/>
										...
										<components xmi:type="cellmanager:CellManager" xmi:id="CellManager_1" numInitialContainers="1"/>
										...
									</process:Server>
				        			*/
				        			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
				    				try {
				    					DocumentBuilder db = dbf.newDocumentBuilder();
				    					Document doc = db.parse(configurationFile);
				    					Element serverElement = doc.getDocumentElement();
				    					serverElement.normalize();
				    					if (!"process:Server".equals(serverElement.getNodeName()))
				    						return false;
				    					NodeList serverChildren = serverElement.getChildNodes();
										int serverChildrenCount = serverChildren.getLength();
										for (int i = 0; i < serverChildrenCount; ++i) {
											Node serverChild = serverChildren.item(i);
											if (serverChild instanceof Element) {
												if ("components".equals(serverChild.getNodeName())) {
													Element componentElement = (Element) serverChild;
													String type = componentElement.getAttribute("xmi:type");
						    						if ("applicationserver:ApplicationServer".equals(type))
						    							return true;
												}
											}
										}
				    				}
				    				catch (Exception e) {
				    					e.printStackTrace();
				    				}
				    				return false;
				        		}
				        	return false;
				        }
					});
					for (String server : servers)
						allServers.add(server);
				}
		}
		String[] servers = allServers.toArray(new String[0]);
		Arrays.sort(servers, Collator.getInstance());
		return servers;
	}
	
	/**
	 * Returns whether a name matches a configured server in the WebSphere node. 
	 * Limitation: This method might not recognize some cell changes, such as node deletions.
	 * 
	 * @param name A prospective server name.
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param node WAS node name, without slash or backslash.
	 * @return {@code true} if name matches a configured server name.
	 */
	public static boolean isServerName(String name, File wasInstallDir, String profile, String cell, String node) {
		return isElement(name, getConfiguredServers(wasInstallDir, profile, cell, node));
	}
	
	/**
	 * This is an immutable pair of node and server name. The constructor rejects null, so equals
	 * and hashCode can never hit a null.
	 */
	public static class ClusterMember {
		
		public final String nodeName;
		public final String serverName;
		
		public ClusterMember(String nodeName, String serverName) {
			if (nodeName == null || serverName == null)
				throw new IllegalArgumentException();
			this.nodeName = nodeName;
			this.serverName = serverName;
		}
		
		public boolean equals(Object o) {
			if (o instanceof ClusterMember) {
				ClusterMember other = (ClusterMember) o;
				if (this.nodeName.equals(other.nodeName))
					if (this.serverName.equals(other.serverName))
						return true;
			}
			return false;
		}
		
		public int hashCode() {
			// For node "n" (hash 110) and server "s" (hash 115), the result is 107*110+115 =
			// 11885. With the names swapped it is 107*115+110 = 12415, so swapped pairs usually
			// hash apart.
			return 107 * this.nodeName.hashCode() + this.serverName.hashCode();
		}
		
		public String toString() {
			return new StringBuilder().
					append("{server:").append(this.serverName).append(" in node:").append(this.nodeName).append("}").
					toString();
		}
		
	}
	
	/**
	 * Returns all available WebSphere cluster members in the given server cluster.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name.
	 * @param cluster An identifier identifying an available cluster.
	 * @return An array of ClusterMember values, with each ClusterMember value defining an available server in the
	 *         cluster.
	 * @throws IllegalArgumentException if the profile is the Liberty profile
	 */
	public static ClusterMember[] getConfiguredClusterMembers(File wasInstallDir, String profile, String cell,
			String cluster) {
		if (profile.equals(LIBERTY_PROFILE))
			throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
		// The set drops duplicate members that share node and server name.
		HashSet<ClusterMember> allServers = new HashSet<ClusterMember>();
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File clusterFile = new File(profileDir + "/config/cells/" + cell + "/clusters/" + cluster + "/cluster.xml");
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(clusterFile);
				Element root = doc.getDocumentElement();
				root.normalize();
				if ("topology.cluster:ServerCluster".equals(root.getNodeName())) {
					NodeList rootChildren = root.getChildNodes();
					int rootChildrenCount = rootChildren.getLength();
					for (int i = 0; i < rootChildrenCount; ++i) {
						Node rootChild = rootChildren.item(i);
						if (rootChild instanceof Element)
							if ("members".equals(rootChild.getNodeName())) {
								Element members = (Element) rootChild;
								String nodeName = members.getAttribute("nodeName");
								String memberName = members.getAttribute("memberName");
								if (nodeName != null && memberName != null)
									allServers.add(new ClusterMember(nodeName, memberName));
							}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		ClusterMember[] servers = allServers.toArray(new ClusterMember[0]);
		// The raw type is used because Collator implements Comparator<Object>.
		final Comparator stringCollator = Collator.getInstance();
		Comparator<ClusterMember> clusterMemberCollator = new Comparator<ClusterMember>() {
			public int compare(ClusterMember cm1, ClusterMember cm2) {
				// Members are sorted by node name first, then by server name.
				int cmp = stringCollator.compare(cm1.nodeName, cm2.nodeName);
				if (cmp == 0)
					cmp = stringCollator.compare(cm1.serverName, cm2.serverName);
				return cmp;
			}
		};
		Arrays.sort(servers, clusterMemberCollator);
		return servers;
	}

	/**
	 * Returns all available WebSphere Application Server configured server name in the WebSphere node, excluding the
	 * ones belonging to a server cluster. 
	 * Limitation: This method might not recognize some cell changes, such as node deletions.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param node WAS node name, without slash or backslash.
	 * @return An array of String values, with each String value identifying an available server.
	 */
	public static String[] getConfiguredServersExcludingClusters(File wasInstallDir, String profile, String cell,
			String node) {
		String[] servers = getConfiguredServers(wasInstallDir, profile, cell, node);
		if (servers.length > 0) {
			HashSet<String> serversInClusters = new HashSet<String>();
			// Only members on this same node are excluded. A same-named server on another node
			// does not count.
			if (!profile.equals(LIBERTY_PROFILE))
				for (String cluster : getConfiguredClusters(wasInstallDir, profile, cell))
					for (ClusterMember member : getConfiguredClusterMembers(wasInstallDir, profile, cell, cluster))
						if (member.nodeName.equals(node))
							serversInClusters.add(member.serverName);
			ArrayList<String> remainingServers = new ArrayList<String>();
			for (String server : servers)
				if (!serversInClusters.contains(server))
					remainingServers.add(server);
			// The sorted order from getConfiguredServers is kept.
			servers = remainingServers.toArray(new String[remainingServers.size()]);
			return servers;
		}
		return servers;
	}
	
	/**
	 * Returns whether a WAS server process is defined as the Deployment Manager process.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param node WAS node name, without slash or backslash.
	 * @param server WAS server name, without slash or backslash.
	 * @return {@code true} if the server process is the Deployment Manager process.
	 */
	public static boolean isDeploymentManager(File wasInstallDir, String profile, String cell, String node,
			String server) {
		if (profile.equals(LIBERTY_PROFILE))
			return false;
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File configurationFile = new File(profileDir + "/config/cells/" + cell + "/nodes/" + node + "/servers/" +
					server + "/server.xml");
			if (configurationFile.exists())
				if (configurationFile.isFile()) {
        			/*
        			<?xml version="1.0" encoding="UTF-8"?>
					<process:Server xmi:version="2.0" xmlns:xmi="http://www.omg.org/XMI" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:cellmanager="cellmanager.xmi" xmlns:emitter="http://www.ibm.com/websphere/appserver/schemas/7.0/emitter.xmi" xmlns:jbm="http://www.ibm.com/websphere/appserver/schemas/7.0/jbm.xmi" xmlns:process="http://www.ibm.com/websphere/appserver/schemas/7.0/process.xmi" xmi:id="Server_1203053065117" name="dmgr" hostName="*">
								<components xmi:type="emitter:PeriodicEmitter" xmi:id="PeriodicEmitter_1" enable="false" pmiLevel="none" period="60000"/>
								<components xmi:type="jbm:JmsServer" xmi:id="JmsServer_1222424241655" temporaryQueueDestinationNamePrefix=""/>
								...
								<components xmi:type="cellmanager:CellManager" xmi:id="CellManager_1" numInitialContainers="1"/>
								...
							</process:Server>
        			*/
					DocumentBuilderFactory dbf = newDocumentBuilderFactory();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(configurationFile);
						Element serverElement = doc.getDocumentElement();
						serverElement.normalize();
						if (!"process:Server".equals(serverElement.getNodeName()))
							return false;
						NodeList serverChildren = serverElement.getChildNodes();
						int serverChildrenCount = serverChildren.getLength();
						for (int i = 0; i < serverChildrenCount; ++i) {
							Node serverChild = serverChildren.item(i);
							if (serverChild instanceof Element) {
								if ("components".equals(serverChild.getNodeName())) {
									Element componentElement = (Element) serverChild;
									String type = componentElement.getAttribute("xmi:type");
		    						// A CellManager component is what marks the Deployment Manager
		    						// process.
		    						if ("cellmanager:CellManager".equals(type))
		    							return true;
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
		return false;
	}
	
	/**
	 * Returns all configured server names in the WebSphere installation: the Liberty profile servers and the servers
	 * of all nodes of all cells of all full profiles.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return An array of String values, with each value identifying an available server, sorted alphabetically.
	 */
	public static String[] getConfiguredServers(File wasInstallDir) {
		// The set merges equal names from Liberty and from different profiles, cells and nodes, so
		// each name appears once.
		HashSet<String> allServers = new HashSet<String>();
		
		if (hasWASLibertyProfile(wasInstallDir)) {
			allServers.addAll(Arrays.asList(WASLibertyUtil.getConfiguredServers(wasInstallDir)));
		}
		
		if (hasWASFullProfile(wasInstallDir)) {
			Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
			for (String profile : profileRegistry.keySet()) {
				String profileDir = profileRegistry.get(profile);
				File cellsDir = new File(profileDir + "/config/cells");
				if (cellsDir.exists())
					if (cellsDir.isDirectory())
						if (cellsDir.canRead()) {
							String[] cells = cellsDir.list();
							if (cells != null)
								for (String cell : cells) {
									File nodesDir = new File(cellsDir, cell + "/nodes");
									if (nodesDir.exists())
										if (nodesDir.isDirectory() && nodesDir.canRead()) {
											String[] nodes = nodesDir.list();
											if (nodes != null)
												for (String node : nodes) {
													File serversDir = new File(nodesDir, node + "/servers");
													if (serversDir.exists())
														if (serversDir.isDirectory() && serversDir.canRead()) {
															// Unlike the per-node variant, any subdirectory
															// holding a server.xml file counts here, without
															// parsing it.
															String[] servers = serversDir.list(new FilenameFilter() {
														        public boolean accept(File dir, String name) {
														        	File serverDir = new File(dir, name);
														        	File configurationFile = new File(serverDir, "server.xml");
														        	if (configurationFile.exists())
														        		if (configurationFile.isFile())
																        	return true;
														        	return false;
														        }
															});
															for (String server : servers)
																allServers.add(server);
														}
												}
										}
								}
						}
			}
		}
		String[] servers = allServers.toArray(new String[0]);
		Arrays.sort(servers, Collator.getInstance());
		return servers;
	}
	
	/**
	 * Returns whether a server name is configured in a given WAS installation, as listed by
	 * {@link #getConfiguredServers(File)}.
	 *  
	 * @param name A server name.
	 * @param wasInstallDir WAS installation directory.
	 * @return True if name is a configured server in wasInstallDir, false otherwise.
	 */
	public static boolean isWASServerName(String name, String wasInstallDir) {
		// The name is checked against every server in the installation, whatever its profile, cell
		// or node.
		return isElement(name, getConfiguredServers(new File(wasInstallDir)));
	}
	
	/**
	 * Returns whether a WAS installation has a Deployment Manager. Liberty profile is ignored by this method.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @return {@code true} if the WAS installation has a Deployment Manager.
	 */
	public static boolean hasWASDeploymentManager(File wasInstallDir) {
		// Every profile, cell, node and server is walked. The first server with a CellManager
		// component ends the search with true.
		if (hasWASFullProfile(wasInstallDir)) {
			Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
			for (String profile : profileRegistry.keySet()) {
				String profileDir = profileRegistry.get(profile);
				File cellsDir = new File(profileDir + "/config/cells");
				if (cellsDir.exists())
					if (cellsDir.isDirectory())
						if (cellsDir.canRead()) {
							String[] cells = cellsDir.list();
							if (cells != null)
								for (String cell : cells) {
									File nodesDir = new File(cellsDir, cell + "/nodes");
									if (nodesDir.exists())
										if (nodesDir.isDirectory() && nodesDir.canRead()) {
											String[] nodes = nodesDir.list();
											if (nodes != null)
												for (String node : nodes) {
													File serversDir = new File(nodesDir, node + "/servers");
													if (serversDir.exists())
														if (serversDir.isDirectory() && serversDir.canRead()) {
															String[] servers = serversDir.list();
															for (String server : servers) {
																File serverDir = new File(serversDir, server);
																if (serverDir.exists())
																	if (serverDir.isDirectory() && serverDir.canRead())
																		if (isDeploymentManager(wasInstallDir,
																			profile, cell, node, server))
																		    return true;
															}
														}
												}
										}
								}
						}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Returns whether a WAS server's class loader mode is always Parent First, i.e. its application server uses a
	 * single class loader in parent first mode.
	 * 
	 * @param wasInstallDir WAS installation directory.
	 * @param profile WAS profile name.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param node WAS node name, without slash or backslash.
	 * @param server WAS server name, without slash or backslash.
	 * @return {@code true} if the server is a WAS server the class loader mode of which is always parent first.
	 */
	public static boolean isClassLoaderModeAlwaysParentFirst(File wasInstallDir, String profile, String cell,
			String node, String server) {
		if (profile.equals(LIBERTY_PROFILE))
			return false;
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			File serverFile = new File(profileDir + "/config/cells/" + cell + "/nodes/" + node + "/servers/" + server +
					"/server.xml");
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(serverFile);
				Element root = doc.getDocumentElement();
				root.normalize();
				if ("process:Server".equals(root.getNodeName())) {
					Element serverElement = root;
					NodeList serverChildren = serverElement.getChildNodes();
					int serverChildrenCount = serverChildren.getLength();
					for (int i = 0; i < serverChildrenCount; ++i) {
						Node serverChild = serverChildren.item(i);
						if (serverChild instanceof Element)
							if ("components".equals(serverChild.getNodeName())) {
								Element component = (Element) serverChild;
								if ("applicationserver:ApplicationServer".equals(component.getAttribute("xmi:type")))
								{
									String applicationClassLoaderPolicy = component.getAttribute("applicationClassLoaderPolicy");
									// Both the SINGLE policy and the PARENT_FIRST mode are
									// required. A non-matching ApplicationServer component does
									// not end the loop, so a later matching one still returns
									// true.
									if ("SINGLE".equals(applicationClassLoaderPolicy))
									{
										String applicationClassLoadingMode = component.getAttribute("applicationClassLoadingMode");
										if ("PARENT_FIRST".equals(applicationClassLoadingMode))
											return true;
									}
								}
							}
					}
					// A root other than process:Server, or a parse error, also gives false.
					return false;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether the user account may write to the server's log directory in the given WAS profile.
	 * 
	 * @param wasInstallDir WAS installation directory. Must not be {@code null}.
	 * @param profile WAS profile name. Must not be {@code null}.
	 * @param cell A WebSphere cell name, without slash or backslash.
	 * @param node WAS node name, without slash or backslash.
	 * @param server A server name.
	 * @return {@code true} if the log directory is writable or cannot be checked.
	 */
	public static boolean hasFileSystemPermissions(File wasInstallDir, String profile, String cell, String node,
			String server) {
		// The Liberty pseudo-profile is never checked.
		if (profile.equals(LIBERTY_PROFILE))
			return true;
		Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
		String profileDir = profileRegistry.get(profile);
		if (profileDir != null) {
			// The log directory is profileDir/logs/<server>, independent of cell and node. If it
			// is missing or not a directory, the check cannot be made and true is returned.
			File logsDir = new File(profileDir + "/logs/" + server);
			if (logsDir.exists())
				if (logsDir.isDirectory())
					return logsDir.canWrite();
		}
		return true; // Fail safe.
	}

	/**
	 * s must not be null. The scan is linear and case-sensitive.
	 */
	private static boolean isElement(String s, String[] array) {
		int n = array.length;
		for (int i = 0; i < n; ++i)
			if (s.equals(array[i]))
				return true;
		return false;
	}

	/**
	 * stdout is read to end of stream before waitFor, and stderr is drained and discarded. An I/O error or an
	 * interrupt yields null, which callers treat as an unknown outcome.
	 */
	private static String getCommandOutput(String[] command) {
		try {
		    Process p = Runtime.getRuntime().exec(command);
		    p.getOutputStream().close();
		    final InputStream errstream = p.getErrorStream();
		    Thread errorConsumerThread = new Thread(new Runnable() {
		        public void run() {
		            byte[] errbuf = new byte[1024];
		            try {
		                while (errstream.read(errbuf, 0, 1024) >= 0) {}
		            }
		            catch (IOException e) {}
		            try {
		                errstream.close();
		            }
		            catch (IOException e) {}
		        }
		    }, WASUtil.class.getName() + " subprocess stderr consumer");
		    errorConsumerThread.start();
		    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		    InputStream istream = p.getInputStream();
	        byte[] buf = new byte[1024];
	        while (true) {
		        int n = istream.read(buf, 0, 1024);
		        if (n < 0)
		            break;
		        ostream.write(buf, 0, n);
	        }
	        istream.close();
	        p.waitFor();
	        errorConsumerThread.join();
	        byte[] resultBytes = ostream.toByteArray();
	        return new String(resultBytes, "windows-1252");
	    }
		catch (IOException e) {
			return null;
	    }
	    catch (InterruptedException e) {
			return null;
	    }
	}

	/**
	 * The password has 12 characters from a 54-character set without 0, 1, I, J, O, j, l and o.
	 * From SecureRandom that gives about 12 × log2(54) ≈ 69 bits.
	 */
	public static String computeFreshPassword() {
		int length = 12;
		String allowed = "23456789ABCDEFGHKLMNPQRSTUVWXYZabcdefghikmnpqrstuvwxyz";
		int n = allowed.length();
		SecureRandom generator = new SecureRandom();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; ++i) {
			// nextDouble lies in [0, 1), so the product lies in [0, 54) and truncation gives 0 to
			// 53. The guards map anything outside that range to index 0, keeping charAt in bounds.
			int randomDigit = (int) (generator.nextDouble() * n);
			if (randomDigit < 0)
				randomDigit = 0;
			else if (randomDigit >= n)
				randomDigit = 0;
			char randomCharacter = allowed.charAt(randomDigit);
			buf.append(randomCharacter);
		}
		return buf.toString();
	}

	/**
	 * Returns 10 decimal digits, possibly with leading zeros, from java.util.Random seeded with
	 * the clock. Two calls that read the same millisecond give the same serial.
	 */
	public static String randomSerial() {
		int length = 10;
		String allowed = "0123456789";
		int n = allowed.length();
		try {
			Thread.sleep(30); // Give enough time for the next millisecond to come.
		}
		catch (InterruptedException e) {}
		// The same seed reproduces the whole digit sequence.
		long seed = (new Date()).getTime();
		Random generator = new Random(seed);
		generator.nextDouble(); // Discard the first two values.
		generator.nextDouble();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; ++i) {
			// The digit value is 0 to 9 and indexes allowed directly.
			int randomDigit = (int) (generator.nextDouble() * n);
			if (randomDigit < 0)
				randomDigit = 0;
			else if (randomDigit >= n)
				randomDigit = 0;
			char randomCharacter = allowed.charAt(randomDigit);
			buf.append(randomCharacter);
		}
		return buf.toString();
	}

}
