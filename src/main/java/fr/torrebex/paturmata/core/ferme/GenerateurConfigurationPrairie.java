package fr.torrebex.paturmata.core.ferme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Genere un ensemble de prairies a partir d'une surface totale, d'un nombre de prairies, des
 * bornes de surface, de la part de prairies hydromorphes et des proportions de distance. Each
 * profile keeps MIN_SURFACE x PARTITION <= SURFACE <= MAX_SURFACE x PARTITION.
 */
public class GenerateurConfigurationPrairie {

	/** Les six profils proposes par PEditeurGenerateurConfigPrairies. */
	public static final double[] SURFACE = { 35, 35, 50, 50, 20, 80 };
	public static final int[] PARTITION = { 20, 10, 25, 15, 8, 30 };
	public static final double[] MIN_SURFACE = { 1, 1.5, 1, 2, 1, 1.5 };
	public static final double[] MAX_SURFACE = { 4, 4, 3, 4, 4, 4 };
	public static final double[] HYDRO = { .15, .15, .3, .1, .25, .2 };
	public static final double[] PROPOR_PROCHE = { 1, 2, 1, 1, 1, 1 };
	public static final double[] PROPOR_MOYEN = { 1, 1, 1, 2, 1, 2 };
	public static final double[] PROPOR_LOINS = { 1, 1, 1, 1, 0, 2 };

	private static final Random hasard = new Random();

	/** Genere les prairies du profil [0..5]. */
	public static List<Prairie> generer(int profil) {
		return generer(SURFACE[profil], PARTITION[profil], MIN_SURFACE[profil], MAX_SURFACE[profil],
				HYDRO[profil], PROPOR_PROCHE[profil], PROPOR_MOYEN[profil], PROPOR_LOINS[profil]);
	}

	/**
	 * Draws partition surfaces within [surfaceMin, surfaceMax], then moves each one towards the
	 * bound on the side of the total, in proportion to its room, so that they add up to surface.
	 */
	public static List<Prairie> generer(double surface, int partition, double surfaceMin,
			double surfaceMax, double pourcentHydro, double proportionProche, double proportionMoyen,
			double proportionLoin) {
		double[] surfaces = new double[partition];
		double somme = 0;
		for (int i = 0; i < partition; i++) {
			surfaces[i] = surfaceMin + (surfaceMax - surfaceMin) * hasard.nextDouble();
			somme += surfaces[i];
		}
		double marge = 0;
		for (int i = 0; i < partition; i++)
			marge += somme < surface ? surfaceMax - surfaces[i] : surfaces[i] - surfaceMin;
		if (marge > 0) {
			double k = (surface - somme) / marge;
			for (int i = 0; i < partition; i++)
				surfaces[i] += k * (somme < surface ? surfaceMax - surfaces[i] : surfaces[i] - surfaceMin);
		}

		List<Prairie.CATEGORIE_DISTANCE> distances = new ArrayList<Prairie.CATEGORIE_DISTANCE>();
		double total = proportionProche + proportionMoyen + proportionLoin;
		int nbProche = (int) Math.round(partition * proportionProche / total);
		int nbMoyen = Math.min(partition - nbProche, (int) Math.round(partition * proportionMoyen / total));
		for (int i = 0; i < partition; i++)
			distances.add(i < nbProche ? Prairie.CATEGORIE_DISTANCE.FAIBLE
					: i < nbProche + nbMoyen ? Prairie.CATEGORIE_DISTANCE.MOYENNE
							: Prairie.CATEGORIE_DISTANCE.GRANDE);
		Collections.shuffle(distances, hasard);

		List<Boolean> hydro = new ArrayList<Boolean>();
		int nbHydro = (int) Math.round(partition * pourcentHydro);
		for (int i = 0; i < partition; i++)
			hydro.add(i < nbHydro);
		Collections.shuffle(hydro, hasard);

		List<Prairie> prairies = new ArrayList<Prairie>();
		for (int i = 0; i < partition; i++) {
			Prairie p = new Prairie("P" + (i + 1));
			p.setSurface(surfaces[i]);
			p.setEstHydromorphe(hydro.get(i));
			p.setDistanceExploitation(distances.get(i));
			prairies.add(p);
		}
		return prairies;
	}
}
