/* Stands in for the weibo4j SDK's Trend: one hot topic. */
package weibo4j;

import java.io.Serializable;

public class Trend implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String query;

	public Trend(String name, String query) {
		this.name = name;
		this.query = query;
	}

	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}
}
