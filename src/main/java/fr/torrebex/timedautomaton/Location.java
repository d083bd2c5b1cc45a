/*
 * Declares a node of a timed automaton: an id used to reference it, name and invariant text each
 * with a drawing position, integer x and y coordinates, a color and a kind from Type.
 */
package fr.torrebex.timedautomaton;

import java.awt.Color;
import java.awt.Point;

/**
 * Location
 * 
 */
public interface Location extends TimedAutomatonDOMElement {

	public enum Type {
		NORMAL, URGENT, COMMITED,
	}

	public String getId();

	public void setId(String id);

	public String getName();

	public void setName(String name);

	public Point getNamePosition();

	public void setNamePosition(Point p);

	public String getInvariant();

	public void setInvariant(String expr);

	public Point getInvariantPosition();

	public void setInvariantPosition(Point p);

	public Type getType();

	public void setType(Type type);

	public int getX();

	public void setX(int x);

	public int getY();

	public void setY(int y);

	public Color getColor();

	public void setColor(Color c);

}
