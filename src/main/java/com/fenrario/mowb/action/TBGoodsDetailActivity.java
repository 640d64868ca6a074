/*
 * Shows a goods item's mobile detail page in a web view and lets the user shorten its link and
 * pass it on. onCreate reads the Item from the "item" extra, wires the handler, web view and
 * bottom-bar buttons, then posts StartMain to load the page 100 ms later. When the page reports
 * full progress, the handler flips the view switcher once, guarded by isFirst. The forward and
 * more buttons record the chosen operation and start ShortUrlTask, whose result becomes either a
 * post-compose intent or an SMS share.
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
import android.widget.ViewSwitcher;

import at.theengine.android.sasu.data.ShortUrl;
import at.theengine.android.sasu.data.WebService;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.TBUtil;
import com.taobao.api.domain.Item;

public class TBGoodsDetailActivity extends TitleActivity {
    private WebView webview;
    /**
     * Null when the extra is missing; every use below checks for null first, so then no page is
     * loaded and no task is started.
     */
    private Item mItem = null;
    public static final String KEY_ITEM = "item"; 
    private ViewSwitcher switcher;
    private Handler handler;
    /**
     * Set true in onCreate and cleared by the handler after it processes its first message.
     */
    private Boolean isFirst = true;
    private Context mContext;
    private static final int OPERATION_WEIBO = 1;
    private static final int OPERATION_SHARE = 2;
    /**
     * Set by the button that started ShortUrlTask and read only when the task finishes, so it
     * reflects the most recent tap.
     */
    private int operation = OPERATION_WEIBO;
    /**
     * Used as a log tag.
     */
    public final static String FROM_GOOD = "TB-GOOD";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tbweb);
        mContext = this;
        initTitileBar(getString(R.string.tb_detail), true);
        
        mItem = (Item) getIntent().getSerializableExtra(KEY_ITEM);
        
        switcher = findViewById(R.id.viewSwitcher);
        findViewById(R.id.tweet_bottom_bar).setVisibility(View.VISIBLE);
        
        initHandler();
        initWebView();
        addClickListeners();
        
        isFirst = true;
        // This Handler is created on the main thread, so StartMain runs there after 100 ms, once
        // initWebView has assigned webview.
        new Handler().postDelayed(new StartMain(), 100);
    }
	
	private class StartMain implements Runnable {
		
		@Override
		public void run() {
			if (mItem != null) {
            	Log.d("tb-detail", mItem.getWapDetailUrl());
            	webview.loadUrl(mItem.getWapDetailUrl());
        	}
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
        	
			@Override
			public void handleMessage(Message msg) {
				// only the first message flips the loading view
				if (!Thread.currentThread().isInterrupted() && isFirst) {
					switch(msg.what) {
					case 0:
						switcher.showPrevious();
						break;
					case 1:
						switcher.showNext();
						break;
					default:
						break;
					}
					
					isFirst = false;
				}
				
				super.handleMessage(msg);
			}
			
        };
	}
	
	private void initWebView() {
		webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int progress) {
        		// Only a progress of 100 posts message 1, which shows the switcher's next view; no
        		// other progress value reaches the handler.
        		if (progress == 100) {
        			handler.sendEmptyMessage(1);
        		}
                super.onProgressChanged(view, progress);
            }
        });
        // Focus is requested on press or release, and returning false leaves the touch for the web
        // view to handle as usual.
        webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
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
		findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItem != null) {
					Log.d(FROM_GOOD, mItem.getWapDetailUrl());
					// Refresh loads the URL after passing it through TBUtil.addWapInfo, whereas
					// StartMain loads it unchanged.
					webview.loadUrl(TBUtil.addWapInfo(mItem.getWapDetailUrl()));
				}
			}
		});
		
		findViewById(R.id.tvComment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.tvForward).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operation = OPERATION_WEIBO;
				if (mItem != null) {
					new ShortUrlTask().execute(mItem.getWapDetailUrl());
				}
			}
		});
		findViewById(R.id.tvFavorite).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operation = OPERATION_SHARE;
				if (mItem != null) {
					new ShortUrlTask().execute(mItem.getWapDetailUrl());
				}
			}
		});
	}
	
	/**
	 * Turns a long URL into a short id off the main thread; a null result means nothing is shared.
	 */
	class ShortUrlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String result = null;
			try {
				// An empty URL, a response that is not ok or any exception all leave result null.
				if (!TextUtils.isEmpty(url)) {
					ShortUrl su = WebService.shortenUrl(url);
					if (su.isOk()) {
						result = su.getId();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result from doInBackground ends here with no intent and no message to the
			// user.
			if (result != null && mItem != null) {
				switch (operation) {
				case OPERATION_WEIBO:
					Intent weiboIntent = new Intent("mowb.action.NewWeiboActivity");
					Bundle bundle = new Bundle();
					// The post text is the repost label, the item title and the short id, each
					// separated by one space.
					bundle.putString("content", getString(R.string.tb_mowb_repost) + " " + mItem.getTitle() + " " + result);
					weiboIntent.putExtras(bundle);
					startActivity(weiboIntent);
					break;
				case OPERATION_SHARE:
					// ACTION_VIEW with the mms-sms type and an sms_body extra targets a messaging
					// composer prefilled with the title and the short id, offered through a
					// chooser.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", mItem.getTitle() + " " + result);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(Intent.createChooser(intent, getString(R.string.share)));
					break;
				}
			}
		}
	}
}
