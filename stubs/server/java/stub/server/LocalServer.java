/*
 * Stand-in for every server the app names (microblog APIs and OAuth, the maker's location
 * service, the Taobao gateway, map search, URL shortener, image hosts). It listens on 127.0.0.1;
 * the JVM's proxy setting (http.proxyHost/http.proxyPort) sends all of the app's http:// traffic
 * here, and each request is handed to the handler registered for its host.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {

	private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<String, HttpHandler>();
	private static HttpServer server;

	private LocalServer() {
	}

	/** Registers the handlers of every host the app calls. */
	private static void registerAll() {
		Microblog microblog = new Microblog();
		route("api.t.sina.com.cn", microblog);
		route("open.t.qq.com", microblog);
		route("updates.example", new Extras.Updates());
		route("images.example", new Extras.Images());
		Lbs lbs = new Lbs();
		route("mlbs.sinaapp.com", lbs);
		route("pnotes.sinaapp.com", lbs);
		route("api.map.baidu.com", new LbsMap());
		Taobao taobao = new Taobao();
		route("gw.api.taobao.com", taobao);
		route("api.m.taobao.com", taobao);
		route("m.taobao.com", taobao);
		route("img.taobaocdn.example", taobao);
		route(Shortener.HOST, new Shortener());
		route("tp1.sinaimg.cn", microblog::image);
		route("ww1.sinaimg.cn", microblog::image);
		route("api.map.sina.com.cn", microblog::map);
	}

	/** Puts every host back to its seed data, so that each test starts from the same state. */
	public static synchronized void reset() {
		Lbs.seed();
		registerAll();
	}

	public static void route(String host, HttpHandler handler) {
		HOSTS.put(host, handler);
	}

	/** Starts the server once, points the JVM's proxy at it and returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			registerAll();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", LocalServer::dispatch);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "local-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return server.getAddress().getPort();
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
		}
		if (host != null && host.indexOf(':') > 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		HttpHandler handler = host == null ? null : HOSTS.get(host);
		try {
			if (handler == null) {
				Request.send(ex, 404, "text/plain", ("no such host: " + host).getBytes("UTF-8"));
			} else {
				handler.handle(ex);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Request.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}
}
