/*
 * Turns each model part into a DOM element. It hands the document, this visitor and the part to
 * the matching object from the algo factory. A part's accept calls the visit method for its own
 * kind. When saving, the chain runs config.accept, then visitTimedAutomatonConfig, then the config
 * writer's generate.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hands each element to the writer that the algo factory gives for its kind.
 */
public class TimedAutomatonDOMVisitorImpl implements TimedAutomatonDOMVisitor {

	/**
	 * Set once in the constructor. Every choice of writer, for every kind, comes from it.
	 */
	private final TimedAutomatonDOMAlgoFactory algoFactory;

	public TimedAutomatonDOMVisitorImpl(TimedAutomatonDOMAlgoFactory algoFactory) {
		this.algoFactory = algoFactory;
	}

	@Override
	public Element visitLocation(Document doc, Location l) {
		return algoFactory.getAlgoLocation().generate(doc, this, l);
	}

	@Override
	public Element visitEdge(Document doc, Edge e) {
		return algoFactory.getAlgoEdge().generate(doc, this, e);
	}

	@Override
	public Element visitTimedAutomaton(Document doc, TimedAutomaton ta) {
		return algoFactory.getAlgoAutomaton().generate(doc, this, ta);
	}

	@Override
	public Element visitTimedAutomatonConfig(Document doc, TimedAutomatonConfig tac) {
		return algoFactory.getAlgoConfig().generate(doc, this, tac);
	}
}
