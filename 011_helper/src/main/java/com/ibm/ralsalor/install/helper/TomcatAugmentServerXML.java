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
 * Command-line utility class to update a Tomcat server.xml file with the
 * Context and Realm elements for the Ralsalor and App Center applications. If
 * a previous set of modifications is found (enclosed in marker comments), it
 * is replaced.
 * 
 * The file is written in UTF-8 with a custom XML declaration, and the
 * top-level nodes of the document are serialized one by one.
 */
public class TomcatAugmentServerXML {

	/**
	 * Both marker strings must equal the comment data exactly, including the surrounding spaces,
	 * or a rerun will not find the earlier block.
	 */
	private static final String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";

	private static final String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";

	/**
	 * Unused currently.
	 */
	private static final String INDENT = "  ";

	/**
	 * Add two Context entities and a Realm entity to an existing tomcat
	 * server.xml file. The new elements are inserted into the Host element, and
	 * prefixed with informative comments. If the Host element already contains
	 * a configuration enclosed in the marker comments, that configuration is
	 * removed and replaced. This makes the <code>main</code> method
	 * re-runnable.
	 * 
	 * @param args
	 *            the command-line arguments, as follows: the first argument is
	 *            the name of the server.xml file to be modified. It is followed
	 *            by the various arguments of
	 *            {@link #addContextAndRealmElements(org.w3c.dom.Document, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, String)}
	 *            .
	 */
	public static void main(String[] args) {
		/*
		 * Read the initial content of the file into a DOM tree.
		 */
		String filename = args[0];
		// The arguments args[1] to args[22] are passed on in order. The Ralsalor driver class,
		// both schema names and all user names and passwords arrive with one leading character,
		// which is dropped before use.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		Document document = null;

		try {
			db = dbf.newDocumentBuilder();
			document = db.parse(filename);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		/*
		 * Add our new elements to the document
		 */
		addContextAndRealmElements(document, args[1], args[2], args[3], args[4], args[5], args[6], args[7],
				args[8].substring(1), args[9], args[10].substring(1), args[11], args[12], args[13].substring(1),
				args[14], args[15].substring(1), args[16].substring(1), args[17], args[18], args[19], args[20],
				args[21].substring(1), args[22].substring(1));

		/*
		 * Serialize the document to a file.
		 */
		DOMImplementationLS domls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
		// Without a DOM Load and Save implementation the program exits before the file has been
		// opened for writing, so the file keeps its old content.
		if (domls == null) {
			System.exit(2);
		}

		LSSerializer serializer = domls.createLSSerializer();
		LSOutput output = domls.createLSOutput();

		try {
			// Opening the stream truncates the file; the new tree has already been fully built in
			// memory by this point.
			BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(filename));

			try {
				output.setByteStream(outstream);

				/* Insert custom XML declaration to force UTF-8 */
				outstream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("US-ASCII"));

				output.setEncoding("UTF-8");
				serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);

				NodeList toplevelNodes = document.getChildNodes();
				// Top-level nodes are written one at a time so that a newline can follow each
				// top-level comment, keeping it on its own line.
				for (int i = 0, toplevelNodesCount = toplevelNodes.getLength(); i < toplevelNodesCount; i++) {
					Node toplevelNode = toplevelNodes.item(i);
					if (!serializer.write(toplevelNode, output)) {
						// The stream is closed explicitly because System.exit does not return, so
						// the finally block never runs.
						outstream.close();
						System.exit(2);
					}
					if (toplevelNode.getNodeType() == Node.COMMENT_NODE) {
						outstream.write('\n');
					}
				}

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
	 * Create the Context entities and information, and register them in the DOM
	 * document.
	 * 
	 * @param document
	 *            The document being modified.
	 * @param ralsalorWar
	 *            the path name of the Ralsalor server archive file.
	 * @param ralsalorContext
	 *            the context root for the Ralsalor server
	 * @param ralsalorDescription
	 *            the description of the Ralsalor server
	 * @param appcenterWar
	 *            the path name of the App Center server archive file.
	 * @param appcenterContext
	 *            the context root for the App Center server
	 * @param appcenterDescription
	 *            the description of the App Center server
	 * @param ralsalorDBType
	 *            the DB type selected for the Ralsalor server
	 * @param ralsalorDBDriverClass
	 *            the driver class for the Ralsalor server
	 * @param ralsalorDBURL
	 *            the DB URL for the Ralsalor server
	 * @param ralsalorSchema
	 *            the name of the Ralsalor schema
	 * @param ralsalorJNDIName
	 *            the JNDI name for the Ralsalor server
	 * @param worklightreportsDBURL
	 *            the DB URL for the Ralsalor reports
	 * @param worklightreportsSchema
	 *            the name of the Ralsalor reports schema
	 * @param worklightreportsJNDIName
	 *            the JNDI name for the Ralsalor reports
	 * @param ralsalorUserName
	 *            the database user name, if needed, for the Ralsalor server
	 * @param ralsalorUserPassword
	 *            the database user password, if needed, for the Ralsalor
	 *            server
	 * @param appcenterDBType
	 *            the DB type selected for the App Center server
	 * @param appcenterDBDriverClass
	 *            the driver class for the App Center server
	 * @param appcenterDBURL
	 *            the DB URL for the App Center server
	 * @param appcenterJNDIName
	 *            the JNDI name for the App Center database
	 * @param appcenterUserName
	 *            the database user name, if needed, for the
	 *            App Center server
	 * @param appcenterUserPassword
	 *            the database user password, if needed, for the App Center
	 *            server
	 */
	private static void addContextAndRealmElements(Document document, String ralsalorWar, String ralsalorContext,
			String ralsalorDescription, String appcenterWar, String appcenterContext, String appcenterDescription,
			String ralsalorDBType, String ralsalorDBDriverClass, String ralsalorDBURL, String ralsalorSchema,
			String ralsalorJNDIName, String worklightreportsDBURL, String worklightreportsSchema,
			String worklightreportsJNDIName, String ralsalorUserName, String ralsalorUserPassword,
			String appcenterDBType, String appcenterDBDriverClass, String appcenterDBURL, String appcenterJNDIName,
			String appcenterUserName, String appcenterUserPassword) {
		/*
		 * Find or create the Host element.
		 */

		Element serverElement = null;
		// At each level (Server, Service, Engine, Host) the first element with that name is used.
		// A missing element is created empty and appended to its parent.
		NodeList toplevelNodes = document.getChildNodes();
		for (int i = 0, toplevelNodesCount = toplevelNodes.getLength(); i < toplevelNodesCount; i++) {
			Node toplevelNode = toplevelNodes.item(i);
			if (toplevelNode instanceof Element) {
				if ("Server".equals(toplevelNode.getNodeName())) {
					serverElement = (Element) toplevelNode;
					break;
				}
			}
		}

		if (serverElement == null) {
			serverElement = document.createElement("Server");
			document.appendChild(serverElement);
		}

		Element serviceElement = null;
		NodeList serverChildren = serverElement.getChildNodes();
		for (int i = 0, serverChildrenCount = serverChildren.getLength(); i < serverChildrenCount; i++) {
			Node serverChild = serverChildren.item(i);
			if (serverChild instanceof Element) {
				if ("Service".equals(serverChild.getNodeName())) {
					serviceElement = (Element) serverChild;
					break;
				}
			}
		}

		if (serviceElement == null) {
			serviceElement = document.createElement("Service");
			serverElement.appendChild(serviceElement);
		}

		Element engineElement = null;
		NodeList serviceChildren = serviceElement.getChildNodes();
		for (int i = 0, serviceChildrenCount = serviceChildren.getLength(); i < serviceChildrenCount; i++) {
			Node serviceChild = serviceChildren.item(i);
			if (serviceChild instanceof Element) {
				if ("Engine".equals(serviceChild.getNodeName())) {
					engineElement = (Element) serviceChild;
					break;
				}
			}
		}

		if (engineElement == null) {
			engineElement = document.createElement("Engine");
			serviceElement.appendChild(engineElement);
		}
		Element hostElement = null;
		NodeList engineChildren = engineElement.getChildNodes();
		for (int i = 0, engineChildrenCount = engineChildren.getLength(); i < engineChildrenCount; i++) {
			Node engineChild = engineChildren.item(i);
			if (engineChild instanceof Element) {
				if ("Host".equals(engineChild.getNodeName())) {
					hostElement = (Element) engineChild;
					break;
				}
			}
		}

		if (hostElement == null) {
			hostElement = document.createElement("Host");
			engineElement.appendChild(hostElement);
		}

		/*
		 * Scan the children to find any previously added configuration.
		 */

		int beginIndex = -1;
		int endIndex = -1;
		NodeList hostChildren = hostElement.getChildNodes();
		// If several markers are present, the last begin marker and the last end marker are the
		// ones used.
		for (int i = 0, hostChildrenCount = hostChildren.getLength(); i < hostChildrenCount; i++) {
			Node hostChild = hostChildren.item(i);
			if (hostChild.getNodeType() == Node.COMMENT_NODE) {
				if (BEGIN_COMMENT.equals(((Comment) hostChild).getData())) {
					beginIndex = i;
				}
				if (END_COMMENT.equals(((Comment) hostChild).getData())) {
					endIndex = i;
				}
			}
		}

		/*
		 * Remove the previously added configuration, keeping the end comment
		 * as insertion point.
		 */

		Node insertionPoint = null;
		// A block is recognised only when an end marker follows a begin marker. Otherwise a new
		// block with fresh markers is appended, and any stray markers stay in place.
		if (beginIndex >= 0 && endIndex > beginIndex) {
			insertionPoint = hostElement.getChildNodes().item(endIndex);
			// Nodes are removed from the highest index down, so the indexes of the nodes still to
			// remove do not shift. Both markers are kept, and the end marker becomes the insertion
			// point.
			for (int i = endIndex - 1; i > beginIndex; i--) {
				hostElement.removeChild(hostElement.getChildNodes().item(i));
			}
		}

		/*
		 * Create the elements to be added.
		 */
		String indentation = "        ";

		if (insertionPoint == null) {
			// The begin marker is created only for a new block, after a newline plus the
			// eight-space indentation that all following elements share.
			hostElement.appendChild(document.createTextNode("\n" + indentation));
			hostElement.appendChild(document.createComment(BEGIN_COMMENT));
		}

		ArrayList<Node> list = new ArrayList<Node>();

		// Text nodes carry the layout: eight spaces for elements directly in Host, and ten spaces
		// for content nested in each Context.
		list.add(document.createTextNode("\n\n" + indentation));
		list.add(document.createComment(" Declare the " + ralsalorDescription + " application. "));
		list.add(document.createTextNode("\n" + indentation));

		Element contextElement = document.createElement("Context");
		setAttribute(contextElement, "path", ralsalorContext);
		// A trailing ".war" is stripped, so "/opt/ralsalor.war" gives the docBase
		// "/opt/ralsalor". Any other value is used unchanged.
		setAttribute(contextElement, "docBase",
				ralsalorWar.endsWith(".war") ? ralsalorWar.substring(0, ralsalorWar.length() - 4) : ralsalorWar);

		contextElement.appendChild(document.createTextNode("\n\n" + indentation + "  "));
		contextElement.appendChild(document.createComment(" Declare the " + ralsalorDescription
				+ " database. Used through property wl.db.jndi.name.\n" + indentation + "  "
				+ "     If you change this declaration to refer to a different kind of data base,\n" + indentation
				+ "  " + "     you have to update the property wl.db.type in the file ralsalor.properties\n"
				+ indentation + "  " + "     inside the file ralsalor.war. "));

		contextElement.appendChild(document.createTextNode("\n" + indentation + "  "));

		Element resourceElement = document.createElement("Resource");
		setAttribute(resourceElement, "name", ralsalorJNDIName);
		setAttribute(resourceElement, "type", "javax.sql.DataSource");
		setAttribute(resourceElement, "driverClassName", ralsalorDBDriverClass);
		setAttribute(resourceElement, "url", ralsalorDBURL);
		// For derby, the schema name serves as the user name and the password is empty. Otherwise
		// the supplied credentials are used.
		if (ralsalorDBType.equals("derby")) {
			setAttribute(resourceElement, "username", ralsalorSchema);
			setAttribute(resourceElement, "password", "");
		} else {
			setAttribute(resourceElement, "username", ralsalorUserName);
			setAttribute(resourceElement, "password", ralsalorUserPassword);
		}
		setAttribute(resourceElement, "auth", "Container");
		// All three data sources get the same pool limits.
		setAttribute(resourceElement, "maxActive", "8");
		setAttribute(resourceElement, "maxIdle", "4");
		setAttribute(resourceElement, "maxWait", "5000");
		contextElement.appendChild(resourceElement);

		contextElement.appendChild(document.createTextNode("\n\n" + indentation + "  "));
		contextElement
				.appendChild(document
						.createComment(" Declare the " + ralsalorDescription
								+ " Reports database. Used through property wl.reports.db.jndi.name.\n" + indentation
								+ "  " + "     If you change this declaration to refer to a different kind of data base,\n"
								+ indentation + "  "
								+ "     you have to update the property wl.reports.db.type in the file ralsalor.properties\n"
								+ indentation + "  " + "     inside the file ralsalor.war. "));

		contextElement.appendChild(document.createTextNode("\n" + indentation + "  "));

		Element reportsResourceElement = document.createElement("Resource");
		setAttribute(reportsResourceElement, "name", worklightreportsJNDIName);
		setAttribute(reportsResourceElement, "type", "javax.sql.DataSource");
		// The reports data source shares the Ralsalor driver class, DB type and credentials, but
		// has its own URL, schema and JNDI name.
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
		contextElement.appendChild(reportsResourceElement);

		contextElement.appendChild(document.createTextNode("\n\n" + indentation));
		list.add(contextElement);
		list.add(document.createTextNode("\n\n" + indentation));
		list.add(document.createComment(" Declare the " + appcenterDescription + " application. "));
		list.add(document.createTextNode("\n" + indentation));
		Element appcenterContextElement = document.createElement("Context");
		setAttribute(appcenterContextElement, "path", appcenterContext);
		setAttribute(appcenterContextElement, "docBase",
				appcenterWar.endsWith(".war") ? appcenterWar.substring(0, appcenterWar.length() - 4) : appcenterWar);
		appcenterContextElement.appendChild(document.createTextNode("\n\n" + indentation + "  "));
		appcenterContextElement.appendChild(document.createComment(" Declare the " + appcenterDescription
				+ " database. "));
		appcenterContextElement.appendChild(document.createTextNode("\n" + indentation + "  "));
		Element appcenterResourceElement = document.createElement("Resource");
		setAttribute(appcenterResourceElement, "name", appcenterJNDIName);
		setAttribute(appcenterResourceElement, "type", "javax.sql.DataSource");
		setAttribute(appcenterResourceElement, "driverClassName", appcenterDBDriverClass);
		setAttribute(appcenterResourceElement, "url", appcenterDBURL);
		// The App Center data source always uses the supplied user name and password, whatever its
		// DB type.
		setAttribute(appcenterResourceElement, "username", appcenterUserName);
		setAttribute(appcenterResourceElement, "password", appcenterUserPassword);
		setAttribute(appcenterResourceElement, "auth", "Container");
		setAttribute(appcenterResourceElement, "maxActive", "8");
		setAttribute(appcenterResourceElement, "maxIdle", "4");
		setAttribute(appcenterResourceElement, "maxWait", "5000");
		appcenterContextElement.appendChild(appcenterResourceElement);

		appcenterContextElement.appendChild(document.createTextNode("\n\n" + indentation));
		list.add(appcenterContextElement);

		list.add(document.createTextNode("\n\n" + indentation));
		list.add(document.createComment(" Declare the user registry for the " + appcenterDescription + ".\n"
				+ indentation + "      The MemoryRealm recognizes the users defined in conf/tomcat-users.xml.\n"
				+ indentation + "      For other choices, see Apache Tomcat's \"Realm Configuration HOW-TO\"\n"
				+ indentation + "      http://tomcat.apache.org/tomcat-7.0-doc/realm-howto.html . "));
		list.add(document.createTextNode("\n" + indentation));
		Element realmElement = document.createElement("Realm");
		// The Realm sits inside the marker block, so a rerun replaces it along with the Context
		// elements.
		setAttribute(realmElement, "className", "org.apache.catalina.realm.MemoryRealm");
		list.add(realmElement);

		list.add(document.createTextNode("\n\n" + indentation));

		/*
		 * Append the elements to the Host element.
		 */
		if (insertionPoint != null) {
			// Inserting each node before the same end marker keeps the list order.
			for (Node n : list) {
				hostElement.insertBefore(n, insertionPoint);
			}
		} else {
			for (Node n : list) {
				hostElement.appendChild(n);
			}
		}

		// The end marker and the trailing whitespace are added only for a new block. A reused end
		// marker keeps its existing position and surroundings.
		if (insertionPoint == null) {
			hostElement.appendChild(document.createComment(END_COMMENT));
			hostElement.appendChild(document.createTextNode("\n\n      "));
		}
	}

	private static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}
}
