/*
 * Reads conf/tomcat-users.xml under the install directory given as the first argument. It prints,
 * as two name=value lines, the credentials of the first user element whose comma-separated roles
 * include manager-script. Only direct children of the root are checked, and only when the root is
 * named tomcat-users. Users with an empty username or password are passed over. The process exits
 * right after the first match, so later matching users are never printed, and if nothing matches,
 * nothing is printed.
 */
package com.ibm.ralsalor.install.helper;

import java.io.File;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TomcatFindManagerScriptUser {
	
	public static void main(String[] args) {
		File tomcatInstallDir = new File(args[0]);
		File usersFile = new File(tomcatInstallDir, "conf/tomcat-users.xml");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(usersFile);
			Element root = doc.getDocumentElement();
			root.normalize();
			if("tomcat-users".equals(root.getNodeName())) {
				NodeList rootChildren = root.getChildNodes();
				final int rootChildrenCount = rootChildren.getLength();
				for(int i=0; i < rootChildrenCount; i++) {
					if(rootChildren.item(i) instanceof Element) {
						Element user = (Element) rootChildren.item(i);
						if("user".equals(user.getNodeName())) {
							String name = user.getAttribute("username");
							String password = user.getAttribute("password");
							String roles = user.getAttribute("roles");
							if(name.length() > 0 && password.length() > 0) {
								// Tokens are not trimmed, so a roles value of "admin,
								// manager-script" yields " manager-script", which does not match.
								StringTokenizer tks = new StringTokenizer(roles, ",");
								while(tks.hasMoreTokens()) {
									String tk = tks.nextToken();
									if("manager-script".equals(tk)) {
										System.out.println("appserver.tomcat.admin.name=" + name);
										System.out.println("appserver.tomcat.admin.password=" + password);
										System.exit(0);
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// Parse and read failures are only printed, and main then returns with no output.
			e.printStackTrace();
		}
	}
	
}
