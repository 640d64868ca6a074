/* Stands in for the weibo4j SDK's Emotion: a phrase such as "[smile]" and the URL of its picture. */
package weibo4j;

import java.util.List;

import weibo4j.http.Response;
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
		return each(res.asJSONArray(), Emotion::new);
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
