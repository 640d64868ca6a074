/* Stands in for the weibo4j SDK's RequestToken: an OAuth 1.0a request token, the page where the
 * user authorizes it, and its exchange for an access token. */
package weibo4j.http;

import weibo4j.WeiboException;

public class RequestToken {
	private final String token;
	private final String tokenSecret;
	private final HttpClient http;
	private final String authorizeURL;
	private final String accessTokenURL;

	public RequestToken(Response res, HttpClient http, String authorizeURL, String accessTokenURL) throws WeiboException {
		this.token = res.formValue("oauth_token");
		this.tokenSecret = res.formValue("oauth_token_secret");
		this.http = http;
		this.authorizeURL = authorizeURL;
		this.accessTokenURL = accessTokenURL;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getAuthorizationURL() {
		return authorizeURL + "?oauth_token=" + token;
	}

	public String getAuthenticationURL() {
		return getAuthorizationURL();
	}

	/** Exchanges this token and the verifier the authorize page gave for an access token. */
	public AccessToken getAccessToken(String pin) throws WeiboException {
		return new AccessToken(http.oauth(accessTokenURL, token, tokenSecret, "oauth_verifier", pin));
	}
}
