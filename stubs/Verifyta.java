/*
 * Stand-in for the outside verifier verifyta, run by stubs/verifyta with "java Verifyta.java".
 * It does NOT model-check. Called as LanceurRequete calls it (verifyta -o1 -q -s -t0 MODEL QUERY):
 * - a model that does not parse, or whose global declaration lacks a value used below, gives a
 *   line containing "error" and exit code 1;
 * - the query "E<> T.L" is satisfied when template T has a location named L; when it is not, only
 *   the verdict line is printed;
 * - then one run is simulated day by day from the declared initial values, and printed as state
 *   lines "jour=j phase=0 ..." (before day j) and "jour=j phase=7 ..." (after it), then one
 *   "jour=duree_simulation phase=10 ..." line. A state line lists every non-const global.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Verifyta {

	/** A global of the declaration: its dimensions and its values, flattened row by row. */
	static class Var {
		final String name;
		final boolean isConst;
		final int[] dims;
		final int[] vals;

		Var(String name, boolean isConst, int[] dims) {
			this.name = name;
			this.isConst = isConst;
			this.dims = dims;
			int size = 1;
			for (int d : dims)
				size *= d;
			this.vals = new int[size];
		}
	}

	static final Map<String, Var> vars = new LinkedHashMap<>();

	public static void main(String[] args) {
		try {
			if (args.length < 2)
				throw new IllegalArgumentException("usage: verifyta [options] MODEL QUERY");
			// The options given before MODEL and QUERY are ignored here, whereas the real verifyta
			// acts on them.
			String model = args[args.length - 2];
			// The whole query file is taken as one formula, whereas the real verifyta checks each
			// query in the file in turn.
			String query = new String(Files.readAllBytes(new File(args[args.length - 1]).toPath())).trim();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = dbf.newDocumentBuilder().parse(new File(model));
			Element nta = doc.getDocumentElement();
			Map<String, List<String>> templates = templates(nta);
			checkSystem(text(nta, "system"), templates);
			declare(text(nta, "declaration"));
			Matcher m = Pattern.compile("E<>\\s*(\\w+)\\.(\\w+)").matcher(query);
			if (!m.find())
				throw new IllegalArgumentException("unsupported query: " + query);
			// The run needs its values whatever the verdict, so a missing one is found first.
			Run run = new Run();
			// The part before the dot is looked up among template names, whereas a UPPAAL query
			// names a process of the system; the two only agree when a template is instantiated
			// under its own name.
			boolean satisfied = templates.containsKey(m.group(1)) && templates.get(m.group(1)).contains(m.group(2));
			if (!satisfied) {
				System.out.println(" -- Formula is NOT satisfied.");
				return;
			}
			System.out.println(" -- Formula is satisfied.");
			run.simulate();
		} catch (Exception e) {
			System.out.println("error: " + e.getMessage());
			System.exit(1);
		}
	}

	/** Template name to the names of its locations. */
	static Map<String, List<String>> templates(Element nta) {
		Map<String, List<String>> templates = new LinkedHashMap<>();
		NodeList list = nta.getElementsByTagName("template");
		for (int i = 0; i < list.getLength(); i++) {
			Element template = (Element) list.item(i);
			List<String> locations = new ArrayList<>();
			NodeList locs = template.getElementsByTagName("location");
			for (int j = 0; j < locs.getLength(); j++)
				locations.add(text((Element) locs.item(j), "name").trim());
			templates.put(text(template, "name").trim(), locations);
		}
		return templates;
	}

	/** Every "x = T(...)" of the system must name a template. */
	static void checkSystem(String system, Map<String, List<String>> templates) {
		// Only the template named in each instantiation is checked, whereas UPPAAL type-checks the
		// whole system declaration.
		Matcher m = Pattern.compile("=\\s*(\\w+)\\s*\\(").matcher(system);
		while (m.find())
			if (!templates.containsKey(m.group(1)))
				throw new IllegalArgumentException("unknown template " + m.group(1));
	}

	/** Text of the first direct child with this tag, or an empty string. */
	static String text(Element parent, String tag) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
			if (tag.equals(list.item(i).getNodeName()))
				return list.item(i).getTextContent();
		return "";
	}

	// ---- Declarations: [const] type name[dim]... [= value]; functions are skipped ----

	static List<String> tokens;
	static int pos;

	static void declare(String declaration) {
		String src = declaration.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
		tokens = new ArrayList<>();
		Matcher m = Pattern.compile("\\w+|[^\\s\\w]").matcher(src);
		while (m.find())
			tokens.add(m.group());
		pos = 0;
		while (pos < tokens.size()) {
			boolean isConst = accept("const");
			String type = next();
			String name = next();
			if (accept("(")) {
				// Function bodies are skipped unread, whereas UPPAAL parses and type-checks them.
				skipFunction();
				continue;
			}
			// UPPAAL accepts typedef declarations; this stub rejects them.
			if (type.equals("typedef"))
				throw new IllegalArgumentException("typedef not supported");
			List<Integer> dims = new ArrayList<>();
			while (accept("[")) {
				dims.add(value(next()));
				expect("]");
			}
			Var v = new Var(name, isConst, dims.stream().mapToInt(Integer::intValue).toArray());
			if (accept("=")) {
				List<Integer> init = new ArrayList<>();
				initializer(init);
				if (init.size() != v.vals.length)
					throw new IllegalArgumentException("wrong initializer size for " + name);
				for (int i = 0; i < init.size(); i++)
					v.vals[i] = init.get(i);
			}
			expect(";");
			vars.put(name, v);
		}
	}

	static void initializer(List<Integer> out) {
		if (accept("{")) {
			do {
				initializer(out);
			} while (accept(","));
			expect("}");
		} else if (accept("-")) {
			out.add(-value(next()));
		} else {
			out.add(value(next()));
		}
	}

	static void skipFunction() {
		while (!accept("{"))
			next();
		int depth = 1;
		while (depth > 0) {
			String t = next();
			if (t.equals("{"))
				depth++;
			else if (t.equals("}"))
				depth--;
		}
	}

	/** A number, true or false, or the name of a scalar declared before. */
	static int value(String t) {
		if (t.matches("\\d+"))
			return Integer.parseInt(t);
		if (t.equals("true"))
			return 1;
		if (t.equals("false"))
			return 0;
		Var v = vars.get(t);
		if (v == null || v.dims.length != 0)
			throw new IllegalArgumentException("unknown value " + t);
		return v.vals[0];
	}

	static String next() {
		if (pos >= tokens.size())
			throw new IllegalArgumentException("unexpected end of declaration");
		return tokens.get(pos++);
	}

	static boolean accept(String t) {
		if (pos < tokens.size() && tokens.get(pos).equals(t)) {
			pos++;
			return true;
		}
		return false;
	}

	static void expect(String t) {
		if (!accept(t))
			throw new IllegalArgumentException("expected '" + t + "' near " + tokens.get(Math.min(pos, tokens.size() - 1)));
	}

	/** The declared variable, or an error when the model lacks it. */
	static Var var(String name) {
		Var v = vars.get(name);
		if (v == null)
			throw new IllegalArgumentException("missing declaration of " + name);
		return v;
	}

	// ---- The run ----

	static class Run {
		final int nbDecade = var("nb_decade").vals[0], duree = var("duree_simulation").vals[0];
		final int nbPrairie = var("nb_prairie").vals[0], nbTroupeau = var("nb_troupeau").vals[0];
		final int nvFert = var("nv_fert").vals[0], nvFourrage = var("nv_fourrage").vals[0];
		final int nvConcentre = var("nv_concentre").vals[0];
		final int demarrageDecade = var("demarrage_decade").vals[0], demarrageJour = var("demarrage_jour").vals[0];
		final int entreeMin = var("hauteur_entree_min").vals[0], fauchage = var("hauteur_fauchage").vals[0];
		final int fauchee = var("hauteur_fauchee").vals[0];
		final int sejour1 = var("sejour_niveau_1").vals[0], sejour2 = var("sejour_niveau_2").vals[0];
		final boolean fertActivee = var("fertilisation_activee").vals[0] != 0;
		final int delai = var("nb_jour_delai").vals[0], fertDebut = var("fert_debut").vals[0];
		final int fertFin = var("fert_fin").vals[0], quotaNormal = var("fert_quota_normal").vals[0];
		final int quotaHydro = var("fert_quota_hydro").vals[0];
		final int[] decade = var("decade").vals, jourDecadaire = var("jour_decadaire").vals;
		final int[] jour = var("jour").vals, phase = var("phase").vals;
		final int[] hauteur = var("hauteur").vals, tauxCrois = var("taux_crois").vals;
		final int[] accessibilite = var("accessibilite").vals, prairieHydro = var("prairie_hydro").vals;
		final int[] prairieOuTroupeau = var("prairie_ou_troupeau").vals;
		final int[] troupeauSurPrairie = var("troupeau_sur_prairie").vals;
		final int[] paturageEnCours = var("paturage_en_cours").vals;
		final int[] hauteurEntree = var("hauteur_entree").vals, hauteurSortie = var("hauteur_sortie").vals;
		final int[] planConcentre = var("plan_concentre").vals, tauxConso = var("taux_conso").vals;
		final int[] joursPaturage = var("jours_paturage_cumules").vals;
		final int[] joursPaturageSeul = var("jours_paturage_seul_cumules").vals;
		final int[] heuresPaturage = var("heures_paturage_cumules").vals, statConso = var("stat_conso").vals;
		final int[] qteFourrage = var("qte_fourrage").vals, uniteFourrage = var("unite_fourrage").vals;
		final int[] fourrageSansPaturage = var("fourrage_sans_paturage").vals;
		final int[] niveauFourrage = var("niveau_fourrage").vals, niveauConcentre = var("niveau_concentre").vals;
		final int[] qteConcentre = var("qte_concentre").vals, uniteConcentre = var("unite_concentre").vals;
		final int[] finDernAct = var("fin_dern_act").vals, nbFauchage = var("nb_fauchage").vals;
		final int[] stockFauchage = var("stock_fauchage").vals, qteFert = var("qte_fert").vals;
		final int[] niveauFert = var("niveau_fert").vals, uniteFert = var("unite_fert").vals;

		void simulate() {
			for (int j = 1; j < duree; j++) {
				print(0);
				jour();
				print(7);
				avancer();
			}
			print(10);
		}

		void print(int p) {
			phase[0] = p;
			StringBuilder line = new StringBuilder("jour=" + jour[0] + " phase=" + p);
			for (Var v : vars.values()) {
				if (v.isConst || v.name.equals("jour") || v.name.equals("phase"))
					continue;
				for (int i = 0; i < v.vals.length; i++) {
					line.append(' ').append(v.name);
					for (int k = 0, rest = i; k < v.dims.length; k++) {
						int stride = v.vals.length;
						for (int d = 0; d <= k; d++)
							stride /= v.dims[d];
						line.append('[').append(rest / stride).append(']');
						rest %= stride;
					}
					line.append('=').append(v.vals[i]);
				}
			}
			System.out.println(line);
		}

		void jour() {
			int d = decade[0];
			// 1. Growth.
			for (int p = 0; p < nbPrairie; p++)
				hauteur[p] += tauxCrois[(p * nvFert + niveauFert[p]) * nbDecade + d];
			// 2. Each herd in the barn enters the highest free accessible meadow.
			boolean demarre = d > demarrageDecade || (d == demarrageDecade && jourDecadaire[0] >= demarrageJour);
			for (int t = 0; demarre && t < nbTroupeau; t++) {
				if (prairieOuTroupeau[t] != -1)
					continue;
				int choix = -1;
				for (int p = 0; p < nbPrairie; p++)
					if (troupeauSurPrairie[p] == -1 && accessibilite[p * nbDecade + d] != 0
							&& hauteur[p] >= entreeMin && (choix == -1 || hauteur[p] > hauteur[choix]))
						choix = p;
				if (choix != -1) {
					prairieOuTroupeau[t] = choix;
					troupeauSurPrairie[choix] = t;
					paturageEnCours[choix] = 1;
					hauteurEntree[choix] = hauteur[choix];
				}
			}
			// 3. Grazing, or fodder in the barn.
			for (int t = 0; t < nbTroupeau; t++) {
				int nc = planConcentre[t * nbDecade + d];
				int nf = nvFourrage;
				int p = prairieOuTroupeau[t];
				if (p != -1) {
					int disponible = hauteur[p] - fauchee;
					int taux = tauxConso[conso(t, p, 0, nc)];
					nf = disponible >= sejour1 * taux ? 0 : disponible >= sejour2 * taux ? 1 : 2;
					hauteur[p] = Math.max(0, hauteur[p] - tauxConso[conso(t, p, nf, nc)]);
					joursPaturage[p * nbTroupeau + t]++;
					if (nf == 0)
						joursPaturageSeul[p * nbTroupeau + t]++;
					heuresPaturage[p * nbTroupeau + t] += 24 - 8 * nf;
					statConso[conso(t, p, nf, nc)]++;
					qteFourrage[t] += uniteFourrage[nf];
					if (hauteur[p] < fauchee) {
						finDernAct[p] = jour[0];
						hauteurSortie[p] = hauteur[p];
						paturageEnCours[p] = 0;
						troupeauSurPrairie[p] = -1;
						prairieOuTroupeau[t] = -1;
					}
				} else {
					qteFourrage[t] += fourrageSansPaturage[t];
				}
				niveauFourrage[t] = nf;
				niveauConcentre[t] = nc;
				qteConcentre[t] += uniteConcentre[nc];
			}
			for (int p = 0; p < nbPrairie; p++) {
				if (troupeauSurPrairie[p] != -1)
					continue;
				// 4. Mowing.
				if (hauteur[p] >= fauchage) {
					nbFauchage[p]++;
					stockFauchage[p] += hauteur[p] - fauchee;
					hauteur[p] = fauchee;
					finDernAct[p] = jour[0];
				}
				// 5. Fertilisation.
				int quota = prairieHydro[p] != 0 ? quotaHydro : quotaNormal;
				if (fertActivee && finDernAct[p] != -1 && jour[0] - finDernAct[p] == delai
						&& d >= fertDebut && d <= fertFin && qteFert[p] + uniteFert[1] <= quota) {
					qteFert[p] += uniteFert[1];
					niveauFert[p] = 1;
				}
			}
		}

		/** 6. Next day. */
		void avancer() {
			jour[0]++;
			if (++jourDecadaire[0] >= 10) {
				jourDecadaire[0] = 0;
				decade[0] = (decade[0] + 1) % nbDecade;
			}
		}

		int conso(int t, int p, int nf, int nc) {
			return ((t * nbPrairie + p) * nvFourrage + nf) * nvConcentre + nc;
		}
	}
}
