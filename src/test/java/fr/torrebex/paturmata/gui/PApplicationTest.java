/*
 * Starts the whole application window and checks it. It expects six tabs in a fixed order, and a
 * verifier path read from config.ini in the working directory and written back on close. It also
 * checks that the strategies tab follows a herd added in the herds tab and edits that herd's
 * concentrate plan through a modal dialog.
 */
package fr.torrebex.paturmata.gui;

import static fr.torrebex.paturmata.gui.Composants.bouton;
import static fr.torrebex.paturmata.gui.Composants.cliquer;
import static fr.torrebex.paturmata.gui.Composants.cliquerPlusTard;
import static fr.torrebex.paturmata.gui.Composants.dialogue;
import static fr.torrebex.paturmata.gui.Composants.etiquette;
import static fr.torrebex.paturmata.gui.Composants.tous;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PApplicationTest {

	/**
	 * The path is relative, so this is the config.ini of the working directory, which the
	 * application reads at start and writes on close.
	 */
	private final File config = new File("config.ini");

	@After
	public void fermer() throws Exception {
		Composants.toutFermer();
		// Deleted after each test so that one test's saved path never reaches the next start.
		config.delete();
	}

	private PApplication demarrer() throws Exception {
		PApplication.main(new String[0]);
		// Waiting for the event thread lets the window started by main become visible before the
		// frames are searched.
		Composants.attendreEdt();
		for (Frame f : Frame.getFrames())
			if (f instanceof PApplication && f.isVisible())
				return (PApplication) f;
		throw new AssertionError("pas de fenêtre");
	}

	@Test
	public void laFenetreOuvreSixOngletsEtGardeLeCheminDuVerificateur() throws Exception {
		String chemin = new File("stubs/verifyta").getAbsolutePath();
		Files.write(config.toPath(), chemin.getBytes());
		final PApplication app = demarrer();

		assertEquals("PaturMata", app.getTitle());
		JTabbedPane onglets = tous(app.getContentPane(), JTabbedPane.class).get(0);
		String[] titres = new String[onglets.getTabCount()];
		for (int i = 0; i < titres.length; i++)
			titres[i] = onglets.getTitleAt(i);
		assertArrayEquals(new String[] { "Simulation", "Troupeaux", "Prairies", "Règles", "Stratégies", "Requêtes" }, titres);
		// The sixth tab, index 5, is Requêtes. Its first text field shows the path read at start.
		assertEquals(chemin, tous(onglets.getComponentAt(5), JTextField.class).get(0).getText());

		// The file is deleted first, so finding it again afterwards proves that closing the window
		// wrote it.
		config.delete();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals(chemin, new String(Files.readAllBytes(config.toPath())));
		assertFalse(app.isDisplayable());
	}

	@Test
	public void lOngletStrategiesSuitLesTroupeauxEtEditeLeurPlan() throws Exception {
		PApplication app = demarrer();
		JTabbedPane onglets = tous(app.getContentPane(), JTabbedPane.class).get(0);
		tous(onglets.getComponentAt(1), JTextField.class).get(0).setText("Vaches");
		cliquer(bouton(onglets.getComponentAt(1), "Ajouter"));
		onglets.setSelectedIndex(4);
		etiquette(app.getContentPane(), "Plan concentré pour troupeau Vaches: ");

		// The editor is modal, so the click is queued without waiting; waiting on it would block
		// until the dialog closed.
		cliquerPlusTard(bouton(onglets.getComponentAt(4), "Editer"));
		JDialog editeur = dialogue("Editeur plan concentré");
		tous(editeur.getContentPane(), JSpinner.class).get(0).setValue(2);
		cliquer(bouton(editeur.getContentPane(), "Remplir"));
		cliquer(bouton(editeur.getContentPane(), "Fermer"));
		// A fresh editor reads the plan back from the Strategies; its first spinner is "Remplir"'s.
		cliquerPlusTard(bouton(onglets.getComponentAt(4), "Editer"));
		editeur = dialogue("Editeur plan concentré");
		List<JSpinner> spinners = tous(editeur.getContentPane(), JSpinner.class);
		// One spinner for Remplir plus one per period, 36 in all.
		assertEquals(37, spinners.size());
		for (JSpinner s : spinners.subList(1, 37))
			assertEquals(2, s.getValue());
	}
}
