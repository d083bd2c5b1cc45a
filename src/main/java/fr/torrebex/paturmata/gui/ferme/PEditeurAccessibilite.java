/*
 * Shows a modal grid of check boxes, one for each month and decade, that edits a meadow's yes/no
 * access flags in place. The constructor reads the flag array once, builds three rows of twelve
 * boxes, and binds each box's listener to its flat index month * 3 + decade. Every click, and each
 * press of the fill buttons, goes through changerAccessiblite, which writes the flag to the
 * Prairie and relabels the box. Nothing is buffered, so changes are kept even when the dialog is
 * simply closed.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.Commun;
import fr.torrebex.paturmata.core.ferme.Prairie;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Affiche les accessibilités pour une prairie donnée. */
public class PEditeurAccessibilite extends JDialog {

	private static final long serialVersionUID = 655583169605449831L;
	/* Prairie en cours d'édition. */
	private final Prairie prairie;
	/* Tableau contenant les checkbuttons. */
	private final JCheckBox[][] accessibiliteBoxes;
	/* Taille par défaut des checkbuttons. */
	private static final Dimension ACCESSIBILITE_BOX_SIZE = new Dimension(53,23);
	
	public PEditeurAccessibilite(JFrame owner, Prairie prairie) {
		// The true flag makes the dialog modal, so setVisible at the end of the constructor blocks
		// the caller until dispose runs.
		super(owner, "Editeur accessibilité", true);
		
		this.prairie = prairie;
		// Indexed [decade][month], which is the transpose of the flat model index; the fill
		// listener walks this array to reach every box.
		accessibiliteBoxes = new JCheckBox[3][12];
		
		getContentPane().setLayout(new BorderLayout());
		
		/* Paneau nord */
		JPanel northPanel = new JPanel();
		JButton remplirOuiButton = new JButton("Tout Oui");
		remplirOuiButton.addActionListener(new RemplirButtonListener(true));
		northPanel.add(remplirOuiButton);
		JButton remplirNonButton = new JButton("Tout Non");
		remplirNonButton.addActionListener(new RemplirButtonListener(false));
		northPanel.add(remplirNonButton);		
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
		
		/* Recuperation de l'acces */
		boolean[] accessibilite = prairie.getAccessiblite();
		
		/* Pour les decades */
		for(int d = 0; d < 3; d++) {
			JLabel decadeLabel = new JLabel("Dec. " + (d + 1), JLabel.CENTER);
			decadeLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(decadeLabel);
			
			/* Pour chaque mois */
			for(int m = 0; m < 12; m++) {
				/* Le CheckBox */
				accessibiliteBoxes[d][m] = new JCheckBox(getButtonText(accessibilite[m * 3 + d]),
														 accessibilite[m * 3 + d]);
				accessibiliteBoxes[d][m].setPreferredSize(ACCESSIBILITE_BOX_SIZE);
				// The listener gets the flat index: the third decade of the second month is 1 * 3
				// + 2 = 5. The flag array must hold at least 36 entries, because the last box
				// reads 11 * 3 + 2 = 35.
				accessibiliteBoxes[d][m].addActionListener(new AccessibliteActionListener(m * 3 + d, 
						 																  accessibiliteBoxes[d][m]));
				/* Le CheckBox est place dans un panel afin de pouvoir le centrer. */
				JPanel checkBoxPanel = new JPanel(new GridLayout(1,1));
				checkBoxPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				checkBoxPanel.add(accessibiliteBoxes[d][m]);
				centerPanel.add(checkBoxPanel);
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
		// The dialog is modal, so this call returns only after the dialog has been disposed.
		setVisible(true);
	}
	
	/**
	 * Gives the label shown beside each box, kept in step with its selected state by
	 * changerAccessiblite.
	 */
	private String getButtonText(boolean isSelected) {
		return (isSelected) ? "Oui" : "Non";
	}
	
	/* Ecouteur changeant accessibilité à true ou false. */
	private class AccessibliteActionListener implements ActionListener {
		private final int decade;
		private final JCheckBox checkbox;
		
		public AccessibliteActionListener(int decade, JCheckBox checkbox) {
			this.decade = decade;
			this.checkbox = checkbox;
		}
		public void actionPerformed(ActionEvent e) {
			changerAccessiblite(checkbox, decade);
		}
	}	
	
	/* Reporte l'etat d'une CheckBox dans la prairie et met a jour son texte. */
	private void changerAccessiblite(JCheckBox checkbox, int decade) {
		// The box state is read after the click has toggled it, so the stored flag matches what
		// the user now sees.
		prairie.setAccessibilite(checkbox.isSelected(), decade);
		checkbox.setText(getButtonText(checkbox.isSelected()));	
	}
	
	/* Ecouteur se chargant de remplir les accessibilités. */
	private class RemplirButtonListener implements ActionListener {
		private final boolean accessible;
		public RemplirButtonListener(boolean accessible) {
			this.accessible = accessible;
		}
		
		public void actionPerformed(ActionEvent e) {
			for(int d = 0; d < 3; d++) {
				for(int m = 0; m < 12; m++) {
					accessibiliteBoxes[d][m].setSelected(accessible);
					// setSelected does not fire ActionEvents, so the model and label are updated
					// by calling changerAccessiblite directly rather than through the boxes' own
					// listeners.
					changerAccessiblite(accessibiliteBoxes[d][m], m * 3 + d);
				}
			}
		}
	}
	
	private class FermerButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Closing only disposes the window, because every change was already written to the
			// Prairie when it was made.
			dispose();
		}	
	}

}
