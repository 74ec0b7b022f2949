/*
 * Keeps a single location tracker based on the network provider. startNetworkUpdates registers one
 * LocationForwarder with LocationManager and stores the caller's listener. Each reading is then
 * screened by isBetterLocation before it becomes lastLocation and reaches that listener.
 * stopUpdates unregisters the forwarder and drops the caller's listener.
 */
package com.mivinex.pingke.statistics.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * A helper class that make location detection easier. We use network
 * connectivity if available.
 */
public class LocationHelper {
	/**
	 * Package-private so LocationForwarder can read and replace it; it is kept after stopUpdates.
	 */
	Location lastLocation = null;
	LocationListener externalListener = null;
	private String provider;
	private Context context;
	private LocationManager locationManager;

	/**
	 * The same object is registered and removed, which is what lets removeUpdates in stopUpdates
	 * take effect.
	 */
	private final LocationListener internalListener = new LocationForwarder(
			this);

	private static LocationHelper instance = null;

	/**
	 * Lazily created without synchronization; only the application context is kept, so any
	 * caller's context will do.
	 */
	public static LocationHelper getInstance(Context context) {
		if (instance == null)
			instance = new LocationHelper(context.getApplicationContext());
		return instance;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private boolean equalsNullSafe(String s1, String s2) {
		if (s1 == null)
			return s2 == null;
		else
			return s1.equals(s2);
	}

	private LocationHelper(Context ctx) {
		this.context = ctx.getApplicationContext();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Safe to call before startNetworkUpdates; removing a listener that was never registered has
	 * no effect.
	 */
	public void stopUpdates() {
		externalListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(internalListener);
		}
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// 1000 * 60 * 2 is 120,000 ms, or two minutes, on either side.
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			// If the new location is more than two minutes older, it must be
			// worse
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = equalsNullSafe(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {

			return true;
		}

		return false;
	}

	public boolean startNetworkUpdates(LocationListener listener) {
		// Only the network provider is used; if it is off, nothing is registered and the call
		// returns false.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
			// Asks for updates at most every 5 * 60 * 1000 ms (five minutes), with no minimum
			// distance.
			locationManager.requestLocationUpdates(provider, 5 * 60 * 1000L, 0.0F,
					internalListener);
			externalListener = listener;
			return true;
		} else {
			return false;
		}
	}
}
