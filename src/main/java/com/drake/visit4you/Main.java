/*
 * Runs the app's whole interface inside one WebView. It reads HTML templates from assets, fills
 * placeholders such as _#__#_CONTENT_#__#_ with markup built from Categoria, Gruppo and Scheda
 * objects, and loads the result with the asset folder as base URL, so relative image, script and
 * mappa.html paths resolve. Pages call into Java through VisitInterface, bound to JavaScript as
 * "visit", and Java calls page functions through javascript: URLs. showScheda stores the current
 * card and its PDF in fields that play and showPdf read later, so it must run before them. Radar
 * views list cards by GPS distance, place them on a map, or add them as nearby beacons are
 * reported.
 */
package com.drake.visit4you;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drake.visit4you.context.LocatorTread;
import com.drake.visit4you.model.AvatarAudio;
import com.drake.visit4you.model.Categoria;
import com.drake.visit4you.model.Gruppo;
import com.drake.visit4you.model.Scheda;
import com.drake.visit4you.model.TraduzioneScheda;
import com.drake.visit4you.utils.UIHelper;
import com.drake.visit4you.utils.Utils;
import com.drake.visit4you.utils.beacon.BeaconManager;
import com.drake.visit4you.utils.beacon.IBeacon;
import com.drake.visit4you.utils.beacon.IBeaconListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Listens for location changes only for the online radar, which registers it; each update
 * recenters the radar map.
 */
public class Main extends Activity implements LocationListener {

	private WebView webView;
	private TextToSpeech speech;
	/**
	 * Bridge object bound to the page as "visit"; it is bound again after every page load.
	 */
	private VisitInterface visitInterface;
	private UIHelper uiHelper;
	/**
	 * Card last passed to showScheda; play reads its avatars and translations from here.
	 */
	private Scheda tempScheda;
	/**
	 * Player for avatar audio. play releases and replaces it each time, stop, onPause and
	 * onBackPressed only stop it, and onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Cards already added during the current beacon scan; showRadarBeacon resets it so each card
	 * appears once per scan.
	 */
	private List<Scheda> tmpSchedeBeacon;
	/**
	 * Base64 text of the current card's PDF, set by showScheda and decoded by showPdf.
	 */
	private String pdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Subscribes this device to a Firebase Cloud Messaging topic, so messages sent to that
		// topic reach it.
		FirebaseMessaging.getInstance().subscribeToTopic("canale_15"); 
		
		webView = findViewById(R.id.webView);
		visitInterface = new VisitInterface(this);
		uiHelper = new UIHelper(this);

		// Cache and history are cleared first, so the start page is built fresh from the bundled
		// assets.
		webView.clearCache(true);
		webView.clearHistory();
		webView.reload();
		webView.getSettings().setJavaScriptEnabled(true);
		// Removing before adding keeps a single "visit" binding; every later page load repeats
		// this same pair.
		webView.removeJavascriptInterface("visit");
		webView.addJavascriptInterface(visitInterface, "visit");
		webView.setWebChromeClient(new ChromeClient());

		try {
			InputStream is;

			is = getAssets().open("index.html");

			// The whole asset is read into one buffer sized by available(), then decoded with the
			// platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String str = new String(buffer);

			// A card id passed under "SCHEDA" in the launching intent is written into the
			// placeholder so index.html can open that card; a missing or blank value leaves the
			// placeholder as it is.
			String scheda = getIntent().getStringExtra("SCHEDA");
			if (scheda != null && !"".equals(scheda.trim())) {
				str = str.replace("_#__#_SCHEDA_#__#_", scheda);
			}

			webView.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "UTF-8", null);
		} catch (Exception e) {
			// If reading or filling the template fails, the plain index.html is loaded with its
			// placeholder unfilled.
			webView.loadUrl("file:///android_asset/index.html");
		}
		// TextToSpeech starts asynchronously; the device locale is applied only when the callback
		// reports no error, and play sets the language again for each request.
		speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				if (status != TextToSpeech.ERROR) {
					Locale current = getResources().getConfiguration().locale;
					speech.setLanguage(current);
				}
			}
		});
	}

	/**
	 * Metodo che genera la home
	 */
	public void startHome() {
		// WebView calls must run on the UI thread, and this method can be reached from bridge
		// threads, so the load is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("file:///android_asset/home.html");
				webView.removeJavascriptInterface("visit");
				webView.addJavascriptInterface(visitInterface, "visit");
			}
		});
		
	}

	/**
	 * Builds the home list on a worker thread: one inset listview per category, then one per
	 * group, then one per card, each linking to the matching page loader with its id.
	 */
	public void startHome(final List<Categoria> categorie, final List<Gruppo> gruppi, final List<Scheda> schede) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is;
					is = getAssets().open("templateHome.html");

					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String str = new String(buffer);

					StringBuffer content = new StringBuffer();

					for (Categoria categoria : categorie) {
						content.append("<ul data-role=\"listview\" data-inset=\"true\" data-divider-theme=\"a\" >");

						content.append("<li>");
						content.append("<a href=\"javascript:loadCategoria('" + categoria.getIdCategoria() + "');\">");
						content.append("<h2>" + categoria.getTitolo() + "</h2>");
						content.append("<p>");
						content.append("");
						content.append("</p>");
						content.append("</a>");
						content.append("</li>");

						content.append("</ul>");
					}

					for (Gruppo gruppo : gruppi) {
						content.append("<ul data-role=\"listview\" data-inset=\"true\" data-divider-theme=\"a\" >");

						content.append("<li>");
						content.append("<a href=\"javascript:loadGruppo('" + gruppo.getIdGruppo() + "');\">");
						content.append("<h2>" + gruppo.getTitolo() + "</h2>");
						content.append("<p>");
						content.append("");
						content.append("</p>");
						content.append("</a>");
						content.append("</li>");

						content.append("</ul>");
					}

					for (Scheda scheda : schede) {
						content.append("<ul data-role=\"listview\" data-inset=\"true\" data-divider-theme=\"a\" >");

						content.append("<li>");
						content.append("<a href=\"javascript:loadScheda('" + scheda.getIdScheda() + "');\">");
						// Icons are expected as base64 JPEG and are inlined as data URIs.
						content.append("<img src=\"data:image/jpeg;base64," + scheda.getIcona() + "\">");
						content.append("<h2>" + scheda.getTitolo() + "</h2>");
						content.append("<p>");
						// Descriptions longer than 60 characters are cut. A 75-character text
						// shows its first 59 characters plus " ...", and a 60-character text shows
						// in full.
						if(scheda.getDescrizione().length() > 60){
							content.append(scheda.getDescrizione().substring(0, 59) + " ...");
						}else{
							content.append(scheda.getDescrizione());
						}
						
						content.append("</p>");
						content.append("</a>");
						content.append("</li>");

						content.append("</ul>");
					}

					// String.replace swaps every occurrence of the placeholder, not just the
					// first.
					final String result = str.replace("_#__#_CONTENT_#__#_", content.toString());

					// Only the finished page load is posted to the UI thread; the template work
					// stays on the worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							webView.getSettings().setJavaScriptEnabled(true);
							webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
							webView.removeJavascriptInterface("visit");
							webView.addJavascriptInterface(visitInterface, "visit");
						}
					});
				} catch (Exception e) {
					// Any failure, such as a missing asset or a null list, is only printed, and
					// the current page stays shown.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Metodo per lo scan con la fotocamera
	 */
	public void startQrScan() {
		// setPackage limits the scan intent to this app's own package. The result comes back in
		// onActivityResult with request code 0, and both QR and product codes are accepted.
		try {
			String packageString = "com.drake.visit4you";
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage(packageString);
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
			startActivityForResult(intent, 0);

		} catch (Exception e) {
			e.printStackTrace();
			// If no activity handles the intent, the exception is shown in a toast.
			Toast.makeText(getApplicationContext(), "ERROR:" + e, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the caller's thread: it reads the template and builds the card page there and posts
	 * only the final load to the UI thread.
	 */
	public void showScheda(final Scheda scheda, final String nomePdf, final String pdf) {
		try {
			// These fields are set first because the page's audio and PDF buttons call back into
			// play and showPdf, which read them.
			tempScheda = scheda;
			this.pdf = pdf;
			InputStream is;
			is = getAssets().open("templateScheda.html");

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String str = new String(buffer);

			str = str.replace("_#__#_TITLE_#__#_", scheda.getTitolo());

			StringBuffer content = new StringBuffer();
			content.append("<div>");
			// The first loop builds the row of language flags. The second builds one description
			// block per language, with the language code as its id, so showLang(code) in the page
			// can switch blocks; icon and voice ids use that code as a suffix.
			for(TraduzioneScheda trad : scheda.getTraduzioni()){
				content.append("<img src=\"img/"+trad.getLang()+".png\" style=\"padding-right: 30px;\" onclick=\"javascript:showLang('"+trad.getLang()+"')\">");
			}
			content.append("</div>");
			for(TraduzioneScheda trad : scheda.getTraduzioni()){
				content.append("<div id=\""+trad.getLang()+"\" align=\"left\" class=\"lingueDesc\" style=\"display: block;\">");
				content.append("<img class=\"circonda\" id=\"icona_"+trad.getLang()+"\" src=\"data:image/jpeg;base64," + scheda.getIcona() + "\" width=\"40%\">");
				content.append(trad.getDescrizione());
				content.append("<br/>");
				content.append("<br/>");
				content.append("<div align=\"center\" id=\"voce_"+trad.getLang()+"\"></div>");
				content.append("</div>");
			}

			// Contatti informazioni
			if(!"".equals(scheda.getContatti())){
				content.append("<b>Contatti</b>");
				content.append("<br/>");
				content.append(scheda.getContatti());
				content.append("<br/>");
			}
			if(!"".equals(scheda.getSito())){
				content.append("<br/>");
				content.append("<button onclick=\"javascript:window.open('"+scheda.getSito()+"');\" data-icon=\"info\" data-theme=\"a\">Visita il sito web</button>");
			}
			
			// The PDF name becomes the button label; the page's viewPdf handler leads to showPdf.
			if(nomePdf != null && !"".equals(nomePdf)){
				content.append("<br/>");
				content.append("<button onclick=\"javascript:viewPdf();\" data-icon=\"info\" data-theme=\"a\">"+nomePdf+"</button>");
			}
			

			// Foto e relative descrizioni
			if (scheda.getImmagini().size() > 0) {
				if (!"".equals(scheda.getSito().trim())) {
					content.append("<br/>");
				}
				content.append("<a href=\"javascript:foto();\" data-icon=\"camera\" data-role=\"button\" data-theme=\"a\">Foto gallery</a>");
				StringBuffer fotoContent = new StringBuffer();
				for (int i = 0; i < scheda.getImmagini().size(); i++) {
					fotoContent.append("<img src=\"data:image/jpeg;base64," + scheda.getImmagini().get(i).getStringBase() + "\" data-plugin-slide-caption=\"" + scheda.getImmagini().get(i).getDescrizione() + "\"/>");
				}
				str = str.replace("_#__#_FOTO_CONTENT_#__#_", fotoContent.toString());
			} else {
				str = str.replace("_#__#_FOTO_CONTENT_#__#_", "");
			}

			// Youtube
			boolean haConnessione = Utils.isNetworkAvailable(this);
			if (haConnessione && !"".equals(scheda.getYoutube().trim())) {
				content.append("<br/>");
				content.append("<div>");
				content.append("<iframe width=\"100%\" style=\"min-height: 350px;\" src=\"https://www.youtube.com/embed/" + scheda.getYoutube() + "\" frameborder=\"0\"  allowfullscreen=\"yes\"></iframe>");
				content.append("</div>");
			}
			// The second video is optional, so it is checked for null before trimming.
			if (haConnessione && scheda.getYoutube2() != null && !"".equals(scheda.getYoutube2().trim())) {
				content.append("<br/>");
				content.append("<div>");
				content.append("<iframe width=\"100%\" style=\"min-height: 350px;\" src=\"https://www.youtube.com/embed/" + scheda.getYoutube2() + "\" frameborder=\"0\"  allowfullscreen=\"yes\"></iframe>");
				content.append("</div>");
			}

			// Mappe
			if (haConnessione && scheda.isMostraMappa()) {
				content.append("<br/>");
				// The map iframe loads the local mappa.html and passes the card's coordinates in
				// the query string.
				content.append("<iframe src=\"mappa.html?lat=" + scheda.getLat() + "&lng=" + scheda.getLng() + "\" style=\"border:none;width: 100%;height: 350px;\" ></iframe>");
			}

			str = str.replace("_#__#_CONTENT_#__#_", content.toString());

			// The back link returns to the card's group when it has one, and to the home page
			// otherwise.
			if(scheda.getIdGruppo() != null && !"".equals(scheda.getIdGruppo().trim())){
				String indietro = "<a href=\"javascript:loadGruppo('" + scheda.getIdGruppo() + "');\" data-icon=\"back\">Indietro</a>";
				str = str.replace("_#__#_INDIETRO_#__#_", indietro);
			}else{
				String indietro = "<a href=\"javascript:loadHome();\" data-icon=\"back\">Indietro</a>";
				str = str.replace("_#__#_INDIETRO_#__#_", indietro);
			}
			
			System.out.println(str);
			final String result=str;
			runOnUiThread(new Runnable() {
				public void run() {
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
					webView.removeJavascriptInterface("visit");
					webView.addJavascriptInterface(visitInterface, "visit");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a group page. The back link goes to the parent category if one is set, otherwise
	 * home, and the body has one list entry per card in the group.
	 */
	public void showGruppo(Gruppo gruppo){
		try {
			InputStream is;
			is = getAssets().open("templateGruppo.html");

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String str = new String(buffer);
			
			String back = "<a href=\"javascript:loadHome();\" data-icon=\"back\">Indietro</a>";  
			if(gruppo.getIdCategoria() != null && !"".equals(gruppo.getIdCategoria())){
				back = "<a href=\"javascript:loadCategoria('" + gruppo.getIdCategoria() + "');\" data-icon=\"back\">Indietro</a>";
			}
			str = str.replace("_#__#_BACK_#__#_",back);
			
			str = str.replace("_#__#_TITLE_#__#_", gruppo.getTitolo());
			
			StringBuffer content = new StringBuffer();

			for (Scheda scheda : gruppo.getSchede()) {
				content.append("<ul data-role=\"listview\" data-inset=\"true\" data-divider-theme=\"a\" >");
				content.append("<li>");
				content.append("<a href=\"javascript:loadScheda('" + scheda.getIdScheda() + "');\">");
				// The icon is optional here; a card without one is listed with title and text
				// only.
				if(scheda.getIcona() != null){
					content.append("<img src=\"data:image/jpeg;base64," + scheda.getIcona() + "\">");
				}
				content.append("<h2>" + scheda.getTitolo() + "</h2>");
				content.append("<p>");
				if(scheda.getDescrizione().length() > 60){
					content.append(scheda.getDescrizione().substring(0, 59) + " ...");
				}else{
					content.append(scheda.getDescrizione());
				}
				
				content.append("</p>");
				content.append("</a>");
				content.append("</li>");
				content.append("</ul>");
			}
			final String result = str.replace("_#__#_CONTENT_#__#_", content.toString());

			runOnUiThread(new Runnable() {
				public void run() {
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
					webView.removeJavascriptInterface("visit");
					webView.addJavascriptInterface(visitInterface, "visit");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists a category's groups, each linking to loadGruppo with its id.
	 */
	public void showCategoria(Categoria categoria) {
		try {
			InputStream is;
			is = getAssets().open("templateCategoria.html");

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String str = new String(buffer);

			str = str.replace("_#__#_TITLE_#__#_", categoria.getTitolo());

			StringBuffer content = new StringBuffer();
			
			for (Gruppo gruppo : categoria.getGruppi()) {
				content.append("<ul data-role=\"listview\" data-inset=\"true\" data-divider-theme=\"a\" >");

				content.append("<li>");
				content.append("<a href=\"javascript:loadGruppo('" + gruppo.getIdGruppo() + "');\">");
				content.append("<h2>" + gruppo.getTitolo() + "</h2>");
				content.append("<p>");
				content.append("");
				content.append("</p>");
				content.append("</a>");
				content.append("</li>");

				content.append("</ul>");
			}

			final String result = str.replace("_#__#_CONTENT_#__#_", content.toString());

			runOnUiThread(new Runnable() {
				public void run() {
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
					webView.removeJavascriptInterface("visit");
					webView.addJavascriptInterface(visitInterface, "visit");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// Request code 0 is the one startQrScan uses; cancelled scans are ignored.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				new Thread(new Runnable() {
					public void run() {
						String codice = intent.getStringExtra("SCAN_RESULT");
						System.out.println(codice);
						// Everything from the first "SCHEDA_" onward becomes the id, so
						// "abc/SCHEDA_12" gives "SCHEDA_12". Cards are checked before groups, so
						// text containing both opens the card, and text containing neither is
						// ignored.
						if (codice.contains("SCHEDA_")) {
							codice = codice.substring(codice.indexOf("SCHEDA_"));
							visitInterface.loadScheda(codice);
						} else if (codice.contains("GRUPPO_")) {
							codice = codice.substring(codice.indexOf("GRUPPO_"));
							visitInterface.loadGruppo(codice);
						}
					}
				}).start();
			}
		}
	}

	public void play(String lang) {
		try{
			// Any current audio or speech is stopped first so only one plays at a time; errors
			// while stopping are ignored.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			if (speech != null && speech.isSpeaking()) {
				speech.stop();
			}
		}catch(Exception ex){
		}
		
		try {
			AvatarAudio avatar = null;
			// The loop does not break, so the last avatar whose language matches
			// case-insensitively and whose audio is non-empty wins.
			for (AvatarAudio av : tempScheda.getAvatar()) {
				if (av.getLang().equalsIgnoreCase(lang) && av.getStringBase() != null && !"".equals(av.getStringBase())) {
					avatar = av;
				}
			}

			if (avatar != null) {
				File outputDir = getCacheDir();
				File temp;
				
				// one file, written again at each play, so the cache does not grow
				temp = new File(outputDir, "audio.wav");
				if(!temp.exists()){
					temp.createNewFile();
				}
				// FileOutputStream truncates the file, so the decoded bytes fully replace the
				// previous clip.
				byte[] decoded = Base64.decode(avatar.getStringBase(), Base64.DEFAULT);

				FileOutputStream fos = new FileOutputStream(temp);
				fos.write(decoded);
				fos.close();
				
				// The old player is released before it is replaced, which frees its native
				// resources.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				Uri uri = Uri.parse(temp.getAbsolutePath());
				mediaPlayer.setDataSource(this, uri);
				// prepare() is synchronous, so start() can follow immediately.
				mediaPlayer.prepare();
				mediaPlayer.start();

			} else {
				// Without an avatar, the text of the translation whose code equals lang
				// (case-sensitive here) is spoken. QUEUE_FLUSH drops anything still queued.
				for (TraduzioneScheda tra : tempScheda.getTraduzioni()) {
					if (tra.getLang().equals(lang)) {
						Locale locale;
						// EN maps to US English, FR to France and DE to Germany; IT and every
						// other code use the device locale.
						if ("EN".equalsIgnoreCase(lang)) {
							locale = Locale.US;
						} else if ("FR".equalsIgnoreCase(lang)) {
							locale = Locale.FRANCE;
						} else if ("DE".equalsIgnoreCase(lang)) {
							locale = Locale.GERMANY;
						} else if ("IT".equalsIgnoreCase(lang)) {
							locale = getResources().getConfiguration().locale;
						} else {
							locale = getResources().getConfiguration().locale;
						}

						speech.setLanguage(locale);
						speech.speak(tra.getDescrizione(), TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// Stops both sources without releasing them; any error is ignored.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			if (speech != null && speech.isSpeaking()) {
				speech.stop();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * On a worker thread, decodes the stored PDF into document.pdf at the external storage root,
	 * overwriting any earlier file, then opens it with a viewer for application/pdf. The page's
	 * stopLoading() is called on success and on failure alike.
	 */
	public void showPdf() {
		new Thread(new Runnable() {
			public void run() {
				try {
					
					//creo il pdf
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/document.pdf");
					if(!file.exists()){
						file.createNewFile();
					}
					byte[] decoded = Base64.decode(pdf, Base64.DEFAULT);
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(decoded);
					fos.close();
				    
					//Passo all'intent
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:stopLoading();");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/document.pdf")), "application/pdf");
							// NO_HISTORY keeps the viewer out of the back stack once the user
							// leaves it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						}
					});
					
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:stopLoading();");
						}
					});
				}
			}
		}).start();
	}
	
	public void showRadar(){
		// Chooses the live map when a network is available and the distance list from the last
		// known position otherwise.
		if(Utils.isNetworkAvailable(this)){
			showRadarOnline();
		}else{
			showRadarOffLine();
		}
	}
	
	/**
	 * Loads the beacon page, then on a worker thread resets the found-card list, adds a listener,
	 * waits, scans for 8 seconds and stops.
	 */
	public void showRadarBeacon(){
		runOnUiThread(new Runnable() {
			public void run() {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("file:///android_asset/radarBeacon.html");
				webView.removeJavascriptInterface("visit");
				webView.addJavascriptInterface(visitInterface, "visit");
				webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {

					}
				});

				new Thread(new Runnable() {
					public void run() {
						try {
							tmpSchedeBeacon = new LinkedList<Scheda>();
							BeaconManager manager = BeaconManager.getIstance();
							manager.addListner(new IBeaconListener() {
								public void beaconDiscovered(IBeacon ibeacon, double distance) {
									try {
										// Builds the beacon key as uuid hex, minor and major
										// joined by "_", so uuid "AB", minor 2 and major 1 give
										// "AB_2_1". It is compared case-insensitively with each
										// cached card's ibeacon value.
										String uid = ibeacon.getUuidHexString() + "_" + ibeacon.getMinor() + "_" + ibeacon.getMajor();
										List<Scheda> schede = visitInterface.getAllCachedSchede();
										for (Scheda scheda : schede) {
											if (uid.equalsIgnoreCase(scheda.getIbeacon())) {
												// A card is added only once per scan even if its
												// beacon is reported again; the distance shown is
												// from the first report.
												if (!schedaBeaconPresente(scheda.getIdScheda())) {

													StringBuffer content = new StringBuffer();
													content.append("<li>");
													content.append("<a id=\"" + scheda.getIdScheda() + "\" onclick=\"javascript:loadScheda(this.id);\">");
													content.append("<img src=\"data:image/jpeg;base64," + scheda.getIcona() + "\">");
													content.append("<h2>" + scheda.getTitolo() + "</h2>");
													content.append("<p>");
													double distRaund = Utils.round(distance,2);
													content.append(distRaund+" metri");
													content.append("</p>");
													content.append("</a>");
													content.append("</li>");
													content.append("<br/>");
													tmpSchedeBeacon.add(scheda);
													
													// escaped for use inside a single-quoted JavaScript string
													final String schedaTmp = content.toString().replace("\\", "\\\\").replace("'", "\\'");
													runOnUiThread(new Runnable() {
														public void run() {
															webView.loadUrl("javascript:aggiungiScheda('" + schedaTmp + "');");
														}
													});
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

							// The 1.5-second pause gives the page time to load before
							// aggiungiScheda calls begin.
							Thread.sleep(1500);
							manager.start();
							Thread.sleep(8000);
							manager.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}
	
	/**
	 * Linear, case-insensitive search by id among the cards added in the current scan.
	 */
	private boolean schedaBeaconPresente(String idScheda) {
		for (Scheda scheda : tmpSchedeBeacon) {
			if (idScheda.equalsIgnoreCase(scheda.getIdScheda())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the position held by LocatorTread, computes distances in km for cards with a map, sorts
	 * them with Utils.ordinaPerDistanza, and renders them through the group template titled "Radar
	 * GPS".
	 */
	public void showRadarOffLine(){
		runOnUiThread(new Runnable() {
			public void run() {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("file:///android_asset/radar.html");
				webView.removeJavascriptInterface("visit");
				webView.addJavascriptInterface(visitInterface, "visit");
				webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
					}
				});
				
				new Thread(new Runnable() {
					public void run() {
						LocatorTread lt = LocatorTread.getIstance(Main.this);
						final double lat = lt.getLatitude();
						final double lng = lt.getLongitude();
						
						try {
							List<Scheda> schede = visitInterface.getAllCachedSchede();
							List<Scheda> schedeDist = new LinkedList<Scheda>();
							for (final Scheda scheda : schede) {
								if (scheda.isMostraMappa()) {
									double distance = Utils.distance(lat, lng, scheda.getLat(), scheda.getLng(),'K');
									// The distance is stored on the cached card object, so it
									// keeps the last value computed.
									scheda.setDistanza(distance);
									schedeDist.add(scheda);
								}
							}
							List<Scheda> schedeOrdinate= Utils.ordinaPerDistanza(schedeDist);
							
							InputStream is;
							is = getAssets().open("templateGruppo.html");

							int size = is.available();
							byte[] buffer = new byte[size];
							is.read(buffer);
							is.close();
							String str = new String(buffer);
							
							str = str.replace("_#__#_BACK_#__#_", "<a href=\"javascript:loadHome();\" data-icon=\"back\">Indietro</a>");
							str = str.replace("_#__#_TITLE_#__#_", "Radar GPS");
							
							StringBuffer content = new StringBuffer();

							for (Scheda scheda : schedeOrdinate) {
								content.append("<ul data-role=\"listview\" data-inset=\"true\" data-divider-theme=\"a\" >");
								content.append("<li>");
								content.append("<a href=\"javascript:loadScheda('" + scheda.getIdScheda() + "');\">");
								content.append("<img src=\"data:image/jpeg;base64," + scheda.getIcona() + "\">");
								content.append("<h2>" + scheda.getTitolo() + "</h2>");
								content.append("<p>");
								double distRaund = Utils.round(scheda.getDistanza(),2);
								content.append(distRaund+" Kilometri");
								content.append("</p>");
								content.append("</a>");
								content.append("</li>");
								content.append("</ul>");
							}
							final String result = str.replace("_#__#_CONTENT_#__#_", content.toString());

							runOnUiThread(new Runnable() {
								public void run() {
									webView.getSettings().setJavaScriptEnabled(true);
									webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
									webView.removeJavascriptInterface("visit");
									webView.addJavascriptInterface(visitInterface, "visit");
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Loads the map page, waits one second, registers for network location updates, then sends an
	 * addMarker call for each card that has a map.
	 */
	private void showRadarOnline() {
		runOnUiThread(new Runnable() {
			public void run() {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("file:///android_asset/radar.html");
				webView.removeJavascriptInterface("visit");
				webView.addJavascriptInterface(visitInterface, "visit");
				webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {

					}
				});

				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Registration is done on the UI thread, whose looper delivers the
						// location callbacks.
						runOnUiThread(new Runnable(){
							public void run() {
								LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						        // Without either location permission, no updates are requested,
						        // but markers are still added.
						        if (ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						            return;
						        }
						        // Zero minimum time and distance deliver every update; they are
						        // removed only in onDestroy.
						        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Main.this);
							}
						});
						
						try {
							List<Scheda> schede = visitInterface.getAllCachedSchede();
							for (Scheda scheda : schede) {
								if (scheda.isMostraMappa()) {
									final double lat = scheda.getLat();
									final double lng = scheda.getLng();
									// escaped for use inside a single-quoted JavaScript string
									final String titolo = scheda.getTitolo() == null ? null : scheda.getTitolo().replace("\\", "\\\\").replace("'", "\\'");
									final String idScheda = scheda.getIdScheda();

									runOnUiThread(new Runnable() {
										public void run() {
											// Coordinates and id are passed as quoted strings to
											// addMarker; the title was escaped beforehand.
											webView.loadUrl("javascript:addMarker('" + lat + "','" + lng + "', '" + titolo + "','" + idScheda + "');");
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView's history and state with the activity's state.
		super.onSaveInstanceState(outState);
		// Save the current state
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the state
		webView.restoreState(savedInstanceState);

		// Restored state does not include JavaScript bindings, so "visit" is bound again.
		webView.removeJavascriptInterface("visit");
		webView.addJavascriptInterface(visitInterface, "visit");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Audio is stopped after the default back handling, which may finish the activity.
		if (speech != null && speech.isSpeaking()) {
			speech.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Speech and the player are stopped while the activity is paused; nothing is released
		// here.
		if (speech != null && speech.isSpeaking()) {
			speech.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		if (speech != null) {
			speech.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.impostazioni, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the settings item is handled here; other items go to the default handling.
		if (id == R.id.impostazioni) {
			showSetting();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	 public void showSetting(){
		Intent intent = new Intent(this,Impostazioni.class);
		// CLEAR_TOP reuses a settings activity already in the stack and closes those above it;
		// NEW_TASK is added as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
		final double lat = location.getLatitude();
		final double lng = location.getLongitude();
		runOnUiThread(new Runnable() {
			public void run() {
				// Recenters the radar map by calling the page's setCenterRadar with the new
				// coordinates as strings.
				webView.loadUrl("javascript:setCenterRadar('" + lat + "','" + lng + "');");
			}
		});
		
	}

	/**
	 * Provider status changes are ignored; only position updates are used.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
