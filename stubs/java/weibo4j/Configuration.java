/* Stands in for the weibo4j SDK's Configuration: only the URL scheme is asked for. */
package weibo4j;

public class Configuration {
	public static String getScheme() {
		return "http://";
	}
}
