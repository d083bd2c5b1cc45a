/*
 * Holds the data of one location of a timed automaton. The defaults are an empty name and
 * invariant, NORMAL type, (0,0) coordinates and label positions, and no colour. accept passes the
 * location to the visitor's visitLocation, so the visitor decides how it becomes a DOM element.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;

import java.awt.Color;
import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The label positions are never null: a null position is ignored, as in EdgeImpl.
 */
public class LocationImpl implements Location {

	private String id;
	private String name = "";
	private Point namePosition = new Point();
	private String invariant = "";
	private Point invariantPosition = new Point();
	private Type type = Type.NORMAL;
	private int x;
	private int y;
	/**
	 * Null means no colour, and IOAlgoLocation then writes no color attribute.
	 */
	private Color color;

	public LocationImpl(String id) {
		this(id, "", "", Type.NORMAL);
	}

	public LocationImpl(String id, String name, String invariant, Type type) {
		this.id = id;
		// The constructor replaces nulls with the defaults, but setName and setInvariant store
		// null as given.
		if (name != null) {
			this.name = name;
		}
		if (invariant != null) {
			this.invariant = invariant;
		}
		if (type != null) {
			this.type = type;
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Point getNamePosition() {
		// Returns the stored Point itself, so a caller that moves it moves this location's label.
		return namePosition;
	}

	@Override
	public void setNamePosition(Point p) {
		if (p != null) {
			namePosition = p;
		}
	}

	@Override
	public String getInvariant() {
		return invariant;
	}

	@Override
	public void setInvariant(String expr) {
		this.invariant = expr;
	}

	@Override
	public Point getInvariantPosition() {
		return invariantPosition;
	}

	@Override
	public void setInvariantPosition(Point p) {
		if (p != null) {
			invariantPosition = p;
		}
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color c) {
		this.color = c;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		return tav.visitLocation(doc, this);
	}

	@Override
	public String toString() {
		// Falls back to the id when the name is null or empty; for example, a location with id id3
		// and no name prints id3.
		return name != null && name.length() != 0 ? name : id;
	}
}
