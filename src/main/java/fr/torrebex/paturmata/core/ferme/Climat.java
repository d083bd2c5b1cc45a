package fr.torrebex.paturmata.core.ferme;

/** Rigueur du climat d'une decade. */
public enum Climat {
	TRES_DEFAVORABLE,
	DEFAVORABLE,
	NORMAL,
	FAVORABLE,
	TRES_FAVORABLE;
}
