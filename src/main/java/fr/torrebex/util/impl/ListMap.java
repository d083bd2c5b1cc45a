package fr.torrebex.util.impl;

import java.util.LinkedHashMap;

/**
 * Map qui conserve l'ordre d'insertion de ses cles.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public ListMap() {
		super();
	}

	public ListMap(int capacite) {
		super(capacite);
	}
}
