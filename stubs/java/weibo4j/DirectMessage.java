/* Stands in for the weibo4j SDK's DirectMessage: a private message between two users, ordered by
 * id (newer is greater); "out" marks one the signed-in user sent. */
package weibo4j;

import java.util.Date;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONObject;

/**
 * Builds a private message from JSON, missing numbers reading as 0 and absent users as null; out
 * is set only by setOut, and compareTo orders by id ascending.
 */
public class DirectMessage extends WeiboResponse implements Comparable<DirectMessage> {
	private static final long serialVersionUID = 1L;
	private long id;
	private String text;
	private Date createdAt;
	private long senderId;
	private long recipientId;
	private User sender;
	private User recipient;
	private boolean out;

	public DirectMessage(JSONObject json) throws WeiboException {
		id = json.optLong("id", 0);
		text = json.optString("text");
		createdAt = parseDate(json.optString("created_at"));
		senderId = json.optLong("sender_id", 0);
		recipientId = json.optLong("recipient_id", 0);
		JSONObject s = json.optJSONObject("sender");
		sender = s == null ? null : new User(s);
		JSONObject r = json.optJSONObject("recipient");
		recipient = r == null ? null : new User(r);
	}

	static List<DirectMessage> constructDirectMessages(Response res) throws WeiboException {
		return each(listOf(res, "direct_messages"), DirectMessage::new);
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

	public long getSenderId() {
		return senderId;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public User getSender() {
		return sender;
	}

	public User getRecipient() {
		return recipient;
	}

	public boolean isOut() {
		return out;
	}

	public void setOut(boolean out) {
		this.out = out;
	}

	@Override
	public int compareTo(DirectMessage other) {
		return id < other.id ? -1 : id == other.id ? 0 : 1;
	}
}
