/*
 * Drives the Requêtes panel, built from a frame, a farm and a query launcher, through its Lancer
 * button. One test fills the farm, runs the launcher against the stubs/verifyta script, waits for
 * the result panel to fill, then clicks cells and checks the dialogs they open. The other launches
 * with no herd and expects an error dialog. JUnit makes a new instance per test, so each test gets
 * fresh fields.
 */
package fr.torrebex.paturmata.gui.requete;

import static fr.torrebex.paturmata.gui.Composants.bouton;
import static fr.torrebex.paturmata.gui.Composants.cliquerPlusTard;
import static fr.torrebex.paturmata.gui.Composants.cliquerSouris;
import static fr.torrebex.paturmata.gui.Composants.dialogue;
import static fr.torrebex.paturmata.gui.Composants.etiquette;
import static fr.torrebex.paturmata.gui.Composants.tous;
import static org.junit.Assert.assertEquals;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Prairie;
import fr.torrebex.paturmata.core.ferme.Troupeau;
import fr.torrebex.paturmata.core.requete.uppaal.LanceurRequete;
import fr.torrebex.paturmata.gui.Composants;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Test;

/** The Requêtes tab, built as PApplication builds it. */
public class PPanelLanceurRequeteTest {

	private final JFrame frame = new JFrame();
	private final Exploitation exploitation = new Exploitation();
	private final LanceurRequete lanceur = new LanceurRequete();
	private final PPanelLanceurRequete panel = new PPanelLanceurRequete(frame, exploitation, lanceur);

	@After
	public void fermer() throws Exception {
		Composants.toutFermer();
	}

	@Test
	public void lancerRemplitUneLigneParTEtSesCellulesOuvrentLeurDialogue() throws Exception {
		exploitation.ajouterTroupeau(new Troupeau("Vaches"));
		exploitation.ajouterTroupeau(new Troupeau("Genisses"));
		// Two meadows are grazed from day 1; the third is mowed on day 1 and fertilised on day 3.
		for (String nom : new String[] { "Haut", "Bas", "Milieu" }) {
			Prairie p = new Prairie(nom);
			p.setHauteurDepart(17);
			exploitation.ajouterPrairie(p);
		}
		exploitation.getStrategies().setStrategieFertilisationActivee(true);
		// The relative path is resolved against the working directory, so this test only finds the
		// script when run from the project root.
		lanceur.setVerifierChemin(new File("stubs/verifyta").getAbsolutePath());
		List<JSpinner> spinners = tous(panel, JSpinner.class);
		spinners.get(1).setValue(7);

		cliquerPlusTard(bouton(panel, "Lancer"));
		PPanelResultatRequete resultat = tous(panel, PPanelResultatRequete.class).get(0);
		// Polls every 100 ms for at most 600 tries, about 60 seconds, until the result panel has
		// any child; on timeout the count assertion below fails instead.
		for (int essai = 0; essai < 600 && resultat.getComponentCount() == 0; essai++)
			Thread.sleep(100);
		Composants.attendreEdt();

		// With the 10 header cells, 40 leaves 30 for the three rows whose t labels 5, 6 and 7 are
		// checked next, so 10 cells each.
		assertEquals(40, resultat.getComponentCount());
		for (String t : new String[] { "5", "6", "7" })
			etiquette(resultat, t);
		assertEquals(3, tous(resultat, JLabel.class).stream().filter(l -> "Cliquer".equals(l.getText())).count());
		cliquerSouris(etiquette(resultat, "PR"));
		dialogue("Prairies");
		cliquerSouris(etiquette(resultat, "Cliquer"));
		JDialog trace = dialogue("Trace");
		assertEquals(2, tous(trace, JLabel.class).stream().filter(l -> l.getIcon() != null).count());
		etiquette(trace, "Vaches");
		// The header row holds 10 cells; the first row's JP cell follows its spacer, t and TR.
		cliquerSouris(resultat.getComponent(13));
		dialogue("Jour de paturage");
	}

	@Test
	public void lancerSansTroupeauAfficheUneErreur() throws Exception {
		cliquerPlusTard(bouton(panel, "Lancer"));
		JDialog erreur = dialogue("Erreur");
		assertEquals("Veuillez ajouter au moins un troupeau", tous(erreur.getContentPane(), JOptionPane.class).get(0).getMessage());
	}
}
