/*
 * Runs an external verifier program on a model file with a reachability query, then turns its text
 * output into a Reponse holding a verdict, a day-by-day Trace and end-of-run StatPaturage.
 * requeteValidite builds the query and lancer checks the inputs, writes the query to a temporary
 * file, starts the process through creerProcesus and reads its output. That output is read on one
 * reader by parseOneOutput, parseTrace and drainInputStream, in that order. A stop flag guarded by
 * the object's lock lets another thread cancel: stop sets it and destroys the process, and every
 * reading loop tests it. Progress is reported once per simulated day to the registered
 * ChangeListeners and through getProgress.
 */
package fr.torrebex.paturmata.core.requete.uppaal;

import fr.torrebex.paturmata.core.ferme.Exploitation;
import fr.torrebex.paturmata.core.requete.Reponse;
import fr.torrebex.paturmata.core.requete.StatPaturage;
import fr.torrebex.paturmata.core.requete.Trace;
import fr.torrebex.util.impl.ListSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Reusable across runs: lancer resets the stop flag itself, but procesus and the progress counters
 * stay shared between runs, so one instance handles one run at a time.
 */
public class LanceurRequete {

	/**
	 * These texts reach callers as Reponse.messageErreur, because lancer stores the message of any
	 * exception raised after its argument checks.
	 */
	private static final String EXCEPTION_MESSAGE_PARAMETER_ERROR = "Parameter errone";
	private static final String EXCEPTION_MESSAGE_RUNTIME_ERROR = "Erreur d'execution";
	private static final String EXCEPTION_MESSAGE_AUTOMATON_SYNTAX_ERROR = "Erreur syntaxique d'automates ";
	private static final String EXCEPTION_MESSAGE_USER_CANCELLED = "Interrompu par utilisateur";
	private static final String EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR = "Verifyta introuvable";
	private static final String EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND = "Fichier automate inaccessible";
	private static final String EXCEPTION_MESSAGE_TRACE_ERROR = "Erreur syntaxique de trace";
	
	/**
	 * Ends the query with the platform line separator before it is written to the query file.
	 */
	private final static String A_LA_LIGNE = System.getProperty("line.separator");
	
	/**
	 * Starts empty, so lancer rejects every run until a path is set; a null argument keeps the
	 * previous path.
	 */
	private String verifytaChemin = "";
	public void setVerifierChemin(String verifyta) {
		if (verifyta != null) this.verifytaChemin = verifyta;
	}
	public String getVerifierChemin() { return verifytaChemin; }
	
	/**
	 * Read and written only through synchronized methods, so a stop from another thread is seen by
	 * the reading loops; lancer clears it through debuter at the start of each run.
	 */
	private boolean stopOrdre = false;
	/**
	 * Holds the last started process so that stop and lancer can destroy it; it is not reset to
	 * null between runs.
	 */
	private Process procesus;

	private synchronized void debuter() {  stopOrdre = false; }
	/**
	 * Shares the lock with creerProcesus: a stop that arrives first prevents the start, and one
	 * that arrives after it destroys the running process.
	 */
	public synchronized void stop() {  stopOrdre = true; if (procesus != null) procesus.destroy(); }
	
	private synchronized boolean getStopOrdre() {
		return stopOrdre ;
	}

	/**
	 * Redirecting the error stream merges diagnostics into standard output, so parseOneOutput sees
	 * error lines. When stop is already set, nothing is started and procesus keeps its old value.
	 * Any start failure is reported as an unreachable verifier.
	 */
	private synchronized void creerProcesus(String automate,String requete) throws RuntimeException{
		if (!getStopOrdre()) {
			String[] commande = {verifytaChemin,"-o1", "-q","-s", "-t0", automate, requete};
			try {
				ProcessBuilder builder = new ProcessBuilder(commande);
				builder.redirectErrorStream(true);
				procesus = builder.start();
			} catch(Exception e) {
				e.printStackTrace();
				throw new RuntimeException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR);
			}
		}
	}
	
	private final String systemTempDir = System.getProperty("java.io.tmpdir");
	/**
	 * The counter restarts at 0 on every call, and createNewFile only succeeds for a name that
	 * does not exist yet. For example, if query_0.q and query_1.q are present, query_2.q is
	 * created and returned.
	 */
	private synchronized File creerTempFile() {
		int tempFileCounter = 0;
		File tempFile = null;
		boolean success = false;
		do {
			tempFile =  new File(systemTempDir, "query_" + (tempFileCounter++)+".q");
			try {
				success = tempFile.createNewFile();
			} catch(java.io.IOException e) {
				success = false;
			}
        } while (!success);		
		return tempFile;
	}
	
	/**
	 * Asks whether a state where Horloge.Fin_Simulation holds can be reached; the query is passed
	 * as a file, not on the command line.
	 */
	public Reponse requeteValidite(Exploitation ferme, String automate) throws IllegalArgumentException {
		String requete = "E<> Horloge.Fin_Simulation" + A_LA_LIGNE;
		return lancer(ferme, automate, requete);
	}
		
	/**
	 * Bad arguments, a missing model file or a non-executable verifier throw
	 * IllegalArgumentException. Every later failure is caught and returned as a Reponse with
	 * messageErreur set.
	 */
	private Reponse lancer(Exploitation ferme, String automate, String requete) throws IllegalArgumentException {
		if (ferme == null || automate == null || "".equals(automate)) throw new IllegalArgumentException(EXCEPTION_MESSAGE_PARAMETER_ERROR);
		File modelFile = new File(automate);
		if (!modelFile.isFile()) throw new IllegalArgumentException(EXCEPTION_MESSAGE_AUTOMATON_NOT_FOUND); 
		File verifierFile = new File(verifytaChemin);
		if (!verifierFile.canExecute()) throw new IllegalArgumentException(EXCEPTION_MESSAGE_VERIFYTA_PATH_ERROR); 
		// Runs after the checks, so a stop requested before this point is cleared and lost.
		debuter();
		Reponse reponse =  new Reponse();
		File tempFile = creerTempFile();
		
		try{ 
			FileOutputStream fo = new FileOutputStream(tempFile);
			// getBytes uses the platform default charset.
			fo.write(requete.getBytes());
			fo.close();
			creerProcesus(automate, tempFile.getCanonicalPath());

			// Catches a stop that kept creerProcesus from starting anything, so the stale or null
			// procesus is never read.
			if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
			BufferedReader reader = new BufferedReader(new InputStreamReader(procesus.getInputStream()));
				
			// The three readers share one stream: the verdict is consumed first, the trace
			// continues after it, and draining reads the rest so that the process does not block
			// on a full output pipe.
			reponse.estValide = parseOneOutput(reader);
			parseTrace(ferme, reader,reponse);
			drainInputStream(reader);
			

		}catch(Exception e) {
			e.printStackTrace();
			reponse.messageErreur = e.getMessage();
		}
		
		// Runs on success and on error alike; the temporary file is deleted on every path once it
		// has been created.
		if (procesus != null) procesus.destroy();
		tempFile.delete();
		return reponse;

	}
	
	/**
	 * Skips lines until one contains "satisfied" and returns true when that line lacks "NOT". For
	 * example, "Formula is satisfied" gives true and "Formula is NOT satisfied" gives false. An
	 * earlier line containing "error" aborts with the syntax-error message, and end of output
	 * aborts with the runtime-error message.
	 */
	private boolean parseOneOutput(BufferedReader reader) {
		try {

			String line = reader.readLine();
			while (!getStopOrdre() && line!= null && line.indexOf("satisfied")==-1 ){ 
				if (line.indexOf("error")!=-1){
					System.out.println(line);
					System.out.println();					
					throw new RuntimeException(EXCEPTION_MESSAGE_AUTOMATON_SYNTAX_ERROR);
				}
				line=reader.readLine();
			}
			
			if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
			if (line == null) throw new RuntimeException(EXCEPTION_MESSAGE_RUNTIME_ERROR);
			
			return (line.indexOf("NOT")==-1);//OUI ou NON par verifyta

		}catch(Exception e) {
			// Re-wraps the exception keeping only its message, which lancer stores in
			// messageErreur.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Read errors are ignored because only process completion matters here.
	 */
	private void drainInputStream(BufferedReader reader) {
		try {
			String line = reader.readLine();
			while (line != null) line = reader.readLine();
		} catch(Exception e) {}
	}
	
	/**
	 * Each state is located by a line holding both the substring "jour=N" and "phase=K", and
	 * values are read after "name[i]=" markers on that line. A missing marker throws the
	 * trace-error message.
	 */
	private void parseTrace(Exploitation ferme, BufferedReader reader, Reponse reponse) throws java.io.IOException {
		int nbPrairies = ferme.toutesPrairies().size();
		int nbTroupeaux = ferme.tousTroupeaux().size();
		int duree = ferme.getDureeSimulation();
		StatPaturage stat = new StatPaturage(nbPrairies, nbTroupeaux, ferme.getRegles().getReglePaturageNiveauxFourrage(), ferme.getRegles().getReglePaturageNiveauxConcentre());
		Trace trace = new Trace(nbPrairies, nbTroupeaux, duree);
		
		int jour = 1;
		
		// jour 1 debut matin, on cherche hauteur herbe
		String line = reader.readLine();
		// The phase 0 state of day 1 fills column 0 of the trace; if it is never found, column 0
		// keeps the values Trace was built with.
		while (!getStopOrdre() && line != null && 
					(line.indexOf("jour=" + jour) == -1 || line.indexOf("phase=0") == -1) ) {
			line = reader.readLine();
		}
		if (line!= null) {
			// identifie tous les hauteurs d'herbe
			for (int p = 0; p < nbPrairies; p++) {
				String marqueur = "hauteur["+p+"]=";
				int index = line.indexOf(marqueur);
				if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
				trace.herbe[p][0] = parseInteger(line, index + marqueur.length());
				trace.nbFauchage[p][0] = 0;
				trace.qteFert[p][0] = 0;
			}
			for (int t = 0; t < nbTroupeaux; t++) {
				// Column 0 stores -1 for each herd.
				trace.troupeau[t][0] = -1;
				trace.nvFourrage[t][0] = 0;
				trace.nvConcentre[t][0] = 0;
			}	
		}
		// total feeds getProgress, for example day 15 of 30 gives 0.5.
		total = duree;
		// For day d = 1..duree, the phase 7 line fills column d. Once the stream has ended, line
		// stays null, so the remaining days fire progress events without filling any column.
		while (!getStopOrdre() && jour <= duree) {
			while (!getStopOrdre() && line != null && 
						(line.indexOf("jour=" + jour) == -1 || line.indexOf("phase=7") == -1) ) {
				line = reader.readLine();
			}
			if (line!= null) {
				System.out.println(jour + "/" + duree);
				// identifie tous les hauteurs d'herbe
				for (int p = 0; p < nbPrairies; p++) {
					String marqueur = "hauteur["+p+"]=";
					int index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					trace.herbe[p][jour] = parseInteger(line, index + marqueur.length());
		
					marqueur ="nb_fauchage["+p+"]=";
					index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					trace.nbFauchage[p][jour] = parseInteger(line, index + marqueur.length());

					marqueur ="qte_fert["+p+"]=";
					index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					trace.qteFert[p][jour] = parseInteger(line, index + marqueur.length());
				}
		
				// identifie troupeaux
				for (int t = 0; t < nbTroupeaux; t++) {
					String marqueur = "prairie_ou_troupeau["+t+"]=";
					int index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					trace.troupeau[t][jour] = parseInteger(line, index + marqueur.length());
		
					marqueur ="niveau_fourrage["+t+"]=";
					index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					trace.nvFourrage[t][jour] = parseInteger(line, index + marqueur.length());
		
					marqueur ="niveau_concentre["+t+"]=";
					index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					trace.nvConcentre[t][jour] = parseInteger(line, index + marqueur.length());
				}
			}
			// Listeners are called on the thread running lancer, once per day.
			progress = jour;
			final ChangeEvent progresChangeEvent = new ChangeEvent(this);
			for(ChangeListener l : changeListeners) l.stateChanged(progresChangeEvent);
			jour++;
			line = reader.readLine();
		}
		
		// jour n+1, on cherche stat
		while (!getStopOrdre() && line != null && 
				(line.indexOf("jour=" + (duree+1)) == -1 || line.indexOf("phase=10") == -1) ) {
			line = reader.readLine();
		}
		if (line != null) {
			for (int t = 0; t < nbTroupeaux; t++) {
				for (int p = 0; p < nbPrairies; p++) {
					// The marker is indexed [prairie][troupeau] while the stat arrays are indexed
					// [troupeau][prairie].
					String marqueur = "jours_paturage_cumules["+p+"]["+t+"]=";
					int index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					stat.jourPaturage[t][p] = parseInteger(line, index + marqueur.length());
			
					marqueur = "jours_paturage_seul_cumules["+p+"]["+t+"]=";
					index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					stat.jourPaturageSeul[t][p] = parseInteger(line, index + marqueur.length());
			
					marqueur = "heures_paturage_cumules["+p+"]["+t+"]=";
					index = line.indexOf(marqueur);
					if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
					if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
					stat.heurePaturage[t][p] = parseInteger(line, index + marqueur.length());
			
					// stat_conso is read for a fixed 3 by 3 grid per herd and meadow.
					for (int f = 0; f < 3; f++) {
						for (int c = 0; c < 3; c++) {
							marqueur = "stat_conso["+t+"]["+p+"]["+f+"]["+c+"]=";
							index = line.indexOf(marqueur);
							if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
							if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
							stat.herbe[t][p][f][c] = parseInteger(line, index + marqueur.length());		
						}
					}
				}
			}
			
			for (int p = 0; p < nbPrairies; p++) {
				String marqueur = "nb_fauchage["+p+"]=";
				int index = line.indexOf(marqueur);
				if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
				stat.nbFauchage[p] = parseInteger(line, index + marqueur.length());
		
				marqueur = "stock_fauchage["+p+"]=";
				index = line.indexOf(marqueur);
				if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
				stat.stockFauchage[p] = parseInteger(line, index + marqueur.length());
		
				marqueur = "qte_fert["+p+"]=";
				index = line.indexOf(marqueur);
				if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
				stat.quantiteFertilisation[p] = parseInteger(line, index + marqueur.length());
			}
		
			for (int t = 0; t < nbTroupeaux; t++) {
				String marqueur = "qte_fourrage["+t+"]=";
				int index = line.indexOf(marqueur);
				if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
				stat.quantiteFourrage[t] = parseInteger(line, index + marqueur.length());
		
				marqueur = "qte_concentre["+t+"]=";
				index = line.indexOf(marqueur);
				if (getStopOrdre()) throw new RuntimeException(EXCEPTION_MESSAGE_USER_CANCELLED);
				if (index == -1) throw new RuntimeException (EXCEPTION_MESSAGE_TRACE_ERROR);
				stat.quantiteConcentre[t] = parseInteger(line, index + marqueur.length());
			}
		}
		
		// Assigned even when the searched lines were not found; the arrays then keep the values
		// they were built with.
		reponse.stat = stat;
		reponse.trace = trace;
	}
	
	/**
	 * Skips spaces, accepts one leading minus sign, then reads digits. For example, "hauteur[0]=
	 * 42;" read from just after "=" gives 42. Returns -1 when the index is out of range or only
	 * spaces follow. When no digit follows, parseInt receives "" or "-" and throws
	 * NumberFormatException, which lancer reports.
	 */
	private int parseInteger(String line, int index) {
		if (line == null || index < 0 || index >= line.length()) return -1;
		int length = line.length();
		int begin = index;
		while ( begin < length && line.charAt(begin) == ' ' ) begin++;
		if (begin >= length) return -1;
		int end = begin;
		if (line.charAt(end) == '-') end++;
		while (end < length && line.charAt(end)>= '0' && line.charAt(end)<= '9') end++;
		return Integer.parseInt(line.substring(begin, end));
	}
	
	private final Set<ChangeListener> changeListeners = new ListSet<ChangeListener>();
	/**
	 * Both start at 0, so getProgress returns NaN before the first trace is parsed.
	 */
	private int progress, total;
	public void addChangeListener(ChangeListener l){
		changeListeners.add(l);
	}	
	public void removeChangeListener(ChangeListener l){
		changeListeners.remove(l);
	}
	/**
	 * Returns a copy of the listeners before clearing, so the caller can register them again.
	 */
	public Collection<ChangeListener> removeAllChangeListeners(){
		final Collection<ChangeListener> listener = new ListSet<ChangeListener>(changeListeners);
		changeListeners.clear();
		return listener;
	}
	public double getProgress() {
		return (double)progress/total;
	}

}
