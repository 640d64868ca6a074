/* Part of the local server stand-in (see LocalServer): the maker's location service.
 * mlbs.sinaapp.com: posts with a place (listed: friends', a user's, near a point, a path's; created,
 * with or without a picture; supported), comments, paths (listed, created, posts added), local users
 * (shown, and registered or found by verify), the software list; pnotes.sinaapp.com: layers and their
 * places. State in memory, seeded from lbs.json. The caller is the user named by Basic auth, or else
 * the one who last signed in (verify); a page holds 5 items unless count says otherwise, and a
 * user's paths come 20 a page, as the path chooser reads them. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lbs implements HttpHandler {
	static final String BASE = "http://mlbs.sinaapp.com/";
	static JSONObject DATA;
	static final List<JSONObject> USERS = new ArrayList<JSONObject>();
	static final List<JSONObject> POSTS = new ArrayList<JSONObject>();
	static final List<JSONObject> PATHS = new ArrayList<JSONObject>();
	static final List<JSONObject> COMMENTS = new ArrayList<JSONObject>();
	static final Map<String, byte[]> PICTURES = new HashMap<String, byte[]>();
	static long current = 1;
	static long nextId = 1000;
	private static final long EPOCH = 1325379600000L; // 2012-01-01 09:00 +0800

	static {
		seed();
	}

	/** Puts back the seed data, the state the server starts with. */
	static void seed() {
		try {
			DATA = new JSONObject(Request.resource("lbs.json"));
			for (List<JSONObject> list : List.of(USERS, POSTS, PATHS, COMMENTS)) {
				list.clear();
			}
			PICTURES.clear();
			current = 1;
			nextId = 1000;
			add(USERS, DATA.getJSONArray("users"));
			add(POSTS, DATA.getJSONArray("posts"));
			add(PATHS, DATA.getJSONArray("paths"));
			add(COMMENTS, DATA.getJSONArray("comments"));
			for (List<JSONObject> list : List.of(POSTS, PATHS, COMMENTS)) {
				for (JSONObject o : list) {
					o.put("time", EPOCH + o.optLong("id", o.optLong("pid")) * 3600000L);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void add(List<JSONObject> to, JSONArray from) throws JSONException {
		for (int i = 0; i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		try {
			synchronized (Lbs.class) {
				if ("pnotes.sinaapp.com".equals(ex.getRequestURI().getHost())) {
					around(r);
				} else {
					notes(r);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void notes(Request r) throws IOException, JSONException {
		String a = r.param("a", "");
		if (r.path.startsWith("/pic/")) {
			byte[] png = PICTURES.get(r.path);
			if (png == null && named(r.path)) {
				png = Request.png(r.path.hashCode() & 0xFFFFFF);
			}
			if (png != null) {
				r.bytes("image/png", png);
			} else {
				r.text(404, "text/plain", "not found");
			}
		} else if (r.path.equals("/posts.php")) {
			posts(r, a);
		} else if (r.path.equals("/paths.php")) {
			paths(r, a);
		} else if (r.path.equals("/users.php") && a.equals("show")) {
			JSONObject u = user(r.longParam("uid", -1));
			if (u == null) {
				r.json(404, "{\"error\":\"no such user\"}");
			} else {
				r.json(200, userJson(u));
			}
		} else if (r.path.equals("/users.php") && a.equals("verify")) {
			r.json(200, userJson(verify(r)));
		} else if (r.path.equals("/comments.php") && a.equals("create")) {
			JSONObject post = find(POSTS, "id", r.longParam("id", -1));
			if (post == null || r.param("text", "").isEmpty()) {
				r.json(400, "{\"error\":\"no such post or no text\"}");
				return;
			}
			JSONObject c = new JSONObject().put("id", nextId++).put("post", post.getLong("id"))
					.put("uid", who(r)).put("text", r.param("text")).put("time", System.currentTimeMillis());
			COMMENTS.add(c);
			r.json(200, commentJson(c));
		} else if (r.path.equals("/comments.php") && a.equals("show")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : COMMENTS) {
				if (c.getLong("post") == r.longParam("id", -1)) {
					list.add(c);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : page(r, list, "id")) {
				out.put(commentJson(c));
			}
			r.json(200, out);
		} else if (r.path.equals("/softwares.php")) {
			softwares(r);
		} else if (r.path.matches("/(statuses|favorites)/destroy/\\d+\\.json")) {
			JSONObject post = find(POSTS, "id", Long.parseLong(r.path.replaceAll("\\D", "")));
			if (post == null) {
				r.json(404, "{\"error\":\"no such post\"}");
			} else if (r.path.startsWith("/statuses")) {
				POSTS.remove(post);
				r.json(200, postJson(post));
			} else {
				post.put("support", Math.max(0, post.getInt("support") - 1));
				r.json(200, postJson(post));
			}
		} else {
			r.json(404, "{\"error\":\"not found\"}");
		}
	}

	private void posts(Request r, String a) throws IOException, JSONException {
		if (a.equals("show") || a.equals("nearby")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject me = user(current);
			for (JSONObject p : POSTS) {
				long uid = p.getLong("uid");
				boolean in;
				if (a.equals("nearby")) {
					in = distance(p.getInt("lantitude"), p.getInt("longitude"), r.intParam("lantitude", 0),
							r.intParam("longitude", 0)) <= r.intParam("distance", 5000);
				} else if (r.param("uid") != null) {
					in = uid == r.longParam("uid", -1);
				} else {
					in = uid == current || (me != null && contains(me.optJSONArray("follows"), uid));
				}
				if (in) {
					list.add(p);
				}
			}
			r.json(200, postList(page(r, list, "id")));
		} else if (a.equals("support")) {
			JSONObject post = find(POSTS, "id", r.longParam("id", -1));
			if (post == null) {
				r.json(404, "{\"error\":\"no such post\"}");
				return;
			}
			post.put("support", post.getInt("support") + 1);
			r.json(200, postJson(post));
		} else if (a.equals("create") || a.equals("createimg")) {
			String text = decode(r.param("text", ""));
			if (text.isEmpty()) {
				r.json(400, "{\"error\":\"no text\"}");
				return;
			}
			long id = nextId++;
			JSONObject post = new JSONObject().put("id", id).put("uid", who(r)).put("text", text)
					.put("lantitude", (int) Double.parseDouble(r.param("lantitude", "0")))
					.put("longitude", (int) Double.parseDouble(r.param("longitude", "0")))
					.put("support", 0).put("time", System.currentTimeMillis());
			byte[] pic = r.files.get("pic");
			if (a.equals("createimg") && pic != null) {
				post.put("pic", true);
				for (String size : new String[] { "t", "m", "o" }) {
					PICTURES.put("/pic/" + id + size + ".png", pic);
				}
			}
			POSTS.add(post);
			r.json(200, postJson(post));
		} else {
			r.json(404, "{\"error\":\"not found\"}");
		}
	}

	private void paths(Request r, String a) throws IOException, JSONException {
		if (a.equals("create")) {
			String text = decode(r.param("text", ""));
			if (text.isEmpty()) {
				r.json(400, "{\"error\":\"no text\"}");
				return;
			}
			JSONObject path = new JSONObject().put("pid", nextId++).put("uid", who(r)).put("text", text)
					.put("posts", new JSONArray()).put("time", System.currentTimeMillis());
			PATHS.add(path);
			r.json(200, pathJson(path));
		} else if (a.equals("addpost")) {
			JSONObject path = find(PATHS, "pid", r.longParam("path", -1));
			JSONObject post = find(POSTS, "id", r.longParam("post", -1));
			if (path == null || post == null) {
				r.json(404, "{\"error\":\"no such path or post\"}");
				return;
			}
			if (!contains(path.getJSONArray("posts"), post.getLong("id"))) {
				path.getJSONArray("posts").put(post.getLong("id"));
			}
			r.json(200, pathJson(path));
		} else if (a.equals("path")) {
			JSONObject path = find(PATHS, "pid", r.longParam("pid", -1));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject p : POSTS) {
				if (path != null && contains(path.getJSONArray("posts"), p.getLong("id"))) {
					list.add(p);
				}
			}
			r.json(200, postList(page(r, list, "id")));
		} else {
			// the friends' paths (no a), or a user's (a=user)
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject me = user(current);
			for (JSONObject p : PATHS) {
				long uid = p.getLong("uid");
				if (a.equals("user") ? uid == r.longParam("uid", -1)
						: uid == current || (me != null && contains(me.optJSONArray("follows"), uid))) {
					list.add(p);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject p : page(r, list, "pid", a.equals("user") ? 20 : 5)) {
				out.put(pathJson(p));
			}
			r.json(200, out);
		}
	}

	/** The local user of these profile fields, found by name, or registered; from now on the caller. */
	private JSONObject verify(Request r) throws JSONException {
		String name = r.param("name", "");
		JSONObject u = null;
		for (JSONObject x : USERS) {
			if (x.getString("name").equals(name)) {
				u = x;
			}
		}
		if (u == null) {
			long uid = 0;
			for (JSONObject x : USERS) {
				uid = Math.max(uid, x.getLong("uid"));
			}
			u = new JSONObject().put("uid", uid + 1).put("ufrom", 0).put("ufromid", 0).put("name", name)
					.put("follows", new JSONArray());
			USERS.add(u);
		}
		for (String key : new String[] { "screen_name", "location", "description", "gender", "profile_image_url" }) {
			if (!r.param(key, "").isEmpty()) {
				u.put(key, r.param(key));
			}
		}
		current = u.getLong("uid");
		return u;
	}

	/** Whether the path is a picture that the data names: a user's or a software's icon, or a seeded post's picture. */
	private static boolean named(String path) throws JSONException {
		for (JSONObject u : USERS) {
			if ((BASE + path.substring(1)).equals(icon(u))) {
				return true;
			}
		}
		for (JSONObject p : POSTS) {
			if (p.optBoolean("pic") && path.matches("/pic/" + p.getLong("id") + "[tmo]\\.png")) {
				return true;
			}
		}
		JSONArray softwares = DATA.getJSONArray("softwares");
		for (int i = 0; i < softwares.length(); i++) {
			if (path.equals("/pic/s" + softwares.getJSONObject(i).getLong("id") + ".png")) {
				return true;
			}
		}
		return false;
	}

	private void softwares(Request r) throws IOException, JSONException {
		String q = r.param("q", "").toLowerCase(Locale.ROOT);
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = DATA.getJSONArray("softwares");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if ((s.getString("name") + " " + s.getString("description")).toLowerCase(Locale.ROOT).contains(q)) {
				list.add(new JSONObject(s.toString()).put("screen_name", s.getString("name"))
						.put("profile_image_url", BASE + "pic/s" + s.getLong("id") + ".png"));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject s : page(r, list, null)) {
			out.put(s);
		}
		r.json(200, out);
	}

	private void around(Request r) throws IOException, JSONException {
		String c = r.param("c", "");
		String a = r.param("a", "");
		JSONArray layers = DATA.getJSONArray("layers");
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (c.equals("layers") && a.equals("favorite")) {
			for (int i = 0; i < layers.length(); i++) {
				if (layers.getJSONObject(i).getBoolean("favorite")) {
					list.add(layerJson(layers.getJSONObject(i)));
				}
			}
		} else if (c.equals("layers") && (a.equals("show") || a.equals("showlayer"))) {
			JSONObject layer = find(toList(layers), "lid", r.longParam("lid", -1));
			for (JSONObject p : LbsMap.PLACES) {
				if (layer != null && contains(layer.getJSONArray("places"), p.getLong("id"))) {
					list.add(new JSONObject().put("id", p.getLong("id")).put("name", p.getString("name"))
							.put("address", LbsMap.address(p)).put("lantitude", p.getInt("lat"))
							.put("longitude", p.getInt("lon")));
				}
			}
		} else if (c.equals("places") && a.equals("show")) {
			for (int i = 0; i < layers.length(); i++) {
				if (contains(layers.getJSONObject(i).getJSONArray("places"), r.longParam("plid", -1))) {
					list.add(layerJson(layers.getJSONObject(i)));
				}
			}
		} else {
			r.json(404, "{\"error\":\"not found\"}");
			return;
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : a.equals("showlayer") ? list : page(r, list, null)) {
			out.put(o);
		}
		r.json(200, out);
	}

	private static JSONObject layerJson(JSONObject l) throws JSONException {
		return new JSONObject().put("lid", l.getLong("lid")).put("name", l.getString("name"))
				.put("description", l.getString("description"));
	}

	static List<JSONObject> page(Request r, List<JSONObject> all, String key) throws JSONException {
		return page(r, all, key, 5);
	}

	/** Newest first; max_id gives the items older than it, since_id those newer, else page and count. */
	static List<JSONObject> page(Request r, List<JSONObject> all, String key, int size) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>(all);
		if (key != null) {
			list.sort((x, y) -> Long.compare(y.optLong(key), x.optLong(key)));
		}
		long maxId = r.longParam("max_id", -1);
		long sinceId = r.longParam("since_id", -1);
		int count = r.intParam("count", size);
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (key != null && (maxId > 0 || sinceId > 0)) {
			for (JSONObject o : list) {
				if ((maxId <= 0 || o.getLong(key) < maxId) && o.getLong(key) > sinceId && out.size() < count) {
					out.add(o);
				}
			}
			return out;
		}
		int from = (Math.max(1, r.intParam("page", 1)) - 1) * count;
		return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
	}

	static JSONArray postList(List<JSONObject> posts) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : posts) {
			out.put(postJson(p));
		}
		return out;
	}

	/** A post as MPost reads it: a status with stype, sid, lantitude, longitude, support and its user. */
	static JSONObject postJson(JSONObject p) throws JSONException {
		long id = p.getLong("id");
		String pic = p.optBoolean("pic") ? BASE + "pic/" + id : "";
		return new JSONObject().put("id", id).put("text", p.getString("text")).put("source", "mowb")
				.put("created_at", date(p.getLong("time"))).put("favorited", false)
				.put("thumbnail_pic", pic.isEmpty() ? "" : pic + "t.png")
				.put("bmiddle_pic", pic.isEmpty() ? "" : pic + "m.png")
				.put("original_pic", pic.isEmpty() ? "" : pic + "o.png")
				.put("stype", 0).put("sid", id).put("lantitude", p.getInt("lantitude"))
				.put("longitude", p.getInt("longitude")).put("support", p.getInt("support"))
				.put("user", userJson(user(p.getLong("uid")))).put("retweeted_status", JSONObject.NULL);
	}

	/** A path as MPath reads it: a post with no place (-1), no picture and no supports, and its pid. */
	static JSONObject pathJson(JSONObject p) throws JSONException {
		long pid = p.getLong("pid");
		return new JSONObject().put("id", pid).put("pid", pid).put("text", p.getString("text")).put("source", "mowb")
				.put("created_at", date(p.getLong("time"))).put("stype", 0).put("sid", pid).put("lantitude", -1)
				.put("longitude", -1).put("support", 0).put("user", userJson(user(p.getLong("uid"))))
				.put("retweeted_status", JSONObject.NULL);
	}

	static JSONObject commentJson(JSONObject c) throws JSONException {
		return new JSONObject().put("id", c.getLong("id")).put("text", c.getString("text"))
				.put("created_at", date(c.getLong("time"))).put("source", "mowb")
				.put("user", userJson(user(c.getLong("uid"))))
				.put("status", postJson(find(POSTS, "id", c.getLong("post"))));
	}

	/** A local user as MUser reads it: a microblog user with uid, ufrom and ufromid. */
	static JSONObject userJson(JSONObject u) throws JSONException {
		long uid = u.getLong("uid");
		int posts = 0;
		for (JSONObject p : POSTS) {
			posts += p.getLong("uid") == uid ? 1 : 0;
		}
		JSONObject me = user(current);
		return new JSONObject().put("id", uid).put("uid", uid).put("ufrom", u.getInt("ufrom"))
				.put("ufromid", u.getInt("ufromid")).put("name", u.getString("name"))
				.put("screen_name", u.optString("screen_name", u.getString("name")))
				.put("location", u.optString("location")).put("description", u.optString("description"))
				.put("gender", u.optString("gender", "m"))
				.put("profile_image_url", icon(u))
				.put("created_at", date(EPOCH)).put("statuses_count", posts)
				.put("friends_count", u.optJSONArray("follows") == null ? 0 : u.getJSONArray("follows").length())
				.put("following", me != null && contains(me.optJSONArray("follows"), uid)).put("verified", false);
	}

	/** A local user's icon: the one the data gives, else the server's own. */
	private static String icon(JSONObject u) throws JSONException {
		return u.optString("profile_image_url", BASE + "pic/u" + u.getLong("uid") + ".png");
	}

	static JSONObject user(long uid) throws JSONException {
		return find(USERS, "uid", uid);
	}

	/** The uid of Basic auth ("uid:userType") when it names a user, else the signed-in one. */
	private static long who(Request r) throws JSONException {
		String auth = r.header("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			try {
				long uid = Long.parseLong(pair.substring(0, pair.indexOf(':')));
				if (user(uid) != null) {
					return uid;
				}
			} catch (RuntimeException e) {
				// not a uid
			}
		}
		return current;
	}

	static JSONObject find(List<JSONObject> list, String key, long value) throws JSONException {
		for (JSONObject o : list) {
			if (o.getLong(key) == value) {
				return o;
			}
		}
		return null;
	}

	static List<JSONObject> toList(JSONArray a) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		add(list, a);
		return list;
	}

	static boolean contains(JSONArray a, long value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optLong(i) == value) {
				return true;
			}
		}
		return false;
	}

	/** The app URL-encodes post and path texts before the form encodes them again. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	static String date(long time) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(time));
	}

	/** Metres between two points given in millionths of a degree. */
	static double distance(int lat1, int lon1, int lat2, int lon2) {
		double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
		double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e6);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
