/*
 * Holds one automaton: its name, parameter and declaration texts, the positions of name and
 * parameter, its locations, its initial location and its edges. The add and remove methods keep
 * three rules together. An edge is added only when both ends are held. Removing a location drops
 * its edges and clears the initial mark. The initial location must already be held. All edge
 * lookups go through one private filter over the edge set.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;
import fr.torrebex.util.impl.ListSet;

import java.awt.Point;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Locations and edges are kept in insertion order. A location is refused when it is null or its id
 * is already used; an edge when it is null, already held, or one of its ends is not held.
 */
public class TimedAutomatonImpl implements TimedAutomaton {

	private String name;
	/**
	 * Positions start at (0, 0) and the setters ignore null, so the getters never return null. A
	 * given Point is stored as is, not copied.
	 */
	private Point namePosition = new Point();
	private String parameter = "";
	private Point parameterPosition = new Point();
	private String declaration = "";
	private final Set<Location> locations = new ListSet<Location>();
	/**
	 * Null until setInitLocation succeeds, and set back to null when that location is removed.
	 */
	private Location initLocation;
	private final Set<Edge> edges = new ListSet<Edge>();

	public TimedAutomatonImpl(String name) {
		this.name = name;
	}

	@Override
	public void setName(String n) {
		name = n;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setNamePosition(Point p) {
		if (p != null) {
			namePosition = p;
		}
	}

	@Override
	public Point getNamePosition() {
		return namePosition;
	}

	@Override
	public void setParameter(String str) {
		parameter = str;
	}

	@Override
	public String getParameter() {
		return parameter;
	}

	@Override
	public void setParameterPosition(Point p) {
		if (p != null) {
			parameterPosition = p;
		}
	}

	@Override
	public Point getParameterPosition() {
		return parameterPosition;
	}

	@Override
	public void setDeclaration(String str) {
		declaration = str;
	}

	@Override
	public String getDeclaration() {
		return declaration;
	}

	@Override
	public boolean addLocation(Location l) {
		// Ids are compared with equals, and a null id matches a null id, so a second location with
		// a null id is also refused. The scan is linear in the number of locations.
		if (l == null || getLocationById(l.getId()) != null) {
			return false;
		}
		return locations.add(l);
	}

	/**
	 * The edges touching the location go with it, and so does the init mark.
	 */
	@Override
	public boolean removeLocation(Location l) {
		if (!locations.remove(l)) {
			return false;
		}
		// Both lookups scan only the edge set, so they still find l's edges after l has left the
		// location set. A self-loop on l shows up in both results and is simply removed once.
		edges.removeAll(findEdgesFrom(l));
		edges.removeAll(findEdgesTo(l));
		if (initLocation == l) {
			initLocation = null;
		}
		return true;
	}

	@Override
	public boolean hasLocation(Location l) {
		return locations.contains(l);
	}

	@Override
	public Location getLocationById(String id) {
		for (Location l : locations) {
			if (l.getId() == null ? id == null : l.getId().equals(id)) {
				return l;
			}
		}
		return null;
	}

	@Override
	public Set<Location> getLocations() {
		return locations;
	}

	@Override
	public boolean setInitLocation(Location l) {
		if (l == null || !hasLocation(l)) {
			return false;
		}
		initLocation = l;
		return true;
	}

	@Override
	public Location getInitLocation() {
		return initLocation;
	}

	@Override
	public boolean addEdge(Edge e) {
		// hasLocation goes through the set's equals, so each end must be a held location or one
		// equal to it.
		if (e == null || !hasLocation(e.getFrom()) || !hasLocation(e.getTo())) {
			return false;
		}
		return edges.add(e);
	}

	@Override
	public boolean removeEdge(Edge e) {
		return edges.remove(e);
	}

	@Override
	public boolean hasEdge(Edge e) {
		return edges.contains(e);
	}

	@Override
	public Set<Edge> getEdges() {
		return edges;
	}

	@Override
	public Set<Edge> findEdgesBetween(Location l1, Location l2) {
		return findEdges(l1, l2);
	}

	@Override
	public Set<Edge> findEdgesFrom(Location l) {
		return findEdges(l, null);
	}

	@Override
	public Set<Edge> findEdgesTo(Location l) {
		return findEdges(null, l);
	}

	/**
	 * The edges from "from" to "to", in insertion order; a null end stands for any location.
	 */
	private Set<Edge> findEdges(Location from, Location to) {
		Set<Edge> result = new ListSet<Edge>();
		for (Edge e : edges) {
			// Ends are matched by identity (==), not equals. For example, findEdgesFrom(l) passes
			// to as null, so only e.getFrom() == l is tested.
			if ((from == null || e.getFrom() == from) && (to == null || e.getTo() == to)) {
				result.add(e);
			}
		}
		return result;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		return tav.visitTimedAutomaton(doc, this);
	}
}
