package fr.torrebex.util.impl;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Ensemble qui conserve l'ordre d'insertion de ses elements.
 */
public class ListSet<E> extends LinkedHashSet<E> {
	private static final long serialVersionUID = 1L;

	public ListSet() {
		super();
	}

	public ListSet(Collection<? extends E> c) {
		super(c);
	}
}
