/*
 * Declares one algorithm that both writes a model element into a DOM element and reads it back
 * from a DOM node. The tag constants name the XML element for each kind. parse receives a map from
 * location id to Location, which the automaton parser fills before edges are parsed.
 */
package fr.torrebex.timedautomaton;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface TimedAutomatonDOMElementIOAlgo {

	public static final String TAG_CONFIG = "nta";
	public static final String TAG_AUTOMATON = "template";
	public static final String TAG_LOCATION = "location";
	public static final String TAG_EDGE = "transition";

	public Element generate(Document doc, TimedAutomatonDOMVisitor tav,
			TimedAutomatonDOMElement tade);

	public TimedAutomatonDOMElement parse(Node ele,
			Map<String, Location> locationMap, TimedAutomatonDOMAlgoFactory algf, TimedAutomatonFactory taf);

}
