/*
 * Result of one request: whether it was valid, an error message, grazing statistics and a per-step
 * trace.
 */
package fr.torrebex.paturmata.core.requete;

public class Reponse {
	
	public Boolean estValide;
	public String messageErreur;

	public StatPaturage stat;
	public Trace trace;

}
