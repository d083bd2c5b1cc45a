/*
 * Converts one automaton to and from a template DOM element whose children come in a fixed order:
 * name, parameter, declaration, locations, init, edges. generate writes the text parts itself and
 * asks each location and edge to build its element through the visitor. parse walks the children
 * by index in the same order and delegates locations and edges to the factory's algorithms. It
 * fills a location map as it goes, so the init reference and the edge parser can find locations by
 * id. Both directions return null on the first failure rather than a partial result.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElement;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;
import fr.torrebex.util.impl.ListMap;

import java.awt.Point;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOAlgoAutomaton implements TimedAutomatonDOMElementIOAlgo {

	/**
	 * Child tag and attribute names used only inside the template element.
	 */
	private static final String TAG_NAME = "name";
	private static final String TAG_X = "x";
	private static final String TAG_Y = "y";
	private static final String TAG_PARAMETER = "parameter";
	private static final String TAG_DECLARATION = "declaration";
	private static final String TAG_INIT = "init";
	private static final String TAG_REF = "ref";

	@Override
	public Element generate(Document doc, TimedAutomatonDOMVisitor tav,
			TimedAutomatonDOMElement tade) {
		// Missing inputs, or an element that is not a TimedAutomaton, produce null rather than an
		// exception.
		if ((doc == null || tav == null) || tade == null) {
			return null;
		}
		TimedAutomaton automaton = null;
		try {
			automaton = (TimedAutomaton) tade;
		} catch (ClassCastException e) {
			return null;
		}
		Element eleAuto = doc.createElement(TimedAutomatonDOMElementIOAlgo.TAG_AUTOMATON);

		// Name
		String name = automaton.getName();
		// A null or empty name writes no name element at all.
		if (name != null && name.length() != 0) {
			Element eleName = doc.createElement(TAG_NAME);
			Point namePosition = automaton.getNamePosition();
			// Coordinates are written only when the position is not (0,0). parse reads a missing x
			// or y as 0, so a position of (0,0) reads back as the same Point.
			if (namePosition != null && (namePosition.x != 0 || namePosition.y != 0)) {
				eleName.setAttribute(TAG_X, Integer.toString(namePosition.x));
				eleName.setAttribute(TAG_Y, Integer.toString(namePosition.y));
			}
			eleName.appendChild(doc.createTextNode(name));
			eleAuto.appendChild(eleName);
		}

		// Parameter
		String param = automaton.getParameter();
		if (param != null && param.length() != 0) {
			Element eleParam = doc.createElement(TAG_PARAMETER);
			Point paramPosition = automaton.getParameterPosition();
			if (paramPosition != null
					&& (paramPosition.x != 0 || paramPosition.y != 0)) {
				eleParam.setAttribute(TAG_X, Integer.toString(paramPosition.x));
				eleParam.setAttribute(TAG_Y, Integer.toString(paramPosition.y));
			}
			eleParam.appendChild(doc.createTextNode(param));
			eleAuto.appendChild(eleParam);
		}

		// Declaration
		String dec = automaton.getDeclaration();
		// The declaration carries no position attributes, unlike name and parameter.
		if (dec != null && dec.length() != 0) {
			Element eleDeclaration = doc.createElement(TAG_DECLARATION);
			eleDeclaration.appendChild(doc.createTextNode(dec));
			eleAuto.appendChild(eleDeclaration);

		}

		// Locations
		for (Location l : automaton.getLocations()) {
			Element eleLocation = l.accept(doc, tav);
			// A null element from the visitor aborts the whole template and returns null.
			if (eleLocation == null) {
				return null;
			}
			eleAuto.appendChild(eleLocation);
		}

		// Start Location
		if (automaton.getInitLocation() != null) {
			Element eleInit = doc.createElement(TAG_INIT);
			// Refers to the initial location by its id, which parse looks up in the map built from
			// the locations read before it.
			eleInit.setAttribute(TAG_REF, automaton.getInitLocation().getId());
			eleAuto.appendChild(eleInit);
		}

		// Edges
		for (Edge e : automaton.getEdges()) {
			Element eleEdge = e.accept(doc, tav);
			if (eleEdge == null) {
				return null;
			}
			eleAuto.appendChild(eleEdge);
		}

		return eleAuto;
	}

	@Override
	public TimedAutomatonDOMElement parse(Node node,
			Map<String, Location> locationMap,
			TimedAutomatonDOMAlgoFactory algFactory, TimedAutomatonFactory taf) {
		// A node with no children cannot hold the required name element, so it is rejected.
		if (node == null || !node.hasChildNodes()) {
			return null;
		}
		// The map passed in is replaced by a fresh one, so the caller's map is neither read nor
		// filled, and location ids resolve only within this template.
		locationMap = new ListMap<String, Location>();
		NodeList list = node.getChildNodes();
		int i = 0;
		// Children are read strictly by index. Each optional section advances i only when it
		// matched, so the next check looks at the same child.
		Node child = list.item(i++);
		if (child == null || !TAG_NAME.equals(child.getNodeName()) // Name
				|| !child.hasChildNodes()) {
			return null;
		}
		Node nodeName = IOAlgoUtilities.findTextNode(child);
		if (nodeName == null) {
			return null;
		}
		String name = nodeName.getNodeValue();
		if (name == null) {
			return null;
		}
		TimedAutomaton automaton = taf.newTimedAutomaton(name);
		Point position = new Point();
		// A missing x or y stays 0, and a non-numeric value makes parseInt throw so the whole
		// parse returns null; for x="12" alone the position becomes (12, 0).
		try {
			Node attrX = child.getAttributes().getNamedItem(TAG_X);
			if (attrX != null) {
				int x = Integer.parseInt(attrX.getNodeValue());
				position.move(x, position.y);
			}
			Node attrY = child.getAttributes().getNamedItem(TAG_Y);
			if (attrY != null) {
				int y = Integer.parseInt(attrY.getNodeValue());
				position.move(position.x, y);
			}
		} catch (Exception e) {
			return null;
		}

		automaton.setNamePosition(position);
		child = list.item(i++);

		// Optional section: when this child is not a parameter, the same child is passed on to the
		// declaration check.
		if (child != null && // Parameter
				TAG_PARAMETER.equals(child.getNodeName()) && child.hasChildNodes()) {
			Node nodeParam = IOAlgoUtilities.findTextNode(child);
			if (nodeParam != null) {
				String parameter = nodeParam.getNodeValue();
				if (parameter != null) {
					automaton.setParameter(parameter);
				}
			}
			position = new Point();
			try {
				Node attrX = child.getAttributes().getNamedItem(TAG_X);
				if (attrX != null) {
					int x = Integer.parseInt(attrX.getNodeValue());
					position.move(x, position.y);
				}
				Node attrY = child.getAttributes().getNamedItem(TAG_Y);
				if (attrY != null) {
					int y = Integer.parseInt(attrY.getNodeValue());
					position.move(position.x, y);
				}
			} catch (Exception e) {
				return null;
			}
			automaton.setParameterPosition(position);
			child = list.item(i++);
		}

		if (child != null && // Declaration
				TAG_DECLARATION.equals(child.getNodeName())
				&& child.hasChildNodes()) {
			Node nodeDeclaration = IOAlgoUtilities.findTextNode(child);
			if (nodeDeclaration != null) {
				String declaration = nodeDeclaration.getNodeValue();
				if (declaration != null) {
					automaton.setDeclaration(declaration);
				}
			}
			
			child = list.item(i++);
		}

		// Reads consecutive location elements and registers each in locationMap under its id, so
		// init and edges can reference it. A location the automaton refuses to add aborts the
		// parse.
		while (child != null
				&& TimedAutomatonDOMElementIOAlgo.TAG_LOCATION.equals(child
						.getNodeName())) {
			Location location = (Location) algFactory.getAlgoLocation().parse(
					child, locationMap, algFactory, taf);
			if (!automaton.addLocation(location)) {
				return null;
			}
			locationMap.put(location.getId(), location);
			child = list.item(i++);
		}

		// An init whose ref names no parsed location is skipped silently, leaving the automaton
		// without an initial location.
		if (child != null && TAG_INIT.equals(child.getNodeName())
				&& child.hasAttributes()) {
			Node attrRef = child.getAttributes().getNamedItem(TAG_REF);
			if (attrRef != null) {
				String initID = attrRef.getNodeValue();
				Location initLocation = locationMap.get(initID);
				if (initLocation != null) {
					automaton.setInitLocation(initLocation);
				}
			}
			child = list.item(i++);
		}

		// Edges must come after locations and init. Reading stops at the first child that is not
		// an edge, and any children after it are ignored.
		while (child != null
				&& TimedAutomatonDOMElementIOAlgo.TAG_EDGE.equals(child
						.getNodeName())) {
			Edge edge = (Edge) algFactory.getAlgoEdge().parse(child,
					locationMap, algFactory, taf);
			if (!automaton.addEdge(edge)) {
				return null;
			}
			child = list.item(i++);
		}
		return automaton;
	}

}
