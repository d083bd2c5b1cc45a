/*
 * Draws one value as a bar rising from the panel's bottom in its foreground colour, with the value
 * printed just above the bar. The 24-pixel label sits in a three-row grid whose two empty rows
 * share the leftover height in the ratio (max - value) : value.
 */
package fr.torrebex.paturmata.gui.requete;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PPanelColonne extends JPanel {
	private static final long serialVersionUID = 9013212483604823334L;

	private final double valeur;

	private final double maxValeur;

	private final JLabel valeurLabel;

	public PPanelColonne(double valeur, double maxValeur) {
		this.valeur = valeur;
		this.maxValeur = maxValeur;

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		{
			JPanel spacerNord = new JPanel();
			spacerNord.setPreferredSize(new Dimension(0, 0));
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.weightx = 1.0;
			c.weighty = maxValeur == 0 ? 1.0 : (maxValeur - valeur) / maxValeur;
			add(spacerNord, c);
		}
		{
			valeurLabel = new JLabel(Double.toString(valeur), JLabel.CENTER);
			valeurLabel.setPreferredSize(new Dimension(0, 24));
			c.gridy = 1;
			c.weighty = 0.0;
			add(valeurLabel, c);
		}
		{
			JPanel spacerSud = new JPanel();
			spacerSud.setPreferredSize(new Dimension(0, 0));
			c.gridy = 2;
			c.weighty = maxValeur == 0 ? 0.0 : valeur / maxValeur;
			add(spacerSud, c);
		}

	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The 24 subtracted is the label's height, so the bar's height matches the space given to
		// the lower spacer; e.g. a 240-pixel panel with value 3 and max 10 gives round(216 * 0.3)
		// = 65 pixels.
		int cHeight = (int) Math.round((getHeight() - 24) * valeur / maxValeur);
		g.setColor(getForeground());
		g.fill3DRect(0, getHeight() - 1 - cHeight, getWidth() - 1, cHeight, true);
	}
}
