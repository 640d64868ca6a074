/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKLocationManager: fixes come from Android's
 * LocationManager, from the providers enabled, while the BMapManager is started and someone listens. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	public static final int MK_GPS_PROVIDER = 0;
	public static final int MK_NETWORK_PROVIDER = 1;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager system;
	private final boolean[] enabled = { true, true };
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;

	private final android.location.LocationListener relay = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableProvider(int provider) {
		enabled[provider] = true;
		update();
		return true;
	}

	public boolean disableProvider(int provider) {
		enabled[provider] = false;
		update();
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		update();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		update();
	}

	void setStarted(boolean started) {
		this.started = started;
		update();
	}

	private void update() {
		system.removeUpdates(relay);
		if (!started || listeners.isEmpty()) {
			return;
		}
		for (int i = 0; i < PROVIDERS.length; i++) {
			if (enabled[i]) {
				try {
					system.requestLocationUpdates(PROVIDERS[i], 2000, 10, relay, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// no such provider on this device, or no permission: no fixes from it
				}
			}
		}
	}
}
