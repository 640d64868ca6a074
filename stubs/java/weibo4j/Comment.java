/* Stands in for the weibo4j SDK's Comment: a comment on a status, with its author and the status. */
package weibo4j;

import java.util.Date;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONObject;

public class Comment extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private String text;
	private Date createdAt;
	private User user;
	private Status status;

	public Comment(Response res) throws WeiboException {
		this(res.asJSONObject());
	}

	public Comment(JSONObject json) throws WeiboException {
		id = json.optLong("id", 0);
		text = json.optString("text");
		createdAt = parseDate(json.optString("created_at"));
		JSONObject u = json.optJSONObject("user");
		user = u == null ? null : new User(u);
		JSONObject s = json.optJSONObject("status");
		status = s == null ? null : new Status(s);
	}

	/** The comments of an answer: a top-level array or the "comments" of an object. */
	public static List<Comment> constructComments(Response res) throws WeiboException {
		return each(listOf(res, "comments"), Comment::new);
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}

	public Status getStatus() {
		return status;
	}
}
