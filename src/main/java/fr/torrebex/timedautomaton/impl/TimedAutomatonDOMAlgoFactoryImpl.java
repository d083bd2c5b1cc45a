/*
 * Gives out one reader/writer object for each kind of model part: location, edge, automaton and
 * whole configuration. Each getter returns the same instance, made when the factory is built, so
 * every caller of one factory shares those four objects.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElementIOAlgo;

/**
 * Hands out the readers and writers of this package.
 */
public class TimedAutomatonDOMAlgoFactoryImpl implements TimedAutomatonDOMAlgoFactory {

	/**
	 * Built once per factory. load and save each create their own factory, so each gets fresh
	 * instances.
	 */
	private final TimedAutomatonDOMElementIOAlgo algoLocation = new IOAlgoLocation();
	private final TimedAutomatonDOMElementIOAlgo algoEdge = new IOAlgoEdge();
	private final TimedAutomatonDOMElementIOAlgo algoAutomaton = new IOAlgoAutomaton();
	private final TimedAutomatonDOMElementIOAlgo algoConfig = new IOAlgoConfig();

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoLocation() {
		return algoLocation;
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoEdge() {
		return algoEdge;
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoAutomaton() {
		return algoAutomaton;
	}

	@Override
	public TimedAutomatonDOMElementIOAlgo getAlgoConfig() {
		return algoConfig;
	}
}
