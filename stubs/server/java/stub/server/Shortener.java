/* Part of the local server stand-in (see LocalServer): the goo.gl URL shortener. POST /api/url
 * with longUrl keeps the long URL under a new short id and answers {"id": short URL, "longUrl"};
 * GET /<id> redirects to the long URL. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shortener implements HttpHandler {

	static final String HOST = "goo.gl";
	private final List<String> longUrls = new ArrayList<String>();

	public void handle(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		if (r.path.equals("/api/url")) {
			String longUrl = r.param("longUrl");
			if (longUrl == null || !longUrl.matches("https?://.+")) {
				r.json(400, "{\"error\":\"invalid longUrl\"}");
				return;
			}
			String id;
			synchronized (longUrls) {
				int at = longUrls.indexOf(longUrl);
				if (at < 0) {
					longUrls.add(longUrl);
					at = longUrls.size() - 1;
				}
				id = Integer.toString(at + 1, 36);
			}
			try {
				r.json(200, new JSONObject().put("kind", "urlshortener#url").put("id", "http://" + HOST + "/" + id)
						.put("longUrl", longUrl));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		String longUrl = null;
		try {
			int at = Integer.parseInt(r.path.substring(1), 36) - 1;
			synchronized (longUrls) {
				longUrl = at >= 0 && at < longUrls.size() ? longUrls.get(at) : null;
			}
		} catch (NumberFormatException e) {
			// not a short id
		}
		if (longUrl == null) {
			r.text(404, "text/plain", "no such short URL: " + r.path);
		} else {
			r.redirect(longUrl);
		}
	}
}
