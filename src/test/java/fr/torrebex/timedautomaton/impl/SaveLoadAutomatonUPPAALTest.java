/*
 * Checks the UPPAAL XML reader and writer in three ways. A configuration with two automata goes
 * through a temporary file and must come back field for field. Broken inputs must load as null.
 * Both bundled framework skeletons must yield the same seven templates in order. Every object is
 * built by the singleton factory, and the same factory is passed to load so that it can rebuild
 * the model.
 */
package fr.torrebex.timedautomaton.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.torrebex.timedautomaton.Edge;
import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomaton;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.Test;

public class SaveLoadAutomatonUPPAALTest {

	private final TimedAutomatonFactory factory = TimedAutomatonFactoryImpl.getInstance();

	@Test
	public void allerRetourSansPerte() throws Exception {
		TimedAutomatonConfig config = factory.newConfigAutomaton();
		config.setImports("import lib;");
		// The comment marker, the angle brackets and the accented letter check that escaping and
		// character encoding survive the round trip.
		config.setDeclarations("int x = 0; // <déclaration>");
		config.setInstantiation("P1 = P(1);");
		config.setSystem("system P1, Q;");

		TimedAutomaton p = factory.newTimedAutomaton("P");
		// Negative coordinates are included so that signs survive as well as magnitudes.
		p.setNamePosition(new Point(5, -10));
		p.setParameter("const int id");
		p.setParameterPosition(new Point(40, 0));
		p.setDeclaration("clock c;");
		Location a = factory.newLocation("id0", "A", "c <= 3", Location.Type.NORMAL);
		a.setX(10);
		a.setY(20);
		a.setNamePosition(new Point(0, -15));
		a.setInvariantPosition(new Point(0, 15));
		a.setColor(new Color(0xa0, 0x10, 0xff));
		// The three locations cover all three type values compared below, NORMAL, URGENT and
		// COMMITED.
		Location b = factory.newLocation("id1", "B", "", Location.Type.URGENT);
		Location c = factory.newLocation("id2", "C", "", Location.Type.COMMITED);
		p.addLocation(a);
		p.addLocation(b);
		p.addLocation(c);
		// The initial location is B, not the first one added, so the loader cannot pass by
		// defaulting to the first location.
		p.setInitLocation(b);
		// The false argument must come back as isControllable() false, and act as the action.
		Edge e = factory.newEdge("e1", "i : int[0,2]", "c > 1", "go!", "c = 0", a, b, false, "act");
		e.setSelectPosition(new Point(1, 2));
		e.setGuardPosition(new Point(3, 4));
		e.setSyncPosition(new Point(5, 6));
		e.setUpdatePosition(new Point(7, 8));
		// The two nails are compared in order by assertArrayEquals, so their order must be kept.
		e.addNail(new Point(30, 40));
		e.addNail(new Point(-30, 40));
		p.addEdge(e);
		// This short overload is expected to load back as a controllable edge with target C.
		p.addEdge(factory.newEdge(b, c));
		config.addAutomaton(p);
		TimedAutomaton q = factory.newTimedAutomaton("Q");
		// Q holds only a bare location and no initial location, as a minimal template.
		q.addLocation(factory.newLocation("id0"));
		config.addAutomaton(q);

		File fichier = File.createTempFile("modele", ".xml");
		fichier.deleteOnExit();
		SaveLoadAutomatonUPPAAL.save(config, fichier.getPath());
		TimedAutomatonConfig lu = SaveLoadAutomatonUPPAAL.load(factory, new FileInputStream(fichier));

		assertNotNull(lu);
		assertEquals("import lib;", lu.getImports());
		assertEquals("int x = 0; // <déclaration>", lu.getDeclarations());
		assertEquals("P1 = P(1);", lu.getInstantiation());
		assertEquals("system P1, Q;", lu.getSystem());
		// Automata come back in insertion order: P first, then Q.
		Iterator<TimedAutomaton> automates = lu.getAutomatons().iterator();
		TimedAutomaton p2 = automates.next();
		assertEquals("Q", automates.next().getName());
		assertEquals("P", p2.getName());
		assertEquals(new Point(5, -10), p2.getNamePosition());
		assertEquals("const int id", p2.getParameter());
		assertEquals(new Point(40, 0), p2.getParameterPosition());
		assertEquals("clock c;", p2.getDeclaration());
		// Locations are matched by position against a, b and c, so the loader must keep document
		// order.
		Location[] locations = p2.getLocations().toArray(new Location[0]);
		assertEquals(3, locations.length);
		for (int i = 0; i < 3; i++) {
			Location o = new Location[] { a, b, c }[i];
			assertEquals(o.getId(), locations[i].getId());
			assertEquals(o.getName(), locations[i].getName());
			assertEquals(o.getNamePosition(), locations[i].getNamePosition());
			assertEquals(o.getInvariant(), locations[i].getInvariant());
			assertEquals(o.getInvariantPosition(), locations[i].getInvariantPosition());
			assertEquals(o.getType(), locations[i].getType());
			assertEquals(o.getX(), locations[i].getX());
			assertEquals(o.getY(), locations[i].getY());
			assertEquals(o.getColor(), locations[i].getColor());
		}
		assertEquals(locations[1], p2.getInitLocation());
		Edge[] edges = p2.getEdges().toArray(new Edge[0]);
		assertEquals(2, edges.length);
		Edge e2 = edges[0];
		// The endpoints must resolve, by their ids, to the loaded locations and not to copies.
		assertEquals(locations[0], e2.getFrom());
		assertEquals(locations[1], e2.getTo());
		assertEquals("e1", e2.getID());
		assertEquals("i : int[0,2]", e2.getSelect());
		assertEquals("c > 1", e2.getGuard());
		assertEquals("go!", e2.getSync());
		assertEquals("c = 0", e2.getUpdate());
		assertEquals(new Point(1, 2), e2.getSelectPosition());
		assertEquals(new Point(3, 4), e2.getGuardPosition());
		assertEquals(new Point(5, 6), e2.getSyncPosition());
		assertEquals(new Point(7, 8), e2.getUpdatePosition());
		assertFalse(e2.isControllable());
		assertEquals("act", e2.getAction());
		assertArrayEquals(new Point[] { new Point(30, 40), new Point(-30, 40) }, e2.getNails().toArray());
		assertEquals(locations[2], edges[1].getTo());
		assertEquals(true, edges[1].isControllable());
	}

	@Test
	public void unePartieRefuseeRejetteLeModele() {
		// One location with id0 named A, reused to build each broken model below.
		String loc = "<location id=\"id0\"><name>A</name></location>";
		// An edge whose source names no location.
		assertNull(charger("<nta><template><name>P</name>" + loc
				+ "<transition><source ref=\"id9\"/><target ref=\"id0\"/></transition></template></nta>"));
		// A template without name.
		assertNull(charger("<nta><template>" + loc + "</template></nta>"));
		// Two locations with one id.
		assertNull(charger("<nta><template><name>P</name>" + loc + loc + "</template></nta>"));
		// Not a model.
		assertNull(charger("<rien/>"));
		// The test declares no checked exception, so load must report unparsable input as null
		// rather than throw.
		assertNull(charger("pas du xml"));
		// The same snippet with a name and an init loads, so each null above comes from its one
		// defect alone.
		assertNotNull(charger("<nta><template><name>P</name>" + loc + "<init ref=\"id0\"/></template></nta>"));
	}

	@Test
	public void lesSquelettesDonnentLesSeptTemplates() throws Exception {
		// assertArrayEquals checks both the count and the order of the template names.
		String[] attendus = { "Troupeau", "ControleurTroupeau", "Fauchage", "ControleurFauchage", "Fertilisation",
				"ControleurFertilisation", "Horloge" };
		for (String nom : new String[] { "Framework.xml", "FrameworkSynthese.xml" }) {
			// Both skeletons are read as classpath resources through the system class loader.
			TimedAutomatonConfig config = SaveLoadAutomatonUPPAAL.load(factory,
					ClassLoader.getSystemResource("fr/torrebex/paturmata/core/generateur/" + nom).openStream());
			// The file name is the assertion message, so a failure shows which skeleton broke.
			assertNotNull(nom, config);
			String[] noms = new String[config.getAutomatons().size()];
			int i = 0;
			for (TimedAutomaton ta : config.getAutomatons())
				noms[i++] = ta.getName();
			assertArrayEquals(attendus, noms);
		}
	}

	/**
	 * Encodes the text as UTF-8 bytes so that load reads it as a stream, just as it reads a file.
	 */
	private TimedAutomatonConfig charger(String xml) {
		return SaveLoadAutomatonUPPAAL.load(factory, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
