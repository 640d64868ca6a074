/* Stands in for the weibo4j SDK's Query: a search keyword and a page. */
package weibo4j;

import weibo4j.http.PostParameter;

public class Query {
	private String query;
	private int page = 1;
	private int rpp = 20;

	public Query(String query) {
		this.query = query;
	}

	public Query(String query, int page) {
		this.query = query;
		this.page = page;
	}

	public String getQuery() {
		return query;
	}

	public int getPage() {
		return page;
	}

	public PostParameter[] getParameters() {
		return new PostParameter[] { new PostParameter("q", query == null ? "" : query),
				new PostParameter("page", page), new PostParameter("count", rpp) };
	}
}
