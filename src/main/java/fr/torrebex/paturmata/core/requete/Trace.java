package fr.torrebex.paturmata.core.requete;

public class Trace {
	/**
	 * Indexé par la prairie (indice 0), le pas de simulation (indice 1)
	 */
	public final int[][] herbe;
	/**
	 * Indexé par la prairie (indice 0), le pas de simulation (indice 1)
	 */
	public final int[][] nbFauchage;
	/**
	 * Indexé par la prairie (indice 0), le pas de simulation (indice 1)
	 */
	public final int[][] qteFert;
	/**
	 * Indexé par le troupeau (indice 0), le pas de simulation (indice 1)
	 */
	public final int[][] troupeau;
	/**
	 * Indexed by the herd (index 0) and the simulation step (index 1).
	 */
	public final int[][] nvFourrage;
	/**
	 * Indexed by the herd (index 0) and the simulation step (index 1).
	 */
	public final int[][] nvConcentre;
	
	/**
	 * Each row has dureeSimulation + 1 entries, for steps 0 to dureeSimulation; a duration of 10
	 * gives 11 entries.
	 */
	public Trace(int nbPrairie, int nbTroupeau, int dureeSimulation) {
		herbe = new int[nbPrairie][dureeSimulation + 1];
		nbFauchage = new int[nbPrairie][dureeSimulation + 1];
		qteFert = new int[nbPrairie][dureeSimulation + 1];
		troupeau = new int[nbTroupeau][dureeSimulation + 1];
		nvFourrage = new int[nbTroupeau][dureeSimulation + 1];
		nvConcentre = new int[nbTroupeau][dureeSimulation + 1];
	}

}
