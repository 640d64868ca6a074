/*
 * Hosts five child activities in a TabHost and switches between them either from a radio group or
 * from a broadcast that carries a tab index. Broadcasts with the tab action are delivered through
 * the handler, which turns the "tab" extra into message 101 and selects that tab by position.
 * onCreate and a successful activity result both build the tabs, select "home" and then broadcast
 * the home action. Any other activity result closes the activity.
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
import android.widget.TabHost;

import com.fenrario.mowb.R;

public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TabHost tabHost;

	private Intent homeIntent;
	private Intent atIntent;
	private Intent mentionIntent;
	private Intent messageIntent;
	private Intent moreIntent;

	/**
	 * The handler belongs to the thread that creates the activity, so setCurrentTab runs on the UI
	 * thread. msg.arg1 is a position in the order the tabs were added: 0 is home and 4 is
	 * moreitems.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// switch to the tab requested by a broadcast
			case 101: {
				Log.i("handler", "using the handler");
				tabHost.setCurrentTab(msg.arg1);
				break;
			}
			}
		}
	};

	private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, since a receiver must be registered
		// before it can be unregistered.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);

		// Passing handler as the scheduler makes onReceive run on the handler's thread. Only the
		// tab action matches this filter.
		registerReceiver(receiver,
				new IntentFilter("com.fenrario.mowb.action.tab"), null, handler);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.GONE);
		((RadioGroup) findViewById(R.id.main_radio))
				.setOnCheckedChangeListener(this);
		setupTabs();
		((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);

		tabHost.setCurrentTabByTag("home");

		Intent refresh_it = new Intent("com.fenrario.mowb.action.home");
		sendBroadcast(refresh_it);
	}

	private void setupTabs() {
		// Clearing first lets onActivityResult call setupTabs again without adding duplicate tabs.
		tabHost.clearAllTabs();

		homeIntent = new Intent(this, HomeActivity.class);
		// These tags must match the strings in onCheckedChanged, and the order of addTab calls
		// fixes the index that a tab broadcast selects.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home")
				.setContent(homeIntent));

		atIntent = new Intent(this, AtActivity.class);
		tabHost.addTab(tabHost.newTabSpec("at").setIndicator("at").setContent(
				atIntent));

		mentionIntent = new Intent(this, MentionActivity.class);
		tabHost.addTab(tabHost.newTabSpec("mention").setIndicator("mention")
				.setContent(mentionIntent));

		messageIntent = new Intent(this, MessageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message")
				.setContent(messageIntent));

		moreIntent = new Intent(this, MoreItemsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("moreitems")
				.setIndicator("moreitems").setContent(moreIntent));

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
		// Only resultCode is checked, so requestCode has no effect. RESULT_OK repeats the setup
		// done in onCreate.
		switch (resultCode) {
		case RESULT_OK: {
			setupTabs();
			((RadioGroup) findViewById(R.id.main_radio))
					.setVisibility(View.VISIBLE);

			tabHost.setCurrentTabByTag("home");

			Intent refresh_it = new Intent("com.fenrario.mowb.action.home");
			sendBroadcast(refresh_it);
			break;
		}
		default: {
			finish();
			break;
		}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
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
		// An unknown id falls back to the home tab.
		default:
			tabHost.setCurrentTabByTag("home");
			break;
		}
	}

	private class TabChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fenrario.mowb.action.tab")) {
				// A missing extra defaults to 0, which is the home tab. For example, "tab"=2 gives
				// message 101 with arg1=2, so the mention tab is selected.
				int extra = intent.getIntExtra("tab", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + extra + "]");

				MainTabActivity.this.handler.sendMessage(MainTabActivity.this.handler
						.obtainMessage(101, extra, 0));
			} else if (action.equals("com.fenrario.mowb.action.user")) {
				// Sends message 102 with the "update" extra in arg1. The handler's switch acts
				// only on 101.
				int extra = intent.getIntExtra("update", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + extra + "]");
				MainTabActivity.this.handler
						.sendMessage(MainTabActivity.this.handler
								.obtainMessage(102, extra, 0));
			}
		}

	}
}
