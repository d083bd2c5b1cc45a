/*
 * Supplies the read/write algorithm for each element kind, so one parser can delegate child
 * elements to another.
 */
package fr.torrebex.timedautomaton;

public interface TimedAutomatonDOMAlgoFactory {

	public TimedAutomatonDOMElementIOAlgo getAlgoLocation();

	public TimedAutomatonDOMElementIOAlgo getAlgoEdge();

	public TimedAutomatonDOMElementIOAlgo getAlgoAutomaton();

	public TimedAutomatonDOMElementIOAlgo getAlgoConfig();
}
