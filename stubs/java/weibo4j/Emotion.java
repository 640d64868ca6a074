/* Stands in for the weibo4j SDK's Emotion: a phrase such as "[smile]" and the URL of its picture. */
package weibo4j;

import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class Emotion extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private String phrase;
	private String url;
	private String category;

	public Emotion(JSONObject json) {
		phrase = json.optString("phrase");
		url = json.optString("url");
		category = json.optString("category");
	}

	static List<Emotion> constructEmotions(Response res) throws WeiboException {
		try {
			JSONArray list = res.asJSONArray();
			List<Emotion> emotions = new ArrayList<Emotion>(list.length());
			for (int i = 0; i < list.length(); i++) {
				emotions.add(new Emotion(list.getJSONObject(i)));
			}
			return emotions;
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	public String getPhrase() {
		return phrase;
	}

	public String getUrl() {
		return url;
	}

	public String getCategory() {
		return category;
	}
}
