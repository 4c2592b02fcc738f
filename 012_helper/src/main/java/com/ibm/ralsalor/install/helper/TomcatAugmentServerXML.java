/*
 * Rewrites a server configuration file in place, run as a command-line step with a file name, a
 * mode and, for install, 23 more values. In install mode it walks the Server, Service, Engine and
 * Host chain, creating any missing level, and places two Context elements and a Realm between a
 * pair of marker comments inside Host. In uninstall mode it deletes that marked block. The marker
 * comments are the only state kept between runs, so a repeated install replaces the block instead
 * of duplicating it. Afterwards main picks an output encoding and writes the whole document back,
 * exiting with 1 on a parse failure, 2 on a write failure and 0 otherwise.
 */
package com.ibm.ralsalor.install.helper;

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

public class TomcatAugmentServerXML {

	/**
	 * Markers are matched by exact comment text, including the leading and trailing space, so
	 * changing either string stops later runs from finding blocks written by earlier ones.
	 */
	private static final String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";
	private static final String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";

	/**
	 * Host children are indented by four of these, which is eight spaces.
	 */
	private static final String INDENT = "  ";

	public static void main(String[] args) {
		// Only args[0] keeps its first character. Install reads args[2] to args[24] in the order
		// of the parameters of addContextAndRealmElements, and fewer arguments throw
		// ArrayIndexOutOfBoundsException.
		String filename = args[0];
		// Drop the leading marker character of every argument after the file name.
		for (int i = 1; i < args.length; i++) {
			// A one-character argument becomes the empty string, so an empty value can be passed
			// as a single marker character, while a truly empty argument makes substring throw.
			args[i] = args[i].substring(1);
		}

		Document document = null;
		try {
			document = XMLParser.parse(new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
			// Exiting here means a null document never reaches the code below.
			System.exit(1);
		}
		String mode = args[1];
		// Any mode other than install or uninstall leaves the tree unchanged, but the file is
		// still rewritten below.
		if (mode.equals("install")) {
			addContextAndRealmElements(document, args[2], args[3], args[4],
					args[5], args[6], args[7], args[8], args[9], args[10],
					Util.clear(args[11]), args[12], args[13], args[14],
					args[15], args[16], args[17], args[18], args[19], args[20],
					Util.clear(args[21]), args[22], args[23], args[24]);
		} else if (mode.equals("uninstall")) {
			removeContextAndRealmElements(document);
		}

		// A declared encoding is kept and used. Without one the text is written as UTF-8, and a
		// declaration is added only if some character is at or above 128, since pure ASCII text
		// reads the same in UTF-8. For example, a password containing "é" (code 233) causes the
		// declaration to be added.
		String encoding = document.getEncoding();
		if (encoding == null) {
			encoding = "UTF-8";
			String documentString = document.toString(); 
			boolean isAllASCII = true;
			// The scan stops at the first non-ASCII character found from the end.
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
				// Closing the writer flushes the encoded text into the buffered stream, and the
				// finally block still closes the stream if the write throws.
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
	 * Takes the first Server, Service, Engine and Host found at each level, appending an empty
	 * element wherever one is missing, so a file without a Server ends up with a bare new one.
	 * Nodes between existing markers are replaced; without a valid marker pair, new markers and
	 * content are appended at the end of Host.
	 */
	private static void addContextAndRealmElements(Document document,
			String ralsalorWar, String ralsalorContext,
			String ralsalorDescription, String appcenterWar,
			String appcenterContext, String appcenterDescription,
			String ralsalorDBType, String ralsalorDBDriverClass,
			String ralsalorUserName, String ralsalorUserPassword,
			String ralsalorDBURL, String ralsalorSchema,
			String ralsalorJNDIName, String worklightreportsDBURL,
			String worklightreportsSchema,
			String worklightreportsJNDIName, String appcenterDBType,
			String appcenterDBDriverClass, String appcenterUserName,
			String appcenterUserPassword, String appcenterDBURL,
			String appcenterSchema, String appcenterJNDIName) {
		Element serverElement = null;
		List<Node> toplevelNodes = document.getNodes();
		int toplevelNodesCount = toplevelNodes.size();
		for (int i = 0; i < toplevelNodesCount; i++) {
			Node toplevelNode = toplevelNodes.get(i);
			if ((toplevelNode instanceof Element)
					&& "Server".equals(((Element) toplevelNode).getName())) {
				serverElement = (Element) toplevelNode;
				break;
			}
		}
		if (serverElement == null) {
			serverElement = new Element("Server");
			document.addNode(serverElement);
		}

		Element serviceElement = null;
		List<Node> serverChildren = serverElement.getNodes();
		int serverChildrenCount = serverChildren.size();
		for (int i = 0; i < serverChildrenCount; i++) {
			Node serverChild = serverChildren.get(i);
			if ((serverChild instanceof Element)
					&& "Service".equals(((Element) serverChild).getName())) {
				serviceElement = (Element) serverChild;
				break;
			}
		}
		if (serviceElement == null) {
			serviceElement = new Element("Service");
			serverElement.addNode(serviceElement);
		}

		Element engineElement = null;
		List<Node> serviceChildren = serviceElement.getNodes();
		int serviceChildrenCount = serviceChildren.size();
		for (int i = 0; i < serviceChildrenCount; i++) {
			Node serviceChild = serviceChildren.get(i);
			if ((serviceChild instanceof Element)
					&& "Engine".equals(((Element) serviceChild).getName())) {
				engineElement = (Element) serviceChild;
				break;
			}
		}
		if (engineElement == null) {
			engineElement = new Element("Engine");
			serviceElement.addNode(engineElement);
		}

		Element hostElement = null;
		List<Node> engineChildren = engineElement.getNodes();
		int engineChildrenCount = engineChildren.size();
		for (int i = 0; i < engineChildrenCount; i++) {
			Node engineChild = engineChildren.get(i);
			if ((engineChild instanceof Element)
					&& "Host".equals(((Element) engineChild).getName())) {
				hostElement = (Element) engineChild;
				break;
			}
		}
		if (hostElement == null) {
			hostElement = new Element("Host");
			engineElement.addNode(hostElement);
		}

		int beginIndex = -1;
		int endIndex = -1;
		List<Node> hostChildren = hostElement.getNodes();
		int hostChildrenCount = hostChildren.size();
		// The scan does not stop early, so when a marker occurs more than once its last occurrence
		// wins.
		for (int i = 0; i < hostChildrenCount; i++) {
			Node hostChild = hostChildren.get(i);
			if (hostChild instanceof Comment) {
				if (BEGIN_COMMENT.equals(((Comment) hostChild).getText()))
					beginIndex = i;
				if (END_COMMENT.equals(((Comment) hostChild).getText()))
					endIndex = i;
			}
		}

		Node insertionPoint = null;
		// The existing block is reused only when the begin marker comes before the end marker.
		// Nodes between them are removed from back to front so the remaining indices stay valid,
		// and the end marker is kept as the point to insert before. For example, with begin at 3
		// and end at 9, nodes 8 down to 4 are removed and the end marker moves to index 4. A lone
		// marker, or an end marker before the begin marker, leads to a fresh pair being appended
		// while the old markers stay.
		if (beginIndex >= 0 && endIndex > beginIndex) {
			insertionPoint = hostElement.getNodes().get(endIndex);
			for (int i = endIndex - 1; i > beginIndex; i--)
				hostElement.removeNode(i);
		}

		String indentation = INDENT + INDENT + INDENT + INDENT;
		if (insertionPoint == null) {
			hostElement.addNode(new Text("\n" + indentation));
			hostElement.addNode(new Comment(BEGIN_COMMENT));
		}

		// All new nodes are collected here first so the same list can either be inserted before
		// the kept end marker or appended.
		ArrayList<Node> list = new ArrayList<Node>();

		list.add(new Text("\n\n" + indentation));
		list.add(new Comment(" Declare the " + ralsalorDescription
				+ " application. "));
		list.add(new Text("\n" + indentation));
		Element contextElement = new Element("Context");
		setAttribute(contextElement, "path", ralsalorContext);
		// A trailing ".war" is cut from docBase, so "app.war" becomes "app", and any other name is
		// used unchanged.
		setAttribute(
				contextElement,
				"docBase",
				(ralsalorWar.endsWith(".war") ? ralsalorWar.substring(0,
						ralsalorWar.length() - 4) : ralsalorWar));
		// Child nodes of a Context are indented one INDENT deeper than the Context itself.
		contextElement.addNode(new Text("\n\n" + indentation + INDENT));
		contextElement.addNode(new Comment(" Declare the "
				+ ralsalorDescription
				+ " database. Used through property wl.db.jndi.name.\n"
				+ indentation
				+ INDENT
				+ "     If you change this declaration to refer to a different kind of data base,\n"
				+ indentation
				+ INDENT
				+ "     you have to update the property wl.db.type in the file ralsalor.properties\n"
				+ indentation + INDENT
				+ "     inside the file ralsalor.war. "));
		contextElement.addNode(new Text("\n" + indentation + INDENT));
		Element resourceElement = new Element("Resource");
		setAttribute(resourceElement, "name", ralsalorJNDIName);
		setAttribute(resourceElement, "type", "javax.sql.DataSource");
		setAttribute(resourceElement, "driverClassName", ralsalorDBDriverClass);
		setAttribute(resourceElement, "url", ralsalorDBURL);
		// For derby the schema name serves as the user name and the password is empty; every other
		// database type uses the given user name and password.
		if (ralsalorDBType.equals("derby")) {
			setAttribute(resourceElement, "username", ralsalorSchema);
			setAttribute(resourceElement, "password", "");
		} else {
			setAttribute(resourceElement, "username", ralsalorUserName);
			setAttribute(resourceElement, "password", ralsalorUserPassword);
		}
		setAttribute(resourceElement, "auth", "Container");
		// The pool limits are fixed values shared by all three Resource elements.
		setAttribute(resourceElement, "maxActive", "8");
		setAttribute(resourceElement, "maxIdle", "4");
		setAttribute(resourceElement, "maxWait", "5000");
		contextElement.addNode(resourceElement);
		contextElement.addNode(new Text("\n\n" + indentation + INDENT));
		contextElement.addNode(new Comment(" Declare the "
				+ ralsalorDescription
				+ " Reports database. Used through property wl.reports.db.jndi.name.\n"
				+ indentation
				+ INDENT
				+ "     If you change this declaration to refer to a different kind of data base,\n"
				+ indentation
				+ INDENT
				+ "     you have to update the property wl.reports.db.type in the file ralsalor.properties\n"
				+ indentation + INDENT
				+ "     inside the file ralsalor.war. "));
		contextElement.addNode(new Text("\n" + indentation + INDENT));
		Element reportsResourceElement = new Element("Resource");
		setAttribute(reportsResourceElement, "name", worklightreportsJNDIName);
		setAttribute(reportsResourceElement, "type", "javax.sql.DataSource");
		// The reports data source reuses the first application's driver class, database type and
		// credentials; only its URL, schema and JNDI name come from separate arguments.
		setAttribute(reportsResourceElement, "driverClassName", ralsalorDBDriverClass);
		setAttribute(reportsResourceElement, "url", worklightreportsDBURL);
		if (ralsalorDBType.equals("derby")) {
			setAttribute(reportsResourceElement, "username", worklightreportsSchema);
			setAttribute(reportsResourceElement, "password", "");
		} else {
			setAttribute(reportsResourceElement, "username", ralsalorUserName);
			setAttribute(reportsResourceElement, "password", ralsalorUserPassword);
		}
		setAttribute(reportsResourceElement, "auth", "Container");
		setAttribute(reportsResourceElement, "maxActive", "8");
		setAttribute(reportsResourceElement, "maxIdle", "4");
		setAttribute(reportsResourceElement, "maxWait", "5000");
		contextElement.addNode(reportsResourceElement);
		contextElement.addNode(new Text("\n\n" + indentation));
		list.add(contextElement);
		list.add(new Text("\n\n" + indentation));
		list.add(new Comment(" Declare the " + appcenterDescription
				+ " application. "));
		list.add(new Text("\n" + indentation));
		Element appcenterContextElement = new Element("Context");
		setAttribute(appcenterContextElement, "path", appcenterContext);
		setAttribute(
				appcenterContextElement,
				"docBase",
				(appcenterWar.endsWith(".war") ? appcenterWar.substring(0,
						appcenterWar.length() - 4) : appcenterWar));
		appcenterContextElement.addNode(new Text("\n\n" + indentation + INDENT));
		appcenterContextElement.addNode(new Comment(" Declare the "
				+ appcenterDescription + " database. "));
		appcenterContextElement.addNode(new Text("\n" + indentation + INDENT));
		Element appcenterResourceElement = new Element("Resource");
		setAttribute(appcenterResourceElement, "name", appcenterJNDIName);
		setAttribute(appcenterResourceElement, "type", "javax.sql.DataSource");
		setAttribute(appcenterResourceElement, "driverClassName",
				appcenterDBDriverClass);
		setAttribute(appcenterResourceElement, "url", appcenterDBURL);
		// The second application is judged by its own database type, which is independent of the
		// first one.
		if (appcenterDBType.equals("derby")) {
			setAttribute(appcenterResourceElement, "username", appcenterSchema);
			setAttribute(appcenterResourceElement, "password", "");
		} else {
			setAttribute(appcenterResourceElement, "username", appcenterUserName);
			setAttribute(appcenterResourceElement, "password",
					appcenterUserPassword);
		}
		setAttribute(appcenterResourceElement, "auth", "Container");
		setAttribute(appcenterResourceElement, "maxActive", "8");
		setAttribute(appcenterResourceElement, "maxIdle", "4");
		setAttribute(appcenterResourceElement, "maxWait", "5000");
		appcenterContextElement.addNode(appcenterResourceElement);
		appcenterContextElement.addNode(new Text("\n\n" + indentation));
		list.add(appcenterContextElement);
		list.add(new Text("\n\n" + indentation));
		list
				.add(new Comment(
						" Declare the user registry for the "
								+ appcenterDescription
								+ ".\n"
								+ indentation
								+ "      The MemoryRealm recognizes the users defined in conf/tomcat-users.xml.\n"
								+ indentation
								+ "      For other choices, see Apache Tomcat's \"Realm Configuration HOW-TO\"\n"
								+ indentation
								+ "      http://tomcat.apache.org/tomcat-7.0-doc/realm-howto.html . "));
		list.add(new Text("\n" + indentation));
		// MemoryRealm reads its users from tomcat-users.xml, which TomcatAugmentTomcatUsersXML
		// fills with matching entries.
		Element realmElement = new Element("Realm");
		setAttribute(realmElement, "className",
				"org.apache.catalina.realm.MemoryRealm");
		list.add(realmElement);
		list.add(new Text("\n\n" + indentation));

		if (insertionPoint != null) {
			// The index is looked up again after the removals above. Adding at insertionIndex + i
			// keeps the list order and shifts the end marker so it follows every new node.
			int insertionIndex = hostElement.nodeIndexOf(insertionPoint);
			for (int i = 0; i < list.size(); i++)
				hostElement.addNode(insertionIndex + i, list.get(i));
		} else {
			for (Node n : list)
				hostElement.addNode(n);
		}

		// The six trailing spaces after the end marker are left in front of the closing Host tag.
		if (insertionPoint == null) {
			hostElement.addNode(new Comment(END_COMMENT));
			hostElement.addNode(new Text("\n\n      "));
		}
	}

	/**
	 * Unlike install, this returns without changes as soon as any level of the chain is missing,
	 * and it never creates elements.
	 */
	private static void removeContextAndRealmElements(Document document) {
		Element serverElement = null;
		List<Node> toplevelNodes = document.getNodes();
		int toplevelNodesCount = toplevelNodes.size();
		for (int i = 0; i < toplevelNodesCount; i++) {
			Node toplevelNode = toplevelNodes.get(i);
			if ((toplevelNode instanceof Element)
					&& "Server".equals(((Element) toplevelNode).getName())) {
				serverElement = (Element) toplevelNode;
				break;
			}
		}
		if (serverElement == null)
			return;

		Element serviceElement = null;
		List<Node> serverChildren = serverElement.getNodes();
		int serverChildrenCount = serverChildren.size();
		for (int i = 0; i < serverChildrenCount; i++) {
			Node serverChild = serverChildren.get(i);
			if ((serverChild instanceof Element)
					&& "Service".equals(((Element) serverChild).getName())) {
				serviceElement = (Element) serverChild;
				break;
			}
		}
		if (serviceElement == null)
			return;

		Element engineElement = null;
		List<Node> serviceChildren = serviceElement.getNodes();
		int serviceChildrenCount = serviceChildren.size();
		for (int i = 0; i < serviceChildrenCount; i++) {
			Node serviceChild = serviceChildren.get(i);
			if ((serviceChild instanceof Element)
					&& "Engine".equals(((Element) serviceChild).getName())) {
				engineElement = (Element) serviceChild;
				break;
			}
		}
		if (engineElement == null)
			return;

		Element hostElement = null;
		List<Node> engineChildren = engineElement.getNodes();
		int engineChildrenCount = engineChildren.size();
		for (int i = 0; i < engineChildrenCount; i++) {
			Node engineChild = engineChildren.get(i);
			if ((engineChild instanceof Element)
					&& "Host".equals(((Element) engineChild).getName())) {
				hostElement = (Element) engineChild;
				break;
			}
		}
		if (hostElement == null)
			return;

		int beginIndex = -1;
		int endIndex = -1;
		List<Node> hostChildren = hostElement.getNodes();
		int hostChildrenCount = hostChildren.size();
		for (int i = 0; i < hostChildrenCount; i++) {
			Node hostChild = hostChildren.get(i);
			if (hostChild instanceof Comment) {
				if (BEGIN_COMMENT.equals(((Comment) hostChild).getText()))
					beginIndex = i;
				if (END_COMMENT.equals(((Comment) hostChild).getText()))
					endIndex = i;
			}
		}

		if (beginIndex >= 0 && endIndex > beginIndex) {
			// The range includes both markers. The text node placed before the begin marker and
			// the one after the end marker on install lie outside the range and stay in the file.
			for (int i = endIndex; i >= beginIndex; i--)
				hostElement.removeNode(i);
		}
	}

	/**
	 * Forwards directly to Element.setAttribute; the call sites above go through it for every
	 * attribute.
	 */
	private static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}

}
