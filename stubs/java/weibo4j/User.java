/* Stands in for the weibo4j SDK's User: a microblog account as the API's user object gives it. */
package weibo4j;

import java.util.Date;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONObject;

public class User extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	protected long id;
	private String name;
	private String screenName;
	private String location;
	private String description;
	private String profileImageUrl;
	private String url;
	private String gender;
	private int followersCount;
	private int friendsCount;
	private int favouritesCount;
	private int statusesCount;
	private Date createdAt;
	private boolean verified;
	private boolean following;
	private boolean block;
	private String statusText;

	public User(JSONObject json) throws WeiboException {
		if (json != null) {
			init(json);
		}
	}

	private void init(JSONObject json) {
		id = json.optLong("id", 0);
		name = json.optString("name");
		screenName = json.optString("screen_name");
		location = json.optString("location");
		description = json.optString("description");
		profileImageUrl = json.optString("profile_image_url");
		url = json.optString("url");
		gender = json.optString("gender");
		followersCount = json.optInt("followers_count", 0);
		friendsCount = json.optInt("friends_count", 0);
		favouritesCount = json.optInt("favourites_count", 0);
		statusesCount = json.optInt("statuses_count", 0);
		createdAt = parseDate(json.optString("created_at"));
		verified = json.optBoolean("verified");
		following = json.optBoolean("following");
		block = json.optBoolean("blocking");
		JSONObject status = json.optJSONObject("status");
		statusText = status == null ? null : status.optString("text");
	}

	/** The users of an answer: a top-level array or the "users" of an object. */
	public static List<User> constructUsers(Response res) throws WeiboException {
		return each(listOf(res, "users"), User::new);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfileImageURL() {
		return profileImageUrl;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getGender() {
		return gender;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public String getStatusText() {
		return statusText;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && ((User) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) id;
	}

	/** The names, which the user picker's search box matches (MyArrayAdapter filters on toString). */
	@Override
	public String toString() {
		// Only the screen name and name, space-separated; the SDK's own toString lists many fields
		// in a User{...} form, which the search box would match against.
		return screenName + " " + name;
	}
}
