/*
 * Shows a Taobaoke item's shop page in a WebView inside a title-bar activity, with a bottom bar
 * for reloading and sharing it. onCreate reads the item from the intent, sets up the handler,
 * WebView and buttons, then posts StartMain to load the shop URL after TBUtil.addWapInfo has
 * processed it. When a page reaches full progress, the WebChromeClient messages the handler, which
 * flips the ViewSwitcher once. Forward and More both set the shared operation field and run
 * ShortUrlTask, whose result is sent either to a weibo composer or to an SMS share chooser.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import at.theengine.android.sasu.data.ShortUrl;
import at.theengine.android.sasu.data.WebService;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.TBUtil;
import com.taobao.api.domain.TaobaokeItem;
import com.taobao.api.domain.TradeRate;

import java.util.ArrayList;
import java.util.List;

public class TKGoodsDetailActivity extends TitleActivity {

	public static final String KEY_ITEM = "item";
	private static final int OPERATION_WEIBO = 1;
	private static final int OPERATION_SHARE = 2;

	public final static String FROM_GOOD = "TK-DETAIL";

	private TaobaokeItem mItem = null;
	ListView rateList;
	protected List<TradeRate> dataModel = new ArrayList<TradeRate>();

	private WebView webview;
	private Handler handler;
	private ViewSwitcher switcher;
	/**
	 * Set to true in onCreate before any load; the handler clears it after the first message, so
	 * later page loads never switch the view again.
	 */
	private Boolean isFirst;
	private Context mContext;
	/**
	 * onPostExecute reads this when the task ends, not when it starts, so it holds the choice from
	 * whichever button was tapped last.
	 */
	private int operation = OPERATION_WEIBO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbweb);
		mContext = this;
		initTitileBar(getString(R.string.tb_detail), true);

		// This is null when the extra is absent. The start and refresh loads, Forward and More then
		// do nothing.
		mItem = (TaobaokeItem) getIntent().getSerializableExtra(KEY_ITEM);

		switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		findViewById(R.id.tweet_bottom_bar).setVisibility(View.VISIBLE);

		isFirst = true;
		initHandler();
		initWebView();
		addClickListeners();

		// A Handler apart from the field used for view switching queues the first page load to
		// start about 100 ms after onCreate.
		new Handler().postDelayed(new StartMain(), 100);
	}

	private void initHandler() {
		handler = new Handler() {
			// switches the view only once, on the first completed page load
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					if (isFirst) {
						// Only what 1 is sent in this class, from onProgressChanged, so in
						// practice the switcher moves to its next child.
						switch (msg.what) {
						case 0:
							switcher.showPrevious();
							break;
						case 1:
							switcher.showNext();
							break;
						}
						isFirst = false;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in this same WebView rather than being handed to another app.
				view.loadUrl(url);
				return false;
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Every page, including later navigations, can report 100, so the handler's
				// isFirst check turns repeat messages into no-ops.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}

		});

		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Giving the WebView focus on touch lets page input fields take key input;
					// returning false still passes the touch on for scrolling and clicks.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
	}

	private void addClickListeners() {
		// Refresh reloads the item's starting shop URL, not the current page, so any navigation
		// inside the WebView is dropped.
		findViewById(R.id.tvRefresh).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (mItem != null) {
							Log.d(FROM_GOOD, TBUtil.addWapInfo(mItem
									.getShopClickUrl()));
							webview.loadUrl(TBUtil.addWapInfo(mItem
									.getShopClickUrl()));
						}
					}
				});

		findViewById(R.id.tvComment).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

		findViewById(R.id.tvForward).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						operation = OPERATION_WEIBO;
						if (mItem != null) {
							new ShortUrlTask().execute(mItem.getShopClickUrl());
						}
					}
				});

		findViewById(R.id.tvFavorite).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

		findViewById(R.id.tvMore).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						operation = OPERATION_SHARE;
						if (mItem != null) {
							new ShortUrlTask().execute(mItem.getShopClickUrl());
						}
					}
				});
	}

	/**
	 * Shortens the shop URL off the main thread and then opens the chosen share screen on the main
	 * thread.
	 */
	class ShortUrlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String content = null;

			try {
				// A null or empty URL, a response that is not ok, or any exception leaves content
				// null, and onPostExecute then does nothing.
				if (!TextUtils.isEmpty(url)) {
					ShortUrl su = WebService.shortenUrl(url);
					if (su.isOk()) {
						content = su.getId();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && mItem != null) {
				switch (operation) {
				case OPERATION_WEIBO:
					Intent intent = new Intent("mowb.action.NewWeiboActivity");
					Bundle bundle = new Bundle();
					// The text is the repost string, the item title and the short id, joined by
					// single spaces.
					bundle.putString("content",
							getString(R.string.tb_mowb_repost) + " "
									+ mItem.getTitle() + " " + result);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case OPERATION_SHARE:
					// Reuses the intent variable declared in the weibo case; the SMS MIME type set
					// below lets the chooser offer messaging apps.
					intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", mItem.getTitle() + " " + result);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(Intent.createChooser(intent,
							getString(R.string.share)));
					break;
				}
			}
		}
	}

	/**
	 * Runs on the main thread through the Handler posted in onCreate, so the WebView can be called
	 * directly.
	 */
	private class StartMain implements Runnable {
		public void run() {
			if (mItem != null) {
				Log.d(FROM_GOOD, TBUtil.addWapInfo(mItem.getShopClickUrl()));
				webview.loadUrl(TBUtil.addWapInfo(mItem.getShopClickUrl()));
			}
		}
	}

}
