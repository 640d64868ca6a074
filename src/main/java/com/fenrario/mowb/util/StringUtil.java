package com.fenrario.mowb.util;

/**
 * Lengths in the units the 280 limit counts: a wide (non-Latin-1, e.g. CJK) char counts 2, any
 * other char 1.
 */
public class StringUtil {

	private static int width(char c) {
		return c > 0xFF ? 2 : 1;
	}

	public static int length(String s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			len += width(s.charAt(i));
		}
		return len;
	}

	/**
	 * The chars that lie wholly within the units [start, start+len); a wide char cut by either
	 * end is left out.
	 */
	public static String substring(String s, int start, int len) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < s.length() && pos < start + len; i++) {
			int w = width(s.charAt(i));
			if (pos >= start && pos + w <= start + len) {
				sb.append(s.charAt(i));
			}
			pos += w;
		}
		return sb.toString();
	}
}
