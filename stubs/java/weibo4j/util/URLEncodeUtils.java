/* Stands in for the weibo4j SDK's URLEncodeUtils: tells URL-encoded text apart and encodes text. */
package weibo4j.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeUtils {
	private static final String SAFE = "-_.!~*'()+";

	/** True when the text holds only characters URL encoding leaves, and a valid %XX for each %. */
	public static boolean isURLEncoded(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%') {
				if (i + 2 >= s.length() || Character.digit(s.charAt(i + 1), 16) < 0
						|| Character.digit(s.charAt(i + 2), 16) < 0) {
					return false;
				}
			} else if (!(c < 128 && Character.isLetterOrDigit(c)) && SAFE.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	public static String encodeURL(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
