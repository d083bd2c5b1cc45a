/*
 * Shows a modal dialog that edits a meadow's grass growth, with one spinner for the growth ratio
 * and a month-by-decade grid of spinners for the growth values. Each spinner's ChangeListener
 * writes its value straight to the Prairie, and the grid spinners write at flat index month * 3 +
 * decade. Edits therefore take effect as they are made, and closing just disposes the dialog.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.Commun;
import fr.torrebex.paturmata.core.ferme.Prairie;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Affiche la croissance de l'herbe pour une prairie donnée. */
public class PEditeurCroissance extends JDialog {

	private static final long serialVersionUID = -8160303533250489764L;
	
	private final Prairie prairie;

	public PEditeurCroissance(JFrame owner, Prairie prairie) {
		super(owner, "Editeur croissance", true);
	
		this.prairie = prairie;

		getContentPane().setLayout(new BorderLayout());
		
		/* Paneau nord */
		JPanel northPanel = new JPanel();
		JLabel labelRatio = new JLabel("Pourcentage du profil croissance: ");
		northPanel.add(labelRatio);
		// The model is typed double, so getValue yields a Double. It accepts 0.5 to 1.5 in steps
		// of 0.1, and SpinnerNumberModel throws IllegalArgumentException if the stored ratio lies
		// outside that range.
		JSpinner spinnerRatio = new JSpinner(new SpinnerNumberModel(prairie.getRatioCroissance(), 0.5 , 1.5 , 0.1));
		// The listener is added after the model is built, so showing the current ratio does not
		// trigger a write.
		spinnerRatio.addChangeListener(new RatioChangeListener(spinnerRatio));
		northPanel.add(spinnerRatio);
		getContentPane().add(northPanel,BorderLayout.NORTH);
		
		/* Panel centre */
		JPanel centerPanel = new JPanel(new GridLayout(4,13));
	
		/* Coin haut gauche */
		JPanel topLeftPanel = new JPanel();
		topLeftPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		centerPanel.add(topLeftPanel);
		
		/* Affichage des mois. */
		for(int m = 0; m < Commun.mois.length; m++) {
			JLabel moisLabel = new JLabel(Commun.mois[m], JLabel.CENTER);
			moisLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(moisLabel);
		}
		
		/* Recuperation de la croissance pour la prairie selectionne. */
		int[] croissance = prairie.getCroissance();
		
		/* Pour les decades */
		for(int d = 0; d < 3; d++) {
			JLabel decadeLabel = new JLabel("Dec. " + (d + 1), JLabel.CENTER);
			decadeLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(decadeLabel);
			
			/* Pour chaque mois */
			for(int m = 0; m < 12; m++) {

				// Growth per decade is limited to 0 to 150 in steps of 1, and a stored value
				// outside that range makes this constructor throw. The growth array needs 36
				// entries, because the last read is 11 * 3 + 2 = 35.
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(croissance[m * 3 + d], 0 , 150 , 1);
				JSpinner croissanceSpinner = new JSpinner(spinnerModel);
				// The first decade of the fourth month, for example, writes to index 3 * 3 + 0 =
				// 9.
				croissanceSpinner.addChangeListener(new CroissanceChangeListener(m * 3 + d, croissanceSpinner));	
				centerPanel.add(croissanceSpinner);
			}
		}
		
		getContentPane().add(centerPanel,BorderLayout.CENTER);
			
		/* Paneau sud */
		JPanel southPanel = new JPanel();
		JButton closeButton = new JButton("Fermer");
		closeButton.addActionListener(new FermerButtonListener());
		southPanel.add(closeButton);
		
		getContentPane().add(southPanel,BorderLayout.SOUTH);
		
		pack();
		setResizable(false);
		// The dialog is modal, so this call returns only once the dialog is disposed.
		setVisible(true);
	}
	
	/* Ecouteur changeant le ratio croissance. */
	private class RatioChangeListener implements ChangeListener {
		private final JSpinner spinner;
		
		public RatioChangeListener(JSpinner spinner) {
			this.spinner = spinner;
		}
		
		public void stateChanged(ChangeEvent e) {
			// This fires on each spinner change, including every arrow click, so the ratio is
			// written at each step.
			prairie.setRatioCroissance((Double) spinner.getValue());
		}
	}
	
	/* Ecouteur changeant la croissance d'une prairie. */
	private class CroissanceChangeListener implements ChangeListener {
		private final int decade;
		private final JSpinner spinner;
		
		public CroissanceChangeListener(int decade, JSpinner spinner) {
			this.decade = decade;
			this.spinner = spinner;
		}
		
		public void stateChanged(ChangeEvent e) {
			// The Integer cast holds because this spinner's model was built from int arguments.
			prairie.setCroissance(decade, (Integer) spinner.getValue());
		}
	}	
	
	private class FermerButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Every value has already been written to the Prairie, so closing only disposes the
			// window.
			dispose();
		}	
	}

}
