/*
 * Turns a farm model into a UPPAAL timed-automaton configuration: a base model is loaded from an
 * XML resource, then its global declarations and its system line are replaced with text generated
 * from the farm. generateDeclaration first fills two static grids, growth per prairie,
 * fertilisation level and decade, and consumption per herd, prairie, forage level and concentrate
 * level. It then prints them, with the farm's dates, rules and strategies, as UPPAAL constants and
 * arrays, and finally appends a fixed declaration tail read from a text resource. generateSystem
 * names one set of automaton instances per herd and per prairie using the prefix constants. The
 * grids are static fields that each generateDeclaration call reallocates and overwrites.
 */
package fr.torrebex.paturmata.core.generateur;

import fr.torrebex.paturmata.core.ferme.Climat;
import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Prairie;
import fr.torrebex.paturmata.core.ferme.Regles;
import fr.torrebex.paturmata.core.ferme.Strategies;
import fr.torrebex.paturmata.core.ferme.Troupeau;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;
import fr.torrebex.timedautomaton.impl.SaveLoadAutomatonUPPAAL;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class PatureMataGenerateur {
	/** Prefixes des instances automate */
	public static final String PATURAGE_PREFIX            = "atr";
	/**
	 * In generateSystem each prefix is followed by a zero-based herd or prairie index, giving
	 * instance names such as atr0 or afa2.
	 */
	public static final String FAUCHAGE_PREFIX            = "afa";
	public static final String FERTILISATION_PREFIX       = "afe";
	public static final String CONTROLE_PATURAGE_PREFIX   = "ctr";
	public static final String CONTROLE_FAUCHAGE_PREFIX   = "cfa";
	public static final String CONTROLE_FERTILISATION_PREFIX   = "cfe";

	/** Fichiers avec les templates des automates */
	private static final URL              DECLARATION_AVEC_FERT_FILE
		= ClassLoader.getSystemResource("fr/torrebex/paturmata/core/generateur/DeclarationAvecFertilisation.txt");
	private static final URL              DECLARATION_SANS_FERT_FILE
		= ClassLoader.getSystemResource("fr/torrebex/paturmata/core/generateur/DeclarationSansFertilisation.txt");
	/**
	 * getSystemResource returns null when the resource is absent; openStream on that null throws
	 * NullPointerException, which the catch blocks in generate and generateSynthese turn into a
	 * null result.
	 */
	private static final URL               REQUETE_AUTOMATE_FILE
		= ClassLoader.getSystemResource("fr/torrebex/paturmata/core/generateur/Framework.xml");
	private static final URL               SYNTHESE_AUTOMATE_FILE
			= ClassLoader.getSystemResource("fr/torrebex/paturmata/core/generateur/FrameworkSynthese.xml");

	/** Caractère de slaut à la ligne */
	private static final String            A_LA_LIGNE            = System.getProperty("line.separator");
	
	/**
	 * Passed as the biomass to every calculerCroisBio call, so facteurBiomasse is identical for
	 * all prairies, levels and decades. 6200 / e is where that factor is highest.
	 */
	private static final double			   BIOMASSE_OPTIMALE	 = 6200 / Math.E;

	/**  Grilles de taux de croissance et de consommation */
	private static int[][][]				croissanceHauteurDecadaire;
	/**
	 * Indexed [herd][prairie][forage level][concentrate level]; filled by calculerConsGrille
	 * during generateDeclaration and read back when the taux_conso array is printed.
	 */
	private static int[][][][]				consommationHauteur;
	
	/** Generateur de framework a partir d'un modèle d'exploitation */
	public static TimedAutomatonConfig generate(Exploitation ferme, int joursAvance1, int joursAvance2, TimedAutomatonFactory factory) {
		// Any failure to open the template, including a missing resource, makes the method return
		// null before anything is loaded.
		InputStream afis = null;
		try {
			afis = REQUETE_AUTOMATE_FILE.openStream();
		} catch (Exception e) {
			return null;
		}

		// The loaded template supplies the automaton definitions; only its declarations and system
		// line are overwritten below, so declarations must be set before the system line that uses
		// them.
		TimedAutomatonConfig config = SaveLoadAutomatonUPPAAL.load(factory, afis);
	
		// generateDeclaration returns null for a farm with no herd or no prairie, or for invalid
		// stay lengths, and that null is passed on as the declarations.
		config.setDeclarations(generateDeclaration(ferme, joursAvance1, joursAvance2));
		config.setSystem(generateSystem(ferme));
		
		return config;
	}

	/** Generateur de framework a partir d'un modèle d'exploitation */
	public static TimedAutomatonConfig generateSynthese(Exploitation ferme, int joursAvance1, int joursAvance2, TimedAutomatonFactory factory) {
		InputStream afis = null;
		try {
			afis = SYNTHESE_AUTOMATE_FILE.openStream();
		} catch (Exception e) {
			return null;
		}

		TimedAutomatonConfig config = SaveLoadAutomatonUPPAAL.load(factory, afis);
		
		// This changes the farm passed in, so generateDeclaration picks the declaration tail that
		// includes fertilisation and the farm keeps the flag set after the call.
		ferme.getStrategies().setStrategieFertilisationActivee(true);
		
		String declaration = generateDeclaration(ferme, joursAvance1, joursAvance2);
		// The prairie surfaces are only added as UPPAAL comments, each multiplied by ten and
		// rounded, e.g. a surface of 2.34 is written as 23.
		declaration += A_LA_LIGNE + A_LA_LIGNE + "// Surface des prairie : " + A_LA_LIGNE;
		for (Prairie p : ferme.toutesPrairies())
			declaration += "// " + p.getNom() + ": " + Math.round(p.getSurface() * 10) + A_LA_LIGNE;  
		config.setDeclarations(declaration);
		config.setSystem(generateSystem(ferme));
		
		return config;
	}
	
	/**
	 * Builds the whole UPPAAL declaration block as one string. Preconditions: at least one herd
	 * and one prairie, joursAvance2 > 0 and joursAvance1 >= joursAvance2, otherwise null is
	 * returned. Climate, accessibility and concentrate plans must hold at least 36 entries, one
	 * per decade.
	 */
	private static String generateDeclaration(Exploitation ferme, int joursAvance1, int joursAvance2) {
	    /** Recuperation des parametres de la ferme */
	    final Troupeau[]  troupeaux = ferme.tousTroupeaux().toArray(new Troupeau[0]);
	    final Prairie[]   prairies = ferme.toutesPrairies().toArray(new Prairie[0]);
	    final Regles      regles = ferme.getRegles();
	    final Strategies  strategies = ferme.getStrategies();

	    // This check is what lets the array printers below read prairies[0] and start their loops
	    // at index 1 without bounds checks.
	    if (troupeaux.length == 0 || prairies.length == 0)
		return null;

	    // The two stays become sejour_niveau_1 and sejour_niveau_2; level 1 may not be shorter
	    // than level 2, e.g. (10, 5) passes while (5, 10) and (10, 0) return null.
	    if (joursAvance2 <= 0 || joursAvance1 < joursAvance2)
		return null;

	    /** Calcul des grilles de croissance et de consommation */
		croissanceHauteurDecadaire = new int[prairies.length][regles.getRegleFertNiveauxDose()][36];
	    // calculerCroisGrille writes into the static croissanceHauteurDecadaire, so the allocation
	    // just above must happen first and must match the number of fertilisation levels.
	    calculerCroisGrille(prairies, ferme.getClimat(), regles.getRegleFertNiveauxDose(), regles.getRegleFertQuantiteDose());
	    consommationHauteur = calculerConsGrille(troupeaux, prairies, regles.getReglePaturageQuantiteFourrage(), 
				    					regles.getReglePaturageQuantiteConcentre(), regles.getReglePaturageHerbeParVache());
	    
	    // One StringBuffer collects every declaration in order; UPPAAL needs each constant
	    // declared before an array size or a template refers to it.
	    StringBuffer declaration = new StringBuffer();
	    
	   // Calcul de la date dedepart
	    Calendar calendar = Calendar.getInstance();

	    calendar.setTime(ferme.getDateDebutSimulation());
	    // A year is split into 36 decades, three per month; Calendar.MONTH is zero-based, so March
	    // (2) gives 6.
	    int decadeDepartMois = calendar.get(Calendar.MONTH) * 3;
	    int decadeDepartJ = calendar.get(Calendar.DAY_OF_MONTH);
	    // Days 1-10 fall in the first decade of the month, 11-20 in the second and 21 onwards in
	    // the third, e.g. 15 March gives decade 6 + 1 = 7.
	    int decadeDepartJour = decadeDepartJ <= 10 ? 0 : decadeDepartJ <= 20 ? 1 : 2;
	    int decadeDepart = decadeDepartMois + decadeDepartJour;
	    // Day offset inside the decade, starting at 0: 15 gives (15 - 1) % 10 = 4, 25 gives 4, and
	    // 31 gives 10 because the third decade runs to the month's end.
	    int nbJourDepart = decadeDepartJ <= 20 ? (decadeDepartJ - 1) % 10 : decadeDepartJ - 21;
	    
	    // One is added to the configured duration before it becomes duree_simulation.
	    int dureeSimulation = ferme.getDureeSimulation() + 1;
	    
	   // Calcul de la date de demarrage du paturage
	    calendar.setTime(strategies.getStrategiePaturageDateDebutPaturage());
	    // The grazing start date is reduced to decade and in-decade day with the same rules as the
	    // simulation start.
	    int decadeDemarrageMois = calendar.get(Calendar.MONTH) * 3;
	    int decadeDemarrageJ = calendar.get(Calendar.DAY_OF_MONTH);
	    int decadeDemarrageJour = decadeDemarrageJ <= 10 ? 0 : decadeDemarrageJ <= 20 ? 1 : 2;
	    int decadeDemarrage = decadeDemarrageMois + decadeDemarrageJour;
	    int nbJourDemarrage = decadeDemarrageJ <= 20 ? (decadeDemarrageJ - 1) % 10 : decadeDemarrageJ - 21;
	    
	    /** Constantes */
	    declaration.append("const int nb_decade = 36;" + A_LA_LIGNE);
	    // FAUX and VRAI are declared so that the boolean arrays printed below can use them instead
	    // of literal false and true.
	    declaration.append("const bool FAUX = false;"   + A_LA_LIGNE);
	    declaration.append("const bool VRAI = true;"    + A_LA_LIGNE);
	    declaration.append("int decade = " + decadeDepart + ";" + A_LA_LIGNE);
	    declaration.append("int jour_decadaire = " + nbJourDepart + ";" + A_LA_LIGNE);
	    declaration.append("int jour = 1;" + A_LA_LIGNE);
	    declaration.append("const int demarrage_decade = " + decadeDemarrage + ";" + A_LA_LIGNE);
	    declaration.append("const int demarrage_jour = " + nbJourDemarrage + ";" + A_LA_LIGNE);
	    declaration.append("const int duree_simulation = " + dureeSimulation + ";" + A_LA_LIGNE);
	    declaration.append("const int nb_prairie = "       + prairies.length + ";"                          + A_LA_LIGNE);
	    declaration.append("const int nb_troupeau = "      + troupeaux.length + ";"                         + A_LA_LIGNE);
	    // nb_severite is always printed as 1.
	    declaration.append("const int nb_severite = "      + 1 + ";"			                                + A_LA_LIGNE);
	    // nv_fert, nv_fourrage and nv_concentre set the inner sizes of taux_crois, taux_conso and
	    // stat_conso, so they must agree with the grids built from the same rules.
	    declaration.append("const int nv_fert = "          + regles.getRegleFertNiveauxDose() + ";"         + A_LA_LIGNE);
	    declaration.append("const int nv_fourrage = "      + regles.getReglePaturageNiveauxFourrage() + ";" + A_LA_LIGNE);
	    declaration.append("const int nv_concentre = "     + regles.getReglePaturageNiveauxConcentre() + ";"+ A_LA_LIGNE);
	    
	    // Heights go through a multiply by ten, a rounding, then a multiply by 100, so they land
	    // on tenths in thousandths: 5.34 becomes round(53.4) = 53, then 5300.
	    declaration.append("const int hauteur_entree_min = " +
	    		(int)Math.round(regles.getReglePaturageHauteurEntreeMin() * 10) * 100  + ";" + A_LA_LIGNE);    
	    declaration.append("const int hauteur_entree_max2 = " +
	                (int)Math.round(regles.getReglePaturageHauteurEntreeMaxBasse() * 10) * 100  + ";" + A_LA_LIGNE);    
	    declaration.append("const int hauteur_entree_max = " +
	                (int)Math.round(regles.getReglePaturageHauteurEntreeMaxHaute() * 10) * 100  + ";" + A_LA_LIGNE);    
	    declaration.append("const int hauteur_fauchage = " + 
	                  (int)Math.round(regles.getRegleFauchageHauteurMin() * 10) * 100                       + ";" + A_LA_LIGNE);
	    declaration.append("const int hauteur_fauchee = " + 
	                  (int)Math.round(regles.getRegleFauchageHauteurFauchee() * 10) * 100                   + ";" + A_LA_LIGNE);

	    /** Variables globales */
	    String temp;
	    
	    // Hauteur de l'herbe sur les prairies p
	    declaration.append("int hauteur[nb_prairie] = {");
	    // Starting heights are scaled by 1000 and rounded without the tenth step above, e.g. 5.34
	    // becomes 5340, the same thousandths scale as the thresholds.
	    temp = "" + (int)Math.round(prairies[0].getHauteurDepart() * 1000);
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", " + (int)Math.round(prairies[p].getHauteurDepart() * 1000);
	    declaration.append(temp + "};" + A_LA_LIGNE);
	    
	    // Prairies hydromorphes
	    declaration.append("const bool prairie_hydro[nb_prairie] = {");
	    // Each single-prairie array is printed by writing element 0, then ", " and each further
	    // element, so no trailing comma appears.
	    temp = "" + (prairies[0].isEstHydromorphe() ? "VRAI" : "FAUX") ;
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", " + (prairies[p].isEstHydromorphe() ? "VRAI" : "FAUX");
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Preference prairies
	    declaration.append("const int preference_prairie[nb_prairie] = {");
	    // Distance categories map to 0 for FAIBLE, 1 for MOYENNE and 2 for any other value.
	    temp = "" + (prairies[0].getDistanceExploitation() == Prairie.CATEGORIE_DISTANCE.FAIBLE ? 0 
		    		: prairies[0].getDistanceExploitation() == Prairie.CATEGORIE_DISTANCE.MOYENNE ? 1 : 2);
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", " + (prairies[p].getDistanceExploitation() == Prairie.CATEGORIE_DISTANCE.FAIBLE ? 0
	    			: prairies[p].getDistanceExploitation() == Prairie.CATEGORIE_DISTANCE.MOYENNE ? 1 : 2);
	    declaration.append(temp + "};" + A_LA_LIGNE);
	    
	    // Matrice de croissance de l'herbe
	    declaration.append("const int taux_crois[nb_prairie][nv_fert][nb_decade] = " + A_LA_LIGNE + "{" + A_LA_LIGNE);
	    // Printed as nested braces, prairie then fertilisation level then 36 decades; only the
	    // last block at each level omits its trailing comma, as UPPAAL array initialisers require.
	    for (int p = 0; p < prairies.length; ++p)
	    {
	    	declaration.append("  {" + A_LA_LIGNE);
	    	for (int f = 0; f < regles.getRegleFertNiveauxDose(); ++f)
	    	{
	    		declaration.append("    {");
	    		for (int d = 0; d < 36; ++d)
	    		{
	    			declaration.append(croissanceHauteurDecadaire[p][f][d]);
	    			if (d < 35)
	    				declaration.append(", ");
	    		}
	    		if (f < regles.getRegleFertNiveauxDose() - 1)
	    			declaration.append("}," + A_LA_LIGNE);
	    		else
	    			declaration.append("}" + A_LA_LIGNE);
	    	}
	    	if (p < prairies.length - 1)
	    		declaration.append("  }," + A_LA_LIGNE);
	    	else
	    		declaration.append("  }" + A_LA_LIGNE);
	    }	    
	    declaration.append("};" + A_LA_LIGNE);

	    // Rigueur du climat par décade
	    declaration.append("const int climat[nb_decade] = {");
	    // Starting from a space, each decade adds "n ,"; after the last one the final comma is cut
	    // off, leaving e.g. " 2 ,3 " before the closing brace.
	    temp = " ";
	    // Exactly 36 entries are read, one per decade, so a shorter climate array throws
	    // ArrayIndexOutOfBoundsException.
	    Climat rigueurClimat[] = ferme.getClimat();
	    for (int c = 0; c < 36; ++c)
	    {		
	    	// Climate levels are encoded 0 (TRES_DEFAVORABLE) to 4 (TRES_FAVORABLE), which matches
	    	// the index order of ajust_crois_climat just below.
	    	int nClimat = 0;
	    	// Conversion de la difficulté
	    	switch (rigueurClimat[c])
	    	{
	    	case TRES_DEFAVORABLE:
	    		nClimat = 0;
	    		break;
	    	case DEFAVORABLE:
	    		nClimat = 1;
	    		break;
	    	case NORMAL:
	    		nClimat = 2;
	    		break;
	    	case FAVORABLE:
	    		nClimat = 3;
	    		break;
	    	case TRES_FAVORABLE:
	    		nClimat = 4;
	    		break;
	    	}

	    	temp += nClimat + " ,";
	    }
	    /** Pour enlever la virgule en trop */
	    declaration.append(temp.substring(0, temp.length()-1) + "};" + A_LA_LIGNE);
	    
	    // Conversion climat en modificateur vegetatif
	    declaration.append("const int nb_climat = 5;" + A_LA_LIGNE);
	    // Index 2, the NORMAL climate, adds nothing; the extremes add or remove 120 and the next
	    // levels 40.
	    declaration.append("const int ajust_crois_climat[nb_climat] = { -120, -40, -0, 40, 120 };" + A_LA_LIGNE);
	    
	    // Matrice de consommation des troupeaux sur les prairies par decade
	    declaration.append("const int taux_conso[nb_troupeau][nb_prairie][nv_fourrage][nv_concentre] = " + A_LA_LIGNE
		    + "{" + A_LA_LIGNE);
	        // Same nesting and comma rules as taux_crois, with the order herd, prairie, forage
	        // level, concentrate level.
	        for (int t = 0; t < troupeaux.length; ++t)
	        {
		    declaration.append("  {" + A_LA_LIGNE);
		    for (int p = 0; p < prairies.length; ++p)
		    {
		    	declaration.append("    {" + A_LA_LIGNE);
			for (int af = 0; af < regles.getReglePaturageNiveauxFourrage(); ++af)
			{
			    declaration.append("      {");
			    for (int ac = 0; ac < regles.getReglePaturageNiveauxConcentre(); ++ac)
			    {
			    	declaration.append(consommationHauteur[t][p][af][ac]);
				if (ac < regles.getReglePaturageNiveauxConcentre() - 1)
				    declaration.append(", ");
			    }
			    if (af < regles.getReglePaturageNiveauxFourrage() - 1)
					declaration.append("}," + A_LA_LIGNE);
			    else
					declaration.append("}" + A_LA_LIGNE);
			}
			if (p < prairies.length - 1)
			    declaration.append("    }," + A_LA_LIGNE);
			else
			    declaration.append("    }" + A_LA_LIGNE);
		    }
		    if (t < troupeaux.length - 1)
				declaration.append("  }," + A_LA_LIGNE);
		    else
				declaration.append("  }" + A_LA_LIGNE);
	     	}
	    	declaration.append("};" + A_LA_LIGNE);

	    	// Statistiques de consommation des troupeaux sur les prairies (initialisees a 0)
	    	declaration.append("int stat_conso[nb_troupeau][nb_prairie][nv_fourrage][nv_concentre] = "
	    			   + A_LA_LIGNE + "{" + A_LA_LIGNE);
	    	// stat_conso has the shape of taux_conso but every cell starts at 0.
	    	for (int t = 0; t < troupeaux.length; ++t)
	    	{
	    		declaration.append("  {" + A_LA_LIGNE);
	    		for (int p = 0; p < prairies.length; ++p)
	    		{
	    			declaration.append("    {" + A_LA_LIGNE);

	    			for (int af = 0; af < regles
                                                 .getReglePaturageNiveauxFourrage(); ++af)
	    			{
	    				declaration.append("      {");
	    				for (int ac = 0; ac < regles
                                                         .getReglePaturageNiveauxConcentre(); ++ac)
	    				{
	    					declaration.append(0);
	    					if (ac < regles.getReglePaturageNiveauxConcentre() - 1)
	    						declaration.append(", ");
	    				}
	    				
	    				if (af < regles
                                             .getReglePaturageNiveauxFourrage() - 1)
	    					declaration.append("}," + A_LA_LIGNE);
	    				else
	    					declaration.append("}" + A_LA_LIGNE);
	    			}
	    			
	    			if (p < prairies.length - 1)
	    				declaration.append("    }," + A_LA_LIGNE);
	    			else
	    				declaration.append("    }" + A_LA_LIGNE);
	    		}
	    		
	    		if (t < troupeaux.length - 1)
	    			declaration.append("  }," + A_LA_LIGNE);
	    		else
	    			declaration.append("  }" + A_LA_LIGNE);
	    	}
	    	declaration.append("};" + A_LA_LIGNE);
	    
	    // Accessibilites des prairies par decade
	    declaration.append("const bool accessibilite[nb_prairie][nb_decade] = " + A_LA_LIGNE + "{" + A_LA_LIGNE);
	    for(int p = 0; p < prairies.length; ++p)
	    {
	    	declaration.append("    { ");
	    	// Accessibility is printed as three rows, decades 0-11, 12-23 and 24-34 each followed
	    	// by a comma, then decade 35 alone without one; the array needs at least 36 entries.
	    	boolean accessibilite[] = prairies[p].getAccessiblite();
	    	for (int d = 0; d < 12; ++d)
	    		declaration.append(accessibilite[d] ? "VRAI, " : "FAUX, ");
	    	declaration.append(A_LA_LIGNE + "      ");
	    	for (int d = 12; d < 24; ++d)
	    		declaration.append(accessibilite[d] ? "VRAI, " : "FAUX, ");
	    	declaration.append(A_LA_LIGNE + "      ");
	    	for (int d = 24; d < 35; ++d)
	    		declaration.append(accessibilite[d] ? "VRAI, " : "FAUX, ");
	    	declaration.append(accessibilite[35] ? "VRAI" : "FAUX");
	    	declaration.append(A_LA_LIGNE);
	    	if (p < prairies.length - 1)
	    		declaration.append("    }," + A_LA_LIGNE);
	    	else
	    		declaration.append("    }" + A_LA_LIGNE);
	    }
	    declaration.append("};" + A_LA_LIGNE);

	    // Etat du pâturage sur les prairies
	    declaration.append("bool paturage_en_cours[nb_prairie] = {");
	    // The per-prairie and per-herd state arrays below all start with the same value in each
	    // cell; their length follows nb_prairie or nb_troupeau.
	    temp = "FAUX";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", FAUX";
	    declaration.append(temp + "};" + A_LA_LIGNE);
	    
	    declaration.append("int fin_dern_act[nb_prairie] = {");
	    // -1 sits outside every valid index 0..n-1, so these cells start out matching no prairie
	    // or herd.
	    temp = "-1";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", -1";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Hauteur d'entree des troupeaux sur les prairies
	    declaration.append("int hauteur_entree[nb_prairie] = {");
	    temp = "0";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", 0";
	    
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Hauteur dde sortie des troupeaux des prairies        
	    declaration.append("int hauteur_sortie[nb_prairie] = {");
	    temp = "0";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp +=", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Troupeau sur la prairie en cours
	    declaration.append("int troupeau_sur_prairie[nb_prairie] = {");
	    
	    // Both occupancy maps start at -1, per prairie for herds and per herd for prairies.
	    temp = "-1";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", -1";
	    
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    declaration.append("int prairie_ou_troupeau[nb_troupeau] = {");
	    
	    temp = "-1";
	    for (int t = 1; t < troupeaux.length; ++t)
	      temp += ", -1";
	    
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Nb de jours de pâturages cumules des troupeaux sur les prairies
	    // (hors fauches)        
	    declaration.append(
	    			"int jours_paturage_cumules[nb_prairie][nb_troupeau] = {");

	    // Two-dimensional per-prairie, per-herd counters are built row by row, a row of zeros per
	    // prairie separated by "}, ".
	    temp = "";
	    for(int p = 0; p < prairies.length; ++p)
	    {
	    	temp += "{0";
	    	for (int t = 1; t < troupeaux.length; ++t)
	    		temp += ", 0";
	    	if (p < prairies.length - 1)
	    		temp += "}, ";
	    	else
	    		temp += "}";
	    }
	    declaration.append(temp + "};" + A_LA_LIGNE);

	   // Nb de jours de pâturages cumules des troupeaux sur les prairies
	    // (hors fauches)
	   
	    declaration.append("int jours_paturage_seul_cumules[nb_prairie][nb_troupeau] = {");

	    temp = "";
	    for(int p = 0; p < prairies.length; ++p)
	    {
	    	temp += "{0";
	    	for (int t = 1; t < troupeaux.length; ++t)
	    		temp += ", 0";
	    	if (p < prairies.length - 1)
	    		temp += "}, ";
	    	else
	    		temp += "}";
	    }
	    
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Nb d'heures de pâturages cumules des troupeaux sur les prairies
	    // (hors fauches)
	    declaration.append(
			       "int heures_paturage_cumules[nb_prairie][nb_troupeau] = {");

	    temp = "";
	    for(int p = 0; p < prairies.length; ++p)
	    {
	    	temp += "{0";
	    	for (int t = 1; t < troupeaux.length; ++t)
	    		temp += ", 0";
	    	if (p < prairies.length - 1)
	    		temp += "}, ";
	    	else
	    		temp += "}";
	    }
	    declaration.append(temp + "};" + A_LA_LIGNE);
	    
	    // Nb de fauchages cumules sur les prairies
	    declaration.append("int nb_fauchage[nb_prairie] = {");
	    temp = "0";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Stock de fauchages cumules sur les prairies
	    declaration.append("int stock_fauchage[nb_prairie] = {");
	    temp = "0";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Etat de fertilisation sur les prairies
	    declaration.append("bool fert_en_cours[nb_prairie] = {");
	    temp = "FAUX";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", FAUX";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Niveau de fertilisation de la prairie en cours
	    declaration.append("int niveau_fert[nb_prairie] = {");
	    temp = "0";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp +=", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Quantite d'engrais par heure a apporter sur la prairie en cours
	    declaration.append("int qte_fert[nb_prairie] = {");
	    temp = "0";
	    for (int p = 1; p < prairies.length; ++p)
	    	temp += ", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Niveau de fourrage distribué par heure de stabulation
	    declaration.append("int niveau_fourrage[nb_troupeau] = {");
	    // Every herd starts at forage level index 3, while the concentrate level below starts at
	    // 0.
	    temp = "3";
	    for (int t = 1; t < troupeaux.length; ++t)
	    	temp += ", 3";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Niveau de concentre distribué par heure de stabulation
	    declaration.append("int niveau_concentre[nb_troupeau] = {");
	    temp = "0";
	    for (int t = 1; t < troupeaux.length; ++t)
	    	temp += ", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Quantité de fourrage a distribuer par heure en étable
	    declaration.append("int qte_fourrage[nb_troupeau] = {");
	    temp = "0";
	    for (int t = 1; t < troupeaux.length; ++t)
	    	temp += ", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // Quantité de concentré a distribuer par heure en étable
	    declaration.append("int qte_concentre[nb_troupeau] = {");
	    temp = "0";
	    for (int t = 1; t < troupeaux.length; ++t)
	    	temp += ", 0";
	    declaration.append(temp + "};" + A_LA_LIGNE);

	    // These two values are the stay lengths already checked at the top of the method.
	    declaration.append( "const int sejour_niveau_1 = " + joursAvance1 + ";"  + A_LA_LIGNE);
	    declaration.append( "const int sejour_niveau_2 = " + joursAvance2 + ";"  + A_LA_LIGNE);

	    declaration.append("const int plan_concentre[nb_troupeau][nb_decade] = " + A_LA_LIGNE + "{" + A_LA_LIGNE);
	    for (int t = 0; t < troupeaux.length; ++t)
	    {
	    	declaration.append("  {");
	    	// The strategy's concentrate plan for each herd is printed decade by decade, so it
	    	// must hold at least 36 values.
	    	int [] plan = strategies.getPlanApportConcentre(troupeaux[t]);
	    	for(int d = 0; d < 36; ++d)
	    	{
	    		declaration.append(plan[d]);
	    		if (d < 35)
	    			declaration.append(", ");
	    	}
	    	if (t < troupeaux.length - 1)
	    		declaration.append("}," + A_LA_LIGNE);
	    	else
	    		declaration.append("}" + A_LA_LIGNE);
	    }
	    declaration.append("};" + A_LA_LIGNE);
	    
	    // Unités de fertilisants
	    int[] doseFert = regles.getRegleFertQuantiteDose();
		    // unite_fert is sized by nv_fert in UPPAAL but printed from the dose array's own
		    // length; the element at index 0 must exist.
		    declaration.append("const int unite_fert[nv_fert] = {");
		    temp = "" + doseFert[0];
		    for (int f = 1; f < doseFert.length; ++f)
		    	temp += ", " + doseFert[f];
		    declaration.append(temp + "};" + A_LA_LIGNE);

		    // Depense en fourrage moyenne d'un troupeau
		    int fourrageSansPaturage = regles.getReglePaturageHerbeParVache(); 
		    // Each herd gets the same per-cow daily herb requirement from the rules.
		    declaration.append("const int fourrage_sans_paturage[nb_troupeau] = {");
		    temp = "" + fourrageSansPaturage;
		    for (int t = 1; t < troupeaux.length; ++t)
		    	temp += ", " + fourrageSansPaturage ;
		    declaration.append(temp + "};" + A_LA_LIGNE);

		    // Unités de fourrage
		    int[] qteFourrage = regles.getReglePaturageQuantiteFourrage();
		    declaration.append("const int unite_fourrage[nv_fourrage] = {");
		    temp = "" + qteFourrage[0];
		    for (int f = 1; f < qteFourrage.length; ++f)
		    	temp += ", " + qteFourrage[f];
		    declaration.append(temp + "};" + A_LA_LIGNE);

		    // Unités de concentre
		    int[] qteConcentre = regles.getReglePaturageQuantiteConcentre();
		    declaration.append("const int unite_concentre[nv_concentre] = {");
		    temp = "" + qteConcentre[0];
		    for (int f = 1; f < qteConcentre.length; ++f)
		    	temp += ", " + qteConcentre[f];
		    declaration.append(temp + "};" + A_LA_LIGNE);
		    
		    // Fertilisation
			declaration.append("const int nb_jour_delai = " + strategies.getStrategieFertilisationNBJour() + ";" + A_LA_LIGNE);
			// The fertilisation window and quotas are printed whether or not fertilisation is
			// enabled; only the tail file read below changes with that flag.
			declaration.append("const int fert_debut = " + strategies.getStrategieFertilisationDecadeDebut() + ";" + A_LA_LIGNE);
			declaration.append("const int fert_fin = " + strategies.getStrategieFertilisationDecadeFin() + ";" + A_LA_LIGNE);
			declaration.append("const int fert_quota_normal = " + strategies.getStrategieFertilisationLimitDoseNormal() + ";" + A_LA_LIGNE);
			declaration.append("const int fert_quota_hydro = " + strategies.getStrategieFertilisationLimitDoseHydromorphe() + ";" + A_LA_LIGNE);

		    // Ajout de la fin des déclarations depuis un fichier
			
	    	try {
	    		// If either open or read throws IOException, the text appended so far is still
	    		// returned, possibly without all of the tail.
	    		Reader is;
	    		// The template tail is appended after all generated constants, so it can refer to
	    		// any of them. It is read as UTF-8 text, so accented letters come through whole.
	    		if (strategies.isStrategieFertilisationActivee())
	    			is = new InputStreamReader(DECLARATION_AVEC_FERT_FILE.openStream(), StandardCharsets.UTF_8);
	    		else
	    			is = new InputStreamReader(DECLARATION_SANS_FERT_FILE.openStream(), StandardCharsets.UTF_8);
			    // Reads 256 characters at a time until read returns -1; only the first lu
			    // characters of the buffer are copied, since the last read may fill it partly.
			    char [] tampon = new char [256];
			    int lu = is.read(tampon);
	
			    while (lu != -1)
			    {
			    	for (int i = 0; i < lu; ++i)
			    		declaration.append(tampon[i]);
			    	lu = is.read(tampon);
			    }
	
			    is.close();
			} catch (IOException e) {
			}
					
	    // The finished text is returned as one string for setDeclarations.
	    return declaration.toString();
	}

	/**
	 * Builds the UPPAAL instance declarations and the system line. For each herd i, Troupeau(i)
	 * and ControleurTroupeau(i) are named; for each prairie i, Fauchage, ControleurFauchage,
	 * Fertilisation and ControleurFertilisation. The indices are the positions in the collections
	 * read here, so they match the array order used by generateDeclaration.
	 */
	private static String generateSystem(Exploitation ferme)
	{
	    /** Recuperation des parametres de la ferme */
	    final Troupeau[] troupeaux = ferme.tousTroupeaux().toArray(new Troupeau[0]);
	    final Prairie[]  prairies = ferme.toutesPrairies().toArray(new Prairie[0]);
	    
	    /** Createion des instances d'automates pour chaque troupeau
	     *  ainsi que de leurs controleurs */
	    String instances = ""; 
	    String system = "system ";
	    // With two herds and one prairie the result ends in "system
	    // atr0,ctr0,atr1,ctr1,afa0,cfa0,afe0,cfe0,Horloge;".
	    for (int i = 0; i < troupeaux.length; ++i) {
		instances += PATURAGE_PREFIX + i + " = " + 
		    "Troupeau" + "(" + i + ");" + A_LA_LIGNE; 
		instances += CONTROLE_PATURAGE_PREFIX + i + " = " +
		    "ControleurTroupeau" + "(" + i + ");" + A_LA_LIGNE; 		

		// Each name is followed by a comma; the loop relies on Horloge being appended last to
		// close the list.
		system += PATURAGE_PREFIX +i + "," +
		    CONTROLE_PATURAGE_PREFIX +i + ",";
	    }

	    /** Creation des instances d'automates pour chaque prairie
	     * ainsi que de leurs controleurs */
	    for (int i = 0; i < prairies.length; ++i) {
		instances += FAUCHAGE_PREFIX + i + " = " + 
		    "Fauchage" + "(" + i + ");" + A_LA_LIGNE; 		
		instances += CONTROLE_FAUCHAGE_PREFIX + i + " = " +
		    "ControleurFauchage" + "(" + i + ");" + A_LA_LIGNE; 		
		instances += FERTILISATION_PREFIX + i + " = " + 
		    "Fertilisation" + "(" + i + ");" + A_LA_LIGNE; 		
		instances 
		    += CONTROLE_FERTILISATION_PREFIX + i + " = " +
		    "ControleurFertilisation" + "(" + i + ");" + A_LA_LIGNE; 		

		system += FAUCHAGE_PREFIX + i + "," +
		    CONTROLE_FAUCHAGE_PREFIX + i + "," +
		    FERTILISATION_PREFIX + i + "," +
		    CONTROLE_FERTILISATION_PREFIX + i + ",";
	    }
	    
	    // Horloge is listed once, without an index, after every per-herd and per-prairie instance.
	    system += "Horloge;";
	    
	    return instances + system;
	}
	
	/**
	 * Fills the static croissanceHauteurDecadaire, which must already be allocated with at least
	 * [prairies.length][nbNiveauxFert][36]. For each prairie, fertilisation level and decade it
	 * takes the prairie's base growth, passes it through calculerCroisBio, applies the
	 * hydromorphic correction and the prairie's ratio, and converts the result to thousandths per
	 * unit of density. dosesFert must hold at least nbNiveauxFert values and climat at least 36.
	 */
	public static void calculerCroisGrille(Prairie[] prairies, Climat climat[], int nbNiveauxFert, int [] dosesFert)
	{
		for (int p = 0; p < prairies.length; ++p)
		{
			int croissance[] = prairies[p].getCroissance();
			double densite = prairies[p].getDensite();
			for (int f = 0; f < nbNiveauxFert; ++f)
			{
				for (int d = 0; d < 36; ++d)
				{
					// The biomass argument is always BIOMASSE_OPTIMALE, so only decade, base
					// growth, climate and dose differ between cells.
					double c = calculerCroisBio(d, croissance[d], BIOMASSE_OPTIMALE,
																		 climat[d], dosesFert[f]);
					// Hydromorphic prairies keep their growth in decades 12-29, gain 20% in
					// decades 18-23, and lose 30% in decades 0-11 and 30-35.
					if (prairies[p].isEstHydromorphe())
					{
						if (d >= 12 && d < 30)
						{
							if (d >= 18 && d < 24)
								c *= 1.2;
						}
						else
							c *= 0.7;
					}
					// The ratio is applied after the hydromorphic factor; both are plain
					// multipliers, so their order does not change the result.
					c *= prairies[p].getRatioCroissance();
					// Converted to thousandths and divided by density, e.g. c = 52.1 with density
					// 250 gives round(52100 / 250) = 208.
					croissanceHauteurDecadaire[p][f][d] = (int)Math.round( c * 1000 / densite);
				}
			}
		}
	}

	/**
	 * Returns the decade's growth as base growth times a biomass factor, a climate factor and a
	 * fertilisation factor. At normal climate and a dose of 40 the last two are 1, so base 50 with
	 * the fixed biomass gives about 50 x 1.042 = 52.1.
	 */
	private static double calculerCroisBio(int decade, int croissanceBase, double biomasse, Climat climat, double fertilisation)
	{
		// With biomass 6200 / e, log(6200 / biomass) is 1, so the factor is 0.7 + 0.00015 x
		// 2280.9, about 1.042; zero or negative biomass gives 0.7.
		double facteurBiomasse = biomasse <= 0 ? 0.7 : 0.7 + 0.00015 * biomasse * Math.log(6200/biomasse); 
		double croissance = croissanceBase * facteurBiomasse; 
		double c = 0;
		// The climate score becomes a multiplier of 1 + 0.1c: 0.7, 0.9, 1.0, 1.1 or 1.3 from
		// TRES_DEFAVORABLE to TRES_FAVORABLE.
		switch (climat)
		{
		case TRES_DEFAVORABLE:
			c = -3;
			break;
		case DEFAVORABLE:
			c = -1;
			break;
		case NORMAL:
			c = 0.0;
			break;
		case FAVORABLE:
			c = 1;
			break;
		case TRES_FAVORABLE:
			c = 3;
			break;
		}
		// Influence climat
		croissance *= (1 + c * 0.1);
		// fa caps the fertilisation gain and fb sets how fast it is reached; the bands are
		// symmetric around decades 9-17, which get the largest values.
		double fa, fb;
		
		// Bands by decade: 0-5 and 30-35 use (1/3, 0.014), 6-8 and 18-29 use (5/12, 0.016), 9-17
		// uses (0.5, 0.018).
		if (decade <= 5)
		{
			fa = 1.0/3.0;
			fb = 0.014;
		}
		else if (decade <= 8)
		{
			fa = 5.0/12.0;
			fb = 0.016;
		}
		else if (decade <= 17)
		{
			fa = 0.5;
			fb = 0.018;
		}
		else if (decade <= 29)
		{
			fa = 5.0/12.0;
			fb = 0.016;
		}
		else
		{
			fa = 1.0/3.0;
			fb = 0.014;
		}
		// A dose of 40 gives a factor of exactly 1 and lower doses go below 1; e.g. decade 10 with
		// dose 90 gives 1 + 0.5 x (1 - e^-0.9), about 1.297.
		croissance = croissance * (1 + fa * (1 - Math.exp(-fb * (fertilisation - 40) ) ));
		
		return croissance;
	}
	
	/**
	 * Returns a new grid of height consumed per herd, prairie, forage level and concentrate level:
	 * the herd's daily requirement minus forage and half the concentrate, times head count, in
	 * thousandths, divided by surface times density.
	 */
	public static int[][][][] calculerConsGrille(Troupeau[] troupeaux, Prairie[] prairies, int[] qteFourrage, int [] qteConcentre, int besoinJournalier)
	{
		// Sized from the quantity arrays' lengths, not from the level counts in the rules.
		int [][][][] consommationHauteur = new int [troupeaux.length][prairies.length][qteFourrage.length][qteConcentre.length];
		for (int t = 0; t < troupeaux.length; ++t)
		{
			int nbAnimaux = troupeaux[t].getNBAnimaux();
			for (int p = 0; p < prairies.length; ++p)
			{
				double surface = prairies[p].getSurface();
				double densite = prairies[p].getDensite();
				for (int af = 0; af < qteFourrage.length; ++af)
				{
					for (int ac = 0; ac < qteConcentre.length; ++ac)
					{
						// Example: requirement 18, forage 4, concentrate 2 gives 18 - 4 - 1 = 13;
						// with 30 animals, surface 2 and density 250 that is round(390000 / 500) =
						// 780. The value can be negative when forage and concentrate exceed the
						// requirement.
						consommationHauteur[t][p][af][ac] = 
							(int)Math.round( (besoinJournalier 
										- qteFourrage[af] - qteConcentre[ac] * 0.5) * nbAnimaux * 1000 / (surface * densite));
						
					}
				}
			}
		}
		
		return consommationHauteur;
	}
	
}
