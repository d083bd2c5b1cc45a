/*
 * Builds and shows, from its constructor, a non-modal dialog of surface bars, one per prairie. The
 * layout and ascending-surface ordering match PDialogDonneesDetaillees. Here the values come
 * straight from getSurface, and every bar is scaled against a fixed maximum of 4, which is also
 * the label at the top of the scale. Prairies flagged by isEstHydromorphe get the red colour, the
 * others dark green.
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

/**
 * Affiche la surface de chaque prairie sous forme de colonnes
 */
public class PDialogPrairiesDetaillees extends JDialog {
	private static final long serialVersionUID = 8865486562172219328L;

	private static final int ColonnePanelHauteur = 240;

	private static final int ColonnePanelLargeur = 64;

	private static final Color NormalColor = new Color(0, 128, 0);

	private static final Color HydroColor = Color.RED;

	public PDialogPrairiesDetaillees(Frame owner, Prairie[] prairies) {
		super(owner, "Prairies", false);

		// Ordonner les Prairies
		List<Integer> ordre = new LinkedList<Integer>();

		ordre.add(0);

		// Builds the index order by insertion: each prairie goes before the first placed one whose
		// surface is not smaller, so the bars run from smallest to largest surface.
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

		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Same fixed scale of 4 as the bars below, printed as "4.0" by Double.toString.
		JLabel maxLabel = new JLabel(Double.toString(4d), JLabel.CENTER);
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

		// Each bar spans rows 0 and 1 next to the max and zero labels, with the prairie name in
		// row 2.
		for (int index = 0; index < prairies.length; index++) {
			c.gridx = index + 1;
			c.gridy = 0;
			c.gridheight = 2;
			JPanel colonnePanel = new PPanelColonne(prairies[ordre.get(index)].getSurface(), 4d);
			colonnePanel.setPreferredSize(new Dimension(ColonnePanelLargeur, ColonnePanelHauteur));
			if (prairies[ordre.get(index)].isEstHydromorphe()) {
				colonnePanel.setForeground(HydroColor);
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

}
