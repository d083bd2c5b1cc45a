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
import org.w3c.dom.Text;

/**
 * Children are written in a fixed order: name, parameter, declaration, locations, init, edges.
 * parse reads them in that order and depends on it.
 */
public class IOAlgoAutomaton implements TimedAutomatonDOMElementIOAlgo {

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
		// Returns null instead of throwing on missing arguments or a non-automaton element.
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
		// An empty name, parameter or declaration is left out entirely.
		if (name != null && name.length() != 0) {
			Element _ele_name = doc.createElement(TAG_NAME);
			Point _name_posi = automaton.getNamePosition();
			// A (0,0) position is not written. parse reads missing x/y as 0, so the position
			// round-trips.
			if (_name_posi != null && (_name_posi.x != 0 || _name_posi.y != 0)) {
				_ele_name.setAttribute(TAG_X, Integer.toString(_name_posi.x));
				_ele_name.setAttribute(TAG_Y, Integer.toString(_name_posi.y));
			}
			Text _text_name = doc.createTextNode(name);
			_ele_name.appendChild(_text_name);
			eleAuto.appendChild(_ele_name);
		}

		// Parameter
		String param = automaton.getParameter();
		if (param != null && param.length() != 0) {
			Element _ele_param = doc.createElement(TAG_PARAMETER);
			Point _param_posi = automaton.getParameterPosition();
			if (_param_posi != null
					&& (_param_posi.x != 0 || _param_posi.y != 0)) {
				_ele_param.setAttribute(TAG_X, Integer.toString(_param_posi.x));
				_ele_param.setAttribute(TAG_Y, Integer.toString(_param_posi.y));
			}
			Text _text_param = doc.createTextNode(param);
			_ele_param.appendChild(_text_param);
			eleAuto.appendChild(_ele_param);
		}

		// Declaration
		String dec = automaton.getDeclaration();
		if (dec != null && dec.length() != 0) {
			Element _ele_decla = doc.createElement(TAG_DECLARATION);
			Text _text_dec = doc.createTextNode(dec);
			_ele_decla.appendChild(_text_dec);
			eleAuto.appendChild(_ele_decla);

		}

		// Locations
		for (Location l : automaton.getLocations()) {
			// One location or edge that fails to render makes the whole automaton null.
			Element _eleLocation = l.accept(doc, tav);
			if (_eleLocation == null) {
				return null;
			}
			eleAuto.appendChild(_eleLocation);
		}

		// Start Location
		if (automaton.getInitLocation() != null) {
			Element _eleInit = doc.createElement(TAG_INIT);
			_eleInit.setAttribute(TAG_REF, automaton.getInitLocation().getId());
			eleAuto.appendChild(_eleInit);
		}

		// Edges
		for (Edge e : automaton.getEdges()) {
			Element _eleEdge = e.accept(doc, tav);
			if (_eleEdge == null) {
				return null;
			}
			eleAuto.appendChild(_eleEdge);
		}

		return eleAuto;
	}

	@Override
	public TimedAutomatonDOMElement parse(Node node,
			Map<String, Location> locationMap,
			TimedAutomatonDOMAlgoFactory algFacotry, TimedAutomatonFactory taf) {
		// Reads children by index with no skipping, so the input must have no whitespace text
		// nodes between elements. The first unexpected child ends parsing, and the rest is
		// ignored.
		if (node == null || !node.hasChildNodes()) {
			return null;
		}
		TimedAutomaton automaton = null;
		// A fresh map, so ids resolve only among this automaton's locations.
		locationMap = new ListMap<String, Location>();
		NodeList list = node.getChildNodes();
		int i = 0;
		Node child = list.item(i++);
		// name must be the first child. Without it the automaton is rejected.
		if (child == null || !"name".equals(child.getNodeName()) // Name
				|| !child.hasChildNodes()) {
			return null;
		}
		String name = null;
		Node node_name = IOAlgoUtilities.findTextNode(child);
		if (node_name == null) {
			return null;
		}
		name = node_name.getNodeValue();
		if (name == null) {
			return null;
		}
		automaton = taf.newTimedAutomaton(name);
		Point position = new Point();
		// A non-numeric x or y rejects the automaton, and a missing one stays 0. Example: x="40"
		// with no y gives (40,0).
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

		// parameter and declaration are optional. If one is absent, the same child is tested
		// against the next section.
		if (child != null && // Parameter
				"parameter".equals(child.getNodeName()) && child.hasChildNodes()) {
			String parameter = null;
			Node node_param = IOAlgoUtilities.findTextNode(child);
			if (node_param != null) {
				parameter = node_param.getNodeValue();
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
				"declaration".equals(child.getNodeName())
				&& child.hasChildNodes()) {
			String declaration = null;
			Node node_declaration = IOAlgoUtilities.findTextNode(child);
			if (node_declaration != null) {
				declaration = node_declaration.getNodeValue();
				if (declaration != null) {
					automaton.setDeclaration(declaration);
				}
			}
			
			child = list.item(i++);
		}

		while (child != null
				&& TimedAutomatonDOMElementIOAlgo.TAG_LOCATION.equals(child
						.getNodeName())) {
			Location location = (Location) algFacotry.getAlgoLocation().parse(
					child, locationMap, algFacotry, taf);
			// A location the automaton refuses makes the whole parse fail.
			if (!automaton.addLocation(location)) {
				return null;
			}
			locationMap.put(location.getId(), location);
			child = list.item(i++);
		}

		if (child != null && TAG_INIT.equals(child.getNodeName())
				&& child.hasAttributes()) {
			Node attrRef = null;
			attrRef = child.getAttributes().getNamedItem(TAG_REF);
			if (attrRef != null) {
				String initID = attrRef.getNodeValue();
				// An unknown ref is skipped, leaving no init location.
				Location initLocation = locationMap.get(initID);
				if (initLocation != null) {
					automaton.setInitLocation(initLocation);
				}
			}
			child = list.item(i++);
		}

		while (child != null
				&& TimedAutomatonDOMElementIOAlgo.TAG_EDGE.equals(child
						.getNodeName())) {
			// Edges look up their ends in locationMap, so they must follow the locations.
			Edge edge = (Edge) algFacotry.getAlgoEdge().parse(child,
					locationMap, algFacotry, taf);
			if (!automaton.addEdge(edge)) {
				return null;
			}
			child = list.item(i++);
		}
		return automaton;
	}

}
