/*
 * Drives the herds, meadows, simulation and rules panels on a bare farm and checks what each
 * action does to it. Blank names are refused, and table edits are written to the herds and
 * meadows. Strategy plans are created and removed along with their herd or meadow. Dialogs fill
 * accessibility and climate, and a profile replaces all meadows. An export reads back as a model,
 * and rule spinners change the generated declarations.
 */
package fr.torrebex.paturmata.gui.ferme;

import static fr.torrebex.paturmata.gui.Composants.attendreEdt;
import static fr.torrebex.paturmata.gui.Composants.bouton;
import static fr.torrebex.paturmata.gui.Composants.cliquer;
import static fr.torrebex.paturmata.gui.Composants.cliquerPlusTard;
import static fr.torrebex.paturmata.gui.Composants.dialogue;
import static fr.torrebex.paturmata.gui.Composants.tous;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.torrebex.paturmata.core.ferme.Climat;
import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Prairie;
import fr.torrebex.paturmata.core.ferme.Troupeau;
import fr.torrebex.paturmata.core.generateur.PatureMataGenerateur;
import fr.torrebex.paturmata.gui.Composants;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.torrebex.timedautomaton.impl.TimedAutomatonFactoryImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The four tabs, built as PApplication builds them. */
public class PanneauxFermeTest {

	/**
	 * Parent frame passed to the panels that open dialogs; the test never makes it visible.
	 */
	private final JFrame frame = new JFrame();
	private final Exploitation exploitation = new Exploitation();

	@After
	public void fermer() throws Exception {
		// Disposes every window, including dialogs left open by a failed test.
		Composants.toutFermer();
	}

	@Test
	public void troupeauxAjoutesModifiesEtSupprimes() throws Exception {
		PPanelExploitationTroupeau panel = new PPanelExploitationTroupeau(exploitation);
		JTextField nom = tous(panel, JTextField.class).get(0);
		nom.setText("  ");
		cliquer(bouton(panel, "Ajouter"));
		assertTrue(exploitation.tousTroupeaux().isEmpty());
		nom.setText("Vaches");
		cliquer(bouton(panel, "Ajouter"));
		Troupeau t = exploitation.tousTroupeaux().iterator().next();
		assertEquals("Vaches", t.getNom());
		// Adding a herd also creates its concentrate plan in the strategies. Removing the herd
		// drops the plan, as the end of this test checks.
		assertNotNull(exploitation.getStrategies().getPlanApportConcentre(t));

		JTable table = tous(panel, JTable.class).get(0);
		// Column 1 of the herd table holds the animal count.
		table.setValueAt(25, 0, 1);
		assertEquals(25, t.getNBAnimaux());
		table.setRowSelectionInterval(0, 0);
		cliquer(bouton(panel, "Supprimer"));
		assertTrue(exploitation.tousTroupeaux().isEmpty());
		assertNull(exploitation.getStrategies().getPlanApportConcentre(t));
	}

	@Test
	public void prairiesAjouteesModifieesEtSupprimees() throws Exception {
		PPanelExploitationPrairie panel = new PPanelExploitationPrairie(frame, exploitation);
		JTextField nom = tous(panel, JTextField.class).get(0);
		nom.setText("");
		cliquer(bouton(panel, "Ajouter"));
		assertTrue(exploitation.toutesPrairies().isEmpty());
		nom.setText("Haut");
		cliquer(bouton(panel, "Ajouter"));
		Prairie p = exploitation.toutesPrairies().iterator().next();
		assertNotNull(exploitation.getStrategies().getPlanFertilisation(p));

		JTable table = tous(panel, JTable.class).get(0);
		table.setValueAt(3.5, 0, 1);
		// Setting the surface to 0.0 after 3.5 must leave 3.5, so a zero surface is refused.
		table.setValueAt(0.0, 0, 1);
		// Column 4 is the hydromorphic flag and column 5 the distance category.
		table.setValueAt(true, 0, 4);
		table.setValueAt(Prairie.CATEGORIE_DISTANCE.GRANDE, 0, 5);
		assertEquals(3.5, p.getSurface(), 0);
		assertTrue(p.isEstHydromorphe());
		assertEquals(Prairie.CATEGORIE_DISTANCE.GRANDE, p.getDistanceExploitation());

		table.setRowSelectionInterval(0, 0);
		cliquerPlusTard(bouton(panel, "Accessibilité..."));
		JDialog editeur = dialogue("Editeur accessibilité");
		cliquer(bouton(editeur.getContentPane(), "Tout Non"));
		cliquer(bouton(editeur.getContentPane(), "Fermer"));
		// Tout Non clears all 36 periods, which matches a fresh boolean array of all false.
		assertArrayEquals(new boolean[36], p.getAccessiblite());

		cliquer(bouton(panel, "Supprimer"));
		assertTrue(exploitation.toutesPrairies().isEmpty());
		assertNull(exploitation.getStrategies().getPlanFertilisation(p));
	}

	@Test
	public void genererRemplaceLesPrairiesParLeProfil() throws Exception {
		PPanelExploitationPrairie panel = new PPanelExploitationPrairie(frame, exploitation);
		Prairie ancienne = new Prairie("Ancienne");
		exploitation.ajouterPrairie(ancienne);
		// Generating replaces the meadows instead of adding to them. Profile Config 2 gives 10
		// meadows; the earlier meadow is gone along with its fertilisation plan, and the table
		// shows the new count.
		cliquerPlusTard(bouton(panel, "Générer..."));
		JDialog editeur = dialogue("Générer configuration prairies");
		cliquer(bouton(editeur.getContentPane(), "Config 2"));
		cliquer(bouton(editeur.getContentPane(), "Générer"));
		// The modal dialog has just closed; attendreEdt lets the event thread finish before the
		// farm is read.
		attendreEdt();

		assertEquals(10, exploitation.toutesPrairies().size());
		assertFalse(exploitation.toutesPrairies().contains(ancienne));
		assertNull(exploitation.getStrategies().getPlanFertilisation(ancienne));
		assertEquals(10, tous(panel, JTable.class).get(0).getRowCount());
	}

	@Test
	public void laSimulationEcritDateDureeClimatEtExporteLaSynthese() throws Exception {
		exploitation.ajouterTroupeau(new Troupeau("Vaches"));
		exploitation.ajouterPrairie(new Prairie("Haut"));
		PPanelExploitation panel = new PPanelExploitation(frame, exploitation);
		List<JSpinner> spinners = tous(panel, JSpinner.class);
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MAY, 12);
		spinners.get(0).setValue(c.getTime());
		// Spinner 0 sets the start date and spinner 1 the run length. The 45 days reappear below
		// as duree_simulation 46.
		spinners.get(1).setValue(45);
		c.setTime(exploitation.getDateDebutSimulation());
		assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
		assertEquals(12, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(45, exploitation.getDureeSimulation());

		cliquerPlusTard(bouton(panel, "Climat..."));
		JDialog climat = dialogue("Editeur de climat");
		// Choice index 4, filled over all 36 periods by Remplir, is expected to be TRES_FAVORABLE.
		tous(climat.getContentPane(), JComboBox.class).get(0).setSelectedIndex(4);
		cliquer(bouton(climat.getContentPane(), "Remplir"));
		cliquer(bouton(climat.getContentPane(), "Fermer"));
		Climat[] attendu = new Climat[36];
		Arrays.fill(attendu, Climat.TRES_FAVORABLE);
		assertArrayEquals(attendu, exploitation.getClimat());

		File fichier = File.createTempFile("synthese", ".xml");
		fichier.deleteOnExit();
		cliquerPlusTard(bouton(panel, "Exporter..."));
		// The save dialog is found by the file chooser it holds, since no title is matched.
		JDialog choix = dialogue(d -> !tous(d.getContentPane(), JFileChooser.class).isEmpty());
		JFileChooser chooser = tous(choix.getContentPane(), JFileChooser.class).get(0);
		chooser.setSelectedFile(fichier);
		// approveSelection accepts the chosen file as the dialog's approve button would.
		// attendreEdt then waits before the file is read.
		chooser.approveSelection();
		attendreEdt();
		TimedAutomatonConfig lu = SaveLoadAutomatonUPPAAL.load(TimedAutomatonFactoryImpl.getInstance(), new FileInputStream(fichier));
		assertTrue(lu.getSystem().contains("atr0 = Troupeau(0);"));
		assertTrue(lu.getDeclarations().contains("const int duree_simulation = 46;"));
		// A meadow left at its default surface reads 20 in the synthesis, as in the generator
		// test.
		assertTrue(lu.getDeclarations().contains("// Haut: 20"));
	}

	@Test
	public void lesReglesChangentLesDeclarations() throws Exception {
		exploitation.ajouterTroupeau(new Troupeau("Vaches"));
		exploitation.ajouterTroupeau(new Troupeau("Genisses"));
		exploitation.ajouterPrairie(new Prairie("Haut"));
		PPanelRegles panel = new PPanelRegles(exploitation);
		List<JSpinner> spinners = tous(panel, JSpinner.class);
		// The spinners below are picked by index among the 15, so their order in the layout
		// matters.
		assertEquals(15, spinners.size());
		spinners.get(0).setValue(20);
		spinners.get(4).setValue(17.5);
		// Spinner 11 is expected to set the last concentrate level and spinner 14 the last
		// fertilisation level, as the expected arrays end in 5 and 90.
		spinners.get(11).setValue(5);
		spinners.get(14).setValue(90);
		String d = PatureMataGenerateur.generate(exploitation, 10, 5, TimedAutomatonFactoryImpl.getInstance()).getDeclarations();
		// Spinner 0's value is repeated for each of the two herds. The 17.5 from spinner 4 becomes
		// 17500 in thousandths.
		assertTrue(d.contains("const int fourrage_sans_paturage[nb_troupeau] = {20, 20};"));
		assertTrue(d.contains("const int hauteur_fauchage = 17500;"));
		assertTrue(d.contains("const int unite_concentre[nv_concentre] = {0, 2, 5};"));
		assertTrue(d.contains("const int unite_fert[nv_fert] = {0, 40, 90};"));
	}
}
