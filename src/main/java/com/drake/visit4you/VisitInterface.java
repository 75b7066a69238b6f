/*
 * Bridges a WebView page to the native screens and loads visitor content (schede, gruppi,
 * categorie) from a Minerva backend. Each returned MinervaObject is mapped field by field into a
 * model bean. Page calls arrive through the @JavascriptInterface methods, which either forward to
 * the Main or Impostazioni activity or start a thread that loads data and hands the result back to
 * Main. Every loader reads the default SharedPreferences first, where the MODALITA_ONLINE value
 * decides whether cached JSON, read with Jackson's ObjectMapper, replaces a fresh backend query.
 * Which constructor was used matters, since each sets only one of the three context fields and
 * most methods dereference a specific one.
 */
package com.drake.visit4you;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.drake.mnr.MinervaClient;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.visit4you.model.AvatarAudio;
import com.drake.visit4you.model.Categoria;
import com.drake.visit4you.model.FotoScheda;
import com.drake.visit4you.model.Gruppo;
import com.drake.visit4you.model.Scheda;
import com.drake.visit4you.model.TraduzioneScheda;
import com.drake.visit4you.utils.ConfirmCallback;
import com.drake.visit4you.utils.UIHelper;
import com.drake.visit4you.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class VisitInterface {

	/**
	 * Value sent as the idUser filter in the list queries for schede, gruppi and categorie; the
	 * single-item queries filter by their own id instead.
	 */
	public static final String USER_ID = "15";
	
	/**
	 * Preference key for the JSON list that getAllCachedSchede both writes and reads.
	 */
	public static final String SCHEDE_ALL = "schedeAll";
	/**
	 * Preference keys for the three home lists read by startHome; this class only reads them,
	 * never writes them.
	 */
	public static final String SCHEDE_HOME = "schedeHome";
	public static final String GRUPPI_HOME = "gruppiHome";
	public static final String CATEGORIE_HOME = "categorieHome";
	/**
	 * Prefixes joined to an id to form a per-item preference key, e.g. SCHEDA_PREFIX + "42" gives
	 * "scheda_42".
	 */
	public static final String SCHEDA_PREFIX = "scheda_";
	public static final String GRUPPO_PREFIX = "gruppo_";
	public static final String CATEGORIA_PREFIX = "categoria_";
	/**
	 * Key for the mode string. A missing key reads as "On", and only the exact value "On" counts
	 * as online, so "Off", "on" or " On" all mean offline.
	 */
	public static final String MODALITA_ONLINE = "modalitaOnline";

	/**
	 * Each constructor sets only one of these three fields, leaving the other two null. Methods
	 * that use callback need the Main constructor, and scaricaContenuti and startHomeFromSetting
	 * need the Impostazioni one.
	 */
	private Main callback;
	private Impostazioni settingCallback;
	
	private Context context;
	
	public VisitInterface (Context context) {
		this.context = context;
	}
	
	public VisitInterface (Main callback) {
		this.callback = callback;
	}
	
	public VisitInterface (Impostazioni settingCallback) {
		this.settingCallback = settingCallback;
	}
	
	/**
	 * Hands the scan request straight to Main, so it needs the Main constructor.
	 */
	@JavascriptInterface
	public void acquisisciQr() {
		callback.startQrScan();
	}
	
	/**
	 * The load runs on a new thread so the page call returns at once while the network queries go
	 * on. Errors inside loadScheda are printed and nothing is shown.
	 */
	@JavascriptInterface
	public void startScheda(final String idScheda) {
		new Thread(new Runnable() {
			public void run() {
				loadScheda(idScheda);
			}
		}).start();		
	}
	
	/**
	 * Same threading as startScheda, ending in Main.showGruppo.
	 */
	@JavascriptInterface
	public void startGruppo(final String gruppo) {
		new Thread(new Runnable() {
			public void run() {
				loadGruppo(gruppo);
			}
		}).start();		
	}
	
	/**
	 * Same threading as startScheda, ending in Main.showCategoria.
	 */
	@JavascriptInterface
	public void startCategoria(final String categoria) {
		
		new Thread(new Runnable() {
			public void run() {
				loadCategoria(categoria);
			}
		}).start();		
	}
	
	/**
	 * Builds the three home lists, each chosen independently from cache or backend, then passes
	 * them to Main in one call. Any failure, such as unreadable cached JSON or a failed query,
	 * aborts the whole home load and only prints the trace.
	 */
	@JavascriptInterface
	public void startHome() {
		new Thread (new Runnable() {
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(callback);
					List<Scheda> schede = null;
					String jsonSchede = settings.getString(SCHEDE_HOME, null);
					// Offline with a cached value uses the JSON; online, or offline with nothing
					// cached, queries the backend. Example: mode "Off" with no SCHEDE_HOME key
					// falls through to getSchede.
					boolean isOnline = "On".equals(settings.getString(MODALITA_ONLINE, "On"));
					if (jsonSchede != null && !isOnline) {
						ObjectMapper om = new ObjectMapper();
						schede =  om.readValue(jsonSchede, 
								om.getTypeFactory().constructCollectionType(List.class, Scheda.class));					
					} else
						schede = getSchede();
					
					List<Gruppo> gruppi = null;
					String jsonGruppi = settings.getString(GRUPPI_HOME, null);
									
					if (jsonGruppi != null && !isOnline) {
						ObjectMapper om = new ObjectMapper();
						gruppi =  om.readValue(jsonGruppi, 
								om.getTypeFactory().constructCollectionType(List.class, Gruppo.class));					
					} else
						gruppi = getGruppi();					
					
					List<Categoria> categorie = null;
					String	jsonCategorie =	settings.getString(CATEGORIE_HOME, null);
					
					if (jsonCategorie != null && !isOnline) {
						ObjectMapper om = new ObjectMapper();
						categorie =  om.readValue(jsonCategorie, 
								om.getTypeFactory().constructCollectionType(List.class, Categoria.class));					
					} else
						categorie = getCategorie();
					
					// The argument order is categorie, gruppi, schede, the reverse of the order in
					// which they were built.
					callback.startHome(categorie, gruppi, schede);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}							
			}
		}).start();
	}

	
	/**
	 * Returns the full scheda list, preferring the SCHEDE_ALL cache. A first call with no cache
	 * blocks on getAllSchede and stores its JSON. Later calls return the stored list at once and,
	 * when online, refresh the cache on a separate thread, so the caller sees new data only on the
	 * next call.
	 */
	public List<Scheda> getAllCachedSchede() throws Exception {		
		SharedPreferences settings = null;
		// Preferences come from the first non-null of callback, settingCallback and context, so
		// this method works with any constructor.
		if (callback != null)
			settings = PreferenceManager.getDefaultSharedPreferences(callback);
		else if (settingCallback != null)
			settings = PreferenceManager.getDefaultSharedPreferences(settingCallback);
		else
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			
		// The same editor is used by the background refresh below, which is why it is final.
		final SharedPreferences.Editor editor = settings.edit();
		ObjectMapper om = new ObjectMapper();
		
		boolean isOnline = "On".equals(settings.getString(MODALITA_ONLINE, "On"));
		
		List<Scheda> schede = null;
		
		String jsonSchede = settings.getString(SCHEDE_ALL, null);		
		
		if (jsonSchede == null) {
			schede = getAllSchede();
			jsonSchede = om.writeValueAsString(schede);
			// commit writes synchronously, so the cache is stored before the list is returned.
			editor.remove(SCHEDE_ALL);
			editor.putString(SCHEDE_ALL, jsonSchede);
			editor.commit();
		} else {
			schede =  om.readValue(jsonSchede, 
					om.getTypeFactory().constructCollectionType(List.class, Scheda.class));
			
			// return the cached list and refresh the cache in background
			if (isOnline) { 
			
				new Thread(new Runnable() {
					public void run() {
											
						// A failed refresh is swallowed and leaves the previously cached JSON in
						// place.
						try {
							ObjectMapper om = new ObjectMapper();
							List<Scheda> schede = getAllSchede();
							String jsonSchede = om.writeValueAsString(schede);
							editor.remove(SCHEDE_ALL);
							editor.putString(SCHEDE_ALL, jsonSchede);
							editor.commit();
						} catch (Exception e) {}
					}
				}).start();
			}
		}
		
		return schede;
		
	}
	
	/**
	 * Lists every scheda of USER_ID, mapping only summary fields. Audio, translations, photos and
	 * PDF are filled in only by getScheda.
	 */
	public List<Scheda> getAllSchede() throws Exception {
		List<Scheda> schede = new LinkedList<Scheda>();
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Scheda");
		query.putFilter("idUser", USER_ID);
		List<MinervaObject> oggetti = client.getObjects(query).getObjects();
		for (MinervaObject o : oggetti) {
			Scheda scheda = new Scheda();
			scheda.setIdScheda((String) o.get("idScheda"));
			scheda.setTitolo((String) o.get("titolo"));
			scheda.setDescrizione((String) o.get("descrizione"));
			scheda.setYoutube((String)o.get("youtube"));
			scheda.setYoutube2((String)o.get("youtube2"));
			scheda.setIbeacon((String)o.get("ibeacon"));
			String mostraMappa = (String)o.get("mostraMappa");
			// Only the exact string "true" enables the map; null or "TRUE" give false.
			scheda.setMostraMappa("true".equals(mostraMappa));
			
			// A missing or non-numeric indice, e.g. null or "a", falls back to 1, so such entries
			// share one position value.
			try {
				scheda.setIndice(Integer.parseInt(o.get("indice").toString()));
			} catch (Exception e) {
				scheda.setIndice(1);
			}
			
			double lat = 0;
			double lng = 0;
			// If lat parses and lng does not, lat keeps its value while lng stays 0; if lat fails,
			// both stay 0.
			try {
				lat = Double.parseDouble((String)o.get("lat"));
				lng = Double.parseDouble((String)o.get("lng"));
			}catch(Exception e) {
				e.printStackTrace();
			}
			scheda.setLat(lat);
			scheda.setLng(lng);
			scheda.setSito((String)o.get("sito"));
			scheda.setQrCode((String) o.get("qrCode"));
			scheda.setIcona((String) o.get("icona"));
			
			schede.add(scheda);
		}
		
		// The list is returned as Utils.ordinaPerIndice gives it back, which uses the indice set
		// above.
		return Utils.ordinaPerIndice(schede);
	}
	
	/**
	 * Same mapping as getAllSchede, with an extra idGruppo filter on the query.
	 */
	public List<Scheda> getSchede() throws Exception {
		List<Scheda> schede = new LinkedList<Scheda>();
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Scheda");
		query.putFilter("idUser", USER_ID);
		query.putFilter("idGruppo", "");
		List<MinervaObject> oggetti = client.getObjects(query).getObjects();
		for (MinervaObject o : oggetti) {
			Scheda scheda = new Scheda();
			scheda.setIdScheda((String) o.get("idScheda"));
			scheda.setTitolo((String) o.get("titolo"));
			scheda.setDescrizione((String) o.get("descrizione"));
			scheda.setYoutube((String)o.get("youtube"));
			scheda.setYoutube2((String)o.get("youtube2"));
			scheda.setIbeacon((String)o.get("ibeacon"));
			String mostraMappa = (String)o.get("mostraMappa");
			scheda.setMostraMappa("true".equals(mostraMappa));
			try {
				scheda.setIndice(Integer.parseInt(o.get("indice").toString()));
			} catch (Exception e) {
				scheda.setIndice(1);
			}
			
			double lat = 0;
			double lng = 0;
			try {
				lat = Double.parseDouble((String)o.get("lat"));
				lng = Double.parseDouble((String)o.get("lng"));
			}catch(Exception e) {
				e.printStackTrace();
			}
			scheda.setLat(lat);
			scheda.setLng(lng);
			scheda.setSito((String)o.get("sito"));
			scheda.setQrCode((String) o.get("qrCode"));
			scheda.setIcona((String) o.get("icona"));
			
			schede.add(scheda);
		}
		
		return Utils.ordinaPerIndice(schede);
	}


	/**
	 * Lists the gruppi of USER_ID with an idCategoria filter added; unlike the scheda lists, the
	 * result keeps the backend order.
	 */
	public List<Gruppo> getGruppi() throws Exception {
		List<Gruppo> gruppi = new LinkedList<Gruppo>();
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Gruppo");
		query.putFilter("idUser", USER_ID);
		query.putFilter("idCategoria", "");
		List<MinervaObject> oggetti = client.getObjects(query).getObjects();

		for (MinervaObject o : oggetti) {
			Gruppo gruppo = new Gruppo();
			gruppo.setIdGruppo((String) o.get("idGruppo"));
			gruppo.setTitolo((String) o.get("titolo"));
			gruppo.setQrCode((String) o.get("qrCode"));			
			gruppo.setIcona((String) o.get("icona"));
			gruppo.setIdCategoria((String) o.get("idCategoria"));
			gruppi.add(gruppo);
		}
		
		return gruppi;
	}
	
	/**
	 * Lists every categoria of USER_ID in backend order, mapping only id, title and QR code.
	 */
	public List<Categoria> getCategorie() throws Exception {
		List<Categoria> categorie = new LinkedList<Categoria>();
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Categoria");
		query.putFilter("idUser", USER_ID);
		List<MinervaObject> oggetti = client.getObjects(query).getObjects();

		for (MinervaObject o : oggetti) {
			Categoria categoria = new Categoria();
			categoria.setIdCategoria((String) o.get("idCategoria"));
			categoria.setTitolo((String) o.get("titolo"));
			categoria.setQrCode((String) o.get("qrCode"));			
			categorie.add(categoria);
		}
		
		return categorie;
	}
	
	/**
	 * play, stop and showPdf forward straight to Main and need the Main constructor.
	 */
	@JavascriptInterface
	public void play(String lang) {
		callback.play(lang);	
	}
	
	@JavascriptInterface
	public void stop() {
		callback.stop();		
	}
	
	@JavascriptInterface
	public void showPdf() {
		callback.showPdf();		
	}
	
	/**
	 * Runs on the thread started by startScheda. Offline with a cached "scheda_<id>" JSON it uses
	 * that; otherwise getScheda builds the scheda from several backend queries. The PDF name and
	 * bytes are passed to Main as separate arguments alongside the bean.
	 */
	public void loadScheda(String idScheda) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(callback);
			Scheda scheda = null;
			String jsonScheda = settings.getString(SCHEDA_PREFIX + idScheda, null);
			boolean isOnline = "On".equals(settings.getString(MODALITA_ONLINE, "On"));
			if (jsonScheda != null && !isOnline) {
				ObjectMapper om = new ObjectMapper();
				scheda =  om.readValue(jsonScheda, Scheda.class);
			} else
				scheda = getScheda(idScheda);
			
			callback.showScheda(scheda, scheda.getNomePdf(), scheda.getBytePdf());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a full scheda in order: base fields, the owner's languages, avatar audio,
	 * translations, photos and PDF, each from its own query. A failure in any query except the PDF
	 * one propagates to the caller.
	 */
	public Scheda getScheda(String idScheda) throws Exception {
		Scheda scheda = new Scheda();
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Scheda");
		query.putFilter("idScheda", idScheda);
		MinervaObject object = client.getObject(query).getObject();
		
		scheda.setIdScheda((String) object.get("idScheda"));
		scheda.setTitolo((String) object.get("titolo"));
		scheda.setDescrizione((String) object.get("descrizione"));
		scheda.setYoutube((String) object.get("youtube"));
		scheda.setIdGruppo((String) object.get("idGruppo"));
		scheda.setAudioFile((String) object.get("audioIta"));
		scheda.setYoutube2((String)object.get("youtube2"));
		scheda.setIbeacon((String)object.get("ibeacon"));
		try {
			scheda.setIndice(Integer.parseInt(object.get("indice").toString()));
		} catch (Exception e) {
			scheda.setIndice(1);
		}
		
		double lat = 0;
		double lng = 0;
		try {
			lat = Double.parseDouble((String)object.get("lat"));
			lng = Double.parseDouble((String)object.get("lng"));
		}catch(Exception e) {
			e.printStackTrace();
		}
		scheda.setLat(lat);
		scheda.setLng(lng);				
		scheda.setSito((String)object.get("sito"));
		scheda.setQrCode((String) object.get("qrCode"));
		scheda.setIcona((String)object.get("icona"));
		scheda.setContatti((String)object.get("contatti"));
		String mostraMappa = (String)object.get("mostraMappa");
		scheda.setMostraMappa("true".equals(mostraMappa));
		
		MinervaQuery query1 = new MinervaQuery("UserSetting");
		// Languages come from the UserSetting row of the scheda's owner, found through the idUser
		// read above rather than USER_ID.
		query1.putFilter("idUser", (String) object.get("idUser"));
		object = client.getObject(query1).getObject();
		
		String lingueUt = (String) object.get("lingueUtente");
		
		// Italian comes first, followed by the ";"-separated codes, e.g. "EN;FR" gives [IT, EN,
		// FR].
		List<String> lingue = new LinkedList<String>();
		lingue.add("IT");
		for (String tmp : lingueUt.split(";")) {
			lingue.add(tmp);
		}
		
		query1 = new MinervaQuery("AvatarScheda");
		query1.putFilter("idScheda", scheda.getIdScheda());
		List<MinervaObject> result = client.getObjects(query1).getObjects();
		
		List<AvatarAudio> audioAvatar = new LinkedList<AvatarAudio>();
		boolean inserito;
		List<String> lingueTmp = new LinkedList<String>(lingue);
		lingueTmp.add("IT");
		// For each language, every AvatarScheda row with that lang and a non-empty stringBase is
		// added. A language with no such row gets a single placeholder with empty stringBase and
		// type, so each language in the loop has at least one entry. Example: rows only for EN
		// give a real EN entry and placeholders for the rest.
		for (String lingua : lingueTmp) {
			inserito = false;
			for (MinervaObject obj : result) {
				String base = (String) obj.get("stringBase");
				String lang = (String) obj.get("lang");
				String type = (String) obj.get("type");
				if (lingua.equals(lang) && base != null && !"".equals(base)) {
					AvatarAudio audio = new AvatarAudio();
					audio.setLang(lang);
					audio.setStringBase(base);
					audio.setType(type);
					audioAvatar.add(audio);
					inserito = true;
				}
			}
			if (!inserito) {
				AvatarAudio audio = new AvatarAudio();
				audio.setLang(lingua);
				audio.setStringBase("");
				audio.setType("");
				audioAvatar.add(audio);
			}
		}
		
		scheda.setAvatar(audioAvatar);
		
		query1 = new MinervaQuery("TraduzioniScheda");
		query1.putFilter("idScheda", scheda.getIdScheda());
		List<MinervaObject> objects = client.getObjects(query1).getObjects();
		List<TraduzioneScheda> traduzioni = new LinkedList<TraduzioneScheda>();
		
		for (String lingua : lingue) {
			
			// The Italian text is the scheda's own descrizione rather than a TraduzioniScheda
			// field.
			if(lingua.equals("IT")){
				
				TraduzioneScheda traduzione = new TraduzioneScheda();
				traduzione.setLang(lingua);
				traduzione.setDescrizione(scheda.getDescrizione());
				scheda.setAudioFile("");
				traduzioni.add(traduzione);	
				
			}else{
				// Each row with a non-null "descrizione_" + code field, e.g. "descrizione_EN",
				// adds one entry. Several rows can therefore give several entries for one
				// language, and a language with no such field gets none.
				for (MinervaObject tmp : objects) {
					
					String desc = (String) tmp.get("descrizione_" + lingua);
					if (desc != null) {
						TraduzioneScheda traduzione = new TraduzioneScheda();
						traduzione.setLang(lingua);
						traduzione.setDescrizione(desc);
						traduzioni.add(traduzione);						
					} 
				}
			}
		}
		
		
		scheda.setTraduzioni(traduzioni);
		
		query1 = new MinervaQuery("FotoScheda");
		query1.putFilter("idScheda", idScheda);
		List<MinervaObject> immaginiObjects = client.getObjects(query1).getObjects();		
		List<FotoScheda>  immagini = new LinkedList<FotoScheda>();
		
		for (MinervaObject tmp : immaginiObjects) {
			FotoScheda foto = new FotoScheda();
			foto.setDescrizione((String) tmp.get("descrizione"));
			foto.setStringBase((String) tmp.get("immagine"));
			
			// A missing or non-numeric photo indice falls back to 1; photos keep the backend order
			// here.
			try {
				String indTmp = (String) tmp.get("indice");
				foto.setIndice(Integer.parseInt(indTmp));
			} catch (Exception e) {
				foto.setIndice(1);
			}
			
			immagini.add(foto);			
		}		
		
		scheda.setImmagini(immagini);
		
		query1 = new MinervaQuery("FileScheda");
		query1.putFilter("idScheda", idScheda);
		
		String byteString = "";
		String nome = "";

		// A failed PDF lookup is printed and leaves both name and bytes as empty strings, so the
		// scheda still loads.
		try {
			object = client.getObject(query1).getObject();
			byteString = (String) object.get("byteString");
			nome = (String) object.get("nome");
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
		
		scheda.setNomePdf(nome);
		scheda.setBytePdf(byteString);
		
		return scheda;
	}
	
	/**
	 * Same cache-or-backend choice as loadScheda under the "gruppo_<id>" key, then
	 * Main.showGruppo. Failures are printed and nothing is shown.
	 */
	public void loadGruppo(String idGruppo) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(callback);
			Gruppo gruppo = null;
			String jsonGruppo = settings.getString(GRUPPO_PREFIX + idGruppo, null);
			boolean isOnline = "On".equals(settings.getString(MODALITA_ONLINE, "On"));
			if (jsonGruppo != null && !isOnline) {
				ObjectMapper om = new ObjectMapper();
				gruppo =  om.readValue(jsonGruppo, Gruppo.class);
			} else
				gruppo = getGruppo(idGruppo);
			
			callback.showGruppo(gruppo);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same pattern as loadGruppo under the "categoria_<id>" key, ending in Main.showCategoria.
	 */
	public void loadCategoria(String idCategoria) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(callback);
			Categoria categoria = null;
			String jsonCategoria = settings.getString(CATEGORIA_PREFIX + idCategoria, null);
			boolean isOnline = "On".equals(settings.getString(MODALITA_ONLINE, "On"));
			if (jsonCategoria != null && !isOnline) {
				ObjectMapper om = new ObjectMapper();
				categoria = om.readValue(jsonCategoria, Categoria.class);
			} else
				categoria = getCategoria(idCategoria);
			
			callback.showCategoria(categoria);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches one gruppo and then its schede, mapping only id, title, description, icon and indice
	 * for each scheda.
	 */
	public Gruppo getGruppo(String idGruppo) throws Exception {
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Gruppo");
		query.putFilter("idGruppo", idGruppo);
		MinervaObject object = client.getObject(query).getObject();
		Gruppo gruppo = new Gruppo();
		gruppo.setIdGruppo((String) object.get("idGruppo"));
		gruppo.setTitolo((String) object.get("titolo"));
		gruppo.setQrCode((String) object.get("qrCode"));
		gruppo.setIdCategoria((String) object.get("idCategoria"));
		
		query = new MinervaQuery("Scheda");
		query.putFilter("idGruppo", gruppo.getIdGruppo());
		List<Scheda> schede = new LinkedList<Scheda>();
		List<MinervaObject> oggetti = client.getObjects(query).getObjects();
		for (MinervaObject o : oggetti) {
			Scheda scheda = new Scheda();
			scheda.setIdScheda((String) o.get("idScheda"));
			scheda.setTitolo((String) o.get("titolo"));
			scheda.setDescrizione((String) o.get("descrizione"));
			scheda.setIcona((String) o.get("icona"));
			// the order below needs each one's indice
			try {
				scheda.setIndice(Integer.parseInt(o.get("indice").toString()));
			} catch (Exception e) {
				scheda.setIndice(1);
			}
			schede.add(scheda);
		}
		schede = Utils.ordinaPerIndice(schede);
		gruppo.setSchede(schede);
		
		return gruppo;
	}

	/**
	 * Fetches one categoria and then its gruppi, which keep the backend order and carry no icon.
	 */
	public Categoria getCategoria(String idCategoria) throws Exception {
		MinervaClient client = MinervaClient.getIstance();
		MinervaQuery query = new MinervaQuery("Categoria");
		query.putFilter("idCategoria", idCategoria);
		MinervaObject object = client.getObject(query).getObject();
		Categoria categoria = new Categoria();
		categoria.setIdCategoria((String) object.get("idCategoria"));
		categoria.setTitolo((String) object.get("titolo"));
		categoria.setQrCode((String) object.get("qrCode"));
		
		query = new MinervaQuery("Gruppo");
		query.putFilter("idCategoria", categoria.getIdCategoria());
		List<Gruppo> gruppi = new LinkedList<Gruppo>();
		List<MinervaObject> oggetti = client.getObjects(query).getObjects();
		for (MinervaObject o : oggetti) {
			Gruppo gruppo = new Gruppo();
			gruppo.setIdGruppo((String) o.get("idGruppo"));
			gruppo.setTitolo((String) o.get("titolo"));
			gruppo.setIdCategoria((String)o.get("idCategoria"));
			gruppo.setQrCode((String) o.get("qrCode"));
			gruppi.add(gruppo);
		}

		categoria.setGruppi(gruppi);
		
		return categoria;
	}
	
	/**
	 * Needs the Impostazioni constructor.
	 */
	@JavascriptInterface
	public void scaricaContenuti() {
		settingCallback.avviaDownloadContenuti();
	}	
	
	@JavascriptInterface
	public void startRadar() {
		try {
			// With location off, the call only offers the location settings screen, and the radar
			// is not opened, so the page must call again afterwards. A missing setting is printed
			// and nothing is shown.
			int off = Settings.Secure.getInt(
					callback.getContentResolver(),
					Settings.Secure.LOCATION_MODE);
			
			if (off == Settings.Secure.LOCATION_MODE_OFF) {
				UIHelper uiHelper = new UIHelper(callback);
				uiHelper.showConfirmDialog("Per proseguire è necessario abilitare le funzioni di localizzazione. Vuoi abilitarle?", new ConfirmCallback() {
					@Override
					public void accepted() {
						Intent onGPS = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						callback.startActivity(onGPS);
					}
				});
				
				
			} else 
				callback.showRadar();
			
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Location is checked before Bluetooth, so with both off only the location dialog appears.
	 * Accepting a dialog only opens the matching system screen, and the beacon radar opens on a
	 * later call once both are on.
	 */
	@JavascriptInterface
	public void startRadarBeacon() {
		try {
			int off = Settings.Secure.getInt(
					callback.getContentResolver(),
					Settings.Secure.LOCATION_MODE);
			boolean blueEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
			
			if (off == Settings.Secure.LOCATION_MODE_OFF) {
				UIHelper uiHelper = new UIHelper(callback);
				uiHelper.showConfirmDialog("Per proseguire è necessario abilitare le funzioni di localizzazione. Vuoi abilitarle?", new ConfirmCallback() {
					@Override
					public void accepted() {
						Intent onGPS = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						callback.startActivity(onGPS);
					}
				});
				
				
			} else if (!blueEnabled) {
				UIHelper uiHelper = new UIHelper(callback);
				uiHelper.showConfirmDialog("Per proseguire è necessario abilitare il bluethoot. Vuoi abilitarlo?", new ConfirmCallback() {
					@Override
					public void accepted() {
						Intent onBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						callback.startActivity(onBT);
					}
				});
				
			} else
				callback.showRadarBeacon();
			
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Forwards to Main and needs the Main constructor.
	 */
	@JavascriptInterface
	public void startSetting() {
		callback.showSetting();
	}
	
	/**
	 * CLEAR_TOP removes any activities above an existing Main in the task and brings that Main
	 * forward instead of stacking a new one.
	 */
	@JavascriptInterface
	public void startHomeFromSetting() {
		Intent intent = new Intent(settingCallback, Main.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		settingCallback.startActivity( intent );
	}
	
	
	/**
	 * Stores the trimmed mode, e.g. " Off " is saved as "Off". Switching to "Off" also asks
	 * Impostazioni, on a new thread, to offer a content download. That path needs the Impostazioni
	 * constructor even though the preferences may come from another context.
	 */
	@JavascriptInterface
	public void cambiaModalita(String modalita) {
		SharedPreferences settings = null;
		if (callback != null)
			settings = PreferenceManager.getDefaultSharedPreferences(callback);
		else if (settingCallback != null)
			settings = PreferenceManager.getDefaultSharedPreferences(settingCallback);
		else
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(MODALITA_ONLINE);
		editor.putString(MODALITA_ONLINE, modalita.trim());
		editor.commit();
		if ("Off".equals(modalita.trim())) {
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							settingCallback.chiediDownloadContenuti();
						}
					}
			).start();
		}
	}
}
