/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MyLocationOverlay: a dot at the device's last
 * known location (Android's LocationManager) while enabled. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final LocationManager system;
	private final Paint paint = new Paint();
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(0xFF3060E0);
	}

	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}

	/** The last fix of the network or GPS provider, or null. */
	public GeoPoint getMyLocation() {
		Location fix = null;
		try {
			fix = system.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (fix == null) {
				fix = system.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (RuntimeException e) {
			// no permission or provider
		}
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = enabled ? getMyLocation() : null;
		if (me != null) {
			Point p = mapView.getProjection().toPixels(me, null);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
