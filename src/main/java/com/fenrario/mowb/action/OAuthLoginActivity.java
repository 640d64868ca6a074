/*
 * Runs an OAuth sign-in in a WebView and returns the access token to the caller. The "weibo" extra
 * picks the client: 2 builds a QWeibo and any other value a Weibo. About 100 ms after creation,
 * doOAuth gets a request token and loads its authentication URL. A pin is taken from a redirect
 * URL carrying a numeric oauth_verifier, or from HTML that page script passes to the HTMLOUT
 * interface. requestToken then exchanges the pin for an AccessToken, which is returned under
 * "accessToken" with RESULT_OK before the activity finishes.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenrario.mowb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weibo4j.QWeibo;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

public class OAuthLoginActivity extends Activity {
	private WebView webview;
	private RequestToken requestToken;
	private int weibo_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		// 1 新浪微博 ； 2 腾讯
		weibo_type = this.getIntent().getExtras().getInt("weibo", 1);

		// 添加事件支持
		initWebView();
		// Runs doOAuth on the main thread after 100 ms, once the WebView is set up.
		new Handler().postDelayed(new StartMain(), 100);
	}

	protected void doOAuth() {
		Weibo weibo = null;
		if (weibo_type == 2) {
			weibo = new QWeibo();
		} else {
			weibo = new Weibo();
		}
		String url;
		try {
			requestToken = weibo.getOAuthRequestToken("pincode:");
			url = requestToken.getAuthenticationURL();
			webview.loadUrl(url);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Pattern p = Pattern.compile("oauth_verifier=(\\d+)");
				Matcher m = p.matcher(url);
				// URLs without a verifier are loaded in this same view. Returning true stops the
				// WebView from handling them itself.
				if (m.find()) {
					String pin = m.group(1);
					try {
						System.out.println("pin:" + pin);
						AccessToken accessToken = requestToken.getAccessToken(pin);

						Intent intent = new Intent();
						intent.putExtra("accessToken", accessToken);
						setResult(RESULT_OK, intent);
						finish();
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				} else
					view.loadUrl(url);
				return true;
			}
		});

		// 为WebView 注册事件以return Html
		// API 17 (JELLY_BEAN_MR1) 起页面脚本才无法通过反射访问接口对象
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new MyJavaScript(), "HTMLOUT");
		}
	}

	private class MyJavaScript {
		public void showHTML(String html) {
			String searchString = "授权码";
			int startPos = html.indexOf(searchString);
			// Finds the label, cuts the text up to the next "</", and takes the first run of
			// digits as the pin.
			if (startPos > 0) {
				html = html.substring(startPos + searchString.length());
				startPos = html.indexOf("</");
				html = html.substring(0, startPos);
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(html);
				// The page script calls this on its own thread, which has no Looper: toasts go
				// through the UI thread.
				if (m.find()) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(OAuthLoginActivity.this, "aa", 1000).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(OAuthLoginActivity.this, "bb", 1000).show();
						}
					});
					// No digits after the label: there is no pin to exchange.
					return;
				}
				String pin = m.group(1);
				try {
					System.out.println("pin:" + pin);
					AccessToken accessToken = requestToken.getAccessToken(pin);

					Intent intent = new Intent();
					intent.putExtra("accessToken", accessToken);
					setResult(RESULT_OK, intent);
					finish();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 延迟后开始OAuth授权
	private class StartMain implements Runnable {
		public void run() {
			doOAuth();
		}
	}
}
