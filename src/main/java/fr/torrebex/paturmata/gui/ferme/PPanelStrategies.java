/*
 * Shows the farm's strategy settings from the Exploitation's Strategies object in three titled
 * boxes for grazing, mowing and fertilisation, inside a scroll pane. The constructor builds the
 * date combos and the spinner once, from the stored values, and then calls refresh(). refresh()
 * rebuilds every box from the current Strategies values. It can be called again to show new herds
 * or changed values. Edits go straight back into Strategies through listeners: the day and month
 * combos through majDate, plus the fertilisation checkbox and the spinner. Most other values are
 * shown as read-only labels.
 */
package fr.torrebex.paturmata.gui.ferme;

import fr.torrebex.paturmata.core.ferme.Commun;
import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.ferme.Strategies;
import fr.torrebex.paturmata.core.ferme.Troupeau;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PPanelStrategies extends JPanel {
  private static final long serialVersionUID = -6358949281720064214L;
  private final Exploitation exploitation;
  private final Strategies strategies;
  /**
   * Scratch calendar shared by the constructor and majDate to split a stored Date into month and
   * day fields and to put them back together.
   */
  private final Calendar calendar = Calendar.getInstance();

  private final JComboBox<String> comboDateDebutJour;
  private final JComboBox<String> comboDateDebutMois;
  private final JSpinner spinnerJoursEnvisage;
  private final JFrame rootFrame;
  private final JPanel internalPanel;

  public PPanelStrategies(final JFrame rootFrame, final Exploitation exploitation) {
    this.rootFrame = rootFrame;
    this.exploitation = exploitation;
    this.strategies = exploitation.getStrategies();

    setLayout(new BorderLayout());

    internalPanel = new JPanel(new GridBagLayout());

    /* Stratégie de paturage */
    calendar.setTime(strategies.getStrategiePaturageDateDebutPaturage());
    // Calendar.MONTH is zero-based, so it is used directly as the combo index. The selection is
    // set before the listeners are added at the end of this block, so the first selection does not
    // call majDate or write anything back.
    comboDateDebutMois = new JComboBox<String>(Commun.mois);
    comboDateDebutMois.setEditable(false);
    comboDateDebutMois.setSelectedIndex(calendar.get(Calendar.MONTH));
    // getJoursMois takes a 1-based month, hence the +1. For example, a stored 15 April gives MONTH
    // 3, so getJoursMois(4) returns 30 entries and index 14 selects "15".
    comboDateDebutJour = new JComboBox<String>(getJoursMois(calendar.get(Calendar.MONTH) + 1));
    comboDateDebutJour.setEditable(false);
    comboDateDebutJour.setSelectedIndex(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    // A single listener instance is shared by both combos, so a change to either the day or the
    // month goes through majDate.
    final ActionListener dateDebutListener = new DateDebutActionListener();
    comboDateDebutMois.addActionListener(dateDebutListener);
    comboDateDebutJour.addActionListener(dateDebutListener);

    spinnerJoursEnvisage =
        new JSpinner(new SpinnerNumberModel(strategies.getStrategiePaturageNbJourEnvisage(), 2, 15, 1));
    spinnerJoursEnvisage.addChangeListener(new JourEnvisageChangeListener());

    final JPanel centerPanel = new JPanel(new GridBagLayout());
    // An anchor of NORTH with fill NONE keeps internalPanel at its preferred size at the top of
    // centerPanel instead of stretching it to the viewport.
    final GridBagConstraints cext =
        new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0);
    centerPanel.add(internalPanel, cext);

    final JScrollPane centerPanelView =
        new JScrollPane(centerPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Scrolls 16 pixels per arrow click or wheel step instead of the default single pixel.
    centerPanelView.getHorizontalScrollBar().setUnitIncrement(16);
    centerPanelView.getVerticalScrollBar().setUnitIncrement(16);

    add(centerPanelView, BorderLayout.CENTER);

    refresh();
  }

  /**
   * Rebuilds every box from scratch. Label values are read from Strategies at call time and do not
   * follow later changes until the next call. The date combos are reused instances, so their
   * selection survives a rebuild.
   */
  public void refresh() {
    this.invalidate();

    // Without this, each call would add another full set of boxes below the old ones.
    internalPanel.removeAll();
    GridBagConstraints cint = new GridBagConstraints();
    cint.anchor = GridBagConstraints.CENTER;
    cint.fill = GridBagConstraints.HORIZONTAL;
    cint.gridwidth = 1;
    cint.gridheight = 1;
    cint.gridx = 0;

    JPanel paturagePanel = new JPanel(new GridBagLayout());
    GridBagConstraints cp = new GridBagConstraints();
    cp.anchor = GridBagConstraints.CENTER;
    cp.fill = GridBagConstraints.BOTH;
    cp.gridwidth = 1;
    cp.gridheight = 1;
    cp.weightx = 1;

    cp.gridy = 0;
    cp.gridx = 0;
    JLabel labelT =
        new JLabel("Nombre de jours pour calculer le stock d'herbe prévisionnel :");
    paturagePanel.add(labelT, cp);
    cp.gridx = 1;
    JLabel labelTV = new JLabel("Voir requête");
    paturagePanel.add(labelTV, cp);

    cp.gridy = 1;
    cp.gridx = 0;
    JLabel labelDateDebutPaturage = new JLabel("Date du début de pâturage: ");
    paturagePanel.add(labelDateDebutPaturage, cp);
    cp.gridx = 1;
    JPanel spinnerPanel = new JPanel(new GridLayout(1, 2));
    // A Swing component has only one parent, so adding the reused combos to this new panel removes
    // them from the panel built by the previous refresh.
    spinnerPanel.add(comboDateDebutJour);
    spinnerPanel.add(comboDateDebutMois);
    paturagePanel.add(spinnerPanel, cp);

    // Adds one row per herd, starting at gridy 2 just below the date row. With no herds, the box
    // ends after the date row.
    for (Troupeau t : exploitation.tousTroupeaux()) {
      cp.gridy++;
      cp.gridx = 0;
      JLabel labelPlanConcentre = new JLabel("Plan concentré pour troupeau " + t.getNom() + ": ");
      paturagePanel.add(labelPlanConcentre, cp);
      cp.gridx = 1;
      JButton buttonEditerPlanConcentre = new JButton("Editer");
      // Each button gets its own listener holding its herd, so clicking a button opens the editor
      // for that row's herd.
      buttonEditerPlanConcentre.addActionListener(new PlanConcentreActionListener(t));
      paturagePanel.add(buttonEditerPlanConcentre, cp);
    }
    paturagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK),
        "Strategies de mise au pâturage"));
    cint.gridy = 0;
    internalPanel.add(paturagePanel, cint);

    JPanel fauchagePanel = new JPanel(new GridBagLayout());
    GridBagConstraints cf = new GridBagConstraints();
    cf.anchor = GridBagConstraints.CENTER;
    cf.fill = GridBagConstraints.BOTH;
    cf.gridwidth = 1;
    cf.gridheight = 1;
    cf.weightx = 1;

    cf.gridy = 0;
    cf.gridx = 0;
    JLabel labelHauteur = new JLabel("La hauteur d'herbe pour effectuer un fauchage :");
    fauchagePanel.add(labelHauteur, cf);
    cf.gridx = 1;
    // Concatenating with an empty string turns the value into label text. It is read-only here.
    JLabel textHauteur = new JLabel(strategies.getStrategieFauchageHauteurHerbe() + "");
    fauchagePanel.add(textHauteur, cf);

    fauchagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK),
        "Straégies de fauchage"));
    cint.gridy = 1;
    internalPanel.add(fauchagePanel, cint);

    JPanel fertPanel = new JPanel(new GridBagLayout());
    GridBagConstraints cf1 = new GridBagConstraints();
    cf1.anchor = GridBagConstraints.CENTER;
    cf1.fill = GridBagConstraints.BOTH;
    cf1.gridwidth = 1;
    cf1.gridheight = 1;
    cf1.weightx = 1;

    cf1.gridy = 0;
    cf1.gridx = 0;
    JLabel labelFertActivee = new JLabel("Autoriser l'utilisation de la fertilisation: ");
    fertPanel.add(labelFertActivee, cf1);
    cf1.gridx = 1;
    final JCheckBox boxFertActivee =
        new JCheckBox("Autorisée", strategies.isStrategieFertilisationActivee());
    // Writes the new state to Strategies on every toggle. No rebuild is needed because the
    // checkbox already shows its own state.
    boxFertActivee.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        strategies.setStrategieFertilisationActivee(boxFertActivee.isSelected());

      }
    });
    fertPanel.add(boxFertActivee, cf1);

    cf1.gridy = 1;
    cf1.gridx = 0;
    JLabel labelNBJours = new JLabel("Nombre de jours de délai après la dernière action :");
    fertPanel.add(labelNBJours, cf1);
    cf1.gridx = 1;
    JLabel textNBJours = new JLabel(strategies.getStrategieFertilisationNBJour()+"");
    fertPanel.add(textNBJours, cf1);

    cf1.gridy = 2;
    cf1.gridx = 0;
    JLabel labelDecadeDebut = new JLabel("Décade du début de fertilisation :");
    fertPanel.add(labelDecadeDebut, cf1);
    cf1.gridx = 1;
    // The decade is stored zero-based and shown one-based, so a stored 0 is displayed as "1". The
    // end decade below works the same way.
    JLabel textDecadeDebut = new JLabel((strategies.getStrategieFertilisationDecadeDebut()+1)+"");
    fertPanel.add(textDecadeDebut, cf1);
    
    cf1.gridy = 3;
    cf1.gridx = 0;
    JLabel labelDecadeFin = new JLabel("Décade de la fin de fertilisation :");
    fertPanel.add(labelDecadeFin, cf1);
    cf1.gridx = 1;
    JLabel textDecadeFin = new JLabel((strategies.getStrategieFertilisationDecadeFin()+1)+"");
    fertPanel.add(textDecadeFin, cf1);

    cf1.gridy = 4;
    cf1.gridx = 0;
    JLabel labelLimitNormal =
        new JLabel("Quantité totale d'engrais à ne pas dépasser sur les prairies normales :");
    fertPanel.add(labelLimitNormal, cf1);
    cf1.gridx = 1;
    JLabel textLimitNormal = new JLabel((strategies.getStrategieFertilisationLimitDoseNormal())+"");
    fertPanel.add(textLimitNormal, cf1);

    cf1.gridy = 5;
    cf1.gridx = 0;
    JLabel labelLimitHydro =
        new JLabel("Quantité totale d'engrais à ne pas dépasser sur les prairies hydromorphe :");
    fertPanel.add(labelLimitHydro, cf1);
    cf1.gridx = 1;
    JLabel textLimitHydro = new JLabel((strategies.getStrategieFertilisationLimitDoseHydromorphe())+"");
    fertPanel.add(textLimitHydro, cf1);

    fertPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK),
        "Strategies de fertilisation"));
    cint.gridy = 2;
    internalPanel.add(fertPanel, cint);

    // Matches the invalidate at the start so the rebuilt children are laid out again, then
    // redrawn.
    this.validate();
    this.repaint();
  }

  private class DateDebutActionListener implements ActionListener {
    public DateDebutActionListener() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      majDate();
    }
  }

  private class PlanConcentreActionListener implements ActionListener {
    private final Troupeau troupeau;

    public PlanConcentreActionListener(Troupeau troupeau) {
      this.troupeau = troupeau;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Opens the concentrate plan editor for this herd, owned by the root frame. The created
      // editor is not kept.
      new PEditeurPlanConcentre(rootFrame, exploitation, troupeau);
    }
  }

  private class JourEnvisageChangeListener implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      // The model was built from an int value, so getValue returns an Integer and the cast holds.
      strategies.setStrategiePaturageNbJourEnvisage((Integer) spinnerJoursEnvisage.getValue());
    }
  }

    // mois is 1-based (1 = janvier); February always has 28 days here
    private String[] getJoursMois(int mois) {
      // A month outside 1 to 12 falls to the default case and gets this empty array.
      String[] jours = new String[0];
      switch (mois) {
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        jours = new String[31];
        for (int j = 0; j < jours.length; j++) {
          jours[j] = (j + 1) + "";
        }
        break;
      case 2:
        jours = new String[28];
        for (int j = 0; j < jours.length; j++) {
          jours[j] = (j + 1) + "";
        }
        break;
      case 4:
      case 6:
      case 9:
      case 11:
        jours = new String[30];
        for (int j = 0; j < jours.length; j++) {
          jours[j] = (j + 1) + "";
        }
        break;
      default:
        break;
      }
      return jours;
    }
  
    // Prevents re-entry while the day combo is being refilled
    private boolean semaphore = false;

  /**
   * Rebuilds the day list for the selected month and writes the date back. The day is clamped to
   * the month's length: 31 in March, then switching to April, gives min(31, 30) = 30.
   * removeAllItems and addItem fire action events on the day combo, which call back into this
   * method. The semaphore makes those nested calls return at once.
   */
  private void majDate() {
    if (!semaphore) { 
      semaphore = true;
      int mois = comboDateDebutMois.getSelectedIndex() + 1;
      int jour = comboDateDebutJour.getSelectedIndex() + 1;
      String[] jours = getJoursMois(mois);
      jour = Math.min(jour, jours.length);
      comboDateDebutJour.removeAllItems();
      for (String s : jours) {
        comboDateDebutJour.addItem(s);
      }
      // Restores the clamped day. Without this, the refilled combo would show whichever item the
      // refill left selected instead of the chosen day.
      comboDateDebutJour.setSelectedIndex(jour - 1);

      // Starting from the stored date keeps its year and time fields. Only the month and the day
      // of the month are replaced before the result is stored.
      this.calendar.setTime(strategies.getStrategiePaturageDateDebutPaturage());
      this.calendar.set(Calendar.MONTH, mois - 1);
      this.calendar.set(Calendar.DAY_OF_MONTH, jour);
      strategies.setStrategiePaturageDateDebutPaturage(calendar.getTime());
      // Re-opens the method for the next user change, once all the events fired by the refill have
      // been ignored.
      semaphore = false;
    }
  }
}
