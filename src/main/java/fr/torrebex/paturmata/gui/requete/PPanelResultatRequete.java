/*
 * Builds a results table of query answers: afficherResultat rebuilds the panel as a label grid
 * with a header row and one row per day from jourDe to jourA, each row reading the Reponse at that
 * day's offset. Each row shows totals computed from its StatPaturage, and most value cells are
 * InfoLabels that carry a mouse listener. Each listener works out its per-prairie figures when it
 * is built and opens a detail dialog owned by rootFrame when clicked. The TR cell instead opens a
 * TraceDialogBox that draws a prairie-by-day grid from the row's Trace. Stat arrays are indexed by
 * herd or prairie position in the arrays taken from the Exploitation, and the JP and JPS listeners
 * of a row pass a maximum through the maxJourPaturage field, so the JP listener must be built
 * first.
 */
package fr.torrebex.paturmata.gui.requete;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Prairie;
import fr.torrebex.paturmata.core.ferme.Troupeau;
import fr.torrebex.paturmata.core.generateur.PatureMataGenerateur;
import fr.torrebex.paturmata.core.requete.Reponse;
import fr.torrebex.paturmata.core.requete.StatPaturage;
import fr.torrebex.paturmata.core.requete.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PPanelResultatRequete extends JPanel {

	private static final long serialVersionUID = 1773631975120188058L;

	/**
	 * Owner frame for every dialog that the cell listeners open.
	 */
	private final JFrame rootFrame;

	/**
	 * GridLayout sizes every cell to the largest preferred size among its components, so this size
	 * on the PR cell sets the smallest cell size of the whole table.
	 */
	private static final int DonneesLabelLargeur = 72;
	private static final int DonneesLabelHauteur = 24;

	public PPanelResultatRequete(JFrame rootFrame) {
		this.rootFrame = rootFrame;
	}

	/**
	 * One tint per column; the header cell and the data cells of a column share it.
	 */
	private static final Color JPColor = new Color(224, 224, 224);
	private static final Color JPSColor = new Color(240, 240, 240);
	private static final Color CHColor = new Color(240, 224, 224);
	private static final Color HEColor = new Color(240, 240, 224);
	private static final Color FOColor = new Color(224, 240, 224);
	private static final Color FAColor = new Color(224, 224, 240);
	private static final Color FEColor = new Color(224, 240, 240);

	/**
	 * Passed as the column count to GridLayout, but with a nonzero row count GridLayout ignores it
	 * and derives the columns from the components added, ten per row.
	 */
	private static final int NB_COLONNES = 10;

	/**
	 * Written by each row's JP listener and read by the JPS listener built right after it; after a
	 * full build it holds the last row's maximum.
	 */
	private int maxJourPaturage;

	public void afficherResultat(Exploitation exploitation,
			Reponse[] reponses, int jourDe, int jourA) {
		// Cleared before the null check, so a null exploitation or response array leaves an empty
		// panel rather than the previous table.
		removeAll();
		if (exploitation == null || reponses == null) {
			return;
		}

		// The range is inclusive: jourDe 3 to jourA 5 gives 3 rows reading reponses[0] to
		// reponses[2], so reponses needs at least this many entries.
		int nbSejours = jourA - jourDe + 1;
		Troupeau[] troupeaux = exploitation.tousTroupeaux().toArray(
				new Troupeau[0]);
		Prairie[] prairies = exploitation.toutesPrairies().toArray(
				new Prairie[0]);

		// One extra row holds the headers.
		setLayout(new GridLayout(nbSejours + 1, NB_COLONNES + 1));

		// PR is the only header cell with a listener; it opens the prairie configuration dialog.
		JLabel cfgLabel = new InfoLabel("PR", JLabel.CENTER);
		cfgLabel.setToolTipText("Afficher la configuration des prairies");
		cfgLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		cfgLabel.setPreferredSize(new Dimension(DonneesLabelLargeur,
				DonneesLabelHauteur));
		cfgLabel.addMouseListener(new PrairiePanelMouseListener(prairies));
		add(cfgLabel);

		JLabel tLabel = new JLabel("t", JLabel.CENTER);
		tLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(tLabel);

		JLabel trLabel = new JLabel("TR", JLabel.CENTER);
		trLabel.setOpaque(true);
		trLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(trLabel);

		JLabel jpLabel = new JLabel("JP", JLabel.CENTER);
		jpLabel.setOpaque(true);
		jpLabel.setBackground(JPColor);
		jpLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(jpLabel);

		JLabel jpsLabel = new JLabel("JPS", JLabel.CENTER);
		jpsLabel.setOpaque(true);
		jpsLabel.setBackground(JPSColor);
		jpsLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(jpsLabel);

		JLabel chLabel = new JLabel("CH", JLabel.CENTER);
		chLabel.setOpaque(true);
		chLabel.setBackground(CHColor);
		chLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(chLabel);

		JLabel heLabel = new JLabel("HE", JLabel.CENTER);
		heLabel.setOpaque(true);
		heLabel.setBackground(HEColor);
		heLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(heLabel);

		JLabel foLabel = new JLabel("FO", JLabel.CENTER);
		foLabel.setOpaque(true);
		foLabel.setBackground(FOColor);
		foLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(foLabel);

		JLabel faLabel = new JLabel("FA", JLabel.CENTER);
		faLabel.setOpaque(true);
		faLabel.setBackground(FAColor);
		faLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(faLabel);

		JLabel feLabel = new JLabel("FE", JLabel.CENTER);
		feLabel.setOpaque(true);
		feLabel.setBackground(FEColor);
		feLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(feLabel);

		// Each row adds ten cells in header order: an empty spacer under PR, the day number jourDe
		// + sejour, then the eight value cells from TR to FE.
		for (int sejour = 0; sejour < nbSejours; sejour++) {
			JLabel spacerLabel = new JLabel();
			add(spacerLabel);

			JLabel sejourLabel = new JLabel(Integer.toString(jourDe + sejour),
					JLabel.CENTER);
			sejourLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			add(sejourLabel);

			StatPaturage stat = reponses[sejour].stat;
			Trace trace = reponses[sejour].trace;

			JLabel trLabel1 = new InfoLabel("Cliquer", JLabel.CENTER);
			trLabel1.setOpaque(true);
			trLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			// The dialog needs the simulation start date to label its day columns.
			trLabel1.addMouseListener(new TracePanelMouseListener(exploitation
					.getDateDebutSimulation(), trace, prairies, troupeaux));
			add(trLabel1);

			// somme2 adds every herd-by-prairie entry into one count for the row.
			int jp = somme2(stat.jourPaturage);
			JLabel jpLabel1 = new InfoLabel("" + jp, JLabel.CENTER);
			jpLabel1.setOpaque(true);
			jpLabel1.setBackground(JPColor);
			jpLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			jpLabel1.addMouseListener(new JourPaturagePanelMouseListener(
					stat.jourPaturage, prairies));
			add(jpLabel1);

			int jps = somme2(stat.jourPaturageSeul);
			JLabel jpsLabel1 = new InfoLabel("" + jps, JLabel.CENTER);
			jpsLabel1.setOpaque(true);
			jpsLabel1.setBackground(JPSColor);
			jpsLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			jpsLabel1.addMouseListener(new JourPaturageSansFourragePanelMouseListener(
					stat.jourPaturageSeul, prairies));
			add(jpsLabel1);

			// For example, one herd of 10 animals with 48 hours on a prairie and a total surface
			// of 4 gives 48/24*10/4 = 5.
			long ch = sommeHeurePaturage(stat.heurePaturage, troupeaux,
					prairies);
			JLabel chLabel1 = new InfoLabel("" + ch, JLabel.CENTER);
			chLabel1.setOpaque(true);
			chLabel1.setBackground(CHColor);
			chLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			chLabel1.addMouseListener(new ChargementPanelMouseListener(
					stat.heurePaturage, troupeaux, prairies));
			add(chLabel1);

			// sommeHerbe returns one value per prairie; the cell shows their sum and the listener
			// gets the array for the per-prairie dialogs.
			int[] consoHerbe = sommeHerbe(exploitation, stat.herbe);
			long sommeConsoHerbe = somme(consoHerbe);
			JLabel heLabel1 = new InfoLabel("" + sommeConsoHerbe,
					JLabel.CENTER);
			heLabel1.setOpaque(true);
			heLabel1.setBackground(HEColor);
			heLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			heLabel1
					.addMouseListener(new HerbePanelMouseListener(consoHerbe,
							prairies));
			add(heLabel1);

			// Each herd's quantity is multiplied by its animal count, so quantiteFourrage is read
			// per herd with the same index as troupeaux.
			int fo = 0;
			for (int t = 0; t < troupeaux.length; t++) {
				fo += stat.quantiteFourrage[t] * troupeaux[t].getNBAnimaux();
			}
			// A plain JLabel, so the FO cell has no blue marker and opens no dialog.
			JLabel foLabel1 = new JLabel("" + fo, JLabel.CENTER);
			foLabel1.setOpaque(true);
			foLabel1.setBackground(FOColor);
			foLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			add(foLabel1);

			// stockFauchage is indexed like prairies; a value of 500 with density 2 and surface 3
			// adds 500/1000*2*3 = 3.
			double stockTotal = 0;
			for (int f = 0; f < stat.stockFauchage.length; f++) {
				stockTotal += stat.stockFauchage[f] / 1000.0
						* prairies[f].getDensite() * prairies[f].getSurface();
			}
			int fa = (int) Math.round(stockTotal);
			JLabel faLabel1 = new InfoLabel("" + fa, JLabel.CENTER);
			faLabel1.setOpaque(true);
			faLabel1.setBackground(FAColor);
			faLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			faLabel1.addMouseListener(new FauchagePanelMouseListener(
					stat.stockFauchage, prairies));
			add(faLabel1);

			// Surface-weighted mean: 2 units of surface at 100 and 3 at 50 give (200+150)/5 = 70.
			// With zero total surface the double division gives NaN or infinity instead of
			// throwing.
			double fe = 0;
			double surface = 0;
			for (int p = 0; p < prairies.length; p++) {
				surface += prairies[p].getSurface();
				fe += prairies[p].getSurface() * stat.quantiteFertilisation[p];
			}
			JLabel feLabel1 = new InfoLabel("" + Math.round(fe / surface),
					JLabel.CENTER);
			feLabel1.setOpaque(true);
			feLabel1.setBackground(FEColor);
			feLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			feLabel1.addMouseListener(new FertilisationPanelMouseListener(
					stat.quantiteFertilisation, prairies));
			add(feLabel1);
		}
	}

	private class PrairiePanelMouseListener extends MouseAdapter {
		private final Prairie[] prairies;

		public PrairiePanelMouseListener(Prairie[] prairies) {
			this.prairies = prairies;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			new PDialogPrairiesDetaillees(rootFrame, prairies);
		}
	}

	/**
	 * Built once per row, so each TR cell opens the trace of its own row.
	 */
	private class TracePanelMouseListener extends MouseAdapter {

		private final Date dateDemarrage;
		private final Trace trace;
		private final Prairie[] prairies;
		private final Troupeau[] troupeaux;

		public TracePanelMouseListener(Date dateDemarrage, Trace trace,
				Prairie[] prairies, Troupeau[] troupeaux) {
			this.dateDemarrage = dateDemarrage;
			this.trace = trace;
			this.prairies = prairies;
			this.troupeaux = troupeaux;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			new TraceDialogBox(rootFrame, dateDemarrage, trace, troupeaux, prairies);
		}
	}

	/**
	 * Modeless dialog with one row per prairie and one column per simulated day. Each day cell
	 * draws the grass line and may show a mowing icon, a fertiliser icon or the grazing herd's
	 * name.
	 */
	private class TraceDialogBox extends JDialog {

		private static final long serialVersionUID = 3534765960375826026L;

		/**
		 * Resolved through the system class loader each time a dialog is built.
		 */
		private final URL FAUCHAGE_ICONE_32 = ClassLoader
				.getSystemResource("fr/torrebex/paturmata/gui/requete/fauchage_32.png");
		private final URL ENGRAIS1_ICONE_32 = ClassLoader
				.getSystemResource("fr/torrebex/paturmata/gui/requete/engrais1_32.png");

		public TraceDialogBox(Frame owner, Date dateDemarrage, Trace trace,
				Troupeau[] troupeaux, Prairie[] prairies) {
			super(owner, "Trace");

			final int nbPrairies = prairies.length;
			// herbe holds one more value per prairie than there are days (a start value plus one
			// per day), and is read at prairie 0, so at least one prairie is needed.
			final int nbJours = trace.herbe[0].length - 1;

			setLayout(new BorderLayout());

			JPanel centerPanel = new JPanel(new GridLayout(nbPrairies + 1, nbJours + 1));
			Dimension gridSize = new Dimension(48, 48);

			// Date cursor that the header loop advances one day per column.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateDemarrage);

			JLabel spacer = new JLabel();
			spacer.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			spacer.setPreferredSize(gridSize);
			centerPanel.add(spacer);

			for (int d = 0; d < nbJours; d++) {
				// Calendar.MONTH counts from 0, hence the +1 for a day/month label.
				JLabel dateLabel = new JLabel(calendar.get(Calendar.DAY_OF_MONTH)
						+ "/" + (calendar.get(Calendar.MONTH) + 1), JLabel.CENTER);
				dateLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				dateLabel.setPreferredSize(gridSize);
				centerPanel.add(dateLabel);
				calendar.add(Calendar.DATE, 1);
			}

			for (int p = 0; p < nbPrairies; p++) {
				JLabel prairieLabel = new JLabel(prairies[p].getNom(), JLabel.CENTER);
				prairieLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				prairieLabel.setPreferredSize(gridSize);
				centerPanel.add(prairieLabel);

				// Counters in trace are cumulative, so an event on day d shows up as growth from
				// d-1 to d; the loop starts at 1 so d-1 is always valid.
				for (int d = 1; d <= nbJours; d++) {
					JLabel jourLabel = null;
					// Priority order: mowing, then fertilisation, then grazing, then an empty
					// cell; only one mark is shown per cell.
					if (trace.nbFauchage[p][d] > trace.nbFauchage[p][d-1])
						jourLabel = new PrairieJourPanel(trace.herbe[p][d-1], trace.herbe[p][d], FAUCHAGE_ICONE_32);
					else {
						if (trace.qteFert[p][d] > trace.qteFert[p][d-1])
							jourLabel = new PrairieJourPanel(trace.herbe[p][d-1], trace.herbe[p][d], ENGRAIS1_ICONE_32);
						else {
							// Herds are checked in order and the first one found on this prairie
							// that day is shown; later ones are skipped by the break.
							for (int t = 0; t < troupeaux.length; t++) {
								if (trace.troupeau[t][d] == p) {
									// Fodder level 0 is blue, 1 is green, and any other level is
									// red.
									Color textColor = trace.nvFourrage[t][d] == 0 ? Color.BLUE
											: (trace.nvFourrage[t][d] == 1 ? Color.GREEN : Color.RED);
									jourLabel = new PrairieJourPanel(trace.herbe[p][d-1], trace.herbe[p][d], troupeaux[t].getNom(), textColor);
									jourLabel.setToolTipText("Pâturage avec apport de fourrage niveau "
											+ trace.nvFourrage[t][d] + " et de concentré niveau " + trace.nvConcentre[t][d] + ".");
									break;
								}
							}
						}
					}
					// A cell with no event still draws the grass line between the two days.
					if (jourLabel == null) jourLabel = new PrairieJourPanel(trace.herbe[p][d-1], trace.herbe[p][d]);
					jourLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
					jourLabel.setPreferredSize(gridSize);
					centerPanel.add(jourLabel);
				}
			}

			// Weights of 1 with fill NONE and a NORTHWEST anchor keep the grid at its preferred
			// size in the top-left corner instead of stretching it across the scroll viewport.
			JPanel bufferPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			bufferPanel.add(centerPanel, c);
			JScrollPane view = new JScrollPane(bufferPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			getContentPane().add(view, BorderLayout.CENTER);

			JPanel southPanel = new JPanel();
			JButton closeButton = new JButton("Fermer");
			closeButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							dispose();
						}
					});
			southPanel.add(closeButton);
			getContentPane().add(southPanel, BorderLayout.SOUTH);

			// A new dialog is built on each click, so closing it releases it.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// pack uses the 1024x768 preferred size; the minimum keeps the dialog at least
			// 640x480.
			setMinimumSize(new Dimension(640, 480));
			setPreferredSize(new Dimension(1024, 768));
			pack();
			setVisible(true);
		}
	}

	/**
	 * A label that also draws a straight line for the grass level, from valeur1 on its left edge
	 * to valeur2 on its right edge.
	 */
	private class PrairieJourPanel extends JLabel {

		private static final long serialVersionUID = 1551678322104986356L;
		private final int valeur1;
		private final int valeur2;

		public PrairieJourPanel(int valeur1, int valeur2, String text, Color textColor) {
			super(text, JLabel.CENTER);
			setForeground(textColor);
			this.valeur1 = valeur1;
			this.valeur2 = valeur2;
		}

		public PrairieJourPanel(int valeur1, int valeur2, URL imageIcon) {
			super(new ImageIcon(imageIcon), SwingConstants.CENTER);
			this.valeur1 = valeur1;
			this.valeur2 = valeur2;
		}

		public PrairieJourPanel(int valeur1, int valeur2) {
			this.valeur1 = valeur1;
			this.valeur2 = valeur2;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			final int width = getWidth();
			final int height = getHeight();
			// The y value falls as the level rises: with height 48, 10000 gives 48*(1-0.5) = 24
			// and 5000 gives 36. Levels above MAX_HEIGHT give a negative y, which is drawn outside
			// the label.
			final int heightG = (int)(height * (1. - valeur1 / MAX_HEIGHT));
			final int heightD = (int)(height * (1. - valeur2 / MAX_HEIGHT));

			g.setColor(Color.BLUE);
			g.drawLine(0, heightG, width-1, heightD);
		}
	}

	/**
	 * Grass level drawn at the very top of a PrairieJourPanel; MAX_HEIGHT is a double, so the
	 * division there is not integer division.
	 */
	private static final double MAX_HEIGHT = 20000.;

	/**
	 * Folds the herd-by-prairie counts into one total per prairie when built, and keeps the
	 * maximum of those totals for its dialog.
	 */
	private class JourPaturagePanelMouseListener extends MouseAdapter {

		private final int[] jourPaturagePrairie;
		private final int maxJourPaturagePrairie;
		private final Prairie[] prairies;

		public JourPaturagePanelMouseListener(int[][] jourPaturage,
				Prairie[] prairies) {
			this.jourPaturagePrairie = new int[prairies.length];
			for (int p = 0; p < prairies.length; p++)
				for (int t = 0; t < jourPaturage.length; t++)
					jourPaturagePrairie[p] += jourPaturage[t][p];
			// Each JP listener keeps its own row's maximum and leaves it in the shared field for
			// the JPS listener of the same row, built right after it.
			maxJourPaturagePrairie = maxJourPaturage = max(jourPaturagePrairie);
			this.prairies = prairies;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			new PDialogDonneesDetaillees(rootFrame, "Jour de paturage",
					jourPaturagePrairie, maxJourPaturagePrairie, prairies);
		}
	}

	private class JourPaturageSansFourragePanelMouseListener extends
			MouseAdapter {

		private final int[] jourPaturageSeulPrairie;
		/**
		 * The initializer runs at construction, so it copies whatever the shared field holds then:
		 * the maximum of the JP listener just built in the same row.
		 */
		private final int maxJourPaturagePrairie = maxJourPaturage;
		private final Prairie[] prairies;

		public JourPaturageSansFourragePanelMouseListener(
				int[][] jourPaturageSeul, Prairie[] prairies) {
			this.jourPaturageSeulPrairie = new int[prairies.length];
			for (int p = 0; p < prairies.length; p++)
				for (int t = 0; t < jourPaturageSeul.length; t++)
					jourPaturageSeulPrairie[p] += jourPaturageSeul[t][p];
			this.prairies = prairies;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			new PDialogDonneesDetaillees(rootFrame,
					"Jour de paturage sans fourrage", jourPaturageSeulPrairie,
					maxJourPaturagePrairie, prairies);
		}
	}

	private class ChargementPanelMouseListener extends MouseAdapter {

		private final int[] chargement;
		private final Prairie[] prairies;

		/**
		 * Same formula as the CH cell, but per prairie: a prairie of surface 2 carrying 20 animals
		 * for 24 hours gets 24/24*20/2 = 10.
		 */
		public ChargementPanelMouseListener(int[][] heurePaturage,
				Troupeau[] troupeaux, Prairie[] prairies) {
			this.prairies = prairies;
			this.chargement = new int[prairies.length];
			for (int p = 0; p < prairies.length; p++) {
				double heureChargement = 0;
				for (int t = 0; t < heurePaturage.length; t++) {
					heureChargement += heurePaturage[t][p] / 24.
							* troupeaux[t].getNBAnimaux();
				}
				this.chargement[p] = (int) Math.round(heureChargement
						/ prairies[p].getSurface());
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// A fixed 550 goes where the JP dialogs receive their computed maximum.
			new PDialogDonneesDetaillees(rootFrame, "Chargement", chargement,
					550, prairies);
		}
	}

	private class HerbePanelMouseListener extends MouseAdapter {

		private final int[] consoHerbe;
		private final int[] tauxConsoHerbe;
		private final Prairie[] prairies;

		/**
		 * Keeps the caller's consumption array as is and derives a per-surface copy from it.
		 */
		public HerbePanelMouseListener(int[] consoHerbe, Prairie[] prairies) {
			this.prairies = prairies;
			this.consoHerbe = consoHerbe;
			tauxConsoHerbe = new int[consoHerbe.length];
			for (int p = 0; p < consoHerbe.length; p++)
				tauxConsoHerbe[p] = (int) Math.round(consoHerbe[p]
						/ prairies[p].getSurface());
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Each click opens two dialogs, totals and per-surface values, with different fixed
			// upper values.
			new PDialogDonneesDetaillees(rootFrame, "Consommation herbe",
					consoHerbe, 30000, prairies);
			new PDialogDonneesDetaillees(rootFrame, "Consommation herbe / ha",
					tauxConsoHerbe, 10000, prairies);
		}
	}

	private class FauchagePanelMouseListener extends MouseAdapter {

		private final int[] stockFauchage;
		private final int[] rendementFauchage;
		private final Prairie[] prairies;

		/**
		 * Makes its own arrays: a raw value of 2500 with density 4 and surface 3 gives 10 per
		 * surface unit and a total of 30.
		 */
		public FauchagePanelMouseListener(int[] stockFauchage,
				Prairie[] prairies) {
			this.prairies = prairies;
			this.stockFauchage = new int[stockFauchage.length];
			this.rendementFauchage = new int[stockFauchage.length];
			for (int p = 0; p < stockFauchage.length; p++) {
				this.stockFauchage[p] = (int) Math.round(stockFauchage[p]
						/ 1000. * prairies[p].getDensite()
						* prairies[p].getSurface());
				this.rendementFauchage[p] = (int) Math
						.round(stockFauchage[p] / 1000. * prairies[p].getDensite());
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			new PDialogDonneesDetaillees(rootFrame, "Fauchage", stockFauchage,
					10000, prairies);
			new PDialogDonneesDetaillees(rootFrame, "Rendement fauchage",
					rendementFauchage, 6000, prairies);
		}
	}

	private class FertilisationPanelMouseListener extends MouseAdapter {

		private final int[] quantiteFertilisation;
		private final Prairie[] prairies;

		public FertilisationPanelMouseListener(int[] quantiteFertilisation,
				Prairie[] prairies) {
			this.prairies = prairies;
			// Stores the stat array itself, so the dialog shows that array's contents at click
			// time.
			this.quantiteFertilisation = quantiteFertilisation;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			new PDialogDonneesDetaillees(rootFrame, "Fertilisation",
					quantiteFertilisation, 400, prairies);
		}
	}

	/**
	 * Label that paints a small blue dot with a white stroke in its top-right corner to mark cells
	 * that open a detail dialog.
	 */
	private class InfoLabel extends JLabel {

		private static final long serialVersionUID = 799052236825333884L;

		public InfoLabel(String text, int horizontalAlignment) {
			super(text, horizontalAlignment);
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			int width = getWidth();

			g.setColor(Color.BLUE);
			// The circle spans width-12 to width-2 horizontally; the stroke at width-7 runs
			// through its centre.
			g.fillOval(width - 12, 2, 10, 10);

			g.setColor(Color.WHITE);
			g.drawLine(width - 7, 4, width - 7, 9);

		}
	}

	/**
	 * Needs at least one element: an empty array makes donnees[0] throw
	 * ArrayIndexOutOfBoundsException, so a farm with no prairie fails in the JP listener.
	 */
	private int max(int[] donnees) {
		int max = donnees[0];
		for (int index = 1; index < donnees.length; index++) {
			if (donnees[index] > max) {
				max = donnees[index];
			}
		}
		return max;
	}

	/**
	 * Sums into an int, so a total beyond Integer.MAX_VALUE wraps around.
	 */
	private int somme(int[] donnees) {
		int somme = 0;
		for (int i = 0; i < donnees.length; i++) {
			somme += donnees[i];
		}
		return somme;
	}

	/**
	 * Handles ragged rows by reading each row's own length; it also sums into an int.
	 */
	private int somme2(int[][] donnees) {
		int somme = 0;
		for (int i = 0; i < donnees.length; i++) {
			for (int j = 0; j < donnees[i].length; j++) {
				somme += donnees[i][j];
			}
		}
		return somme;
	}

	/**
	 * Converts hours to animal-days (hours/24 times herd size), sums them over every herd and
	 * prairie, and divides by the total surface. A zero surface gives Long.MAX_VALUE for a
	 * positive load and 0 for a zero load.
	 */
	private long sommeHeurePaturage(int[][] heurePaturage,
			Troupeau[] troupeaux, Prairie[] prairies) {

		double chargement = 0;
		for (int t = 0; t < heurePaturage.length; t++) {
			for (int p = 0; p < heurePaturage[t].length; p++) {
				chargement += heurePaturage[t][p] / 24.
						* troupeaux[t].getNBAnimaux();
			}
		}
		double surface = 0.;
		for (int p = 0; p < prairies.length; p++) {
			surface += prairies[p].getSurface();
		}
		return Math.round(chargement / surface);
	}

	/**
	 * Builds a per-prairie consumption figure: unit values from PatureMataGenerateur are weighted
	 * by the counts in conso for each herd, fodder level and concentrate level, then scaled by
	 * density and surface.
	 */
	private int[] sommeHerbe(Exploitation exploitation, int[][][][] conso) {
		Troupeau[] troupeaux = exploitation.tousTroupeaux().toArray(
				new Troupeau[0]);
		Prairie[] prairies = exploitation.toutesPrairies().toArray(
				new Prairie[0]);
		int nbNiveauFourrage = exploitation.getRegles()
				.getReglePaturageNiveauxFourrage();
		int nbNiveauConcentre = exploitation.getRegles()
				.getReglePaturageNiveauxConcentre();

		int[][][][] grilleConso = PatureMataGenerateur
				.calculerConsGrille(
						troupeaux,
						prairies,
						exploitation.getRegles()
								.getReglePaturageQuantiteFourrage(),
						exploitation.getRegles()
								.getReglePaturageQuantiteConcentre(),
						exploitation.getRegles().getReglePaturageHerbeParVache());
		int[] consoPrairie = new int[prairies.length];
		for (int p = 0; p < prairies.length; p++) {
			for (int t = 0; t < troupeaux.length; t++) {
				// Only the level counts set in the rules are read, even if the arrays hold more
				// levels.
				for (int f = 0; f < nbNiveauFourrage; f++) {
					for (int c = 0; c < nbNiveauConcentre; c++) {
						consoPrairie[p] += grilleConso[t][p][f][c]
								* conso[t][p][f][c];
					}
				}
			}
			// The cast truncates rather than rounds: 1500 with density 2 and surface 1 gives
			// 3000/1000 = 3, and 1999 gives 3 as well.
			consoPrairie[p] = (int) ((consoPrairie[p] * prairies[p]
					.getDensite() * prairies[p].getSurface()) / 1000.);
		}

		return consoPrairie;
	}
}
