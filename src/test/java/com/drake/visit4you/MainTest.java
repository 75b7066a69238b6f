package com.drake.visit4you;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startShowsIndex() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		WebView webView = main.findViewById(R.id.webView);
		String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("visit.startScheda"));
	}
}
