/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.LocationListener. */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
