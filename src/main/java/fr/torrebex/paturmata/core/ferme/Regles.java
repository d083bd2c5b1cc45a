/*
 * Holds the tunable settings for grazing, mowing and fertilisation: a daily grass amount per cow,
 * three fixed-length tables of quantities by level, and five heights. Each value has its own
 * getter and setter. The tables are written one level at a time. Their getters return the arrays
 * themselves, so a caller holding one sees later edits and can also change the table directly.
 */
package fr.torrebex.paturmata.core.ferme;

/**
 * Regles de conduite du paturage, du fauchage et de la fertilisation. Les hauteurs sont en cm.
 * LanceurRequete lit un bloc fixe de 3 niveaux de fourrage par 3 niveaux de concentre, le nombre
 * de niveaux ne change donc pas.
 */
public class Regles {

	/** Besoin journalier en herbe d'une vache. */
	private int reglePaturageHerbeParVache = 18;
	/** Quantite de fourrage par niveau. */
	private final int[] reglePaturageQuantiteFourrage = { 0, 6, 12 };
	/** Quantite de concentre par niveau. */
	private final int[] reglePaturageQuantiteConcentre = { 0, 2, 4 };
	/** Quantite d'engrais par dose. */
	private final int[] regleFertQuantiteDose = { 0, 40, 80 };

	/**
	 * The defaults keep 6 < 10 < 14 for the entry heights and 5 below 16 for mowing. No setter
	 * checks that order, so values set later keep whatever order they are given.
	 */
	private double reglePaturageHauteurEntreeMin = 6;
	private double reglePaturageHauteurEntreeMaxBasse = 10;
	private double reglePaturageHauteurEntreeMaxHaute = 14;
	private double regleFauchageHauteurMin = 16;
	private double regleFauchageHauteurFauchee = 5;

	public int getReglePaturageHerbeParVache() {
		return reglePaturageHerbeParVache;
	}

	public void setReglePaturageHerbeParVache(int reglePaturageHerbeParVache) {
		this.reglePaturageHerbeParVache = reglePaturageHerbeParVache;
	}

	public int[] getReglePaturageQuantiteFourrage() {
		return reglePaturageQuantiteFourrage;
	}

	/**
	 * niveau must lie in 0..2, the bound set by the array literal. Any other index throws
	 * ArrayIndexOutOfBoundsException and leaves the table unchanged.
	 */
	public void setReglePaturageQuantiteFourrage(int niveau, int quantite) {
		reglePaturageQuantiteFourrage[niveau] = quantite;
	}

	/**
	 * This is always 3, since the array is final and never replaced. PPanelRegles loops up to this
	 * count, so its spinners never index past the table.
	 */
	public int getReglePaturageNiveauxFourrage() {
		return reglePaturageQuantiteFourrage.length;
	}

	public int[] getReglePaturageQuantiteConcentre() {
		return reglePaturageQuantiteConcentre;
	}

	public void setReglePaturageQuantiteConcentre(int niveau, int quantite) {
		reglePaturageQuantiteConcentre[niveau] = quantite;
	}

	public int getReglePaturageNiveauxConcentre() {
		return reglePaturageQuantiteConcentre.length;
	}

	public int[] getRegleFertQuantiteDose() {
		return regleFertQuantiteDose;
	}

	public void setRegleFertQuantiteDose(int niveau, int quantite) {
		regleFertQuantiteDose[niveau] = quantite;
	}

	/**
	 * The same bound applies as for the other two tables, so the doses are levels 0, 1 and 2.
	 */
	public int getRegleFertNiveauxDose() {
		return regleFertQuantiteDose.length;
	}

	public double getReglePaturageHauteurEntreeMin() {
		return reglePaturageHauteurEntreeMin;
	}

	public void setReglePaturageHauteurEntreeMin(double reglePaturageHauteurEntreeMin) {
		this.reglePaturageHauteurEntreeMin = reglePaturageHauteurEntreeMin;
	}

	public double getReglePaturageHauteurEntreeMaxBasse() {
		return reglePaturageHauteurEntreeMaxBasse;
	}

	public void setReglePaturageHauteurEntreeMaxBasse(double reglePaturageHauteurEntreeMaxBasse) {
		this.reglePaturageHauteurEntreeMaxBasse = reglePaturageHauteurEntreeMaxBasse;
	}

	public double getReglePaturageHauteurEntreeMaxHaute() {
		return reglePaturageHauteurEntreeMaxHaute;
	}

	public void setReglePaturageHauteurEntreeMaxHaute(double reglePaturageHauteurEntreeMaxHaute) {
		this.reglePaturageHauteurEntreeMaxHaute = reglePaturageHauteurEntreeMaxHaute;
	}

	public double getRegleFauchageHauteurMin() {
		return regleFauchageHauteurMin;
	}

	public void setRegleFauchageHauteurMin(double regleFauchageHauteurMin) {
		this.regleFauchageHauteurMin = regleFauchageHauteurMin;
	}

	public double getRegleFauchageHauteurFauchee() {
		return regleFauchageHauteurFauchee;
	}

	public void setRegleFauchageHauteurFauchee(double regleFauchageHauteurFauchee) {
		this.regleFauchageHauteurFauchee = regleFauchageHauteurFauchee;
	}
}
