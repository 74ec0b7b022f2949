package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Process-wide holder that forwards network-provider fixes to one listener and drops fixes that
 * are not better than the last one kept.
 */
public class LocationHelper {
	private static final String TAG = LocationHelper.class.getName();
	
	LocationListener listener = null;
	Location lastLocation = null;
	private final LocationListener locationListener =  new LocationForwarder(this);
	private LocationManager locationManager; 
	private String provider;

	private static LocationHelper instance = null;
	
	/**
	 * The application context is kept so no Activity is retained.
	 */
	public static LocationHelper getInstance(Context context) {
		if(instance==null) {
			instance = new LocationHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private Context context;
	
	private LocationHelper(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * With no current best, any fix counts as better. Within two minutes either way, accuracy
	 * decides: a smaller accuracy radius wins, a newer fix that is no less accurate wins, and a
	 * newer fix from the same provider wins unless it is over 200 m less accurate.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    // 1000 * 60 * 2 = 120000 ms.
	    final int TWO_MINUTES = 1000 * 60 * 2;  
	    boolean better = true;
		if (currentBestLocation != null) {
		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		    boolean isNewer = timeDelta > 0;
		
		    // If it's been more than two minutes since the current location, use the new location
		    if (isSignificantlyNewer) {
		        better = true;
		    // If the new location is more than two minutes older, it must be worse
		    } else if (isSignificantlyOlder) {
		        better = false;
		    } else {
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			    boolean isLessAccurate = accuracyDelta > 0;
			    boolean isMoreAccurate = accuracyDelta < 0;
			    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider = isEqual(location.getProvider(),
			            currentBestLocation.getProvider());
			
			    // Determine location quality using a combination of timeliness and accuracy
			    if (isMoreAccurate) {
			        better = true;
			    } else if (isNewer && !isLessAccurate) {
			        better = true;
			    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			        better = true;
			    } else {
			    	better = false;
			    }
		    }
		}
	    
	    return better;
	  }
	  private boolean isEqual(String s1, String s2) {
	    return s1 == null? s2 == null : s1.equals(s2);
	  }

	/**
	 * lastLocation is kept, so after a restart new fixes are still compared against it.
	 */
	public void stopUpdates() {
		listener = null;
		if(locationManager!=null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	/**
	 * Only the network provider is used, and false is returned without registering when it is
	 * disabled. Updates come every 3000 ms with no minimum distance.
	 */
	public boolean startUpdates(LocationListener listener) {
		
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return false;
		}
		else {
			provider = LocationManager.NETWORK_PROVIDER;
			locationManager.requestLocationUpdates(provider, 3000, 0, locationListener);
			this.listener = listener;
			return true;
		}
	}
	
}
