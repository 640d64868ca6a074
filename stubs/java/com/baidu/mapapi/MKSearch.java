/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKSearch: reverse geocoding and place search (near a
 * point, in a city, page by page), asked of the map search host over HTTP; the answers reach the
 * listener on the main thread. */
package com.baidu.mapapi;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each search builds a query path for ask, which fetches and parses the JSON reply on an AsyncTask
 * and returns 0 at once. A place search keeps its query without the page, so goToPoiPage can ask
 * for other pages, and gives -1 before any place search. A failed reply, or one without status,
 * reports ERROR_NETWORK. Only status 0 yields a parsed result; any other status gives the listener
 * null, so init must set that listener first.
 */
public class MKSearch {
	static final String BASE = "http://api.map.baidu.com/";
	/** Places a page. */
	public static final int POI_PAGE_CAPACITY = 5;
	/** Error code: nothing found; network or server failure. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	public static final int ERROR_NETWORK = 2;
	public static final int TYPE_POI_LIST = 11;

	private MKSearchListener listener;
	/** The last place search, without its page. */
	private String poiQuery;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		return ask("geocoder?location=" + point.getLatitudeE6() + "," + point.getLongitudeE6(), false);
	}

	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		poiQuery = "place/search?query=" + encode(key) + "&location=" + center.getLatitudeE6() + ","
				+ center.getLongitudeE6() + "&radius=" + radius;
		return goToPoiPage(0);
	}

	public int poiSearchInCity(String city, String key) {
		poiQuery = "place/search?query=" + encode(key) + "&region=" + encode(city);
		return goToPoiPage(0);
	}

	public int goToPoiPage(int index) {
		if (poiQuery == null) {
			return -1;
		}
		return ask(poiQuery + "&page_size=" + POI_PAGE_CAPACITY + "&page_num=" + index, true);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private int ask(final String path, final boolean poi) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... none) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					return new JSONObject(out.toString("UTF-8"));
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject reply) {
				int error = reply == null ? ERROR_NETWORK : reply.optInt("status", ERROR_NETWORK);
				if (poi) {
					listener.onGetPoiResult(error == 0 ? poiResult(reply) : null, TYPE_POI_LIST, error);
				} else {
					listener.onGetAddrResult(error == 0 ? addrInfo(reply.optJSONObject("result")) : null, error);
				}
			}
		}.execute();
		return 0;
	}

	private static MKPoiResult poiResult(JSONObject reply) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		JSONArray results = reply.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject r = results.optJSONObject(i);
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = r.optString("name");
			poi.address = r.optString("address");
			poi.city = r.optString("city");
			poi.phoneNum = r.optString("phone");
			poi.pt = new GeoPoint(r.optInt("lat"), r.optInt("lon"));
			pois.add(poi);
		}
		return new MKPoiResult(pois, reply.optInt("total"), reply.optInt("pages"), reply.optInt("page"));
	}

	private static MKAddrInfo addrInfo(JSONObject r) {
		MKAddrInfo info = new MKAddrInfo();
		info.addressComponents.province = r.optString("province");
		info.addressComponents.city = r.optString("city");
		info.addressComponents.district = r.optString("district");
		info.addressComponents.street = r.optString("street");
		info.strAddr = r.optString("address");
		info.geoPt = new GeoPoint(r.optInt("lat"), r.optInt("lon"));
		return info;
	}
}
