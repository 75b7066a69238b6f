/*
 * Serializable group record holding an id, a title, a QR code, an icon, a category id and a list
 * of Scheda items. Accessors store and return the values as given, and the list is passed by
 * reference, so changes made through getSchede alter the group itself.
 */
package com.drake.visit4you.model;

import java.io.Serializable;
import java.util.List;

public class Gruppo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String idGruppo;
	private String titolo;
	private String qrCode;
	private String icona;
	private String idCategoria;
	/**
	 * Starts as null, unlike Scheda's lists, so it must be set before it is iterated.
	 */
	private List<Scheda> schede;

	public Gruppo() {
		super();
	}

	public String getIdGruppo() {
		return idGruppo;
	}

	public void setIdGruppo(String idGruppo) {
		this.idGruppo = idGruppo;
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

	public List<Scheda> getSchede() {
		return schede;
	}

	public void setSchede(List<Scheda> schede) {
		this.schede = schede;
	}

	public String getIcona() {
		return icona;
	}

	public void setIcona(String icona) {
		this.icona = icona;
	}

	public String getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(String idCategoria) {
		this.idCategoria = idCategoria;
	}
}
