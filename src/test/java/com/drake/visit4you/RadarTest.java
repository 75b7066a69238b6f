/*
 * Tests the two radars that Main opens from the visit bridge. The GPS radar adds markers to
 * radar.html when online and shows a list ordered by distance when offline; the beacon radar is
 * fed by Bluetooth LE records. Robolectric's location, connectivity and Bluetooth shadows set the
 * device state before each call. loadedUrls runs the main looper one task at a time to catch each
 * script URL the WebView loads, and iBeaconRecord builds the bytes that BeaconManager parses.
 * Other tests cover the prompts shown when location or Bluetooth is off, and the cache of all
 * schede kept in the default SharedPreferences.
 */
package com.drake.visit4you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.drake.mnr.MinervaClient;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.visit4you.model.Scheda;
import com.drake.visit4you.utils.beacon.BeaconManager;
import com.drake.visit4you.utils.beacon.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The GPS and beacon radars and their location and Bluetooth prompts. */
public class RadarTest extends AppTestSupport {

	/**
	 * The text is read two characters per byte into the 16 UUID bytes of each record.
	 */
	private static final String UUID = "e2c56db5dffb48d2b060d0f5a71096e0";

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets the location switch and both the GPS and network providers together, so the radars
	 * never see them disagree.
	 */
	private void locationOn(boolean on) {
		shadowOf(locationManager()).setLocationEnabled(on);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private static Location location(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * The URLs that Main's WebView loads, one main-looper task at a time, until there are count of
	 * them and a little longer, to see any more.
	 */
	private List<String> loadedUrls(int count) throws InterruptedException {
		List<String> urls = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The URL already loaded before the call is the baseline, so only later loads are
		// collected.
		String last = shadowOf(webView).getLastLoadedUrl();
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			if (urls.size() >= count) {
				// Once count URLs are in, the deadline shrinks to at most 300 ms away, so extra
				// loads are still caught and the callers can assert the exact size.
				deadline = Math.min(deadline, System.currentTimeMillis() + 300);
			}
			// Runs one task at a time because the shadow keeps only the last loaded URL; running
			// several tasks together would hide all but the last.
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Thread.sleep(5);
			}
			if (shadowOf(webView).getLastLoadedUrl() != last) {
				last = shadowOf(webView).getLastLoadedUrl();
				urls.add(last);
			}
		}
		return urls;
	}

	/**
	 * Lays out a 30-byte record: the fixed 9-byte prefix at 0 to 8, the UUID at 9 to 24, major
	 * high then low byte at 25 and 26, minor likewise at 27 and 28, and the power as one signed
	 * byte at 29. For example, major 513 becomes bytes 2 and 1, and a power of -59 fits the byte
	 * unchanged.
	 */
	static byte[] iBeaconRecord(String uuid, int major, int minor, int power) {
		byte[] record = new byte[30];
		byte[] prefix = { 0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 };
		System.arraycopy(prefix, 0, record, 0, prefix.length);
		for (int i = 0; i < 16; i++) {
			record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
		}
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) power;
		return record;
	}

	@Test
	public void gpsRadarOnlineMarksEverySchedaWithAMapAndFollowsThePosition() throws Exception {
		// Location is on and fine-location permission is granted, so startRadar opens radar.html
		// instead of a prompt.
		locationOn(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		startMain(new Intent());
		visit.startRadar();
		assertEquals("file:///android_asset/radar.html", shadowOf(webView).getLastLoadedUrl());
		// Four schede get a marker. The apostrophe in the name is escaped for the script, and
		// SCHEDA_3 and SCHEDA_90 get no marker.
		List<String> markers = loadedUrls(4);
		assertEquals(4, markers.size());
		assertTrue(markers.contains("javascript:addMarker('45.0703','7.6869', 'Piazza dell\\'Orologio','SCHEDA_2');"));
		assertFalse(markers.toString().contains("SCHEDA_3") || markers.toString().contains("SCHEDA_90"));

		// A new network fix moves the radar centre, with the coordinates passed as text.
		shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 45.5, 9.2));
		assertTrue(loadedUrls(1).contains("javascript:setCenterRadar('45.5','9.2');"));
	}

	@Test
	public void gpsRadarOfflineListsSchedeNearestFirstInKilometres() {
		locationOn(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The position is set before Main starts and the network is removed afterwards, so the
		// radar takes the offline list branch from a known origin.
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, 45.0, 7.6869));
		startMain(new Intent());
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		visit.startRadar();
		String radar = waitForPage("<h1>Radar GPS</h1>");
		// Turin, then Milan, Bologna, Florence
		assertTrue(radar.indexOf("SCHEDA_2") < radar.indexOf("SCHEDA_1") && radar.indexOf("SCHEDA_1") < radar.indexOf("SCHEDA_4")
				&& radar.indexOf("SCHEDA_4") < radar.indexOf("SCHEDA_5"));
		// SCHEDA_2 lies at latitude 45.0703 on the origin's longitude of 7.6869, with the origin
		// at 45.0. That is 0.0703 degrees times about 111.2 km per degree, which gives 7.82 when
		// shown to two decimals.
		assertTrue(radar.contains("<p>7.82 Kilometri</p>"));
		assertFalse(radar.contains("SCHEDA_3") || radar.contains("_#__#_"));
		assertTrue(radar.contains("javascript:loadHome();"));
	}

	@Test
	public void beaconRadarAddsTheSchedaOfAHeardBeaconOnce() throws Exception {
		locationOn(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth and location are both on, so the beacon radar scans. The test waits until a
		// scan callback is registered and uses it as the radio.
		shadowOf(adapter).setEnabled(true);
		startMain(new Intent());
		visit.startRadarBeacon();
		assertEquals("file:///android_asset/radarBeacon.html", shadowOf(webView).getLastLoadedUrl());
		waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		byte[] notABeacon = iBeaconRecord(UUID, 100, 2, -59);
		// Changing byte 7 of the prefix makes the record fail the beacon check, so it must add
		// nothing.
		notABeacon[7] = 0x03;
		// the radio reports from its own thread
		Thread advertisements = new Thread(() -> {
			radio.onLeScan(null, -59, iBeaconRecord(UUID, 100, 1, -59));
			radio.onLeScan(null, -59, iBeaconRecord(UUID, 100, 1, -59));
			radio.onLeScan(null, -59, iBeaconRecord(UUID, 100, 7, -59));
			radio.onLeScan(null, -59, notABeacon);
		});
		advertisements.start();
		// Exactly one aggiungiScheda call follows: the repeated minor 1 record adds SCHEDA_1 once,
		// and neither the minor 7 record nor the altered one adds an entry. A signal equal to the
		// power of -59 is shown as 1.01 metri.
		List<String> added = loadedUrls(1);
		assertEquals(1, added.size());
		assertTrue(added.get(0).startsWith("javascript:aggiungiScheda('<li><a id=\"SCHEDA_1\""));
		assertTrue(added.get(0).contains("1.01 metri"));
		// Stops the BeaconManager singleton so that its scanning does not carry into later tests.
		BeaconManager.getIstance().stop();
	}

	@Test
	public void radarsAskToTurnOnLocationOrBluetooth() {
		// With location off, both radars ask through a dialog to open the location settings. With
		// location on but Bluetooth off, the beacon radar asks to enable Bluetooth. No radar page
		// is loaded in any of these cases.
		locationOn(false);
		startMain(new Intent());
		visit.startRadar();
		SettingsTest.acceptDialog();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		visit.startRadarBeacon();
		SettingsTest.acceptDialog();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		locationOn(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		visit.startRadarBeacon();
		SettingsTest.acceptDialog();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void beaconRecordsAreParsedAndRangedAndFailingListenersDropped() {
		List<Double> distances = new ArrayList<Double>();
		List<IBeacon> beacons = new ArrayList<IBeacon>();
		BeaconManager manager = BeaconManager.getIstance();
		// The first listener records every beacon and distance; the second always throws, and
		// every later record must still reach the first listener.
		manager.addListner((beacon, distance) -> {
			beacons.add(beacon);
			distances.add(distance);
		});
		manager.addListner((beacon, distance) -> {
			throw new IllegalStateException();
		});
		String other = "0123456789abcdef0123456789abcdef";
		// Major 513 and minor 258 check that both bytes are read high byte first: they are written
		// as 2 and 1, then 1 and 2.
		manager.onLeScan(null, -59, iBeaconRecord(other, 513, 258, -59));
		manager.onLeScan(null, 0, iBeaconRecord(other, 1, 1, -59));
		manager.onLeScan(null, -30, iBeaconRecord(other, 1, 1, -59));
		byte[] notABeacon = iBeaconRecord(other, 1, 1, -59);
		notABeacon[4] = 0x16;
		manager.onLeScan(null, -59, notABeacon);
		// A signal equal to the power gives 1.01076, a signal of 0 gives -1, and -30, stronger
		// than -59, gives (30/59)^10, about 0.00116. The record with byte 4 changed is not
		// counted, so three beacons arrive.
		assertEquals(3, beacons.size());
		assertEquals(other, beacons.get(0).getUuidHexString());
		assertEquals(513, beacons.get(0).getMajor());
		assertEquals(258, beacons.get(0).getMinor());
		assertEquals(-59, beacons.get(0).getPowerValue());
		assertEquals(1.01076, distances.get(0), 1e-9);
		assertEquals(-1.0, distances.get(1), 0);
		assertEquals(Math.pow(30.0 / 59, 10), distances.get(2), 1e-12);
	}

	@Test
	public void allSchedeAreFetchedOnceThenAnsweredFromTheCache() throws Exception {
		startMain(new Intent());
		// The first call fetches all five schede from the server and stores them as text under
		// SCHEDE_ALL.
		List<Scheda> first = visit.getAllCachedSchede();
		assertEquals(5, first.size());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString(VisitInterface.SCHEDE_ALL, "").contains("SCHEDA_5"));
		MinervaObject added = new MinervaObject();
		added.setClassId("Scheda");
		added.setClassData(new HashMap<String, Object>(Map.of("idScheda", "SCHEDA_6", "idUser", "15", "mostraMappa", "false")));
		// A sixth scheda is saved on the server. Offline, the cache still answers five; online, it
		// answers five at once and refreshes in the background.
		MinervaClient.getIstance().save(added);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		prefs.edit().putString(VisitInterface.MODALITA_ONLINE, "Off").commit();
		assertEquals(5, visit.getAllCachedSchede().size());
		prefs.edit().putString(VisitInterface.MODALITA_ONLINE, "On").commit();
		assertEquals(5, visit.getAllCachedSchede().size());
		// online, the cache is refreshed in the background
		waitFor(() -> prefs.getString(VisitInterface.SCHEDE_ALL, "").contains("SCHEDA_6"));
	}
}
