/*
 * Rewrites a Tomcat user file in place, run as a command-line step with a file name, a mode and,
 * for install, three more values. In install mode it finds or creates the top-level tomcat-users
 * element and places a role, an administrator user and two fixed users between a pair of marker
 * comments. In uninstall mode it deletes that marked block. A repeated install replaces the
 * content between existing markers rather than adding a second block. Encoding choice, write-back
 * and exit codes (1 on parse failure, 2 on write failure, 0 otherwise) follow the same steps as
 * TomcatAugmentServerXML.
 */
package com.ibm.ralsalor.install.helper;

import com.ibm.ralsalor.install.common.Util;

import de.pdark.decentxml.Comment;
import de.pdark.decentxml.Document;
import de.pdark.decentxml.Element;
import de.pdark.decentxml.Node;
import de.pdark.decentxml.Text;
import de.pdark.decentxml.XMLParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class TomcatAugmentTomcatUsersXML {

	/**
	 * These strings are identical to those in TomcatAugmentServerXML and are matched by exact
	 * text, spaces included.
	 */
	private static final String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";
	private static final String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";

	private static final String INDENT = "  ";

	public static void main(String[] args) {
		// Install reads args[2] as the user name, args[3] as the password and args[4] as the role
		// name, after the first character of each has been dropped.
		String filename = args[0];
		// Drop the leading marker character of every argument after the file name.
		for (int i = 1; i < args.length; i++) {
			args[i] = args[i].substring(1);
		}

		Document document = null;
		try {
			document = XMLParser.parse(new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		String mode = args[1];
		if (mode.equals("install")) {
			// Only the password goes through Util.clear before use; the user name and role are
			// used as given.
			addElementsForAppCenter(document, args[2], Util.clear(args[3]), args[4]);
		} else if (mode.equals("uninstall")) {
			removeElementsForAppCenter(document);
		}

		String encoding = document.getEncoding();
		// Pure ASCII output is written as UTF-8 without adding a declaration, and any character at
		// or above 128 adds an explicit UTF-8 declaration.
		if (encoding == null) {
			encoding = "UTF-8";
			String documentString = document.toString(); 
			boolean isAllASCII = true;
			for (int i=documentString.length() - 1; i >= 0; i--) {
				if (documentString.charAt(i) >= 128) {
					isAllASCII = false;
					break;
				}
			}
			if (!isAllASCII)
				document.setEncoding(encoding);
		}

		try {
			BufferedOutputStream outstream = new BufferedOutputStream(
					new FileOutputStream(filename));
			try {
				Writer outwriter = new OutputStreamWriter(outstream, encoding);
				outwriter.write(document.toString());
				outwriter.close();
			} finally {
				outstream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}

		System.exit(0);
	}

	/**
	 * Takes the first top-level tomcat-users element, appending a new one if none exists. The
	 * block is then filled between markers the same way as for Host in the server file.
	 */
	private static void addElementsForAppCenter(Document document, String appcenterAuthAdminUserName, String appcenterAuthAdminPassword, String appcenterAuthSecurityRole) {
		Element tomcatusersElement = null;
		List<Node> toplevelNodes = document.getNodes();
		int toplevelNodesCount = toplevelNodes.size();
		for (int i = 0; i < toplevelNodesCount; i++) {
			Node toplevelNode = toplevelNodes.get(i);
			if ((toplevelNode instanceof Element)
					&& "tomcat-users".equals(((Element) toplevelNode).getName())) {
				tomcatusersElement = (Element) toplevelNode;
				break;
			}
		}
		if (tomcatusersElement == null) {
			tomcatusersElement = new Element("tomcat-users");
			document.addNode(tomcatusersElement);
		}

		int beginIndex = -1;
		int endIndex = -1;
		List<Node> tomcatusersChildren = tomcatusersElement.getNodes();
		int tomcatusersChildrenCount = tomcatusersChildren.size();
		for (int i = 0; i < tomcatusersChildrenCount; i++) {
			Node tomcatusersChild = tomcatusersChildren.get(i);
			if (tomcatusersChild instanceof Comment) {
				if (BEGIN_COMMENT.equals(((Comment) tomcatusersChild).getText()))
					beginIndex = i;
				if (END_COMMENT.equals(((Comment) tomcatusersChild).getText()))
					endIndex = i;
			}
		}

		Node insertionPoint = null;
		// Reuse happens only when the begin marker precedes the end marker. The nodes between them
		// are removed from back to front, and the end marker becomes the point new nodes go
		// before.
		if (beginIndex >= 0 && endIndex > beginIndex) {
			insertionPoint = tomcatusersElement.getNodes().get(endIndex);
			for (int i = endIndex - 1; i > beginIndex; i--)
				tomcatusersElement.removeNode(i);
		}

		// Entries here sit one INDENT deep because tomcat-users is the root element.
		String indentation = INDENT;
		if (insertionPoint == null) {
			tomcatusersElement.addNode(new Text(indentation));
			tomcatusersElement.addNode(new Comment(BEGIN_COMMENT));
		}

		ArrayList<Node> list = new ArrayList<Node>();

		list.add(new Text("\n\n" + indentation));
		list.add(new Comment(" Define roles and users for the IBM Application Center. "));

		list.add(new Text("\n" + indentation));
		Element roleElement = new Element("role");
		// The administrator is given this same role name through the roles attribute, so both
		// elements must carry the same value.
		setAttribute(roleElement, "rolename", appcenterAuthSecurityRole);
		list.add(roleElement);

		list.add(new Text("\n" + indentation));
		Element userElement = new Element("user");
		setAttribute(userElement, "username", appcenterAuthAdminUserName);
		setAttribute(userElement, "password", appcenterAuthAdminPassword);
		setAttribute(userElement, "roles", appcenterAuthSecurityRole);
		list.add(userElement);

		// The users demo and guest have fixed passwords, so they get no role.
		list.add(new Text("\n" + indentation));
		Element demoUserElement = new Element("user");
		setAttribute(demoUserElement, "username", "demo");
		setAttribute(demoUserElement, "password", "demo");
		list.add(demoUserElement);

		list.add(new Text("\n" + indentation));
		Element guestUserElement = new Element("user");
		setAttribute(guestUserElement, "username", "guest");
		setAttribute(guestUserElement, "password", "guest");
		list.add(guestUserElement);

		list.add(new Text("\n\n" + indentation));

		if (insertionPoint != null) {
			// The index is looked up after the removals, and successive indices keep the list
			// order ahead of the end marker.
			int insertionIndex = tomcatusersElement.nodeIndexOf(insertionPoint);
			for (int i = 0; i < list.size(); i++)
				tomcatusersElement.addNode(insertionIndex + i, list.get(i));
		} else {
			for (Node n : list)
				tomcatusersElement.addNode(n);
		}

		if (insertionPoint == null) {
			tomcatusersElement.addNode(new Comment(END_COMMENT));
			// A trailing blank line with no indentation precedes the closing tomcat-users tag.
			tomcatusersElement.addNode(new Text("\n\n"));
		}
	}

	/**
	 * Returns without changes when no tomcat-users element exists.
	 */
	private static void removeElementsForAppCenter(Document document) {
		Element tomcatusersElement = null;
		List<Node> toplevelNodes = document.getNodes();
		int toplevelNodesCount = toplevelNodes.size();
		for (int i = 0; i < toplevelNodesCount; i++) {
			Node toplevelNode = toplevelNodes.get(i);
			if ((toplevelNode instanceof Element)
					&& "tomcat-users".equals(((Element) toplevelNode).getName())) {
				tomcatusersElement = (Element) toplevelNode;
				break;
			}
		}
		if (tomcatusersElement == null)
			return;

		int beginIndex = -1;
		int endIndex = -1;
		List<Node> tomcatusersChildren = tomcatusersElement.getNodes();
		int tomcatusersChildrenCount = tomcatusersChildren.size();
		for (int i = 0; i < tomcatusersChildrenCount; i++) {
			Node tomcatusersChild = tomcatusersChildren.get(i);
			if (tomcatusersChild instanceof Comment) {
				if (BEGIN_COMMENT.equals(((Comment) tomcatusersChild).getText()))
					beginIndex = i;
				if (END_COMMENT.equals(((Comment) tomcatusersChild).getText()))
					endIndex = i;
			}
		}

		if (beginIndex >= 0 && endIndex > beginIndex) {
			// Both markers are removed along with everything between them, while the whitespace
			// added before the begin marker on install stays.
			for (int i = endIndex; i >= beginIndex; i--)
				tomcatusersElement.removeNode(i);
		}
	}

	/**
	 * Forwards directly to Element.setAttribute.
	 */
	private static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}

}
