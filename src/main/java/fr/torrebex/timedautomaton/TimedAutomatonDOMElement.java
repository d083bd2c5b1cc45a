/*
 * Lets each model object produce its DOM element by calling the matching visitor method.
 */
package fr.torrebex.timedautomaton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TimedAutomatonDOMElement {
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav);

}
