/*
 * Lets the user pick a map point and its address, search places around it, and hand the point to a
 * new-post screen. onCreate restores the last point and address from preferences, sets up the map
 * and calls processBundle, which also runs on each new intent to add overlays, create the search
 * object and wire the buttons. The point gp and the address string are shared state: map touches
 * and location fixes move gp and request a reverse geocode, and MySearchListener.onGetAddrResult
 * rewrites address when it arrives. POI searches report to the same listener, which draws results
 * and sets page and totalPage for the paging buttons.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.PoiOverlay;
import com.fenrario.mowb.CrashApplication;
import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.MyPoiOverlay;
import com.fenrario.mowb.dto.OverItemT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.MPost;
import weibo4j.MUser;
import weibo4j.WeiboImage;

public class MapPostActivity extends com.baidu.mapapi.MapActivity implements LocationListener {
	protected OverItemT overitem;// 覆盖物

	protected PopupWindow menuDialog;
	protected String cacheDir;

	/**
	 * Current chosen point in E6 integers, so a fix at latitude 31.2 becomes 31200000; the write
	 * button sends this value.
	 */
	protected GeoPoint gp = new GeoPoint(39915000, 116404000);

	protected String address = "";

	protected MKSearch mMKSearch;

	protected BMapManager mBMapMan = null;

	protected MKLocationManager mLocationManager = null;

	protected MapView mMapView = null;

	protected MyOverlay overlay = null;

	Drawable marker;
	protected PoiOverlay poioverlay;

	MyLocationOverlay myLocationOverlay;

	/**
	 * Zero-based index of the POI result page on screen; processBundle and doSearch reset it to 0,
	 * and onGetPoiResult sets it from the result.
	 */
	protected int page = 1;

	protected boolean isFetctData = false;

	protected List<MPost> dataModel = new ArrayList<MPost>();
	/**
	 * 当前用户
	 */
	protected MUser user;

	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();

	/**
	 * Number of POI result pages; it is 0 after an empty or failed search, which leaves both
	 * paging buttons doing nothing.
	 */
	protected int totalPage = 0;

	/**
	 * One flag shared by the network and GPS toggle buttons, so whichever is pressed next turns
	 * locating off if either one turned it on.
	 */
	protected boolean isLocating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		initTitileBar(getString(R.string.bd_trip));
		SharedPreferences sharedata = getSharedPreferences("mowb", MODE_PRIVATE);

		// Coordinates are kept as decimal strings under these keys; a stored value that is not an
		// integer makes parseInt throw and onCreate fail.
		gp.setLatitudeE6(Integer.parseInt(sharedata.getString("lantitude",
				"39915000")));
		gp.setLongitudeE6(Integer.parseInt(sharedata.getString("longitude",
				"116404000")));
		address = sharedata.getString("address", "北京,北京");

		marker = getResources().getDrawable(R.drawable.marka);

		// The map manager comes from the application object and is shared, so this activity only
		// starts and stops it in onResume and onPause.
		mBMapMan = ((CrashApplication) getApplication()).mBMapMan;
		super.initMapActivity(mBMapMan);
		mLocationManager = mBMapMan.getLocationManager();
		// Both providers start off; addMyLocation, run from processBundle below, turns the network
		// one back on.
		mLocationManager.disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		mLocationManager.disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);

		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		MapController mMapController = mMapView.getController();
		mMapController.setCenter(gp);
		mMapController.setZoom(12);

		// processBundle sets page to 0 straight after, so this value holds only until then.
		page = 1;
		totalPage = 0;

		processBundle(getIntent());
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		processBundle(newIntent);
	}

	/**
	 * Runs on create and on each new intent; each run adds another MyOverlay and replaces the
	 * touch listener and the search object, while addMyLocation swaps out the old location
	 * overlay.
	 */
	protected void processBundle(Intent newIntent) {
		addMyLocation();
		overlay = new MyOverlay(marker, gp);
		mMapView.getOverlays().add(overlay);
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event, moves included, puts the marker at the touched point and asks
				// for its address; returning false lets the map still pan and zoom.
				GeoPoint point = mMapView.getProjection().fromPixels(
						(int) event.getX(), (int) event.getY());
				overlay.geoPoint = point;
				gp = point;
				mMKSearch.reverseGeocode(gp);
				return false;
			}
		});
		page = 0;

		// Created after the touch listener is set, which works because the listener reads
		// mMKSearch only when a touch arrives.
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, new MySearchListener());

		findViewById(R.id.llSearch).setVisibility(View.VISIBLE);

		tvSearch = (AutoCompleteTextView) findViewById(R.id.tvSearch);
		tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doSearch();
				}

				return true;
			}
		});
		findViewById(R.id.btnSearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSearch();
					}
				});
		isLocating = true;
		addClickListeners();

	}

	protected AutoCompleteTextView tvSearch;

	protected class MySearchListener implements MKSearchListener {

		public void onGetPoiResult(MKPoiResult res, int type, int iError) {
			// 错误号可参考MKEvent中的定义
			// 检索结果正常返回
			if (res != null && res.getAllPoi().size() > 0) {
				// 将地图移动到第一个POI中心点
				mMapView.getController().animateTo(res.getAllPoi().get(0).pt);
				// 将poi结果显示到地图上
				poioverlay = new MyPoiOverlay(MapPostActivity.this, mMapView);
				// The overlay is kept in poioverlay so the next search or page change can remove
				// it before new results are added.
				poioverlay.setData(res.getAllPoi());
				mMapView.getOverlays().add(poioverlay);
				totalPage = res.getNumPages();
				page = res.getPageIndex();

			} else {
				totalPage = 0;
				Toast.makeText(MapPostActivity.this,
						getString(R.string.map_search_empty_result),
						Toast.LENGTH_SHORT).show();
			}
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult mkWalkingRouteResult, int i) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// On failure address keeps its previous value, so the write button would send the old
			// address with the new point.
			if (error != 0 || res == null) {
				Toast.makeText(MapPostActivity.this,
						getString(R.string.address_resolve_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				// Stored as four comma-separated parts; the popup search takes the city from the
				// second part.
				address = res.addressComponents.province + ","
						+ res.addressComponents.city + ","
						+ res.addressComponents.district + ","
						+ res.addressComponents.street;
				Toast.makeText(
						MapPostActivity.this,
						res.addressComponents.district + ","
								+ res.addressComponents.street,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Turns off and removes the earlier overlay first so that repeated calls do not stack overlays.
	 * Only the network provider is enabled here.
	 */
	protected void addMyLocation() {
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
			mMapView.getOverlays().remove(myLocationOverlay);
		}
		// Called from processBundle and both toggle buttons, so the network provider is on after
		// any call, even when the GPS button asked for locating.
		mLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);

		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		myLocationOverlay.enableMyLocation();// 开启手机当前位置

		myLocationOverlay.enableCompass(); // 打开指南针
		mMapView.getOverlays().add(myLocationOverlay);
	}

	protected void removeMyLocation() {
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
			mMapView.getOverlays().remove(myLocationOverlay);
		}
	}

	private void addClickListeners() {
		findViewById(R.id.tvRefresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						doSearch();
					}
				});
		findViewById(R.id.tvComment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Goes back one page; page > 0 keeps the index from going negative, and
						// the old result overlay is removed before the new page arrives in
						// onGetPoiResult.
						if (page <= totalPage && page > 0) {
							if (poioverlay != null) {
								mMapView.getOverlays().remove(poioverlay);
							}
							// The decrement is local; onGetPoiResult sets page again from the
							// returned page index.
							page--;
							mMKSearch.goToPoiPage(page);
						}
					}
				});
		findViewById(R.id.tvForward).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// page is zero-based, so totalPage - 1 is the last page. After an empty
						// search totalPage is 0, so nothing happens.
						if (page < totalPage - 1) {
							if (poioverlay != null) {
								mMapView.getOverlays().remove(poioverlay);
							}
							page++;
							mMKSearch.goToPoiPage(page);
						}
					}
				});
		findViewById(R.id.tvFavorite).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles locating through the network provider; because isLocating is
						// shared, pressing this after the GPS button turned locating on turns it
						// off instead.
						if (!isLocating) {
							mLocationManager
									.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
							addMyLocation();
						} else {
							mLocationManager
									.disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
							removeMyLocation();
						}
						isLocating = !isLocating;
					}
				});
		findViewById(R.id.tvMore).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle for the GPS provider; addMyLocation also enables the network
						// provider, so turning on here enables both.
						if (!isLocating) {
							mLocationManager
									.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
							addMyLocation();
						} else {
							mLocationManager
									.disableProvider(MKLocationManager.MK_GPS_PROVIDER);
							removeMyLocation();
						}
						isLocating = !isLocating;
					}
				});
		findViewById(R.id.tvWrite).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands the current point as E6 integers and the last resolved address to
						// the new-post screen, under the same keys onCreate reads from
						// preferences.
						Intent io = new Intent("mowb.action.NewTipActivity");
						Bundle b = new Bundle();
						b.putInt("lantitude", gp.getLatitudeE6());
						b.putInt("longitude", gp.getLongitudeE6());
						b.putString("address", address);
						io.putExtras(b);

						startActivity(io);
					}
				});

	}

	private void doSearch() {
		// Paging is reset first, so an empty key or a failed search leaves both paging buttons
		// inactive until results come back.
		page = 0;
		totalPage = 0;

		String searchKey = tvSearch.getText().toString();
		if (!TextUtils.isEmpty(searchKey)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			if (poioverlay != null) {
				mMapView.getOverlays().remove(poioverlay);
			}
			// Searches around the current map centre, not gp, within radius 5000; results arrive
			// later in MySearchListener.onGetPoiResult.
			mMKSearch.poiSearchNearBy(searchKey, mMapView.getMapCenter(), 5000);
		} else {
			Toast.makeText(this, getString(R.string.map_search_hint), 500)
					.show();
		}
	}

	private PopupWindow createMapSearchPopupMenu() {
		View v = LayoutInflater.from(this).inflate(R.layout.bdmap_search_menu,
				null);
		PopupWindow popup = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_menu_bg));
		popup.setFocusable(true);
		popup.update();
		final AutoCompleteTextView autoView = (AutoCompleteTextView) v
				.findViewById(R.id.etSearch);
		v.findViewById(R.id.btnSearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String key = autoView.getText().toString();
						if (!TextUtils.isEmpty(key)) {
							// the city of the point's address ("province,city,...")
							String[] parts = address.split(",");
							// The city comes from address: for "A,B,C,D" the key is searched in
							// "B", and an address with no comma is used whole.
							mMKSearch.poiSearchInCity(parts[parts.length > 1 ? 1 : 0], key);
						}

					}
				});
		return popup;
	}

	protected void initTitileBar(String _title) {

		ImageButton backButton = (ImageButton) findViewById(R.id.title_bar_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (_title != null) {
			TextView tvTitle = (TextView) findViewById(R.id.title_bar_center_text);
			tvTitle.setText(_title);
		}

		ImageButton menuButton = (ImageButton) findViewById(R.id.title_bar_right_button);
		menuButton.setImageDrawable(getResources().getDrawable(
				R.drawable.title_bar_menu_button));
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The popup is built once on the first press and after that only shown or
				// dismissed.
				if (menuDialog == null) {
					menuDialog = createMapSearchPopupMenu();
				}
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				} else {
					menuDialog.showAsDropDown(findViewById(R.id.title_bar_left_button));
				}
			}
		});

	}

	public class MyOverlay extends Overlay {
		Paint paint = new Paint();
		private Drawable marker;
		private GeoPoint geoPoint;

		public MyOverlay(Drawable marker, GeoPoint geoPoint) {
			this.marker = marker;
			this.geoPoint = geoPoint;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Redrawn on each map draw, so setting geoPoint moves the marker on the next frame;
			// the drawable's top-left corner and the star text both sit at the point's screen
			// position.
			Point p = mMapView.getProjection().toPixels(geoPoint, null);
			marker.setBounds(p.x, p.y, p.x + marker.getIntrinsicWidth(), p.y
					+ marker.getIntrinsicHeight());
			marker.draw(canvas);
			canvas.drawText("★", p.x, p.y, paint);

		}
	}

	protected void onDestroy() {
		removeMyLocation();
		super.onDestroy();
	}

	protected void onPause() {
		// Map updates and location updates stop while paused and restart in onResume, so
		// onLocationChanged runs only while the activity is in front.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan.getLocationManager().removeUpdates(this);
		}

		super.onPause();
	}

	protected void onResume() {

		if (mBMapMan != null) {
			mBMapMan.start();
			mBMapMan.getLocationManager().requestLocationUpdates(this);
		}
		super.onResume();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Degrees become E6 integers and the cast truncates, so 31.2000009 gives 31200000.
			gp = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			overlay.geoPoint = gp;
			mMapView.getController().animateTo(gp);
			// Both providers are switched off once a fix is used, so one fix sets the point and
			// after that it moves only by touch or a new locating request.
			mLocationManager
					.disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
			mLocationManager.disableProvider(MKLocationManager.MK_GPS_PROVIDER);
			// The answer updates address through onGetAddrResult.
			mMKSearch.reverseGeocode(gp);
		}
	}

}
