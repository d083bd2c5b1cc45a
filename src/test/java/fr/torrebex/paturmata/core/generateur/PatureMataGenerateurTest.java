/*
 * Checks the text the generator makes from a farm of two herds and three meadows. It covers the
 * constants and arrays in the declarations and the instance lines of the system section. It also
 * covers the synthesis variant after a save and load round trip. Finally, it checks that the
 * declarations come out null when the farm has no meadow or when the first stay length is below
 * the second.
 */
package fr.torrebex.paturmata.core.generateur;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Prairie;
import fr.torrebex.paturmata.core.ferme.Troupeau;
import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.torrebex.timedautomaton.impl.TimedAutomatonFactoryImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.junit.Test;

public class PatureMataGenerateurTest {

	/**
	 * Herd indices 0 and 1 and meadow indices 0 to 2 follow insertion order. The expected instance
	 * names, such as atr1 and afa2, rely on that order.
	 */
	static Exploitation ferme() {
		Exploitation e = new Exploitation();
		e.ajouterTroupeau(new Troupeau("T1"));
		e.ajouterTroupeau(new Troupeau("T2"));
		for (String nom : new String[] { "A", "B", "C" })
			e.ajouterPrairie(new Prairie(nom));
		return e;
	}

	@Test
	public void lesDeclarationsEtLeSystemePortentLaFerme() {
		Exploitation e = ferme();
		Prairie a = e.toutesPrairies().iterator().next();
		a.setHauteurDepart(12.5);
		a.setEstHydromorphe(true);
		Troupeau t2 = e.tousTroupeaux().toArray(new Troupeau[0])[1];
		e.getStrategies().setPlanApportConcentre(t2, 0, 2);
		e.setDureeSimulation(12);
		Calendar debut = Calendar.getInstance();
		debut.set(2026, Calendar.MARCH, 15);
		e.setDateDebutSimulation(debut.getTime());
		e.getRegles().setRegleFauchageHauteurMin(17.36);

		TimedAutomatonConfig config = PatureMataGenerateur.generate(e, 10, 5, TimedAutomatonFactoryImpl.getInstance());
		String d = config.getDeclarations().replaceAll("\\s+", " ");
		assertTrue(d.contains("const int nb_prairie = 3;"));
		assertTrue(d.contains("const int nb_troupeau = 2;"));
		// The run length is set to 12, but the constant is expected one higher, at 13.
		assertTrue(d.contains("const int duree_simulation = 13;"));
		assertTrue(d.contains("int decade = 7;"));
		assertTrue(d.contains("int jour_decadaire = 4;"));
		// Heights are expected in thousandths of the set value: 12.5 gives 12500, and 17.36 gives
		// 17360 rounded to the nearest hundred, 17400. Meadows left untouched read 8000.
		assertTrue(d.contains("const int hauteur_fauchage = 17400;"));
		assertTrue(d.contains("int hauteur[nb_prairie] = {12500, 8000, 8000};"));
		assertTrue(d.contains("const bool prairie_hydro[nb_prairie] = {VRAI, FAUX, FAUX};"));
		// The concentrate plan is a row of 36 values per herd. The first herd's row is all zeros;
		// the second herd's row starts with the 2 set for period 0.
		assertTrue(d.contains("{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "
				+ "{2, 0,"));
		assertTrue(d.contains("const int sejour_niveau_1 = 10; const int sejour_niveau_2 = 5;"));
		String s = config.getSystem().replaceAll("\\s+", " ");
		assertTrue(s.contains("atr1 = Troupeau(1); ctr1 = ControleurTroupeau(1);"));
		assertTrue(s.contains("afa2 = Fauchage(2); cfa2 = ControleurFauchage(2); afe2 = Fertilisation(2); cfe2 = ControleurFertilisation(2);"));
		// Two automata per herd, then four per meadow, then the single Horloge, listed herd by
		// herd and meadow by meadow.
		assertTrue(s.endsWith("system atr0,ctr0,atr1,ctr1,afa0,cfa0,afe0,cfe0,afa1,cfa1,afe1,cfe1,afa2,cfa2,afe2,cfe2,Horloge;"));
	}

	@Test
	public void laFinDesDeclarationsSuitLaStrategieDeFertilisation() {
		Exploitation e = ferme();
		String sans = PatureMataGenerateur.generate(e, 10, 5, TimedAutomatonFactoryImpl.getInstance()).getDeclarations();
		assertTrue(sans.contains("const bool fertilisation_activee = FAUX;"));
		assertTrue(sans.contains("void phase_suivante()"));
		e.getStrategies().setStrategieFertilisationActivee(true);
		String avec = PatureMataGenerateur.generate(e, 10, 5, TimedAutomatonFactoryImpl.getInstance()).getDeclarations();
		assertTrue(avec.contains("const bool fertilisation_activee = VRAI;"));
	}

	@Test
	public void laSyntheseAjouteLesSurfacesEtSeRelit() throws Exception {
		Exploitation e = ferme();
		e.toutesPrairies().iterator().next().setSurface(3.46);
		TimedAutomatonConfig config = PatureMataGenerateur.generateSynthese(e, 10, 5, TimedAutomatonFactoryImpl.getInstance());
		File fichier = File.createTempFile("synthese", ".xml");
		fichier.deleteOnExit();
		SaveLoadAutomatonUPPAAL.save(config, fichier.getPath());
		TimedAutomatonConfig lu = SaveLoadAutomatonUPPAAL.load(TimedAutomatonFactoryImpl.getInstance(), new FileInputStream(fichier));

		// Surfaces appear multiplied by ten and rounded: 3.46 gives 34.6, then 35. A meadow left
		// at its default reads 20.
		assertTrue(lu.getDeclarations().contains("// A: 35"));
		assertTrue(lu.getDeclarations().contains("// C: 20"));
		// The synthesis turns fertilisation on even though this farm's strategy leaves it off; the
		// plain output for the same setting gives FAUX.
		assertTrue(lu.getDeclarations().contains("fertilisation_activee = VRAI;"));
		assertTrue(lu.getSystem().contains("atr1 = Troupeau(1);"));
		assertTrue(lu.getSystem().contains("cfe2 = ControleurFertilisation(2);"));
		// The seventh automaton in insertion order is the one named horloge here. None of its
		// edges may be controllable once read back.
		TimedAutomaton horloge = lu.getAutomatons().toArray(new TimedAutomaton[0])[6];
		for (Edge edge : horloge.getEdges())
			assertFalse(edge.isControllable());
	}

	@Test
	public void uneFermeVideOuDesJoursIncoherentsNeDonnentPasDeDeclarations() {
		Exploitation e = new Exploitation();
		e.ajouterTroupeau(new Troupeau("T1"));
		assertNull(PatureMataGenerateur.generate(e, 10, 5, TimedAutomatonFactoryImpl.getInstance()).getDeclarations());
		// Stay lengths 4 and 5 put the first below the second, and that also yields null
		// declarations.
		assertNull(PatureMataGenerateur.generate(ferme(), 4, 5, TimedAutomatonFactoryImpl.getInstance()).getDeclarations());
	}
}
