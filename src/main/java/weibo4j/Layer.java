/*
 * Builds Layer objects from the around service's JSON, one per element of a response array; each
 * element needs lid, name and description.
 */
package weibo4j;

import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

/**
 * 图层: a named collection of places on the around service.
 */
public class Layer extends WeiboResponse {
	private static final long serialVersionUID = -4031838787453210575L;

	private long lid;
	private String name;
	private String description;

	public Layer(JSONObject json) throws WeiboException {
		try {
			lid = json.getLong("lid");
			name = json.getString("name");
			description = json.getString("description");
		} catch (JSONException jsone) {
			// A missing or mistyped field fails the whole layer, and the message carries the
			// offending JSON.
			throw new WeiboException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}

	public static List<Layer> constructLayers(Response res) throws WeiboException {
		try {
			JSONArray list = res.asJSONArray();
			// The list is sized to the array, one Layer per element.
			List<Layer> layers = new ArrayList<Layer>(list.length());
			for (int i = 0; i < list.length(); i++) {
				// A bad element aborts the whole list, so no partial list is returned.
				layers.add(new Layer(list.getJSONObject(i)));
			}
			return layers;
		} catch (JSONException jsone) {
			throw new WeiboException(jsone);
		}
	}

	public long getLid() {
		return lid;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
