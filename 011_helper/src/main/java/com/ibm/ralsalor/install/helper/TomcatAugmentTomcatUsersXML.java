package com.ibm.ralsalor.install.helper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * Command-line helper that adds Application Center role and user entries to a tomcat-users XML
 * file and rewrites the file in place. The entries sit between begin and end marker comments, so a
 * rerun replaces them instead of adding a copy. Exit codes are 0 on success, 1 if parsing fails
 * and 2 if serialization or writing fails.
 */
public class TomcatAugmentTomcatUsersXML {
	
	private static final String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";
	private static final String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";
	private static final String INDENT = "  ";
	
	/**
	 * Arguments are the file path, the admin user name, the admin password and the security role
	 * name.
	 */
	public static void main(String[] args) {
		String filename = args[0];
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document document = null;
		
		// Parse the file into a DOM tree
		try {
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(filename);
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// Add element to the DOM tree
		addElementsForAppCenter(document, args[1], args[2], args[3]);
		
		// Write the file
		DOMImplementationLS domls = (DOMImplementationLS) document.getImplementation().getFeature ("LS", "3.0");
		if(domls == null) {
			System.exit(2);
		}
		LSSerializer serializer = domls.createLSSerializer();
		LSOutput output = domls.createLSOutput();
		try {
			BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(filename));
			try {
				output.setByteStream(outstream);
				// The declaration is written by hand and the serializer's own declaration is
				// turned off below, so the output starts with exactly one declaration that names
				// UTF-8.
				outstream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("US-ASCII"));
				output.setEncoding("UTF-8");
				serializer.getDomConfig().setParameter("xml-declaration", false);
				NodeList toplevelNodes = document.getChildNodes();
				int toplevelNodesCount = toplevelNodes.getLength();
				// Top-level nodes are written one at a time instead of as one document so that a
				// newline can follow each top-level comment.
				for(int i=0; i<toplevelNodesCount; i++) {
					Node toplevelNode = toplevelNodes.item(i);
					if(!serializer.write(toplevelNode, output)) {
						outstream.close();
						System.exit(2);
					}
					if(toplevelNode.getNodeType() == Node.COMMENT_NODE) {
						outstream.write('\n');
					}
				}
			} finally {
				outstream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
		
		// Exit
		System.exit(0);
	}
	
	/**
	 * Finds or creates the tomcat-users element. It then either replaces the content of an
	 * existing marker pair or appends a new marked block at the end. The role name is used for the
	 * role element and as the roles of the admin user.
	 */
	private static void addElementsForAppCenter(Document document, String appcenterAuthAdminUserName, String appcenterAuthAdminPassword, String appcenterAuthSecurityRole) {
		
		// If there is no tomcat-users element, create one
		Element tomcatusersElement = null;
		NodeList toplevelNodes = document.getChildNodes();
		int toplevelNodesCount = toplevelNodes.getLength();
		for(int i=0; i<toplevelNodesCount; i++) {
			Node toplevelNode = toplevelNodes.item(i);
			if((toplevelNode instanceof Element) && "tomcat-users".equals(toplevelNode.getNodeName())) {
				tomcatusersElement = (Element) toplevelNode;
				break;
			}
		}
		if(tomcatusersElement == null) {
			tomcatusersElement = document.createElement("tomcat-users");
			document.appendChild(tomcatusersElement);
		}
		
		// If there is a comment for Ralsalor in the tomcat-users element, remember its array index. 
		// Also, remember the array index of the end comment, after begin comment. 
		int beginIndex = -1;
		int endIndex = -1;
		NodeList tomcatusersChildren = tomcatusersElement.getChildNodes();
		int tomcatusersChildrenCount = tomcatusersChildren.getLength();
		// A marker must match its constant exactly, including the leading and trailing spaces. If
		// a marker occurs more than once, the last occurrence sets the index.
		for(int i=0; i<tomcatusersChildrenCount; i++) {
			Node tomcatusersChild = tomcatusersChildren.item(i);
			if(tomcatusersChild.getNodeType() == Node.COMMENT_NODE) {
				if(BEGIN_COMMENT.equals(((Comment) tomcatusersChild).getData())) {
					beginIndex = i;
				}
				if(END_COMMENT.equals(((Comment) tomcatusersChild).getData())) {
					endIndex = i;
				}
			}
		}
		
		// Remove things between the comments
		Node insertionPoint = null;
		// Content is replaced only when a begin marker comes before an end marker. With one marker
		// alone, or with the end marker before the begin marker, a new block is appended.
		if ((beginIndex >= 0) && (endIndex > beginIndex)) {
			// The end marker node is saved before the removals, so it stays a valid anchor while
			// the indices in front of it shift.
			insertionPoint = tomcatusersElement.getChildNodes().item(endIndex);
			// Children are removed from the highest index down, so the indices still to be removed
			// do not shift. For example, begin 2 and end 6 removes 5, then 4, then 3.
			for(int i=endIndex-1; i>beginIndex; i--) {
				tomcatusersElement.removeChild(tomcatusersElement.getChildNodes().item(i));
			}
		}
		
		// Indentation
		String indentation = INDENT;
		if(insertionPoint == null) {
			tomcatusersElement.appendChild(document.createTextNode(indentation));
			tomcatusersElement.appendChild(document.createComment(BEGIN_COMMENT));
		}
		
		// Add or insert role and user elements
		ArrayList<Node> list = new ArrayList<Node>();
		// The "\n\n" text nodes at the start and end of the list leave a blank line on each side
		// of the block inside the markers.
		list.add(document.createTextNode("\n\n" + indentation));
		list.add(document.createComment(" Define roles and users for the IBM Application Center. "));
		list.add(document.createTextNode("\n" + indentation));
		Element roleElement = document.createElement("role");
		setAttribute(roleElement, "rolename", appcenterAuthSecurityRole);
		list.add(roleElement);
		list.add(document.createTextNode("\n" + indentation));
		Element userElement = document.createElement("user");
		setAttribute(userElement, "username", appcenterAuthAdminUserName);
		setAttribute(userElement, "password", appcenterAuthAdminPassword);
		setAttribute(userElement, "roles", appcenterAuthSecurityRole);
		list.add(userElement);
		// The users demo and guest have fixed passwords, so they get no role.
		list.add(document.createTextNode("\n" + indentation));
		Element userElement1 = document.createElement("user");
		setAttribute(userElement1, "username", "demo");
		setAttribute(userElement1, "password", "demo");
		list.add(userElement1);
		list.add(document.createTextNode("\n" + indentation));
		Element userElement2 = document.createElement("user");
		setAttribute(userElement2, "username", "guest");
		setAttribute(userElement2, "password", "guest");
		list.add(userElement2);
		list.add(document.createTextNode("\n\n" + indentation));
		// Every node is inserted before the same end marker, so the nodes keep the list's order.
		if(insertionPoint != null) {
			for(Node n:list) {
				tomcatusersElement.insertBefore(n, insertionPoint);
			}
		} else {
			for(Node n:list) {
				tomcatusersElement.appendChild(n);
			}
		}
		
		// If there is no existing comment for Ralsalor, finish the comment after the added elements
		if(insertionPoint == null) {
			tomcatusersElement.appendChild(document.createComment(END_COMMENT));
			tomcatusersElement.appendChild(document.createTextNode("\n\n"));
		}
	}
	
	private static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}
	
}
