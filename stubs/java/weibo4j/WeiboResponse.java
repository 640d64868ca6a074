/* Stands in for the weibo4j SDK's WeiboResponse: the base of the model classes, with the date
 * format of the API ("EEE MMM dd HH:mm:ss Z yyyy") and the list readers they share. */
package weibo4j;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class WeiboResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	protected static Date parseDate(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The list of an answer: a top-level array, or the array under key in an object. */
	static JSONArray listOf(Response res, String key) throws WeiboException {
		String body = res.asString().trim();
		if (body.startsWith("[")) {
			return res.asJSONArray();
		}
		JSONArray a = res.asJSONObject().optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** Builds one model object from its JSON. */
	interface Reader<T> {
		T read(JSONObject json) throws WeiboException;
	}

	/** The model objects of a JSON array, in its order. */
	static <T> List<T> each(JSONArray list, Reader<T> reader) throws WeiboException {
		try {
			List<T> out = new ArrayList<T>(list.length());
			for (int i = 0; i < list.length(); i++) {
				out.add(reader.read(list.getJSONObject(i)));
			}
			return out;
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}
}
