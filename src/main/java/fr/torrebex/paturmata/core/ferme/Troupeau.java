/*
 * A named herd with an animal count that starts at 10. Equality and hashing use only the name, so
 * two herds with the same name count as the same key in plan maps, whatever their counts.
 */
package fr.torrebex.paturmata.core.ferme;

public class Troupeau {

	private final String nom;
	
	private int nbAnimaux;
	
	public Troupeau(String nom) {
		this.nom = nom;
		this.nbAnimaux = 10;
	}
	
	public String getNom() {
		return nom;
	}
	
	public void setNBAnimaux(int q) {
		// A zero or negative count is ignored, so the count always stays positive.
		if (q > 0)
			nbAnimaux = q;
	}
	
	public int getNBAnimaux() {
		return nbAnimaux;
	}
	
	@Override
	public int hashCode() {
		return nom.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		Troupeau t = null;
		try {
			// An object of another type fails the cast and gives false instead of an exception.
			t = (Troupeau) o;
		} catch (ClassCastException e) {
			return false;
		}
		return t.nom.equals(this.nom);
	}
}
