/* Stands in for the weibo4j SDK's Count: the comment and repost counts of one status. */
package weibo4j;

import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONObject;

public class Count extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private long comments;
	private long rt;

	public Count(JSONObject json) {
		id = json.optLong("id", 0);
		comments = json.optLong("comments", 0);
		rt = json.optLong("rt", 0);
	}

	static List<Count> constructCounts(Response res) throws WeiboException {
		return each(res.asJSONArray(), Count::new);
	}

	public long getId() {
		return id;
	}

	public long getComments() {
		return comments;
	}

	public long getRt() {
		return rt;
	}
}
