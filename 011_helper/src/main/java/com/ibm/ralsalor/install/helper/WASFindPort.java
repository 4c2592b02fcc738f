/*
 * Prints the web container port of one node as a protocol line and a port line, taking the install
 * directory, profile name, cell and node as arguments. getProfileRegistry maps profile names to
 * directories. main looks up the profile, opens serverindex.xml for the given cell and node under
 * it, and walks serverEntries, then specialEndpoints, then endPoint elements. A port from
 * WC_defaulthost is preferred over one from WC_defaulthost_secure, and if neither yields a numeric
 * port, nothing is printed.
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

public class WASFindPort {
	
	public static void main(String[] args) {
		File wasInstallDir = new File(args[0]);
		String profile = args[1];
		String cell = args[2];
		String node = args[3];
		// An unknown profile, or a registry that could not be parsed and so gave an empty map,
		// yields null and goes straight to exit 0 with no output.
		String profileDir = getProfileRegistry(wasInstallDir).get(profile);
		if(profileDir != null) {
			// Cell and node are joined into the path as given, e.g. profile dir /opt/p1, cell c1
			// and node n1 give /opt/p1/config/cells/c1/nodes/n1/serverindex.xml.
			File serverindexFile = new File(profileDir + "/config/cells/" + cell + "/nodes/" + node +"/serverindex.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Do not resolve external entities or DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(serverindexFile);
				Element root = doc.getDocumentElement();
				root.normalize();
				// The root is matched by its full prefixed name, so a root written with any other
				// prefix gives no output.
				if("serverindex:ServerIndex".equals(root.getNodeName())) {
					Element serverIndex = root;
					// -1 marks a port not yet found; because each is set only while still -1, the
					// first matching endPoint in document order wins and later serverEntries
					// cannot override it.
					int httpPort = -1;
					int httpsPort = -1;
					NodeList serverIndexChildren = serverIndex.getChildNodes();
					int serverIndexChildrenCount = serverIndexChildren.getLength();
					for(int i=0; i<serverIndexChildrenCount; i++) {
						Node serverIndexChild = serverIndexChildren.item(i);
						if((serverIndexChild instanceof Element) && "serverEntries".equals(serverIndexChild.getNodeName())) {
							Element serverEntries = (Element) serverIndexChild;
							NodeList serverEntriesChildren = serverEntries.getChildNodes();
							int serverEntriesChildrenCount = serverEntriesChildren.getLength();
							for(int j=0; j<serverEntriesChildrenCount; j++) {
								Node serverEntriesChild = serverEntriesChildren.item(j);
								if((serverEntriesChild instanceof Element) && "specialEndpoints".equals(serverEntriesChild.getNodeName())) {
									Element specialEndpoints = (Element) serverEntriesChild;
									String endpointName = specialEndpoints.getAttribute("endPointName");
									if("WC_defaulthost".equals(endpointName) || "WC_defaulthost_secure".equals(endpointName)) {
										NodeList specialEndpointsChildren = specialEndpoints.getChildNodes();
										int specialEndpointsChildrenCount = specialEndpointsChildren.getLength();
										for(int k=0; k<specialEndpointsChildrenCount; k++) {
											Node specialEndpointsChild = specialEndpointsChildren.item(k);
											if((specialEndpointsChild instanceof Element) && "endPoint".equals(specialEndpointsChild.getNodeName())) {
												Element endpoint = (Element) specialEndpointsChild;
												String portString = endpoint.getAttribute("port");
												if(portString != null) {
													try {
														// A non-numeric port is dropped by the catch below,
														// and the search goes on with later endpoints.
														int port = Integer.parseInt(portString);
														if("WC_defaulthost".equals(endpointName)) {
															if(httpPort == -1) {
																httpPort = port;
															}
														} else if("WC_defaulthost_secure".equals(endpointName)) {
															if(httpsPort == -1) {
																httpsPort = port;
															}
														}
													} catch(NumberFormatException e) {
														// Do nothing
													}
												}
											}
										}
									}
								}
							}
						}
					}
					// Example: plain 9080 and secure 9443 print http and 9080; if only 9443 was
					// found, https and 9443 are printed.
					if(httpPort != -1) {
						System.out.println("appserver.was.protocol=http");
						System.out.println("appserver.was.port=" + httpPort);
					} else if(httpsPort != -1) {
						System.out.println("appserver.was.protocol=https");
						System.out.println("appserver.was.port=" + httpsPort);
					}
				}
			} catch(Exception e) {
				// A parse error is printed, and the process still exits with code 0 below.
				e.printStackTrace();
			}		
		}
		System.exit(0);
	}
	
	/**
	 * Maps each profile element's name attribute to its path attribute, reading only direct
	 * children of a profiles root. A later duplicate name replaces the earlier path. When the file
	 * cannot be parsed, the stack trace is printed and an empty map is returned.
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
