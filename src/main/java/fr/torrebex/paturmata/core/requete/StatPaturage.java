package fr.torrebex.paturmata.core.requete;

public class StatPaturage {
	/**
	 * Indexé par le troupeau (indice 0), la prairie (indice 1)
	 */
	public final int[][] jourPaturage;
	/**
	 * Indexed like jourPaturage: herd, then meadow.
	 */
	public final int[][] jourPaturageSeul;
	/**
	 * Indexed like jourPaturage: herd, then meadow.
	 */
	public final int[][] heurePaturage;
	/**
	 * Indexé par le troupeau (indice 0), la prairie (indice 1), le niveau fourrage (indice 2), le niveau concentre (indice 3)
	 */
	public final int[][][][] herbe;
	/**
	 * Indexé par la prairie
	 */
	public final int[] nbFauchage;
	/**
	 * Indexé par la prairie
	 */
	public final int[] stockFauchage;
	/**
	 * Indexé par la prairie
	 */
	public final int[] quantiteFertilisation;
	/**
	 * Indexé par le troupeau
	 */
	public final int[] quantiteFourrage;
	/**
	 * Indexed by the herd.
	 */
	public final int[] quantiteConcentre;
	
	/**
	 * The meadow count comes first here, but the arrays are indexed by herd first.
	 */
	public StatPaturage(int nbPrairie, int nbTroupeau, int nvFourrage, int nvConcentre) {
		this.jourPaturage = new int[nbTroupeau][nbPrairie];
		this.jourPaturageSeul = new int[nbTroupeau][nbPrairie];
		this.heurePaturage = new int[nbTroupeau][nbPrairie];
		this.herbe = new int[nbTroupeau][nbPrairie][nvFourrage][nvConcentre];
		this.nbFauchage = new int[nbPrairie];
		this.stockFauchage = new int[nbPrairie];
		this.quantiteFertilisation = new int[nbPrairie];
		this.quantiteFourrage = new int[nbTroupeau];
		this.quantiteConcentre = new int[nbTroupeau];
	}

}
