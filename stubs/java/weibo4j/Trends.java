/* Stands in for the weibo4j SDK's Trends: the hot topics of one time slot. The answer is
 * {"trends": {"<slot>": [{"name", "query"}...]}, "as_of": seconds}; each slot gives one Trends. */
package weibo4j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class Trends implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Date asOf;
	private final Trend[] trends;

	public Trends(Date asOf, Trend[] trends) {
		this.asOf = asOf;
		this.trends = trends;
	}

	static List<Trends> constructTrendsList(Response res) throws WeiboException {
		try {
			JSONObject json = res.asJSONObject();
			Date asOf = new Date(json.optLong("as_of", 0) * 1000);
			JSONObject slots = json.getJSONObject("trends");
			List<Trends> list = new ArrayList<Trends>();
			for (Iterator<String> it = slots.keys(); it.hasNext();) {
				JSONArray a = slots.getJSONArray(it.next());
				Trend[] trends = new Trend[a.length()];
				for (int i = 0; i < a.length(); i++) {
					JSONObject t = a.getJSONObject(i);
					trends[i] = new Trend(t.optString("name"), t.optString("query"));
				}
				list.add(new Trends(asOf, trends));
			}
			return list;
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	public Date getAsOf() {
		return asOf;
	}

	public Trend[] getTrends() {
		return trends;
	}
}
