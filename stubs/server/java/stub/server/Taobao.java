/* Part of the local server stand-in (see LocalServer): the Taobao hosts. gw.api.taobao.com is the
 * open API gateway (answered by TaobaoApi); api.m.taobao.com the mtop sign-in (a plain one: the login
 * page signs a known user in for the key it handed out, which then gives a session); m.taobao.com the
 * daily statistics check; img.taobaocdn.example the pictures that the data names (each a small PNG
 * of one colour, also under a size suffix such as "_sum.jpg"), and 404 for any other path. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Taobao implements HttpHandler {

	static final JSONObject DATA;
	/** taobao.json as written, where the picture host looks its pictures up. */
	private static final String TEXT = Request.resource("taobao.json");
	/** Session key of the open API -> nick. */
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
	/** Login key handed out by getLoginUrl -> nick signed in on the login page ("" until then). */
	static final Map<String, String> KEYS = new ConcurrentHashMap<String, String>();
	/** Auto-login token -> nick. */
	static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	/** The query strings of the statistics requests received, in order. */
	public static final List<String> SYSCHECKS = new ArrayList<String>();

	static {
		try {
			DATA = new JSONObject(TEXT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		String host = ex.getRequestURI().getHost(), picture = r.path.replaceFirst("_\\w+\\.jpg$", "");
		try {
			if ("gw.api.taobao.com".equals(host)) {
				r.json(200, new TaobaoApi(r).answer());
			} else if ("api.m.taobao.com".equals(host)) {
				mtop(r);
			} else if ("m.taobao.com".equals(host)) {
				synchronized (SYSCHECKS) {
					SYSCHECKS.add(ex.getRequestURI().getRawQuery());
				}
				boolean ok = r.param("ttid", null) != null && "startup".equals(r.param("clt_act"));
				r.text(200, "text/plain", ok ? "success" : "fail");
			} else if (TEXT.contains("\"http://" + host + picture + "\"")) {
				r.bytes("image/png", Request.png(picture.hashCode() & 0xFFFFFF));
			} else {
				r.text(404, "text/plain", "not found");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject user(String nick) {
		JSONArray users = DATA.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString("nick").equals(nick)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	/** Answers the mtop login calls (a form body: api, t, sign, data as JSON) and the login page. */
	private void mtop(Request r) throws IOException, JSONException {
		if (r.path.startsWith("/login")) {
			String key = r.param("key", ""), nick = r.param("nick", "");
			if (KEYS.containsKey(key) && user(nick) != null) {
				KEYS.put(key, nick);
				r.text(200, "text/html; charset=utf-8", "<html><body>Signed in as " + nick + ". Go back to the app.</body></html>");
			} else {
				r.text(200, "text/html; charset=utf-8", "<html><body><form action=\"/login.htm\"><input type=\"hidden\" name=\"key\" value=\""
						+ key + "\"/>Nick <input name=\"nick\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
			}
			return;
		}
		String api = r.param("api", "");
		JSONObject in = new JSONObject(r.param("data", "{}"));
		JSONObject out = new JSONObject(), data = new JSONObject();
		String ok = null, appkey = in.optString("appkey");
		String secret = DATA.getJSONObject("apps").optString(appkey, null);
		if (secret == null || !(api.endsWith("autologin") || md5(appkey + secret + r.param("t")).equals(r.param("sign")))) {
			api = "";
		}
		if (api.equals("com.taobao.wireless.mtop.getLoginUrl")) {
			String key = UUID.randomUUID().toString().replace("-", "");
			KEYS.put(key, "");
			data.put("url", "http://api.m.taobao.com/login.htm?key=" + key).put("key", key);
			ok = "SUCCESS::接口调用成功";
		} else if (api.equals("com.taobao.client.mtop.getUserSessionKey")) {
			String nick = KEYS.get(in.optString("key"));
			if (nick != null && nick.length() > 0) {
				signIn(data, nick, "topsession");
				ok = "SUCCESS::调用成功";
			}
		} else if (api.equals("com.taobao.client.sys.autologin")) {
			String nick = TOKENS.get(in.optString("token"));
			if (nick != null && md5(appkey + secret + nick).equals(in.optString("appsign"))) {
				signIn(data, nick, "topSession");
				ok = "SUCCESS::调用成功";
			}
		}
		out.put("api", api).put("v", r.param("v", "*"));
		out.put("ret", new JSONArray().put(ok != null ? ok : "FAIL_SYS_SESSION_EXPIRED::not signed in")).put("data", data);
		r.json(200, out);
	}

	/** Upper-case hex MD5 of the UTF-8 text, the sign of the mtop calls and of the gateway. */
	static String md5(String text) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void signIn(JSONObject data, String nick, String sessionName) throws JSONException {
		String session = "6201" + UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString().replace("-", "");
		SESSIONS.put(session, nick);
		TOKENS.put(token, nick);
		data.put(sessionName, session).put("sid", "sid" + session.substring(4, 16)).put("token", token).put("nick", nick);
	}
}
