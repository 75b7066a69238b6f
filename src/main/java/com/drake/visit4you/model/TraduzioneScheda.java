/*
 * Serializable holder for a scheda's description in one language; both fields stay null until set,
 * and nothing here checks the language code.
 */
package com.drake.visit4you.model;

import java.io.Serializable;

/**
 * A scheda's text in one language, lang being its code (IT, EN, FR, DE).
 */
public class TraduzioneScheda implements Serializable {

	private static final long serialVersionUID = 1L;
	private String lang;
	private String descrizione;

	public TraduzioneScheda() {
		super();
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
}
