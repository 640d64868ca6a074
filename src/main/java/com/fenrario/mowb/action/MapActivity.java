/*
 * Shows a Baidu map in one of four modes picked by the intent's "type" extra. Mode 110 marks one
 * point and, when asked, lets the user tap to pick a spot that is reverse-geocoded and broadcast
 * back on exit. Mode 112 runs POI keyword searches paged through MKSearch. Modes 111 and 113 fetch
 * pages of posts on a background AsyncTask and plot them as map items. The mode is stored in the
 * shared field type, and the same bottom buttons branch on it, so page, totalPage and isLocating
 * mean different things per mode.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.PoiOverlay;
import com.fenrario.mowb.CrashApplication;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.MyPoiOverlay;
import com.fenrario.mowb.dto.OverItemT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weibo4j.MPath;
import weibo4j.MPost;
import weibo4j.MUser;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;
import weibo4j.WeiboImage;

public class MapActivity extends com.baidu.mapapi.MapActivity implements LocationListener {
	/**
	 * Point in E6 microdegrees; it is the marked or tapped location and is what getResults sends
	 * back.
	 */
	protected GeoPoint 		gp 				= new GeoPoint(39915000, 116404000);
	
	/**
	 * Filled by onGetAddrResult as "province,city" after a reverse geocode; empty until one
	 * succeeds.
	 */
	protected String		address			= "";
	
	protected BMapManager 	mBMapMan		= null;
	protected MKLocationManager mLocationManager = null;
	protected MapView 		mMapView		= null;
	protected MyOverlay 	overlay			= null;
	protected MKSearch 		mMKSearch;
	protected PopupWindow 	menuDialog;
	/**
	 * When true, leaving through the back button or back key broadcasts gp and address before
	 * finishing.
	 */
	protected Boolean		retLocation		= false;
	
	/**
	 * In modes 111/113 this is the 1-based next page to fetch, advanced after each non-empty
	 * result. In mode 112 it is the 0-based current POI page copied from the last result.
	 */
	protected int			page			= 1;
	protected String		cacheDir		;
	/**
	 * Set in doInBackground and cleared in onPostExecute, so refreshData and a second task skip
	 * work while one fetch is running.
	 */
	protected boolean		isFetctData 	= false;
	
	protected OverItemT 	overitem;
	
	/**
	 * 3 selects path posts or the user timeline; any other value selects favorites.
	 */
	private int				wtype			= 3;
	
	Drawable marker;
	
	MyLocationOverlay myLocationOverlay ;
	
	/**
	 * Posts from every page loaded since the last refresh; imageModel maps image url to image.
	 */
	protected List<MPost> 				dataModel		= new ArrayList<MPost>();
	protected Map<String, WeiboImage> 	imageModel		= new HashMap<String, WeiboImage>();
	
	protected int				type;
	
	protected MPath				path;
	protected MUser				user;
	
	protected AutoCompleteTextView tvSearch;
	protected PoiOverlay 		poioverlay;
	/**
	 * Page count of the last POI result; 0 after a new search or an empty result, which stops
	 * forward paging.
	 */
	protected int				totalPage	= 0;
	
	/**
	 * Shared on/off state for the two location toggle buttons and the my-location overlay.
	 */
	protected boolean			isLocating	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		initTitileBar(getString(R.string.bd_map));
		
		marker = getResources().getDrawable(R.drawable.marka);
		
		mBMapMan = ((CrashApplication)getApplication()).mBMapMan;
		
		// The map manager is shared from the application object. Both location providers start
		// disabled and are only enabled by search mode or the toggle buttons.
		super.initMapActivity(mBMapMan);
		mLocationManager = mBMapMan.getLocationManager();
		mLocationManager.disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		mLocationManager.disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true); // use the built-in zoom controls
		
        MapController mMapController = mMapView.getController();
        
        mMapController.setCenter(gp);
        mMapController.setZoom(12); 
        
		page = 1;
		totalPage = 0;
		
		// Mode setup runs last because it needs mMapView and marker to be ready.
		processBundle(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// A new intent reruns mode setup on the existing map without recreating the activity.
		processBundle(intent);
	}

	/**
	 * Does nothing when the intent has no extras. Type defaults to 110, and values outside 110 to
	 * 113 only set type.
	 */
	protected void processBundle(Intent intent) {
		Bundle extra = intent.getExtras();
		if(extra != null){
			// Missing coordinates fall back to the same E6 point the field gp starts with.
			type = extra.getInt("type", 110);
			switch(type){
			case 110:
				retLocation = extra.getBoolean("retlocation",false);
				int lantitude = extra.getInt("lantitude", 39915000);
				int longitude = extra.getInt("longitude", 116404000);
				gp = new GeoPoint(lantitude,longitude);
			
				overlay = new MyOverlay(marker, gp);
				// 添加覆盖物到地图
				mMapView.getOverlays().add(overlay);
			
				mMapView.getController().setCenter(gp);

				// 单独初始化当前地理位置的搜索，用于点击地图时标记地址和经纬度信息
				mMKSearch = new MKSearch();
				mMKSearch.init(mBMapMan, new MySearchListener());
				
				// Only in pick mode do touches move the marker and trigger a reverse geocode; the
				// result arrives in MySearchListener.onGetAddrResult.
				if(retLocation){
					mMapView.setOnTouchListener(new OnTouchListener(){
						
						public boolean onTouch(View v, MotionEvent event) {
							GeoPoint g1 = mMapView.getProjection().fromPixels((int)event.getX(),(int)event.getY());         
						            //取得屏幕上所点的地理坐标
							overlay.geoPoint = g1;
							gp = g1;
							mMKSearch.reverseGeocode(gp);
							// Returning false leaves the event to the map, so panning and zooming
							// still work. Each down, move and up event starts another reverse
							// geocode.
							return false;
						}
	                });
				}
				isLocating = false;
				addClickListeners();
				
				break;
			case 111:
				isLocating = false;
				path = (MPath)extra.getSerializable("path");
				// Falls back to 3 (path posts) when the extra is absent.
				wtype = extra.getInt("wtype", 3);
				
				addClickListeners();
				refreshData();
				
				break;
			case 112: //search
				// POI pages are 0-based, unlike the 1-based post pages of modes 111/113.
				page = 0;
				// Search mode turns on network location and the my-location overlay at once, and
				// sets isLocating to match further down.
				mLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
				addMyLocation();
				mMKSearch = new MKSearch();
				mMKSearch.init(mBMapMan, new MySearchListener());
				
				findViewById(R.id.llSearch).setVisibility(View.VISIBLE);
				
				tvSearch = (AutoCompleteTextView)findViewById(R.id.tvSearch);
				tvSearch.setOnEditorActionListener(new OnEditorActionListener(){
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							doSearch();
						}
						return true;
					}
				});
				findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						doSearch();
					}
				});
				
				ImageButton btnSearchMenu = (ImageButton)findViewById(R.id.title_bar_right_button);
				btnSearchMenu.setImageDrawable(getResources().getDrawable(R.drawable.title_bar_menu_button));
				btnSearchMenu.setVisibility(View.VISIBLE);
				btnSearchMenu.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
			    		// The popup is built lazily on the first tap, then reused and toggled
			    		// between shown and dismissed.
			    		if(menuDialog == null){
							menuDialog = createMapSearchPopupMenu();
						}
						if(menuDialog.isShowing()){
							menuDialog.dismiss();
						}else{
				    		menuDialog.showAsDropDown(findViewById(R.id.title_bar_left_button));
						}
					}
				});
				
				((TextView)findViewById(R.id.title_bar_center_text)).setText(getString(R.string.bd_map_search));
	
				// Matches the provider and overlay turned on above, so the first toggle tap turns
				// them off.
				isLocating = true;

				addClickListeners();
				
				break;
			case 113:
				user = (MUser)extra.getSerializable("user");
				wtype = extra.getInt("wtype", 3);
				
				isLocating = false;

				addClickListeners();
				refreshData();
				
				break;
			}
		}
	}
	
	/**
	 * Drops any earlier overlay before adding a fresh one, so repeated calls never stack two
	 * my-location overlays.
	 */
	protected void addMyLocation(){
		if(myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
			mMapView.getOverlays().remove(myLocationOverlay);
		}
		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		mMapView.getOverlays().add(myLocationOverlay);
	}
	protected void removeMyLocation(){
		if(myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
			mMapView.getOverlays().remove(myLocationOverlay);
		}
	}

	/**
	 * Wires the shared bottom buttons. Refresh, back and forward branch on type, and modes 110 and
	 * unknown types ignore them.
	 */
	private void addClickListeners(){
		findViewById(R.id.tvRefresh).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				switch(type){
				case 111:
				case 113:
					refreshData();
					break;
				case 112:
					doSearch();
					break;
				}
			}
		});
		findViewById(R.id.tvComment).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				switch(type){
				case 111:
				case 113:
					// page already points one past the shown page, so going back one page
					// subtracts 2. Example: showing page 3 means page=4; back sets page=2, fetches
					// page 2, and a non-empty result bumps page to 3.
					if(page > 2){
						page = page - 2;
						getFetchDataTask().execute(page);
					}
					break;
				case 112:
					// The page guard uses page > 0, so page 0 never goes lower. Any old POI
					// overlay is removed first, and onGetPoiResult adds the new page's overlay.
					if(page <= totalPage && page >0){
						if(poioverlay!=null){
							mMapView.getOverlays().remove(poioverlay);
						}
						page --;
						mMKSearch.goToPoiPage(page);
					}
					break;
				}
			}
		});
		findViewById(R.id.tvForward).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				switch(type){
				case 111:
				case 113:
					// Forward fetches the stored next page, which onProgressUpdate then advances.
					getFetchDataTask().execute(page);
					break;
				case 112:
					// page is zero-based, so totalPage - 1 is the last page.
					if(page < totalPage - 1){
						if(poioverlay!=null){
							mMapView.getOverlays().remove(poioverlay);
						}
						page ++;
						mMKSearch.goToPoiPage(page);
					}
					break;
				}
			}
		});
		findViewById(R.id.tvFavorite).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// tvFavorite toggles the network provider and tvMore the GPS provider, but both share
				// isLocating, so one button's click flips the other's state.
				if(!isLocating){
					mLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
					addMyLocation();
				}else{
					mLocationManager.disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
					removeMyLocation();
				}
				isLocating = !isLocating;
			}
		});
		findViewById(R.id.tvMore).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(!isLocating){
					mLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
					addMyLocation();
				}else{
					mLocationManager.disableProvider(MKLocationManager.MK_GPS_PROVIDER);
					removeMyLocation();
				}
				isLocating = !isLocating;
			}
		});
	}
	
	/**
	 * Resets paging and searches near the current map centre. Empty input only shows a hint toast
	 * and leaves the old results on the map.
	 */
	private void doSearch(){	
		page = 0;
		totalPage = 0;
		
		String key=tvSearch.getText().toString();
        if(!TextUtils.isEmpty(key)){
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() supplies the window token used to hide the keyboard.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
					InputMethodManager.HIDE_NOT_ALWAYS);  
			if(poioverlay!=null){
				mMapView.getOverlays().remove(poioverlay);
			}
			// Radius 5000 around the centre; results come back through onGetPoiResult, which sets
			// page and totalPage.
			mMKSearch.poiSearchNearBy(key, mMapView.getMapCenter(), 5000);
        }
        else{
        	Toast.makeText(this,getString(R.string.map_search_hint), 500).show();
        }
	}
	
	/**
	 * Builds the search-by-city popup. Its search button queries mMKSearch, which mode 112 creates
	 * before this menu can be opened.
	 */
	private PopupWindow createMapSearchPopupMenu() {		
		LayoutInflater inflater = LayoutInflater.from(this);
    	View view = inflater.inflate(R.layout.bdmap_search_menu, null);
    	
		PopupWindow menu = new PopupWindow(view,  
	    		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));
		menu.setFocusable(true);
		
		menu.update();
		
		final AutoCompleteTextView autoView = (AutoCompleteTextView)view.findViewById(R.id.etSearch);
		
		view.findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String key = autoView.getText().toString();
				
			    if(!TextUtils.isEmpty(key)){
			    	// Searched in the city of the saved address ("province,city,...").
			    	String[] parts = getSharedPreferences("mowb", MODE_PRIVATE).getString("address", "北京,北京").split(",");
			    	mMKSearch.poiSearchInCity(parts[parts.length > 1 ? 1 : 0], key);
		        }
			}
		});
		
		return menu;
	}
	
	/**
	 * Broadcasts, not returns, the picked point. Receivers must register for this action and read
	 * the "lantitude", "longitude" and "address" extras.
	 */
	protected void getResults(){
		Intent returnIntent = new Intent("com.fenrario.mowb.action.map.point"); 
		
		Bundle data = new Bundle();
		data.putInt("lantitude",gp.getLatitudeE6());
		data.putInt("longitude", gp.getLongitudeE6());
		data.putString("address", address);
		
		returnIntent.putExtras(data);
		sendBroadcast(returnIntent);
	}
	
	protected void initTitileBar(String _title){
		ImageButton btnBack = (ImageButton)findViewById(R.id.title_bar_left_button);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// In pick mode the chosen point is sent before the screen closes.
				if(retLocation){
					getResults();
				}
				finish();
			}
		});
		if(_title != null){
			TextView tvTitle= (TextView)findViewById(R.id.title_bar_center_text);
			tvTitle.setText(_title);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Turns off the my-location overlay's location and compass before the activity is
		// destroyed.
		removeMyLocation();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {		
		// Location updates stop with the map manager, so onLocationChanged only fires between
		// onResume and onPause.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan.getLocationManager().removeUpdates(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
			mBMapMan.getLocationManager().requestLocationUpdates(this);
		}
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Converts degrees to E6 by multiplying by 1e6 and truncating. Only modes 110 and 112 follow
	 * the user; post modes keep the span chosen by onProgressUpdate.
	 */
	public void onLocationChanged(Location location) {
		if (location != null) {
			switch(type){
			case 110:
				mMapView.getController().animateTo(new GeoPoint((int) (location.getLatitude() * 1e6),(int) (location.getLongitude() * 1e6)));
				break;
			case 112:
				mMapView.getController().animateTo(new GeoPoint((int) (location.getLatitude() * 1e6),(int) (location.getLongitude() * 1e6)));
				break;
			}
				
		}
	}
		
	public boolean onKeyDown(int keyCode, KeyEvent event){                  
        if(keyCode == KeyEvent.KEYCODE_BACK){//监控/拦截/屏蔽返回键
        	// With retLocation set, back broadcasts the point and finishes, and the key is still
        	// passed to super afterwards.
        	if(retLocation){
        		getResults();
        		finish();
        	}
        } 
        return super.onKeyDown(keyCode, event);  
    } 
	
	/**
	 * Draws one marker for a single GeoPoint. The touch listener reassigns geoPoint, so the marker
	 * follows the last tap on the next redraw.
	 */
	public class MyOverlay extends Overlay {

        public MyOverlay(Drawable defaultMarker, GeoPoint geoPoint) {
                super();
                this.marker = defaultMarker;
                this.geoPoint = geoPoint;
        }

        private Drawable marker;
        private GeoPoint geoPoint;

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
                Point point = MapActivity.this.mMapView.getProjection().toPixels(this.geoPoint, null);
                // The point is the drawable's top-left corner, so the marker sits below and right
                // of the location, with a star drawn at the point itself.
                marker.setBounds(point.x, point.y, point.x + marker.getIntrinsicWidth(), point.y+ marker.getIntrinsicHeight());
                marker.draw(canvas);
                
                canvas.drawText("★", point.x, point.y, paint);
        }
        
        Paint paint = new Paint();
}

	
	/**
	 * Callbacks for mMKSearch. Only address and POI results are handled; route callbacks do
	 * nothing.
	 */
	protected class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error or null result shows a failure toast and leaves address unchanged.
			if (error != 0 || res == null) {
				Toast.makeText(MapActivity.this, getString(R.string.address_resolve_fail), Toast.LENGTH_SHORT).show();
				return;
			}

			String strInfo = res.addressComponents.province+","+res.addressComponents.city;
			address = strInfo;
			Toast.makeText(MapActivity.this, strInfo, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// An empty result zeroes totalPage, which disables forward paging, and leaves the
			// previous overlay in place.
			if (res == null || res.getAllPoi().size()<=0) {
	        	totalPage = 0;
				Toast.makeText(MapActivity.this, getString(R.string.map_search_empty_result),500).show();
	            return;
	        }
			
			MKPoiInfo curPoi;
			
			MKPoiInfo first = null;
			
			List<MKPoiInfo> poiArray = res.getAllPoi();
			Iterator<MKPoiInfo> ite = poiArray.iterator();
			// The loop only keeps the first POI, and the map animates to it.
			while(ite.hasNext()){
				curPoi = ite.next();
				if(first == null){
					first = curPoi;
				}
			}
			if(first != null)mMapView.getController().animateTo(first.pt);
			
			poioverlay = new MyPoiOverlay(MapActivity.this, mMapView);
			poioverlay.setData(res.getAllPoi());
			mMapView.getOverlays().add(poioverlay);
			
			// Paging state comes from the search result itself, which is why the forward guard
			// compares page with totalPage - 1.
			totalPage = res.getNumPages();
			page = res.getPageIndex();
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
		
	}
	
	@SuppressWarnings("rawtypes")
	protected AsyncTask getFetchDataTask(){
		AsyncTask task;
		if(type == 113){
			task = new PostFetchDataTask();
		}else{
			task = new MyFetchDataTask();
		}
		return task;
	}
	
	/**
	 * Starts again from page 1 with both models cleared; it is ignored while a fetch is in flight.
	 */
	private void refreshData(){
		if(!isFetctData){
			page = 1;
			dataModel.clear();
			imageModel.clear();
			getFetchDataTask().execute(page);
		}
	}

	/**
	 * Base fetch task. doInBackground calls getData on a worker thread. Subclasses fill
	 * tempDataModel and call publishProgress, so onProgressUpdate plots that page on the UI
	 * thread, and onPostExecute stores images and clears the busy flag.
	 */
	protected class FetchDataTask extends AsyncTask<Object, Integer, Integer>{

		protected List<MPost> tempDataModel = new ArrayList<MPost>();
		protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();
		
		public FetchDataTask(){
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Only a non-empty page advances page, so fetching past the last page repeats the same
			// page number.
			if(tempDataModel.size()>0){page++;}
			dataModel.addAll(tempDataModel);
			if(overitem != null){
				mMapView.getOverlays().remove(overitem);
			}
			
			GeoPoint gpLB = null,gpUR = null;
			
			List<OverlayItem> geoList = new ArrayList<OverlayItem>();
			Iterator<MPost> ite = tempDataModel.iterator();
			while(ite.hasNext()){
				MPost value = ite.next();
				// Post coordinates are cast straight to int and used as E6 values.
				GeoPoint curPoint = new GeoPoint((int)value.getLatitude(),(int)value.getLongitude());
				if(gpLB == null){
					// The bounds start as copies of the first point, so calculateSpan can change
					// them without touching curPoint.
					gpLB = new GeoPoint(curPoint.getLatitudeE6(),curPoint.getLongitudeE6());
					gpUR = new GeoPoint(curPoint.getLatitudeE6(),curPoint.getLongitudeE6());
				}
				calculateSpan(curPoint,gpLB,gpUR);
				OverlayItem item = new OverlayItem(curPoint, ""+value.getId(), value.getText());
				geoList.add(item);
			}
			overitem = new OverItemT(marker,MapActivity.this,tempDataModel, geoList);
			mMapView.getOverlays().add(overitem);
			if(gpLB != null && gpUR != null){
				// Each coordinate is halved before adding. Example: lat 39900000 and 40000000 give
				// 19950000 + 20000000 = 39950000; with odd values each half truncates.
				mMapView.getController().animateTo(new GeoPoint(gpUR.getLatitudeE6()/2+gpLB.getLatitudeE6()/2,gpUR.getLongitudeE6()/2+gpLB.getLongitudeE6()/2));
				if(!gpLB.equals(gpUR)){
					// A single point, or points that are all the same, keep the current zoom.
					mMapView.getController().zoomToSpan((gpUR.getLatitudeE6()-gpLB.getLatitudeE6()),(gpUR.getLongitudeE6()-gpLB.getLongitudeE6()));
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result 0 (fetch failed or skipped) leaves imageModel unchanged. Downloaded images
			// with a bitmap are cached to disk, and cacheImageUrls entries are loaded back from
			// that cache.
			if(result != 0){
				Iterator<WeiboImage> ite = tempUrls.iterator();
				while(ite.hasNext()){
					WeiboImage img = ite.next();
					if(img.bitmap != null){
						imageModel.put(img.url, img);
						MyCacheManager.saveCacheFile(cacheDir, img);
					}
				}
				
				ite = cacheImageUrls.iterator();
				while(ite.hasNext()){
					WeiboImage img = ite.next();
					WeiboImage cacheBmp = MyCacheManager.loadCacheFile(cacheDir, img);
					imageModel.put(img.url, cacheBmp);
				}
			}
			// Cleared whatever the result, so a failed fetch does not block later refreshes.
			isFetctData = false;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Runs off the UI thread. A task started while another is fetching returns 0 without
			// calling getData.
			if(isFetctData){
				return 0;
			}
			isFetctData = true;

			return getData();
		}
		
		protected Integer getData(){
			return 1;
		}
	}
	
	
	protected class MyFetchDataTask extends FetchDataTask{
		
		@Override
		protected Integer getData(){

			try{
				tempDataModel.clear();
				tempUrls.clear();
				
				Post weibo = new Post("", "");
				
				List<MPost> statuses;
				
				if(wtype == 3){
					statuses = weibo.mgetPathPosts(""+path.getPid(), new Paging(page));
				}else{
					statuses = weibo.mgetFavorites(""+path.getPid(), page);
				}

				Iterator<MPost> ite = statuses.iterator();
				while(ite.hasNext()){
					MPost curData = ite.next();
					tempDataModel.add(curData);
				}
				
				this.publishProgress(50);				
			}catch (WeiboException ex) {
				Log.d("picture thread", ex.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}
	
	protected class PostFetchDataTask extends FetchDataTask{
		
		@Override
		protected Integer getData(){

			try{
				tempDataModel.clear();
				tempUrls.clear();
				
				Post weibo = new Post("", "");
				
				List<MPost> statuses;
				
				if(wtype == 3){
					statuses = weibo.mgetUserTimeline(""+user.getId(), new Paging(page));
				}else{
					statuses = weibo.mgetFavorites(""+user.getId(), page);
				}

				Iterator<MPost> ite = statuses.iterator();
				while(ite.hasNext()){
					MPost curData = ite.next();
					tempDataModel.add(curData);
				}
				
				this.publishProgress(50);				
			}catch (WeiboException ex) {
				Log.d("picture thread", ex.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Widens the box in place: gpLB becomes the minimum and gpUR the maximum latitude and
	 * longitude. Example: box (10,20)-(10,20) plus point (5,30) becomes (5,20)-(10,30).
	 */
	public void calculateSpan(GeoPoint geoPoint,GeoPoint gpLB,GeoPoint gpUR) {
		if(geoPoint.getLatitudeE6() < gpLB.getLatitudeE6()){
			gpLB.setLatitudeE6(geoPoint.getLatitudeE6());
		}
		if(geoPoint.getLongitudeE6() < gpLB.getLongitudeE6()){
			gpLB.setLongitudeE6(geoPoint.getLongitudeE6());
		}
		if(geoPoint.getLatitudeE6() > gpUR.getLatitudeE6()){
			gpUR.setLatitudeE6(geoPoint.getLatitudeE6());
		}
		if(geoPoint.getLongitudeE6() > gpUR.getLongitudeE6()){
			gpUR.setLongitudeE6(geoPoint.getLongitudeE6());
		}
	}
}
