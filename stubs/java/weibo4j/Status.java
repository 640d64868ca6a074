/* Stands in for the weibo4j SDK's Status (the app's copy: coordinates, user and retweet are fields
 * that MPost writes). A status without "geo" has latitude and longitude -1. A comment read as a
 * status (comments to me) shows the status it comments on as its retweet. */
package weibo4j;

import java.util.Date;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class Status extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private Date createdAt;
	private String text;
	private String source;
	private boolean favorited;
	private long inReplyToStatusId;
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	protected double latitude = -1;
	protected double longitude = -1;
	protected User user;
	protected Status retweetDetails;

	public Status(Response res) throws WeiboException {
		this(res.asJSONObject());
	}

	public Status(JSONObject json) throws WeiboException {
		init(json);
	}

	private void init(JSONObject json) throws WeiboException {
		id = json.optLong("id", 0);
		createdAt = parseDate(json.optString("created_at"));
		text = json.optString("text");
		source = json.optString("source");
		favorited = json.optBoolean("favorited");
		inReplyToStatusId = json.optLong("in_reply_to_status_id", -1);
		thumbnail_pic = json.optString("thumbnail_pic");
		bmiddle_pic = json.optString("bmiddle_pic");
		original_pic = json.optString("original_pic");
		JSONObject geo = json.optJSONObject("geo");
		JSONArray point = geo == null ? null : geo.optJSONArray("coordinates");
		if (point != null && point.length() == 2) {
			try {
				latitude = point.getDouble(0);
				longitude = point.getDouble(1);
			} catch (JSONException e) {
				throw new WeiboException(e);
			}
		}
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new User(u);
		}
		JSONObject rt = json.has("retweeted_status") ? json.optJSONObject("retweeted_status") : json.optJSONObject("status");
		if (rt != null) {
			retweetDetails = new Status(rt);
		}
	}

	/** The statuses of an answer: a top-level array or the "statuses" of an object. */
	public static List<Status> constructStatuses(Response res) throws WeiboException {
		return each(listOf(res, "statuses"), Status::new);
	}

	public long getId() {
		return id;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public long getInReplyToStatusId() {
		return inReplyToStatusId;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweetDetails() {
		return retweetDetails;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Status && ((Status) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) id;
	}
}
