/*
 * Holds one model configuration: four free texts (imports, declarations, instantiation, system)
 * and the automata it contains. Saving works by double dispatch: accept hands the configuration to
 * the visitor's config method. The visitor in this package then passes it on to the config writer
 * from its algo factory.
 */
package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonDOMVisitor;
import fr.torrebex.util.impl.ListSet;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Automata are kept in insertion order; a null or repeated automaton is refused.
 */
public class TimedAutomatonConfigImpl implements TimedAutomatonConfig {

	/**
	 * The four texts start empty rather than null, but the setters store any value given, null
	 * included.
	 */
	private String imports = "";
	private String declarations = "";
	private String instantiation = "";
	private String system = "";
	/**
	 * Kept in a ListSet, which is a LinkedHashSet, so an automaton equal to one already held makes
	 * add return false. getAutomatons returns this set itself, so a caller's changes to it change
	 * the configuration.
	 */
	private final Set<TimedAutomaton> automatons = new ListSet<TimedAutomaton>();

	@Override
	public String getImports() {
		return imports;
	}

	@Override
	public void setImports(String str) {
		imports = str;
	}

	@Override
	public String getDeclarations() {
		return declarations;
	}

	@Override
	public void setDeclarations(String str) {
		declarations = str;
	}

	@Override
	public String getInstantiation() {
		return instantiation;
	}

	@Override
	public void setInstantiation(String str) {
		instantiation = str;
	}

	@Override
	public String getSystem() {
		return system;
	}

	@Override
	public void setSystem(String str) {
		system = str;
	}

	@Override
	public boolean addAutomaton(TimedAutomaton n) {
		if (n == null) {
			return false;
		}
		return automatons.add(n);
	}

	@Override
	public boolean removeAutomaton(TimedAutomaton n) {
		return automatons.remove(n);
	}

	@Override
	public Set<TimedAutomaton> getAutomatons() {
		return automatons;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		// The visitor decides what to build. save turns a null result into an
		// IllegalArgumentException.
		return tav.visitTimedAutomatonConfig(doc, this);
	}
}
