/*
 * Holds one farm's grazing, mowing and fertilisation settings, plus two plans: a concentrate level
 * per herd and a fertiliser dose per meadow, each stored as an array of 36 periods. A herd or
 * meadow must be registered with ajouterTroupeau or ajouterPrairie before its plan can be set.
 * Setters given an unregistered key, a period outside [0, 36) or a level outside the range allowed
 * by regles do nothing and raise no error. Plan getters return copies, or null for an unregistered
 * key, while the scalar settings have defaults and unchecked setters.
 */
package fr.torrebex.paturmata.core.ferme;

import fr.torrebex.util.impl.ListMap;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Strategies {
	
	public static enum TypeStrategieFertilisation {
		EXCESSIVE,
		PLANNING;
	}

	/**
	 * Supplies the exclusive upper bounds for concentre levels and fertiliser doses that the plan
	 * setters check.
	 */
	private final Regles regles;
	
	private int strategiePaturageNbJourEnvisage = 5;
	/**
	 * The reference is final but the Calendar itself is changed in place by the date setter.
	 */
	private final Calendar strategiePaturageDateDebutPaturage;
	/**
	 * Associe à chaque troupeau un tableau indexé par la période [0..35]
	 * contenant la quantité [0..regles.getReglePaturageNiveauxConcentre()[ de concentré
	 */
	private final Map<Troupeau, int[]> strategiePaturagePlanConcentre;
	
	private double strategieFauchageHauteurHerbe = 16;
	
	private boolean strategieFertilisationActivee = false;
	private TypeStrategieFertilisation strategieFertilisationType = TypeStrategieFertilisation.EXCESSIVE;
	private int strategieFertilisationNBJour = 2;
	private int strategieFertilisationLimitDoseNormal = 200;
	private int strategieFertilisationLimitDoseHydromorphe = 100;
	/**
	 * With the default end of 35, the start and end together cover all 36 periods, from 0 through
	 * 35.
	 */
	private int strategieFertilisationDecadeDebut = 0;
	private int strategieFertilisationDecadeFin = 35;
	/**
	 * Associe à chaque prairie un tableau indexé par la période [0..35]
	 * contenant la quantité [0..regles.getRegleFertNiveauxDose()[ d'engrais
	 */
	private final Map<Prairie, int[]> strategieFertilisationPlan;
	
	public Strategies(Regles regles) {
		this.regles = regles;
		// Calendar.getInstance gives the current moment, and only the month and day are then
		// reset. The year and time of day therefore stay those of construction: built at 15:30 in
		// any year, the date becomes 1 January of that year at 15:30.
		strategiePaturageDateDebutPaturage = Calendar.getInstance();
		strategiePaturageDateDebutPaturage.set(Calendar.MONTH, Calendar.JANUARY);
		strategiePaturageDateDebutPaturage.set(Calendar.DAY_OF_MONTH, 1);
		strategiePaturagePlanConcentre = new ListMap<Troupeau, int[]>();
		strategieFertilisationPlan = new ListMap<Prairie, int[]>();
	}

	// Strategie paturage
	
	public void setStrategiePaturageDateDebutPaturage(Date d) {
		// A null date is ignored, so the previous start date is kept.
		if (d != null)
			this.strategiePaturageDateDebutPaturage.setTime(d);
	}
	
	public Date getStrategiePaturageDateDebutPaturage() {
		// Calendar.getTime builds a new Date, so a caller changing the result does not move the
		// stored start date.
		return strategiePaturageDateDebutPaturage.getTime();
	}
	
	/**
	 * Les données du plan pour ce troupeau sont réinitialisées
	 */
	public void ajouterTroupeau(Troupeau troupeau) {
		strategiePaturagePlanConcentre.put(troupeau, new int[36]);
	}
	
	public void enleverTroupeau(Troupeau troupeau) {
		strategiePaturagePlanConcentre.remove(troupeau);
	}
	
	public void enleverTousTroupeau() {
		strategiePaturagePlanConcentre.clear();
	}
	
	public void setPlanApportConcentre(Troupeau t, int decade, int niveau) {
		// Each of the three checks must pass or the call is dropped without notice. For example,
		// decade 36, a negative level, or a level equal to getReglePaturageNiveauxConcentre()
		// leaves the plan unchanged.
		if (strategiePaturagePlanConcentre.keySet().contains(t))
			if (decade >= 0 && decade < 36)
				if (niveau >= 0 && niveau < regles.getReglePaturageNiveauxConcentre())
					strategiePaturagePlanConcentre.get(t)[decade] = niveau;
	}
	
	public int[] getPlanApportConcentre(Troupeau t) {
		// The copy has the full length of 36, so a caller editing the returned array cannot change
		// the stored plan.
		if (strategiePaturagePlanConcentre.keySet().contains(t))
			return Arrays.copyOf(strategiePaturagePlanConcentre.get(t), 36);
		// Null means the herd was never added or has been removed, so callers must check for it
		// before indexing.
		return null;
	}
	
	/**
	 * Les données du plan pour cette prairie sont réinitialisées
	 */
	public void ajouterPrairie(Prairie prairie) {
		strategieFertilisationPlan.put(prairie, new int[36]);
	}
	
	public void enleverPrairie(Prairie prairie) {
		strategieFertilisationPlan.remove(prairie);
	}
	
	public void enleverToutesPrairies() {
		strategieFertilisationPlan.clear();
	}
	
	public void setPlanFertilisation(Prairie p, int decade, int dose) {
		// Works the same way as the concentre setter, but the dose bound comes from
		// getRegleFertNiveauxDose(). A dose at that bound or above is ignored.
		if (strategieFertilisationPlan.keySet().contains(p))
			if (decade >= 0 && decade < 36)
				if (dose >= 0 && dose < regles.getRegleFertNiveauxDose())
					strategieFertilisationPlan.get(p)[decade] = dose;
	}
	
	public int[] getPlanFertilisation(Prairie p) {
		if (strategieFertilisationPlan.keySet().contains(p))
			return Arrays.copyOf(strategieFertilisationPlan.get(p), 36);
		return null;
	}
	
	public int getStrategiePaturageNbJourEnvisage() {
		return strategiePaturageNbJourEnvisage;
	}

	public void setStrategiePaturageNbJourEnvisage(int strategiePaturageNbJourEnvisage) {
		this.strategiePaturageNbJourEnvisage = strategiePaturageNbJourEnvisage;
	}

	public double getStrategieFauchageHauteurHerbe() {
		return strategieFauchageHauteurHerbe;
	}

	public void setStrategieFauchageHauteurHerbe(double strategieFauchageHauteurHerbe) {
		this.strategieFauchageHauteurHerbe = strategieFauchageHauteurHerbe;
	}

	public boolean isStrategieFertilisationActivee() {
		return strategieFertilisationActivee;
	}

	public void setStrategieFertilisationActivee(boolean strategieFertilisationActivee) {
		this.strategieFertilisationActivee = strategieFertilisationActivee;
	}

	public TypeStrategieFertilisation getStrategieFertilisationType() {
		return strategieFertilisationType;
	}

	public void setStrategieFertilisationType(TypeStrategieFertilisation strategieFertilisationType) {
		this.strategieFertilisationType = strategieFertilisationType;
	}

	public int getStrategieFertilisationNBJour() {
		return strategieFertilisationNBJour;
	}

	public void setStrategieFertilisationNBJour(int strategieFertilisationNBJour) {
		this.strategieFertilisationNBJour = strategieFertilisationNBJour;
	}

	public int getStrategieFertilisationLimitDoseNormal() {
		return strategieFertilisationLimitDoseNormal;
	}

	public void setStrategieFertilisationLimitDoseNormal(int strategieFertilisationLimitDoseNormal) {
		this.strategieFertilisationLimitDoseNormal = strategieFertilisationLimitDoseNormal;
	}

	public int getStrategieFertilisationLimitDoseHydromorphe() {
		return strategieFertilisationLimitDoseHydromorphe;
	}

	public void setStrategieFertilisationLimitDoseHydromorphe(int strategieFertilisationLimitDoseHydromorphe) {
		this.strategieFertilisationLimitDoseHydromorphe = strategieFertilisationLimitDoseHydromorphe;
	}

	public int getStrategieFertilisationDecadeDebut() {
		return strategieFertilisationDecadeDebut;
	}

	public void setStrategieFertilisationDecadeDebut(int strategieFertilisationDecadeDebut) {
		this.strategieFertilisationDecadeDebut = strategieFertilisationDecadeDebut;
	}

	public int getStrategieFertilisationDecadeFin() {
		return strategieFertilisationDecadeFin;
	}

	public void setStrategieFertilisationDecadeFin(int strategieFertilisationDecadeFin) {
		this.strategieFertilisationDecadeFin = strategieFertilisationDecadeFin;
	}

	
}
