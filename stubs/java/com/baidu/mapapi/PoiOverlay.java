/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.PoiOverlay: marks the places of a search; a tap
 * near one calls onTap(index). */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	/** How near (pixels) a tap must come to a place to hit it. */
	private static final int HIT = 24;
	private final Paint paint = new Paint();
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		paint.setColor(0xFFD03030);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois = new ArrayList<MKPoiInfo>(data);
	}

	public int size() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (MKPoiInfo poi : pois) {
			Point p = mapView.getProjection().toPixels(poi.pt, null);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = 0; i < pois.size(); i++) {
			Point p = mapView.getProjection().toPixels(pois.get(i).pt, null);
			if (Math.abs(p.x - tap.x) <= HIT && Math.abs(p.y - tap.y) <= HIT) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return true;
	}
}
