/* Stands in for the weibo4j SDK's copy of org.json: a thin layer over Android's org.json.JSONArray. */
package weibo4j.org.json;

public class JSONArray {
	final org.json.JSONArray a;

	public JSONArray() {
		a = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			a = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public int length() {
		return a.length();
	}

	public Object get(int i) throws JSONException {
		try {
			return JSONObject.wrap(a.get(i));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(int i) throws JSONException {
		try {
			return new JSONObject(a.getJSONObject(i));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int i) throws JSONException {
		try {
			return a.getString(i);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public double getDouble(int i) throws JSONException {
		try {
			return a.getDouble(i);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray put(Object value) {
		a.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return a.toString();
	}
}
