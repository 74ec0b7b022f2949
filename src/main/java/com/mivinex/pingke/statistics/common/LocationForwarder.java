/*
 * Listener that LocationHelper registers with LocationManager. It stores a reading in
 * helper.lastLocation only when isBetterLocation accepts it, and passes that reading, plus all
 * provider events, to helper.externalListener when one is set.
 */
package com.mivinex.pingke.statistics.common;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationForwarder implements LocationListener {
	final LocationHelper helper;

	LocationForwarder(LocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Readings that are not better are dropped, so the external listener only ever sees
		// improvements.
		if (helper.isBetterLocation(location, helper.lastLocation)) {
			helper.lastLocation = location;
			// externalListener is checked on every call because stopUpdates can set it to null at
			// any time.
			if (helper.externalListener != null)
				helper.externalListener.onLocationChanged(helper.lastLocation);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (helper.externalListener != null)
			helper.externalListener.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (helper.externalListener != null)
			helper.externalListener.onProviderEnabled(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (helper.externalListener != null)
			helper.externalListener.onStatusChanged(provider, status, extras);
	}
}
