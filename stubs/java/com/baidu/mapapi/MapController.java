/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MapController: moves and zooms its MapView. */
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		view.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		view.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int level) {
		view.zoom = Math.max(3, Math.min(18, level));
		view.invalidate();
		return view.zoom;
	}

	/** The closest zoom at which the spans (millionths of a degree) fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int level = 18;
		while (level > 3 && (Math.abs(latSpanE6) > Projection.height(view) * Projection.scale(level)
				|| Math.abs(lonSpanE6) > Projection.width(view) * Projection.scale(level))) {
			level--;
		}
		setZoom(level);
	}
}
