/*
 * Edits an existing server configuration XML file in place. It parses the path given as the first
 * argument, merges in feature entries, adjusts httpEndpoint and webContainer elements, inserts a
 * block of application, user registry, library and data source declarations, and then writes the
 * DOM back to the same path. main runs these steps in a fixed order on one shared Document, and
 * each of the four editing helpers finds the top-level server element on its own, creating it when
 * absent. Every inserted block sits between a pair of marker comments, so a rerun finds the
 * earlier block, empties it and refills it in the same place instead of appending a second copy.
 * The process ends through System.exit: status 1 if parsing fails, 2 if serialization fails, 0 on
 * success.
 */
package com.ibm.ralsalor.install.helper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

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
 * Holds only static members, and no instance is ever created. The helpers share the INDENT and
 * marker constants: each helper rebuilds only the region between its own pair of markers, and each
 * indentation string is a multiple of INDENT that matches the nesting depth of the element it
 * precedes.
 */
public class WASLibertyAugmentServerXML {

    /*
     * indentation that we generate
     */
    private static final String INDENT = "    ";

    /*
     * comments that we generate
     */
    private static final String BEGIN_FEATURES_COMMENT = " Begin of features added by IBM Ralsalor installer. ";

    /**
     * The feature section is reused only when this marker comes after the begin marker within the
     * same featureManager.
     */
    private static final String END_FEATURES_COMMENT = " End of features added by IBM Ralsalor installer. ";

    /**
     * This pair is searched only among the children of each httpEndpoint element, so every
     * endpoint carries its own section.
     */
    private static final String BEGIN_TCPOPTIONS_COMMENT = " Begin of options added by IBM Ralsalor installer. ";

    private static final String END_TCPOPTIONS_COMMENT = " End of options added by IBM Ralsalor installer. ";

    /**
     * This pair brackets the large block of application and data source declarations and is
     * searched among the direct children of server.
     */
    private static final String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";

    private static final String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";

    /**
     * Adds the configuration elements for the Ralsalor server to an existing server.xml file.
     * 
     * @param args
     *            args[0] absolute path of the existing server.xml file passed as String
     *            args[1] server description for example "Linux Lab Ralsalor server." without quotes
     *            args[2] absolute path of ralsalor.war passed as String
     *            args[3] context root like /ralsalor passed as String
     *            args[4] Ralsalor application description for example "IBM Ralsalor application"
     *            args[5] file spec for lightweight_jsonstore.jar like *lightweight-jsonstore*.jar
     *            args[6] absolute path of applicationcenter.war passed as String
     *            args[7] context root like /applicationcenter passed as String
     *            args[8] description for example "IBM Ralsalor Application Center application"
     *            args[9] file spec and classifier for derby.jar like ${derby.classifier}-*.jar without any quotes
     *            args[10] database type like "derby" passed as String
     *            args[11] Ralsalor database driver Java class name like "org.apache.derby.jdbc.EmbeddedDataSource" passed as String
     *            args[12] Ralsalor database instance name like "/work/worklightdb" passed as String
     *            args[13] Ralsalor database schema like "DBUSER01" passed as String
     *            args[14] Ralsalor database JNDI name like "RalsalorDS" passed as String
     *            args[15] Ralsalor reports database instance name like "/work/worklightreportsdb" passed as String
     *            args[16] Ralsalor reports database schema like "REPORTSDBUSER01" passed as String
     *            args[17] Ralsalor reports database JNDI name like "RalsalorReportsDS" passed as String
     *            args[18] Ralsalor database host name like "localhost" should not be used with Derby passed as String
     *            args[19] Ralsalor database port like "1528" should not be used with derby passed as String
     *            args[20] Ralsalor database user name should not be used with derby passed as String
     *            args[21] Ralsalor database user password like "abc123" should not be used with derby passed as String
     *            args[22] Appcenter database type like "derby" passed as String
     *            args[23] Appcenter database driver Java class name like "org.apache.derby.jdbc.EmbeddedDataSource" passed as String
     *            args[24] Appcenter database instance name like "/work/ApplicationCenterDB" passed as String
     *            args[25] Appcenter database JNDI name like "AppCenterDS" passed as String
     *            args[26] Appcenter database user name, may be empty
     *            args[27] Appcenter database user password, may be empty
     *            args[28] Appcenter authentication admin user like "test" passed as String
     *            args[29] Appcenter authentication admin password like "abc123" passed as String
     *            args[30] Appcenter authentication security role like "ApplicationCenterAdministrator" passed as String
     *            args[31] Appcenter authentication group like "testgroup" passed as String
     *            args[32-...] features to be added passed as String, e.g.
     *                         <feature>restConnector-2.0</feature> likeThis = restConnector-2.0
     */
    public static void main(String[] args) {

        // The same path is read here and overwritten at the end. The output stream is opened only
        // after every edit has been applied to the in-memory DOM.
        final String filename = args[0];

        // The factory keeps its default, non-namespace-aware setting, so the name checks below
        // compare element names exactly as written in the file.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document document = null;
        try {
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // setFeature throws ParserConfigurationException for a feature the parser does not
            // support, and the catch below turns that into exit status 1.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.parse(filename);
        } catch (Exception e) {
            // Any parse or I/O failure ends the process with status 1 before the output file is
            // opened, so the input file stays as it was.
            e.printStackTrace();
            System.exit(1);
        }

        // Positions 0 to 31 hold fixed parameters, and every index from 32 on is a feature name.
        // With 34 arguments, features holds args[32] and args[33]. With exactly 32 it is empty,
        // and addFeatureElements then adds nothing.
        final int initialArgsCount = 32;

        // At least 32 arguments are required. Fewer make this length negative, and the allocation
        // throws NegativeArraySizeException.
        String[] features = new String[args.length - initialArgsCount];
        System.arraycopy(args, initialArgsCount, features, 0, args.length - initialArgsCount);

        // The edits run in this order on the same document. The first helper creates server if it
        // is missing, and the later helpers find that same element.
        addFeatureElements(document, features);

        augmentHttpEndpointElements(document);

        // This check runs on the document before the application block is rebuilt. Its result
        // decides whether that block declares its own webContainer element, which happens only
        // when no webContainer exists directly under server.
        final boolean foundWebContainerElement = augmentWebContainerElements(document);

        // Each argument marked escaped has its first character dropped by substring(1). For
        // example, "xabc" becomes "abc", and a one-character argument becomes empty. These
        // arguments must not be empty, because substring(1) on an empty string throws
        // StringIndexOutOfBoundsException.
        addApplicationAndDataSourceElements(document, args[1].substring(1), // escaped
                args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11].substring(1), // escaped
                args[12], args[13].substring(1), // escaped
                args[14], args[15], args[16].substring(1), // escaped
                args[17], args[18].substring(1), // escaped
                args[19].substring(1), // escaped
                args[20].substring(1), // escaped
                args[21].substring(1), // escaped
                args[22],
                args[23],
                args[24],
                args[25],
                args[26].substring(1), // escaped
                args[27].substring(1), // escaped
                args[28],
                args[29],
                args[30],
                args[31],
                !foundWebContainerElement);

        // Asks for the DOM Load and Save 3.0 implementation that supplies the serializer. Without
        // it nothing can be written, so the process exits with status 2 before the file is opened,
        // and the file keeps its old content.
        DOMImplementationLS domls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
        if (domls == null) {
            System.exit(2);
        }

        LSSerializer serializer = domls.createLSSerializer();
        LSOutput output = domls.createLSOutput();
        try {
            // Opening the FileOutputStream truncates the file that was parsed.
            BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(filename));
            try {
                // The LSOutput writes into the same buffered stream that this method also writes
                // to directly, so the hand-written declaration, the serialized nodes and the extra
                // line breaks form one byte sequence in order.
                output.setByteStream(outstream);
                // The declaration is written by hand and the serializer's own declaration is
                // turned off below, so the file starts with exactly this line. All of its
                // characters are ASCII, so US-ASCII encoding yields the same bytes as UTF-8.
                outstream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("US-ASCII"));
                // The serialized nodes are encoded as UTF-8, which matches the hand-written
                // declaration.
                output.setEncoding("UTF-8");

                // Turning off the serializer's declaration keeps a second declaration from
                // following the hand-written one.
                serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);

                // Top-level nodes are written one by one rather than as a whole Document, which
                // lets a line break be inserted between nodes. Any top-level comment, processing
                // instruction or doctype goes through the same loop.
                NodeList toplevelNodes = document.getChildNodes();
                int toplevelNodesCount = toplevelNodes.getLength();
                for (int i = 0; i < toplevelNodesCount; i++) {
                    Node toplevelNode = toplevelNodes.item(i);
                    // write returns false when the serializer could not output the node. The
                    // stream is then closed explicitly and the process ends with status 2.
                    if (!serializer.write(toplevelNode, output)) {
                        outstream.close();
                        System.exit(2);
                    }

                    // put top-level comments on their own line
                    if (toplevelNode.getNodeType() == Node.COMMENT_NODE) {
                        // Without this, the node after a top-level comment, such as the server
                        // start tag, would follow it on the same line.
                        outstream.write('\n');
                    }
                }
            } finally {
                // Closing flushes the buffered bytes. System.exit inside the loop bypasses this
                // finally block, which is why that path closes the stream itself.
                outstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2);
        }

        // Exit status 0 reports success to the calling process.
        System.exit(0);
    }

    /**
     * Makes sure featureManager lists every name in neededFeatures. Feature elements outside the
     * marked section are left alone, and only missing names are written between the feature
     * markers. An earlier marked section is emptied first and then refilled in place.
     */
    private static void addFeatureElements(Document document, String[] neededFeatures) {
        Element serverElement = null;
        NodeList toplevelNodes = document.getChildNodes();
        int toplevelNodesCount = toplevelNodes.getLength();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.item(i);
            // The first top-level element named server is taken. If there is none, an empty server
            // element is appended to the document.
            if (toplevelNode instanceof Element && "server".equals(toplevelNode.getNodeName())) {
                serverElement = (Element) toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = document.createElement("server");
            document.appendChild(serverElement);
        }

        Element featureManagerElement = null;

        NodeList serverChildren = serverElement.getChildNodes();
        int serverChildrenCount = serverChildren.getLength();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.item(i);
            // Only the first featureManager child of server is searched and extended. A missing
            // one is appended as the last child of server.
            if (serverChild instanceof Element && "featureManager".equals(serverChild.getNodeName())) {
                featureManagerElement = (Element) serverChild;
                break;
            }
        }
        if (featureManagerElement == null) {
            featureManagerElement = document.createElement("featureManager");
            serverElement.appendChild(featureManagerElement);
        }

        // remove previous section

        int beginIndex = -1;
        int endIndex = -1;

        NodeList featureManagerChildren = featureManagerElement.getChildNodes();
        int featureManagerChildrenCount = featureManagerChildren.getLength();
        // The loop does not break, so with several marker comments beginIndex and endIndex hold
        // the last of each. For example, markers at child positions 1 and 6 give beginIndex 1 and
        // endIndex 6.
        for (int i = 0; i < featureManagerChildrenCount; i++) {
            Node featureManagerChild = featureManagerChildren.item(i);
            if (featureManagerChild.getNodeType() == Node.COMMENT_NODE) {
                if (BEGIN_FEATURES_COMMENT.equals(((Comment) featureManagerChild).getData())) {
                    beginIndex = i;
                }
                if (END_FEATURES_COMMENT.equals(((Comment) featureManagerChild).getData())) {
                    endIndex = i;
                }
            }
        }

        Node insertionPoint = null;

        // The old section is reused only when both markers exist and end comes after begin.
        // Otherwise insertionPoint stays null, and a new section with its own markers is appended.
        if (beginIndex >= 0 && endIndex > beginIndex) {
            // The end marker node itself is kept and becomes the anchor for insertBefore, so new
            // content lands exactly where the old content was.
            insertionPoint = featureManagerElement.getChildNodes().item(endIndex);
            // Removal runs backwards from endIndex - 1 to beginIndex + 1 because getChildNodes is
            // live, and deleting from the back keeps the lower indexes valid. With begin at 1 and
            // end at 6, children 5, 4, 3 and 2 are removed, leaving the two markers next to each
            // other.
            for (int i = endIndex - 1; i > beginIndex; i--) {
                featureManagerElement.removeChild(featureManagerElement.getChildNodes().item(i));
            }
        }

        // determine missing features

        HashSet<String> foundFeatures = new HashSet<String>();

        // This scan runs after the old section is removed. Features an earlier run placed inside
        // the markers therefore count as missing and are put back, while features declared
        // elsewhere in featureManager are not added again.
        NodeList featureManagerChildren1 = featureManagerElement.getChildNodes();
        int featureManagerChildrenCount1 = featureManagerChildren1.getLength();
        for (int i = 0; i < featureManagerChildrenCount1; i++) {
            Node featureManagerChild = featureManagerChildren1.item(i);
            if (featureManagerChild.getNodeType() == Node.ELEMENT_NODE && "feature".equals(featureManagerChild.getNodeName())) {
                // Text content is trimmed, so a feature name surrounded by whitespace or line
                // breaks still matches. Feature elements with empty text are ignored.
                String featureName = featureManagerChild.getTextContent().trim();
                if (!featureName.isEmpty()) {
                    foundFeatures.add(featureName);
                }
            }
        }

        // Counts the names in neededFeatures that are not yet present. A name listed twice in
        // neededFeatures is counted, and later added, once per occurrence, because only
        // foundFeatures is checked.
        int notFoundFeatures = 0;
        for (String feature : neededFeatures) {
            if (!foundFeatures.contains(feature)) {
                notFoundFeatures++;
            }
        }

        // With nothing missing, no markers are written. If an old section was found, it remains as
        // two adjacent marker comments with nothing between them.
        if (notFoundFeatures == 0) {
            return;
        }

        // add new section

        String indentation = INDENT + INDENT;

        // For a new section, the begin marker is appended first, after a line break and two levels
        // of indentation.
        if (insertionPoint == null) {
            featureManagerElement.appendChild(document.createTextNode("\n" + indentation));
            featureManagerElement.appendChild(document.createComment(BEGIN_FEATURES_COMMENT));
        }
        ArrayList<Node> list = new ArrayList<Node>();
        // The list alternates whitespace text nodes and feature elements, so each feature sits on
        // its own line at eight spaces. Building the list first lets the same sequence go either
        // before the kept end marker or to the end of featureManager.
        list.add(document.createTextNode("\n" + indentation));
        for (String feature : neededFeatures) {
            if (!foundFeatures.contains(feature)) {

                Element featureElement = document.createElement("feature");
                featureElement.appendChild(document.createTextNode(feature));
                list.add(featureElement);
                list.add(document.createTextNode("\n" + indentation));
            }
        }
        // Inserting each node before the same anchor keeps list order, since each node lands just
        // before the end marker and after the nodes inserted earlier.
        if (insertionPoint != null) {
            for (Node n : list) {
                featureManagerElement.insertBefore(n, insertionPoint);
            }
        }
        else {
            for (Node n : list) {
                featureManagerElement.appendChild(n);
            }
        }
        // Only a new section needs an end marker here, because a reused section keeps its original
        // end marker node. The trailing text leaves a blank line and puts the closing
        // featureManager tag at one indent.
        if (insertionPoint == null) {
            featureManagerElement.appendChild(document.createComment(END_FEATURES_COMMENT));
            featureManagerElement.appendChild(document.createTextNode("\n\n" + INDENT));
        }
    }

    /**
     * For every httpEndpoint directly under server, sets host to "*". Unless some tcpOptions child
     * already has a soReuseAddr attribute, it also places a tcpOptions element with
     * soReuseAddr="true" between that endpoint's own pair of markers. Nothing is created when
     * server has no httpEndpoint child.
     */
    private static void augmentHttpEndpointElements(Document document) {
        Element serverElement = null;
        NodeList toplevelNodes = document.getChildNodes();
        int toplevelNodesCount = toplevelNodes.getLength();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.item(i);
            if (toplevelNode instanceof Element && "server".equals(toplevelNode.getNodeName())) {
                serverElement = (Element) toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = document.createElement("server");
            document.appendChild(serverElement);
        }

        NodeList serverChildren = serverElement.getChildNodes();
        int serverChildrenCount = serverChildren.getLength();
        // The loop does not stop at the first match, so every httpEndpoint is processed. It
        // changes only the children inside each endpoint and never server's own child list, so the
        // count taken before the loop stays correct.
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.item(i);
            if (serverChild instanceof Element && "httpEndpoint".equals(serverChild.getNodeName())) {
                Element httpEndpointElement = (Element) serverChild;

                Node hostAttribute = httpEndpointElement.getAttributeNode("host");
                // The attribute is written only when it is missing or holds another value. An
                // existing "*" is left as it is.
                if (hostAttribute == null || !hostAttribute.getNodeValue().equals("*")) {
                    setAttribute(httpEndpointElement, "host", "*");
                }

                boolean hasTcpOptionsSoReuseAddr = false;

                NodeList httpEndpointChildren = httpEndpointElement.getChildNodes();
                int httpEndpointChildrenCount = httpEndpointChildren.getLength();
                for (int j = 0; j < httpEndpointChildrenCount; j++) {
                    Node httpEndpointChild = httpEndpointChildren.item(j);
                    if (httpEndpointChild instanceof Element && "tcpOptions".equals(httpEndpointChild.getNodeName())) {
                        // Having the attribute is enough, whatever its value, so
                        // soReuseAddr="false" also suppresses the section.
                        if (((Element) httpEndpointChild).getAttributeNode("soReuseAddr") != null) {
                            hasTcpOptionsSoReuseAddr = true;
                        }
                    }
                }

                // This check also covers a tcpOptions that an earlier run placed inside the
                // markers, so a rerun leaves such a section untouched.
                if (!hasTcpOptionsSoReuseAddr) {
                    // remove previous section

                    int beginIndex = -1;
                    int endIndex = -1;

                    NodeList httpEndpointChildren1 = httpEndpointElement.getChildNodes();
                    int httpEndpointChildrenCount1 = httpEndpointChildren1.getLength();
                    // As in the feature section, the last begin marker and the last end marker
                    // win.
                    for (int j = 0; j < httpEndpointChildrenCount1; j++) {
                        Node httpEndpointChild = httpEndpointChildren1.item(j);
                        if (httpEndpointChild.getNodeType() == Node.COMMENT_NODE) {
                            if (BEGIN_TCPOPTIONS_COMMENT.equals(((Comment) httpEndpointChild).getData())) {
                                beginIndex = j;
                            }
                            if (END_TCPOPTIONS_COMMENT.equals(((Comment) httpEndpointChild).getData())) {
                                endIndex = j;
                            }
                        }
                    }

                    Node insertionPoint = null;

                    if (beginIndex >= 0 && endIndex > beginIndex) {
                        insertionPoint = httpEndpointElement.getChildNodes().item(endIndex);
                        // Backwards removal by index keeps positions valid while the live child
                        // list shrinks, as in addFeatureElements.
                        for (int j = endIndex - 1; j > beginIndex; j--) {
                            httpEndpointElement.removeChild(httpEndpointElement.getChildNodes().item(j));
                        }
                    }

                    // add new section

                    String indentation = INDENT + INDENT;

                    if (insertionPoint == null) {
                        // An endpoint written as an empty element has no child nodes. This line
                        // break, followed by the next one, leaves a blank line between the start
                        // tag and the begin marker.
                        if (httpEndpointElement.getChildNodes().getLength() == 0) {
                            httpEndpointElement.appendChild(document.createTextNode("\n"));
                        }
                        httpEndpointElement.appendChild(document.createTextNode("\n" + indentation));
                        httpEndpointElement.appendChild(document.createComment(BEGIN_TCPOPTIONS_COMMENT));
                    }
                    ArrayList<Node> list = new ArrayList<Node>();
                    // Exactly one tcpOptions element is built, using the same whitespace layout as
                    // the feature section.
                    list.add(document.createTextNode("\n" + indentation));
                    {

                        Element tcpOptionsElement = document.createElement("tcpOptions");
                        setAttribute(tcpOptionsElement, "soReuseAddr", "true");
                        list.add(tcpOptionsElement);
                        list.add(document.createTextNode("\n" + indentation));
                    }
                    if (insertionPoint != null) {
                        for (Node n : list) {
                            httpEndpointElement.insertBefore(n, insertionPoint);
                        }
                    }
                    else {
                        for (Node n : list) {
                            httpEndpointElement.appendChild(n);
                        }
                    }
                    // A reused section keeps its existing end marker. A new section gets an end
                    // marker followed by a blank line and one indent for the closing httpEndpoint
                    // tag.
                    if (insertionPoint == null) {
                        httpEndpointElement.appendChild(document.createComment(END_TCPOPTIONS_COMMENT));
                        httpEndpointElement.appendChild(document.createTextNode("\n\n" + INDENT));
                    }
                }
            }
        }
    }

    /**
     * Sets invokeFlushAfterService="false" on every webContainer element directly under server and
     * returns true if at least one was found. This method creates nothing, and main passes the
     * negated result on so the application block declares a webContainer only when none exists.
     */
    private static boolean augmentWebContainerElements(Document document) {
        Element serverElement = null;
        NodeList toplevelNodes = document.getChildNodes();
        int toplevelNodesCount = toplevelNodes.getLength();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.item(i);
            if (toplevelNode instanceof Element && "server".equals(toplevelNode.getNodeName())) {
                serverElement = (Element) toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = document.createElement("server");
            document.appendChild(serverElement);
        }

        boolean done = false;

        NodeList serverChildren = serverElement.getChildNodes();
        int serverChildrenCount = serverChildren.getLength();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.item(i);
            if (serverChild instanceof Element && "webContainer".equals(serverChild.getNodeName())) {
                Element webContainerElement = (Element) serverChild;

                Node invokeFlushAfterServiceAttribute = webContainerElement.getAttributeNode("invokeFlushAfterService");
                // A missing or different value is replaced, and an element that already says
                // "false" is not rewritten.
                if (invokeFlushAfterServiceAttribute == null || !invokeFlushAfterServiceAttribute.getNodeValue().equals("false")) {
                    setAttribute(webContainerElement, "invokeFlushAfterService", "false");
                }

                // done stays true once any webContainer has been seen, and later matches still get
                // their attribute updated.
                done = true;
            }
        }

        return done;
    }

    /**
     * Rebuilds the block between BEGIN_COMMENT and END_COMMENT under server: two application
     * elements, an optional webContainer, a basic user registry, library declarations and three
     * data sources. All nodes are first collected in one list. They are then placed before a kept
     * end marker, or, when no old block exists, appended after a new begin marker.
     */
    private static void addApplicationAndDataSourceElements(Document document, String serverDescription, String ralsalorWar,
            String ralsalorContext, String ralsalorDescription, String ralsalorLibraryJar, String appcenterWar,
            String appcenterContext, String appcenterDescription, String derbyLibraryJar, String ralsalorDBType,
            String ralsalorDBDriverClass, String ralsalorDBInstance, String ralsalorSchema, String ralsalorJNDIName,
            String worklightreportsDBInstance, String worklightreportsSchema, String worklightreportsJNDIName,
            String ralsalorDBHost, String ralsalorDBPort, String ralsalorUserName, String ralsalorUserPassword,
            String appcenterDBType, String appcenterDBDriverClass, String appcenterDBInstance, String appcenterJNDIName,
            String appcenterUserName, String appcenterUserPassword,
            String appcenterAuthAdminUserName, String appcenterAuthAdminPassword, String appcenterAuthSecurityRole,
            String appcenterAuthGroup, boolean insertWebContainerElement) {

        // the application ids are the last segment of the context roots
        String ralsalorId = ralsalorContext;
        // The id is whatever follows the last slash. "/ralsalor" gives "ralsalor", "/a/b" gives
        // "b", and a value without a slash is used as is. A trailing slash yields an empty id.
        if (ralsalorId.indexOf('/') >= 0) {
            ralsalorId = ralsalorId.substring(ralsalorId.lastIndexOf('/') + 1);
        }
        // The same rule applies to the second context root, so "/applicationcenter" gives the id
        // "applicationcenter".
        String appcenterId = appcenterContext;
        if (appcenterId.indexOf('/') >= 0) {
            appcenterId = appcenterId.substring(appcenterId.lastIndexOf('/') + 1);
        }

        // These ids link each library element to the jdbcDriver libraryRef values further down. A
        // library id and the references to it have to change together.
        String derbyLibId = "DerbyLib";
        String db2LibId = "DB2Lib";
        String mysqlLibId = "MySQLLib";
        String oracleLibId = "OracleLib";

        Element serverElement = null;
        NodeList toplevelNodes = document.getChildNodes();
        int toplevelNodesCount = toplevelNodes.getLength();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.item(i);
            if (toplevelNode instanceof Element && "server".equals(toplevelNode.getNodeName())) {
                serverElement = (Element) toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = document.createElement("server");
            document.appendChild(serverElement);
        }

        // An empty description leaves any existing description attribute unchanged, and a
        // non-empty one replaces it.
        if (!serverDescription.equals("")) {
            setAttribute(serverElement, "description", serverDescription);
        }

        // remove previous section

        int beginIndex = -1;
        int endIndex = -1;

        NodeList serverChildren = serverElement.getChildNodes();
        int serverChildrenCount = serverChildren.getLength();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.item(i);
            // Only the direct children of server are scanned, and the last begin and last end
            // marker win, as in the other two sections.
            if (serverChild.getNodeType() == Node.COMMENT_NODE) {
                if (BEGIN_COMMENT.equals(((Comment) serverChild).getData())) {
                    beginIndex = i;
                }
                if (END_COMMENT.equals(((Comment) serverChild).getData())) {
                    endIndex = i;
                }
            }
        }

        Node insertionPoint = null;

        if (beginIndex >= 0 && endIndex > beginIndex) {
            insertionPoint = serverElement.getChildNodes().item(endIndex);
            // Everything between the markers is discarded before the block is rebuilt, including
            // any hand edits made there since the previous run.
            for (int i = endIndex - 1; i > beginIndex; i--) {
                serverElement.removeChild(serverElement.getChildNodes().item(i));
            }
        }

        // add new section

        String indentation = INDENT;

        // When no earlier block exists, the begin marker goes after whatever server already
        // contains, one indent in.
        if (insertionPoint == null) {
            serverElement.appendChild(document.createTextNode("\n" + indentation));
            serverElement.appendChild(document.createComment(BEGIN_COMMENT));
        }

        // Placeholder text for a data source whose database type is "none". The comment opens at
        // eight spaces, and "<!--" plus the leading blank takes five more columns. Each
        // continuation line therefore starts with 8 + 5 = 13 spaces, lining up with the text of
        // the first line.
        String missingDatabaseConfigurationComment =
            " Add the details of how to connect to the database here.\n"
                + indentation
                + INDENT
                + "     For reference, see the documentation section \"Configuration elements in the server.xml file\" at\n"
                + indentation
                + INDENT
                + "     http://pic.dhe.ibm.com/infocenter/wasinfo/beta/index.jsp?topic=/com.ibm.websphere.wlp.nd.doc/autodita/rw4d_metatype_4ic.html ";

        // Collects the whole block in document order. Nothing is attached to server until the end,
        // so the choice between insert and append is made once for all nodes.
        ArrayList<Node> list = new ArrayList<Node>();

        // Ralsalor application element

        list.add(document.createTextNode("\n\n" + indentation));
        // Each declaration gets a blank line and a descriptive comment before it, both at one
        // indent.
        list.add(document.createComment(" Declare the " + ralsalorDescription + " application. "));
        list.add(document.createTextNode("\n" + indentation));
        {
            Element applicationElement = document.createElement("application");
            // id and name both come from the last segment of the context root, so "/ralsalor"
            // yields id="ralsalor" and name="ralsalor". The context root itself is not written.
            setAttribute(applicationElement, "id", ralsalorId);
            setAttribute(applicationElement, "name", ralsalorId);
            setAttribute(applicationElement, "location", ralsalorWar);
            setAttribute(applicationElement, "type", "war");

            // Whitespace text nodes go before each child and before each closing tag, one INDENT
            // per level. The application sits at one INDENT, classloader at two, commonLibrary at
            // three and fileset at four.
            applicationElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            Element classloaderElement = document.createElement("classloader");
            setAttribute(classloaderElement, "delegation", "parentLast");

            classloaderElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT));
            Element commonLibraryElement = document.createElement("commonLibrary");

            commonLibraryElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT + INDENT));
            Element filesetElement = document.createElement("fileset");
            // The ${shared.resource.dir} text is written literally. This code does not expand it,
            // and the includes pattern comes unchanged from args[5].
            setAttribute(filesetElement, "dir", "${shared.resource.dir}/lib");
            setAttribute(filesetElement, "includes", ralsalorLibraryJar);
            commonLibraryElement.appendChild(filesetElement);

            commonLibraryElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT));
            classloaderElement.appendChild(commonLibraryElement);

            classloaderElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            applicationElement.appendChild(classloaderElement);

            applicationElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(applicationElement);
        }

        // Appcenter application element

        list.add(document.createTextNode("\n\n" + indentation));
        list.add(document.createComment(" Declare the " + appcenterDescription + " application. "));
        list.add(document.createTextNode("\n" + indentation));
        {
            // The second application takes its id and name from the last segment of its own
            // context root, and it gets a role binding instead of a class loader.
            Element applicationElement = document.createElement("application");
            setAttribute(applicationElement, "id", appcenterId);
            setAttribute(applicationElement, "name", appcenterId);
            setAttribute(applicationElement, "location", appcenterWar);
            setAttribute(applicationElement, "type", "war");

            applicationElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            Element applicationBndElement = document.createElement("application-bnd");

            applicationBndElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT));
            Element securityRoleElement = document.createElement("security-role");
            // The role name and the group name both come from arguments, and the same group name
            // is used again for the registry group further down.
            setAttribute(securityRoleElement, "name", appcenterAuthSecurityRole);

            securityRoleElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT + INDENT));
            Element groupElement = document.createElement("group");
            setAttribute(groupElement, "name", appcenterAuthGroup);
            securityRoleElement.appendChild(groupElement);

            applicationBndElement.appendChild(securityRoleElement);

            // This closing whitespace is added after securityRoleElement has already been
            // attached. Because the DOM holds the same node object, the text still ends up inside
            // security-role, after the group element.
            securityRoleElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT));

            applicationBndElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            applicationElement.appendChild(applicationBndElement);

            applicationElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(applicationElement);
        }

        // Ralsalor application webContainer element

        if (insertWebContainerElement) {
            list.add(document.createTextNode("\n\n" + indentation));
            list.add(document.createComment(" Declare web container custom properties for the " + ralsalorDescription
                + " application. "));
            list.add(document.createTextNode("\n" + indentation));
            {
                Element webContainerElement = document.createElement("webContainer");
                // The element has no children and carries the same attribute value that
                // augmentWebContainerElements enforces on existing webContainer elements.
                setAttribute(webContainerElement, "invokeFlushAfterService", "false");
                list.add(webContainerElement);
            }
        }

        list.add(document.createTextNode("\n\n" + indentation));
        list.add(document.createComment(" Declare the user registry for the " + appcenterDescription + ". "));
        list.add(document.createTextNode("\n" + indentation));
        {
            // appcenterAuthGroup names both the security role binding above and the registry group
            // here. Membership in that group is what gives the admin user the role; the demo user
            // is not a member.
            Element basicRegistryElement = document.createElement("basicRegistry");
            // The id and realm are fixed and do not depend on any argument.
            setAttribute(basicRegistryElement, "id", "applicationcenter-registry");
            setAttribute(basicRegistryElement, "realm", "ApplicationCenter");

            basicRegistryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            basicRegistryElement.appendChild(document.createComment(" The user \"" + appcenterAuthAdminUserName
                + "\" has special privileges within the " + appcenterDescription + ". "));
            basicRegistryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            {
                Element userElement = document.createElement("user");
                setAttribute(userElement, "name", appcenterAuthAdminUserName);
                // The admin user name and password are written as given.
                setAttribute(userElement, "password", appcenterAuthAdminPassword);
                basicRegistryElement.appendChild(userElement);
            }

            basicRegistryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            basicRegistryElement.appendChild(document.createComment(" The other users have normal privileges. "));
            basicRegistryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            {
                Element userElement = document.createElement("user");
                setAttribute(userElement, "name", "demo");
                setAttribute(userElement, "password", "demo");
                basicRegistryElement.appendChild(userElement);
            }

            basicRegistryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            {
                Element groupElement = document.createElement("group");
                setAttribute(groupElement, "name", appcenterAuthGroup);
                groupElement.appendChild(document.createTextNode("\n" + indentation + INDENT + INDENT));
                Element memberElement = document.createElement("member");
                // The member refers to the admin user by the same name as the user element above,
                // so the two values always match.
                setAttribute(memberElement, "name", appcenterAuthAdminUserName);
                groupElement.appendChild(memberElement);
                groupElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                basicRegistryElement.appendChild(groupElement);
            }
            basicRegistryElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(basicRegistryElement);
        }

        list.add(document.createTextNode("\n\n" + indentation));
        list.add(document.createComment(" Declare the jar file for Derby with the \"embedded\" deployment option. "));
        list.add(document.createTextNode("\n" + indentation));
        {
            // This library is declared on every run, whatever the database types are, because the
            // third data source always refers to derbyLibId.
            Element libraryElement = document.createElement("library");
            setAttribute(libraryElement, "id", derbyLibId);
            libraryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            Element filesetElement = document.createElement("fileset");
            setAttribute(filesetElement, "dir", "${shared.resource.dir}/derby");
            setAttribute(filesetElement, "includes", derbyLibraryJar);
            libraryElement.appendChild(filesetElement);
            libraryElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(libraryElement);
        }

        // At most one extra driver library is declared, chosen by ralsalorDBType: "db2", "mysql"
        // and "oracle" each add one library that takes every jar in its own subdirectory. The
        // comparison is case-sensitive, so "DB2" matches none of them.
        if (ralsalorDBType.equals("db2")) {

            list.add(document.createTextNode("\n\n" + indentation));
            list.add(document.createComment(" Declare the jar files for DB2 access through JDBC. "));
            list.add(document.createTextNode("\n" + indentation));
            {
                Element libraryElement = document.createElement("library");
                setAttribute(libraryElement, "id", db2LibId);
                libraryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                Element filesetElement = document.createElement("fileset");
                setAttribute(filesetElement, "dir", "${shared.resource.dir}/db2");
                setAttribute(filesetElement, "includes", "*.jar");
                libraryElement.appendChild(filesetElement);
                libraryElement.appendChild(document.createTextNode("\n" + indentation));
                list.add(libraryElement);
            }

        }
        else if (ralsalorDBType.equals("mysql")) {

            list.add(document.createTextNode("\n\n" + indentation));
            list.add(document.createComment(" Declare the jar files for MySQL access through JDBC. "));
            list.add(document.createTextNode("\n" + indentation));
            {
                Element libraryElement = document.createElement("library");
                setAttribute(libraryElement, "id", mysqlLibId);
                libraryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                Element filesetElement = document.createElement("fileset");
                setAttribute(filesetElement, "dir", "${shared.resource.dir}/mysql");
                setAttribute(filesetElement, "includes", "*.jar");
                libraryElement.appendChild(filesetElement);
                libraryElement.appendChild(document.createTextNode("\n" + indentation));
                list.add(libraryElement);
            }

        }
        else if (ralsalorDBType.equals("oracle")) {

            list.add(document.createTextNode("\n\n" + indentation));
            list.add(document.createComment(" Declare the jar files for Oracle access through JDBC. "));
            list.add(document.createTextNode("\n" + indentation));
            {
                Element libraryElement = document.createElement("library");
                setAttribute(libraryElement, "id", oracleLibId);
                libraryElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                Element filesetElement = document.createElement("fileset");
                setAttribute(filesetElement, "dir", "${shared.resource.dir}/oracle");
                setAttribute(filesetElement, "includes", "*.jar");
                libraryElement.appendChild(filesetElement);
                libraryElement.appendChild(document.createTextNode("\n" + indentation));
                list.add(libraryElement);
            }

        }

        // Ralsalor DataSource element

        list.add(document.createTextNode("\n\n" + indentation));
        // The dataSource sits at four spaces, and "<!--" plus the blank adds five columns. Each
        // continuation line of this comment therefore starts with indentation plus five spaces, 4
        // + 5 = 9, to line up with the first line's text.
        list.add(document.createComment(" Declare the " + ralsalorDescription
            + " database. Used through property wl.db.jndi.name.\n"
            + indentation
            + "     If you change this declaration to refer to a different kind of data base,\n"
            + indentation
            + "     you have to update the property wl.db.type in the file ralsalor.properties\n"
            + indentation
            + "     inside the file ralsalor.war. "));
        list.add(document.createTextNode("\n" + indentation));
        {
            Element dataSourceElement = document.createElement("dataSource");
            setAttribute(dataSourceElement, "id", "RalsalorDS");
            setAttribute(dataSourceElement, "jndiName", ralsalorJNDIName);
            // The branch taken by ralsalorDBType decides the children. "none" gives only the
            // placeholder comment, each of the four named types gives a jdbcDriver plus a
            // properties element, and any other value leaves the dataSource with just id and
            // jndiName.
            if (ralsalorDBType.equals("none")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                dataSourceElement.appendChild(document.createComment(missingDatabaseConfigurationComment));

            }
            else if (ralsalorDBType.equals("derby")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", derbyLibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties.derby.embedded");
                    setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                    // For this type, the schema argument is written as the user attribute, and
                    // host, port and password are not used.
                    setAttribute(propertiesElement, "user", ralsalorSchema);
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            else if (ralsalorDBType.equals("db2")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", db2LibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties.db2.jcc");
                    setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                    setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                    setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                    setAttribute(propertiesElement, "user", ralsalorUserName);
                    setAttribute(propertiesElement, "password", ralsalorUserPassword);
                    // currentSchema is optional. An empty schema, such as an escaped argument that
                    // was a single character, leaves it out.
                    if (!ralsalorSchema.equals("")) {
                        setAttribute(propertiesElement, "currentSchema", ralsalorSchema);
                    }
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            else if (ralsalorDBType.equals("mysql")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", mysqlLibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    // This branch uses the plain properties element and writes no schema
                    // attribute.
                    Element propertiesElement = document.createElement("properties");
                    setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                    setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                    setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                    setAttribute(propertiesElement, "user", ralsalorUserName);
                    setAttribute(propertiesElement, "password", ralsalorUserPassword);
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            else if (ralsalorDBType.equals("oracle")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", oracleLibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties.oracle");
                    // driverType is fixed to thin. The other attributes follow the "db2" branch,
                    // without currentSchema.
                    setAttribute(propertiesElement, "driverType", "thin");
                    setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                    setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                    setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                    setAttribute(propertiesElement, "user", ralsalorUserName);
                    setAttribute(propertiesElement, "password", ralsalorUserPassword);
                    dataSourceElement.appendChild(propertiesElement);
                }

            }

            dataSourceElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(dataSourceElement);
        }

        // Ralsalor Reports DataSource element
        list.add(document.createTextNode("\n\n" + indentation));
        list.add(document.createComment(" Declare the " + ralsalorDescription
            + " Reports database. Used through property wl.reports.db.jndi.name.\n"
            + indentation
            + "     If you change this declaration to refer to a different kind of data base,\n"
            + indentation
            + "     you have to update the property wl.reports.db.type in the file ralsalor.properties\n"
            + indentation
            + "     inside the file ralsalor.war. "));
        list.add(document.createTextNode("\n" + indentation));
        {
            // The reports data source mirrors the main one branch for branch. It is keyed on the
            // same ralsalorDBType and shares host, port, user name and password, and it differs
            // only in instance, schema, JNDI name and its fixed id.
            Element dataSourceElement = document.createElement("dataSource");
            setAttribute(dataSourceElement, "id", "RalsalorReportsDS");
            setAttribute(dataSourceElement, "jndiName", worklightreportsJNDIName);
            if (ralsalorDBType.equals("none")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                dataSourceElement.appendChild(document.createComment(missingDatabaseConfigurationComment));

            }
            else if (ralsalorDBType.equals("derby")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", derbyLibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }
                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties.derby.embedded");
                    setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                    setAttribute(propertiesElement, "user", worklightreportsSchema);
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            else if (ralsalorDBType.equals("db2")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", db2LibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties.db2.jcc");
                    setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                    setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                    setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                    setAttribute(propertiesElement, "user", ralsalorUserName);
                    setAttribute(propertiesElement, "password", ralsalorUserPassword);
                    if (!worklightreportsSchema.equals("")) {
                        setAttribute(propertiesElement, "currentSchema", worklightreportsSchema);
                    }
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            else if (ralsalorDBType.equals("mysql")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", mysqlLibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties");
                    setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                    setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                    setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                    setAttribute(propertiesElement, "user", ralsalorUserName);
                    setAttribute(propertiesElement, "password", ralsalorUserPassword);
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            else if (ralsalorDBType.equals("oracle")) {

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element jdbcDriverElement = document.createElement("jdbcDriver");
                    setAttribute(jdbcDriverElement, "libraryRef", oracleLibId);
                    dataSourceElement.appendChild(jdbcDriverElement);
                }

                dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
                {
                    Element propertiesElement = document.createElement("properties.oracle");
                    setAttribute(propertiesElement, "driverType", "thin");
                    setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                    setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                    setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                    setAttribute(propertiesElement, "user", ralsalorUserName);
                    setAttribute(propertiesElement, "password", ralsalorUserPassword);
                    dataSourceElement.appendChild(propertiesElement);
                }

            }
            dataSourceElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(dataSourceElement);
        }

        // Appcenter DataSource element

        list.add(document.createTextNode("\n\n" + indentation));
        list.add(document.createComment(" Declare the " + appcenterDescription + " database. "));
        list.add(document.createTextNode("\n" + indentation));
        {
            // The third data source is always the embedded kind and does not depend on any
            // database type argument. It references derbyLibId and sets only databaseName.
            Element dataSourceElement = document.createElement("dataSource");
            setAttribute(dataSourceElement, "id", "AppCenterDS");
            setAttribute(dataSourceElement, "jndiName", appcenterJNDIName);

            dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            {
                Element jdbcDriverElement = document.createElement("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", derbyLibId);
                dataSourceElement.appendChild(jdbcDriverElement);
            }

            dataSourceElement.appendChild(document.createTextNode("\n" + indentation + INDENT));
            {
                Element propertiesElement = document.createElement("properties.derby.embedded");
                setAttribute(propertiesElement, "databaseName", appcenterDBInstance);
                dataSourceElement.appendChild(propertiesElement);
            }

            dataSourceElement.appendChild(document.createTextNode("\n" + indentation));
            list.add(dataSourceElement);
        }

        // Final whitespace before the end marker: a blank line and one indent.
        list.add(document.createTextNode("\n\n" + indentation));

        // Inserting every node before the kept end marker preserves list order, as in the feature
        // section.
        if (insertionPoint != null) {
            for (Node n : list) {
                serverElement.insertBefore(n, insertionPoint);
            }
        }
        else {
            for (Node n : list) {
                serverElement.appendChild(n);
            }
        }

        // Only a new block needs an end marker here. The trailing blank line comes before the
        // closing server tag.
        if (insertionPoint == null) {
            serverElement.appendChild(document.createComment(END_COMMENT));
            serverElement.appendChild(document.createTextNode("\n\n"));
        }
    }

    /**
     * Thin wrapper over Element.setAttribute, which creates the attribute or replaces an existing
     * value. Every attribute write in this class goes through it.
     */
    private static void setAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
    }
}
