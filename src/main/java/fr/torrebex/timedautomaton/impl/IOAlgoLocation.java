/*
 * Converts a location of a timed automaton to and from its location element. generate always
 * writes the id and coordinates, adds a colour only when one is set, writes name and invariant
 * through appendText, and marks urgent or committed locations with an empty child element. parse
 * rebuilds the location through the factory and refuses it on a missing id or any malformed
 * number.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElement;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;

import java.awt.Color;
import java.awt.Point;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * location: attributes id, x, y and color; children name, label kind="invariant", then urgent or
 * committed by type.
 */
public class IOAlgoLocation implements TimedAutomatonDOMElementIOAlgo {

	private static final String TAG_ID = "id";
	private static final String TAG_X = "x";
	private static final String TAG_Y = "y";
	private static final String TAG_COLOR = "color";
	private static final String TAG_NAME = "name";
	private static final String TAG_LABEL = "label";
	private static final String TAG_KIND = "kind";
	private static final String KIND_INVARIANT = "invariant";
	private static final String TAG_URGENT = "urgent";
	private static final String TAG_COMMITTED = "committed";

	@Override
	public Element generate(Document doc, TimedAutomatonDOMVisitor tav,
			TimedAutomatonDOMElement tade) {
		if (doc == null || tav == null || !(tade instanceof Location)) {
			return null;
		}
		Location location = (Location) tade;
		Element eleLocation = doc.createElement(TAG_LOCATION);
		eleLocation.setAttribute(TAG_ID, location.getId());
		// Coordinates are written even when they are 0, unlike label positions, which
		// writePosition drops at (0,0).
		eleLocation.setAttribute(TAG_X, Integer.toString(location.getX()));
		eleLocation.setAttribute(TAG_Y, Integer.toString(location.getY()));
		Color color = location.getColor();
		if (color != null) {
			// Written as lower-case #rrggbb with the alpha channel dropped. For red 255, green
			// 128, blue 0 this gives #ff8000, which Color.decode parses back to the same opaque
			// colour.
			eleLocation.setAttribute(TAG_COLOR,
					String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
		}
		IOAlgoUtilities.appendText(eleLocation, TAG_NAME, null, location.getName(),
				location.getNamePosition());
		IOAlgoUtilities.appendText(eleLocation, TAG_LABEL, KIND_INVARIANT, location.getInvariant(),
				location.getInvariantPosition());
		// A NORMAL location gets neither marker, and parse then never calls setType for it.
		if (location.getType() == Location.Type.URGENT) {
			eleLocation.appendChild(doc.createElement(TAG_URGENT));
		} else if (location.getType() == Location.Type.COMMITED) {
			eleLocation.appendChild(doc.createElement(TAG_COMMITTED));
		}
		return eleLocation;
	}

	@Override
	public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
			TimedAutomatonDOMAlgoFactory algf, TimedAutomatonFactory taf) {
		// A location without id, or with a malformed number or colour, is refused.
		if (node == null || !node.hasAttributes()) {
			return null;
		}
		Node attrId = node.getAttributes().getNamedItem(TAG_ID);
		if (attrId == null) {
			return null;
		}
		Location location = taf.newLocation(attrId.getNodeValue());
		try {
			// Reads the location's own x and y attributes, each 0 when absent.
			Point position = IOAlgoUtilities.readPosition(node);
			location.setX(position.x);
			location.setY(position.y);
			Node attrColor = node.getAttributes().getNamedItem(TAG_COLOR);
			if (attrColor != null) {
				// Color.decode throws NumberFormatException on malformed text, and the catch below
				// turns that into a refused location.
				location.setColor(Color.decode(attrColor.getNodeValue()));
			}
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				// Children are matched by name in any order. A later name or invariant replaces an
				// earlier one, and if both urgent and committed appear, the last one sets the
				// type.
				if (TAG_NAME.equals(child.getNodeName())) {
					location.setName(IOAlgoUtilities.findText(child));
					location.setNamePosition(IOAlgoUtilities.readPosition(child));
				} else if (TAG_LABEL.equals(child.getNodeName())
						&& child.getAttributes().getNamedItem(TAG_KIND) != null
						&& KIND_INVARIANT.equals(child.getAttributes().getNamedItem(TAG_KIND).getNodeValue())) {
					// findText gives an empty string when the label has no text, and readPosition
					// gives a (0,0) position when it has no coordinates.
					location.setInvariant(IOAlgoUtilities.findText(child));
					location.setInvariantPosition(IOAlgoUtilities.readPosition(child));
				} else if (TAG_URGENT.equals(child.getNodeName())) {
					location.setType(Location.Type.URGENT);
				} else if (TAG_COMMITTED.equals(child.getNodeName())) {
					location.setType(Location.Type.COMMITED);
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return location;
	}
}
