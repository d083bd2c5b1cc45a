/*
 * Modal dialog that collects the settings for generating a set of meadows. The user picks one of
 * six preset profiles, shown as read-only rows taken from GenerateurConfigurationPrairie, or a
 * custom row of spinners. The constructor builds the whole grid and ends with setVisible(true),
 * which blocks because the dialog is modal, so the caller reads the getters once construction
 * returns. Spinner listeners push edits into the fields through setters that share one re-entrancy
 * flag and keep total surface, meadow count and the min/max meadow size consistent. Only the
 * Générer button sets the approval flag.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.GenerateurConfigurationPrairie;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PEditeurGenerateurConfigPrairies extends JDialog  {
	private static final long serialVersionUID = -2426998086889922834L;
	
	/**
	 * Value of selection for the custom row; preset rows use their index 0 to 5, so -1 cannot
	 * clash with a profile.
	 */
	public static final int PERSONNALISEE = -1;
	/**
	 * Defaults shown in the custom spinners; they satisfy surfaceMin * partition <= surface <=
	 * surfaceMax * partition (20 <= 35 <= 80), the rule the setters below maintain.
	 */
	private double surface = 35;
	private double surfaceMin = 1;
	private double surfaceMax = 4;
	/**
	 * Stored as a fraction, while its spinner shows a whole percentage.
	 */
	private double pourcentHydro = .15;
	private double proportionProche = 1;
	private double proportionMoyen = 1;
	private double proportionLoin = 1;
	private int partition = 20;
	/**
	 * Starts on the custom row, matching the radio button selected by default below.
	 */
	private int selection = PERSONNALISEE;
	/**
	 * Lets the caller tell a dialog confirmed with Générer from one closed by Fermer or by the
	 * window's close box.
	 */
	private boolean approuve = false;
	
	/**
	 * Kept as fields because the setters write corrected values back into them; the other spinners
	 * are only read by their own listeners.
	 */
	private final JSpinner spinnerSurface;
	private final JSpinner spinnerSurfaceMin;
	private final JSpinner spinnerSurfaceMax;
	private final JSpinner spinnerPartition;
	
	public PEditeurGenerateurConfigPrairies(JFrame owner) {
		super(owner, "Générer configuration prairies", true);
		getContentPane().setLayout(new BorderLayout());
		
		// Eight rows of nine cells: a header row, six preset rows and the custom row. Cells fill
		// left to right, so the order of the add calls decides the column each value lands in.
		JPanel centerPanel = new JPanel(new GridLayout(8, 9));
		
		JPanel spacer = new JPanel();
		spacer.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		centerPanel.add(spacer);
		
		JLabel labelSurface = new JLabel("Surface totale", SwingConstants.CENTER);
		labelSurface.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		centerPanel.add(labelSurface);
		
		JLabel labelPartition = new JLabel("NB Prairies", SwingConstants.CENTER);
		labelPartition.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		centerPanel.add(labelPartition);
		
		JLabel labelSurfaceMin = new JLabel("Min Surface", SwingConstants.CENTER);
		labelSurfaceMin.setBorder(BorderFactory.createLineBorder(Color.BLACK));	
		centerPanel.add(labelSurfaceMin);
		
		JLabel labelSurfaceMax = new JLabel("Max Surface", SwingConstants.CENTER);
		labelSurfaceMax.setBorder(BorderFactory.createLineBorder(Color.BLACK));	
		centerPanel.add(labelSurfaceMax);
		
		JLabel labelHydro = new JLabel("Hydromorphe (%)", SwingConstants.CENTER);
		labelHydro.setBorder(BorderFactory.createLineBorder(Color.BLACK));	
		centerPanel.add(labelHydro);
		
		JLabel labelPropProche = new JLabel("Prop. dist. faible", SwingConstants.CENTER);
		labelPropProche.setBorder(BorderFactory.createLineBorder(Color.BLACK));	
		centerPanel.add(labelPropProche);
		
		JLabel labelPropMoyen = new JLabel("Prop. dist. moyenne", SwingConstants.CENTER);
		labelPropMoyen.setBorder(BorderFactory.createLineBorder(Color.BLACK));	
		centerPanel.add(labelPropMoyen);
		
		JLabel labelPropLoin = new JLabel("Prop. dist. grande", SwingConstants.CENTER);
		labelPropLoin.setBorder(BorderFactory.createLineBorder(Color.BLACK));	
		centerPanel.add(labelPropLoin);
		
		// One group spans the preset and custom buttons, so only one row is selected at a time.
		ButtonGroup buttongroup = new ButtonGroup();

		// Each preset row reads index profil from the parallel arrays of
		// GenerateurConfigurationPrairie, so those arrays need at least six entries.
		for (int profil = 0; profil < 6; profil++) {
			JRadioButton buttonProfil = new JRadioButton("Config " + (profil + 1));
			// Selecting a preset changes only selection; the custom spinners and the values
			// returned by the getters stay as they were.
			buttonProfil.addActionListener(new ProfileActionListener(profil));
			buttongroup.add(buttonProfil);
			
			JPanel buttonPanel = new JPanel(new GridLayout(1, 1));
			buttonPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			buttonPanel.add(buttonProfil);
			centerPanel.add(buttonPanel);
			
			JLabel labelSurfaceProfil = new JLabel(Double.toString(GenerateurConfigurationPrairie.SURFACE[profil]), SwingConstants.CENTER);
			labelSurfaceProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelSurfaceProfil);
			
			JLabel labelPartitionProfil = new JLabel(Integer.toString(GenerateurConfigurationPrairie.PARTITION[profil]), SwingConstants.CENTER);
			labelPartitionProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelPartitionProfil);
			
			JLabel labelSurfaceMinProfil = new JLabel(Double.toString(GenerateurConfigurationPrairie.MIN_SURFACE[profil]), SwingConstants.CENTER);
			labelSurfaceMinProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelSurfaceMinProfil);
			
			JLabel labelSurfaceMaxProfil = new JLabel(Double.toString(GenerateurConfigurationPrairie.MAX_SURFACE[profil]), SwingConstants.CENTER);
			labelSurfaceMaxProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelSurfaceMaxProfil);
			
			// Shown as a truncated whole percentage, the same unit as the custom hydromorphic
			// spinner.
			JLabel labelHydroProfil = new JLabel(Integer.toString((int) (GenerateurConfigurationPrairie.HYDRO[profil] * 100)), SwingConstants.CENTER);
			labelHydroProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelHydroProfil);
			
			JLabel labelPropProcheProfil = new JLabel(Double.toString(GenerateurConfigurationPrairie.PROPOR_PROCHE[profil]), SwingConstants.CENTER);
			labelPropProcheProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelPropProcheProfil);
			
			JLabel labelPropMoyenProfil = new JLabel(Double.toString(GenerateurConfigurationPrairie.PROPOR_MOYEN[profil]), SwingConstants.CENTER);
			labelPropMoyenProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelPropMoyenProfil);
			
			JLabel labelPropLoinProfil = new JLabel(Double.toString(GenerateurConfigurationPrairie.PROPOR_LOINS[profil]), SwingConstants.CENTER);
			labelPropLoinProfil.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			centerPanel.add(labelPropLoinProfil);
		}
		
		JRadioButton buttonCustom = new JRadioButton("Personnalisé");
		buttonCustom.addActionListener(new ProfileActionListener(PERSONNALISEE));
		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 1));
		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		buttonPanel.add(buttonCustom);
		centerPanel.add(buttonPanel);
		
		buttongroup.add(buttonCustom);
		// Makes the radio state agree with the initial selection = PERSONNALISEE.
		buttongroup.setSelected(buttonCustom.getModel(), true);
		
		// The value is a double, so getValue returns Double, which the listener casts; the total
		// is limited to 1..50 in steps of 0.1.
		spinnerSurface = new JSpinner(new SpinnerNumberModel(surface, 1, 50, .1d));
		spinnerSurface.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerSurface.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setSurface((Double) spinnerSurface.getValue());
			}
		});
		centerPanel.add(spinnerSurface);
		
		spinnerPartition = new JSpinner(new SpinnerNumberModel(partition, 1, 50, 1));
		spinnerPartition.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerPartition.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setPartition((Integer) spinnerPartition.getValue());
			}
		});
		centerPanel.add(spinnerPartition);
		
		spinnerSurfaceMin = new JSpinner(new SpinnerNumberModel(surfaceMin, 0, 50, .1d));
		spinnerSurfaceMin.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerSurfaceMin.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setSurfaceMin((Double) spinnerSurfaceMin.getValue());
			}
		});
		centerPanel.add(spinnerSurfaceMin);
		
		spinnerSurfaceMax = new JSpinner(new SpinnerNumberModel(surfaceMax, 0, 50, .1d));
		spinnerSurfaceMax.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerSurfaceMax.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setSurfaceMax((Double) spinnerSurfaceMax.getValue());
			}
		});
		centerPanel.add(spinnerSurfaceMax);
		
		// Integer percentage built from pourcentHydro * 100 and truncated, giving 15 for the
		// default.
		final JSpinner spinnerHydro = new JSpinner(new SpinnerNumberModel((int) (pourcentHydro * 100), 1, 100, 1));
		spinnerHydro.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerHydro.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Converted back to a fraction, e.g. 25 becomes 0.25.
				pourcentHydro = ((Integer) spinnerHydro.getValue()) / 100d;
			}
		});
		centerPanel.add(spinnerHydro);
		
		// The three distance proportions are stored as entered (0..100), with no normalisation and
		// no link to other fields.
		final JSpinner spinnerPropProche = new JSpinner(new SpinnerNumberModel(proportionProche, 0, 100, .1d));
		spinnerPropProche.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerPropProche.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				proportionProche = (Double) spinnerPropProche.getValue();
			}
		});
		centerPanel.add(spinnerPropProche);
		
		final JSpinner spinnerPropMoyen = new JSpinner(new SpinnerNumberModel(proportionMoyen, 0, 100, .1d));
		spinnerPropMoyen.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerPropMoyen.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				proportionMoyen = (Double) spinnerPropMoyen.getValue();
			}
		});
		centerPanel.add(spinnerPropMoyen);
		
		final JSpinner spinnerPropLoin = new JSpinner(new SpinnerNumberModel(proportionLoin, 0, 100, .1d));
		spinnerPropLoin.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		spinnerPropLoin.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				proportionLoin = (Double) spinnerPropLoin.getValue();
			}
		});
		centerPanel.add(spinnerPropLoin);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel();

		JButton buttonOK = new JButton("Générer");
		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before dispose so the flag is already true when the blocked constructor
				// returns to the caller.
				approuve = true;
				dispose();
			}
		});
		southPanel.add(buttonOK);

		JButton buttonClose = new JButton("Fermer");
		buttonClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		southPanel.add(buttonClose);

		getContentPane().add(southPanel, BorderLayout.SOUTH);

		pack();
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Must stay last: on a modal dialog this call blocks until dispose, so everything above
		// has to be built first.
		setVisible(true);
	}

	public double getSurface() {
		return surface;
	}
	
	/**
	 * Guards the setters against re-entry. When a setter writes a corrected value into a spinner,
	 * that spinner's listener calls a setter again; this flag makes the nested call do nothing
	 * instead of recomputing.
	 */
	private boolean semaphore = false;
	
	/**
	 * Accepts the total and widens the size bounds if needed. Example with partition 20, min 1,
	 * max 4: a total of 10 falls below 1 * 20, so the minimum becomes 10 / 20 = 0.5 and its
	 * spinner is updated.
	 */
	private void setSurface(double surface) {
		if (!semaphore) {
			semaphore = true;
			this.surface = surface;
			
			if (surface < surfaceMin * partition) {
				surfaceMin = surface / partition;
				spinnerSurfaceMin.setValue(surfaceMin);
			}
			// Symmetric case: a total above max * partition raises the maximum to surface /
			// partition.
			if (surface > surfaceMax * partition) {
				surfaceMax = surface / partition;
				spinnerSurfaceMax.setValue(surfaceMax);
			}
			
			semaphore = false;
		}
	}

	public double getSurfaceMin() {
		return surfaceMin;
	}

	/**
	 * Clamps the requested minimum so that minimum times meadow count never exceeds the total.
	 * Example with surface 35 and partition 20: a minimum of 2 gives 40 > 35, so it is cut to 35 /
	 * 20 = 1.75.
	 */
	private void setSurfaceMin(double surfaceMin) {
		if (!semaphore) {
			semaphore = true;
			
			if (surface < surfaceMin * partition) {
				this.surfaceMin = surface / partition;
				spinnerSurfaceMin.setValue(this.surfaceMin);
			} else
				this.surfaceMin = surfaceMin;
			
			// Keeps min <= max by pushing the maximum up rather than refusing the new minimum.
			if (this.surfaceMin > surfaceMax) { 
				surfaceMax = this.surfaceMin;
				spinnerSurfaceMax.setValue(surfaceMax);
			}
			
			semaphore = false;
		}
	}

	public double getSurfaceMax() {
		return surfaceMax;
	}

	/**
	 * Mirror of setSurfaceMin: a maximum of 1.5 with surface 35 and partition 20 gives 30 < 35, so
	 * it is raised to 1.75. The minimum is then pulled down if it exceeds the new maximum.
	 */
	public void setSurfaceMax(double surfaceMax) {
		if (!semaphore) {
			semaphore = true;
			
			if (surface > surfaceMax * partition) {
				this.surfaceMax = surface / partition;
				spinnerSurfaceMax.setValue(this.surfaceMax);
			} else
				this.surfaceMax = surfaceMax;
			
			if (this.surfaceMax < surfaceMin) { 
				surfaceMin = this.surfaceMax;
				spinnerSurfaceMin.setValue(surfaceMin);
			}
			
			semaphore = false;
		}
	}

	public double getPourcentHydro() {
		return pourcentHydro;
	}

	public double getProportionProche() {
		return proportionProche;
	}
	
	public double getProportionMoyen() {
		return proportionMoyen;
	}
	
	public double getProportionLoin() {
		return proportionLoin;
	}

	public int getPartition() {
		return partition;
	}

	/**
	 * Refuses rather than adjusts: a count that would break either bound leaves partition
	 * unchanged and resets the spinner. Example with surface 35, min 1, max 4: 40 meadows need at
	 * least 40, so the spinner reverts to 20, while 30 is accepted since 30 <= 35 <= 120.
	 */
	private void setPartition(int partition) {
		if (!semaphore) {
			semaphore = true;
			
			if (surface < surfaceMin * partition || surface > surfaceMax * partition)
			{
				// Runs while the flag is set, so the change event from this reset is ignored.
				spinnerPartition.setValue(this.partition);
			}
			else 
				this.partition = partition;
			
			semaphore = false;
		}
	}
	
	/**
	 * Records which row's radio button was clicked; each row gets its own instance holding that
	 * row's index or PERSONNALISEE.
	 */
	private class ProfileActionListener implements ActionListener {
		private final int noProfil;

		public ProfileActionListener(int noProfil) {
			super();
			this.noProfil = noProfil;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			selection = noProfil;
		}
	}

	/**
	 * Index 0 to 5 of the chosen preset, or PERSONNALISEE when the custom spinner values apply.
	 */
	public int getSelection() {
		return selection;
	}

	public boolean isApprouve() {
		return approuve;
	}
}
