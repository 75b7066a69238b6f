/*
 * Settings activity that shows a bundled HTML page in a WebView and exposes a VisitInterface to
 * its JavaScript as "visit". When the page finishes loading, it pushes the stored online-mode
 * value into the page's setModalita function. Both download entry points ask the user first and
 * then run scaricaContenuti. That method fetches the lists of schede, gruppi and categorie and
 * then each item, writing each one as JSON into the default SharedPreferences. It then reports
 * success or error on the UI thread.
 */
package com.drake.visit4you;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drake.visit4you.model.Categoria;
import com.drake.visit4you.model.Gruppo;
import com.drake.visit4you.model.Scheda;
import com.drake.visit4you.utils.ConfirmCallback;
import com.drake.visit4you.utils.UIHelper;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class Impostazioni extends Activity {

	private WebView webView;
	private VisitInterface visitInterface;
	private UIHelper uiHelper;
	/**
	 * Default shared preferences; init reads the online mode from them, and the download writes
	 * the JSON cache into them.
	 */
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		init();
	}

	private void init() {
		webView = findViewById(R.id.webViewSetting);
		visitInterface = new VisitInterface(this);
		uiHelper = new UIHelper(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/impostazioni.html");
		// Removing first leaves a single binding under "visit" even if init runs again on the same
		// WebView.
		webView.removeJavascriptInterface("visit");
		webView.addJavascriptInterface(visitInterface, "visit");

		// Read once here, defaulting to "On" when nothing is stored; it must be final so the
		// anonymous client below can use it.
		final String stato = settings.getString(VisitInterface.MODALITA_ONLINE, "On");
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The value is placed inside single quotes in the script, and this runs after
				// every page load finished in this WebView.
				view.loadUrl("javascript:setModalita('"+stato+"');");
			}
		});
	}

	/**
	 * Nothing is downloaded unless the user accepts the dialog.
	 */
	public void avviaDownloadContenuti() {
		String message = "Questa funzione ti permette di scaricare tutti i contenuti in locale (ti sconsigliamo di proseguire con una connessione dati 3G) cosi da poterli visulizzare anche senza una connessione internet. Vuoi procedere al download?";
		uiHelper.showConfirmDialog(message, new ConfirmCallback() {
			@Override
			public void accepted() {
				scaricaContenuti();
			}
		});
		
	}
	
	/**
	 * The loading dialog opens on the calling thread; fetching runs on a new thread, and the
	 * dialogs are touched again only through runOnUiThread.
	 */
	private void scaricaContenuti() {
		uiHelper.showLoadingDialog("Download dei contenuti in corso...");
		(new Thread(new Runnable() {
			public void run() {
				try {
					SharedPreferences.Editor editor = settings.edit();
					ObjectMapper mapper = new ObjectMapper();
					List<Scheda> schede = visitInterface.getSchede();
					String cache = mapper.writeValueAsString(schede);
					// Each key is removed, replaced and committed at once, so lists saved earlier
					// stay stored even if a later fetch throws.
					editor.remove(VisitInterface.SCHEDE_HOME);
					editor.putString(VisitInterface.SCHEDE_HOME, cache);
					editor.commit();
					List<Gruppo> gruppi = visitInterface.getGruppi();
					cache = mapper.writeValueAsString(gruppi);
					editor.remove(VisitInterface.GRUPPI_HOME);
					editor.putString(VisitInterface.GRUPPI_HOME, cache);
					editor.commit();
					List<Categoria> categorie = visitInterface.getCategorie();
					cache = mapper.writeValueAsString(categorie);
					editor.remove(VisitInterface.CATEGORIE_HOME);
					editor.putString(VisitInterface.CATEGORIE_HOME, cache);
					editor.commit();
					// Each item is fetched again by id and stored under its prefix plus the
					// fetched id; for example, id 7 gives SCHEDA_PREFIX followed by "7".
					for (Scheda scheda : schede) {
						Scheda tmp = visitInterface.getScheda(scheda
								.getIdScheda());
						cache = mapper.writeValueAsString(tmp);
						editor.remove(VisitInterface.SCHEDA_PREFIX + tmp.getIdScheda());
						editor.putString(VisitInterface.SCHEDA_PREFIX + tmp.getIdScheda(), cache);
						editor.commit();
					}
					for (Gruppo gruppo : gruppi) {
						Gruppo tmp = visitInterface.getGruppo(gruppo
								.getIdGruppo());
						cache = mapper.writeValueAsString(tmp);
						editor.remove(VisitInterface.GRUPPO_PREFIX + tmp.getIdGruppo());
						editor.putString(VisitInterface.GRUPPO_PREFIX + tmp.getIdGruppo(), cache);
						editor.commit();
						// Schede reached through groups and categories are fetched again and
						// overwrite the same SCHEDA_PREFIX keys.
						for (Scheda scheda : tmp.getSchede()) {
							Scheda tmp2 = visitInterface.getScheda(scheda
									.getIdScheda());
							cache = mapper.writeValueAsString(tmp2);
							editor.remove(VisitInterface.SCHEDA_PREFIX + tmp2.getIdScheda());
							editor.putString(VisitInterface.SCHEDA_PREFIX + tmp2.getIdScheda(), cache);
							editor.commit();
						}
					}
					// Categories go two levels deep: each category's groups and their schede are
					// fetched again, overwriting the GRUPPO_PREFIX and SCHEDA_PREFIX keys written
					// above.
					for (Categoria categoria : categorie) {
						Categoria tmp = visitInterface
								.getCategoria(categoria.getIdCategoria());
						cache = mapper.writeValueAsString(tmp);
						editor.remove(VisitInterface.CATEGORIA_PREFIX + tmp.getIdCategoria());
						editor.putString(
								VisitInterface.CATEGORIA_PREFIX + tmp.getIdCategoria(), cache);
						editor.commit();
						for (Gruppo gruppo : tmp.getGruppi()) {
							Gruppo tmp2 = visitInterface.getGruppo(gruppo
									.getIdGruppo());
							cache = mapper.writeValueAsString(tmp2);
							editor.remove(VisitInterface.GRUPPO_PREFIX + tmp2.getIdGruppo());
							editor.putString(VisitInterface.GRUPPO_PREFIX + tmp2.getIdGruppo(), cache);
							editor.commit();
							for (Scheda scheda : tmp2.getSchede()) {
								Scheda tmp3 = visitInterface.getScheda(scheda
										.getIdScheda());
								cache = mapper.writeValueAsString(tmp3);
								editor.remove(VisitInterface.SCHEDA_PREFIX + tmp3.getIdScheda());
								editor.putString(VisitInterface.SCHEDA_PREFIX + tmp3.getIdScheda(), cache);
								editor.commit();
							}
						}
					}
					// Reached only if every fetch and write succeeded.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
								uiHelper.dismissLoadingDialog();
								uiHelper.showMessageDialog("Download completato con successo.", null);
							}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							uiHelper.dismissLoadingDialog();
							uiHelper.showErrorDialog("Si è verificato un errore durante il download");
						}
					});
				}
				
			}
		}))
		.start();
	}

	public void chiediDownloadContenuti() {
		// Posted to the UI thread so the dialog is built there, whatever thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = "Vuoi scaricare i nuovi contenuti sul tuo dispositivo? (ti sconsigliamo di proseguire con una connessione dati 3G)";
				uiHelper.showConfirmDialog(message, new ConfirmCallback() {
					@Override
					public void accepted() {
						scaricaContenuti();
					}
				});
			}
		});
	}
}
