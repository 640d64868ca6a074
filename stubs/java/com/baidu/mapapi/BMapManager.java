/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.BMapManager: the map engine the application
 * holds; started, it lets the location manager pass on fixes. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context.getApplicationContext());
	}

	public boolean start() {
		locationManager.setStarted(true);
		return true;
	}

	public boolean stop() {
		locationManager.setStarted(false);
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
