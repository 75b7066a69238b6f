/*
 * Boots the launcher activity Main under Robolectric against a DataServer started with port 0 and
 * filled with its sample data, then waits for MinervaClient to finish initialising. It then calls
 * the page's visit interface as home.html would, and prints the HTML that the WebView loads next.
 * The server's address is set as the minerva.server system property before the activity is built.
 */
package com.drake.visit4you;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.drake.mnr.MinervaClient;
import com.drake.stubs.DataServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, under Robolectric, against the data server's stand-in, and
 * prints the contents home that the WebView shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static DataServer server;

	@BeforeClass
	public static void startDataServer() throws Exception {
		server = new DataServer(0, DataServer.sampleData());
		server.start();
		System.setProperty("minerva.server", server.getAddress());
	}

	@Test
	public void start() throws Exception {
		// Android's part: the Application from the manifest, then the launcher activity
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Initialisation finishes on another thread, so the test polls every 10 ms until the
		// singleton exists and reports itself initialised, with no time limit.
		while (MinervaClient.getIstance() == null || !MinervaClient.getIstance().isInitialized()) {
			Thread.sleep(10);
		}
		// the page script's part: home.html calls visit.startHome()
		WebView webView = main.findViewById(R.id.webView);
		VisitInterface visit = (VisitInterface) shadowOf(webView).getJavascriptInterface("visit");
		String index = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		visit.startHome();
		long deadline = System.currentTimeMillis() + 20000;
		// Idles the main looper so that posted work runs, until a later loadDataWithBaseURL
		// replaces the data recorded before startHome, or for at most 20 seconds.
		while (shadowOf(webView).getLastLoadDataWithBaseURL().data == index && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println(shadowOf(webView).getLastLoadDataWithBaseURL().data);
		server.stop();
	}
}
