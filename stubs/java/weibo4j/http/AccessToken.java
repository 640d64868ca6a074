/* Stands in for the weibo4j SDK's AccessToken: an OAuth 1.0a access token and its secret. */
package weibo4j.http;

import java.io.Serializable;

public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String token;
	private final String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** Reads the form-encoded answer of the access token call. */
	AccessToken(Response res) throws weibo4j.WeiboException {
		this(res.formValue("oauth_token"), res.formValue("oauth_token_secret"));
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
