/*
 * Draws one marker per item at the item's screen position. On a tap, it finds the first item whose
 * marker box holds the tap and opens the post at the same index, so posts and items must match by
 * position.
 */
package com.fenrario.mowb.dto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import weibo4j.MPost;

/**
 * 覆盖物: the posts' points on the map, one marker each; a tap on a marker opens that post.
 */
public class OverItemT extends Overlay {
	private Drawable marker;
	private Context context;
	private List<MPost> posts;
	private List<OverlayItem> items;

	public OverItemT(Drawable marker, Context context, List<MPost> posts, List<OverlayItem> items) {
		this.marker = marker;
		this.context = context;
		// Both lists are copied, so later changes to the caller's lists don't reach the overlay.
		this.posts = new ArrayList<MPost>(posts);
		this.items = new ArrayList<OverlayItem>(items);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (OverlayItem item : items) {
			// Points are projected on every draw, so the markers follow panning and zooming.
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			// the marker's bottom centre sits on the point
			marker.setBounds(p.x - marker.getIntrinsicWidth() / 2, p.y - marker.getIntrinsicHeight(),
					p.x + marker.getIntrinsicWidth() / 2, p.y);
			marker.draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = 0; i < items.size(); i++) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			// With a 20 by 30 marker on a point at (100, 200), the marker is drawn over x 90 to
			// 110 and y 170 to 200. A tap counts for x 80 to 120 and y 162 to 208.
			if (Math.abs(tap.x - p.x) <= marker.getIntrinsicWidth()
					&& tap.y <= p.y + 8 && tap.y >= p.y - marker.getIntrinsicHeight() - 8) {
				Intent intent = new Intent("mowb.action.DetailPostActivity");
				Bundle bundle = new Bundle();
				// The post goes to the detail screen serialized under "status".
				bundle.putSerializable("status", posts.get(i));
				intent.putExtras(bundle);
				context.startActivity(intent);
				return true;
			}
		}
		return false;
	}
}
