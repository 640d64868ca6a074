/*
 * Hosts five tab pages, each an activity started with a category id and a title in its extras,
 * behind a radio-button bar that drives the tab host. onCreate registers a broadcast receiver,
 * builds the tabs through setupTabs and selects "home". Later tab changes come either from the
 * radio group through onCheckedChanged or from a tab broadcast, which the receiver turns into a
 * handler message. setupTabs clears the host first, so onActivityResult can run it again without
 * duplicating tabs, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.TBUtil;

public class TBDigitalTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Assigned in onCreate; the handler and onCheckedChanged both switch tabs through it.
	 */
	private TabHost tabHost;
	
	/**
	 * Launch intents for the five tabs, rebuilt on every setupTabs call; each carries the "cid"
	 * and "title" extras for the page it starts.
	 */
	private Intent homeIntent;
	private Intent atIntent;
	private Intent mentionIntent;
	private Intent messageIntent;
	private Intent moreIntent;
	
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// tab switch requested via broadcast; arg1 holds the tab index
				case 101:
					Log.i("handler", "using the handler");
					// The index follows the add order in setupTabs: 0 home, 1 at, 2 mention, 3
					// message, 4 moreitems.
					tabHost.setCurrentTab(msg.arg1);
					break;
			}
		}
	};
	
private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();
	
	private class TabChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// A tab broadcast without a "tab" extra yields 0, so it selects the home tab.
			if (action.equals("com.fenrario.mowb.action.tab")) {
				int extra = intent.getIntExtra("tab", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(), "Recieved broadcast with extra=[" + extra + "]");
				
				// The index travels as arg1 of message 101, so the switch is applied when the
				// handler processes its queue rather than inside onReceive.
				handler.sendMessage(handler.obtainMessage(101, extra, 0));
			} else if (action.equals("com.fenrario.mowb.action.user")) {
				int extra = intent.getIntExtra("update", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(), "Recieved broadcast with extra=[" + extra + "]");
				
				handler.sendMessage(handler.obtainMessage(102, extra, 0));
			}
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate, so the receiver does not outlive this activity.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tbdigitaltab);
		TBUtil.initTaobao(this);
		
		// Passing the handler as scheduler makes onReceive run on that handler's thread; only the
		// tab action is in this filter.
		registerReceiver(receiver, new IntentFilter("com.fenrario.mowb.action.tab"), null, handler);
		
		tabHost = findViewById(android.R.id.tabhost);
    	// setup() must precede addTab for a host obtained with findViewById.
    	tabHost.setup();
    	((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.GONE);
    	((RadioGroup)findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
    	
    	// The radio bar stays hidden while all five tabs are added, then is shown and home is
    	// selected.
    	setupTabs();
    	((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);
    	tabHost.setCurrentTabByTag("home");
    	
    	// Sent only after home is selected; onActivityResult repeats the same broadcast after
    	// rebuilding the tabs.
    	Intent intent = new Intent("com.fenrario.mowb.action.home");
    	sendBroadcast(intent);
	}
	
	private void setupTabs() {
		// Clearing first keeps the tab indices at 0 to 4 when this runs again from
		// onActivityResult.
		tabHost.clearAllTabs();
		
		// The first three tabs start the search activity and the last two start the category
		// activity, each told its category by the cid extra.
		homeIntent = new Intent(this, TKCategorySearchActivity.class);
		Bundle homeBundle = new Bundle();
		homeBundle.putString("cid", "1512");
		homeBundle.putString("title", getString(R.string.tb_mobile));
		homeIntent.putExtras(homeBundle);
		tabHost.addTab(tabHost.newTabSpec("home")
                .setIndicator("home")
                .setContent(homeIntent));
		
		atIntent = new Intent(this, TKCategorySearchActivity.class);
		Bundle atBundle = new Bundle();
		atBundle.putString("cid", "1201");
		atBundle.putString("title", getString(R.string.tb_mp3));
		atIntent.putExtras(atBundle);
		tabHost.addTab(tabHost.newTabSpec("at")
                .setIndicator("at")
                .setContent(atIntent));
		
		mentionIntent = new Intent(this, TKCategorySearchActivity.class);
		Bundle mentionBundle = new Bundle();
		mentionBundle.putString("cid", "1101");
		mentionBundle.putString("title", getString(R.string.tb_notebook));
		mentionIntent.putExtras(mentionBundle);
		tabHost.addTab(tabHost.newTabSpec("mention")
                .setIndicator("mention")
                .setContent(mentionIntent));
		
		messageIntent = new Intent(this, TBCategoryActivity.class);
		Bundle messageBundle = new Bundle();
		messageBundle.putString("cid", "14");
		messageBundle.putString("title", getString(R.string.tb_camera));
		messageIntent.putExtras(messageBundle);
		tabHost.addTab(tabHost.newTabSpec("message")
                .setIndicator("message")
                .setContent(messageIntent));
		
		moreIntent = new Intent(this, TBCategoryActivity.class);
		Bundle moreBundle = new Bundle();
		moreBundle.putString("cid", "50018264");
		moreBundle.putString("title", getString(R.string.tb_network));
		moreIntent.putExtras(moreBundle);
		tabHost.addTab(tabHost.newTabSpec("moreitems")
                .setIndicator("moreitems")
                .setContent(moreIntent));
		tabHost.setCurrentTabByTag("home");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, whatever request started the child: RESULT_OK rebuilds
		// the tabs and returns to home, and any other code closes this activity.
		switch (resultCode) {
		case Activity.RESULT_OK:
			setupTabs();
        	((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("home");
        	Intent intent = new Intent("com.fenrario.mowb.action.home");
        	sendBroadcast(intent);
        	break;
        default:
			finish();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button id to the tag that setupTabs gave its tab; an unrecognised id
		// falls back to home.
		switch (checkedId) {
		case R.id.rbtn_tab_0:
			tabHost.setCurrentTabByTag("home");
			break;
		case R.id.rbtn_tab_1:
			tabHost.setCurrentTabByTag("at");
			break;
		case R.id.rbtn_tab_2:
			tabHost.setCurrentTabByTag("mention");
			break;
		case R.id.rbtn_tab_3:
			tabHost.setCurrentTabByTag("message");
			break;
		case R.id.rbtn_tab_4:
			tabHost.setCurrentTabByTag("moreitems");
			break;
		default:
			tabHost.setCurrentTabByTag("home");
			break;
		}
	}
}
