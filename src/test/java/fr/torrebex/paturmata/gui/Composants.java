package fr.torrebex.paturmata.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Finds and drives the components of a window, for the GUI tests. */
public class Composants {

	/** Every component of this type under c, in layout order. */
	public static <T extends Component> List<T> tous(Component c, Class<T> type) {
		List<T> trouves = new ArrayList<T>();
		for (Component enfant : ((Container) c).getComponents()) {
			if (type.isInstance(enfant))
				trouves.add(type.cast(enfant));
			if (enfant instanceof Container)
				trouves.addAll(tous(enfant, type));
		}
		return trouves;
	}

	public static AbstractButton bouton(Component c, String texte) {
		for (AbstractButton b : tous(c, AbstractButton.class))
			if (texte.equals(b.getText()))
				return b;
		throw new AssertionError("pas de bouton " + texte);
	}

	public static JLabel etiquette(Component c, String texte) {
		for (JLabel l : tous(c, JLabel.class))
			if (texte.equals(l.getText()))
				return l;
		throw new AssertionError("pas d'étiquette " + texte);
	}

	/** Clicks on the event thread without waiting, for a button that opens a modal dialog. */
	public static void cliquerPlusTard(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static void cliquer(final AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static void cliquerSouris(final Component c) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
	}

	/** Lets the event thread finish what a closed modal dialog held up. */
	public static void attendreEdt() throws Exception {
		Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits up to 60 s for a visible dialog that the condition accepts. */
	public static JDialog dialogue(Predicate<JDialog> condition) throws InterruptedException {
		for (int essai = 0; essai < 600; essai++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && condition.test((JDialog) w))
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("pas de dialogue");
	}

	public static JDialog dialogue(final String titre) throws InterruptedException {
		return dialogue(d -> titre.equals(d.getTitle()));
	}

	public static void toutFermer() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					w.dispose();
			}
		});
	}
}
