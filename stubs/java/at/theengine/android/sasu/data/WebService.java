/* Stands in for the sasu URL-shortener library's WebService (at.theengine.android.sasu.data):
 * asks the goo.gl shortener for a short URL of a long one. */
package at.theengine.android.sasu.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

	public static final String SHORTENER = "http://goo.gl/api/url";

	public static ShortUrl shortenUrl(String longUrl) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(SHORTENER).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(("longUrl=" + URLEncoder.encode(longUrl, "UTF-8")).getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return new ShortUrl(null);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return new ShortUrl(new JSONObject(body.toString("UTF-8")).optString("id", null));
	}
}
