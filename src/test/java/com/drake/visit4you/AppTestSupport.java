/*
 * Serves as the base for the app's Robolectric tests. Each test starts Main and waits until the
 * Application has bound MinervaClient to this class's server. It then drives pages through the
 * object registered on the WebView as visit. Robolectric runs main-looper tasks only when told to,
 * so waitFor idles the looper in a loop until a condition holds. waitForPage builds on waitFor to
 * wait for HTML handed to loadDataWithBaseURL.
 */
package com.drake.visit4you;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drake.mnr.MinervaClient;
import com.drake.mnr.StandIn;
import com.drake.stubs.DataServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Each test class gets its own data server stand-in with the sample data; the setting points the
 * app at it before Robolectric creates the Application. Tests play the page script's part by
 * calling the `visit` bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Static so that the class-level setup and teardown, and the static waits, can reach it.
	 */
	protected static DataServer server;

	/**
	 * Set by startMain; tests that build another activity use that activity's own views instead.
	 */
	protected Main main;
	protected WebView webView;
	protected VisitInterface visit;

	@BeforeClass
	public static void startDataServer() throws Exception {
		server = StandIn.start();
		System.setProperty("minerva.server", server.getAddress());
	}

	@AfterClass
	public static void stopDataServer() {
		server.stop();
	}

	/**
	 * setup drives the activity through creation to the resumed state. The client wait comes
	 * before the WebView is read, so bridge calls run against the client for this server.
	 */
	protected void startMain(Intent intent) {
		main = Robolectric.buildActivity(Main.class, intent).setup().get();
		waitForClient();
		webView = main.findViewById(R.id.webView);
		// The bridge object Main registered under the name visit; tests call its methods directly.
		visit = (VisitInterface) shadowOf(webView).getJavascriptInterface("visit");
	}

	/** Waits until Application has initialised the client for this class's data server. */
	protected static void waitForClient() {
		// Comparing the server address, not just checking for a non-null client, matters because
		// the singleton can still hold the previous test class's server.
		waitFor(() -> MinervaClient.getIstance() != null
				&& server.getAddress().equals(MinervaClient.getIstance().getProperty("minerva.server")));
	}

	protected static String page(WebView webView) {
		// Only loadDataWithBaseURL content is seen here. When none has been loaded yet, the empty
		// text lets contains checks fail instead of throwing a NullPointerException.
		ShadowWebView.LoadDataWithBaseURL last = shadowOf(webView).getLastLoadDataWithBaseURL();
		return last == null ? "" : last.data;
	}

	/** Waits until the page that Main's WebView shows holds text, and gives it. */
	protected String waitForPage(String text) {
		waitFor(() -> page(webView).contains(text));
		return page(webView);
	}

	/** Runs the main looper, as Android would, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// There is a 20-second limit. Each pass runs pending main-looper tasks, then sleeps 5 ms
		// so work on other threads can post its result.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Checks once more after the loop, so a condition met on the last pass still passes;
		// otherwise the test fails with timed out.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
