/*
 * Declares a transition between two locations. It holds source and target locations, a
 * controllable flag and an action string. It also holds several text labels, each paired with a
 * Point giving where it is drawn, and an ordered list of nail points. Through
 * TimedAutomatonDOMElement it becomes a DOM element by handing itself to a visitor.
 */
package fr.torrebex.timedautomaton;

import java.awt.Point;
import java.util.List;

/**
 * Edge
 * 
 */
public interface Edge extends TimedAutomatonDOMElement {
	public String getID();

	public void setID(String id);

	public Point getIDPosition();

	public void setIDPosition(Point p);

	public String getSelect();

	public void setSelect(String s);

	public Point getSelectPosition();

	public void setSelectPosition(Point p);

	public String getGuard();

	public void setGuard(String guard);

	public Point getGuardPosition();

	public void setGuardPosition(Point p);

	public String getSync();

	public void setSync(String sync);

	public Point getSyncPosition();

	public void setSyncPosition(Point p);

	public String getUpdate();

	public void setUpdate(String update);

	public Point getUpdatePosition();

	public void setUpdatePosition(Point p);

	public Location getFrom();

	public void setFrom(Location from);

	public Location getTo();

	public void setTo(Location to);

	public boolean isControllable();

	public void setControllable(boolean ctrbl);

	public String getAction();

	public void setAction(String action);

	public void addNail(Point p);

	public boolean removeNail(Point p);

	public void clearNail();

	public List<Point> getNails();

}
