/*
 * Tests the contents pages that Main shows, by driving the visit bridge and reading the HTML last
 * given to the WebView. Each test starts Main and calls startHome, startCategoria, startGruppo or
 * startScheda with ids from the sample data. It then waits for a heading or link that only the
 * expected page holds, and checks that page's links, order and leftover placeholders.
 */
package com.drake.visit4you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.drake.visit4you.context.BlueService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start, the contents home, a category, a group and a scheda. */
public class ContentsTest extends AppTestSupport {

	@Test
	public void startWithSchedaExtraOpensThatScheda() {
		// A SCHEDA extra makes Main start BlueService and write the quoted id into index.html.
		startMain(new Intent().putExtra("SCHEDA", "SCHEDA_2"));
		assertEquals(BlueService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(page(webView).contains("\"SCHEDA_2\""));
		// index.html's script
		visit.startScheda("SCHEDA_2");
		// The scheda page opened at start has a way back to the home.
		assertTrue(waitForPage("<h1>Piazza dell'Orologio</h1>").contains("loadHome()"));
	}

	@Test
	public void homeListsOwnersCategoriesLooseGroupsAndSchedeByIndice() {
		startMain(new Intent());
		// index.html without a scheda goes on to home.html
		assertTrue(page(webView).contains("var scheda = \"_#__#_SCHEDA_#__#_\""));
		visit.startHome();
		// The home lists the categories and only the loose groups. GRUPPO_1 belongs to CATEGORIA_1
		// and SCHEDA_3 to GRUPPO_1, so neither appears, and neither does SCHEDA_90. Schede follow
		// their indice, with SCHEDA_2 before SCHEDA_1, and descriptions are cut off with an
		// ellipsis.
		String home = waitForPage("loadScheda");
		assertTrue(home.contains("loadCategoria('CATEGORIA_1')") && home.contains("loadCategoria('CATEGORIA_2')"));
		assertTrue(home.contains("loadGruppo('GRUPPO_2')"));
		assertFalse(home.contains("GRUPPO_1") || home.contains("SCHEDA_3") || home.contains("SCHEDA_90"));
		assertTrue(home.indexOf("SCHEDA_2") < home.indexOf("SCHEDA_1"));
		assertTrue(home.contains("dal XIII secolo ...</p>"));
	}

	@Test
	public void categoryListsItsGroupsAndGroupItsSchedeWithTheWayBack() {
		startMain(new Intent());
		visit.startCategoria("CATEGORIA_1");
		// A category lists only its own groups: GRUPPO_3 is not in CATEGORIA_1.
		String categoria = waitForPage("<h1>Musei</h1>");
		assertTrue(categoria.contains("loadGruppo('GRUPPO_1')"));
		assertFalse(categoria.contains("GRUPPO_3"));

		visit.startGruppo("GRUPPO_1");
		String gruppo = waitForPage("<h1>Musei civici</h1>");
		// A group inside a category links back to that category, and its schede are ordered with
		// SCHEDA_4 before SCHEDA_3.
		assertTrue(gruppo.contains("loadCategoria('CATEGORIA_1')"));
		assertTrue(gruppo.indexOf("SCHEDA_4") < gruppo.indexOf("SCHEDA_3"));

		visit.startGruppo("GRUPPO_2");
		// A group outside any category links back to the home.
		assertTrue(waitForPage("<h1>Centro storico</h1>").contains("javascript:loadHome();"));
	}

	@Test
	public void schedaShowsLanguagesContactsFilesAndOnlineContent() {
		startMain(new Intent());
		visit.startScheda("SCHEDA_1");
		// Checks the languages in the order IT, EN, FR, with a block and a voice control for each.
		// It also checks contacts, the web link, the PDF, gallery captions, the embedded video and
		// the map link with the scheda's coordinates, and that no _#__#_ placeholder is left.
		String scheda = waitForPage("<h1>Torre civica</h1>");
		assertTrue(scheda.indexOf("img/IT.png") < scheda.indexOf("img/EN.png") && scheda.indexOf("img/EN.png") < scheda.indexOf("img/FR.png"));
		assertTrue(scheda.contains("<div id=\"FR\"") && scheda.contains("depuis le XIIIe siecle") && scheda.contains("id=\"voce_EN\""));
		assertTrue(scheda.contains("Tel. 000 1234567") && scheda.contains("window.open('https://www.example.org/torre')"));
		assertTrue(scheda.contains("viewPdf();") && scheda.contains("Guida della torre"));
		assertTrue(scheda.contains("data-plugin-slide-caption=\"La scala interna\""));
		assertTrue(scheda.contains("youtube.com/embed/dQw4w9WgXcQ") && scheda.contains("mappa.html?lat=45.4642&lng=9.19"));
		assertTrue(scheda.contains("javascript:loadHome();"));
		assertFalse(scheda.contains("_#__#_"));

		// without a network: no videos and no map
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the page leaves out the map and every iframe, and a scheda of a
		// group links back to GRUPPO_1.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		visit.startScheda("SCHEDA_4");
		String offline = waitForPage("<h1>Museo del vetro</h1>");
		assertFalse(offline.contains("mappa.html") || offline.contains("iframe"));
		assertTrue(offline.contains("loadGruppo('GRUPPO_1')"));
	}
}
