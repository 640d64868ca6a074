/*
 * Exercises the map screens: place search with paging and popups, search in the city of a saved
 * address, following location fixes, the set-location screen with its map picker, and the map-post
 * marker. Static helpers type a search, tap a map point through the map's projection, and inject a
 * network fix, each calling TestSupport.settle so the screen has reacted before the asserts.
 * Coordinates are compared as GeoPoints in microdegrees, so a fix of 39.94 becomes 39940000. Every
 * test signs in user 1 first.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.PoiOverlay;
import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.MyPoiOverlay;
import com.fenrario.mowb.dto.StaticInfo;

/** The map (the desktop's map item), the map of posts with its new tip, and setting the location. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.signIn(1);
	}

	static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.mapview);
	}

	/**
	 * Returns the last MyPoiOverlay in the map's overlay order, or null when there is none; with
	 * overlays [location, poiA, poiB] it returns poiB.
	 */
	static PoiOverlay pois(Activity a) {
		PoiOverlay found = null;
		for (Overlay o : map(a).getOverlays()) {
			found = o instanceof MyPoiOverlay ? (PoiOverlay) o : found;
		}
		return found;
	}

	static List<String> names(PoiOverlay overlay) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < overlay.size(); i++) {
			names.add(overlay.getPoi(i).name);
		}
		return names;
	}

	/**
	 * Puts the key in the search field, makes that field the current focus, clicks search and
	 * settles so the result overlay is in place.
	 */
	static void search(Activity a, String key) {
		TextView field = (TextView) a.findViewById(R.id.tvSearch);
		field.setText(key);
		shadowOf(a).setCurrentFocus(field);
		a.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
	}

	static void tap(View view, GeoPoint point) {
		// Converts the point to screen pixels with the map's own projection, so the tap lands
		// where that point is drawn at the current zoom and centre.
		Point p = map((Activity) view.getContext()).getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		TestSupport.settle();
	}

	/**
	 * Sends a network-provider fix with the current time through the shadow LocationManager.
	 */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(LocationManager.NETWORK_PROVIDER, l);
		TestSupport.settle();
	}

	private static MapActivity desktopMap() {
		Intent intent = new Intent("mowb.action.MapActivity");
		// The cast boxes 112 and picks the Serializable overload of putExtra, so the extra is
		// stored as a Serializable Integer.
		intent.putExtra("type", (java.io.Serializable) 112);
		return TestSupport.start(MapActivity.class, intent);
	}

	@Test
	public void mapSearchesNearTheCentrePagesAndShowsAPlace() {
		MapActivity a = desktopMap();
		search(a, "coffee");
		PoiOverlay first = pois(a);
		// The first page holds five places and the map centres on the first; forward gives a
		// second page of two new places, and back must return the first page unchanged.
		assertEquals(5, first.size());
		assertEquals(first.getPoi(0).pt, map(a).getMapCenter());
		a.findViewById(R.id.tvForward).performClick();
		TestSupport.settle();
		List<String> second = names(pois(a));
		assertEquals(2, second.size());
		assertFalse(names(first).contains(second.get(0)));
		a.findViewById(R.id.tvComment).performClick();
		TestSupport.settle();
		assertEquals(names(first), names(pois(a)));
		// A tap on a place shows its name, address and phone.
		tap(map(a), pois(a).getPoi(0).pt);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(TestSupport.texts(popup.getContentView()).startsWith(pois(a).getPoi(0).name + "\n"));
		search(a, "zoo");
		// A key with no matches must show the empty-result toast.
		assertEquals(a.getString(R.string.map_search_empty_result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapSearchesInTheCityOfTheSavedAddress() {
		MapActivity a = desktopMap();
		// The address is saved before the search from the title-bar menu, which must then return
		// only places in that city.
		a.getSharedPreferences("mowb", 0).edit().putString("address", "上海,上海").commit();
		a.findViewById(R.id.title_bar_right_button).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) menu.findViewById(R.id.etSearch)).setText("coffee");
		menu.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		assertEquals(List.of("Bund Coffee", "Yu Garden Coffee"), names(pois(a)));
	}

	@Test
	public void mapFollowsMyLocation() {
		MapActivity a = desktopMap();
		fix(39.94, 116.384);
		// 39.94 and 116.384 become 39940000 and 116384000 microdegrees.
		assertEquals(new GeoPoint(39940000, 116384000), map(a).getMapCenter());
		// Network location off: no more fixes followed.
		a.findViewById(R.id.tvFavorite).performClick();
		fix(39.9, 116.4);
		assertEquals(new GeoPoint(39940000, 116384000), map(a).getMapCenter());
	}

	@Test
	public void setLocationPicksNetworkGpsAndMapPointsAndSavesThePlace() {
		SetLocationActivity set = TestSupport.start(SetLocationActivity.class);
		TextView lat = (TextView) set.findViewById(R.id.etLantitude);
		TextView lon = (TextView) set.findViewById(R.id.etLongitue);
		TextView address = (TextView) set.findViewById(R.id.etAddress);
		// the fields take the whole signed numbers that the screen parses
		int signed = android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED;
		assertEquals(signed, lat.getInputType());
		assertEquals(signed, lon.getInputType());
		LocationManager lm = (LocationManager) set.getSystemService(Context.LOCATION_SERVICE);
		Location net = new Location(LocationManager.NETWORK_PROVIDER);
		net.setLatitude(39.9);
		net.setLongitude(116.39);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		set.findViewById(R.id.btnNetwork).performClick();
		// The network fix 39.9 fills the field as the whole number 39900000, the form the
		// signed-number fields take.
		assertEquals("39900000", lat.getText().toString());
		assertEquals("116390000", lon.getText().toString());
		// GPS must be enabled before the button is clicked; the field then follows the later GPS
		// fix to 39910000.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		set.findViewById(R.id.btnGPS).performClick();
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(39.91);
		gps.setLongitude(116.41);
		shadowOf(lm).simulateLocation(LocationManager.GPS_PROVIDER, gps);
		TestSupport.settle();
		assertEquals("39910000", lat.getText().toString());

		// The map, opened at the point, sends back the point tapped and its address.
		set.findViewById(R.id.btnMap).performClick();
		Intent open = shadowOf(set).getNextStartedActivity();
		// The map opens as a picker that returns a location, centred on the last GPS fix.
		assertTrue(open.getBooleanExtra("retlocation", false));
		MapActivity picker = TestSupport.start(MapActivity.class, open);
		assertEquals(new GeoPoint(39910000, 116410000), map(picker).getMapCenter());
		GeoPoint jingshan = new GeoPoint(39925000, 116396000);
		tap(map(picker), jingshan);
		// Back closes the picker and sends the tapped point and its address to the set-location
		// screen.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.settle();
		assertEquals("北京,北京", address.getText().toString());
		// Allows 400 microdegrees of error, since the tap passes through pixel coordinates and may
		// not land exactly on the point.
		assertEquals(39925000, Integer.parseInt(lat.getText().toString()), 400);

		// Saving copies the address and latitude into StaticInfo and the mowb preferences, then
		// finishes the screen.
		set.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals("北京,北京", StaticInfo.address);
		assertEquals(lat.getText().toString(), "" + StaticInfo.lantitude);
		assertEquals("北京,北京", set.getSharedPreferences("mowb", 0).getString("address", null));
		assertTrue(set.isFinishing());
	}

	@Test
	public void mapPostMarkerFollowsTapsAndFixesAndWritesATipThere() {
		MapPostActivity a = TestSupport.start(MapPostActivity.class);
		GeoPoint houhai = new GeoPoint(39940000, 116384000);
		tap(map(a), houhai);
		// A tap moves the marker and shows the address of that point as a toast.
		assertEquals("西城区,后海南沿", ShadowToast.getTextOfLatestToast());
		fix(39.899, 116.398);
		a.findViewById(R.id.tvWrite).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		assertEquals("mowb.action.NewTipActivity", write.getAction());
		// The write intent carries the later fix, 39.899 as 39899000, not the tapped point, so the
		// fix replaced the tap.
		assertEquals(39899000, write.getIntExtra("lantitude", 0));
		assertEquals("北京,北京,东城区,前门大街", write.getStringExtra("address"));
		// The marker is drawn where the fix put the point.
		GeoPoint marker = (GeoPoint) org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.util.ReflectionHelpers.getField(a, "overlay"), "geoPoint");
		assertEquals(new GeoPoint(39899000, 116398000), marker);
		search(a, "bank");
		assertEquals(List.of("Tiananmen Bank"), names(pois(a)));
	}

	@Test
	public void aLocationOverlayTakenOffOrReplacedStops() {
		MapActivity a = desktopMap();
		MyLocationOverlay mine = a.myLocationOverlay;
		// Turning network location off must disable the current location overlay.
		a.findViewById(R.id.tvFavorite).performClick();
		assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getField(mine, "enabled"));
		MapPostActivity post = TestSupport.start(MapPostActivity.class);
		mine = post.myLocationOverlay;
		// A new intent gives the post map a new location overlay, and the overlay it replaced must
		// be disabled.
		post.onNewIntent(new Intent("mowb.action.MapPostActivity"));
		assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getField(mine, "enabled"));
	}
}
