/* Stands in for the weibo4j SDK's copy of org.json: a thin layer over Android's org.json.JSONObject
 * whose getters throw the SDK's checked weibo4j.org.json.JSONException. */
package weibo4j.org.json;

public class JSONObject {
	final org.json.JSONObject o;

	public JSONObject() {
		o = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			o = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	public Object get(String key) throws JSONException {
		try {
			return wrap(o.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return o.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return o.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return o.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public double getDouble(String key) throws JSONException {
		try {
			return o.getDouble(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return o.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(o.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(o.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean has(String key) {
		return o.has(key);
	}

	public boolean isNull(String key) {
		return o.isNull(key);
	}

	/** The value, or null when missing or JSON null. */
	public String optString(String key) {
		// org.json's own optString gives an empty string for a missing key, but this stub gives
		// null, so a result that would be "" there can be null here.
		return o.isNull(key) ? null : o.optString(key);
	}

	public long optLong(String key, long def) {
		return o.optLong(key, def);
	}

	public int optInt(String key, int def) {
		return o.optInt(key, def);
	}

	public double optDouble(String key, double def) {
		return o.optDouble(key, def);
	}

	public boolean optBoolean(String key) {
		return o.optBoolean(key);
	}

	public JSONObject optJSONObject(String key) {
		org.json.JSONObject v = o.optJSONObject(key);
		return v == null ? null : new JSONObject(v);
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray v = o.optJSONArray(key);
		return v == null ? null : new JSONArray(v);
	}

	public java.util.Iterator<String> keys() {
		return o.keys();
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			o.put(key, unwrap(value));
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) v);
		}
		if (v instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) v);
		}
		return v;
	}

	static Object unwrap(Object v) {
		if (v instanceof JSONObject) {
			return ((JSONObject) v).o;
		}
		if (v instanceof JSONArray) {
			return ((JSONArray) v).a;
		}
		return v;
	}

	@Override
	public String toString() {
		return o.toString();
	}
}
