/*
 * Prints the directory of a named profile as a single appserver.was.profile.dir line. The
 * directory comes from properties/profileRegistry.xml under the install directory given as the
 * first argument. getProfileRegistry builds a name-to-path map from that registry, and main looks
 * up the profile named by the second argument. An unknown profile or an unreadable registry prints
 * nothing, and the exit code is 0 either way.
 */
package com.ibm.ralsalor.install.helper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WASFindProfileDir {
	
	public static void main(String[] args) {
		File wasInstallDir = new File(args[0]);
		String profile = args[1];
		String profileDir = getProfileRegistry(wasInstallDir).get(profile);
		if(profileDir != null) {
			// Only the platform separator is replaced, so on Windows C:\p\prof1 becomes
			// C:/p/prof1, while on other systems the path stays as stored.
			profileDir = profileDir.replace(File.separatorChar, '/');
			System.out.println("appserver.was.profile.dir=" + profileDir);
		}
		System.exit(0);
	}
	
	/**
	 * Reads only direct profile children of a profiles root, keying each path attribute by its
	 * name attribute. A later duplicate name overwrites an earlier one, and a parse failure leaves
	 * the map empty.
	 */
	private static Map<String, String> getProfileRegistry(File wasInstallDir) {
		HashMap<String, String> map = new HashMap<String, String>();
		File profileRegistryFile = new File(wasInstallDir, "properties/profileRegistry.xml");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(profileRegistryFile);
			Element root = doc.getDocumentElement();
			root.normalize();
			if("profiles".equals(root.getNodeName())) {
				Element profiles = root;
				NodeList profilesChildren = profiles.getChildNodes();
				int profilesChildrenCount = profilesChildren.getLength();
				for(int i=0; i<profilesChildrenCount; i++) {
					Node profilesChild = profilesChildren.item(i);
					if((profilesChild instanceof Element) && "profile".equals(profilesChild.getNodeName())) {
						Element profile = (Element) profilesChild;
						String name = profile.getAttribute("name");
						String path = profile.getAttribute("path");
						if(name != null && path != null) {
							map.put(name, path);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
}
