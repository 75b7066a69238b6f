package com.drake.visit4you;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient of Main's WebView, with the platform's default behaviour.
 */
public class ChromeClient extends WebChromeClient {

}
