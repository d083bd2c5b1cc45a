/*
 * Declares one automaton: name and parameter text with drawing positions, a declaration string, a
 * set of locations with an initial location, and a set of edges. The boolean add, remove and set
 * methods report success, and IOAlgoAutomaton.parse uses that to abort reading when adding a
 * location or edge fails.
 */
package fr.torrebex.timedautomaton;

import java.awt.Point;
import java.util.Set;

public interface TimedAutomaton extends TimedAutomatonDOMElement {

	public void setName(String n);

	public String getName();

	public void setNamePosition(Point p);

	public Point getNamePosition();

	public void setParameter(String str);

	public String getParameter();

	public void setParameterPosition(Point p);

	public Point getParameterPosition();

	public void setDeclaration(String str);

	public String getDeclaration();

	public boolean addLocation(Location l);

	public boolean removeLocation(Location l);

	public boolean hasLocation(Location l);

	public Location getLocationById(String id);

	public Set<Location> getLocations();

	public boolean setInitLocation(Location l);

	public Location getInitLocation();

	public boolean addEdge(Edge e);

	public boolean removeEdge(Edge e);

	public boolean hasEdge(Edge e);

	public Set<Edge> getEdges();

	public Set<Edge> findEdgesBetween(Location l1, Location l2);

	public Set<Edge> findEdgesFrom(Location l);

	public Set<Edge> findEdgesTo(Location l);

}
