/*
 * Stores a transition's data in plain fields, with text labels defaulting to empty strings and
 * label positions to (0,0). Both constructors require both endpoints and throw
 * InvalidParameterException otherwise, and setFrom and setTo keep that rule afterwards. Position
 * setters ignore null, so those getters never return null. The select, guard, sync, update and id
 * setters store null as given. accept dispatches to visitEdge, so a visitor builds the DOM
 * element.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;

import java.awt.Point;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EdgeImpl implements Edge {

	private String id = "";
	private Point idPosition;

	private String select = "";
	private Point selectPosition;

	private String guard = "";
	private Point guardPosition;

	private String sync = "";
	private Point syncPosition;

	private String update = "";
	private Point updatePosition;

	private Location from;

	private Location to;

	private boolean controllable;

	private String action = "";

	/**
	 * Created once in the constructor and returned directly by getNails, so a caller that modifies
	 * the returned list changes this edge's nails.
	 */
	private final List<Point> nails;

	public EdgeImpl(Location from, Location to) throws InvalidParameterException {
		// Delegates with empty labels and controllable set to true, so an edge built from
		// endpoints alone counts as controllable.
		this("", "", "", "", "", from, to, true, "");
	}

	public EdgeImpl(String id, String select, String guard, String sync,
			String update, Location from, Location to, boolean controllable,
			String action) throws InvalidParameterException {
		if (from == null || to == null) {
			throw new InvalidParameterException(
					"Cannot init an edge without both from and to location");
		}
		// A null label keeps the field's empty-string default, so the getters return "" rather
		// than null right after construction.
		if (id != null) {
			this.id = id;
		}
		if (select != null) {
			this.select = select;
		}
		if (guard != null) {
			this.guard = guard;
		}
		if (sync != null) {
			this.sync = sync;
		}
		if (update != null) {
			this.update = update;
		}
		this.from = from;
		this.to = to;
		this.controllable = controllable;
		if (action != null) {
			this.action = action;
		}
		nails = new ArrayList<Point>();

		// Each label gets its own new Point at (0,0), so edges never share a position object.
		idPosition = new Point();
		selectPosition = new Point();
		guardPosition = new Point();
		syncPosition = new Point();
		updatePosition = new Point();
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setID(String id) {
		// Unlike the constructor, this setter and the select, guard, sync and update setters store
		// null as given, so those getters can return null afterwards.
		this.id = id;
	}

	@Override
	public Point getIDPosition() {
		return idPosition;
	}

	@Override
	public void setIDPosition(Point p) {
		// A null position is ignored and the previous Point kept; the Point passed in is stored
		// itself, not copied, so later changes to it move the label.
		if (p != null) {
			idPosition = p;
		}
	}

	@Override
	public String getSelect() {
		return select;
	}

	@Override
	public void setSelect(String select) {
		this.select = select;
	}

	@Override
	public Point getSelectPosition() {
		return selectPosition;
	}

	@Override
	public void setSelectPosition(Point p) {
		if (p != null) {
			selectPosition = p;
		}
	}

	@Override
	public String getGuard() {
		return guard;
	}

	@Override
	public void setGuard(String guard) {
		this.guard = guard;
	}

	@Override
	public Point getGuardPosition() {
		return guardPosition;
	}

	@Override
	public void setGuardPosition(Point p) {
		if (p != null) {
			guardPosition = p;
		}
	}

	@Override
	public String getSync() {
		return sync;
	}

	@Override
	public void setSync(String sync) {
		this.sync = sync;
	}

	@Override
	public Point getSyncPosition() {
		return syncPosition;
	}

	@Override
	public void setSyncPosition(Point p) {
		if (p != null) {
			syncPosition = p;
		}
	}

	@Override
	public String getUpdate() {
		return update;
	}

	@Override
	public void setUpdate(String update) {
		this.update = update;
	}

	@Override
	public Point getUpdatePosition() {
		return updatePosition;
	}

	@Override
	public void setUpdatePosition(Point p) {
		if (p != null) {
			updatePosition = p;
		}
	}

	@Override
	public Location getFrom() {
		return from;
	}

	@Override
	public void setFrom(Location from) {
		// Keeps the constructor's rule that an edge always has both endpoints; toString calls
		// toString on both without a null check.
		if (from == null) {
			throw new InvalidParameterException("Can not assign null pointer");
		}
		this.from = from;
	}

	@Override
	public Location getTo() {
		return to;
	}

	@Override
	public void setTo(Location to) {
		if (to == null) {
			throw new InvalidParameterException("Can not assign null pointer");
		}
		this.to = to;
	}

	@Override
	public boolean isControllable() {
		return controllable;
	}

	@Override
	public void setControllable(boolean ctrbl) {
		this.controllable = ctrbl;
	}

	@Override
	public void setAction(String action) {
		// Null maps to the empty string, as in the constructor, so getAction never returns null.
		if (action == null) {
			this.action = "";
		} else {
			this.action = action;
		}
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void addNail(Point p) {
		nails.add(p);
	}

	@Override
	public void clearNail() {
		nails.clear();
	}

	@Override
	public boolean removeNail(Point p) {
		// Removes only the first nail equal to p by x and y, and returns false if none matches.
		return nails.remove(p);
	}

	@Override
	public List<Point> getNails() {
		return nails;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		return tav.visitEdge(doc, this);
	}

	@Override
	public String toString() {
		// Shows endpoints, guard and sync only; select, update, action and nails are left out.
		StringBuilder builder = new StringBuilder();
		builder.append("Edge from ");
		builder.append(from.toString());
		builder.append(" to ");
		builder.append(to.toString());
		builder.append("\n  With guard = ");
		builder.append(guard);
		builder.append("  Sync = ");
		builder.append(sync);
		return builder.toString();
	}
}
