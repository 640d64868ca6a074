/* Part of the local server stand-in (see LocalServer): the map search that the Baidu map stand-in
 * (MKSearch) asks, over the places of lbs.json. /geocoder?location=latE6,lonE6 gives the address of
 * the nearest place within 20 km; /place/search?query=..&(location=latE6,lonE6&radius=m | region=city)
 * &page_size&page_num gives one page of the places whose name or tags hold the query. status 0 = found,
 * 100 = nothing. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsMap implements HttpHandler {
	static final List<JSONObject> PLACES = new ArrayList<JSONObject>();

	static {
		try {
			PLACES.addAll(Lbs.toList(Lbs.DATA.getJSONArray("places")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String address(JSONObject p) {
		return p.optString("province") + p.optString("district") + p.optString("street");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		try {
			if (r.path.equals("/geocoder")) {
				geocode(r);
			} else if (r.path.equals("/place/search")) {
				search(r);
			} else {
				r.json(404, "{\"status\":100}");
			}
		} catch (JSONException | RuntimeException e) {
			r.json(400, "{\"status\":100,\"error\":\"" + e + "\"}");
		}
	}

	private void geocode(Request r) throws IOException, JSONException {
		int[] at = point(r.param("location", ""));
		JSONObject best = null;
		double bestDistance = 20000;
		for (JSONObject p : PLACES) {
			double d = Lbs.distance(at[0], at[1], p.getInt("lat"), p.getInt("lon"));
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		if (best == null) {
			r.json(200, new JSONObject().put("status", 100));
			return;
		}
		r.json(200, new JSONObject().put("status", 0).put("result", new JSONObject()
				.put("province", best.getString("province")).put("city", best.getString("city"))
				.put("district", best.getString("district")).put("street", best.getString("street"))
				.put("address", address(best)).put("lat", at[0]).put("lon", at[1])));
	}

	private void search(Request r) throws IOException, JSONException {
		String query = r.param("query", "").toLowerCase(Locale.ROOT);
		String region = r.param("region");
		int[] at = region == null ? point(r.param("location", "")) : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : PLACES) {
			boolean match = !query.isEmpty()
					&& (p.getString("name") + " " + p.getString("tags")).toLowerCase(Locale.ROOT).contains(query);
			boolean inArea = region != null ? region.equals(p.getString("city"))
					: Lbs.distance(at[0], at[1], p.getInt("lat"), p.getInt("lon")) <= r.intParam("radius", 5000);
			if (match && inArea) {
				found.add(p);
			}
		}
		if (found.isEmpty()) {
			r.json(200, new JSONObject().put("status", 100));
			return;
		}
		int size = Math.max(1, r.intParam("page_size", 10));
		int pages = (found.size() + size - 1) / size;
		int page = Math.max(0, Math.min(r.intParam("page_num", 0), pages - 1));
		JSONArray results = new JSONArray();
		for (JSONObject p : found.subList(page * size, Math.min(found.size(), page * size + size))) {
			results.put(new JSONObject().put("name", p.getString("name")).put("address", address(p))
					.put("city", p.getString("city")).put("phone", p.getString("phone"))
					.put("lat", p.getInt("lat")).put("lon", p.getInt("lon")));
		}
		r.json(200, new JSONObject().put("status", 0).put("total", found.size()).put("pages", pages)
				.put("page", page).put("results", results));
	}

	private static int[] point(String location) {
		String[] parts = location.split(",");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}
}
