package fr.torrebex.paturmata.core.ferme;

import java.util.Arrays;

/**
 * Equality and hash rest on the name alone, as for Troupeau. The 36 entries of the accessibility
 * and growth tables are indexed by decade, month * 3 + decade of the month.
 */
public class Prairie {

	public static enum CATEGORIE_DISTANCE {
		FAIBLE,
		MOYENNE,
		GRANDE;
	}

	/** Profil de croissance par mois (kg d'herbe par ha et par jour), pic au printemps. */
	private static final int[] CROISSANCE_MOIS = { 5, 10, 30, 60, 70, 50, 30, 25, 35, 25, 10, 5 };

	private final String nom;

	/** Surface en ha. */
	private double surface = 2;
	/** Densite de l'herbe. */
	private double densite = 250;
	/** Hauteur de l'herbe au debut de la simulation, en cm. */
	private double hauteurDepart = 8;
	private boolean estHydromorphe = false;
	private CATEGORIE_DISTANCE distanceExploitation = CATEGORIE_DISTANCE.FAIBLE;
	private final boolean[] accessibilite = new boolean[36];
	private final int[] croissance = new int[36];
	private double ratioCroissance = 1;

	public Prairie(String nom) {
		this.nom = nom;
		Arrays.fill(accessibilite, true);
		for (int d = 0; d < 36; d++)
			croissance[d] = CROISSANCE_MOIS[d / 3];
	}

	public String getNom() {
		return nom;
	}

	public double getSurface() {
		return surface;
	}

	public void setSurface(double surface) {
		this.surface = surface;
	}

	public double getDensite() {
		return densite;
	}

	public void setDensite(double densite) {
		this.densite = densite;
	}

	public double getHauteurDepart() {
		return hauteurDepart;
	}

	public void setHauteurDepart(double hauteurDepart) {
		this.hauteurDepart = hauteurDepart;
	}

	public boolean isEstHydromorphe() {
		return estHydromorphe;
	}

	public void setEstHydromorphe(boolean estHydromorphe) {
		this.estHydromorphe = estHydromorphe;
	}

	public CATEGORIE_DISTANCE getDistanceExploitation() {
		return distanceExploitation;
	}

	public void setDistanceExploitation(CATEGORIE_DISTANCE distanceExploitation) {
		this.distanceExploitation = distanceExploitation;
	}

	public boolean[] getAccessiblite() {
		return accessibilite;
	}

	public void setAccessibilite(boolean accessible, int decade) {
		accessibilite[decade] = accessible;
	}

	public int[] getCroissance() {
		return croissance;
	}

	public void setCroissance(int decade, int valeur) {
		croissance[decade] = valeur;
	}

	public double getRatioCroissance() {
		return ratioCroissance;
	}

	public void setRatioCroissance(double ratioCroissance) {
		this.ratioCroissance = ratioCroissance;
	}

	@Override
	public int hashCode() {
		return nom.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Prairie))
			return false;
		return ((Prairie) o).nom.equals(this.nom);
	}
}
