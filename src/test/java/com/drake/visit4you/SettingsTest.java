/*
 * Robolectric tests of the Impostazioni screen: opening it from Main's options menu and from the
 * page's startSetting call, and pushing the stored mode into its WebView once the page has loaded.
 * They also cover switching to "Off", which stores the preference, asks for confirmation in a
 * dialog and downloads every content so that it opens with the data server stopped, and the home
 * link back to Main. openSettings builds the activity and takes the "visit" JavaScript interface
 * from its WebView, so tests call it as the page would. dialogMessage and acceptDialog read and
 * answer the newest AlertDialog.
 */
package com.drake.visit4you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, the mode switch, the offline download and the way back. */
public class SettingsTest extends AppTestSupport {

	private Impostazioni settings;
	private WebView settingsView;

	/**
	 * Fills settings and settingsView as a side effect, so the assertions on them must run after
	 * this call.
	 */
	private VisitInterface openSettings() {
		settings = Robolectric.buildActivity(Impostazioni.class).setup().get();
		settingsView = settings.findViewById(R.id.webViewSetting);
		waitForClient();
		return (VisitInterface) shadowOf(settingsView).getJavascriptInterface("visit");
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" while no dialog exists or the newest one is dismissed, so the waitFor
		// conditions stay false instead of throwing until the dialog shows.
		return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
	}

	static void acceptDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuItemAndPageLinkOpenSettingsShowingTheMode() {
		startMain(new Intent());
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.impostazioni)));
		assertEquals(Impostazioni.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		visit.startSetting();
		// getNextStartedActivity removes the intent it returns, so this assertion sees the intent
		// from startSetting and not the one left by the menu item.
		assertEquals(Impostazioni.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// commit writes synchronously, so the activity built next already reads "Off".
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString(VisitInterface.MODALITA_ONLINE, "Off").commit();
		openSettings();
		assertEquals("file:///android_asset/impostazioni.html", shadowOf(settingsView).getLastLoadedUrl());
		// The page callback is fired by hand, because Robolectric's shadow WebView records loads
		// without running pages; the last URL then holds the script call carrying the stored mode.
		shadowOf(settingsView).getWebViewClient().onPageFinished(settingsView, "file:///android_asset/impostazioni.html");
		assertEquals("javascript:setModalita('Off');", shadowOf(settingsView).getLastLoadedUrl());
	}

	@Test
	public void switchingOffDownloadsEverythingForOfflineUse() {
		VisitInterface settingsVisit = openSettings();
		settingsVisit.cambiaModalita("Off");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("Off", prefs.getString(VisitInterface.MODALITA_ONLINE, null));
		// The prompt comes asynchronously after cambiaModalita, so the test polls for it before
		// pressing the positive button.
		waitFor(() -> dialogMessage().startsWith("Vuoi scaricare"));
		acceptDialog();
		waitFor(() -> dialogMessage().equals("Download completato con successo."));
		for (String key : new String[] { "schedeHome", "gruppiHome", "categorieHome", "scheda_SCHEDA_1", "scheda_SCHEDA_3",
				"scheda_SCHEDA_5", "gruppo_GRUPPO_1", "gruppo_GRUPPO_2", "categoria_CATEGORIA_1" }) {
			assertNotNull(key, prefs.getString(key, null));
		}

		// with the data server gone, the contents open from the copy
		server.stop();
		startMain(new Intent());
		visit.startHome();
		assertTrue(waitForPage("loadScheda").contains("loadCategoria('CATEGORIA_2')"));
		visit.startCategoria("CATEGORIA_1");
		waitForPage("<h1>Musei</h1>");
		visit.startGruppo("GRUPPO_1");
		waitForPage("<h1>Musei civici</h1>");
		visit.startScheda("SCHEDA_1");
		assertTrue(waitForPage("<h1>Torre civica</h1>").contains("Guida della torre"));
	}

	@Test
	public void homeLinkReturnsToMain() {
		openSettings().startHomeFromSetting();
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(Main.class.getName(), home.getComponent().getClassName());
		// The flag is tested as one bit of the mask, since other flags may be set alongside it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
