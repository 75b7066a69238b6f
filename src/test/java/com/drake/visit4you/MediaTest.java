/*
 * Tests the audio guide, the PDF viewer and the QR scan that a scheda page reaches through the
 * visit bridge. Robolectric's MediaPlayer, TextToSpeech and package-manager shadows stand for the
 * device. Expected bytes come from the same DataServer objects the app reads, fetched with fileOf
 * and decoded from Base64, so each test compares what the app wrote to disk with the stored
 * content. The media tests open SCHEDA_1 and wait for its heading before calling the bridge.
 */
package com.drake.visit4you;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import com.drake.mnr.MinervaClient;
import com.drake.mnr.model.data.MinervaQuery;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The audio guide, the PDF and the QR scan, as a scheda's page and the device use them. */
public class MediaTest extends AppTestSupport {

	/**
	 * Gives the text stored under key in the first classId object whose idScheda is SCHEDA_1. If
	 * no object matches, getObject() is null and get throws a NullPointerException.
	 */
	private String fileOf(String classId, String key) {
		MinervaQuery query = new MinervaQuery(classId);
		query.putFilter("idScheda", "SCHEDA_1");
		return (String) MinervaClient.getIstance().getObject(query).getObject().get(key);
	}

	@Test
	public void audioGuidePlaysRecordingOrSpeaksTextAndStops() throws Exception {
		List<MediaPlayer> players = new LinkedList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so the last one in the list belongs to the
		// latest play call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every source gets media info, which the shadow needs before a player can be prepared and
		// started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// French must be declared available before the text-to-speech language can be set to
		// FRANCE.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		startMain(new Intent());
		visit.startScheda("SCHEDA_1");
		waitForPage("<h1>Torre civica</h1>");

		// For English the player's source is a file holding the decoded stringBase of the
		// AvatarScheda object.
		visit.play("EN");
		ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		byte[] played = Files.readAllBytes(new File(player.getSourceUri().toString()).toPath());
		assertArrayEquals(Base64.decode(fileOf("AvatarScheda", "stringBase"), Base64.DEFAULT), played);

		// French is spoken through text-to-speech instead of played. Starting it stops the English
		// player, and QUEUE_FLUSH drops any speech still queued.
		visit.play("FR");
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(Locale.FRANCE, speech.getCurrentLanguage());
		assertTrue(speech.getLastSpokenText().startsWith("La tour civique"));
		assertEquals(TextToSpeech.QUEUE_FLUSH, speech.getQueueMode());

		visit.play("EN");
		// stop halts the player started by the last play call.
		visit.stop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void pdfIsWrittenOutAndHandedToAViewer() throws Exception {
		startMain(new Intent());
		visit.startScheda("SCHEDA_1");
		waitForPage("<h1>Torre civica</h1>");
		// The page's stopLoading script is loaded at the end of showPdf, so waiting for it means
		// the viewer intent has already been sent.
		visit.showPdf();
		waitFor(() -> "javascript:stopLoading();".equals(shadowOf(webView).getLastLoadedUrl()));
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		File pdf = new File(Environment.getExternalStorageDirectory(), "document.pdf");
		assertEquals(pdf.getAbsolutePath(), viewer.getData().getPath());
		// The file holds exactly the decoded byteString of the FileScheda object.
		assertArrayEquals(Base64.decode(fileOf("FileScheda", "byteString"), Base64.DEFAULT), Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void scannedCodeOpensItsSchedaOrGroup() {
		startMain(new Intent());
		visit.acquisisciQr();
		// The scan goes out as an intent for a result, and resolving it shows that the app's own
		// CaptureActivity handles it.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		ActivityInfo scanner = main.getPackageManager().resolveActivity(scan, 0).activityInfo;
		assertEquals("com.drake.visit4you", scanner.packageName);
		assertEquals(CaptureActivity.class.getName(), scanner.name);

		// a code that names neither opens nothing, and the app goes on
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A failure in a result handler would reach the default handler rather than the test, so
		// crashes are collected here and must be none after the three results.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		// A code without the visit4you prefix opens nothing, while the prefixed codes open the
		// SCHEDA_2 page and then the GRUPPO_1 page.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.org/"));
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "visit4you:SCHEDA_2"));
		waitForPage("<h1>Piazza dell'Orologio</h1>");
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "visit4you:GRUPPO_1"));
		waitForPage("<h1>Musei civici</h1>");
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals(List.of(), crashes);
	}
}
