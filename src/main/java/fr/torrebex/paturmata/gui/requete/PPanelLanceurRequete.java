/*
 * Lets the user pick the verifyta executable and a range of day counts t, then runs one validity
 * request per t on a worker thread while a modal progress dialog blocks the window. For each t the
 * worker sets the exploitation's strategy, generates an automaton, saves it to one shared
 * temporary file and asks lanceur to check it. The answers go to PPanelResultatRequete, or an
 * error is shown. The event thread and the worker share the stop flag and the progress counters.
 */
package fr.torrebex.paturmata.gui.requete;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.generateur.PatureMataGenerateur;
import fr.torrebex.paturmata.core.requete.Reponse;
import fr.torrebex.paturmata.core.requete.uppaal.LanceurRequete;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.torrebex.timedautomaton.impl.TimedAutomatonFactoryImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PPanelLanceurRequete extends JPanel {
	private static final long serialVersionUID = 4113138766177424896L;

	private final Exploitation exploitation;

	private final LanceurRequete lanceur;

	private final JFrame rootFrame;

	private final JTextField textVerifytaPath;

	private final PPanelResultatRequete centerInternalPanel;

	private final JSpinner spinnerJourDe;

	private final JSpinner spinnerJourA;

	public PPanelLanceurRequete(JFrame rootFrame, Exploitation exploitation, LanceurRequete lanceur) {
		this.rootFrame = rootFrame;
		this.exploitation = exploitation;
		this.lanceur = lanceur;
		setLayout(new BorderLayout());

		// Nord
		JPanel northPanel = new JPanel(new GridBagLayout());
		GridBagConstraints cNorth = new GridBagConstraints();
		cNorth.anchor = GridBagConstraints.CENTER;
		cNorth.fill = GridBagConstraints.BOTH;
		cNorth.gridwidth = 1;
		cNorth.gridheight = 1;
		cNorth.gridy = 0;
		// Nord, Ligne verifyta
		{
			JLabel labelVerifytaPath = new JLabel("Chemin verifyta: ");
			cNorth.gridx = 0;
			cNorth.weightx = 0;
			northPanel.add(labelVerifytaPath, cNorth);

			// The field only mirrors lanceur's path; it is read-only so the path changes only
			// through the Parcourir chooser, which updates both.
			textVerifytaPath = new JTextField(lanceur.getVerifierChemin());
			textVerifytaPath.setEditable(false);
			cNorth.gridx = 1;
			cNorth.weightx = 1;
			northPanel.add(textVerifytaPath, cNorth);

			JButton buttonParcourir = new JButton("Parcourir...");
			buttonParcourir.addActionListener(new ParcourirActionListener());
			cNorth.gridx = 2;
			cNorth.weightx = 0;
			northPanel.add(buttonParcourir, cNorth);
		}
		add(northPanel, BorderLayout.NORTH);

		// Centre
		JPanel centerPanel = new JPanel(new BorderLayout());

		// Panel de sélection de jour
		JPanel centerNorthPanel = new JPanel();
		centerNorthPanel.setLayout(new BoxLayout(centerNorthPanel, BoxLayout.Y_AXIS));
		{
			JPanel centerNorthUpperPanel = new JPanel();
			JLabel labelT = new JLabel("Soit t nombre de jours servant à calculer le stock prévisionnel d'herbe à pâturer :");
			centerNorthUpperPanel.add(labelT);
			centerNorthPanel.add(centerNorthUpperPanel);

			JPanel centerNorthLowerPanel = new JPanel();
			// Fréquence des simulations
			{
				JLabel labelJourAnticipe = new JLabel("Faire la(les) simulation(s) en variant t de ");
				centerNorthLowerPanel.add(labelJourAnticipe);

				// jourDe and jourA already hold 5 and 10 here, because instance field initialisers
				// run before the constructor body even though the fields are declared further
				// down. Both spinners allow 2 to 15.
				spinnerJourDe = new JSpinner(new SpinnerNumberModel(jourDe, 2, 15, 1));
				spinnerJourDe.addChangeListener(new JourAnticipeDeChangeListener());
				centerNorthLowerPanel.add(spinnerJourDe);

				labelJourAnticipe = new JLabel(" à ");
				centerNorthLowerPanel.add(labelJourAnticipe);

				spinnerJourA = new JSpinner(new SpinnerNumberModel(jourA, 2, 15, 1));
				spinnerJourA.addChangeListener(new JourAnticipeAChangeListener());
				centerNorthLowerPanel.add(spinnerJourA);
			}
			// Bouton Lancer
			{
				JButton buttonLancer = new JButton("Lancer");
				buttonLancer.addActionListener(new LancerButtonActionListener());
				centerNorthLowerPanel.add(buttonLancer);
			}
			centerNorthPanel.add(centerNorthLowerPanel);
		}
		centerPanel.add(centerNorthPanel, BorderLayout.NORTH);

		// Resultat
		centerInternalPanel = new PPanelResultatRequete(rootFrame);
		JPanel centerExtPanel = new JPanel(new GridBagLayout());
		// Weights of 1 with NORTH and NONE keep the result panel at its preferred size, centred at
		// the top of the scrolled area instead of stretched.
		GridBagConstraints cext = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		centerExtPanel.add(centerInternalPanel, cext);
		JScrollPane centerPanelView = new JScrollPane(centerExtPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		centerPanelView.getHorizontalScrollBar().setUnitIncrement(16);
		centerPanelView.getVerticalScrollBar().setUnitIncrement(16);
		centerPanel.add(centerPanelView, BorderLayout.CENTER);

		add(centerPanel, BorderLayout.CENTER);

		waitDialog = new WaitDialog(rootFrame);

		lanceur.addChangeListener(new ProgresChangeListener());
	}

	private class ParcourirActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			fc.setMultiSelectionEnabled(false);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int answer = fc.showOpenDialog(rootFrame);
			if (answer == JFileChooser.APPROVE_OPTION) {
				textVerifytaPath.setText(fc.getSelectedFile().getAbsolutePath());
				lanceur.setVerifierChemin(fc.getSelectedFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Set while one spinner listener corrects the other spinner, so the change event fired by that
	 * setValue is ignored instead of bouncing back.
	 */
	private boolean semaphore = false;

	private int jourDe = 5;

	private int jourA = 10;

	private final WaitDialog waitDialog;

	private boolean stopOrder;

	private int progresTotal;

	private int progresCourant;

	private class JourAnticipeDeChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			if (!semaphore) {
				semaphore = true;
				jourDe = (Integer) spinnerJourDe.getValue();
				// Raising the lower bound above the upper one drags the upper bound along, keeping
				// jourDe <= jourA; e.g. De at 12 with A at 10 sets A to 12.
				if (jourDe > jourA) {
					jourA = jourDe;
					spinnerJourA.setValue(jourA);
				}
				semaphore = false;
			}
		}
	}

	private class JourAnticipeAChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			if (!semaphore) {
				semaphore = true;
				jourA = (Integer) spinnerJourA.getValue();
				// Mirror rule: lowering the upper bound below jourDe pulls jourDe down with it.
				if (jourA < jourDe) {
					jourDe = jourA;
					spinnerJourDe.setValue(jourDe);
				}
				semaphore = false;
			}
		}
	}

	private class LancerButtonActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (exploitation.tousTroupeaux().size() == 0) {
				JOptionPane.showMessageDialog(rootFrame, "Veuillez ajouter au moins un troupeau", "Erreur", JOptionPane.ERROR_MESSAGE);
			}
			else if (exploitation.toutesPrairies().size() == 0) {
				JOptionPane.showMessageDialog(rootFrame, "Veuillez ajouter au moins une prairie", "Erreur", JOptionPane.ERROR_MESSAGE);
			}
			else {
				int x = rootFrame.getLocation().x + (rootFrame.getSize().width - waitDialog.getSize().width) / 2;
				int y = rootFrame.getLocation().y + (rootFrame.getSize().height - waitDialog.getSize().height) / 2;
				waitDialog.setLocation(x, y);

				// Resets a cancel left over from a previous run before the worker can read it.
				clearStopOrder();

				// setVisible(true) blocks here until the worker's hide, posted to the event thread,
				// runs in the dialog's own event loop, so a worker that ends first cannot hide it early.
				new LanceurThread().start();
				waitDialog.setVisible(true);
			}
		}
	}

	/**
	 * Modal progress window reused by every run. The window button does nothing, so only the
	 * worker's final step hides it, and Annuler only requests a stop.
	 */
	private class WaitDialog extends JDialog {
		private static final long serialVersionUID = -7839537978315188003L;

		private final JLabel pourcentage;

		private final JProgressBar progres;

		public WaitDialog(JFrame rootFrame) {
			super(rootFrame, "Traitement", true);

			getContentPane().setLayout(new BorderLayout());

			pourcentage = new JLabel("Progression: 0%", JLabel.CENTER);

			progres = new JProgressBar(0, 100);
			progres.setLayout(new BorderLayout());
			progres.add(pourcentage, BorderLayout.CENTER);

			getContentPane().add(progres, BorderLayout.CENTER);

			JButton annulerButton = new JButton("Annuler");
			annulerButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Resolves to the enclosing panel's method, which sets the flag the worker
					// checks between runs and calls lanceur.stop().
					setStopOrder();
				}
			});

			JPanel southPanel = new JPanel();
			southPanel.add(annulerButton);
			getContentPane().add(southPanel, BorderLayout.SOUTH);

			setPreferredSize(new Dimension(200, 80));
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			setResizable(false);
			pack();
		}

		// Entre 0 et 100
		public void setPourcent(int pourcent) {
			pourcentage.setText(new StringBuilder("Progression: ").append(pourcent).append("%").toString());
			progres.setValue(pourcent);
			repaint();
		}
	}

	/**
	 * The stop flag is written on the event thread and read on the worker; synchronizing the
	 * accessors makes each side see the other's writes.
	 */
	private synchronized boolean getStopOrder() {
		return stopOrder;
	}

	private synchronized void clearStopOrder() {
		stopOrder = false;
	}

	private synchronized void setStopOrder() {
		stopOrder = true;
		lanceur.stop();
	}

	private class ProgresChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			// Finished runs plus lanceur's progress on the current one, over the number of runs;
			// e.g. t from 5 to 10 is 6 runs, and with 2 done and a progress of 0 this gives 33.
			final int pourcent = (int) ((progresCourant + lanceur.getProgress()) * 100d / progresTotal);
			// Called on the worker thread: the dialog is updated on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					waitDialog.setPourcent(pourcent);
				}
			});
		}
	}

	private class LanceurThread extends Thread {
		@Override
		public void run() {
			// One run per t in jourDe..jourA inclusive, e.g. 5 to 10 gives 6; reponses[k] holds
			// the answer for t = jourDe + k.
			progresTotal = jourA - jourDe + 1;
			progresCourant = 0;
			Reponse[] reponses = new Reponse[progresTotal];

			// A single temporary file is created once and overwritten by each run's save.
			String automate = genererFichierAutomate();

			try {
				boolean erreur = false;
				String messageErreur = null;
				for (int ja = jourDe; ja <= jourA; ja++) {
					// Cancellation is checked only between runs. A break leaves later answers
					// null, but erreur is already set, so they are not checked below.
					if (getStopOrder()) {
						erreur = true;
						messageErreur = "Interrompu par l'utilisateur";
						break;
					}
					progresCourant = ja - jourDe;
					// Changes the strategies held by exploitation itself, so the last t run stays
					// set on it after the loop.
					exploitation.getStrategies().setStrategiePaturageNbJourEnvisage(ja);

					TimedAutomatonConfig config = PatureMataGenerateur.generate(exploitation, 2 * ja, ja, TimedAutomatonFactoryImpl.getInstance());
					SaveLoadAutomatonUPPAAL.save(config, automate);
					reponses[ja - jourDe] = lanceur.requeteValidite(exploitation, automate);
				}
				if (!erreur) {
					// One failed run fails the whole range, and the first bad answer decides the
					// message: null means no answer came back, a null estValide carries its own
					// message, and false means a rule was violated.
					for (Reponse r : reponses) {
						if (r == null) {
							erreur = true;
							messageErreur = "Erreur d'exécution";
							break;
						}
						else if (r.estValide == null) {
							erreur = true;
							messageErreur = r.messageErreur;
							break;
						}
						else if (r.estValide == false) {
							erreur = true;
							messageErreur = "Certaine règle a été violée. Vérifier les paramètres des stratégies.";
							break;
						}
					}
				}

				final boolean erreurFinale = erreur;
				final String messageFinal = messageErreur;
				// The results and messages are shown on the event thread, not on the worker.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// invalidate, validate and repaint resolve to the enclosing panel, as
						// neither Runnable nor Thread declares them; they relayout it after the
						// result panel changes.
						invalidate();
						if (erreurFinale) {
							JOptionPane.showMessageDialog(rootFrame, messageFinal, "Erreur", JOptionPane.ERROR_MESSAGE);
							centerInternalPanel.afficherResultat(null, null, 0, 0);
						}
						else {
							centerInternalPanel.afficherResultat(exploitation, reponses, jourDe, jourA);
						}
						validate();
						repaint();
					}
				});
			}
			catch (final Exception e) {
				// Any exception from generation, saving or a request ends the whole range; it is
				// reported on the event thread and the results are cleared.
				e.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(rootFrame, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
						invalidate();
						centerInternalPanel.afficherResultat(null, null, 0, 0);
						validate();
						repaint();
					}
				});
			}

			// Reached on both the normal and the exception path, after the last use of the file.
			supprimerFichierAutomate(automate);

			// Queued behind the result or error task posted above; the bar is reset to 0 for the
			// next run before the dialog is hidden.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					waitDialog.setPourcent(0);
					waitDialog.setVisible(false);
				}
			});
		}
	}

	private static final String SYSTEM_TEMP_DIR = System.getProperty("java.io.tmpdir");

	/**
	 * Tries Automaton0.xml, Automaton1.xml and so on in the system temporary directory.
	 * createNewFile creates a file only if none exists, and any failed attempt, an IOException
	 * included, moves on to the next number. Returns the canonical path, or an empty string if
	 * that cannot be resolved.
	 */
	private String genererFichierAutomate() {
		int counter = 0;
		File tmpFile = null;
		boolean success = false;
		do {
			tmpFile = new File(SYSTEM_TEMP_DIR, new StringBuilder("Automaton").append(counter++).append(".xml").toString());
			try {
				success = tmpFile.createNewFile();
			}
			catch (IOException e) {
				success = false;
			}
		}
		while (success == false);

		try {
			return tmpFile.getCanonicalPath();
		}
		catch (IOException e) {
			return "";
		}
	}

	/**
	 * Failures are ignored, including a false return from delete, so cleanup never throws into the
	 * worker's ending.
	 */
	private void supprimerFichierAutomate(String fichier) {
		try {
			new File(fichier).delete();
		}
		catch (Exception e) {
		}
	}
}
