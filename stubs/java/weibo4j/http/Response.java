/* Stands in for the weibo4j SDK's Response: the status and body of an answer, read as JSON
 * (parsed once and kept, so a second call gives the same object) or as text. */
package weibo4j.http;

import java.net.URLDecoder;

import weibo4j.WeiboException;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class Response {
	private final int statusCode;
	private final String body;
	private JSONObject json;
	private JSONArray array;

	public Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String asString() {
		return body;
	}

	public JSONObject asJSONObject() throws WeiboException {
		try {
			if (json == null) {
				json = new JSONObject(body);
			}
			return json;
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + body, e);
		}
	}

	public JSONArray asJSONArray() throws WeiboException {
		try {
			if (array == null) {
				array = new JSONArray(body);
			}
			return array;
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + body, e);
		}
	}

	/** A value of a form-encoded body (the OAuth token answers). */
	String formValue(String name) throws WeiboException {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				try {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new WeiboException(e);
				}
			}
		}
		throw new WeiboException("no " + name + " in " + body, statusCode);
	}

	@Override
	public String toString() {
		return body;
	}
}
