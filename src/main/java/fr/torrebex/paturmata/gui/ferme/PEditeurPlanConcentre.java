/*
 * Modal dialog that edits one herd's concentrate feeding plan as a grid of three ten-day periods
 * by twelve months. Each spinner writes its level into the farm's Strategies through
 * setPlanApportConcentre as soon as it changes, so there is no cancel step and Fermer only closes.
 * The Remplir button sets every spinner to one level, and those same listeners then write it.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.Commun;
import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Strategies;
import fr.torrebex.paturmata.core.ferme.Troupeau;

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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PEditeurPlanConcentre extends JDialog {
	
	private static final long serialVersionUID = 1318779245430373313L;
	
	private final Troupeau troupeau;
	private final Strategies strategies;
	private final JSpinner[][] spinnersPlan;
	private final JSpinner remplirSpinner;
	
	public PEditeurPlanConcentre(JFrame owner, Exploitation exploitation, Troupeau troupeau) {
		super(owner, "Editeur plan concentré", true);
		this.strategies = exploitation.getStrategies();
		this.troupeau = troupeau;
		
		spinnersPlan = new JSpinner[3][12];
		
		// Highest selectable level: the rule gives the number of levels, which run from 0 to that
		// number minus one. SpinnerNumberModel throws IllegalArgumentException when its value lies
		// outside min..max, so the rule must give at least 1 and every stored level must fit this
		// range.
		int nvConcentre = exploitation.getRegles().getReglePaturageNiveauxConcentre() - 1;
		
		// NORTH
		JPanel northPanel = new JPanel();
		remplirSpinner = new JSpinner(new SpinnerNumberModel(0, 0, nvConcentre, 1));
		northPanel.add(remplirSpinner);
		JButton remplirButton = new JButton("Remplir");
		remplirButton.addActionListener(new RemplirButtonListener());
		northPanel.add(remplirButton);
		getContentPane().add(northPanel, BorderLayout.NORTH);
		
		// CENTER
		JPanel centerPanel = new JPanel(new GridLayout(4, 12+1));
		
		JPanel spacer = new JPanel();
		spacer.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		centerPanel.add(spacer);
		
		// les mois
		for (int m = 0; m < Commun.mois.length; m++) {
			JLabel moisLabel = new JLabel(Commun.mois[m], SwingConstants.CENTER);
			moisLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(moisLabel);
		}
		
		// Flat plan array indexed month * 3 + period, so it needs 36 entries.
		int[] planConcentre = strategies.getPlanApportConcentre(troupeau);
		
		for (int d = 0; d < 3; d++) {
			// dixaine N
			JLabel decadeLabel = new JLabel("Dec. " + (d + 1), SwingConstants.CENTER);
			decadeLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(decadeLabel);
			for (int m = 0; m < 12; m++) {
				// Row d, column m maps to entry m * 3 + d; for example March (m = 2), third period
				// (d = 2) is entry 8.
				spinnersPlan[d][m]  = new JSpinner(new SpinnerNumberModel(planConcentre[m * 3 + d], 0, nvConcentre, 1));
				spinnersPlan[d][m].addChangeListener(new PlanConcentreChangeListener(m * 3 + d, spinnersPlan[d][m]));
				centerPanel.add(spinnersPlan[d][m]);
			}
		}
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// SOUTH
		JPanel southPanel = new JPanel();
		JButton closeButton = new JButton("Fermer");
		closeButton.addActionListener(new FermerButtonListener());
		southPanel.add(closeButton);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		pack();	
		setResizable(false);
		// Blocks until the dialog is disposed, because it is modal.
		setVisible(true);
	}
	
	// listener des JSpinner du plan concentré
	private class PlanConcentreChangeListener implements ChangeListener {
		/**
		 * Holds the flat index m * 3 + d, not the period number within the month.
		 */
		private final int decade;
		private final JSpinner spinner;

		public PlanConcentreChangeListener(int decade, JSpinner spinner) {
			super();
			this.decade = decade;
			this.spinner = spinner;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			strategies.setPlanApportConcentre(troupeau, decade, (Integer) spinner.getValue());
		}

	}
	
	// listener du bouton remplir
	private class RemplirButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Setting each value fires that spinner's change listener, so the chosen level is
			// written to the plan entries. Spinners already at that level fire nothing.
			int niveau = (Integer) remplirSpinner.getValue();
			for (int d = 0; d < 3; d++) {
				for (int m = 0; m < 12; m++) {
					spinnersPlan[d][m].setValue(niveau);
				}
			}
		}
	}
	
	// listener du bouton fermer
	private class FermerButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
}
