/*
 * Serializable record for one photo in a Scheda's image list, holding an index, a description and
 * a string payload. Its accessors store and return values as given, with no checks.
 */
package com.drake.visit4you.model;

import java.io.Serializable;

public class FotoScheda implements Serializable{

	/**
	 * Fixed version id, so serialized forms stay compatible only while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int indice;
	private String descrizione;
	private String stringBase;

	public FotoScheda() {
		super();
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getStringBase() {
		return stringBase;
	}

	public void setStringBase(String stringBase) {
		this.stringBase = stringBase;
	}

	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}
}
