package weibo4j;

import android.graphics.Bitmap;

/**
 * An image to show: its URL, the name it is cached under (null: derived from the URL) and,
 * once fetched or read from the cache, its bitmap.
 */
public class WeiboImage {
	public String url;
	public String name;
	public Bitmap bitmap;

	public WeiboImage(String url) {
		this.url = url;
	}
}
