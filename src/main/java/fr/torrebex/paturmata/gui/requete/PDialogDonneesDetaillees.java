/*
 * Builds and shows, from its constructor, a non-modal dialog with one bar per prairie for an
 * integer value. Prairies are ordered by ascending surface. That one index order picks each bar's
 * value from donnees and its prairie's name and colour, so donnees must match prairies index for
 * index. All bars share one scale, whose top value and zero are labelled in the first column.
 */
package fr.torrebex.paturmata.gui.requete;

import fr.torrebex.paturmata.core.ferme.Prairie;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDialogDonneesDetaillees extends JDialog {
	private static final long serialVersionUID = -2119989290866015537L;

	private static final int ColonnePanelHauteur = 240;

	private static final int ColonnePanelLargeur = 64;

	private static final Color NormalColor = new Color(0, 128, 0);

	private static final Color AlarmColor = Color.RED;

	public PDialogDonneesDetaillees(Frame owner, String title, int[] donnees, int valeurMax, Prairie[] prairies) {
		super(owner, title, false);

		// Ordonner les Prairies
		List<Integer> ordre = new LinkedList<Integer>();

		ordre.add(0);

		// Insertion sort on indices: each prairie goes before the first placed one whose surface
		// is not smaller. This gives ascending surfaces, with later ties placed first; e.g.
		// surfaces 3, 1, 2 give the order 1, 2, 0.
		for (int i = 1; i < prairies.length; i++) {
			int j;
			for (j = 0; j < i; j++) {
				if (!(prairies[i].getSurface() > prairies[ordre.get(j)].getSurface())) {
					break;
				}
			}
			ordre.add(j, i);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// A negative valeurMax asks for the largest value in donnees instead of a fixed scale.
		int max = valeurMax >= 0 ? valeurMax : max(donnees);

		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		JLabel maxLabel = new JLabel(Integer.toString(max), JLabel.CENTER);
		panel.add(maxLabel, c);

		c.anchor = GridBagConstraints.SOUTH;
		c.gridy = 1;
		JLabel zeroLabel = new JLabel("0", JLabel.CENTER);
		panel.add(zeroLabel, c);

		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 2;
		JPanel spacer = new JPanel();
		panel.add(spacer, c);

		for (int index = 0; index < donnees.length; index++) {
			c.gridx = index + 1;
			c.gridy = 0;
			// Each bar spans rows 0 and 1, so the max and zero labels in column 0 mark its top and
			// bottom; its name goes in row 2.
			c.gridheight = 2;
			JPanel colonnePanel = new PPanelColonne(donnees[ordre.get(index)], max);
			colonnePanel.setPreferredSize(new Dimension(ColonnePanelLargeur, ColonnePanelHauteur));
			if (prairies[ordre.get(index)].isEstHydromorphe()) {
				colonnePanel.setForeground(AlarmColor);
			}
			else {
				colonnePanel.setForeground(NormalColor);
			}
			panel.add(colonnePanel, c);

			c.gridy = 2;
			c.gridheight = 1;
			JLabel prairieNomLabel = new JLabel(prairies[ordre.get(index)].getNom(), JLabel.CENTER);
			panel.add(prairieNomLabel, c);
		}


		// A new dialog is built on each click, so closing it releases it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(panel);
		pack();
		setResizable(false);


		setVisible(true);
	}

	private int max(int[] donnees) {
		int max = donnees[0];
		for (int index = 1; index < donnees.length; index++) {
			if (donnees[index] > max) {
				max = donnees[index];
			}
		}

		return max;
	}
}
