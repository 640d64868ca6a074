/* Part of the local server stand-in (see LocalServer): the microblog API and its OAuth 1.0a
 * sign-in, for api.t.sina.com.cn and open.t.qq.com (the QQ host's paths start with /api/ and its
 * OAuth with /cgi-bin/; both serve the same data in the same JSON form, except
 * friendships/show, and sign in a different seeded user). Also the image hosts (avatars, emotions,
 * status pictures and uploads) and the map host's reverse geocode. Every API call needs an access
 * token this server issued for the host (401 otherwise). */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.server.MicroblogData.Comment;
import stub.server.MicroblogData.Item;
import stub.server.MicroblogData.Message;
import stub.server.MicroblogData.Post;
import stub.server.MicroblogData.User;

public class Microblog implements HttpHandler {
	private static final String QQ = "open.t.qq.com";
	private static final Pattern BY_ID = Pattern.compile("(statuses/destroy|favorites/create|favorites/destroy|direct_messages/destroy)/(\\d+)\\.json");
	private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");
	private final SecureRandom random = new SecureRandom();
	private final MicroblogData d;
	/** Request token: secret, callback, verifier (once authorized), host. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** Access token: host, user id. */
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();

	/** An answer other than 200. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private interface Render<T> {
		JSONObject json(T t) throws JSONException;
	}

	public Microblog() {
		try {
			d = new MicroblogData();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		String host = host(ex);
		String path = r.path.startsWith("/api/") ? r.path.substring(4) : r.path;
		try {
			if (path.startsWith("/oauth/") || path.startsWith("/cgi-bin/")) {
				oauth(r, host, path);
				return;
			}
			String[] access = accessTokens.get(oauthParams(r).get("oauth_token"));
			if (access == null || !access[0].equals(host)) {
				throw new Fail(401, "invalid access token");
			}
			r.json(200, api(r, host, path.substring(1), Long.parseLong(access[1])));
		} catch (Fail f) {
			error(r, f.status, f.getMessage());
		} catch (JSONException e) {
			error(r, 500, e.getMessage());
		}
	}

	private static void error(Request r, int status, String message) throws IOException {
		r.json(status, "{\"error\":" + JSONObject.quote(message) + ",\"error_code\":" + status + "}");
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestURI().getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
		}
		return host != null && host.indexOf(':') > 0 ? host.substring(0, host.indexOf(':')) : host;
	}

	// ---- OAuth 1.0a

	private static Map<String, String> oauthParams(Request r) {
		Map<String, String> m = new HashMap<String, String>();
		String h = r.header("Authorization");
		if (h != null && h.startsWith("OAuth ")) {
			for (String part : h.substring(6).split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					m.put(part.substring(0, eq).trim(), URLDecoder.decode(part.substring(eq + 1).trim().replace("\"", ""),
							StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private String token(String prefix) {
		return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private void oauth(Request r, String host, String path) throws IOException {
		String prefix = path.substring(0, path.indexOf('/', 1));
		String step = path.substring(prefix.length() + 1);
		Map<String, String> h = oauthParams(r);
		if (step.equals("request_token")) {
			// Only the presence of oauth_consumer_key is checked here, and no oauth_signature is
			// verified at any step of this stub. An OAuth 1.0a provider differs: it rejects
			// requests whose signature does not match the consumer secret and token secret.
			if (!h.containsKey("oauth_consumer_key")) {
				throw new Fail(401, "not signed");
			}
			String token = token("rt"), secret = token("");
			requestTokens.put(token, new String[] { secret, h.get("oauth_callback"), null, host });
			r.text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (step.equals("authorize") || step.equals("authenticate")) {
			String token = r.param("oauth_token");
			String[] rt = requestTokens.get(token);
			if (rt == null || !rt[3].equals(host)) {
				r.text(401, "text/html", "<html><body>Unknown request token</body></html>");
				return;
			}
			// The verifier is issued as soon as this page is requested, with no sign-in or consent
			// step. An OAuth 1.0a provider first has the user sign in and approve access.
			rt[2] = String.valueOf(100000 + random.nextInt(900000));
			String cb = rt[1];
			String back = "oauth_token=" + token + "&oauth_verifier=" + rt[2];
			if (cb == null || cb.isEmpty() || cb.equals("oob") || cb.equals("null") || cb.startsWith("pincode")) {
				r.redirect("http://" + host + prefix + "/pin?" + back);
			} else {
				r.redirect(cb + (cb.contains("?") ? "&" : "?") + back);
			}
		} else if (step.equals("pin")) {
			r.text(200, "text/html; charset=utf-8", "<html><body><p>Authorized. Verifier: <b>" + r.param("oauth_verifier", "")
					+ "</b></p></body></html>");
		} else if (step.equals("access_token")) {
			String[] rt = requestTokens.get(h.get("oauth_token"));
			if (rt == null || rt[2] == null || !rt[2].equals(h.get("oauth_verifier")) || !rt[3].equals(host)) {
				throw new Fail(401, "invalid request token or verifier");
			}
			requestTokens.remove(h.get("oauth_token"));
			// The access token secret returned here is never checked by later calls in this stub.
			// An OAuth 1.0a provider uses it to verify the signature of each API request made with
			// the token.
			String token = token("at"), secret = token("");
			long uid = d.accounts.get(host);
			accessTokens.put(token, new String[] { host, String.valueOf(uid) });
			r.text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + uid);
		} else {
			throw new Fail(404, "no such page");
		}
	}

	// ---- the API

	private Object api(Request r, String host, String path, final long me) throws JSONException {
		Render<Post> post = new Render<Post>() {
			public JSONObject json(Post p) throws JSONException {
				return d.postJson(p, me);
			}
		};
		Render<Comment> comment = new Render<Comment>() {
			public JSONObject json(Comment c) throws JSONException {
				return d.commentJson(c, me);
			}
		};
		Render<Message> message = new Render<Message>() {
			public JSONObject json(Message m) throws JSONException {
				return d.messageJson(m, me);
			}
		};
		User self = d.users.get(me);
		Matcher byId = BY_ID.matcher(path);
		if (byId.matches()) {
			return byId(r, byId.group(1), Long.parseLong(byId.group(2)), me);
		}
		switch (path) {
		case "account/verify_credentials.json":
			return d.userJson(self, me);
		case "emotions.json":
			return d.emotions;
		case "statuses/friends_timeline.json": {
			Set<Long> blocked = MicroblogData.set(d.blocks, me);
			return paged(where(d.posts, p -> (p.uid == me || d.follows(me, p.uid)) && !blocked.contains(p.uid)), r, post);
		}
		case "statuses/user_timeline.json": {
			User u = r.param("id") == null ? self : user(r.param("id"));
			return paged(where(d.posts, p -> p.uid == u.id), r, post);
		}
		case "statuses/public_timeline.json":
			return paged(d.posts, r, post);
		case "statuses/mentions.json":
			return paged(where(d.posts, p -> p.uid != me && MicroblogData.mentions(p.text, self)), r, post);
		case "statuses/repost_timeline.json": {
			long id = status(r.param("id")).id;
			return paged(where(d.posts, p -> p.rt == id), r, post);
		}
		case "statuses/search.json":
		case "trends/statuses.json": {
			String q = r.param(path.startsWith("trends") ? "trend_name" : "q", "").toLowerCase(Locale.US);
			String key = q.isEmpty() || path.startsWith("statuses") ? q : "#" + q + "#";
			return paged(where(d.posts, p -> key.length() > 0 && p.text.toLowerCase(Locale.US).contains(key)), r, post);
		}
		case "statuses/comments.json": {
			long id = status(r.param("id")).id;
			return paged(where(d.comments, c -> c.sid == id), r, comment);
		}
		case "statuses/comments_to_me.json":
			return paged(where(d.comments, c -> {
				Post p = d.post(c.sid);
				return c.uid != me && p != null && p.uid == me;
			}), r, comment);
		case "statuses/comment.json": {
			mustPost(r);
			Post p = status(r.param("id"));
			return d.commentJson(comment(me, p, text(r, "comment")), me);
		}
		case "statuses/update.json":
		case "statuses/upload.json": {
			mustPost(r);
			String text = text(r, "status");
			if (path.endsWith("upload.json")) {
				text = URLDecoder.decode(text, StandardCharsets.UTF_8);
			}
			Post p = d.create(new Post(), me, text);
			Post to = r.param("in_reply_to_status_id") == null ? null : d.post(r.longParam("in_reply_to_status_id", 0));
			p.rt = to == null ? 0 : to.id;
			if (r.param("lat") != null && r.param("long") != null) {
				p.lat = Double.parseDouble(r.param("lat"));
				p.lon = Double.parseDouble(r.param("long"));
			}
			byte[] pic = r.files.get("pic");
			if (path.endsWith("upload.json")) {
				if (pic == null || pic.length == 0) {
					throw new Fail(400, "no picture");
				}
				p.pic = "u" + p.id;
				d.pictures.put(p.pic, pic);
			}
			d.posts.add(p);
			return d.postJson(p, me);
		}
		case "statuses/repost.json": {
			mustPost(r);
			Post to = status(r.param("id"));
			Post p = d.create(new Post(), me, r.param("status", ""));
			p.rt = to.id;
			d.posts.add(p);
			if ("1".equals(r.param("is_comment")) && p.text.length() > 0) {
				comment(me, to, p.text);
			}
			return d.postJson(p, me);
		}
		case "statuses/counts.json": {
			JSONArray out = new JSONArray();
			for (String id : r.param("ids", "").split(",")) {
				if (id.trim().length() > 0) {
					long sid = Long.parseLong(id.trim());
					int comments = 0, rts = 0;
					for (Comment c : d.comments) {
						comments += c.sid == sid ? 1 : 0;
					}
					for (Post p : d.posts) {
						rts += p.rt == sid ? 1 : 0;
					}
					out.put(new JSONObject().put("id", sid).put("comments", comments).put("rt", rts));
				}
			}
			return out;
		}
		case "favorites.json": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			List<Long> favs = d.favs(me);
			for (int i = favs.size() - 1; i >= 0; i--) {
				Post p = d.post(favs.get(i));
				if (p != null) {
					l.add(d.postJson(p, me));
				}
			}
			return slice(l, (Math.max(1, r.intParam("page", 1)) - 1) * count(r), count(r));
		}
		case "trends/hourly.json":
			return trends(3600000L);
		case "trends/daily.json":
			return trends(86400000L);
		case "trends/weekly.json":
			return trends(7 * 86400000L);
		case "direct_messages.json":
		case "direct_messages/sent.json": {
			boolean sent = path.endsWith("sent.json");
			List<Message> l = new ArrayList<Message>();
			for (Message m : d.messages) {
				if (sent ? m.uid == me : m.to == me) {
					l.add(m);
				}
			}
			return paged(l, r, message);
		}
		case "direct_messages/new.json": {
			mustPost(r);
			User to = user(r.param("id", r.param("screen_name")));
			Message m = d.create(new Message(), me, text(r, "text"));
			m.to = to.id;
			d.messages.add(m);
			return d.messageJson(m, me);
		}
		case "users/show.json":
			return d.userJson(user(r.param("id", r.param("screen_name"))), me);
		case "users/search.json": {
			String q = r.param("q", "").toLowerCase(Locale.US);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (User u : d.users.values()) {
				String all = (u.name + " " + u.screen + " " + u.description + " " + u.location).toLowerCase(Locale.US);
				if (q.length() > 0 && all.contains(q)) {
					l.add(d.userJson(u, me));
				}
			}
			return slice(l, (Math.max(1, r.intParam("page", 1)) - 1) * count(r), count(r));
		}
		case "statuses/friends.json":
		case "statuses/followers.json": {
			User u = r.param("id") == null ? self : user(r.param("id"));
			List<Long> ids = path.endsWith("friends.json") ? new ArrayList<Long>(MicroblogData.set(d.follows, u.id))
					: d.followers(u.id);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long id : ids) {
				l.add(d.userJson(d.users.get(id), me));
			}
			int from = Math.max(0, r.intParam("cursor", -1)), count = count(r);
			return new JSONObject().put("users", slice(l, from, count))
					.put("next_cursor", from + count < l.size() ? from + count : 0).put("previous_cursor", Math.max(0, from - count));
		}
		case "users/hot.json":
		case "users/suggestions.json": {
			String category = path.startsWith("users/hot") ? r.param("category", "default") : null;
			List<User> l = new ArrayList<User>();
			for (User u : d.users.values()) {
				if (u.id != me && (category == null ? !d.follows(me, u.id) && !MicroblogData.set(d.blocks, me).contains(u.id)
						: category.equals("default") || category.equals(u.category))) {
					l.add(u);
				}
			}
			Collections.sort(l, new Comparator<User>() {
				public int compare(User a, User b) {
					return d.followers(b.id).size() - d.followers(a.id).size();
				}
			});
			JSONArray out = new JSONArray();
			for (User u : l) {
				out.put(d.userJson(u, me));
			}
			return out;
		}
		case "friendships/create.json":
		case "friendships/destroy.json":
		case "blocks/create.json":
		case "blocks/destroy.json": {
			mustPost(r);
			User u = user(r.param("id", r.param("screen_name")));
			boolean add = path.endsWith("create.json");
			if (path.startsWith("friendships")) {
				if (add && u.id == me) {
					throw new Fail(400, "cannot follow yourself");
				}
				setOrClear(MicroblogData.set(d.follows, me), u.id, add);
			} else {
				setOrClear(MicroblogData.set(d.blocks, me), u.id, add);
				if (add) {
					MicroblogData.set(d.follows, me).remove(u.id);
				}
			}
			return d.userJson(u, me);
		}
		case "friendships/show.json": {
			User t = user(r.param("target_id", r.param("target_screen_name")));
			if (QQ.equals(host)) {
				return new JSONObject().put("ret", 0).put("msg", "ok").put("data", new JSONObject()
						.put("Ismyidol", d.follows(me, t.id) ? 1 : 0).put("Ismyfans", d.follows(t.id, me) ? 1 : 0)
						.put("name", t.name).put("nick", t.screen).put("introduction", t.description));
			}
			return new JSONObject()
					.put("source", relation(self, t))
					.put("target", relation(t, self));
		}
		case "friendships/exists.json": {
			User a = r.param("user_a") == null ? self : user(r.param("user_a"));
			return new JSONObject().put("friends", d.follows(a.id, user(r.param("user_b")).id));
		}
		case "blocks/exists.json":
			return new JSONObject().put("result", MicroblogData.set(d.blocks, me).contains(user(r.param("id")).id));
		default:
			throw new Fail(404, "no such call: " + path);
		}
	}

	private Object byId(Request r, String call, long id, long me) throws JSONException {
		mustPost(r);
		if (call.equals("direct_messages/destroy")) {
			for (Iterator<Message> it = d.messages.iterator(); it.hasNext();) {
				Message m = it.next();
				if (m.id == id && (m.uid == me || m.to == me)) {
					it.remove();
					return d.messageJson(m, me);
				}
			}
			throw new Fail(404, "no such message");
		}
		Post p = status(String.valueOf(id));
		JSONObject out = d.postJson(p, me);
		if (call.equals("statuses/destroy")) {
			if (p.uid != me) {
				throw new Fail(403, "not your status");
			}
			d.posts.remove(p);
		} else if (call.equals("favorites/create")) {
			if (d.favs(me).contains(id)) {
				throw new Fail(403, "already a favourite");
			}
			d.favs(me).add(id);
			out.put("favorited", true);
		} else {
			if (!d.favs(me).remove(Long.valueOf(id))) {
				throw new Fail(403, "not a favourite");
			}
			out.put("favorited", false);
		}
		return out;
	}

	private JSONObject relation(User a, User b) throws JSONException {
		return new JSONObject().put("id", a.id).put("screen_name", a.screen).put("following", d.follows(a.id, b.id))
				.put("followed_by", d.follows(b.id, a.id));
	}

	private static void setOrClear(java.util.Set<Long> set, long id, boolean add) {
		if (add) {
			set.add(id);
		} else {
			set.remove(id);
		}
	}

	private Comment comment(long me, Post p, String text) {
		Comment c = d.create(new Comment(), me, text);
		c.sid = p.id;
		d.comments.add(c);
		return c;
	}

	private static void mustPost(Request r) {
		if (!"POST".equals(r.method)) {
			throw new Fail(405, "use POST");
		}
	}

	private static String text(Request r, String name) {
		String t = r.param(name);
		if (t == null || t.trim().isEmpty()) {
			throw new Fail(400, "empty " + name);
		}
		return t;
	}

	private User user(String key) {
		User u = d.user(key);
		if (u == null) {
			throw new Fail(404, "no such user: " + key);
		}
		return u;
	}

	private Post status(String id) {
		Post p = null;
		try {
			p = d.post(Long.parseLong(id));
		} catch (NumberFormatException e) {
			// no such status
		}
		if (p == null) {
			throw new Fail(404, "no such status: " + id);
		}
		return p;
	}

	private static int count(Request r) {
		int count = r.intParam("count", 20);
		return count > 0 ? count : 20;
	}

	/** The items that pass the test, in their order. */
	private static <T> List<T> where(List<T> all, Predicate<T> keep) {
		List<T> out = new ArrayList<T>();
		for (T t : all) {
			if (keep.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/**
	 * Newest first; since_id keeps newer items; max_id (or pagetime, in seconds, on QQ) keeps older
	 * ones and then stands for the page; else page (below 1 means 1) and count cut the list.
	 */
	private <T extends Item> JSONArray paged(List<T> items, Request r, Render<T> render) throws JSONException {
		List<T> l = new ArrayList<T>(items);
		Collections.sort(l, new Comparator<T>() {
			public int compare(T a, T b) {
				return Long.compare(b.id, a.id);
			}
		});
		long since = r.longParam("since_id", 0), max = r.longParam("max_id", 0), time = r.longParam("pagetime", 0);
		int count = count(r);
		int skip = max > 0 || time > 0 ? 0 : (Math.max(1, r.intParam("page", 1)) - 1) * count;
		JSONArray out = new JSONArray();
		for (T t : l) {
			if (t.id <= since || max > 0 && t.id >= max || time > 0 && t.time / 1000 >= time) {
				continue;
			}
			if (skip-- > 0) {
				continue;
			}
			if (out.length() == count) {
				break;
			}
			out.put(render.json(t));
		}
		return out;
	}

	private static JSONArray slice(List<JSONObject> l, int from, int count) {
		JSONArray out = new JSONArray();
		for (int i = from; i < l.size() && i < from + count; i++) {
			out.put(l.get(i));
		}
		return out;
	}

	/** The topics (#name#) of the statuses of the last window ms, most used first. */
	private JSONObject trends(long window) throws JSONException {
		final Map<String, Integer> counts = new TreeMap<String, Integer>();
		long now = System.currentTimeMillis();
		for (Post p : d.posts) {
			if (p.time >= now - window) {
				Matcher m = TOPIC.matcher(p.text);
				while (m.find()) {
					Integer n = counts.get(m.group(1));
					counts.put(m.group(1), n == null ? 1 : n + 1);
				}
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		JSONArray list = new JSONArray();
		for (String name : names.subList(0, Math.min(10, names.size()))) {
			list.put(new JSONObject().put("name", name).put("query", name));
		}
		String slot = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new java.util.Date(now));
		return new JSONObject().put("trends", new JSONObject().put(slot, list)).put("as_of", now / 1000);
	}

	// ---- the other hosts

	/** The image hosts: the pictures that the data names (avatars, emotions, the statuses' pictures),
	 * an uploaded one as stored, the others as a small PNG each; 404 for any other path. */
	public void image(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		String url = "http://" + r.header("Host") + r.path;
		byte[] stored = null;
		boolean named = false;
		synchronized (this) {
			for (User u : d.users.values()) {
				named |= url.equals(u.image);
			}
			for (int i = 0; i < d.emotions.length(); i++) {
				named |= url.equals(d.emotions.optJSONObject(i).optString("url"));
			}
			for (Post p : d.posts) {
				if (p.pic != null && url.matches("http://ww1\\.sinaimg\\.cn/(thumbnail|bmiddle|large)/" + p.pic + "\\.png")) {
					named = true;
					stored = d.pictures.get(p.pic);
				}
			}
		}
		if (stored != null) {
			r.bytes(stored[0] == (byte) 0x89 ? "image/png" : "image/jpeg", stored);
		} else if (named) {
			r.bytes("image/png", Request.png(0x204080 + (r.path.hashCode() & 0x7f7f7f)));
		} else {
			r.text(404, "text/plain", "not found");
		}
	}

	/** The map host: geocode/geo_to_address.json?coordinate=lon,lat gives the nearest seeded place. */
	public void map(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		String[] c = r.param("coordinate", "").split(",");
		if (!r.path.equals("/geocode/geo_to_address.json") || c.length != 2) {
			error(r, 400, "coordinate=lon,lat wanted");
			return;
		}
		try {
			double lon = Double.parseDouble(c[0]), lat = Double.parseDouble(c[1]);
			JSONObject best = null;
			double bestDistance = Double.MAX_VALUE;
			for (int i = 0; i < d.places.length(); i++) {
				JSONObject p = d.places.getJSONObject(i);
				double dist = Math.pow(p.getDouble("lat") - lat, 2) + Math.pow(p.getDouble("lon") - lon, 2);
				if (dist < bestDistance) {
					bestDistance = dist;
					best = p;
				}
			}
			r.json(200, new JSONObject().put("city", best.getString("city")).put("district", best.getString("district"))
					.put("addr", best.getString("addr")));
		} catch (NumberFormatException | JSONException e) {
			error(r, 400, String.valueOf(e.getMessage()));
		}
	}
}
