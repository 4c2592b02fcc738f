/*
 * Rewrites the server configuration XML file named by the first argument, in place: "install" mode
 * adds installer-managed configuration and "uninstall" mode takes it out again. Each managed
 * region is bracketed by a pair of marker comments. Feature elements sit inside featureManager, a
 * tcpOptions element inside each httpEndpoint, and applications, registry, libraries and data
 * sources directly under server. On a repeat install the old content between a marker pair is
 * removed and fresh content goes in before the end marker, so entries do not pile up. Uninstall
 * removes each marker pair together with what it encloses.
 */
package com.ibm.ralsalor.install.helper;

import com.ibm.ralsalor.install.common.Util;

import de.pdark.decentxml.Attribute;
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
import java.util.HashSet;
import java.util.List;

/**
 * All methods are static and share no mutable state; they work only through the parsed Document
 * that main passes to each of them in turn.
 */
public class WASLibertyAugmentServerXML {

    /**
     * Unit of indentation for generated nodes: features and tcpOptions sit at two units, the
     * server-level block at one, and nested children add one unit per level.
     */
    private final static String INDENT = "    ";
    /**
     * Marker texts are compared with Comment.getText() by exact equality, leading and trailing
     * spaces included. Changing any of these strings means blocks written by an earlier install
     * are no longer recognized, and a second copy would be appended. The features pair brackets
     * content inside featureManager.
     */
    private final static String BEGIN_FEATURES_COMMENT = " Begin of features added by IBM Ralsalor installer. ";
    private final static String END_FEATURES_COMMENT = " End of features added by IBM Ralsalor installer. ";
    /**
     * Brackets the tcpOptions element the installer adds inside an httpEndpoint element.
     */
    private final static String BEGIN_TCPOPTIONS_COMMENT = " Begin of options added by IBM Ralsalor installer. ";
    private final static String END_TCPOPTIONS_COMMENT = " End of options added by IBM Ralsalor installer. ";
    /**
     * Brackets the whole server-level block of applications, registry, libraries and data sources;
     * augmentWebContainerElements also reads this pair to skip the webContainer inside it.
     */
    private final static String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";
    private final static String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";

    /**
     * Expects args[0] to be the file path and args[1] the mode. args[2] through args[35] are the
     * positional values handed to addApplicationAndDataSourceElements, and args[36] onward are
     * feature names. Exits with 1 if parsing fails, 2 if writing fails and 0 otherwise. A mode
     * other than install or uninstall leaves the tree unchanged but still writes the file back.
     */
    public static void main(String[] args) {
        String filename = args[0];
        // Every argument after the file path loses its first character before use, the mode
        // included, so the mode comparison and all values below see the shortened strings. An
        // empty argument here makes substring(1) throw StringIndexOutOfBoundsException.
        for (int i = 1; i < args.length; i++) {
            args[i] = args[i].substring(1);
        }

        Document document = null;
        try {
            // decentxml keeps whitespace and comments as nodes of the tree, which is why the
            // methods below insert explicit Text nodes for every line break and indentation they
            // want in the output.
            document = XMLParser.parse(new File(filename));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        String mode = args[1];
        if (mode.equals("install")) {
            // Indexes 0 to 35 hold the file path, the mode and the 34 values passed below, so
            // feature names start at index 36. With 40 arguments, features holds args[36] to
            // args[39]. With fewer than 36 arguments, the array size is negative and
            // NegativeArraySizeException ends the run.
            int initialArgsCount = 36;
            String[] features = new String[args.length - initialArgsCount];
            System.arraycopy(args, initialArgsCount, features, 0, args.length - initialArgsCount);
            addFeatureElements(document, features);
            augmentHttpEndpointElements(document);
            // Must run before addApplicationAndDataSourceElements, because its negated result is
            // the last argument of that call. It decides whether the rebuilt block gets its own
            // webContainer element.
            boolean foundWebContainerElement = augmentWebContainerElements(document);
            // Arguments 16, 28 and 33 are the passwords of the two databases and of the registry
            // admin user. They pass through Util.clear, and its result is what ends up in the
            // file; all other values are written as given.
            addApplicationAndDataSourceElements(document, args[2], args[3], args[4], args[5], args[6], args[7], args[8],
                    args[9], args[10], args[11], args[12], args[13], args[14], args[15], Util.clear(args[16]),
                    args[17], args[18], args[19], args[20], args[21], args[22], args[23], args[24],
                    args[25], args[26], args[27], Util.clear(args[28]), args[29], args[30], args[31],
                    args[32], Util.clear(args[33]), args[34], args[35], !foundWebContainerElement);
        } else if (mode.equals("uninstall")) {
            // Uninstall removes the marker blocks; a file without markers keeps its content,
            // because each step returns when the server element or an ordered marker pair is
            // missing. Host attributes set outside the blocks at install time are not reverted.
            removeFeatureElements(document);
            cutdownHttpEndpointElements(document);
            cutdownWebContainerElements(document);
            removeApplicationAndDataSourceElements(document);
        }
        
        // When the file declares an encoding, that encoding is used for writing too. Otherwise the
        // output is written as UTF-8, and a declaration is added only when the text holds a
        // character at or above 128, since pure ASCII bytes read the same as UTF-8. Example: a
        // document containing "é" gets setEncoding("UTF-8"); one with only ASCII text is written
        // without calling setEncoding.
        String encoding = document.getEncoding();
        if (encoding == null) {
            encoding = "UTF-8";
            String documentString = document.toString();
            boolean isAllASCII = true;
            // The direction of the scan does not matter; it stops at the first non-ASCII character
            // it meets.
            for (int i = documentString.length() - 1; i >= 0; i--) {
                if (documentString.charAt(i) >= 128) {
                    isAllASCII = false;
                    break;
                }
            }
            if (!isAllASCII) {
                document.setEncoding(encoding);
            }
        }
        
        try {
            // The same path that was parsed is opened for writing, so the file is replaced by the
            // serialized tree.
            BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(filename));
            try {
                // document.toString() serializes the whole tree, and the writer encodes it with
                // the encoding chosen above; closing the writer flushes it.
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
     * Adds a feature element for each requested name that featureManager does not already list,
     * creating server and featureManager when absent. New features go between the features
     * markers. On a repeat install the old contents between the markers are dropped first, so a
     * name that was only in the old block counts as missing and is written again. Example: with
     * features a and b outside the block and a request for a and c, only c is added.
     */
    private static void addFeatureElements(Document document, String[] neededFeatures) {
        // Only the first top-level element named server is used; comments and other top-level
        // nodes are passed over.
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        // A document without a server element gets one appended at top level; the later methods
        // find this same element through their own search.
        if (serverElement == null) {
            serverElement = new Element("server");
            document.addNode(serverElement);
        }

        // Only the first featureManager child counts; features in any other featureManager are
        // neither checked nor changed.
        Element featureManagerElement = null;
        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Element && ("featureManager").equals(((Element)serverChild).getName())) {
                featureManagerElement = (Element)serverChild;
                break;
            }
        }
        // A new featureManager is appended as the last child of server, with no whitespace nodes
        // around it.
        if (featureManagerElement == null) {
            featureManagerElement = new Element("featureManager");
            serverElement.addNode(featureManagerElement);
        }
        
        // Both indexes keep the last matching comment. A block is reused only when a begin marker
        // comes before an end marker; otherwise, for example with a lone end marker, a fresh
        // marker pair is appended.
        int beginIndex = -1;
        int endIndex = -1;
        List<Node> featureManagerChildren = featureManagerElement.getNodes();
        int featureManagerChildrenCount = featureManagerChildren.size();
        for (int i = 0; i < featureManagerChildrenCount; i++) {
            Node featureManagerChild = featureManagerChildren.get(i);
            if (featureManagerChild instanceof Comment) {
                if ((BEGIN_FEATURES_COMMENT).equals(((Comment)featureManagerChild).getText())) {
                    beginIndex = i;
                }
                if ((END_FEATURES_COMMENT).equals(((Comment)featureManagerChild).getText())) {
                    endIndex = i;
                }
            }
        }
        Node insertionPoint = null;
        // Nodes strictly between the markers are removed from the highest index down, so the lower
        // indexes stay valid while the list shrinks. Example: children [text, begin, text,
        // feature, text, end] give begin 1 and end 5; indexes 4, 3 and 2 are removed and the end
        // marker moves to index 2. The end marker node itself is kept as the insertion point.
        if (beginIndex >= 0 && endIndex > beginIndex) {
            insertionPoint = featureManagerElement.getNodes().get(endIndex);
            for (int i = endIndex - 1; i > beginIndex; i--) {
                featureManagerElement.removeNode(i);
            }
        }

        // Collected after the old block is cleared, so only features outside the installer's
        // markers count as present. Names are trimmed, and feature elements with empty or blank
        // text are ignored.
        HashSet<String> foundFeatures = new HashSet<String>();
        List<Node> currentFeatureManagerChildren = featureManagerElement.getNodes();
        int currentFeatureManagerChildrenCount = currentFeatureManagerChildren.size();
        for (int i = 0; i < currentFeatureManagerChildrenCount; i++) {
            Node featureManagerChild = currentFeatureManagerChildren.get(i);
            if (featureManagerChild instanceof Element && ("feature").equals(((Element)featureManagerChild).getName())) {
                String featureName = ((Element)featureManagerChild).getText().trim();
                if (!featureName.isEmpty()) {
                    foundFeatures.add(featureName);
                }
            }
        }
        
        int notFoundFeatures = 0;
        for (String feature : neededFeatures) {
            if (!foundFeatures.contains(feature)) {
                notFoundFeatures++;
            }
        }
        // Nothing missing means nothing is inserted. If a marker pair was found, it has already
        // been emptied above, so it stays in the file with nothing between its markers.
        if (notFoundFeatures == 0) {
            return;
        }

        String indentation = INDENT + INDENT;
        // Without a reusable block, a new begin marker is appended after the current last child,
        // on its own line at eight spaces.
        if (insertionPoint == null) {
            featureManagerElement.addNode(new Text("\n" + indentation));
            featureManagerElement.addNode(new Comment(BEGIN_FEATURES_COMMENT));
        }
        // The list starts with a line break and every feature is followed by one, so each feature
        // lands on its own indented line and the end marker lands on the line after the last one.
        // A name listed twice in the arguments is added twice, because foundFeatures is not
        // updated in this loop.
        ArrayList<Node> list = new ArrayList<Node>();
        list.add(new Text("\n" + indentation));
        for (String feature : neededFeatures) {
            if (!foundFeatures.contains(feature)) {
                Element featureElement = new Element("feature");
                featureElement.addNode(new Text(feature));
                list.add(featureElement);
                list.add(new Text("\n" + indentation));
            }
        }
        if (insertionPoint != null) {
            // The end marker's index is looked up again after the removals. Each node then goes in
            // at consecutive positions, which places the whole list, in order, before the end
            // marker.
            int insertionIndex = featureManagerElement.nodeIndexOf(insertionPoint);
            for (int i = 0; i < list.size(); i++) {
                featureManagerElement.addNode(insertionIndex + i, list.get(i));
            }
        } else {
            for (Node n : list) {
                featureManagerElement.addNode(n);
            }
        }
        // After the new end marker, a blank line and four spaces come before the closing
        // featureManager tag.
        if (insertionPoint == null) {
            featureManagerElement.addNode(new Comment(END_FEATURES_COMMENT));
            featureManagerElement.addNode(new Text("\n\n" + INDENT));
        }
    }

    /**
     * Removes both feature markers and every node between them, leaving whitespace outside the
     * markers in place. Without a server element, a featureManager or an ordered marker pair, the
     * document is left untouched.
     */
    private static void removeFeatureElements(Document document) {
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            return;
        }

        Element featureManagerElement = null;
        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Element && ("featureManager").equals(((Element)serverChild).getName())) {
                featureManagerElement = (Element)serverChild;
                break;
            }
        }
        if (featureManagerElement == null) {
            return;
        }
        
        int beginIndex = -1;
        int endIndex = -1;
        List<Node> featureManagerChildren = featureManagerElement.getNodes();
        int featureManagerChildrenCount = featureManagerChildren.size();
        for (int i = 0; i < featureManagerChildrenCount; i++) {
            Node featureManagerChild = featureManagerChildren.get(i);
            if (featureManagerChild instanceof Comment) {
                if ((BEGIN_FEATURES_COMMENT).equals(((Comment)featureManagerChild).getText())) {
                    beginIndex = i;
                }
                if ((END_FEATURES_COMMENT).equals(((Comment)featureManagerChild).getText())) {
                    endIndex = i;
                }
            }
        }
        if (beginIndex >= 0 && endIndex > beginIndex) {
            // Removal runs from the end marker down to the begin marker inclusive. Example: begin
            // 1 and end 5 remove indexes 5, 4, 3, 2 and 1, so [text, begin, text, feature, text,
            // end, text] becomes [text, text].
            for (int i = endIndex; i >= beginIndex; i--) {
                featureManagerElement.removeNode(i);
            }
        }
    }

    /**
     * For every httpEndpoint child of server, forces host to "*" and makes sure a tcpOptions child
     * with a soReuseAddr attribute exists. The check looks at every tcpOptions child, including
     * one inside the installer's own markers. So a repeat install finds the one it wrote earlier
     * and leaves that block as it is.
     */
    private static void augmentHttpEndpointElements(Document document) {
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = new Element("server");
            document.addNode(serverElement);
        }

        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Element && ("httpEndpoint").equals(((Element)serverChild).getName())) {
                Element httpEndpointElement = (Element)serverChild;
                // A missing host attribute, or any value other than "*", is replaced; an existing
                // "*" is not written again.
                Attribute hostAttribute = httpEndpointElement.getAttribute("host");
                if (hostAttribute == null || !hostAttribute.getValue().equals("*")) {
                    setAttribute(httpEndpointElement, "host", "*");
                }
                // Any value of soReuseAddr counts, so an endpoint whose tcpOptions already has
                // soReuseAddr="false" keeps it and gets no installer block.
                boolean hasTcpOptionsSoReuseAddr = false;
                List<Node> httpEndpointChildren = httpEndpointElement.getNodes();
                int httpEndpointChildrenCount = httpEndpointChildren.size();
                for (int j = 0; j < httpEndpointChildrenCount; j++) {
                    Node httpEndpointChild = httpEndpointChildren.get(j);
                    if (httpEndpointChild instanceof Element && ("tcpOptions").equals(((Element)httpEndpointChild).getName())) {
                        if (((Element)httpEndpointChild).getAttribute("soReuseAddr") != null) {
                            hasTcpOptionsSoReuseAddr = true;
                        }
                    }
                }
                // Only when no such tcpOptions exists is an installer block cleared or created. An
                // ordered marker pair without soReuseAddr inside it is emptied and refilled.
                if (!hasTcpOptionsSoReuseAddr) {
                    int beginIndex = -1;
                    int endIndex = -1;
                    List<Node> httpEndpointChildrenForOptions = httpEndpointElement.getNodes();
                    int httpEndpointChildrenForOptionsCount = httpEndpointChildrenForOptions.size();
                    for (int j = 0; j < httpEndpointChildrenForOptionsCount; j++) {
                        Node httpEndpointChild = httpEndpointChildrenForOptions.get(j);
                        if (httpEndpointChild instanceof Comment) {
                            if ((BEGIN_TCPOPTIONS_COMMENT).equals(((Comment)httpEndpointChild).getText())) {
                                beginIndex = j;
                            }
                            if ((END_TCPOPTIONS_COMMENT).equals(((Comment)httpEndpointChild).getText())) {
                                endIndex = j;
                            }
                        }
                    }
                    Node insertionPoint = null;
                    if (beginIndex >= 0 && endIndex > beginIndex) {
                        insertionPoint = httpEndpointElement.getNodes().get(endIndex);
                        for (int j = endIndex - 1; j > beginIndex; j--) {
                            httpEndpointElement.removeNode(j);
                        }
                    }
                    String indentation = INDENT + INDENT;
                    if (insertionPoint == null) {
                        // An endpoint with no children gets an extra line-break text node first,
                        // ahead of the indented begin marker.
                        if (httpEndpointElement.getNodes().size() == 0) {
                            httpEndpointElement.addNode(new Text("\n"));
                        }
                        httpEndpointElement.addNode(new Text("\n" + indentation));
                        httpEndpointElement.addNode(new Comment(BEGIN_TCPOPTIONS_COMMENT));
                    }
                    // Unlike the feature block, this list always holds a single tcpOptions element
                    // with soReuseAddr="true", framed by line breaks at eight spaces.
                    ArrayList<Node> list = new ArrayList<Node>();
                    list.add(new Text("\n" + indentation));
                    Element tcpOptionsElement = new Element("tcpOptions");
                    setAttribute(tcpOptionsElement, "soReuseAddr", "true");
                    list.add(tcpOptionsElement);
                    list.add(new Text("\n" + indentation));
                    if (insertionPoint != null) {
                        int insertionIndex = httpEndpointElement.nodeIndexOf(insertionPoint);
                        for (int j = 0; j < list.size(); j++) {
                            httpEndpointElement.addNode(insertionIndex + j, list.get(j));
                        }
                    } else {
                        for (Node n : list) {
                            httpEndpointElement.addNode(n);
                        }
                    }
                    // The closing text leaves a blank line and four spaces before the endpoint's
                    // closing tag.
                    if (insertionPoint == null) {
                        httpEndpointElement.addNode(new Comment(END_TCPOPTIONS_COMMENT));
                        httpEndpointElement.addNode(new Text("\n\n" + INDENT));
                    }
                }
            }
        }
    }

    /**
     * Removes the tcpOptions marker block, markers included, from each httpEndpoint child of
     * server; endpoints without an ordered marker pair are skipped. The host value set at install
     * time is not restored.
     */
    private static void cutdownHttpEndpointElements(Document document) {
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            return;
        }
        
        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Element && ("httpEndpoint").equals(((Element)serverChild).getName())) {
                Element httpEndpointElement = (Element)serverChild;
                // Marker indexes are searched again for each endpoint, and removal happens only
                // within that endpoint, so one endpoint's block never shifts indexes in another.
                int beginIndex = -1;
                int endIndex = -1;
                List<Node> httpEndpointChildren = httpEndpointElement.getNodes();
                int httpEndpointChildrenCount = httpEndpointChildren.size();
                for (int j = 0; j < httpEndpointChildrenCount; j++) {
                    Node httpEndpointChild = httpEndpointChildren.get(j);
                    if (httpEndpointChild instanceof Comment) {
                        if ((BEGIN_TCPOPTIONS_COMMENT).equals(((Comment)httpEndpointChild).getText())) {
                            beginIndex = j;
                        }
                        if ((END_TCPOPTIONS_COMMENT).equals(((Comment)httpEndpointChild).getText())) {
                            endIndex = j;
                        }
                    }
                }
                if (beginIndex >= 0 && endIndex > beginIndex) {
                    for (int j = endIndex; j >= beginIndex; j--) {
                        httpEndpointElement.removeNode(j);
                    }
                }
            }
        }
    }

    private static boolean augmentWebContainerElements(Document document) {
        /*
         * Sets invokeFlushAfterService="false" on every existing webContainer
         * element outside the installer's block. Returns true if at least one
         * such element was found.
         */
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = new Element("server");
            document.addNode(serverElement);
        }

        // Stays false when there are no webContainer elements, or when the only ones sit inside
        // the old configuration block.
        boolean done = false;
        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        // A webContainer inside the block of a previous install does not count: that block is
        // rebuilt, and only the rebuilt block's own webContainer then keeps the setting.
        int beginIndex = -1;
        int endIndex = -1;
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Comment) {
                if ((BEGIN_COMMENT).equals(((Comment)serverChild).getText())) {
                    beginIndex = i;
                }
                if ((END_COMMENT).equals(((Comment)serverChild).getText())) {
                    endIndex = i;
                }
            }
        }
        // serverChildren and its count are read before any change, and this loop only sets
        // attributes, so the indexes from the marker scan stay valid here.
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            // Children strictly between an ordered marker pair are skipped; the markers themselves
            // are comments, so they never match the name test anyway.
            if (beginIndex >= 0 && endIndex > beginIndex && i > beginIndex && i < endIndex) {
                continue;
            }
            if (serverChild instanceof Element && ("webContainer").equals(((Element)serverChild).getName())) {
                Element webContainerElement = (Element)serverChild;
                Attribute invokeFlushAfterServiceAttribute = webContainerElement.getAttribute("invokeFlushAfterService");
                if (invokeFlushAfterServiceAttribute == null || !invokeFlushAfterServiceAttribute.getValue().equals("false")) {
                    setAttribute(webContainerElement, "invokeFlushAfterService", "false");
                }
                // done is set even when the attribute already held "false", since the element
                // still counts as found.
                done = true;
            }
        }
        return done;
    }

    private static void cutdownWebContainerElements(Document document) {
    }

    /**
     * Builds the whole server-level configuration block as a list of nodes and places it between
     * the configuration markers. An existing pair is emptied first; otherwise a new pair is
     * appended at the end of server. In order, the block holds two application elements, an
     * optional webContainer, a basicRegistry, one library per database type in use, and three
     * dataSource elements.
     */
    private static void addApplicationAndDataSourceElements(Document document,
                                                            String serverDescription,
                                                            String ralsalorWar,
                                                            String ralsalorContext,
                                                            String ralsalorDescription,
                                                            String ralsalorLibraryJar,
                                                            String appcenterWar,
                                                            String appcenterContext,
                                                            String appcenterDescription,
                                                            String derbyLibraryJar,
                                                            String ralsalorDBType,
                                                            String ralsalorDBDriverClass,
                                                            String ralsalorDBHost,
                                                            String ralsalorDBPort,
                                                            String ralsalorUserName,
                                                            String ralsalorUserPassword,
                                                            String ralsalorDBInstance,
                                                            String ralsalorSchema,
                                                            String ralsalorJNDIName,
                                                            String worklightreportsDBInstance,
                                                            String worklightreportsSchema,
                                                            String worklightreportsJNDIName,
                                                            String appcenterDBType,
                                                            String appcenterDBDriverClass,
                                                            String appcenterDBHost,
                                                            String appcenterDBPort,
                                                            String appcenterUserName,
                                                            String appcenterUserPassword,
                                                            String appcenterDBInstance,
                                                            String appcenterSchema,
                                                            String appcenterJNDIName,
                                                            String appcenterAuthAdminUserName,
                                                            String appcenterAuthAdminPassword,
                                                            String appcenterAuthSecurityRole,
                                                            String appcenterAuthGroup,
                                                            boolean insertWebContainerElement) {
        // The application id and name are the last path segment of the context. "/ralsalor" gives
        // "ralsalor", "a/b" gives "b", and a context ending in '/' gives an empty id. A context
        // without '/' is used whole.
        String ralsalorId = ralsalorContext;
        if (ralsalorId.indexOf('/') >= 0) {
            ralsalorId = ralsalorId.substring(ralsalorId.lastIndexOf('/') + 1);
        }
        String appcenterId = appcenterContext;
        if (appcenterId.indexOf('/') >= 0) {
            appcenterId = appcenterId.substring(appcenterId.lastIndexOf('/') + 1);
        }

        // These ids are written both on the library elements and in the jdbcDriver libraryRef
        // attributes below; the two uses must stay equal for a driver to reach its library.
        String derbyLibId = "DerbyLib";
        String db2LibId = "DB2Lib";
        String mysqlLibId = "MySQLLib";
        String oracleLibId = "OracleLib";
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            serverElement = new Element("server");
            document.addNode(serverElement);
        }
        // An empty description leaves any existing description attribute as it is rather than
        // clearing it.
        if (!serverDescription.equals("")) {
            setAttribute(serverElement, "description", serverDescription);
        }
        
        // Marker handling mirrors addFeatureElements: the last occurrence of each marker is used,
        // a block is reused only when begin comes before end, and inner nodes are removed from the
        // top index down.
        int beginIndex = -1;
        int endIndex = -1;
        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Comment) {
                if ((BEGIN_COMMENT).equals(((Comment)serverChild).getText())) {
                    beginIndex = i;
                }
                if ((END_COMMENT).equals(((Comment)serverChild).getText())) {
                    endIndex = i;
                }
            }
        }
        Node insertionPoint = null;
        if (beginIndex >= 0 && endIndex > beginIndex) {
            insertionPoint = serverElement.getNodes().get(endIndex);
            for (int i = endIndex - 1; i > beginIndex; i--) {
                serverElement.removeNode(i);
            }
        }

        // The block lives directly under server, so its top-level nodes use one unit of
        // indentation and nested elements add one unit per level.
        String indentation = INDENT;
        if (insertionPoint == null) {
            serverElement.addNode(new Text("\n" + indentation));
            serverElement.addNode(new Comment(BEGIN_COMMENT));
        }
        // Comment body placed inside a dataSource when its database type is "none". Its
        // continuation lines carry two units of indentation plus five spaces, so they line up
        // under the text of the first line.
        String missingDatabaseConfigurationComment =
                " Add the details of how to connect to the database here.\n" +
                indentation + INDENT +
                "     For reference, see the documentation section \"Configuration elements in the server.xml file\" at\n" +
                indentation + INDENT +
                "     http://pic.dhe.ibm.com/infocenter/wasinfo/beta/index.jsp?topic=/com.ibm.websphere.wlp.nd.doc/autodita/rw4d_metatype_4ic.html ";
        // Nodes are collected first and attached at the end, so one insertion routine serves both
        // the reused-marker case and the fresh-block case.
        ArrayList<Node> list = new ArrayList<Node>();

        // Each entry follows the same pattern: a blank line, a describing comment, a line break,
        // then the element. Whitespace text nodes inside an element place its children one unit
        // deeper and return its closing tag to the element's own level.
        list.add(new Text("\n\n" + indentation));
        list.add(new Comment(" Declare the " + ralsalorDescription + " application. "));
        list.add(new Text("\n" + indentation));
        // The application id and name both come from the derived ralsalorId; the war location and
        // library jar name are taken from the arguments as they are.
        Element applicationElement = new Element("application");
        setAttribute(applicationElement, "id", ralsalorId);
        setAttribute(applicationElement, "name", ralsalorId);
        setAttribute(applicationElement, "location", ralsalorWar);
        setAttribute(applicationElement, "type", "war");
        applicationElement.addNode(new Text("\n" + indentation + INDENT));
        Element classloaderElement = new Element("classloader");
        setAttribute(classloaderElement, "delegation", "parentLast");
        classloaderElement.addNode(new Text("\n" + indentation + INDENT + INDENT));
        Element commonLibraryElement = new Element("commonLibrary");
        commonLibraryElement.addNode(new Text("\n" + indentation + INDENT + INDENT + INDENT));
        Element filesetElement = new Element("fileset");
        // The directory is written literally, with the ${shared.resource.dir} variable in it;
        // includes names the single jar given by the argument.
        setAttribute(filesetElement, "dir", "${shared.resource.dir}/lib");
        setAttribute(filesetElement, "includes", ralsalorLibraryJar);
        commonLibraryElement.addNode(filesetElement);
        commonLibraryElement.addNode(new Text("\n" + indentation + INDENT + INDENT));
        classloaderElement.addNode(commonLibraryElement);
        classloaderElement.addNode(new Text("\n" + indentation + INDENT));
        applicationElement.addNode(classloaderElement);
        applicationElement.addNode(new Text("\n" + indentation));
        list.add(applicationElement);

        list.add(new Text("\n\n" + indentation));
        list.add(new Comment(" Declare the " + appcenterDescription + " application. "));
        list.add(new Text("\n" + indentation));
        Element appcenterApplicationElement = new Element("application");
        setAttribute(appcenterApplicationElement, "id", appcenterId);
        setAttribute(appcenterApplicationElement, "name", appcenterId);
        setAttribute(appcenterApplicationElement, "location", appcenterWar);
        setAttribute(appcenterApplicationElement, "type", "war");
        appcenterApplicationElement.addNode(new Text("\n" + indentation + INDENT));
        // The application-bnd element maps the security role named by appcenterAuthSecurityRole to
        // the group named by appcenterAuthGroup.
        Element applicationBndElement = new Element("application-bnd");
        applicationBndElement.addNode(new Text("\n" + indentation + INDENT + INDENT));
        Element securityRoleElement = new Element("security-role");
        // The same appcenterAuthGroup name is used here and for the basicRegistry group below. So
        // this role maps to the registry group that holds the admin user.
        setAttribute(securityRoleElement, "name", appcenterAuthSecurityRole);
        securityRoleElement.addNode(new Text("\n" + indentation + INDENT + INDENT + INDENT));
        Element groupElement = new Element("group");
        setAttribute(groupElement, "name", appcenterAuthGroup);
        securityRoleElement.addNode(groupElement);
        applicationBndElement.addNode(securityRoleElement);
        // This whitespace is added after the role was attached to application-bnd. The role is the
        // same object, so the text still ends up inside it, before its closing tag.
        securityRoleElement.addNode(new Text("\n" + indentation + INDENT + INDENT));
        applicationBndElement.addNode(new Text("\n" + indentation + INDENT));
        appcenterApplicationElement.addNode(applicationBndElement);
        appcenterApplicationElement.addNode(new Text("\n" + indentation));
        list.add(appcenterApplicationElement);

        // Set when augmentWebContainerElements found no webContainer outside the old block. The
        // new element then carries invokeFlushAfterService="false" itself, so the setting is
        // present either on an existing element or on this one.
        if (insertWebContainerElement) {
            list.add(new Text("\n\n" + indentation));
            list.add(new Comment(" Declare web container custom properties for the " + ralsalorDescription + " application. "));
            list.add(new Text("\n" + indentation));
            Element webContainerElement = new Element("webContainer");
            setAttribute(webContainerElement, "invokeFlushAfterService", "false");
            list.add(webContainerElement);
        }

        list.add(new Text("\n\n" + indentation));
        list.add(new Comment(" Declare the user registry for the " + appcenterDescription + ". "));
        list.add(new Text("\n" + indentation));
        // The registry id and realm are fixed strings. The admin user takes its name and password
        // from the arguments, and the group that lists that user as a member uses the same name as
        // the application binding above.
        Element basicRegistryElement = new Element("basicRegistry");
        setAttribute(basicRegistryElement, "id", "applicationcenter-registry");
        setAttribute(basicRegistryElement, "realm", "ApplicationCenter");
        basicRegistryElement.addNode(new Text("\n" + indentation + INDENT));
        basicRegistryElement.addNode(new Comment(" The user \"" + appcenterAuthAdminUserName + "\" has special privileges within the " + appcenterDescription + ". "));
        basicRegistryElement.addNode(new Text("\n" + indentation + INDENT));
        Element userElement = new Element("user");
        setAttribute(userElement, "name", appcenterAuthAdminUserName);
        setAttribute(userElement, "password", appcenterAuthAdminPassword);
        basicRegistryElement.addNode(userElement);
        basicRegistryElement.addNode(new Text("\n" + indentation + INDENT));
        basicRegistryElement.addNode(new Comment(" The other users have normal privileges. "));
        basicRegistryElement.addNode(new Text("\n" + indentation + INDENT));
        // The registry always contains a user "demo" with password "demo". It is not a member of
        // appcenterAuthGroup, so it has normal privileges, as the comment above says.
        Element demoUserElement = new Element("user");
        setAttribute(demoUserElement, "name", "demo");
        setAttribute(demoUserElement, "password", "demo");
        basicRegistryElement.addNode(demoUserElement);
        basicRegistryElement.addNode(new Text("\n" + indentation + INDENT));
        Element registryGroupElement = new Element("group");
        setAttribute(registryGroupElement, "name", appcenterAuthGroup);
        registryGroupElement.addNode(new Text("\n" + indentation + INDENT + INDENT));
        Element memberElement = new Element("member");
        setAttribute(memberElement, "name", appcenterAuthAdminUserName);
        registryGroupElement.addNode(memberElement);
        registryGroupElement.addNode(new Text("\n" + indentation + INDENT));
        basicRegistryElement.addNode(registryGroupElement);
        basicRegistryElement.addNode(new Text("\n" + indentation));
        list.add(basicRegistryElement);

        // One library element per database type used by either application; when both use the same
        // type, a single element serves both. A type of "none", or any value not listed, adds no
        // library.
        if (ralsalorDBType.equals("derby") ||
                appcenterDBType.equals("derby")) {
            list.add(new Text("\n\n" + indentation));
            list.add(new Comment(" Declare the jar file for Derby with the \"embedded\" deployment option. "));
            list.add(new Text("\n" + indentation));
            Element libraryElement = new Element("library");
            setAttribute(libraryElement, "id", derbyLibId);
            libraryElement.addNode(new Text("\n" + indentation + INDENT));
            Element libraryFilesetElement = new Element("fileset");
            setAttribute(libraryFilesetElement, "dir", "${shared.resource.dir}/derby");
            setAttribute(libraryFilesetElement, "includes", derbyLibraryJar);
            libraryElement.addNode(libraryFilesetElement);
            libraryElement.addNode(new Text("\n" + indentation));
            list.add(libraryElement);
        }

        // The Derby library includes only the jar named by derbyLibraryJar, while the DB2, MySQL
        // and Oracle libraries include every jar in their directory.
        if (ralsalorDBType.equals("db2") ||
                appcenterDBType.equals("db2")) {
            list.add(new Text("\n\n" + indentation));
            list.add(new Comment(" Declare the jar files for DB2 access through JDBC. "));
            list.add(new Text("\n" + indentation));
            Element libraryElement = new Element("library");
            setAttribute(libraryElement, "id", db2LibId);
            libraryElement.addNode(new Text("\n" + indentation + INDENT));
            Element libraryFilesetElement = new Element("fileset");
            setAttribute(libraryFilesetElement, "dir", "${shared.resource.dir}/db2");
            setAttribute(libraryFilesetElement, "includes", "*.jar");
            libraryElement.addNode(libraryFilesetElement);
            libraryElement.addNode(new Text("\n" + indentation));
            list.add(libraryElement);
        }

        if (ralsalorDBType.equals("mysql") ||
                appcenterDBType.equals("mysql")) {
            list.add(new Text("\n\n" + indentation));
            list.add(new Comment(" Declare the jar files for MySQL access through JDBC. "));
            list.add(new Text("\n" + indentation));
            Element libraryElement = new Element("library");
            setAttribute(libraryElement, "id", mysqlLibId);
            libraryElement.addNode(new Text("\n" + indentation + INDENT));
            Element libraryFilesetElement = new Element("fileset");
            setAttribute(libraryFilesetElement, "dir", "${shared.resource.dir}/mysql");
            setAttribute(libraryFilesetElement, "includes", "*.jar");
            libraryElement.addNode(libraryFilesetElement);
            libraryElement.addNode(new Text("\n" + indentation));
            list.add(libraryElement);
        }

        if (ralsalorDBType.equals("oracle") ||
                appcenterDBType.equals("oracle")) {
            list.add(new Text("\n\n" + indentation));
            list.add(new Comment(" Declare the jar files for Oracle access through JDBC. "));
            list.add(new Text("\n" + indentation));
            Element libraryElement = new Element("library");
            setAttribute(libraryElement, "id", oracleLibId);
            libraryElement.addNode(new Text("\n" + indentation + INDENT));
            Element libraryFilesetElement = new Element("fileset");
            setAttribute(libraryFilesetElement, "dir", "${shared.resource.dir}/oracle");
            setAttribute(libraryFilesetElement, "includes", "*.jar");
            libraryElement.addNode(libraryFilesetElement);
            libraryElement.addNode(new Text("\n" + indentation));
            list.add(libraryElement);
        }

        // The comment text spans several lines; each continuation line starts with the block
        // indentation plus five spaces.
        list.add(new Text("\n\n" + indentation));
        list.add(new Comment(" Declare the " + ralsalorDescription + " database. Used through property wl.db.jndi.name.\n" +
                indentation + "     If you change this declaration to refer to a different kind of data base,\n" +
                indentation + "     you have to update the property wl.db.type in the file ralsalor.properties\n" +
                indentation + "     inside the file ralsalor.war. "));
        list.add(new Text("\n" + indentation));
        // The main data source always has the id RalsalorDS and the JNDI name from the arguments;
        // its content depends on ralsalorDBType.
        Element dataSourceElement = new Element("dataSource");
        setAttribute(dataSourceElement, "id", "RalsalorDS");
        setAttribute(dataSourceElement, "jndiName", ralsalorJNDIName);
        // "none" gives a placeholder comment instead of driver settings. A type that matches none
        // of the branches below leaves the dataSource with only its id, jndiName and closing
        // whitespace.
        if (ralsalorDBType.equals("none")) {
            dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
            dataSourceElement.addNode(new Comment(missingDatabaseConfigurationComment));
        } else {
            if (ralsalorDBType.equals("derby")) {
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", derbyLibId);
                dataSourceElement.addNode(jdbcDriverElement);
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.derby.embedded");
                setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                // For embedded Derby, the schema argument is written as the user attribute, and no
                // host, port or password is used.
                setAttribute(propertiesElement, "user", ralsalorSchema);
                dataSourceElement.addNode(propertiesElement);
            } else if (ralsalorDBType.equals("db2")) {
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", db2LibId);
                dataSourceElement.addNode(jdbcDriverElement);
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.db2.jcc");
                setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                setAttribute(propertiesElement, "user", ralsalorUserName);
                setAttribute(propertiesElement, "password", ralsalorUserPassword);
                // currentSchema is written only for DB2 and only when the schema is non-empty; the
                // MySQL and Oracle branches write no schema attribute.
                if (!ralsalorSchema.equals("")) {
                    setAttribute(propertiesElement, "currentSchema", ralsalorSchema);
                }
                dataSourceElement.addNode(propertiesElement);
            } else if (ralsalorDBType.equals("mysql")) {
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", mysqlLibId);
                dataSourceElement.addNode(jdbcDriverElement);
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                // MySQL uses the generic properties element, while DB2 and Oracle use their own
                // element names, and Oracle adds driverType="thin".
                Element propertiesElement = new Element("properties");
                setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                setAttribute(propertiesElement, "user", ralsalorUserName);
                setAttribute(propertiesElement, "password", ralsalorUserPassword);
                dataSourceElement.addNode(propertiesElement);
            } else if (ralsalorDBType.equals("oracle")) {
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", oracleLibId);
                dataSourceElement.addNode(jdbcDriverElement);
                dataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.oracle");
                setAttribute(propertiesElement, "driverType", "thin");
                setAttribute(propertiesElement, "databaseName", ralsalorDBInstance);
                setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                setAttribute(propertiesElement, "user", ralsalorUserName);
                setAttribute(propertiesElement, "password", ralsalorUserPassword);
                dataSourceElement.addNode(propertiesElement);
            }
        }
        // Added after every branch, so the closing tag always returns to the block's indentation.
        dataSourceElement.addNode(new Text("\n" + indentation));
        list.add(dataSourceElement);

        list.add(new Text("\n\n" + indentation));
        list.add(new Comment(" Declare the " + ralsalorDescription + " Reports database. Used through property wl.reports.db.jndi.name.\n" +
                indentation + "     If you change this declaration to refer to a different kind of data base,\n" +
                indentation + "     you have to update the property wl.reports.db.type in the file ralsalor.properties\n" +
                indentation + "     inside the file ralsalor.war. "));
        list.add(new Text("\n" + indentation));
        Element reportsDataSourceElement = new Element("dataSource");
        setAttribute(reportsDataSourceElement, "id", "RalsalorReportsDS");
        setAttribute(reportsDataSourceElement, "jndiName", worklightreportsJNDIName);
        // The reports data source follows ralsalorDBType and reuses its host, port, user name and
        // password. Only the instance and schema are its own.
        if (ralsalorDBType.equals("none")) {
            reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
            reportsDataSourceElement.addNode(new Comment(missingDatabaseConfigurationComment));
        } else {
            if (ralsalorDBType.equals("derby")) {
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", derbyLibId);
                reportsDataSourceElement.addNode(jdbcDriverElement);
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.derby.embedded");
                setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                setAttribute(propertiesElement, "user", worklightreportsSchema);
                reportsDataSourceElement.addNode(propertiesElement);
            } else if (ralsalorDBType.equals("db2")) {
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", db2LibId);
                reportsDataSourceElement.addNode(jdbcDriverElement);
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.db2.jcc");
                setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                setAttribute(propertiesElement, "user", ralsalorUserName);
                setAttribute(propertiesElement, "password", ralsalorUserPassword);
                if (!worklightreportsSchema.equals("")) {
                    setAttribute(propertiesElement, "currentSchema", worklightreportsSchema);
                }
                reportsDataSourceElement.addNode(propertiesElement);
            } else if (ralsalorDBType.equals("mysql")) {
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", mysqlLibId);
                reportsDataSourceElement.addNode(jdbcDriverElement);
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties");
                setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                setAttribute(propertiesElement, "user", ralsalorUserName);
                setAttribute(propertiesElement, "password", ralsalorUserPassword);
                reportsDataSourceElement.addNode(propertiesElement);
            } else if (ralsalorDBType.equals("oracle")) {
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", oracleLibId);
                reportsDataSourceElement.addNode(jdbcDriverElement);
                reportsDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.oracle");
                setAttribute(propertiesElement, "driverType", "thin");
                setAttribute(propertiesElement, "databaseName", worklightreportsDBInstance);
                setAttribute(propertiesElement, "serverName", ralsalorDBHost);
                setAttribute(propertiesElement, "portNumber", ralsalorDBPort);
                setAttribute(propertiesElement, "user", ralsalorUserName);
                setAttribute(propertiesElement, "password", ralsalorUserPassword);
                reportsDataSourceElement.addNode(propertiesElement);
            }
        }
        reportsDataSourceElement.addNode(new Text("\n" + indentation));
        list.add(reportsDataSourceElement);

        // The application center data source has its own type, host, port, credentials, instance
        // and schema, independent of the two data sources above; "none" again gives the
        // placeholder comment.
        list.add(new Text("\n\n" + indentation));
        list.add(new Comment(" Declare the " + appcenterDescription + " database. "));
        list.add(new Text("\n" + indentation));
        Element appcenterDataSourceElement = new Element("dataSource");
        setAttribute(appcenterDataSourceElement, "id", "AppCenterDS");
        setAttribute(appcenterDataSourceElement, "jndiName", appcenterJNDIName);
        if (appcenterDBType.equals("none")) {
            appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
            appcenterDataSourceElement.addNode(new Comment(missingDatabaseConfigurationComment));
        } else {
            if (appcenterDBType.equals("derby")) {
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", derbyLibId);
                appcenterDataSourceElement.addNode(jdbcDriverElement);
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.derby.embedded");
                setAttribute(propertiesElement, "databaseName", appcenterDBInstance);
                setAttribute(propertiesElement, "user", appcenterSchema);
                appcenterDataSourceElement.addNode(propertiesElement);
            } else if (appcenterDBType.equals("db2")) {
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", db2LibId);
                appcenterDataSourceElement.addNode(jdbcDriverElement);
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.db2.jcc");
                setAttribute(propertiesElement, "databaseName", appcenterDBInstance);
                setAttribute(propertiesElement, "serverName", appcenterDBHost);
                setAttribute(propertiesElement, "portNumber", appcenterDBPort);
                setAttribute(propertiesElement, "user", appcenterUserName);
                setAttribute(propertiesElement, "password", appcenterUserPassword);
                if (!appcenterSchema.equals("")) {
                    setAttribute(propertiesElement, "currentSchema", appcenterSchema);
                }
                appcenterDataSourceElement.addNode(propertiesElement);
            } else if (appcenterDBType.equals("mysql")) {
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", mysqlLibId);
                appcenterDataSourceElement.addNode(jdbcDriverElement);
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties");
                setAttribute(propertiesElement, "databaseName", appcenterDBInstance);
                setAttribute(propertiesElement, "serverName", appcenterDBHost);
                setAttribute(propertiesElement, "portNumber", appcenterDBPort);
                setAttribute(propertiesElement, "user", appcenterUserName);
                setAttribute(propertiesElement, "password", appcenterUserPassword);
                appcenterDataSourceElement.addNode(propertiesElement);
            } else if (appcenterDBType.equals("oracle")) {
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element jdbcDriverElement = new Element("jdbcDriver");
                setAttribute(jdbcDriverElement, "libraryRef", oracleLibId);
                appcenterDataSourceElement.addNode(jdbcDriverElement);
                appcenterDataSourceElement.addNode(new Text("\n" + indentation + INDENT));
                Element propertiesElement = new Element("properties.oracle");
                setAttribute(propertiesElement, "driverType", "thin");
                setAttribute(propertiesElement, "databaseName", appcenterDBInstance);
                setAttribute(propertiesElement, "serverName", appcenterDBHost);
                setAttribute(propertiesElement, "portNumber", appcenterDBPort);
                setAttribute(propertiesElement, "user", appcenterUserName);
                setAttribute(propertiesElement, "password", appcenterUserPassword);
                appcenterDataSourceElement.addNode(propertiesElement);
            }
        }
        appcenterDataSourceElement.addNode(new Text("\n" + indentation));
        list.add(appcenterDataSourceElement);

        // Trailing line break after the last data source. When a marker pair is reused, this text
        // separates the last element from the kept end marker.
        list.add(new Text("\n\n" + indentation));
        // The end marker's index is looked up after the removals; inserting at consecutive
        // positions keeps the list order and leaves the end marker after the new content.
        if (insertionPoint != null) {
            int insertionIndex = serverElement.nodeIndexOf(insertionPoint);
            for (int i = 0; i < list.size(); i++) {
                serverElement.addNode(insertionIndex + i, list.get(i));
            }
        } else {
            for (Node n : list) {
                serverElement.addNode(n);
            }
        }
        // For a new block, the end marker is followed by a blank line with no indentation, so the
        // closing server tag starts at column zero.
        if (insertionPoint == null) {
            serverElement.addNode(new Comment(END_COMMENT));
            serverElement.addNode(new Text("\n\n"));
        }
    }

    /**
     * Removes the configuration markers and every node between them from the server element,
     * undoing the server-level block. Text outside the markers, such as the line break before the
     * begin marker, remains.
     */
    private static void removeApplicationAndDataSourceElements(Document document) {
        Element serverElement = null;
        List<Node> toplevelNodes = document.getNodes();
        int toplevelNodesCount = toplevelNodes.size();
        for (int i = 0; i < toplevelNodesCount; i++) {
            Node toplevelNode = toplevelNodes.get(i);
            if (toplevelNode instanceof Element && ("server").equals(((Element)toplevelNode).getName())) {
                serverElement = (Element)toplevelNode;
                break;
            }
        }
        if (serverElement == null) {
            return;
        }
        
        int beginIndex = -1;
        int endIndex = -1;
        List<Node> serverChildren = serverElement.getNodes();
        int serverChildrenCount = serverChildren.size();
        for (int i = 0; i < serverChildrenCount; i++) {
            Node serverChild = serverChildren.get(i);
            if (serverChild instanceof Comment) {
                if ((BEGIN_COMMENT).equals(((Comment)serverChild).getText())) {
                    beginIndex = i;
                }
                if ((END_COMMENT).equals(((Comment)serverChild).getText())) {
                    endIndex = i;
                }
            }
        }
        // A missing or misordered marker pair leaves the server element unchanged.
        if (beginIndex >= 0 && endIndex > beginIndex) {
            for (int i = endIndex; i >= beginIndex; i--) {
                serverElement.removeNode(i);
            }
        }
    }
    
    /**
     * Every attribute write in the class goes through this helper, so a change to how attributes
     * are set needs one edit here.
     */
    private static void setAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
    }

}
