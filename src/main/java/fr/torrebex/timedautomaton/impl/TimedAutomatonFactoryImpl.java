/*
 * Builds the locations, edges, automata and configurations of this package, passing every argument
 * straight to the matching constructor. The single instance is made when the class loads, and the
 * constructor is private, so getInstance always returns that one object.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;

/**
 * Creates the implementations of this package. One shared instance.
 */
public class TimedAutomatonFactoryImpl implements TimedAutomatonFactory {

	private static final TimedAutomatonFactoryImpl instance = new TimedAutomatonFactoryImpl();

	private TimedAutomatonFactoryImpl() {
	}

	public static TimedAutomatonFactoryImpl getInstance() {
		return instance;
	}

	@Override
	public Location newLocation(String id) {
		return new LocationImpl(id);
	}

	@Override
	public Location newLocation(String id, String name, String invariant, Location.Type type) {
		return new LocationImpl(id, name, invariant, type);
	}

	@Override
	public Edge newEdge(Location from, Location to) {
		return new EdgeImpl(from, to);
	}

	/**
	 * Arguments go to EdgeImpl in the same order. The ends are not checked against any automaton
	 * here; that happens only in TimedAutomatonImpl.addEdge.
	 */
	@Override
	public Edge newEdge(String id, String select, String guard, String sync, String update,
			Location from, Location to, boolean cntrbl, String action) {
		return new EdgeImpl(id, select, guard, sync, update, from, to, cntrbl, action);
	}

	@Override
	public TimedAutomaton newTimedAutomaton(String name) {
		return new TimedAutomatonImpl(name);
	}

	@Override
	public TimedAutomatonConfig newConfigAutomaton() {
		return new TimedAutomatonConfigImpl();
	}
}
