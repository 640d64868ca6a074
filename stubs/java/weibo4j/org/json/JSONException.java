/* Stands in for the weibo4j SDK's copy of org.json: the checked JSONException its parsers throw. */
package weibo4j.org.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
