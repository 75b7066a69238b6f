/*
 * Serializable record for one item of content: text, links, media names, a beacon id, coordinates,
 * a PDF name and payload, plus image, translation and avatar lists. Its natural order is by
 * indice, and compareDistanza gives a second order by distanza. Utils sorts lists with one of
 * these orders and then rewrites indice to match each item's new position.
 */
package com.drake.visit4you.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Scheda implements Serializable, Comparable<Scheda> {
	
	/**
	 * Fixed version id; changing the fields incompatibly without changing it breaks reading of
	 * older serialized data.
	 */
	private static final long serialVersionUID = -2329915863946208703L;
	private int indice;
	private String idScheda;
	private String idGruppo;
	private String titolo;
	private String descrizione;
	private String youtube;
	private String youtube2;
	private String sito;
	private String audioFile;
	private String contatti;
	private String ibeacon;
	private String qrCode;
	private String icona;
	private double lat;
	private double lng;
	private String nomePdf;
	private String bytePdf;
	private boolean mostraMappa;
	/**
	 * Not computed here; it must be set before compareDistanza is used, or else every item
	 * compares at 0.0.
	 */
	private double distanza;

	/**
	 * Starts as an empty list, but the setter replaces the reference, so passing null makes the
	 * getter return null.
	 */
	private List<FotoScheda> immagini = new LinkedList<FotoScheda>();
	private List<TraduzioneScheda> traduzioni= new LinkedList<TraduzioneScheda>();
	/**
	 * Unlike the two lists above it, this one starts as null until it is set.
	 */
	private List<AvatarAudio> avatar;

	public Scheda() {

	}

	public String getIdScheda() {
		return idScheda;
	}

	public void setIdScheda(String idScheda) {
		this.idScheda = idScheda;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getYoutube() {
		return youtube;
	}

	public void setYoutube(String youtube) {
		this.youtube = youtube;
	}

	public String getSito() {
		return sito;
	}

	public void setSito(String sito) {
		this.sito = sito;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getIcona() {
		return icona;
	}

	public void setIcona(String icona) {
		this.icona = icona;
	}

	public List<FotoScheda> getImmagini() {
		return immagini;
	}

	public void setImmagini(List<FotoScheda> immagini) {
		this.immagini = immagini;
	}

	public List<TraduzioneScheda> getTraduzioni() {
		return traduzioni;
	}

	public void setTraduzioni(List<TraduzioneScheda> traduzioni) {
		this.traduzioni = traduzioni;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public boolean isMostraMappa() {
		return mostraMappa;
	}

	public void setMostraMappa(boolean mostraMappa) {
		this.mostraMappa = mostraMappa;
	}

	public String getIdGruppo() {
		return idGruppo;
	}

	public void setIdGruppo(String idGruppo) {
		this.idGruppo = idGruppo;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public String getContatti() {
		return contatti;
	}

	public void setContatti(String contatti) {
		this.contatti = contatti;
	}

	public String getYoutube2() {
		return youtube2;
	}

	public void setYoutube2(String youtube2) {
		this.youtube2 = youtube2;
	}

	public String getIbeacon() {
		return ibeacon;
	}

	public void setIbeacon(String ibeacon) {
		this.ibeacon = ibeacon;
	}

	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public String getNomePdf() {
		return nomePdf;
	}

	public void setNomePdf(String nomePdf) {
		this.nomePdf = nomePdf;
	}

	public String getBytePdf() {
		return bytePdf;
	}

	public void setBytePdf(String bytePdf) {
		this.bytePdf = bytePdf;
	}

	/**
	 * Ascending by indice; for example, 2 against 5 gives a negative result, and equal indices
	 * give 0. Integer.compareTo avoids the overflow a subtraction could cause.
	 */
	public int compareTo(Scheda o) {
		Integer questo = new Integer(indice);
		Integer altro = new Integer(o.getIndice());
		return questo.compareTo(altro);
	}
	
	/**
	 * Ascending by distanza through Double.compareTo, which orders -0.0 before 0.0 and NaN after
	 * every other value. It is not a Comparator, so Utils wraps it in one.
	 */
	public int compareDistanza(Scheda o) {
		Double questo = new Double(distanza);
		Double altro = new Double(o.getDistanza());
		return questo.compareTo(altro);
	}
	public double getDistanza() {
		return distanza;
	}
	public void setDistanza(double distanza) {
		this.distanza = distanza;
	}

	public List<AvatarAudio> getAvatar() {
		return avatar;
	}

	public void setAvatar(List<AvatarAudio> avatar) {
		this.avatar = avatar;
	}
}
