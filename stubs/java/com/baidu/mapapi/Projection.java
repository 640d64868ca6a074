/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.Projection: pixels of the MapView to points and
 * back, a plain linear mapping around the centre (zoom z: 360/(256*2^z) degrees a pixel). */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	static double scale(int zoom) {
		return 360e6 / (256.0 * (1 << zoom));
	}

	static int width(MapView view) {
		return view.getWidth() > 0 ? view.getWidth() : 320;
	}

	static int height(MapView view) {
		return view.getHeight() > 0 ? view.getHeight() : 480;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = scale(view.zoom);
		return new GeoPoint((int) (view.center.getLatitudeE6() - (y - height(view) / 2) * s),
				(int) (view.center.getLongitudeE6() + (x - width(view) / 2) * s));
	}

	public Point toPixels(GeoPoint point, Point out) {
		double s = scale(view.zoom);
		if (out == null) {
			out = new Point();
		}
		out.x = width(view) / 2 + (int) Math.round((point.getLongitudeE6() - view.center.getLongitudeE6()) / s);
		out.y = height(view) / 2 - (int) Math.round((point.getLatitudeE6() - view.center.getLatitudeE6()) / s);
		return out;
	}
}
