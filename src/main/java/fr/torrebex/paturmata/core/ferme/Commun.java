package fr.torrebex.paturmata.core.ferme;

/** Donnees communes a l'interface. */
public class Commun {

	/** Noms des mois, l'indice suit Calendar.MONTH (janvier = 0). */
	public static final String[] mois = { "Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
			"Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre" };
}
