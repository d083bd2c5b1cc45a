/*
 * Maps each model type to the DOM element that represents it; an element's accept, as in EdgeImpl,
 * calls the method for its own type.
 */
package fr.torrebex.timedautomaton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TimedAutomatonDOMVisitor
 * 
 * Visitor for TimedAutomata
 * 
 */
public interface TimedAutomatonDOMVisitor {
	public Element visitLocation(Document doc, Location l);

	public Element visitEdge(Document doc, Edge e);

	public Element visitTimedAutomaton(Document doc, TimedAutomaton ta);

	public Element visitTimedAutomatonConfig(Document doc, TimedAutomatonConfig tac);
}
