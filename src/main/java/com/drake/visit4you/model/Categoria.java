/*
 * Serializable category with an id, a title, a QR code string and its list of Gruppo. Every field
 * stays null until set, and getGruppi returns the list it was given, so changes to that list show
 * through the category.
 */
package com.drake.visit4you.model;

import java.io.Serializable;
import java.util.List;

/**
 * gruppi stays null until setGruppi is called.
 */
public class Categoria implements Serializable {

	private static final long serialVersionUID = 1L;
	private String idCategoria;
	private String titolo;
	private String qrCode;
	private List<Gruppo> gruppi;

	public Categoria() {
		super();
	}

	public String getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(String idCategoria) {
		this.idCategoria = idCategoria;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public List<Gruppo> getGruppi() {
		return gruppi;
	}

	public void setGruppi(List<Gruppo> gruppi) {
		this.gruppi = gruppi;
	}
}
