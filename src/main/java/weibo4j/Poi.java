/*
 * Parses places from JSON. constructPois turns each element of a response array into a Poi, which
 * reads id, name, address and integer coordinates.
 */
package weibo4j;

import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

/**
 * 地点: a place of a layer on the around service, at lantitude/longitude in millionths of a degree.
 */
public class Poi extends WeiboResponse {
	private static final long serialVersionUID = 7000375162716306212L;

	private long id;
	private String name;
	private String address;
	private int lantitude;
	private int longitude;

	public Poi(JSONObject json) throws WeiboException {
		try {
			id = json.getLong("id");
			name = json.getString("name");
			address = json.getString("address");
			lantitude = json.getInt("lantitude");
			longitude = json.getInt("longitude");
		} catch (JSONException jsone) {
			// A missing field or a field of the wrong type fails with the element's JSON appended
			// to the message.
			throw new WeiboException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}

	public static List<Poi> constructPois(Response res) throws WeiboException {
		try {
			JSONArray list = res.asJSONArray();
			List<Poi> pois = new ArrayList<Poi>(list.length());
			for (int i = 0; i < list.length(); i++) {
				// Elements are parsed in order, so the list keeps the server's order, and one bad
				// element throws for the whole response.
				pois.add(new Poi(list.getJSONObject(i)));
			}
			return pois;
		} catch (JSONException jsone) {
			// Failures reading the array itself, or fetching an element from it, come out as
			// WeiboException.
			throw new WeiboException(jsone);
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getLantitude() {
		return lantitude;
	}

	public int getLongitude() {
		return longitude;
	}
}
