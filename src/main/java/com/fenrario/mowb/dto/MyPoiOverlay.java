/*
 * Shows the tapped search result's name, address and phone in a popup in the middle of the map.
 * The last popup is kept so that a new tap closes it before opening another.
 */
package com.fenrario.mowb.dto;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;
import com.fenrario.mowb.R;

/**
 * The places a search found; a tap on one shows its name, address and phone in a popup.
 */
public class MyPoiOverlay extends PoiOverlay {
	private Activity activity;
	private MapView mapView;
	private PopupWindow popup;

	public MyPoiOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
		this.activity = activity;
		this.mapView = mapView;
	}

	@Override
	protected boolean onTap(int index) {
		MKPoiInfo poi = getPoi(index);
		View view = activity.getLayoutInflater().inflate(R.layout.poi_info, null);
		((TextView) view.findViewById(R.id.poiname)).setText(poi.name);
		((TextView) view.findViewById(R.id.poiaddress)).setText(poi.address);
		((TextView) view.findViewById(R.id.poiphone)).setText(poi.phoneNum);
		// Only one popup stays open, because the previous one is dismissed first.
		if (popup != null) {
			popup.dismiss();
		}
		// The popup is centred on the map view, not placed at the tapped point.
		popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_menu_bg));
		popup.setOutsideTouchable(true);
		popup.showAtLocation(mapView, Gravity.CENTER, 0, 0);
		// True tells the map the tap was handled.
		return true;
	}
}
