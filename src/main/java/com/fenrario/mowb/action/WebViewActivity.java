package com.fenrario.mowb.action;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

import com.fenrario.mowb.R;

/**
 * Shows the page of the "url" extra under the "title" extra; followed links stay in the page.
 */
public class WebViewActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbweb);
		initTitileBar(getIntent().getStringExtra("title"));
		((ViewSwitcher) findViewById(R.id.viewSwitcher)).showNext();
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
