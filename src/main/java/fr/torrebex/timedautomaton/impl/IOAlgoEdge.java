/*
 * Converts an edge of a timed automaton to and from its transition element. generate writes the
 * optional attributes, the source and target refs taken from the location ids, the four labels
 * with their positions, and the nails in list order. parse first resolves source and target
 * against locationMap, which must already map each location id to its Location. It then creates
 * the edge, reads its attributes and, in a second pass over the same children, reads its nails and
 * labels.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElement;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;

import java.awt.Point;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * transition: attributes id, controllable (only when false) and action; children source, target,
 * the labels select, guard, synchronisation and assignment, then the nails.
 */
public class IOAlgoEdge implements TimedAutomatonDOMElementIOAlgo {

	private static final String TAG_ID = "id";
	private static final String TAG_CONTROLLABLE = "controllable";
	private static final String TAG_ACTION = "action";
	private static final String TAG_SOURCE = "source";
	private static final String TAG_TARGET = "target";
	private static final String TAG_REF = "ref";
	private static final String TAG_LABEL = "label";
	private static final String TAG_KIND = "kind";
	private static final String KIND_SELECT = "select";
	private static final String KIND_GUARD = "guard";
	private static final String KIND_SYNC = "synchronisation";
	private static final String KIND_UPDATE = "assignment";
	private static final String TAG_NAIL = "nail";

	@Override
	public Element generate(Document doc, TimedAutomatonDOMVisitor tav,
			TimedAutomatonDOMElement tade) {
		if (doc == null || tav == null || !(tade instanceof Edge)) {
			return null;
		}
		Edge edge = (Edge) tade;
		Element eleEdge = doc.createElement(TAG_EDGE);
		// An id is written only when it is non-null and non-empty, so an edge without one reads
		// back with no id set.
		if (edge.getID() != null && edge.getID().length() != 0) {
			eleEdge.setAttribute(TAG_ID, edge.getID());
		}
		// Only the non-default case is written. parse treats a missing attribute as controllable,
		// so the round trip keeps the flag.
		if (!edge.isControllable()) {
			eleEdge.setAttribute(TAG_CONTROLLABLE, "false");
		}
		if (edge.getAction().length() != 0) {
			eleEdge.setAttribute(TAG_ACTION, edge.getAction());
		}
		Element eleSource = doc.createElement(TAG_SOURCE);
		eleSource.setAttribute(TAG_REF, edge.getFrom().getId());
		eleEdge.appendChild(eleSource);
		Element eleTarget = doc.createElement(TAG_TARGET);
		eleTarget.setAttribute(TAG_REF, edge.getTo().getId());
		eleEdge.appendChild(eleTarget);
		// appendText skips empty labels, and writePosition skips a (0,0) position, which
		// readPosition reads back as (0,0) anyway.
		IOAlgoUtilities.appendText(eleEdge, TAG_LABEL, KIND_SELECT, edge.getSelect(), edge.getSelectPosition());
		IOAlgoUtilities.appendText(eleEdge, TAG_LABEL, KIND_GUARD, edge.getGuard(), edge.getGuardPosition());
		IOAlgoUtilities.appendText(eleEdge, TAG_LABEL, KIND_SYNC, edge.getSync(), edge.getSyncPosition());
		IOAlgoUtilities.appendText(eleEdge, TAG_LABEL, KIND_UPDATE, edge.getUpdate(), edge.getUpdatePosition());
		for (Point nail : edge.getNails()) {
			Element eleNail = doc.createElement(TAG_NAIL);
			eleNail.setAttribute("x", Integer.toString(nail.x));
			eleNail.setAttribute("y", Integer.toString(nail.y));
			eleEdge.appendChild(eleNail);
		}
		return eleEdge;
	}

	@Override
	public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
			TimedAutomatonDOMAlgoFactory algf, TimedAutomatonFactory taf) {
		// An edge whose source or target names no known location is refused, and so is one with a
		// malformed position.
		if (node == null) {
			return null;
		}
		Location from = null;
		Location to = null;
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Text children have no attributes, so the hasAttributes test keeps getAttributes from
			// being called on them.
			Node ref = child.hasAttributes() ? child.getAttributes().getNamedItem(TAG_REF) : null;
			// If source or target appears twice, the last one wins.
			if (ref != null && TAG_SOURCE.equals(child.getNodeName())) {
				from = locationMap.get(ref.getNodeValue());
			} else if (ref != null && TAG_TARGET.equals(child.getNodeName())) {
				to = locationMap.get(ref.getNodeValue());
			}
		}
		if (from == null || to == null) {
			return null;
		}
		Edge edge = taf.newEdge(from, to);
		// With no attributes at all, none of the setters below run, and the edge keeps whatever
		// controllable value and action the factory gave it.
		if (node.hasAttributes()) {
			Node attr = node.getAttributes().getNamedItem(TAG_ID);
			if (attr != null) {
				edge.setID(attr.getNodeValue());
			}
			attr = node.getAttributes().getNamedItem(TAG_CONTROLLABLE);
			// Any value other than exactly "false", such as "no" or "FALSE", counts as
			// controllable.
			edge.setControllable(attr == null || !"false".equals(attr.getNodeValue()));
			attr = node.getAttributes().getNamedItem(TAG_ACTION);
			if (attr != null) {
				edge.setAction(attr.getNodeValue());
			}
		}
		try {
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				if (TAG_NAIL.equals(child.getNodeName())) {
					// A nail missing x or y gets 0 there. A non-numeric one throws, and the catch
					// below refuses the whole edge.
					edge.addNail(IOAlgoUtilities.readPosition(child));
				}
				// The nail branch does not skip ahead; a nail is not a label, so it continues
				// here. A label without a kind, or with an unknown kind, is ignored.
				if (!TAG_LABEL.equals(child.getNodeName()) || child.getAttributes().getNamedItem(TAG_KIND) == null) {
					continue;
				}
				String kind = child.getAttributes().getNamedItem(TAG_KIND).getNodeValue();
				String text = IOAlgoUtilities.findText(child);
				Point position = IOAlgoUtilities.readPosition(child);
				if (KIND_SELECT.equals(kind)) {
					edge.setSelect(text);
					edge.setSelectPosition(position);
				} else if (KIND_GUARD.equals(kind)) {
					edge.setGuard(text);
					edge.setGuardPosition(position);
				} else if (KIND_SYNC.equals(kind)) {
					edge.setSync(text);
					edge.setSyncPosition(position);
				} else if (KIND_UPDATE.equals(kind)) {
					edge.setUpdate(text);
					edge.setUpdatePosition(position);
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return edge;
	}
}
