/* Part of the local server stand-in (see LocalServer): the client's update host (a version file
 * naming the newest apk, and that apk) and the four-image template host (a JSON list of templates
 * and their pictures), both read from stubs/server/data/extras. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

public class Extras {

	/** updates.example: /client/update.ini, and /client/NAME for the apk that file names. */
	public static class Updates implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Request r = new Request(ex);
			String ini = Request.resource("extras/update.ini");
			Properties p = new Properties();
			p.load(new StringReader(ini));
			if (r.path.equals("/client/update.ini")) {
				r.text(200, "text/plain; charset=utf-8", ini);
			} else if (r.path.equals("/client/" + p.getProperty("apk"))) {
				r.bytes("application/vnd.android.package-archive", file(p.getProperty("apk")));
			} else {
				r.text(404, "text/plain", "not found");
			}
		}
	}

	/** images.example: /fourimage/ lists the templates, /fourimage/NAME is one of them. */
	public static class Images implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Request r = new Request(ex);
			String name = r.path.startsWith("/fourimage/") ? r.path.substring("/fourimage/".length()) : null;
			byte[] png = name == null || name.isEmpty() ? null : file(name);
			if ("".equals(name)) {
				r.json(200, Request.resource("extras/fourimage.json"));
			} else if (png != null) {
				r.bytes("image/png", png);
			} else {
				r.text(404, "text/plain", "not found");
			}
		}
	}

	/** A file of stubs/server/data/extras, or null. */
	static byte[] file(String name) throws IOException {
		if (name.contains("/") || name.contains("..")) {
			return null;
		}
		try (InputStream in = Extras.class.getResourceAsStream("/extras/" + name)) {
			return in == null ? null : Request.readAll(in);
		}
	}
}
