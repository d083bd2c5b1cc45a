/*
 * Shows a modal grid of combo boxes, one for each month and decade, that edits the farm's climate
 * array in place. Each box lists the five Climat values by their text. Its listener turns the
 * chosen text back into a Climat through mapTextEnum and stores it at flat index month * 3 +
 * decade. The fill button only changes the boxes' selections and relies on each box's own listener
 * to write to the Exploitation. Closing simply disposes the dialog, with no cancel step.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.Climat;
import fr.torrebex.paturmata.core.ferme.Commun;
import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.util.impl.ListMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Affiche et modifie le climat de l'exploitation par decade. */
public class PEditeurClimat extends JDialog {

	private static final long serialVersionUID = -318790472520195841L;

	private final Exploitation exploitation;
	/**
	 * The outer list is indexed by decade and the inner list by month, so get(d).get(m) is the box
	 * for decade d of month m.
	 */
	private final List<List<JComboBox<String>>> climatComboBoxes;
	
	/* Liste des textes pour les climats */
	private static final Vector<String> listClimatText = new Vector<String>(5);
	static {
		// Order matters: the fill button copies a selected index into every box, which works only
		// because every box is built from this same list.
		listClimatText.add(Climat.TRES_DEFAVORABLE.toString());
		listClimatText.add(Climat.DEFAVORABLE.toString());
		listClimatText.add(Climat.NORMAL.toString());
		listClimatText.add(Climat.FAVORABLE.toString());
		listClimatText.add(Climat.TRES_FAVORABLE.toString());
	}
	/**
	 * Reverse lookup from the displayed text to the enum, used whenever a box's selection changes.
	 */
	private static final Map<String, Climat> mapTextEnum = new ListMap<String, Climat>(5);
	static {
		mapTextEnum.put(Climat.TRES_DEFAVORABLE.toString(), Climat.TRES_DEFAVORABLE);
		mapTextEnum.put(Climat.DEFAVORABLE.toString(), Climat.DEFAVORABLE);
		mapTextEnum.put(Climat.NORMAL.toString(), Climat.NORMAL);
		mapTextEnum.put(Climat.FAVORABLE.toString(), Climat.FAVORABLE);
		mapTextEnum.put(Climat.TRES_FAVORABLE.toString(), Climat.TRES_FAVORABLE);
	}
	
	private final JComboBox<String> remplirClimatComboBox;
	
	public PEditeurClimat(Frame owner, Exploitation exploitation) {
		super(owner, "Editeur de climat", true);

		this.exploitation = exploitation;
		climatComboBoxes = new ArrayList<List<JComboBox<String>>>(3);	
		
		getContentPane().setLayout(new BorderLayout());
		
		/* Paneau nord */
		JPanel northPanel = new JPanel();
		remplirClimatComboBox = new JComboBox<String>(listClimatText);
		// Index 2 preselects NORMAL, the third entry of listClimatText.
		remplirClimatComboBox.setSelectedIndex(2);
		northPanel.add(remplirClimatComboBox);
		JButton remplirButton = new JButton("Remplir");
		remplirButton.addActionListener(new RemplirButtonListener());
		northPanel.add(remplirButton);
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
		
		/* Recuperation du climat */
		Climat[] climat = exploitation.getClimat();
		
		/* Pour les decades */
		for(int d = 0; d < 3; d++) {
			JLabel decadeLabel = new JLabel("Dec. " + (d + 1), JLabel.CENTER);
			decadeLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(decadeLabel);
			
			/* Initialisation des climatComboBoxe. */
			climatComboBoxes.add(d, new ArrayList<JComboBox<String>>(12));	
			
			/* Pour chaque mois */
			for(int m = 0; m < 12; m++) {
				/* La liste deroulante */
				JComboBox<String> climatComboBox = new JComboBox<String>(listClimatText);
				// The value is selected before the listener is attached, so loading the current
				// climate does not write back to the Exploitation. The climate array needs at
				// least 36 entries, because the last box reads 11 * 3 + 2 = 35.
				climatComboBox.setSelectedItem(climat[m * 3 + d].toString());
				climatComboBox.addActionListener(new ClimatActionListener(m * 3 + d, climatComboBox));	
				centerPanel.add(climatComboBox);
				// add(m, ...) acts as an append here, since months are added in order starting
				// from 0.
				climatComboBoxes.get(d).add(m, climatComboBox);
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
		setVisible(true);
	}

	/* Ecouteur se chargant de remplir les climats. */
	private class RemplirButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// For example, choosing FAVORABLE gives index 3, and that index then selects FAVORABLE
			// in all 36 boxes.
			int climat = remplirClimatComboBox.getSelectedIndex();
			for(int d = 0; d < 3; d++) {
				for(int m = 0; m < 12; m++) {
					// JComboBox fires an ActionEvent from setSelectedIndex, so each box's
					// ClimatActionListener stores the new value in the Exploitation.
					climatComboBoxes.get(d).get(m).setSelectedIndex(climat);
				}
			}
		}
	}
	
	/* Ecouteur changeant la valeur du climat en fonction de la valeur
	 * de la jcombobox associé. */
	private class ClimatActionListener implements ActionListener {
		private final int decade;
		private final JComboBox<String> climatBox;
		
		public ClimatActionListener(int decade, JComboBox<String> climatBox) {
			this.decade = decade;
			this.climatBox = climatBox;
		}
		public void actionPerformed(ActionEvent e) {
			// getSelectedItem returns one of the texts from listClimatText, and that text is the
			// key for its Climat in mapTextEnum.
			exploitation.setClimat(decade, mapTextEnum.get(climatBox.getSelectedItem()));
		}
	}	
	
	private class FermerButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Changes are already stored in the Exploitation, so closing needs no save step.
			dispose();
		}	
	}
	
}
