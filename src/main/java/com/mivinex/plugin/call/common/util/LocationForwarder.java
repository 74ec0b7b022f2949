/*
 * LocationHelper registers this listener with the LocationManager. It forwards provider and status
 * events to the helper's current listener. It forwards a location only after isBetterLocation
 * judges it better than lastLocation, which it then replaces.
 */
package com.mivinex.plugin.call.common.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationForwarder implements LocationListener {
	final LocationHelper owner;

	LocationForwarder(LocationHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		// keep only a better fix
		if (owner.isBetterLocation(location, owner.lastLocation)) {
			owner.lastLocation = location;
			// notify listener
			if (owner.listener != null) {
				owner.listener.onLocationChanged(owner.lastLocation);
			}
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
		// The listener is null after stopUpdates, so any callbacks that arrive afterwards are
		// dropped.
		if (owner.listener != null) {
			owner.listener.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (owner.listener != null) {
			owner.listener.onProviderEnabled(provider);
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (owner.listener != null) {
			owner.listener.onStatusChanged(provider, status, extras);
		}
	}
}
