/*
 * Rewrites a Tomcat context.xml in place so that its top-level Context element holds a JDBC
 * DataSource Resource element placed between fixed begin and end marker comments. main parses the
 * file named by args[0] with external entities and DTDs disabled, and hands args[1] to args[4] to
 * addResourceElementForAppCenter, which edits the DOM. main then serializes each top-level node
 * back over the same file. On a rerun, whatever lies between an existing marker pair is replaced
 * rather than a second block being added. The exit code is 0 on success, 1 on a parse failure and
 * 2 on a serialization or write failure.
 */
package com.ibm.ralsalor.install.helper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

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
 * Augments the specified context.xml for Tomcat with IBM Application
 * Center support.
 * 
 */
public class TomcatAugmentContextXML {
  
  /**
   * The marker text is compared exactly, including its leading and trailing spaces, against the
   * data of comment nodes inside Context; changing it makes later runs miss blocks written earlier
   * and append a new block.
   */
  private static final String BEGIN_COMMENT = " Begin of configuration added by IBM Ralsalor installer. ";
  private static final String END_COMMENT = " End of configuration added by IBM Ralsalor installer. ";
  private static final String INDENT = "    ";

  public static void main(String args[]) {
    // Missing arguments throw ArrayIndexOutOfBoundsException before the file is read.
    String filename = args[0];
    
    /*
     * load context.xml file in DOM parser
     */
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    Document document = null;
    try {
      /*
       * do not resolve external entities or DTDs
       */
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      document = db.parse(filename);
    } catch (Exception e) {
      e.printStackTrace();
      // A parse failure exits before the file is opened for writing, so the file stays as it was.
      System.exit(1);
    }

    /*
     * add the required entries
     */
    addResourceElementForAppCenter(document, args[1], args[2], args[3].substring(1), args[4].substring(1));

    /*
     * write DOM into file
     */
    DOMImplementationLS domls = (DOMImplementationLS) document.getImplementation().getFeature("LS",
    "3.0");
    // Without DOM Load and Save 3.0 support the tool exits with code 2 before the output stream is
    // opened.
    if (domls == null) {
      System.exit(2);
    }
    LSSerializer serializer = domls.createLSSerializer();
    LSOutput output = domls.createLSOutput();
    try {
      // Opening the FileOutputStream truncates the source file, so from here on the parsed DOM is
      // the only copy of its content.
      BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(filename));
      try {
        output.setByteStream(outstream);
        /*
         * write XML preamble manually in order to avoid using serializer for
         * the parent Document node
         */
        outstream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("US-ASCII"));
        // The encoding matches the declaration written by hand above, so the declared and actual
        // encodings agree.
        output.setEncoding("UTF-8");
        /*
         * do not write the XML declaration again
         */
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        /*
         * serialize and write all top-level nodes
         */
        NodeList toplevelNodes = document.getChildNodes();
        int toplevelNodesCount = toplevelNodes.getLength();
        // Each top-level node is written by its own serializer call, and nothing separates them,
        // which is why a newline is added after each comment.
        for (int i=0; i<toplevelNodesCount; i++) {
          Node toplevelNode = toplevelNodes.item(i);
          // A failed write exits with code 2, leaving only the part already written in the file.
          if (!serializer.write(toplevelNode, output)) {
            outstream.close();
            System.exit(2);
          }
          /*
           * write a newline character manually if the toplevel node was a
           * comment.
           */
          if (toplevelNode.getNodeType()==Node.COMMENT_NODE) {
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
   * Finds or creates the Context element and fills or creates the marked block; afterwards the
   * block holds exactly one Resource built from the arguments.
   */
  private static void addResourceElementForAppCenter(Document document, String driverclass, String databaseURL, String username, String password) {

    /*
     * find and use existing Context element
     */
    Element contextElement = null;
    NodeList toplevelNodes = document.getChildNodes();
    int toplevelNodesCount = toplevelNodes.getLength();
    for (int i=0; i<toplevelNodesCount; i++) {
      Node toplevelNode = toplevelNodes.item(i);
      if (toplevelNode instanceof Element) {
        if ("Context".equals(toplevelNode.getNodeName())) {
          contextElement = (Element) toplevelNode;
          break;
        }
      }
    }
    if (contextElement==null) {
      /*
       * create a new Context element
       */
      contextElement = document.createElement("Context");
      document.appendChild(contextElement);
    }
    
    /*
     * find the currently used section within existing Context element
     */
    int beginIndex = -1;
    int endIndex = -1;
    NodeList contextChildren = contextElement.getChildNodes();
    int contextChildrenCount = contextChildren.getLength();
    // The last occurrence of each marker wins when duplicates exist.
    for (int i=0; i<contextChildrenCount; i++) {
      Node contextChild = contextChildren.item(i);
      if (contextChild.getNodeType()==Node.COMMENT_NODE) {
        if (BEGIN_COMMENT.equals(((Comment) contextChild).getData())) {
          beginIndex = i;
        }
        if (END_COMMENT.equals(((Comment) contextChild).getData())) {
          endIndex = i;
        }
      }
    }
    Node insertionPoint = null;
    // Only a begin marker before an end marker counts. For children [text, begin(1), text,
    // Resource, text, end(5)], indices 4, 3 and 2 are removed and the new nodes go before the end
    // marker. The loop runs backward so that each removal does not shift the indices still to be
    // removed.
    if (beginIndex>=0 && endIndex>beginIndex) {
      insertionPoint = contextElement.getChildNodes().item(endIndex);
      for (int i=endIndex-1; i>beginIndex; i--) {
        contextElement.removeChild(contextElement.getChildNodes().item(i));
      }
    }
    
    /*
     * create Resource element for IBM AppCenter
     */
    String indentation = INDENT;
    // Without a valid marker pair, a fresh indented begin marker opens a new block at the end of
    // Context.
    if (insertionPoint==null) {
      contextElement.appendChild(document.createTextNode(indentation));
      contextElement.appendChild(document.createComment(BEGIN_COMMENT));
    }
    Node whitespace0 = document.createTextNode("\n\n" + indentation);
    Node comment1 = document.createComment(" Define a resource factory for the IBM Application Center. ");
    Node whitespace1 = document.createTextNode("\n" + indentation);
    Element resourceElement = document.createElement("Resource");
    setAttribute(resourceElement, "name", "jdbc/Mobile");
    setAttribute(resourceElement, "auth", "Container");
    setAttribute(resourceElement, "type", "javax.sql.DataSource");
    setAttribute(resourceElement, "username", username);
    setAttribute(resourceElement, "password", password);
    setAttribute(resourceElement, "driverClassName", driverclass);
    setAttribute(resourceElement, "url", databaseURL);
    // The pool limits are fixed values and do not come from the arguments.
    setAttribute(resourceElement, "maxActive", "8");
    setAttribute(resourceElement, "maxIdle", "4");
    setAttribute(resourceElement, "maxWait", "5000");
    Node whitespace2 = document.createTextNode("\n\n" + indentation);
    
    Node list[] = { whitespace0, comment1, whitespace1, resourceElement, whitespace2 };
    if (insertionPoint!=null) {
      for (Node n : list) {
        // Inserting each node directly before the end marker keeps the array order.
        contextElement.insertBefore(n, insertionPoint);
      }
    } else {
      for (Node n : list) {
        contextElement.appendChild(n);
      }

    }
    // The closing marker and trailing blank lines are only needed for a freshly appended block; an
    // existing block keeps its own end marker.
    if (insertionPoint==null) {
      contextElement.appendChild(document.createComment(END_COMMENT));
      contextElement.appendChild(document.createTextNode("\n\n"));
    }
    
  }

  private static void setAttribute(Element element, String name, String value) {
    element.setAttribute(name, value);
  }

}
