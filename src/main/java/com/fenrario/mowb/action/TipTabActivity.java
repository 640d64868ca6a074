/*
 * Hosts five activity tabs in one screen and lets two paths pick the visible one: a radio group
 * whose checked ids map to tab tags, and a broadcast whose integer extra is a tab index. The
 * receiver is registered with the handler as its scheduler, so onReceive only turns the extra into
 * message 101 and handleMessage makes the switch on that handler's thread. onCreate must set up
 * the tab host before the tabs are added, and onDestroy releases the receiver registered there. A
 * RESULT_OK from a started activity rebuilds the tabs and returns to home; any other result closes
 * this screen.
 */
package com.fenrario.mowb.action;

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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.fenrario.mowb.R;

public class TipTabActivity extends TabActivity implements
		OnCheckedChangeListener {
	/**
	 * Set in onCreate from the layout and used by every tab switch below.
	 */
	private TabHost tabHost;
	/**
	 * Intents that launch each tab's activity; setupTabs creates all five anew every time it runs.
	 */
	private Intent homeIntent;
	private Intent moreIntent;
	private Intent atIntent;
	private Intent mentionIntent;
	private Intent messageIntent;

	/**
	 * Created when the activity object is constructed, so it is bound to that thread's looper;
	 * both its messages and the receiver's onReceive run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// switch to the tab given in arg1
				case 101: {
								Log.i("handler", "using the handler");
								// arg1 is a position in the order setupTabs adds tabs: 0 home, 1
								// at, 2 mention, 3 message, 4 moreitems. For example, a broadcast
								// with tab=3 arrives here as arg1 3 and shows the message tab.
								tabHost.setCurrentTab(msg.arg1);
							}
						break;
				default :
					break;
			}
		}
	};

	private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// Pairs with the registerReceiver call in onCreate, so the receiver does not stay
    	// registered after this activity is destroyed.
    	unregisterReceiver(receiver);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tiptab);

		// Only the tab action is in the filter; the null permission means senders need no
		// permission, and the handler argument makes onReceive run on the handler's thread.
		registerReceiver(
				receiver, 
				new IntentFilter("com.fenrario.mowb.action.tab"),
				null,
				handler);

		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Needed because the tab host comes from findViewById rather than getTabHost; addTab only
		// works after setup has run.
		tabHost.setup();

		((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.GONE);
		((RadioGroup) findViewById(R.id.main_radio))
				.setOnCheckedChangeListener(this);

		setupTabs();

		((RadioGroup) findViewById(R.id.main_radio))
				.setVisibility(View.VISIBLE);

		// setupTabs already selects home; after selecting it again, the home action is broadcast.
		tabHost.setCurrentTabByTag("home");
		Intent intent = new Intent("com.fenrario.mowb.action.home");
		sendBroadcast(intent);

	}

	/** Setup the tabs */
	private void setupTabs() {
		// Set the tab content
		tabHost.clearAllTabs();

		// clearAllTabs above lets this run again from onActivityResult without duplicating tabs,
		// and the order of these addTab calls fixes the indices that broadcasts select.
		homeIntent = new Intent(this, FollowersPostActivity.class);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent));

		atIntent = new Intent(this, NearPostActivity.class);
		tabHost.addTab(tabHost.newTabSpec("at").setIndicator("at").setContent(atIntent));
		
		mentionIntent = new Intent(this, MUserPostActivity.class);
		tabHost.addTab(tabHost.newTabSpec("mention").setIndicator("mention").setContent(mentionIntent));

		messageIntent = new Intent(this, MPathMessageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message").setContent(messageIntent));

		moreIntent = new Intent(this, MoreItemsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("moreitems").setIndicator("moreitems").setContent(moreIntent));
		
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// default is listed first, but Java matches by value, so only RESULT_OK rebuilds;
		// RESULT_CANCELED or any other code closes this screen.
		switch (resultCode) {
			default :
				finish();
				break;
			case RESULT_OK :
				// Repeats the end of onCreate: a fresh set of tabs, a visible radio group, home
				// selected and the home action broadcast.
				setupTabs();
				((RadioGroup) findViewById(R.id.main_radio))
						.setVisibility(View.VISIBLE);
				tabHost.setCurrentTabByTag("home");
				Intent intent = new Intent("com.fenrario.mowb.action.home");
				sendBroadcast(intent);
		}

	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Selects by tag rather than index, so it does not depend on the addTab order; any unknown
		// id falls back to home.
		switch (checkedId) {
			case R.id.rbtn_tab_0 :
				tabHost.setCurrentTabByTag("home");
				break;
			case R.id.rbtn_tab_1 :
				tabHost.setCurrentTabByTag("at");
				break;
			case R.id.rbtn_tab_2 :
				tabHost.setCurrentTabByTag("mention");
				break;
			case R.id.rbtn_tab_3 :
				tabHost.setCurrentTabByTag("message");
				break;
			case R.id.rbtn_tab_4 :
				tabHost.setCurrentTabByTag("moreitems");
				break;
			default :
				tabHost.setCurrentTabByTag("home");
				break;
		}

	}

	/**
	 * Inner class so that it can reach the handler; it only posts a message and leaves the tab
	 * change to handleMessage.
	 */
	private class TabChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fenrario.mowb.action.tab")) {
				// A missing extra gives 0, which selects the home tab.
				int tab = intent.getIntExtra("tab", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + tab + "]");
				handler.sendMessage(handler.obtainMessage(101, tab,
						0));
			} else if (action.equals("com.fenrario.mowb.action.user")) {
				int update = intent.getIntExtra("update", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + update + "]");
				handler.sendMessage(handler.obtainMessage(102,
						update, 0));
			}
		}

	}

}
