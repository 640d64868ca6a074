package com.fenrario.mowb.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSUtil {

	/** The last known location from GPS, else from the network; null when there is none. */
	public static Location getLocationInfo(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		try {
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
