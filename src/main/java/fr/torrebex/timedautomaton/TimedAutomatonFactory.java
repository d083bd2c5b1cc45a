/*
 * Creates model objects; the short overloads take only identifying data, the long ones set every
 * label at once, and IOAlgoAutomaton.parse uses newTimedAutomaton when reading a template.
 */
package fr.torrebex.timedautomaton;

/**
 * TimedAutomatonFactory
 * 
 */
public interface TimedAutomatonFactory {

	public Location newLocation(String id);

	public Location newLocation(String id, String name, String invariant,
			Location.Type type);

	public Edge newEdge(Location from, Location to);

	public Edge newEdge(String id, String select, String guard, String sync,
			String update, Location from, Location to, boolean cntrbl,
			String action);

	public TimedAutomaton newTimedAutomaton(String name);

	public TimedAutomatonConfig newConfigAutomaton();
}
