/* Stands in for the weibo4j SDK's DES helper. It decodes nothing: the secrets it would reveal stay
 * hidden, so every call throws, and its callers catch that. */
package weibo4j.util;

public class DES {
	public static String decryptDES(String data, String key) throws Exception {
		throw new UnsupportedOperationException("DES decryption is not available");
	}
}
