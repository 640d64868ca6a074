/* Part of the local server stand-in (see LocalServer, Taobao): one call of the Taobao open API
 * gateway. It checks the app key and the md5 sign, answers the API method from the data of
 * taobao.json (filters, paging, total_results, the fields asked for) as {"<method>_response": {...}},
 * and answers a failure, such as a missing or unknown session or an unknown id, as
 * {"error_response": {"code", "msg", "sub_code", "sub_msg"}}. */
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call reads its parameters from one Request and answers from the shared, static DATA. answer
 * first looks the app key up under apps, then signs the parameters between two copies of the
 * secret: they are sorted by name, and sign and empty values are left out. It then lets call
 * dispatch on the method name, where each branch chains the helpers below: all reads a named
 * array, filter narrows it with checks that hold when their parameter is absent, one takes the
 * first match or fails, paged cuts a page and pick trims each object to the asked fields. A Fail
 * thrown at any depth ends as the error_response, and so does a NumberFormatException from call,
 * which becomes code 41. Branches that add fields do so on a copy made through toString, so DATA
 * is left unchanged.
 */
class TaobaoApi {

	/** A failed call: becomes the error_response. */
	static class Fail extends RuntimeException {
		final int code;
		final String subCode, subMsg;

		Fail(int code, String msg, String subCode, String subMsg) {
			super(msg);
			this.code = code;
			this.subCode = subCode;
			this.subMsg = subMsg;
		}
	}

	private static final JSONObject DATA = Taobao.DATA;
	private final Request r;
	private final String method;

	TaobaoApi(Request r) {
		this.r = r;
		this.method = r.param("method", "");
	}

	JSONObject answer() throws JSONException {
		try {
			String secret = DATA.getJSONObject("apps").optString(r.param("app_key", ""), null);
			if (secret == null) {
				throw new Fail(29, "Invalid app Key", null, null);
			}
			StringBuilder signed = new StringBuilder(secret);
			for (java.util.Map.Entry<String, String> e : new TreeMap<String, String>(r.params).entrySet()) {
				if (!e.getKey().equals("sign") && e.getValue().length() > 0) {
					signed.append(e.getKey()).append(e.getValue());
				}
			}
			if (!Taobao.md5(signed.append(secret).toString()).equals(r.param("sign"))) {
				throw new Fail(25, "Invalid signature", null, null);
			}
			JSONObject body;
			try {
				body = call();
			} catch (NumberFormatException e) {
				throw new Fail(41, "Invalid arguments:" + e.getMessage(), null, null);
			}
			return new JSONObject().put(method.replaceFirst("^taobao\\.", "").replace('.', '_') + "_response", body);
		} catch (Fail f) {
			JSONObject e = new JSONObject().put("code", f.code).put("msg", f.getMessage());
			if (f.subCode != null) {
				e.put("sub_code", f.subCode).put("sub_msg", f.subMsg);
			}
			return new JSONObject().put("error_response", e);
		}
	}

	private JSONObject call() throws JSONException {
		JSONObject o = new JSONObject();
		switch (method) {
		// items
		case "taobao.item.get":
			return o.put("item", pick(item(r.longParam("num_iid", 0))));
		case "taobao.item.skus.get": {
			JSONArray skus = new JSONArray();
			for (String id : r.param("num_iids", "").split(",")) {
				JSONArray s = item(Long.parseLong(id.trim())).getJSONArray("skus");
				for (int i = 0; i < s.length(); i++) {
					skus.put(pick(new JSONObject(s.getJSONObject(i).toString()).put("num_iid", Long.parseLong(id.trim()))));
				}
			}
			return o.put("skus", skus);
		}
		case "taobao.items.get":
			return paged(o, "items", items(onsale()), 40);
		case "taobao.items.search": {
			List<JSONObject> found = items(onsale());
			TreeMap<Long, Integer> counts = new TreeMap<Long, Integer>();
			for (JSONObject i : found) {
				counts.merge(i.getLong("cid"), 1, Integer::sum);
			}
			JSONArray cats = new JSONArray();
			for (Long cid : counts.keySet()) {
				cats.put(new JSONObject().put("category_id", cid).put("count", counts.get(cid)));
			}
			JSONObject search = paged(new JSONObject(), "items", found, 40);
			o.put("total_results", search.remove("total_results"));
			return o.put("item_search", search.put("item_categories", cats));
		}
		case "taobao.items.inventory.get":
		case "taobao.items.onsale.get": {
			String me = session(), status = method.contains("onsale") ? "onsale" : "instock";
			List<JSONObject> l = items(filter(all("items"), i -> me.equals(i.optString("nick")) && status.equals(i.optString("approve_status"))
					&& contains(i.optString("seller_cids"), r.param("seller_cids"))));
			return paged(o, "items", filter(l, i -> bool("has_showcase", i)), 40);
		}
		case "taobao.items.list.get": {
			session();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (String id : r.param("num_iids", "").split(",")) {
				l.add(item(Long.parseLong(id.trim())));
			}
			return o.put("items", picks(l));
		}
		// categories
		case "taobao.itemcats.authorize.get": {
			JSONObject a = DATA.getJSONObject("seller_authorize").optJSONObject(session());
			if (a == null) {
				throw new Fail(15, "Remote service error", "isv.invalid-permission", "not a seller with authorized categories");
			}
			String cids = a.getJSONArray("cids").join(",");
			List<JSONObject> cats = filter(all("item_cats"), c -> contains(cids, c.optString("cid")));
			return o.put("seller_authorize", new JSONObject().put("brands", a.getJSONArray("brands")).put("item_cats", new JSONArray(cats)));
		}
		case "taobao.itemcats.get": {
			List<JSONObject> l = filter(all("item_cats"), c -> eq("parent_cid", c) && in("cids", c.optString("cid")));
			return o.put("item_cats", picks(l)).put("last_modified", "2012-05-01 00:00:00");
		}
		case "taobao.itemprops.get": {
			List<JSONObject> l = filter(all("item_props"), p -> eq("cid", p) && eq("pid", p) && bool("is_key_prop", p) && bool("is_sale_prop", p)
					&& bool("is_color_prop", p) && bool("is_enum_prop", p));
			return o.put("item_props", picks(l)).put("last_modified", "2012-05-01 00:00:00");
		}
		case "taobao.itempropvalues.get": {
			JSONArray values = new JSONArray();
			for (JSONObject p : filter(all("item_props"), p -> eq("cid", p))) {
				JSONArray v = p.getJSONArray("prop_values");
				for (int i = 0; i < v.length(); i++) {
					JSONObject pv = new JSONObject(v.getJSONObject(i).toString()).put("cid", p.get("cid")).put("pid", p.get("pid")).put("prop_name", p.get("name"));
					if (in("pvs", "" + pv.get("pid") + ":" + pv.get("vid")) || in("pvs", pv.optString("pid"))) {
						values.put(pick(pv));
					}
				}
			}
			return o.put("prop_values", values).put("last_modified", "2012-05-01 00:00:00");
		}
		// shops and pictures
		case "taobao.picture.category.get": {
			String me = session();
			return o.put("picture_categories", picks(filter(all("picture_categories"), c -> me.equals(c.optString("nick"))
					&& eq("picture_category_id", c) && eq("type", c) && eq("parent_id", c) && eq("picture_category_name", c))));
		}
		case "taobao.picture.get": {
			String me = session();
			return paged(o, "pictures", filter(all("pictures"), p -> me.equals(p.optString("nick")) && eq("picture_id", p)
					&& eq("picture_category_id", p) && eq("deleted", p) && like("title", p.optString("title"))), 40);
		}
		case "taobao.sellercats.list.get": {
			String nick = r.param("nick", "");
			if (Taobao.user(nick) == null) {
				throw new Fail(15, "Remote service error", "isv.user-not-exist:invalid-nick", "user " + nick + " does not exist");
			}
			return o.put("seller_cats", picks(filter(all("seller_cats"), c -> c.optString("nick").equals(nick))));
		}
		case "taobao.shop.get":
			return o.put("shop", pick(shop(r.param("nick", ""))));
		case "taobao.shop.remainshowcase.get": {
			JSONObject s = shop(session());
			return o.put("shop", new JSONObject().put("all_count", s.get("all_count")).put("used_count", s.get("used_count")).put("remain_count", s.get("remain_count")));
		}
		case "taobao.shopcats.list.get":
			return o.put("shop_cats", picks(all("shop_cats")));
		// trades
		case "taobao.trade.amount.get": {
			JSONObject t = trade();
			return o.put("trade_amount", pick(new JSONObject(t.toString()).put("cod_fee", "0.00").put("commission_fee", "0.00").put("buyer_obtain_point_fee", 0)));
		}
		case "taobao.trade.confirmfee.get": {
			JSONObject t = trade(), fee = new JSONObject().put("confirm_fee", t.get("payment")).put("confirm_post_fee", t.get("post_fee")).put("is_last_order", true);
			return o.put("trade_confirm_fee", fee);
		}
		case "taobao.trade.fullinfo.get":
		case "taobao.trade.get":
			return o.put("trade", pick(trade()));
		case "taobao.trade.snapshot.get": {
			JSONObject t = trade();
			StringBuilder s = new StringBuilder();
			JSONArray orders = t.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject it = item(orders.getJSONObject(i).getLong("num_iid"));
				s.append(i > 0 ? "; " : "").append(it.get("title")).append(' ').append(orders.getJSONObject(i).get("price")).append(": ").append(it.get("desc"));
			}
			return o.put("trade", pick(new JSONObject(t.toString()).put("snapshot", s.toString())));
		}
		case "taobao.trades.bought.get":
		case "taobao.trades.sold.get":
		case "taobao.trades.sold.increment.get": {
			String me = session(), mine = method.contains("bought") ? "buyer_nick" : "seller_nick";
			List<JSONObject> l = filter(all("trades"), t -> me.equals(t.optString(mine)) && eq("status", t) && eq("type", t) && eq("buyer_nick", t) && eq("seller_nick", t)
					&& within(t.optString("created"), "start_created", "end_created") && within(t.optString("modified"), "start_modified", "end_modified"));
			l.sort(Comparator.comparing((JSONObject t) -> t.optString("created")).reversed());
			paged(o, "trades", l, 40);
			// As the gateway does, a page with no trades carries no trade list.
			if (o.getJSONArray("trades").length() == 0) {
				o.remove("trades");
			}
			if ("true".equals(r.param("use_has_next"))) {
				o.put("has_next", r.intParam("page_no", 1) * r.intParam("page_size", 40) < o.getLong("total_results")).remove("total_results");
			}
			return o;
		}
		case "taobao.traderates.search": {
			List<JSONObject> l = filter(all("trade_rates"), t -> eq("num_iid", t) && eq("seller_nick", t.optString("rated_nick")));
			return paged(o, "trade_rates", l, 20);
		}
		// favourites and users
		case "taobao.favorite.search": {
			String me = session(), nick = r.param("user_nick", me);
			return paged(o, "collect_items", filter(all("favorites"), f -> nick.equals(f.optString("user_nick")) && eq("collect_type", f)), 20);
		}
		case "taobao.user.get": {
			String nick = r.param("nick", null);
			JSONObject u = Taobao.user(nick != null ? nick : session());
			if (u == null) {
				throw new Fail(15, "Remote service error", "isv.user-not-exist:invalid-nick", "user " + nick + " does not exist");
			}
			return o.put("user", pick(u));
		}
		case "taobao.users.get":
			return o.put("users", picks(filter(all("users"), u -> contains(r.param("nicks", ""), u.optString("nick")))));
		// taoke
		case "taobao.taobaoke.items.convert":
		case "taobao.taobaoke.items.detail.get": {
			List<JSONObject> l = filter(all("items"), i -> i.has("commission_rate") && contains(r.param("num_iids", ""), i.optString("num_iid")));
			JSONArray out = new JSONArray();
			for (JSONObject i : l) {
				JSONObject k = taoke(i);
				out.put(method.contains("detail") ? (new JSONObject().put("click_url", k.get("click_url")).put("shop_click_url", k.get("shop_click_url"))
						.put("seller_credit_score", k.get("seller_credit_score")).put("item", pick(i))) : pick(k));
			}
			return o.put(method.contains("detail") ? "taobaoke_item_details" : "taobaoke_items", out).put("total_results", out.length());
		}
		case "taobao.taobaoke.items.get": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject i : filter(all("items"), i -> i.has("commission_rate") && like("keyword", i.optString("title")) && inCategory(i)
					&& between(i.optString("price"), "start_price", "end_price") && (eq("area", loc(i, "city")) || eq("area", loc(i, "state"))) && (!"true".equals(r.param("mall_item")) || "B".equals(shop(i.optString("nick")).optString("shop_type")))
							&& (!"true".equals(r.param("auto_send")) || Double.parseDouble(i.optString("post_fee")) == 0))) {
				l.add(taoke(i));
			}
			String sort = r.param("sort", "");
			sort(l, sort.startsWith("price") ? "price" : sort.startsWith("credit") ? "seller_credit_score" : sort.startsWith("commissionRate") ? "commission_rate"
					: sort.startsWith("delistTime") ? "delist_time" : "volume", !sort.endsWith("asc"));
			return paged(o, "taobaoke_items", l, 40);
		}
		case "taobao.taobaoke.shops.get": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : filter(all("shops"), s -> s.has("commission_rate") && like("keyword", s.optString("title")) && (r.longParam("cid", 0) == 0 || eq("cid", s))
					&& (!"true".equals(r.param("only_mall")) || "B".equals(s.optString("shop_type"))) && between(s.optString("seller_credit"), "start_credit", "end_credit")
					&& between(s.optString("commission_rate"), "start_commissionrate", "end_commissionrate"))) {
				String nick = s.optString("nick");
				int count = s.optInt("auction_count"), volume = 0;
				for (JSONObject i : filter(all("items"), i -> nick.equals(i.optString("nick")))) {
					count++;
					volume += i.optInt("volume");
				}
				JSONObject k = new JSONObject().put("user_id", Taobao.user(nick).get("user_id")).put("shop_title", s.get("title")).put("shop_type", s.get("shop_type"))
						.put("seller_credit", s.get("seller_credit")).put("commission_rate", s.get("commission_rate")).put("auction_count", "" + count)
						.put("total_auction", "" + volume).put("click_url", "http://s.click.taobao.com/s?shop=" + s.get("sid") + "&pid=" + r.param("pid", "0"));
				if (between("" + count, "start_auctioncount", "end_auctioncount")) {
					l.add(k);
				}
			}
			return paged(o, "taobaoke_shops", l, 40);
		}
		// huabao
		case "taobao.huabao.channels.get":
			return o.put("channels", new JSONArray(all("huabao_channels")));
		case "taobao.huabao.channel.get":
			return o.put("channel", one(filter(all("huabao_channels"), c -> c.optLong("id") == r.longParam("channel_id", 0)), "isv.channel-not-exist", "channel"));
		case "taobao.huabao.posters.get": {
			List<JSONObject> l = filter(all("huabao_posters"), p -> eq("channel_id", p));
			sort(l, "create_date", true);
			return paged(o, "posters", l, 20);
		}
		case "taobao.huabao.specialposters.get":
			return o.put("posters", picks(filter(all("huabao_posters"), p -> in("channel_ids", p.optString("channel_id")) && eq("type", p.optString("special")))));
		case "taobao.huabao.poster.get": {
			JSONObject p = poster();
			return o.put("poster", pick(p)).put("pics", p.getJSONArray("pics"));
		}
		case "taobao.huabao.poster.goodsinfo.get":
			return o.put("goodsinfolist", poster().getJSONArray("goods"));
		// areas and logistics
		case "taobao.areas.get":
			return o.put("areas", picks(all("areas")));
		case "taobao.logistics.companies.get":
			return o.put("logistics_companies", picks(filter(all("logistics_companies"), c -> (!"true".equals(r.param("is_recommended")) || c.optBoolean("recommended"))
					&& (r.param("order_mode", "all").equals("all") || contains(c.optString("order_modes"), r.param("order_mode"))))));
		case "taobao.logistics.orders.get":
		case "taobao.logistics.orders.detail.get": {
			String me = session();
			return paged(o, "shippings", filter(all("shippings"), s -> me.equals(s.optString("seller_nick")) && eq("tid", s) && eq("buyer_nick", s) && eq("status", s)
					&& eq("seller_confirm", s) && eq("receiver_name", s) && eq("freight_payer", s) && eq("type", s)
					&& within(s.optString("created"), "start_created", "end_created")), 40);
		}
		case "taobao.logistics.partners.get": {
			double value = Double.parseDouble(r.param("goods_value", "0"));
			List<JSONObject> l = filter(all("logistics_partners"), p -> eq("service_type", p) && contains(p.optString("area_ids"), r.param("target_id"))
					&& contains(p.optString("area_ids"), r.param("source_id")) && value <= p.optDouble("max_value"));
			return o.put("logistics_partners", new JSONArray(l));
		}
		case "taobao.logistics.trace.search": {
			JSONObject t = one(filter(all("traces"), t2 -> eq("tid", t2) && eq("seller_nick", t2)), "isv.logistics-trace-not-exist", "trace of trade");
			for (String k : new String[] { "out_sid", "company_name", "tid", "status", "trace_list" }) {
				o.put(k, t.get(k));
			}
			return o;
		}
		default:
			throw new Fail(22, "Invalid method", null, null);
		}
	}

	// ---- the data

	private static List<JSONObject> all(String name) {
		JSONArray a = DATA.optJSONArray(name);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private static List<JSONObject> onsale() {
		return filter(all("items"), i -> "onsale".equals(i.optString("approve_status")));
	}

	private static List<JSONObject> filter(List<JSONObject> l, Predicate<JSONObject> p) {
		return l.stream().filter(p).collect(Collectors.toList());
	}

	private JSONObject one(List<JSONObject> l, String subCode, String what) {
		if (l.isEmpty()) {
			throw new Fail(15, "Remote service error", subCode, what + " does not exist");
		}
		return l.get(0);
	}

	private JSONObject item(long numIid) {
		return one(filter(all("items"), i -> i.optLong("num_iid") == numIid), "isv.item-not-exist:invalid-numIid", "item " + numIid);
	}

	private JSONObject shop(String nick) {
		return one(filter(all("shops"), s -> s.optString("nick").equals(nick)), "isv.shop-not-exist:invalid-nick", "shop of " + nick);
	}

	private JSONObject poster() {
		return one(filter(all("huabao_posters"), p -> p.optLong("id") == r.longParam("poster_id", 0)), "isv.poster-not-exist", "poster");
	}

	/** The trade of tid, if the session's user bought or sold it. */
	private JSONObject trade() {
		String me = session();
		return one(filter(all("trades"), t -> t.optLong("tid") == r.longParam("tid", 0) && (me.equals(t.optString("buyer_nick")) || me.equals(t.optString("seller_nick")))),
				"isv.trade-not-exist:invalid-tid", "trade " + r.param("tid"));
	}

	private JSONObject taoke(JSONObject i) throws JSONException {
		JSONObject s = shop(i.optString("nick"));
		String pid = r.param("pid", "0"), price = i.optString("price");
		String commission = String.format("%.2f", Double.parseDouble(price) * i.optInt("commission_rate") / 10000);
		return new JSONObject(i.toString()).put("item_location", loc(i, "city")).put("seller_credit_score", i.get("score"))
				.put("commission", commission).put("commission_num", i.get("volume")).put("commission_volume", commission)
				.put("click_url", "http://s.click.taobao.com/t?e=" + i.get("num_iid") + "&pid=" + pid + "&tks=tk" + i.get("num_iid"))
				.put("shop_click_url", "http://s.click.taobao.com/s?shop=" + s.get("sid") + "&pid=" + pid + "&tks=ts" + s.get("sid"));
	}

	/** The session's nick; a call that needs one fails without it or with an unknown one. */
	private String session() {
		String s = r.param("session", "");
		if (s.isEmpty()) {
			throw new Fail(26, "Missing session", null, null);
		}
		String nick = Taobao.SESSIONS.get(s);
		if (nick == null) {
			throw new Fail(27, "Invalid session", "invalid-sessionkey", "session key is invalid or has expired");
		}
		return nick;
	}

	// ---- the filters: each one holds when its parameter is not given

	private boolean eq(String param, JSONObject o) {
		return eq(param, o.optString(param));
	}

	private boolean eq(String param, String value) {
		String p = r.param(param, null);
		return p == null || p.equals(value);
	}

	private boolean bool(String param, JSONObject o) {
		String p = r.param(param, null);
		return p == null || Boolean.parseBoolean(p) == o.optBoolean(param);
	}

	private static boolean contains(String csv, String value) {
		if (value == null || value.isEmpty()) {
			return true;
		}
		if (csv == null) {
			return false;
		}
		for (String s : csv.split("[,;]")) {
			if (s.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private boolean in(String param, String value) {
		return r.param(param, null) == null || contains(r.param(param), value);
	}

	private boolean like(String param, String text) {
		String p = r.param(param, null);
		return p == null || text.toLowerCase().contains(p.toLowerCase());
	}

	private boolean between(String number, String from, String to) {
		double v = Double.parseDouble(number);
		return v >= Double.parseDouble(r.param(from, "-1e18")) && v <= Double.parseDouble(r.param(to, "1e18"));
	}

	private boolean within(String date, String from, String to) {
		return date.compareTo(r.param(from, "")) >= 0 && date.compareTo(r.param(to, "9")) <= 0;
	}

	private boolean inCategory(JSONObject i) {
		long cid = r.longParam("cid", 0);
		if (cid == 0) {
			return true;
		}
		Set<Long> under = new HashSet<Long>();
		under.add(cid);
		for (int n = -1; n != under.size();) {
			n = under.size();
			for (JSONObject c : all("item_cats")) {
				if (under.contains(c.optLong("parent_cid"))) {
					under.add(c.optLong("cid"));
				}
			}
		}
		return under.contains(i.optLong("cid"));
	}

	/** The items that q, nicks, cid (with its sub categories), props, prices, scores, volumes,
	 * place and state ask for, in the order_by order. */
	private List<JSONObject> items(List<JSONObject> from) {
		List<JSONObject> l = filter(from, i -> like("q", i.optString("title")) && in("nicks", i.optString("nick")) && inCategory(i)
				&& between(i.optString("price"), "start_price", "end_price") && between(i.optString("score"), "start_score", "end_score")
				&& between(i.optString("volume"), "start_volume", "end_volume") && eq("location_state", loc(i, "state"))
				&& eq("location_city", loc(i, "city")) && eq("stuff_status", i) && bool("has_discount", i)
				&& (!"true".equals(r.param("post_free")) || Double.parseDouble(i.optString("post_fee")) == 0)
				&& (!"true".equals(r.param("is_mall")) || "B".equals(shop(i.optString("nick")).optString("shop_type")))
				&& propsMatch(i.optString("props")));
		String order = r.param("order_by", "");
		if (order.contains(":")) {
			sort(l, order.substring(0, order.indexOf(':')), order.endsWith("desc"));
		}
		return l;
	}

	private static String loc(JSONObject item, String name) {
		return item.optJSONObject("location").optString(name);
	}

	private boolean propsMatch(String props) {
		for (String pv : r.param("props", "").split(";")) {
			if (!pv.isEmpty() && !contains(props, pv)) {
				return false;
			}
		}
		return true;
	}

	private static void sort(List<JSONObject> l, String key, boolean desc) {
		Comparator<JSONObject> c = (a, b) -> {
			double x = a.optDouble(key), y = b.optDouble(key);
			return Double.isNaN(x) || Double.isNaN(y) ? a.optString(key).compareTo(b.optString(key)) : Double.compare(x, y);
		};
		l.sort(desc ? c.reversed() : c);
	}

	// ---- the answer

	/** The page that page_no and page_size ask for, under name, with total_results. */
	private JSONObject paged(JSONObject o, String name, List<JSONObject> l, int size) throws JSONException {
		int pageSize = r.intParam("page_size", size), from = Math.max(0, (r.intParam("page_no", 1) - 1) * pageSize);
		o.put(name, picks(l.subList(Math.min(from, l.size()), Math.min(from + pageSize, l.size()))));
		return o.put("total_results", l.size());
	}

	private JSONArray picks(List<JSONObject> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(pick(o));
		}
		return a;
	}

	/** The object with just the fields asked for (a name, or the part before the dot of
	 * "location.city"), or whole when no fields are given. */
	private JSONObject pick(JSONObject o) throws JSONException {
		String fields = r.param("fields", null);
		if (fields == null) {
			return o;
		}
		Set<String> wanted = new HashSet<String>();
		for (String f : fields.split(",")) {
			wanted.add(f.trim().replaceFirst("\\..*", ""));
		}
		JSONObject p = new JSONObject();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			if (wanted.contains(k) || wanted.contains(k.replaceFirst("s$", ""))) {
				p.put(k, o.get(k));
			}
		}
		return p;
	}
}
