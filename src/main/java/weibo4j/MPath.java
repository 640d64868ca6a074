package weibo4j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

/**
 * 足迹: a path of the location service, a titled list of posts kept by one user. It comes as a
 * post (text, date, user) with its pid, so the screens that show posts show it too. selected marks
 * it in a choice list and is not sent.
 */
public class MPath extends MPost implements Serializable {
	private static final long serialVersionUID = 3360482196409146371L;

	private long pid;
	private boolean selected = false;

	public MPath(Response res) throws WeiboException {
		super(res);
		try {
			pid = res.asJSONObject().getLong("pid");
		} catch (JSONException jsone) {
			throw new WeiboException(jsone);
		}
	}

	public MPath(JSONObject json) throws WeiboException, JSONException {
		super(json);
		pid = json.getLong("pid");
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

	@Override
	public MUser getUser() {
		return (MUser) user;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The text, which the path chooser's search box matches (MyArrayAdapter filters on toString). */
	@Override
	public String toString() {
		return getText();
	}
}
