/* Part of the local server stand-in (see LocalServer): the microblog's state in memory, seeded from
 * stubs/server/data/microblog.json (users, follows, statuses, comments, direct messages,
 * favourites, emotions, places), and its JSON form (the v1 REST API's user, status, comment and
 * message objects). Ids grow with time, so newest first is highest id first. */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MicroblogData {

	static class Item {
		long id;
		long time;
		long uid;
		String text;
	}

	static class Post extends Item {
		long rt;
		String pic;
		double lat = Double.NaN;
		double lon;
	}

	static class Comment extends Item {
		long sid;
	}

	static class Message extends Item {
		long to;
	}

	static class User {
		long id;
		long created;
		String name;
		String screen;
		String description;
		String location;
		String gender;
		String image;
		String category;
		boolean verified;
	}

	final Map<String, Long> accounts = new HashMap<String, Long>();
	final Map<Long, User> users = new java.util.LinkedHashMap<Long, User>();
	final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	final Map<Long, Set<Long>> blocks = new HashMap<Long, Set<Long>>();
	/** Favourites of each user, in the order added. */
	final Map<Long, List<Long>> favorites = new HashMap<Long, List<Long>>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	JSONArray emotions;
	JSONArray places;
	private long lastId;

	MicroblogData() throws JSONException {
		JSONObject seed = new JSONObject(Request.resource("microblog.json"));
		long now = System.currentTimeMillis();
		JSONObject acc = seed.getJSONObject("accounts");
		for (java.util.Iterator<String> it = acc.keys(); it.hasNext();) {
			String host = it.next();
			accounts.put(host, acc.getLong(host));
		}
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getLong("id");
			u.name = o.getString("name");
			u.screen = o.getString("screen_name");
			u.description = o.getString("description");
			u.location = o.getString("location");
			u.gender = o.getString("gender");
			u.image = o.getString("profile_image_url");
			u.category = o.getString("category");
			u.verified = o.getBoolean("verified");
			u.created = now - o.getLong("days_ago") * 86400000L;
			users.put(u.id, u);
		}
		a = seed.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++) {
			set(follows, a.getJSONArray(i).getLong(0)).add(a.getJSONArray(i).getLong(1));
		}
		a = seed.getJSONArray("statuses");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Post p = item(new Post(), o, "user", now);
			p.rt = o.optLong("rt", 0);
			p.pic = o.optString("pic", null);
			if (o.has("lat")) {
				p.lat = o.getDouble("lat");
				p.lon = o.getDouble("lon");
			}
			posts.add(p);
		}
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			item(new Comment(), o, "user", now).sid = o.getLong("status");
		}
		a = seed.getJSONArray("messages");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			item(new Message(), o, "from", now).to = o.getLong("to");
		}
		a = seed.getJSONArray("favorites");
		for (int i = 0; i < a.length(); i++) {
			favs(a.getJSONArray(i).getLong(0)).add(a.getJSONArray(i).getLong(1));
		}
		emotions = seed.getJSONArray("emotions");
		places = seed.getJSONArray("places");
	}

	private <T extends Item> T item(T t, JSONObject o, String author, long now) throws JSONException {
		t.id = o.getLong("id");
		t.uid = o.getLong(author);
		t.text = o.getString("text");
		t.time = now - o.getLong("minutes_ago") * 60000L;
		lastId = Math.max(lastId, t.id);
		if (t instanceof Comment) {
			comments.add((Comment) t);
		} else if (t instanceof Message) {
			messages.add((Message) t);
		}
		return t;
	}

	/** A new item of uid, now, with the next id. */
	<T extends Item> T create(T t, long uid, String text) {
		t.id = lastId = Math.max(lastId + 1, 5000);
		t.uid = uid;
		t.text = text;
		t.time = System.currentTimeMillis();
		return t;
	}

	static Set<Long> set(Map<Long, Set<Long>> map, long key) {
		Set<Long> s = map.get(key);
		if (s == null) {
			map.put(key, s = new LinkedHashSet<Long>());
		}
		return s;
	}

	List<Long> favs(long uid) {
		List<Long> l = favorites.get(uid);
		if (l == null) {
			favorites.put(uid, l = new ArrayList<Long>());
		}
		return l;
	}

	boolean follows(long a, long b) {
		return set(follows, a).contains(b);
	}

	Post post(long id) {
		for (Post p : posts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** A user by id, or by name or screen name (the QQ client addresses users by name). */
	User user(String key) {
		if (key == null) {
			return null;
		}
		try {
			User u = users.get(Long.parseLong(key));
			if (u != null) {
				return u;
			}
		} catch (NumberFormatException e) {
			// a name
		}
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(key) || u.screen.equalsIgnoreCase(key)) {
				return u;
			}
		}
		return null;
	}

	/** Whether the text mentions the user (@screen name or @name). */
	static boolean mentions(String text, User u) {
		String t = text.toLowerCase(Locale.US);
		return t.contains("@" + u.screen.toLowerCase(Locale.US)) || t.contains("@" + u.name.toLowerCase(Locale.US));
	}

	// ---- JSON

	static String date(long time) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(time));
	}

	JSONObject userJson(User u, long viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.id).put("name", u.name).put("screen_name", u.screen).put("location", u.location)
				.put("description", u.description).put("profile_image_url", u.image).put("url", "http://t.sina.com.cn/" + u.name)
				.put("gender", u.gender).put("verified", u.verified).put("created_at", date(u.created))
				.put("followers_count", followers(u.id).size()).put("friends_count", set(follows, u.id).size())
				.put("favourites_count", favs(u.id).size()).put("following", follows(viewer, u.id))
				.put("blocking", set(blocks, viewer).contains(u.id));
		int count = 0;
		Post last = null;
		for (Post p : posts) {
			if (p.uid == u.id) {
				count++;
				last = p;
			}
		}
		o.put("statuses_count", count);
		if (last != null) {
			o.put("status", new JSONObject().put("id", last.id).put("text", last.text).put("created_at", date(last.time)));
		}
		return o;
	}

	List<Long> followers(long uid) {
		List<Long> l = new ArrayList<Long>();
		for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
			if (e.getValue().contains(uid)) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	JSONObject postJson(Post p, long viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", p.id).put("created_at", date(p.time)).put("text", p.text).put("source", "mowb")
				.put("favorited", favs(viewer).contains(p.id)).put("user", userJson(users.get(p.uid), viewer));
		if (p.pic != null) {
			String base = "http://ww1.sinaimg.cn/";
			o.put("thumbnail_pic", base + "thumbnail/" + p.pic + ".png").put("bmiddle_pic", base + "bmiddle/" + p.pic + ".png")
					.put("original_pic", base + "large/" + p.pic + ".png");
		}
		if (!Double.isNaN(p.lat)) {
			o.put("geo", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(p.lat).put(p.lon)));
		}
		Post rt = p.rt == 0 ? null : post(p.rt);
		if (rt != null) {
			o.put("retweeted_status", postJson(rt, viewer));
		}
		return o;
	}

	JSONObject commentJson(Comment c, long viewer) throws JSONException {
		JSONObject o = new JSONObject().put("id", c.id).put("created_at", date(c.time)).put("text", c.text)
				.put("user", userJson(users.get(c.uid), viewer));
		Post p = post(c.sid);
		if (p != null) {
			o.put("status", postJson(p, viewer));
		}
		return o;
	}

	JSONObject messageJson(Message m, long viewer) throws JSONException {
		return new JSONObject().put("id", m.id).put("created_at", date(m.time)).put("text", m.text).put("sender_id", m.uid)
				.put("recipient_id", m.to).put("sender", userJson(users.get(m.uid), viewer))
				.put("recipient", userJson(users.get(m.to), viewer));
	}
}
