/*
 * Rewrites a Tomcat server.xml in place. main parses the file with decentxml and
 * getOrCreateHostElement walks, or builds, the Server/Service/Engine/Host path. In "install" mode,
 * addToHostSection adds a single-sign-on Valve and a block of Context, Resource and Realm
 * declarations under Host; in "uninstall" mode, removeFromHostSection takes them out again. Pairs
 * of marker comments enclose each added block so that a later run can find, replace or remove
 * exactly that content. The result is written back with the declared encoding, or UTF-8, and the
 * exit code is 1 for a parse error, 2 for a write error and 0 otherwise.
 */
package com.ibm.ralsalor.install.helper;

import com.ibm.ralsalor.install.common.Util;

import de.pdark.decentxml.Comment;
import de.pdark.decentxml.Document;
import de.pdark.decentxml.Element;
import de.pdark.decentxml.Node;
import de.pdark.decentxml.Text;
import de.pdark.decentxml.XMLParseException;
import de.pdark.decentxml.XMLParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TomcatAugmentServerXML {

    /**
     * The older marker pair is only recognised when searching for the Context-and-Realm block; new
     * blocks are always written with the newer pair.
     */
    private static final String BEGIN_COMMENT_OLD = " Begin of configuration added by IBM Ralsalor installer. ";

    private static final String END_COMMENT_OLD = " End of configuration added by IBM Ralsalor installer. ";

    private static final String BEGIN_CONTEXT_AND_REALM_COMMENT = " Begin of Context and Realm configuration added by IBM Ralsalor installer. ";

    private static final String END_CONTEXT_AND_REALM_COMMENT = " End of Context and Realm configuration added by IBM Ralsalor installer. ";

    /**
     * Encloses a Valve that was taken out of a comment and activated, so uninstall can turn it
     * back into a comment instead of deleting it.
     */
    private static final String BEGIN_REMOVE_VALVE_COMMENT = " Begin of Valve SingleSignOn comment removed by IBM Ralsalor installer. ";

    private static final String END_REMOVE_VALVE_COMMENT = " End of Valve SingleSignOn comment removed by IBM Ralsalor installer. ";

    /**
     * Encloses a Valve created from scratch, which uninstall deletes together with these markers.
     */
    private static final String BEGIN_ADD_VALVE_COMMENT = " Begin of Valve SingleSignOn configuration added by IBM Ralsalor installer. ";

    private static final String END_ADD_VALVE_COMMENT = " End of Valve SingleSignOn configuration added by IBM Ralsalor installer. ";
    
    /**
     * INDENT is added on top of HOST_INDENT for nodes nested inside a Context.
     */
    private static final String INDENT = "  ";
    private static final String HOST_INDENT = "        ";

    public static void main(String[] args) {
        String filename = args[0]; // args[1] = install or uninstall
        // The mode and every data value are used only after this stripping, so each must arrive
        // with exactly one extra leading character; args[0], the file name, is taken as given.
        for (int i = 1; i < args.length; i++) {
            // strip the leading prefix character
            args[i] = args[i].substring(1);
        }
        // args[2] = ralsalor war
        // args[3] = ralsalor context
        // args[4] = ralsalor description
        // args[5] = appcenter description
        // args[6] = appcenter console war
        // args[7] = appcenter console context
        // args[8] = appcenter console description
        // args[9] = appcenter services war
        // args[10] = appcenter services context
        // args[11] = appcenter services description
        // args[12] = ralsalor database type
        // args[13] = ralsalor database driver class name
        // args[14] = ralsalor database user name
        // args[15] = ralsalor database user password
        // args[16] = ralsalor datasource URL
        // args[17] = ralsalor schema
        // args[18] = ralsalor JNDI name
        // args[19] = ralsalor reports datasourceURL 
        // args[20] = ralsalor reports schema
        // args[21] = ralsalor reports JNDI name
        // args[22] = appcenter database type
        // args[23] = appcenter database driver class name
        // args[24] = appcenter database user name
        // args[25] = appcenter database user password
        // args[26] = appcenter datasource URL
        // args[27] = appcenter schema
        // args[28] = appcenter JNDI name

        // Parse XML
        Document document = null;
        // A parse failure exits before anything is written, so the file stays as it was.
        try {
        	document = XMLParser.parse(new File(filename));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1); // error when parsing XML
        }

        // For any mode, missing Server, Service and Engine elements are still created, and the
        // document is written back even when the mode matches neither branch below.
        String mode = args[1];
        // Find (or create) relevant XML section
        Element hostElement = getOrCreateHostElement(document, mode);

        // The two password arguments are passed through Util.clear first; all other values are
        // used exactly as received.
        if (mode.equals("install")) {
            // addToHostSection() modifies the XML node structure in memory
            addToHostSection(document, hostElement, args[2], args[3], args[4], args[5], args[6], args[7], args[8],
                    args[9], args[10], args[11], args[12], args[13], args[14], Util.clear(args[15]), args[16], args[17],
                    args[18], args[19], args[20], args[21], args[22], args[23], args[24], Util.clear(args[25]),
                    args[26], args[27], args[28]);
        } else
        if (mode.equals("uninstall")) {
            // A null Host means the uninstall lookup found none, so there is nothing to remove.
            if (hostElement != null) {
                removeFromHostSection(document, hostElement);
            }
        }

        // getEncoding reflects the XML declaration; null means the file declared none.
        String encoding = document.getEncoding();
        if (encoding == null) {
            // no declaration present, use default
            encoding = "UTF-8";
            // declare the encoding only if the content is not pure ASCII
            String documentString = document.toString();
            boolean isAllASCII = true;
            // Scanning stops at the first character at or above 0x80. A document that is pure
            // ASCII gets no encoding declaration, and writing it as UTF-8 yields the same bytes.
            for (int i = documentString.length() - 1; i >= 0; i--) {
                if (documentString.charAt(i) >= 0x80) {
                    isAllASCII = false;
                    break;
                }
            }
            if (! isAllASCII) {
                document.setEncoding(encoding);
            }
        }

        try {
            // FileOutputStream truncates the original file, so the serialized document replaces it
            // completely; the finally block closes the stream even when writing fails.
            BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(filename));
            try {
                Writer outwriter = new OutputStreamWriter(outstream, encoding);
                outwriter.write(document.toString());
                outwriter.close();
            } finally {
                outstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2); // error when writing new server.xml file
        }

        System.exit(0); // done
    }

    /**
     * Takes the first matching element at each level: top-level Server, then its first Service,
     * first Engine and first Host. Any missing level is created and appended as the last child in
     * every mode, but Host is created only in install mode, so other modes can get null. Elements
     * after the first match at a level, such as a second Host, are never touched.
     */
    private static Element getOrCreateHostElement(Document document, String mode) {
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element) {
                if ("Server".equals(((Element)toplevelNode).getName())) {
                    serverElement = (Element)toplevelNode;
                    break;
                }
            }
        }
        if (serverElement == null) {
            serverElement = new Element("Server");
            document.addNode(serverElement);
        }
        Element serviceElement = null;
        // Text and comment nodes are in this list too, which is why each child is checked with
        // instanceof before its name is compared.
        List<Node> serverChildren = serverElement.getNodes(); // note getNodes() instead of getElements()
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Element) {
                if ("Service".equals(((Element)serverChild).getName())) {
                    serviceElement = (Element)serverChild;
                    break;
                }
            }
        }
        if (serviceElement == null) {
            serviceElement = new Element("Service");
            serverElement.addNode(serviceElement);
        }
        Element engineElement = null;
        List<Node> serviceChildren = serviceElement.getNodes(); // note getNodes() instead of getElements()
        int serviceChildrenCount = serviceChildren.size();
        for (int i = 0; i < serviceChildrenCount; i++) {
            Node serviceChild = serviceChildren.get(i);
            if (serviceChild instanceof Element) {
                if ("Engine".equals(((Element)serviceChild).getName())) {
                    engineElement = (Element)serviceChild;
                    break;
                }
            }
        }
        if (engineElement == null) {
            engineElement = new Element("Engine");
            serviceElement.addNode(engineElement);
        }
        Element hostElement = null;
        List<Node> engineChildren = engineElement.getNodes(); // note getNodes() instead of getElements()
        int engineChildrenCount = engineChildren.size();
        for (int i = 0; i < engineChildrenCount; i++) {
            Node engineChild = engineChildren.get(i);
            if (engineChild instanceof Element) {
                if ("Host".equals(((Element)engineChild).getName())) {
                    hostElement = (Element)engineChild;
                    break;
                }
            }
        }
        if (hostElement == null) {
            // do not create the "Host" element at this level for the uninstall mode. 
            if (mode.equals("install")) {
                hostElement = new Element("Host"); 
                engineElement.addNode(hostElement);
            }
        }
        return hostElement;
    }

    /**
     * Ensures that the Host has a single-sign-on Valve, then replaces the content of an existing
     * Context-and-Realm marker block, or appends a new block, holding the generated Context,
     * Resource and Realm declarations.
     */
    private static void addToHostSection(Document document, Element hostElement,
            String ralsalorWar,
            String ralsalorContext,
            String ralsalorDescription,
            String appcenterDescription,
            String appcenterConsoleWar,
            String appcenterConsoleContext,
            String appcenterConsoleDescription,
            String appcenterServicesWar,
            String appcenterServicesContext,
            String appcenterServicesDescription,
            String ralsalorDBType,
            String ralsalorDBDriverClass,
            String ralsalorUserName,
            String ralsalorUserPassword,
            String ralsalorDBURL,
            String ralsalorSchema,
            String ralsalorJNDIName,
            String worklightreportsDBURL,
            String worklightreportsSchema,
            String worklightreportsJNDIName,
            String appcenterDBType,
            String appcenterDBDriverClass,
            String appcenterUserName,
            String appcenterUserPassword,
            String appcenterDBURL,    
            String appcenterSchema,
            String appcenterJNDIName) {
        // With no Host supplied, the new one is appended at the top level of the document, not
        // under an Engine.
        if (hostElement == null) {
            hostElement = new Element("Host");
            // no children, just append in document
            document.addNode(hostElement);
        }
        Element valveElement = null;

        String valveClassnameSingleSignOn = "org.apache.catalina.authenticator.SingleSignOn";

        // An active Valve of this class is reused as it is, so repeated installs do not add a
        // second one or any Valve markers.
        List<Element> valveChildren = hostElement.getChildren("Valve");
        int valveChildrenCount = valveChildren.size();
        for (int i = 0; i < valveChildrenCount; i++) {
            Element valveChild = valveChildren.get(i);
            if (valveClassnameSingleSignOn.equals(valveChild.getAttributeValue("className"))) {
                valveElement = valveChild;
                break;
            }
        }
        if (valveElement == null) {
            // If the commented out Valve is present, take it and "activate" it
            List<Node> hostChildren = hostElement.getNodes();
            int hostChildrenCount = hostChildren.size();
            // The trimmed comment text must begin with "<Valve" plus a whitespace character,
            // contain className="org.apache.catalina.authenticator.SingleSignOn" with its dots
            // taken literally through Pattern.quote, and end with "/>". For example, <Valve
            // className="org.apache.catalina.authenticator.SingleSignOn" /> matches. Because "."
            // does not match line breaks here, a commented Valve spread over several lines does
            // not match.
            String classNameRegexp = "^<Valve\\s.?.*className=\"" + Pattern.quote(valveClassnameSingleSignOn) + "\".*/>$";
            for (int i = 0; i < hostChildrenCount; i++) {
                Node hostChild = hostChildren.get(i);
                if (hostChild instanceof Comment) {
                    String hostChildText = ((Comment)hostChild).getText().trim();
                    if (hostChildText.matches(classNameRegexp)) {
                        try {
                            // (i) parse the section:
                            valveElement = XMLParser.parse(hostChildText).getRootElement();
                            // (ii) remove the commented section:
                            hostElement.removeNode(i);
                            // (iii) add the SSO and annotate it as removed:
                            List<Node> list = new ArrayList<Node>();
                            list.add(new Comment(BEGIN_REMOVE_VALVE_COMMENT));
                            list.add(new Text("\n" + HOST_INDENT));
                            list.add(valveElement);
                            list.add(new Text("\n" + HOST_INDENT));
                            list.add(new Comment(END_REMOVE_VALVE_COMMENT));
                            hostElement.addNodes(i, list);
                            break;
                        } catch (XMLParseException xmlpe) {
                        	xmlpe.printStackTrace();
                        	break;
                        }
                    }
                }
            }
        }
        // A new Valve is inserted at index 0, ahead of all other Host children, wrapped in the add
        // markers and preceded by a blank line.
        if (valveElement == null) {
            valveElement = new Element("Valve");
            setAttribute(valveElement, "className", valveClassnameSingleSignOn);
            List<Node> list = new ArrayList<Node>();
            list.add(new Text("\n\n" + HOST_INDENT));
            list.add(new Comment(BEGIN_ADD_VALVE_COMMENT));
            list.add(new Text("\n" + HOST_INDENT));
            list.add(valveElement);
            list.add(new Text("\n" + HOST_INDENT));
            list.add(new Comment(END_ADD_VALVE_COMMENT));
            hostElement.addNodes(0, list);
        }

        // There is no break, so the last occurrence of each marker wins, whether in the old or the
        // new wording.
        int beginContextAndRealmIndex = -1;
        int endContextAndRealmIndex = -1;
        // Note that the indices below are counted over all nodes, not only Elements
        List<Node> hostChildren = hostElement.getNodes();
        int hostChildrenCount = hostChildren.size();
        for (int i = 0; i < hostChildrenCount; i++) {
            Node hostChild = hostChildren.get(i);
            if (hostChild instanceof Comment) {
                if (BEGIN_CONTEXT_AND_REALM_COMMENT.equals(((Comment)hostChild).getText()) || BEGIN_COMMENT_OLD.equals(((Comment)hostChild).getText())) {
                    beginContextAndRealmIndex = i;
                }
                if (END_CONTEXT_AND_REALM_COMMENT.equals(((Comment)hostChild).getText()) || END_COMMENT_OLD.equals(((Comment)hostChild).getText())) {
                    endContextAndRealmIndex = i;
                }
            }
        }
        Node insertionPointContextAndRealm = null;
        // Only a begin marker that comes before an end marker counts. Nodes strictly between the
        // two are removed back to front so that the remaining indices stay valid, and both markers
        // are kept, old wording included. For example, with begin at 3 and end at 9, nodes 8 down
        // to 4 are removed and the end marker, now at 4, becomes the insertion anchor.
        if (beginContextAndRealmIndex >= 0 && endContextAndRealmIndex > beginContextAndRealmIndex) {
            insertionPointContextAndRealm = hostElement.getNodes().get(endContextAndRealmIndex);
            for (int i = endContextAndRealmIndex - 1; i > beginContextAndRealmIndex; i--) {
                hostElement.removeNode(i);
            }
        }
        // With no usable pair, a new begin marker is appended at the end of Host; the matching end
        // marker is appended after the generated content further down.
        if (insertionPointContextAndRealm == null) {
            hostElement.addNode(new Text("\n" + HOST_INDENT));
            hostElement.addNode(new Comment(BEGIN_CONTEXT_AND_REALM_COMMENT));
        }
        // Collects, in output order, every node that goes between the markers: the main Context
        // with its two Resources, then the console Context, the services Context with its
        // Resource, and the MemoryRealm, each preceded by a descriptive comment.
        List<Node> list = new ArrayList<Node>();
        list.add(new Text("\n\n" + HOST_INDENT));
        list.add(new Comment(" Declare the " + ralsalorDescription + " application. "));
        list.add(new Text("\n" + HOST_INDENT));
        Element contextElement = new Element("Context");
        setAttribute(contextElement, "path", ralsalorContext);
        // A trailing ".war" is dropped from docBase; for example, "ralsalor.war" becomes
        // "ralsalor". Names without that suffix are used unchanged.
        setAttribute(contextElement, "docBase", ralsalorWar.endsWith(".war") ? ralsalorWar.substring(0, ralsalorWar.length() - ".war".length()) : ralsalorWar);
        
        contextElement.addNode(new Text("\n\n" + HOST_INDENT + INDENT));
        contextElement.addNode(new Comment(
            " Declare the " + ralsalorDescription + " database. Used through property wl.db.jndi.name.\n" +
            HOST_INDENT +
            INDENT +        
            "     If you change this declaration to refer to a different kind of data base,\n" +
            HOST_INDENT +
            INDENT +
            "     you have to update the property wl.db.type in the file ralsalor.properties\n" +
            HOST_INDENT +
            INDENT +
            "     inside the file ralsalor.war. " ));
        contextElement.addNode(new Text("\n" + HOST_INDENT + INDENT));
        
        Element resourceElement = new Element("Resource");
        setAttribute(resourceElement, "name", ralsalorJNDIName);
        setAttribute(resourceElement, "type", "javax.sql.DataSource");
        setAttribute(resourceElement, "driverClassName",  ralsalorDBDriverClass);
        setAttribute(resourceElement, "url", ralsalorDBURL);
        // For a database type of "derby", the schema is used as the user name and the password is
        // empty, and the user name and password arguments are ignored. For example, type "derby"
        // with schema "S" gives username="S" and password="".
        if (ralsalorDBType.equals("derby")) {
	        setAttribute(resourceElement, "username", ralsalorSchema);
	        setAttribute(resourceElement, "password", "");
        } else {
            setAttribute(resourceElement, "username", ralsalorUserName);
            setAttribute(resourceElement, "password", ralsalorUserPassword);
        }
        setAttribute(resourceElement, "auth", "Container");
        // The pool limits are fixed values and are not taken from any argument.
        setAttribute(resourceElement, "maxActive", "8");
        setAttribute(resourceElement, "maxIdle", "4");
        setAttribute(resourceElement, "maxWait", "5000");
        contextElement.addNode(resourceElement);
        
        contextElement.addNode(new Text("\n\n" + HOST_INDENT + INDENT));
        contextElement.addNode(new Comment(
            " Declare the " + ralsalorDescription + " Reports database. Used through property wl.reports.db.jndi.name.\n" +
            HOST_INDENT +
            INDENT +        
            "     If you change this declaration to refer to a different kind of data base,\n" +
            HOST_INDENT +
            INDENT +
            "     you have to update the property wl.reports.db.type in the file ralsalor.properties\n" +
            HOST_INDENT +
            INDENT +
            "     inside the file ralsalor.war. " ));
        contextElement.addNode(new Text("\n" + HOST_INDENT + INDENT));
        
        Element resourceElement1 = new Element("Resource");
        setAttribute(resourceElement1, "name", worklightreportsJNDIName);
        setAttribute(resourceElement1, "type", "javax.sql.DataSource");
        // Apart from its JNDI name and URL, this Resource reuses the first database's driver
        // class, user name and password; with the derby type its user name comes from the reports
        // schema instead.
        setAttribute(resourceElement1, "driverClassName",  ralsalorDBDriverClass);
        setAttribute(resourceElement1, "url", worklightreportsDBURL);
        // The Reports datasource takes its credential choice from the Ralsalor database type.
        if (ralsalorDBType.equals("derby")) {
	        setAttribute(resourceElement1, "username", worklightreportsSchema);
	        setAttribute(resourceElement1, "password", "");
        } else {
            setAttribute(resourceElement1, "username", ralsalorUserName);
            setAttribute(resourceElement1, "password", ralsalorUserPassword);
        }
        setAttribute(resourceElement1, "auth", "Container");
        setAttribute(resourceElement1, "maxActive", "8");
        setAttribute(resourceElement1, "maxIdle", "4");
        setAttribute(resourceElement1, "maxWait", "5000");
        contextElement.addNode(resourceElement1);
        contextElement.addNode(new Text("\n\n" + HOST_INDENT));
        list.add(contextElement);
        list.add(new Text("\n\n" + HOST_INDENT));
        list.add(new Comment(" Declare the " + appcenterDescription + " applications. "));
        list.add(new Text("\n\n" + HOST_INDENT));
        list.add(new Comment(" Declare the " + appcenterConsoleDescription + " application. "));
        list.add(new Text("\n" + HOST_INDENT));
        // The console Context carries only path and docBase, with the same trailing ".war"
        // removal, and has no Resource.
        Element contextElement1 = new Element("Context");
        setAttribute(contextElement1, "path", appcenterConsoleContext);
        setAttribute(contextElement1, "docBase", appcenterConsoleWar.endsWith(".war") ? appcenterConsoleWar.substring(0, appcenterConsoleWar.length() - ".war".length()) : appcenterConsoleWar);
        list.add(contextElement1);
        list.add(new Text("\n\n" + HOST_INDENT));
        list.add(new Comment(" Declare the " + appcenterServicesDescription + " application. "));
        list.add(new Text("\n" + HOST_INDENT));
        Element contextElement2 = new Element("Context");
        setAttribute(contextElement2, "path", appcenterServicesContext);
        setAttribute(contextElement2, "docBase", appcenterServicesWar.endsWith(".war") ? appcenterServicesWar.substring(0, appcenterServicesWar.length() - ".war".length()) : appcenterServicesWar);
        contextElement2.addNode(new Text("\n\n" + HOST_INDENT + INDENT));
        contextElement2.addNode(new Comment(" Declare the " + appcenterServicesDescription + " database. "));
        contextElement2.addNode(new Text("\n" + HOST_INDENT + INDENT));

        Element resourceElement2 = new Element("Resource");
        setAttribute(resourceElement2, "name", appcenterJNDIName);
        setAttribute(resourceElement2, "type", "javax.sql.DataSource");
        setAttribute(resourceElement2, "driverClassName",  appcenterDBDriverClass);
        setAttribute(resourceElement2, "url", appcenterDBURL);
        // The derby rule here depends on the separate appcenter database type, independent of the
        // first database's type.
        if (appcenterDBType.equals("derby")) {
	        setAttribute(resourceElement2, "username", appcenterSchema);
	        setAttribute(resourceElement2, "password", "");
        } else {
            setAttribute(resourceElement2, "username", appcenterUserName);
            setAttribute(resourceElement2, "password", appcenterUserPassword);
        }
        setAttribute(resourceElement2, "auth", "Container");
        setAttribute(resourceElement2, "maxActive", "8");
        setAttribute(resourceElement2, "maxIdle", "4");
        setAttribute(resourceElement2, "maxWait", "5000");
        contextElement2.addNode(resourceElement2);
        
        contextElement2.addNode(new Text("\n\n" + HOST_INDENT));
        list.add(contextElement2);        
        list.add(new Text("\n\n" + HOST_INDENT));
        list.add(new Comment(" Declare the user registry for the " + appcenterDescription + ".\n" +
            HOST_INDENT +
            "      The MemoryRealm recognizes the users defined in conf/tomcat-users.xml.\n" +
            HOST_INDENT +
            "      For other choices, see Apache Tomcat's \"Realm Configuration HOW-TO\"\n" +
            HOST_INDENT +
            "      http://tomcat.apache.org/tomcat-7.0-doc/realm-howto.html . "));
        list.add(new Text("\n" + HOST_INDENT));
        Element realmElement = new Element("Realm");
        setAttribute(realmElement, "className", "org.apache.catalina.realm.MemoryRealm");
        list.add(realmElement);
        list.add(new Text("\n\n" + HOST_INDENT));
        // The end marker's index is looked up again because the removals above shifted the nodes.
        // Inserting each node at insertionIndex + i keeps the list order and pushes the end marker
        // behind it; for example, with the end marker at 4 and 20 list nodes, they fill 4 to 23
        // and the marker moves to 24.
        if (insertionPointContextAndRealm != null) {
            int insertionIndex = hostElement.nodeIndexOf(insertionPointContextAndRealm);
            for (int i = 0; i < list.size(); i++) {
                hostElement.addNode(insertionIndex + i, list.get(i));
            }
        } else {
            // Without an existing block, the content follows the begin marker appended just above.
            for (Node n : list) {
                hostElement.addNode(n);
            }
        }
        if (insertionPointContextAndRealm == null) {
            // Note this is a new update token, rather than the old END_COMMENT constant
            hostElement.addNode(new Comment(END_CONTEXT_AND_REALM_COMMENT));
            // This whitespace text comes after the end marker, outside the block, so uninstall
            // leaves it in place.
            hostElement.addNode(new Text("\n\n      "));
        }
    }

    /**
     * Makes three passes, one for each marker pair: reactivated Valve, added Valve, then Context
     * and Realm. Each pass rescans the child nodes because the previous pass changed their
     * indices. A pass does nothing unless its begin marker comes before its end marker, and the
     * last occurrence of each marker is the one used.
     */
    private static void removeFromHostSection(Document document, Element hostElement) {
        int beginValveIndex = -1;
        int endValveIndex = -1;
        List<Node> hostChildren = hostElement.getNodes();
        int hostChildrenCount = hostChildren.size();
        for (int i = 0; i < hostChildrenCount; i++) {
            Node hostChild = hostChildren.get(i);
            if (hostChild instanceof Comment) {
                if (BEGIN_REMOVE_VALVE_COMMENT.equals(((Comment)hostChild).getText())) {
                    beginValveIndex = i;
                }
                if (END_REMOVE_VALVE_COMMENT.equals(((Comment)hostChild).getText())) {
                    endValveIndex = i;
                }
            }
        }
        if (beginValveIndex >= 0 && endValveIndex > beginValveIndex) {
            // Each node between the markers is serialized and trimmed, and whitespace-only nodes
            // are dropped. For example, markers around "\n        ", <Valve .../>, "\n        "
            // give the comment text "\n        <Valve .../>\n        ".
            StringBuffer valveBlockString = new StringBuffer("\n" + HOST_INDENT);
            for (int i = beginValveIndex + 1; i < endValveIndex; i++) {
                String hostChildString = hostChildren.get(i).toString().trim();
                // discard whitespace-only nodes; all other contents inside this token block go into the new comment:
                if (! hostChildString.equals("")) {
                	valveBlockString.append(hostChildString + "\n" + HOST_INDENT);
                }
            }
            // remove all child nodes corresponding to the delimited area
            for (int i = endValveIndex; i >= beginValveIndex; i--) {
                // The loop runs back to front, including both markers, so that the comment
                // inserted at beginValveIndex takes the place of the whole block.
                hostElement.removeNode(i);
            }
            // add comment that omits the tokens that delimited the deactivated SSO Valve:
            hostElement.addNode(beginValveIndex, new Comment(valveBlockString.toString()));
        }
        
        // Unlike the pass above, the added Valve is deleted outright together with its markers.
        // The blank-line text inserted before the begin marker lies outside the range and stays.
        beginValveIndex = -1;
        endValveIndex = -1;
        List<Node> configNodes = hostElement.getNodes();
        int configNodesCount = configNodes.size();
        for (int i = 0; i < configNodesCount; i++) {
            Node hostChild = configNodes.get(i);
            if (hostChild instanceof Comment) {
                if (BEGIN_ADD_VALVE_COMMENT.equals(((Comment)hostChild).getText())) {
                    beginValveIndex = i;
                }
                if (END_ADD_VALVE_COMMENT.equals(((Comment)hostChild).getText())) {
                    endValveIndex = i;
                }
            }
        }
        if ((beginValveIndex >= 0) && (endValveIndex > beginValveIndex)) {
            // remove all child nodes corresponding to the delimited area
            for (int i = endValveIndex; i >= beginValveIndex; i--) {
                hostElement.removeNode(i);
            }
        }
        

        // The whole Context-and-Realm block, markers included, is removed under either wording;
        // whitespace nodes just outside the markers stay.
        int beginContextAndRealmIndex = -1;
        int endContextAndRealmIndex = -1;
        // look for either the new or the old token
        List<Node> contextNodes = hostElement.getNodes();
        int contextNodesCount = contextNodes.size();
        for (int i = 0; i < contextNodesCount; i++) {
            Node hostChild = contextNodes.get(i);
            if (hostChild instanceof Comment) {
                if (BEGIN_CONTEXT_AND_REALM_COMMENT.equals(((Comment)hostChild).getText()) || BEGIN_COMMENT_OLD.equals(((Comment)hostChild).getText())) {
                    beginContextAndRealmIndex = i;
                }
                if (END_CONTEXT_AND_REALM_COMMENT.equals(((Comment)hostChild).getText()) || END_COMMENT_OLD.equals(((Comment)hostChild).getText())) {
                    endContextAndRealmIndex = i;
                }
            }
        }
        if (beginContextAndRealmIndex >= 0 && endContextAndRealmIndex > beginContextAndRealmIndex) {
            // remove all child nodes corresponding to the delimited area
            for (int i = endContextAndRealmIndex; i >= beginContextAndRealmIndex; i--) {
                hostElement.removeNode(i);
            }
        }
        
        
    }

    /**
     * Single point through which all generated attributes are set.
     */
    private static void setAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
    }

}
