package weibo4j;

/**
 * The client of a QQ account: the same calls as Weibo, on open.t.qq.com. QQ pages older items by
 * time, so the load-more anchor (the oldest creation time in seconds) goes out as "pagetime".
 */
public class QWeibo extends Weibo {
	private static final long serialVersionUID = 1L;

	public QWeibo() {
		super();
		setBaseURL(Configuration.getScheme() + "open.t.qq.com/api/");
		setOAuthURLs(Configuration.getScheme() + "open.t.qq.com/cgi-bin/request_token",
				Configuration.getScheme() + "open.t.qq.com/cgi-bin/authorize",
				Configuration.getScheme() + "open.t.qq.com/cgi-bin/access_token");
		anchorName = "pagetime";
	}
}
