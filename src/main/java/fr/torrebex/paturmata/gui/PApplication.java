package fr.torrebex.paturmata.gui;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.requete.uppaal.LanceurRequete;
import fr.torrebex.paturmata.gui.ferme.PPanelExploitation;
import fr.torrebex.paturmata.gui.ferme.PPanelExploitationPrairie;
import fr.torrebex.paturmata.gui.ferme.PPanelExploitationTroupeau;
import fr.torrebex.paturmata.gui.ferme.PPanelRegles;
import fr.torrebex.paturmata.gui.ferme.PPanelStrategies;
import fr.torrebex.paturmata.gui.requete.PPanelLanceurRequete;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Classe principale de l'application PaturMata */
public class PApplication extends JFrame {

	private static final long serialVersionUID = 3786459171129733297L;
	
	/** Differents panneaux principaux  de la fenetre. */
	private final PPanelExploitation panelExploitation;
	private final PPanelExploitationTroupeau panelTroupeau;
	private final PPanelExploitationPrairie panelPrairie;
	private final PPanelRegles panelRegle;
	private final PPanelStrategies panelStrategie;
	private final PPanelLanceurRequete panelLanceur;
	private final JTabbedPane tabbedPane;
	
	/** Taille de la fenetre. */
	private final Dimension tailleFenetre = new Dimension(800,600);
	
	/** Objet central de cette application, il contient l'ensembles des donnees. */
	private final Exploitation exploitation;
	/** Gestionnaire des requetes. */
	private final LanceurRequete lanceur;
	
	/**
	 * Nom du fichier servant a stocker la configuration. Closing the window saves the verifier
	 * path to this file, and the next start reads it back.
	 */
	private static final String CONFIG_FILENAME = "config.ini";
	
	public PApplication() {
		super("PaturMata");
		
		/* Instanciation du modele. */
		exploitation = new Exploitation();
		lanceur = new LanceurRequete();
		
		/* Recuperation du chemin d'acces a verifyta. */
		try {
			// The path is relative, so config.ini is looked up in the working directory. If the
			// file is missing, or empty (readLine returns null and new File(null) throws), the
			// catch below swallows the error and the launcher keeps its own default path.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(CONFIG_FILENAME)));
			/* On ne prend que la premiere ligne. */
			String path = reader.readLine();
			reader.close();
			
			File verifyta = new File(path);
			// A stored path is applied only if it still points to an executable file.
			if(verifyta.canExecute()) {
				lanceur.setVerifierChemin(path);
			}
		} catch(Exception ignore) {
		}
		
		/* Creation de la fenetre. */
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		
		tabbedPane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		pane.add(tabbedPane,BorderLayout.CENTER);
		
		// Every tab edits the same Exploitation instance, so changes made in one tab are visible
		// from the others.
		panelExploitation = new PPanelExploitation(this, exploitation);
		tabbedPane.addTab("Simulation",panelExploitation);
		
		panelTroupeau = new PPanelExploitationTroupeau(exploitation);
		tabbedPane.addTab("Troupeaux",panelTroupeau);
		
		panelPrairie = new PPanelExploitationPrairie(this, exploitation);
		tabbedPane.addTab("Prairies",panelPrairie);
		
		panelRegle = new PPanelRegles(exploitation);
		tabbedPane.addTab("Règles",panelRegle);
		
		panelStrategie = new PPanelStrategies(this, exploitation);
		tabbedPane.addTab("Stratégies",panelStrategie);
		
		panelLanceur = new PPanelLanceurRequete(this, exploitation, lanceur);
		tabbedPane.addTab("Requêtes",panelLanceur);
		
		tabbedPane.addChangeListener(new TabbedPaneChangeListener());
		
		setPreferredSize(tailleFenetre);
		setMinimumSize(tailleFenetre);
		/* Fermerture de l'application en fermant la fenetre. */
		addWindowListener(new MainWindowListener());
		// pack runs after setPreferredSize, so the window opens at 800x600. The minimum size stops
		// it from shrinking below that.
		pack();
	    setVisible(true);
	}
	
	/** Point d'entrée de l'application : la fenêtre est créée sur le thread graphique. */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new PApplication();
			}
		});
	}
	
	/* Ecouteur utilisé pour mettre à jour le panel des stratégies. */
	private class TabbedPaneChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Index 4 is the "Stratégies" tab only because of the order of the addTab calls above.
			// Reordering or inserting a tab makes this refresh the wrong panel. The refresh lets
			// strategies reflect edits made in other tabs.
			if(tabbedPane.getSelectedIndex() == 4) {
				panelStrategie.refresh();
			}	
		}
		
	}
	
	/** Ecouteur de la fenetre */
	private class MainWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			/* On sauve le chemin d'acces à verifyta. */
			try {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(CONFIG_FILENAME)));
				// Only the path is written, with no newline. This matches the constructor, which
				// reads just the first line.
				writer.write(lanceur.getVerifierChemin());
				writer.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The path is saved before the frame is released, on every close from the window
			// button.
			dispose();
		}
	}	
}
