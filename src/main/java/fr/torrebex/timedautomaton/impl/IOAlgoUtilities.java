package fr.torrebex.timedautomaton.impl;

import java.awt.Point;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Helpers shared by the readers and writers of this package.
 */
public class IOAlgoUtilities {

	private static final String TAG_X = "x";
	private static final String TAG_Y = "y";

	/**
	 * The first text child of the node, or null when it has none.
	 */
	public static Node findTextNode(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i) instanceof Text) {
				return list.item(i);
			}
		}
		return null;
	}

	/**
	 * The text of the node's first text child, or an empty string.
	 */
	public static String findText(Node node) {
		Node text = findTextNode(node);
		return text == null || text.getNodeValue() == null ? "" : text.getNodeValue();
	}

	/**
	 * Writes x and y, unless the position is null or (0,0).
	 */
	public static void writePosition(Element ele, Point p) {
		if (p != null && (p.x != 0 || p.y != 0)) {
			ele.setAttribute(TAG_X, Integer.toString(p.x));
			ele.setAttribute(TAG_Y, Integer.toString(p.y));
		}
	}

	/**
	 * Reads x and y, a missing one as 0. A non-numeric one throws NumberFormatException.
	 */
	public static Point readPosition(Node node) {
		Point position = new Point();
		Node attrX = node.getAttributes().getNamedItem(TAG_X);
		if (attrX != null) {
			position.x = Integer.parseInt(attrX.getNodeValue());
		}
		Node attrY = node.getAttributes().getNamedItem(TAG_Y);
		if (attrY != null) {
			position.y = Integer.parseInt(attrY.getNodeValue());
		}
		return position;
	}

	/**
	 * Appends a child element holding text at a position, unless the text is null or empty.
	 */
	public static void appendText(Element parent, String tag, String kind, String text, Point p) {
		if (text == null || text.length() == 0) {
			return;
		}
		Element ele = parent.getOwnerDocument().createElement(tag);
		if (kind != null) {
			ele.setAttribute("kind", kind);
		}
		writePosition(ele, p);
		ele.appendChild(parent.getOwnerDocument().createTextNode(text));
		parent.appendChild(ele);
	}
}
