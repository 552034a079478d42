/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pentaho.di.core.exception.KettleXMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLHandler {
    public static String addTagValue(String tag, String value) {
        if (value == null) {
            return "<" + tag + "/>" + System.lineSeparator();
        }
        return "<" + tag + ">" + escape(value) + "</" + tag + ">" + System.lineSeparator();
    }

    public static String addTagValue(String tag, boolean value) {
        return addTagValue(tag, value ? "Y" : "N");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static Document loadXMLString(String xml) throws KettleXMLException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e) {
            throw new KettleXMLException("Unable to read XML", e);
        }
    }

    /** The first child element with this tag, or null. */
    public static Node getSubNode(Node node, String tag) {
        return getSubNodeByNr(node, tag, 0);
    }

    public static Node getSubNodeByNr(Node node, String tag, int nr) {
        if (node == null) {
            return null;
        }
        NodeList children = node.getChildNodes();
        int count = 0;
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName()) && count++ == nr) {
                return child;
            }
        }
        return null;
    }

    public static int countNodes(Node node, String tag) {
        int count = 0;
        while (getSubNodeByNr(node, tag, count) != null) {
            count++;
        }
        return count;
    }

    /** The text of the first child element with this tag; null when it is missing or empty. */
    public static String getTagValue(Node node, String tag) {
        // Tag names match case-sensitively in this stub, while Kettle's XMLHandler.getTagValue
        // compares them with equalsIgnoreCase.
        Node child = getSubNode(node, tag);
        if (child == null || child.getTextContent().isEmpty()) {
            return null;
        }
        return child.getTextContent();
    }
}
