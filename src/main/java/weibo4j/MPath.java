package weibo4j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

/**
 * 足迹: a path of the location service, a titled list of posts kept by one user. selected marks
 * it in a choice list and is not sent.
 */
public class MPath extends WeiboResponse implements Serializable {
	private static final long serialVersionUID = 3360482196409146371L;

	private long pid;
	private String text;
	private Date createdAt;
	private MUser user;
	private boolean selected = false;

	public MPath(Response res) throws WeiboException {
		this(res.asJSONObject());
	}

	public MPath(JSONObject json) throws WeiboException {
		try {
			pid = json.getLong("pid");
			text = json.getString("text");
			createdAt = parseDate(json.getString("created_at"));
			user = new MUser(json.getJSONObject("user"));
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}

	public static List<MPath> constructMPaths(Response res) throws WeiboException {
		try {
			JSONArray list = res.asJSONArray();
			List<MPath> paths = new ArrayList<MPath>(list.length());
			for (int i = 0; i < list.length(); i++) {
				paths.add(new MPath(list.getJSONObject(i)));
			}
			return paths;
		} catch (JSONException jsone) {
			throw new WeiboException(jsone);
		}
	}

	public long getPid() {
		return pid;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public MUser getUser() {
		return user;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
