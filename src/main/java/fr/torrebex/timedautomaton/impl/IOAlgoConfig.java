/*
 * Converts a timed-automaton configuration to and from its DOM element. generate writes imports
 * and declarations, then each automaton through its own accept call on the visitor, then
 * instantiation and system; appendText drops any null or empty text. parse reads the children in
 * whatever order they come and hands each automaton child to the factory's automaton reader,
 * passing on locationMap.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElement;
import fr.torrebex.timedautomaton.TimedAutomatonDOMElementIOAlgo;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * nta: imports, declaration, the templates, instantiation, then system. Empty sections are left
 * out.
 */
public class IOAlgoConfig implements TimedAutomatonDOMElementIOAlgo {

	private static final String TAG_IMPORTS = "imports";
	private static final String TAG_DECLARATION = "declaration";
	private static final String TAG_INSTANTIATION = "instantiation";
	private static final String TAG_SYSTEM = "system";

	@Override
	public Element generate(Document doc, TimedAutomatonDOMVisitor tav,
			TimedAutomatonDOMElement tade) {
		// A null document or visitor, or an element of another type, yields null rather than an
		// exception.
		if (doc == null || tav == null || !(tade instanceof TimedAutomatonConfig)) {
			return null;
		}
		TimedAutomatonConfig config = (TimedAutomatonConfig) tade;
		Element eleConfig = doc.createElement(TAG_CONFIG);
		// The text sections carry no kind and no position, so they become bare elements holding
		// only text.
		IOAlgoUtilities.appendText(eleConfig, TAG_IMPORTS, null, config.getImports(), null);
		IOAlgoUtilities.appendText(eleConfig, TAG_DECLARATION, null, config.getDeclarations(), null);
		for (TimedAutomaton automaton : config.getAutomatons()) {
			// One automaton that fails to render makes the whole configuration null.
			Element eleAutomaton = automaton.accept(doc, tav);
			if (eleAutomaton == null) {
				return null;
			}
			eleConfig.appendChild(eleAutomaton);
		}
		IOAlgoUtilities.appendText(eleConfig, TAG_INSTANTIATION, null, config.getInstantiation(), null);
		IOAlgoUtilities.appendText(eleConfig, TAG_SYSTEM, null, config.getSystem(), null);
		return eleConfig;
	}

	@Override
	public TimedAutomatonDOMElement parse(Node node, Map<String, Location> locationMap,
			TimedAutomatonDOMAlgoFactory algf, TimedAutomatonFactory taf) {
		// A refused template rejects the whole configuration.
		if (node == null || !TAG_CONFIG.equals(node.getNodeName())) {
			return null;
		}
		TimedAutomatonConfig config = taf.newConfigAutomaton();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Unknown children, including whitespace text, match no branch and are skipped. A
			// repeated imports, declaration, instantiation or system child overwrites the earlier
			// one's text.
			if (TAG_IMPORTS.equals(child.getNodeName())) {
				config.setImports(IOAlgoUtilities.findText(child));
			} else if (TAG_DECLARATION.equals(child.getNodeName())) {
				config.setDeclarations(IOAlgoUtilities.findText(child));
			} else if (TAG_AUTOMATON.equals(child.getNodeName())) {
				// The automaton reader gets the same locationMap, algorithm factory and element
				// factory as this call.
				TimedAutomaton automaton = (TimedAutomaton) algf.getAlgoAutomaton().parse(child,
						locationMap, algf, taf);
				if (!config.addAutomaton(automaton)) {
					return null;
				}
			} else if (TAG_INSTANTIATION.equals(child.getNodeName())) {
				config.setInstantiation(IOAlgoUtilities.findText(child));
			} else if (TAG_SYSTEM.equals(child.getNodeName())) {
				config.setSystem(IOAlgoUtilities.findText(child));
			}
		}
		// A node with no children still gives a configuration, one with no automata and only the
		// factory's initial texts.
		return config;
	}
}
