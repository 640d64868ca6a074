/* Stands in for the weibo4j SDK's Weibo: the microblog client. OAuth 1.0a sign-in, then every call
 * the app makes, over the v1 REST paths on the base URL (Sina by default; QWeibo points it at the
 * QQ host). Lists come back newest first; Paging adds page, count, since_id and the older-than
 * anchor (max_id, or the anchor name a subclass sets). */
package weibo4j;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weibo4j.http.AccessToken;
import weibo4j.http.HttpClient;
import weibo4j.http.ImageItem;
import weibo4j.http.PostParameter;
import weibo4j.http.RequestToken;
import weibo4j.http.Response;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;
import weibo4j.util.URLEncodeUtils;

public class Weibo implements Serializable {
	private static final long serialVersionUID = 1L;
	protected HttpClient http;
	private String baseURL = Configuration.getScheme() + "api.t.sina.com.cn/";
	private String requestTokenURL = Configuration.getScheme() + "api.t.sina.com.cn/oauth/request_token";
	private String authenticationURL = Configuration.getScheme() + "api.t.sina.com.cn/oauth/authenticate";
	private String accessTokenURL = Configuration.getScheme() + "api.t.sina.com.cn/oauth/access_token";
	private String mapURL = Configuration.getScheme() + "api.map.sina.com.cn/";
	/** The parameter that carries Paging's older-than anchor. */
	protected String anchorName = "max_id";

	public Weibo() {
		http = new HttpClient();
	}

	public Weibo(String id, String password) {
		http = new HttpClient(id, password);
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setOAuthURLs(String requestToken, String authentication, String accessToken) {
		this.requestTokenURL = requestToken;
		this.authenticationURL = authentication;
		this.accessTokenURL = accessToken;
	}

	// ---- sign-in

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken(http.oauth(requestTokenURL, null, null, "oauth_callback", callbackURL), http,
				authenticationURL, accessTokenURL);
	}

	public void setToken(AccessToken token) {
		http.setToken(token.getToken(), token.getTokenSecret());
	}

	public void setToken(String token, String tokenSecret) {
		http.setToken(token, tokenSecret);
	}

	public User verifyCredentials() throws WeiboException {
		return new User(get(baseURL + "account/verify_credentials.json", true).asJSONObject());
	}

	public List<Emotion> getEmotions() throws WeiboException {
		return Emotion.constructEmotions(get(baseURL + "emotions.json", true));
	}

	// ---- requests

	protected Response get(String url, boolean authenticate) throws WeiboException {
		return http.get(url, authenticate);
	}

	protected Response get(String url, String name, String value, boolean authenticate) throws WeiboException {
		return get(url, new PostParameter[] { new PostParameter(name, value) }, authenticate);
	}

	protected Response get(String url, PostParameter[] params, boolean authenticate) throws WeiboException {
		return get(url, params, null, authenticate);
	}

	protected Response get(String url, PostParameter[] params, Paging paging, boolean authenticate)
			throws WeiboException {
		List<PostParameter> all = new ArrayList<PostParameter>();
		if (params != null) {
			for (PostParameter p : params) {
				all.add(p);
			}
		}
		if (paging != null) {
			if (paging.getPage() > 0) {
				all.add(new PostParameter("page", paging.getPage()));
			}
			if (paging.getCount() > 0) {
				all.add(new PostParameter("count", paging.getCount()));
			}
			if (paging.getSinceId() > 0) {
				all.add(new PostParameter("since_id", paging.getSinceId()));
			}
			if (paging.getMaxId() > 0) {
				all.add(new PostParameter(anchorName, paging.getMaxId()));
			}
		}
		StringBuilder b = new StringBuilder(url);
		for (PostParameter p : all) {
			b.append(b.indexOf("?") < 0 ? '?' : '&').append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		return http.get(b.toString(), authenticate);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Response post(String path, PostParameter... params) throws WeiboException {
		return http.post(baseURL + path, params, true);
	}

	private static PostParameter p(String name, String value) {
		return new PostParameter(name, value);
	}

	// ---- timelines

	public List<Status> getFriendsTimeline(Paging paging) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/friends_timeline.json", null, paging, true));
	}

	public List<Status> getUserTimeline(String id, Paging paging) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/user_timeline.json", new PostParameter[] { p("id", id) },
				paging, true));
	}

	public List<Status> getPublicTimeline() throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/public_timeline.json", true));
	}

	public List<Status> getPublicTimeline(long sinceId) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/public_timeline.json", null, new Paging(1, sinceId), true));
	}

	/** The statuses that mention the signed-in user (@name). */
	public List<Status> getMentions(Paging paging) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/mentions.json", null, paging, true));
	}

	public List<Status> getFavorites(int page) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "favorites.json", null, new Paging(page), true));
	}

	public List<Status> getTrendStatus(String trendName, Paging paging) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "trends/statuses.json",
				new PostParameter[] { p("trend_name", trendName) }, paging, true));
	}

	public List<Status> getreposttimeline(String id, Paging paging) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/repost_timeline.json", new PostParameter[] { p("id", id) },
				paging, true));
	}

	public List<Status> statussearch(Query query) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/search.json", query.getParameters(), true));
	}

	// ---- comments

	public List<Comment> getComments(String id, Paging paging) throws WeiboException {
		return Comment.constructComments(get(baseURL + "statuses/comments.json", new PostParameter[] { p("id", id) },
				paging, true));
	}

	/** Comments on the signed-in user's statuses, each read as a status whose retweet is the status commented on. */
	public List<Status> getCommentsToMe(Paging paging) throws WeiboException {
		return Status.constructStatuses(get(baseURL + "statuses/comments_to_me.json", null, paging, true));
	}

	public Comment updateComment(String comment, String id, String cid) throws WeiboException {
		return new Comment(cid == null ? post("statuses/comment.json", p("id", id), p("comment", comment))
				: post("statuses/comment.json", p("id", id), p("comment", comment), p("cid", cid)));
	}

	// ---- writing statuses

	public Status updateStatus(String status) throws WeiboException {
		return new Status(post("statuses/update.json", p("status", status)));
	}

	/** A status in reply to (forwarding) another one. */
	public Status updateStatus(String status, long inReplyToStatusId) throws WeiboException {
		return new Status(post("statuses/update.json", p("status", status),
				new PostParameter("in_reply_to_status_id", inReplyToStatusId)));
	}

	public Status updateStatus(String status, double latitude, double longitude) throws WeiboException {
		return new Status(post("statuses/update.json", p("status", status), new PostParameter("lat", latitude),
				new PostParameter("long", longitude)));
	}

	public Status uploadStatus(String status, ImageItem item) throws WeiboException {
		return new Status(http.multPartURL(baseURL + "statuses/upload.json",
				new PostParameter[] { p("status", encoded(status)) }, item, true));
	}

	public Status uploadStatus(String status, ImageItem item, double latitude, double longitude) throws WeiboException {
		return new Status(http.multPartURL(baseURL + "statuses/upload.json", new PostParameter[] {
				p("status", encoded(status)), new PostParameter("lat", latitude), new PostParameter("long", longitude) },
				item, true));
	}

	/** The text of a multipart upload goes URL-encoded (once: text already encoded is left as it is). */
	private static String encoded(String text) {
		return URLEncodeUtils.isURLEncoded(text) ? text : URLEncodeUtils.encodeURL(text);
	}

	public Status repost(String id, String status, int isComment) throws WeiboException {
		return new Status(post("statuses/repost.json", p("id", id), p("status", status),
				new PostParameter("is_comment", isComment)));
	}

	public Status destroyStatus(Long id) throws WeiboException {
		return new Status(post("statuses/destroy/" + id + ".json"));
	}

	public Status createFavorite(Long id) throws WeiboException {
		return new Status(post("favorites/create/" + id + ".json"));
	}

	public Status destroyFavorite(Long id) throws WeiboException {
		return new Status(post("favorites/destroy/" + id + ".json"));
	}

	public List<Count> getCounts(String ids) throws WeiboException {
		return Count.constructCounts(get(baseURL + "statuses/counts.json", "ids", ids, true));
	}

	// ---- trends

	public List<Trends> getTrendsHourly(int baseApp) throws WeiboException {
		return Trends.constructTrendsList(get(baseURL + "trends/hourly.json", "base_app", "" + baseApp, true));
	}

	public List<Trends> getTrendsDaily(int baseApp) throws WeiboException {
		return Trends.constructTrendsList(get(baseURL + "trends/daily.json", "base_app", "" + baseApp, true));
	}

	public List<Trends> getTrendsWeekly(int baseApp) throws WeiboException {
		return Trends.constructTrendsList(get(baseURL + "trends/weekly.json", "base_app", "" + baseApp, true));
	}

	// ---- direct messages

	public List<DirectMessage> getDirectMessages(Paging paging) throws WeiboException {
		return DirectMessage.constructDirectMessages(get(baseURL + "direct_messages.json", null, paging, true));
	}

	public List<DirectMessage> getSentDirectMessages(Paging paging) throws WeiboException {
		return DirectMessage.constructDirectMessages(get(baseURL + "direct_messages/sent.json", null, paging, true));
	}

	/** Sends to a user given by id or by name. */
	public DirectMessage sendDirectMessage(String id, String text) throws WeiboException {
		return new DirectMessage(post("direct_messages/new.json", p("id", id), p("text", text)).asJSONObject());
	}

	public DirectMessage destroyDirectMessage(Long id) throws WeiboException {
		return new DirectMessage(post("direct_messages/destroy/" + id + ".json").asJSONObject());
	}

	// ---- users

	public User showUser(String id) throws WeiboException {
		return new User(get(baseURL + "users/show.json", "id", id, true).asJSONObject());
	}

	public User showUserByNickname(String nickname) throws WeiboException {
		return new User(get(baseURL + "users/show.json", "screen_name", nickname, true).asJSONObject());
	}

	public List<User> searchUser(Query query) throws WeiboException {
		return User.constructUsers(get(baseURL + "users/search.json", query.getParameters(), true));
	}

	/** The users that id follows, from cursor (an offset; -1 or 0 for the start). */
	public List<User> getFriendsStatuses(String id, int cursor, int count) throws WeiboException {
		return User.constructUsers(get(baseURL + "statuses/friends.json", new PostParameter[] { p("id", id),
				new PostParameter("cursor", cursor), new PostParameter("count", count) }, true));
	}

	public List<User> getFollowersStatuses(String id, int cursor, int count) throws WeiboException {
		return User.constructUsers(get(baseURL + "statuses/followers.json", new PostParameter[] { p("id", id),
				new PostParameter("cursor", cursor), new PostParameter("count", count) }, true));
	}

	public List<User> getHotUsers(String category) throws WeiboException {
		return User.constructUsers(get(baseURL + "users/hot.json", "category", category, true));
	}

	public List<User> getSuggestionUsers() throws WeiboException {
		return User.constructUsers(get(baseURL + "users/suggestions.json", true));
	}

	// ---- friendships and blocks

	public User createFriendship(String id) throws WeiboException {
		return new User(post("friendships/create.json", p("id", id)).asJSONObject());
	}

	public User destroyFriendship(String id) throws WeiboException {
		return new User(post("friendships/destroy.json", p("id", id)).asJSONObject());
	}

	/** The relation of the signed-in user to target (id, or name on QQ), in the host's own form. */
	public JSONObject showFriendships(String target) throws WeiboException {
		return get(baseURL + "friendships/show.json", "target_id", target, true).asJSONObject();
	}

	/** Whether the signed-in user follows id. */
	public boolean isFollowing(String id) throws WeiboException {
		return bool(get(baseURL + "friendships/exists.json", "user_b", id, true), "friends");
	}

	public User createBlock(String id) throws WeiboException {
		return new User(post("blocks/create.json", p("id", id)).asJSONObject());
	}

	public User destroyBlock(String id) throws WeiboException {
		return new User(post("blocks/destroy.json", p("id", id)).asJSONObject());
	}

	public boolean existsBlock(String id) throws WeiboException {
		return bool(get(baseURL + "blocks/exists.json", "id", id, true), "result");
	}

	private static boolean bool(Response res, String key) throws WeiboException {
		try {
			return res.asJSONObject().getBoolean(key);
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	// ---- places

	/** The address of a point: an object with city, district and addr. */
	public JSONObject getAddress(double longitude, double latitude) throws WeiboException {
		return get(mapURL + "geocode/geo_to_address.json", "coordinate", longitude + "," + latitude, true)
				.asJSONObject();
	}
}
