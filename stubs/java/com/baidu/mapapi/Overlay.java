/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.Overlay: something drawn on a MapView that may take a tap. */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
