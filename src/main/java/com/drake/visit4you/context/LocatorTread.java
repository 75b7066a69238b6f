/*
 * Keeps the device's latest latitude and longitude in one shared instance, which the first
 * getIstance call creates. The constructor seeds the position from each enabled provider's last
 * known fix, then registers for all of that provider's updates on the main looper.
 * onLocationChanged overwrites both coordinates each time.
 */
package com.drake.visit4you.context;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device's position: the last position a provider knows at once, then every update,
 * delivered on the main looper so that it can be started from any thread.
 */
public class LocatorTread implements LocationListener {

	private static LocatorTread istance;

	private double latitude;
	private double longitude;

	private LocatorTread(Context context) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked. A SecurityException, thrown when location permission
		// is missing, skips that provider and the loop goes on to the next.
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					// Until some fix arrives, both coordinates read 0.0.
					onLocationChanged(last);
				}
				// A minimum time and distance of zero ask for every update.
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized LocatorTread getIstance(Context context) {
		if (istance == null) {
			istance = new LocatorTread(context);
		}
		return istance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
