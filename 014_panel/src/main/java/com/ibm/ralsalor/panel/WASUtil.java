package com.ibm.ralsalor.panel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.Collator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WebSphere Application Server related utilities.
 */
public class WASUtil {

  /** the value for property "profile" for "WebSphere Liberty Profile" */
  public static final String LIBERTY_PROFILE = "Liberty";


  enum WASVersion {
    WAS_7_0, WAS_8_0, WAS_8_5
  }


  // ======================================================================================


  static String isWASInstallationDirectory (String filename) {
    // Returns null when the directory is accepted, otherwise a message for the user. filename must
    // not be null. A relative name is checked for existence against the working directory before
    // it is rejected as not absolute.
    if (filename.isEmpty()) {
      return "The application server installation directory has to be specified.";
    }
    File file = new File(filename);
    if (!file.exists()) {
      return "Directory does not exist.";
    }
    if (!file.isDirectory()) {
      return "Not a directory.";
    }
    if (!file.isAbsolute()) {
      return "An absolute directory name is required.";
    }
    boolean hasWASFull = hasWASFullProfile(file);
    boolean hasWASLiberty = hasWASLibertyProfile(file);
    if (!hasWASFull && !hasWASLiberty) {
      return "Not a WebSphere Application Server installation directory.";
    }
    return null;
  }


  static boolean hasWASFullProfile (File wasInstallDir) {
    if (new File(wasInstallDir, "features").isDirectory() &&
      new File(wasInstallDir, "features/com.ibm.ws.cim_7.0.0.0").isDirectory()) {
      return true;
    }
    return false;
  }


  static boolean hasWASLibertyProfile (File wasInstallDir) {
    // wlp must be a directory and hold either a usr directory or an etc/server.env file.
    if (new File(wasInstallDir, "wlp").isDirectory() &&
      (new File(wasInstallDir, "wlp/usr").isDirectory() || new File(wasInstallDir, "wlp/etc/server.env").isFile())) {
      return true;
    }
    return false;
  }


  static WASVersion getWASVersion (File wasInstallDir) {
    if (new File(wasInstallDir, "wlp").isDirectory()) {
      // Liberty Profile assumes 8.5
      return WASVersion.WAS_8_5;
    }
    // The 1.2 feature is checked before 1.1, so an installation holding both reports 8.5. A wlp
    // directory reports 8.5 even when a full profile is present.
    if (new File(wasInstallDir, "features/com.ibm.ws.osgi.applications_1.2.0.0").isDirectory()) {
      return WASVersion.WAS_8_5;
    }
    if (new File(wasInstallDir, "features/com.ibm.ws.osgi.applications_1.1.0.0").isDirectory()) {
      return WASVersion.WAS_8_0;
    }
    return WASVersion.WAS_7_0;
  }


  // ======================================================================================


  private static Map<String, String> getProfileRegistry (File wasInstallDir) {
    // Any parse or I/O failure, or a root element other than "profiles", yields an empty map
    // rather than an exception. Only direct "profile" children of the root are read. A repeated
    // name keeps the last path.
    HashMap<String, String> map = new HashMap<String, String>();
    File profileRegistryFile = new File(wasInstallDir, "properties/profileRegistry.xml");
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      // do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(profileRegistryFile);
      Element root = doc.getDocumentElement();
      root.normalize();
      if ("profiles".equals(root.getNodeName())) {
        Element profiles = root;
        NodeList profilesChildren = profiles.getChildNodes();
        final int profilesChildrenCount = profilesChildren.getLength();
        for (int i = 0; i < profilesChildrenCount; i++) {
          Node profilesChild = profilesChildren.item(i);
          if (profilesChild instanceof Element) {
            if ("profile".equals(profilesChild.getNodeName())) {
              Element profile = (Element) profilesChild;
              String name = profile.getAttribute("name");
              String path = profile.getAttribute("path");
              if ((name != null) && (path != null)) {
                map.put(name, path);
              }
            }
          }
        }
        return map;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return map;
  }


  public static String[] getConfiguredProfiles (File wasInstallDir) {
    // A set is used so that the Liberty name and registered names appear only once. Sorting uses
    // the default-locale Collator.
    HashSet<String> allProfiles = new HashSet<String>();
    if (hasWASLibertyProfile(wasInstallDir)) {
      allProfiles.add(LIBERTY_PROFILE);
    }
    if (hasWASFullProfile(wasInstallDir)) {
      Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
      for (String profile : profileRegistry.keySet()) {
        String profileDir = profileRegistry.get(profile);
        File configDir = new File(profileDir + "/config");
        if (configDir.exists() && configDir.isDirectory() && configDir.canRead()) {
          allProfiles.add(profile);
        }
      }
    }
    String[] profiles = allProfiles.toArray(new String[0]);
    Arrays.sort(profiles, Collator.getInstance());
    return profiles;
  }


  /**
   * Liberty wins whenever it is present, even if full profiles are also registered. Returns null
   * only when no profile has a readable config directory.
   */
  public static String getDefaultProfile (File wasInstallDir) {
    if (hasWASLibertyProfile(wasInstallDir)) {
      return LIBERTY_PROFILE;
    }
    String[] profiles = getConfiguredProfiles(wasInstallDir);
    if (profiles.length == 0) {
      return null;
    }
    // we obtain the default profile by looking into
    // "properties/fsdb/_was_profile_default/default.sh" or
    // "properties/fsdb/_was_profile_default/default.bat":
    // if the variable "WAS_USER_SCRIPT" there points into one of the registered profiles,
    // then that one is the default; otherwise the alphabetically first profile is taken
    File default_sh =
        new File(wasInstallDir, "properties/fsdb/_was_profile_default/default.sh");
    // The .sh file is tried before the .bat file. A match in the .sh file returns at once. The
    // last WAS_USER_SCRIPT line in a file wins.
    if (default_sh.exists() && default_sh.canRead()) {
      String WAS_USER_SCRIPT = null;
      try {
        // Read full content of file, looking for the definition of the variable "WAS_USER_SCRIPT".
        String encoding = "windows-1252";
        BufferedReader input =
            new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new FileInputStream(default_sh)), encoding));
        try {
          for (;;) {
            String line;
            line = input.readLine();
            if (line == null) {
              break;
            }
            // Matching is case-sensitive and anchored at column 0, so indented lines or other
            // spellings are not seen. The value is taken verbatim, including quotes or trailing
            // blanks. 16 is the length of "WAS_USER_SCRIPT=".
            if (line.startsWith("WAS_USER_SCRIPT=")) {
              // found the definition of the variable
              WAS_USER_SCRIPT = line.substring(16); // just after the equal sign
            }
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
        // we couldn't read this file
        e.printStackTrace();
      }
      if (WAS_USER_SCRIPT != null) {
        // found the variable definition
        if (WAS_USER_SCRIPT.endsWith("/bin/setupCmdLine.sh")) {
          String defaultProfileDir =
              WAS_USER_SCRIPT.substring(0, WAS_USER_SCRIPT.length() - 20);
          // strip "/bin/setupCmdLine.sh" to get the profile directory
          try {
            // Canonical forms are compared so that links, "..", and redundant separators in either
            // path still match. The loop runs over the raw registry, so it can return a profile
            // that getConfiguredProfiles left out for lacking a readable config directory.
            File defaultProfileDirCanonical = new File(defaultProfileDir).getCanonicalFile();
            Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
            for (String profile : profileRegistry.keySet()) {
              String profileDir = profileRegistry.get(profile);
              try {
                if (new File(profileDir).getCanonicalFile().equals(defaultProfileDirCanonical)) {
                  return profile;
                }
              } catch (IOException e) {
                // ignore
              }
            }
          } catch (IOException e) {
            // ignore entry
          }
        }
      }
    }
    File default_bat =
        new File(wasInstallDir, "properties/fsdb/_was_profile_default/default.bat");
    if (default_bat.exists() && default_bat.canRead()) {
      String WAS_USER_SCRIPT = null;
      try {
        // Read full content of file, looking for the definition
        // of the variable "WAS_USER_SCRIPT".
        String encoding = "windows-1252";
        BufferedReader input =
            new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new FileInputStream(default_bat)), encoding));
        try {
          for (;;) {
            String line;
            line = input.readLine();
            if (line == null) {
              break;
            }
            // Here the prefix is lower-case "set " (20 characters in all), unlike the upper-case
            // "SET " used for setupCmdLine.bat below.
            if (line.startsWith("set WAS_USER_SCRIPT=")) {
              // found the definition of the variable
              WAS_USER_SCRIPT = line.substring(20); // just after the equal sign
            }
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
        // we couldn't read this file
        e.printStackTrace();
      }
      if (WAS_USER_SCRIPT != null) {
        // found the variable definition
        if (WAS_USER_SCRIPT.endsWith("\\bin\\setupCmdLine.bat")) {
          String defaultProfileDir =
              WAS_USER_SCRIPT.substring(0, WAS_USER_SCRIPT.length() - 21);
          // strip "\bin\setupCmdLine.bat" to get the profile directory
          try {
            File defaultProfileDirCanonical = new File(defaultProfileDir).getCanonicalFile();
            Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
            for (String profile : profileRegistry.keySet()) {
              String profileDir = profileRegistry.get(profile);
              try {
                if (new File(profileDir).getCanonicalFile().equals(defaultProfileDirCanonical)) {
                  return profile;
                }
              } catch (IOException e) {
                // ignore
              }
            }
          } catch (IOException e) {
            // ignore entry
          }
        }
      }
    }
    // If we have not found it at this point, the easiest way to determine
    // the default profile is to select it alphabetically.
    return profiles[0];
  }


  // ======================================================================================


  public static String[] getConfiguredCells (File wasInstallDir, String profile) {
    // profile must not be null, because equals is called on it. The same holds in the other
    // profile-taking methods.
    if (profile.equals(LIBERTY_PROFILE)) {
      throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
    }
    HashSet<String> allCells = new HashSet<String>();
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir != null) {
      // A cell is listed only if it holds a readable nodes directory. list() can return null on an
      // I/O error, which leaves the result empty.
      File cellsDir = new File(profileDir + "/config/cells");
      if (cellsDir.exists() && cellsDir.isDirectory() && cellsDir.canRead()) {
        String[] cells = cellsDir.list();
        if (cells != null) {
          for (String cell : cells) {
            File nodesDir = new File(cellsDir, cell + "/nodes");
            if (nodesDir.exists() && nodesDir.isDirectory() && nodesDir.canRead()) {
              allCells.add(cell);
            }
          }
        }
      }
    }
    String[] cells = allCells.toArray(new String[0]);
    Arrays.sort(cells, Collator.getInstance());
    return cells;
  }


  public static String getDefaultCell (File wasInstallDir, String profile) {
    if (profile.equals(LIBERTY_PROFILE)) {
      throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
    }
    String[] cells = getConfiguredCells(wasInstallDir, profile);
    if (cells.length == 0) {
      return null;
    }
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir == null) {
      return null;
    }
    File setupCmdLine_sh =
        new File(profileDir + "/bin/setupCmdLine.sh");
    if (setupCmdLine_sh.exists() && setupCmdLine_sh.canRead()) {
      String cell = null;
      try {
        // Explore file for the definition of the variable "WAS_CELL"
        String encoding = "windows-1252";
        BufferedReader input =
            new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new FileInputStream(setupCmdLine_sh)), encoding));
        try {
          for (;;) {
            String line = input.readLine();
            if (line == null) {
              break;
            }
            // Only the last WAS_CELL= line counts, and it must start at column 0. 9 is the length
            // of "WAS_CELL=". A value naming a cell without a nodes directory is ignored.
            if (line.startsWith("WAS_CELL=")) {
              // found one line where variable is defined
              cell = line.substring(9); // just after the equal sign
            } else {
              // ignore
            }
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (cell != null) {
        if (isElement(cell, cells)) {
          return cell;
        }
      }
      // value is not valid (e.g. the cell has been removed from this profile)
    }
    File setupCmdLine_bat =
        new File(profileDir + "/bin/setupCmdLine.bat");
    if (setupCmdLine_bat.exists() && setupCmdLine_bat.canRead()) {
      String cell = null;
      try {
        // Explore file for the definition of the variable "WAS_CELL"
        String encoding = "windows-1252";
        BufferedReader input =
            new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new FileInputStream(setupCmdLine_bat)), encoding));
        try {
          for (;;) {
            String line = input.readLine();
            if (line == null) {
              break;
            }
            // The batch form must be exactly upper-case "SET WAS_CELL=" (13 characters). The .sh
            // value, if valid, has already returned.
            if (line.startsWith("SET WAS_CELL=")) {
              // found one line where variable is defined
              cell = line.substring(13); // just after the equal sign
            } else {
              // ignore
            }
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (cell != null) {
        if (isElement(cell, cells)) {
          return cell;
        }
      }
      // value is not valid (e.g. the cell has been removed from this profile)
    }
    // If we have not found it at this point, the easiest way to determine
    // the default cell is to select it alphabetically.
    return cells[0];
  }


  // ======================================================================================


  public static String[] getUserNames (File wasInstallDir, String profile, String cell) {
    if (profile.equals(LIBERTY_PROFILE)) {
      throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
    }
    HashSet<String> allUserNames = new HashSet<String>();
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir != null) {
      final File registry = new File(profileDir + "/config/cells/" + cell + "/fileRegistry.xml");
      if (registry.exists() && registry.canRead()) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
          // do not resolve external entities
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          DocumentBuilder db = dbf.newDocumentBuilder();
          Document doc = db.parse(registry);
          Element datagraph = doc.getDocumentElement();
          datagraph.normalize();
          // Element names are matched as written, prefixes included. This works because the
          // factory is not namespace aware, so a file using other prefixes yields no users. Only
          // uid elements under PersonAccount entities directly below wim:Root are collected.
          if ("sdo:datagraph".equals(datagraph.getNodeName())) {
            NodeList datagraphChildren = datagraph.getChildNodes();
            final int datagraphChildrenCount = datagraphChildren.getLength();
            for (int i = 0; i < datagraphChildrenCount; i++) {
              if (datagraphChildren.item(i) instanceof Element) {
                Element root = (Element) datagraphChildren.item(i);
                if ("wim:Root".equals(root.getNodeName())) {
                  NodeList rootChildren = root.getChildNodes();
                  final int rootChildrenCount = rootChildren.getLength();
                  for (int j = 0; j < rootChildrenCount; j++) {
                    if (rootChildren.item(j) instanceof Element) {
                      Element entities = (Element) rootChildren.item(j);
                      if ("wim:entities".equals(entities.getNodeName())) {
                        if ("wim:PersonAccount".equals(entities.getAttribute("xsi:type"))) {
                          NodeList entitiesChildren = entities.getChildNodes();
                          final int entitiesChildrenCount = entitiesChildren.getLength();
                          for (int k = 0; k < entitiesChildrenCount; k++) {
                            if (entitiesChildren.item(k) instanceof Element) {
                              Element uid = (Element) entitiesChildren.item(k);
                              if ("wim:uid".equals(uid.getNodeName())) {
                                String name = uid.getTextContent();
                                if (name != null) {
                                  allUserNames.add(name);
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
            }
          }
        } catch (Exception e) {
          // A missing element, a parse error or an I/O error all end in an empty, not null, array.
          e.printStackTrace();
        }
      }
    }
    String[] userNames = allUserNames.toArray(new String[0]);
    Arrays.sort(userNames, Collator.getInstance());
    return userNames;
  }


  public static boolean isValidUserName (File wasInstallDir, String profile, String cell, String name) {
    String[] userNames = getUserNames(wasInstallDir, profile, cell);
    // Case-sensitive exact match against the parsed uid values.
    if (isElement(name, userNames)) {
      return true;
    }
    return false;
  }


  // ======================================================================================


  public static boolean isAdministratorSecurityEnabled (File wasInstallDir, String profile, String cell) {
    if (profile.equals(LIBERTY_PROFILE)) {
      throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
    }
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir != null) {
      // There is no existence check. A missing file fails the parse, which is caught, and the
      // result is false. Only the exact attribute text "true" counts as enabled.
      final File security = new File(profileDir + "/config/cells/" + cell + "/security.xml");
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
          // do not resolve external entities
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          DocumentBuilder db = dbf.newDocumentBuilder();
          Document doc = db.parse(security);
          Element securityElement = doc.getDocumentElement();
          securityElement.normalize();
          if (!"security:Security".equals(securityElement.getNodeName())) {
            return false;
          }
          String enabled = securityElement.getAttribute("enabled");
          if ("true".equals(enabled)) {
            return true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      return false;
    }
    return false;
  }


  public static String[] getAdministratorUserNames (File wasInstallDir, String profile, String cell) {
    // we use the list of available users
    return getUserNames(wasInstallDir, profile, cell);
  }


  /**
   * Returns false only when serverStatus runs and its standard output contains ADMU0002E. Any
   * other outcome, including a command that cannot be started or read, counts as valid. The
   * password is passed as a plain command-line argument.
   */
  public static boolean isAdministratorPasswordValid (File wasInstallDir, String profile, String cell, String userName, String password) {
    // To validate, we ask for the status of all servers, so that if the password is bad,
    // the operation will fail (with error ID ADMU0002E).
    String[] command =
        new String[] { (File.separatorChar == '\\') ? new File(wasInstallDir, "bin/serverStatus.bat").toString() : new File(wasInstallDir, "bin/serverStatus.sh").toString(),
          "-all",
          "-profileName", profile,
          "-username", userName,
          "-password", password };
    // Picks serverStatus.bat when the platform separator is a backslash and serverStatus.sh
    // otherwise. The exit status is never looked at; only the text is searched.
    String output = getCommandOutput(command);
    if (output == null) {
      return true; // maybe the password was valid
    }
    if (output.contains("ADMU0002E")) {
      // This is the message for an incorrect password. For other errors (e.g.
      // serverStatus has a problem, or connection problem) we cannot tell that
      // the password was wrong.
      return false;
    }
    return true;
  }


  // ======================================================================================


  public static String[] getConfiguredNodes (File wasInstallDir, String profile, String cell) {
    if (profile.equals(LIBERTY_PROFILE)) {
      throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
    }
    HashSet<String> allNodes = new HashSet<String>();
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir != null) {
      File nodesDir = new File(profileDir + "/config/cells/" + cell + "/nodes");
      if (nodesDir.exists() && nodesDir.isDirectory() && nodesDir.canRead()) {
        String[] nodes = nodesDir.list();
        if (nodes != null) {
          for (String node : nodes) {
            // A node is listed only if it holds a readable servers directory.
            File serversDir = new File(nodesDir, node + "/servers");
            if (serversDir.exists() && serversDir.isDirectory() && serversDir.canRead()) {
              allNodes.add(node);
            }
          }
        }
      }
    }
    String[] nodes = allNodes.toArray(new String[0]);
    Arrays.sort(nodes, Collator.getInstance());
    return nodes;
  }


  public static String getDefaultNode (File wasInstallDir, String profile) {
    if (profile.equals(LIBERTY_PROFILE)) {
      throw new IllegalArgumentException("method not applicable to Liberty Profile installation");
    }
    String cell = getDefaultCell(wasInstallDir, profile);
    String[] nodes = getConfiguredNodes(wasInstallDir, profile, cell);
    if (nodes.length == 0) {
      return null;
    }
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir == null) {
      return null;
    }
    File setupCmdLine_sh =
        new File(profileDir + "/bin/setupCmdLine.sh");
    if (setupCmdLine_sh.exists() && setupCmdLine_sh.canRead()) {
      String node = null;
      try {
        // Explore file for the definition of the variable "WAS_NODE"
        String encoding = "windows-1252";
        BufferedReader input =
            new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new FileInputStream(setupCmdLine_sh)), encoding));
        try {
          for (;;) {
            String line = input.readLine();
            if (line == null) {
              break;
            }
            // Same rule as for WAS_CELL. "WAS_NODE=" is 9 characters, and "SET WAS_NODE=" below is
            // 13. A value naming a node without a servers directory is ignored.
            if (line.startsWith("WAS_NODE=")) {
              // found one line where variable is defined
              node = line.substring(9); // just after the equal sign
            } else {
              // ignore
            }
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (node != null) {
        if (isElement(node, nodes)) {
          return node;
        }
      }
      // value is not valid (e.g. the node has been removed from this cell)
    }
    File setupCmdLine_bat =
        new File(profileDir + "/bin/setupCmdLine.bat");
    if (setupCmdLine_bat.exists() && setupCmdLine_bat.canRead()) {
      String node = null;
      try {
        // Explore file for the definition of the variable "WAS_NODE"
        String encoding = "windows-1252";
        BufferedReader input =
            new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new FileInputStream(setupCmdLine_bat)), encoding));
        try {
          for (;;) {
            String line = input.readLine();
            if (line == null) {
              break;
            }
            if (line.startsWith("SET WAS_NODE=")) {
              // found one line where variable is defined
              node = line.substring(13); // just after the equal sign
            } else {
              // ignore
            }
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (node != null) {
        if (isElement(node, nodes)) {
          return node;
        }
      }
      // value is not valid (e.g. the node has been removed from this cell)
    }
    // If we have not found it at this point, the easiest way to determine
    // the default node is to select it alphabetically.
    return nodes[0];
  }


  // ======================================================================================


  public static String[] getConfiguredServers (File wasInstallDir, String profile, String cell, String node) {
    // For Liberty, cell and node are ignored and the servers come from WASLibertyUtil.
    if (profile.equals(LIBERTY_PROFILE)) {
      return WASLibertyUtil.getConfiguredServers(wasInstallDir);
    }
    HashSet<String> allServers = new HashSet<String>();
    Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
    String profileDir = profileRegistry.get(profile);
    if (profileDir != null) {
      File serversDir = new File(profileDir + "/config/cells/" + cell + "/nodes/" + node + "/servers");
      if (serversDir.exists() && serversDir.isDirectory() && serversDir.canRead()) {
        String[] servers = serversDir.list(new FilenameFilter() {

          @Override
          public boolean accept (File dir, String name) {
            // a server has a directory dir/name/ containing a file server.xml
            File serverDir = new File(dir, name);
            // Only a regular file named server.xml qualifies; a directory of that name does not.
            File configurationFile = new File(serverDir, "server.xml");
            if (configurationFile.exists() && configurationFile.isFile()) {
              return true;
            }
            return false;
          }
        });
        for (String server : servers) {
          allServers.add(server);
        }
      }
    }
    String[] servers = allServers.toArray(new String[0]);
    Arrays.sort(servers, Collator.getInstance());
    return servers;
  }


  public static boolean isServerName (String name, File wasInstallDir, String profile, String cell, String node) {
    return isElement(name, getConfiguredServers(wasInstallDir, profile, cell, node));
  }


  /**
   * Returns all WAS servers configured in the given installation.
   *
   * @param wasInstallDir
   *          the installation directory
   * @return the sorted names of all servers, including those of the Liberty profile; in a full
   *         profile a server is a directory with an associated configuration (file "server.xml")
   */
  public static String[] getConfiguredServers (File wasInstallDir) {
    // Names from every profile, cell and node, and from Liberty, are merged into one set. Equal
    // server names from different places appear once.
    HashSet<String> allServers = new HashSet<String>();
    if (hasWASLibertyProfile(wasInstallDir)) {
      allServers.addAll(Arrays.asList(WASLibertyUtil.getConfiguredServers(wasInstallDir)));
    }
    if (hasWASFullProfile(wasInstallDir)) {
      Map<String, String> profileRegistry = getProfileRegistry(wasInstallDir);
      for (String profile : profileRegistry.keySet()) {
        String profileDir = profileRegistry.get(profile);
        File cellsDir = new File(profileDir + "/config/cells");
        if (cellsDir.exists() && cellsDir.isDirectory() && cellsDir.canRead()) {
          String[] cells = cellsDir.list();
          if (cells != null) {
            for (String cell : cells) {
              File nodesDir = new File(cellsDir, cell + "/nodes");
              if (nodesDir.exists() && nodesDir.isDirectory() && nodesDir.canRead()) {
                String[] nodes = nodesDir.list();
                if (nodes != null) {
                  for (String node : nodes) {
                    File serversDir = new File(nodesDir, node + "/servers");
                    if (serversDir.exists() && serversDir.isDirectory() && serversDir.canRead()) {
                      String[] servers = serversDir.list(new FilenameFilter() {

                        @Override
                        public boolean accept (File dir, String name) {
                          // a server has a file dir/name/server.xml
                          File serverDir = new File(dir, name);
                          File configurationFile = new File(serverDir, "server.xml");
                          if (configurationFile.exists() && configurationFile.isFile()) {
                            return true;
                          }
                          return false;
                        }
                      });
                      for (String server : servers) {
                        allServers.add(server);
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
    String[] servers = allServers.toArray(new String[0]);
    Arrays.sort(servers, Collator.getInstance());
    return servers;
  }


  static boolean isWASServerName (String name, String wasInstallDir) {
    return isElement(name, getConfiguredServers(new File(wasInstallDir)));
  }


  // ======================================================================================


  /**
   * Returns <code>true</code> if the given string is an element from the given string array.
   *
   * @param s
   *          the string to check
   * @param array
   *          the array of strings to check in
   * @return <code>true</code> if <code>s</code> equals some element of <code>array</code>
   */
  private static boolean isElement (String s, String[] array) {
    int n = array.length;
    for (int i = 0; i < n; i++) {
      // s must not be null. Null entries in array are simply never equal to s.
      if (s.equals(array[i])) {
        return true;
      }
    }
    return false;
  }


  /**
   * Executes the given command and returns the output stream written (to stdout) by the spawned
   * process (if it can be invoked and its output read), to the extent it was received, or
   * <code>null</code> if that process could not be invoked or its output read.
   *
   * @param command
   *          the command name and arguments
   * @return the output written by the process, or <code>null</code> if the process could not be
   *         invoked or its output read
   */
  private static String getCommandOutput (String[] command) {
    // Standard output is read to end of stream before waitFor, so the call blocks until the
    // process closes its output. Standard error is read and discarded on a separate thread. The
    // exit code is ignored, and both IOException and InterruptedException end in null.
    try {
      Process p = Runtime.getRuntime().exec(command);
      final InputStream estream = p.getErrorStream();
      Thread errorReader = new Thread() {

        @Override
        public void run () {
          byte[] ebuf = new byte[1024];
          try {
            while (estream.read(ebuf, 0, 1024) >= 0) {
              // discard
            }
            estream.close();
          } catch (IOException e) {
            // ignore
          }
        }
      };
      errorReader.setDaemon(true);
      errorReader.start();
      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
      InputStream istream = p.getInputStream();
      byte[] buf = new byte[1024];
      for (;;) {
        int n = istream.read(buf, 0, 1024);
        if (n < 0) {
          break;
        }
        ostream.write(buf, 0, n);
      }
      istream.close();
      p.waitFor();
      byte[] resultBytes = ostream.toByteArray();
      // Output bytes are decoded as windows-1252 whatever the platform default is, so the
      // ADMU0002E search works on that decoding.
      String resultString = new String(resultBytes, "windows-1252");
      return resultString;
    } catch (IOException e) {
      return null;
    } catch (InterruptedException e) {
      return null;
    }
  }


  /**
   * Builds 12 characters from a 54-character alphabet: 8 digits, 23 upper-case and 23 lower-case
   * letters, leaving out 0, 1, I, J, O, j, l and o. That gives about 12 × log2(54) ≈ 69 bits.
   */
  public static String computeFreshPassword () {
    int length = 12;
    String allowed = "23456789ABCDEFGHKLMNPQRSTUVWXYZabcdefghikmnpqrstuvwxyz";
    int n = allowed.length();
    Random generator = new SecureRandom();
    // The first two values from the generator are drawn and discarded before any character is
    // chosen.
    generator.nextDouble();
    generator.nextDouble();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < length; i++) {
      // nextDouble is in [0, 1), so the product times 54 truncates to 0..53. Either guard below
      // would fall back to index 0, the character '2'.
      int randomDigit = (int) (generator.nextDouble() * n);
      if (randomDigit < 0) {
        // guard against an index below the allowed range
        randomDigit = 0;
      } else if (randomDigit >= n) {
        // guard against an index beyond the allowed range
        randomDigit = 0;
      }
      char randomCharacter = allowed.charAt(randomDigit);
      buf.append(randomCharacter);
    }
    return buf.toString();
  }
}
