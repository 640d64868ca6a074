/* Stands in for the weibo4j SDK's Paging (the app's customised copy): a page, a count, and an anchor
 * (since_id for newer items, max_id for older ones). Pages below 1 mean the first page. */
package weibo4j;

import java.io.Serializable;

public class Paging implements Serializable {
	private static final long serialVersionUID = 1L;
	private int page = -1;
	private int count = -1;
	private long sinceId = -1;
	private long maxId = -1;

	public Paging() {
	}

	public Paging(int page) {
		this.page = page;
	}

	/** Items older than maxId (the oldest one shown), for loading more. */
	public Paging(long maxId, int page) {
		this.maxId = maxId;
		this.page = page;
	}

	/** The page of items newer than sinceId. */
	public Paging(int page, long sinceId) {
		this.page = page;
		this.sinceId = sinceId;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public Paging count(int count) {
		this.count = count;
		return this;
	}

	public long getSinceId() {
		return sinceId;
	}

	public long getMaxId() {
		return maxId;
	}
}
