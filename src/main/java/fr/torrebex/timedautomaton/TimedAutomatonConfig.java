/*
 * Declares the top-level system description: imports, declarations, instantiation and system text,
 * plus the set of automata it contains, and it is itself a visitable DOM element.
 */
package fr.torrebex.timedautomaton;

import java.util.Set;

/**
 * TimedAutomatonConfig
 * 
 */
public interface TimedAutomatonConfig extends TimedAutomatonDOMElement {

	public String getImports();

	public void setImports(String str);

	public String getDeclarations();

	public void setDeclarations(String str);

	public String getInstantiation();

	public void setInstantiation(String str);

	public String getSystem();

	public void setSystem(String str);

	public boolean addAutomaton(TimedAutomaton n);

	public boolean removeAutomaton(TimedAutomaton n);

	public Set<TimedAutomaton> getAutomatons();

}
