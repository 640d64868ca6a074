/* Stands in for the sasu URL-shortener library's ShortUrl (at.theengine.android.sasu.data): the
 * answer of the shortener, the short URL when it succeeded. */
package at.theengine.android.sasu.data;

public class ShortUrl {

	private final String id;

	public ShortUrl(String id) {
		this.id = id;
	}

	public boolean isOk() {
		return id != null && id.length() > 0;
	}

	/** The short URL, e.g. http://goo.gl/1. */
	public String getId() {
		return id;
	}
}
