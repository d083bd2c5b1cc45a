/*
 * Builds a scrollable two-column form that gives each rule value of the farm's Regles a label and
 * a spinner. Every spinner change is written straight back into that shared Regles object. The
 * constructor adds the six single values first, then one row per level of the fodder, concentrate
 * and fertiliser tables. ajouter places each row with the one reused GridBagConstraints and
 * attaches a RegleChangeListener carrying a rule identifier and a level. The spinners are filled
 * once from Regles, so changes made to it elsewhere afterwards are not shown.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Regles;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Onglet "Règles" : chaque valeur des règles, écrite dans les règles dès qu'elle change. */
public class PPanelRegles extends JPanel {

	private static final long serialVersionUID = -4401532004926137284L;

	/** Identifiants des valeurs, lus par RegleChangeListener. */
	private static final int HERBE_PAR_VACHE = 0;
	private static final int HAUTEUR_ENTREE_MIN = 1;
	private static final int HAUTEUR_ENTREE_MAX_BASSE = 2;
	private static final int HAUTEUR_ENTREE_MAX_HAUTE = 3;
	private static final int HAUTEUR_FAUCHAGE_MIN = 4;
	private static final int HAUTEUR_FAUCHEE = 5;
	/**
	 * Each of the three table rules has one identifier, and the listener's niveau picks the entry:
	 * level 2 of the concentrate table is the pair (QUANTITE_CONCENTRE, 2).
	 */
	private static final int QUANTITE_FOURRAGE = 6;
	private static final int QUANTITE_CONCENTRE = 7;
	private static final int QUANTITE_FERT = 8;

	private final Regles regles;
	private final JPanel internalPanel = new JPanel(new GridBagLayout());
	/**
	 * Shared by every row: gridy is the row counter that ajouter advances, while gridx switches
	 * between the label column 0 and the spinner column 1.
	 */
	private final GridBagConstraints c = new GridBagConstraints();

	public PPanelRegles(Exploitation exploitation) {
		this.regles = exploitation.getRegles();
		setLayout(new BorderLayout());
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 4, 2, 4);
		// Rows start at 0, and the order of the ajouter calls below is the order of the rows on
		// screen.
		c.gridy = 0;

		ajouter("Besoin journalier en herbe par vache :",
				new SpinnerNumberModel(regles.getReglePaturageHerbeParVache(), 0, 100, 1), HERBE_PAR_VACHE, 0);
		ajouter("Hauteur d'herbe minimale pour entrer sur une prairie (cm) :",
				hauteur(regles.getReglePaturageHauteurEntreeMin()), HAUTEUR_ENTREE_MIN, 0);
		ajouter("Hauteur d'entrée maximale basse (cm) :",
				hauteur(regles.getReglePaturageHauteurEntreeMaxBasse()), HAUTEUR_ENTREE_MAX_BASSE, 0);
		ajouter("Hauteur d'entrée maximale haute (cm) :",
				hauteur(regles.getReglePaturageHauteurEntreeMaxHaute()), HAUTEUR_ENTREE_MAX_HAUTE, 0);
		ajouter("Hauteur d'herbe minimale pour faucher (cm) :",
				hauteur(regles.getRegleFauchageHauteurMin()), HAUTEUR_FAUCHAGE_MIN, 0);
		ajouter("Hauteur d'herbe après fauchage (cm) :",
				hauteur(regles.getRegleFauchageHauteurFauchee()), HAUTEUR_FAUCHEE, 0);
		for (int n = 0; n < regles.getReglePaturageNiveauxFourrage(); n++)
			ajouter("Quantité de fourrage au niveau " + n + " :",
					quantite(regles.getReglePaturageQuantiteFourrage()[n]), QUANTITE_FOURRAGE, n);
		for (int n = 0; n < regles.getReglePaturageNiveauxConcentre(); n++)
			ajouter("Quantité de concentré au niveau " + n + " :",
					quantite(regles.getReglePaturageQuantiteConcentre()[n]), QUANTITE_CONCENTRE, n);
		for (int n = 0; n < regles.getRegleFertNiveauxDose(); n++)
			ajouter("Quantité d'engrais de la dose " + n + " :",
					quantite(regles.getRegleFertQuantiteDose()[n]), QUANTITE_FERT, n);

		add(new JScrollPane(internalPanel), BorderLayout.CENTER);
	}

	/**
	 * The model is built from a double, so it holds Double values in steps of 0.5 cm. A rule value
	 * outside 0..100 makes the SpinnerNumberModel constructor throw IllegalArgumentException.
	 */
	private SpinnerNumberModel hauteur(double valeur) {
		return new SpinnerNumberModel(valeur, 0, 100, 0.5);
	}

	/**
	 * Integer model from 0 to 1000. As with hauteur, a starting value outside that range throws
	 * IllegalArgumentException.
	 */
	private SpinnerNumberModel quantite(int valeur) {
		return new SpinnerNumberModel(valeur, 0, 1000, 1);
	}

	/** Ajoute une ligne : le libellé puis le spinner de la valeur. */
	private void ajouter(String libelle, SpinnerNumberModel model, int regle, int niveau) {
		c.gridx = 0;
		internalPanel.add(new JLabel(libelle), c);
		JSpinner spinner = new JSpinner(model);
		spinner.addChangeListener(new RegleChangeListener(spinner, regle, niveau));
		c.gridx = 1;
		internalPanel.add(spinner, c);
		// Advancing the row here is what keeps the next label and spinner from landing on the same
		// cells.
		c.gridy++;
	}

	/** Ecrit la valeur du spinner dans la règle qu'il édite. */
	private class RegleChangeListener implements ChangeListener {
		private final JSpinner spinner;
		private final int regle;
		private final int niveau;

		public RegleChangeListener(JSpinner spinner, int regle, int niveau) {
			this.spinner = spinner;
			this.regle = regle;
			this.niveau = niveau;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Number covers both kinds of model: the integer spinners yield Integer and the height
			// spinners Double. intValue or doubleValue then converts to the type each setter
			// takes.
			Number valeur = (Number) spinner.getValue();
			switch (regle) {
			case HERBE_PAR_VACHE:
				regles.setReglePaturageHerbeParVache(valeur.intValue());
				break;
			case HAUTEUR_ENTREE_MIN:
				regles.setReglePaturageHauteurEntreeMin(valeur.doubleValue());
				break;
			case HAUTEUR_ENTREE_MAX_BASSE:
				regles.setReglePaturageHauteurEntreeMaxBasse(valeur.doubleValue());
				break;
			case HAUTEUR_ENTREE_MAX_HAUTE:
				regles.setReglePaturageHauteurEntreeMaxHaute(valeur.doubleValue());
				break;
			case HAUTEUR_FAUCHAGE_MIN:
				regles.setRegleFauchageHauteurMin(valeur.doubleValue());
				break;
			case HAUTEUR_FAUCHEE:
				regles.setRegleFauchageHauteurFauchee(valeur.doubleValue());
				break;
			case QUANTITE_FOURRAGE:
				regles.setReglePaturageQuantiteFourrage(niveau, valeur.intValue());
				break;
			case QUANTITE_CONCENTRE:
				regles.setReglePaturageQuantiteConcentre(niveau, valeur.intValue());
				break;
			case QUANTITE_FERT:
				regles.setRegleFertQuantiteDose(niveau, valeur.intValue());
				break;
			}
		}
	}
}
