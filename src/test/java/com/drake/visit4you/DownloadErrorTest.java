/*
 * Drives the offline download from the settings page and checks that a failure part way through
 * ends in the Errore dialog. Deleting every UserSetting object leaves a scheda's owner without its
 * setting, which stops the download. This touches only this class's own DataServer, so the data of
 * other test classes is unaffected.
 */
package com.drake.visit4you;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.drake.mnr.MinervaClient;
import com.drake.mnr.model.data.MinervaQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The offline download's error path: a download that fails part way shows the error dialog. */
public class DownloadErrorTest extends AppTestSupport {

	@Test
	public void schedaWhoseOwnerHasNoSettingStopsTheDownload() {
		// Impostazioni is built directly rather than through startMain, so the client wait comes
		// after it and the WebView used is the settings one.
		Impostazioni settings = Robolectric.buildActivity(Impostazioni.class).setup().get();
		WebView view = settings.findViewById(R.id.webViewSetting);
		waitForClient();
		MinervaClient.getIstance().deleteObjects(new MinervaQuery("UserSetting"));

		// the page's download button
		((VisitInterface) shadowOf(view).getJavascriptInterface("visit")).scaricaContenuti();
		// Accepts the dialog that the download button opens, then polls until the latest dialog is
		// showing with the title Errore.
		SettingsTest.acceptDialog();
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog.isShowing() && "Errore".equals(shadowOf(dialog).getTitle().toString());
		});
		assertEquals("Si è verificato un errore durante il download",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
