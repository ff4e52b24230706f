package com.mz.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's last known location, sent with ad requests while the location flag is on. Values
 * stay "" until a location is known, and nothing is read without the location permission.
 */
public class GeoInfo {
	/**
	 * Public and static. They are written from keep and read by whoever builds requests.
	 */
	public static String latitude = "";
	public static String longitude = "";
	public static String accuracy = "";

	private static LocationManager manager;

	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			keep(location);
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
	};

	/**
	 * Takes the newest last known location of the enabled providers.
	 */
	public static void requestLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return;
		try {
			Location best = null;
			// Only enabled providers are asked. The newest fix wins, whatever its accuracy.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			// With no fix anywhere, best is null and the earlier values stay.
			keep(best);
		} catch (SecurityException e) {
			Logger.error("GeoInfo : no location permission");
		}
	}

	/**
	 * Takes the last known location, then keeps it up to date until stop().
	 */
	public static void start(Context context) {
		requestLocation(context);
		// Any earlier registration is removed first, so repeated start calls leave only one.
		stop();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) return;
		try {
			// The network provider only, at most every 60 s and only after 100 m moved. A Looper
			// is given, so callbacks reach the main thread whatever thread calls start.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 100, listener,
					Looper.getMainLooper());
		} catch (Exception e) {
			// Covers SecurityException when there is no location permission.
			Logger.error("GeoInfo : " + e.getMessage());
		}
	}

	public static void stop() {
		if (manager != null) {
			manager.removeUpdates(listener);
			manager = null;
		}
	}

	private static void keep(Location location) {
		// null keeps the previous values.
		if (location == null) return;
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		accuracy = String.valueOf(location.getAccuracy());
	}
}
