/*
 * Serializable holder for one language's audio of a scheda: the language code, the audio as base64
 * text, and its type, all null until set.
 */
package com.drake.visit4you.model;

import java.io.Serializable;

/**
 * A scheda's recorded audio in one language, as base64 text; an empty stringBase means none.
 */
public class AvatarAudio implements Serializable {

	private static final long serialVersionUID = 1L;
	private String lang;
	private String stringBase;
	private String type;

	public AvatarAudio() {
		super();
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getStringBase() {
		return stringBase;
	}

	public void setStringBase(String stringBase) {
		this.stringBase = stringBase;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
