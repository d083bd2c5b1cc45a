/*
 * Runs validity queries through a stub verifier program and checks the answers. The cases are a
 * full run with trace, statistics and progress events; a verifier path that cannot be executed;
 * and canned outputs from small shell scripts. Each query first saves a freshly generated model to
 * a temporary file, then hands the farm and that file's path to the launcher.
 */
package fr.torrebex.paturmata.core.requete.uppaal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Prairie;
import fr.torrebex.paturmata.core.ferme.Troupeau;
import fr.torrebex.paturmata.core.generateur.PatureMataGenerateur;
import fr.torrebex.paturmata.core.requete.Reponse;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.torrebex.timedautomaton.impl.TimedAutomatonFactoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Before;
import org.junit.Test;

public class LanceurRequeteTest {

	private final LanceurRequete lanceur = new LanceurRequete();
	private Exploitation ferme;
	/**
	 * Path of the temporary model file, written again on every call to lancer.
	 */
	private String modele;

	@Before
	public void preparer() throws Exception {
		ferme = new Exploitation();
		ferme.ajouterTroupeau(new Troupeau("T1"));
		ferme.ajouterTroupeau(new Troupeau("T2"));
		for (String nom : new String[] { "A", "B", "C" })
			ferme.ajouterPrairie(new Prairie(nom));
		ferme.setDureeSimulation(12);
		File f = File.createTempFile("modele", ".xml");
		f.deleteOnExit();
		modele = f.getPath();
		// The path is relative to the working directory, so the tests must run from the folder
		// that holds stubs/verifyta.
		lanceur.setVerifierChemin(new File("stubs/verifyta").getAbsolutePath());
	}

	private Reponse lancer() {
		TimedAutomatonConfig config = PatureMataGenerateur.generate(ferme, 10, 5, TimedAutomatonFactoryImpl.getInstance());
		SaveLoadAutomatonUPPAAL.save(config, modele);
		return lanceur.requeteValidite(ferme, modele);
	}

	@Test
	public void uneRequeteDonneLaTraceEtLesStatistiques() {
		final List<Double> progres = new ArrayList<Double>();
		lanceur.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				progres.add(lanceur.getProgress());
			}
		});
		Reponse r = lancer();

		assertNull(r.messageErreur);
		assertTrue(r.estValide);
		// Thirteen grass heights per meadow for a run of 12 days: one per day plus the start.
		// Meadow 1 starts at the default 8000.
		assertEquals(13, r.trace.herbe[0].length);
		assertEquals(8000, r.trace.herbe[1][0]);
		assertNotEquals(r.trace.herbe[0][0], r.trace.herbe[0][12]);
		assertEquals(0, r.trace.troupeau[0][1]);
		assertEquals(1, r.trace.troupeau[1][1]);
		// Each herd is expected to graze 12 days: herd 0 on meadow 0 and herd 1 on meadow 1.
		assertEquals(12, r.stat.jourPaturage[0][0]);
		assertEquals(12, r.stat.jourPaturage[1][1]);
		assertTrue(r.stat.quantiteFourrage[0] > 0);
		// One progress event per simulated day, the last one reaching 1.0.
		assertEquals(12, progres.size());
		assertEquals(1.0, progres.get(11), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unVerificateurNonExecutableEstRefuse() throws Exception {
		// The model file is not executable, so naming it as the verifier must raise
		// IllegalArgumentException.
		lanceur.setVerifierChemin(modele);
		lancer();
	}

	@Test
	public void lesReponsesDuVerificateurSontLues() throws Exception {
		// A model whose declarations lack the values of the run: the verifier reports an error.
		TimedAutomatonConfig config = PatureMataGenerateur.generate(ferme, 10, 5, TimedAutomatonFactoryImpl.getInstance());
		config.setDeclarations("int jour = 1;");
		SaveLoadAutomatonUPPAAL.save(config, modele);
		Reponse r = lanceur.requeteValidite(ferme, modele);
		assertNull(r.estValide);
		assertEquals("Erreur syntaxique d'automates ", r.messageErreur);

		lanceur.setVerifierChemin(script("echo ' -- Formula is NOT satisfied.'"));
		// A script that prints only the unsatisfied line gives estValide false, not null.
		assertFalse(lancer().estValide);

		// A trace cut off before the meadows' heights.
		lanceur.setVerifierChemin(script("echo ' -- Formula is satisfied.'; echo 'jour=1 phase=0 hauteur[0]=5'"));
		assertEquals("Erreur syntaxique de trace", lancer().messageErreur);

		lanceur.setVerifierChemin(script("true"));
		// A verifier that prints nothing is read as an execution error.
		assertEquals("Erreur d'execution", lancer().messageErreur);
	}

	private String script(String corps) throws Exception {
		File f = File.createTempFile("verifyta", ".sh");
		f.deleteOnExit();
		// The shebang lets the file run under the system shell once it is marked executable, so
		// these cases need a POSIX shell.
		Files.write(f.toPath(), ("#!/bin/sh\n" + corps + "\n").getBytes());
		f.setExecutable(true);
		return f.getPath();
	}
}
