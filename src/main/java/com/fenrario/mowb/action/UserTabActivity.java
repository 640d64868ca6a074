/*
 * Shows five tabs in a TabHost: the signed-in user's info, hot users, suggested users, search and
 * more items. A radio group and a broadcast both switch tabs. onCreate registers
 * TabChangeBroadcastReceiver with the handler as its scheduler, builds the tabs through setupTabs
 * and selects "home". onCheckedChanged maps radio button ids to tab tags, while a
 * "com.fenrario.mowb.action.tab" broadcast carries a tab index that the receiver turns into a
 * handler message. The receiver is registered in onCreate and unregistered in onDestroy, so those
 * two calls must stay paired.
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
import com.fenrario.mowb.dto.StaticInfo;

/**
 * TabHost for the user menus: the user's own info, hot users, suggested users, search and more items.
 * The current tab can also be switched through a "com.fenrario.mowb.action.tab" broadcast.
 */
public class UserTabActivity extends TabActivity  implements RadioGroup.OnCheckedChangeListener {
	private TabHost tabHost;
	private Intent homeIntent;
	private Intent atIntent;
	private Intent mentionIntent;
	private Intent messageIntent;
	private Intent moreIntent;
	/**
	 * Created with the activity and registered in onCreate under a filter that lists only the tab
	 * action.
	 */
	private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();
	/**
	 * Message 101 selects the tab whose index is in arg1; a message with any other what value
	 * passes through the switch with no effect.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101:
				Log.i("handler", "using the handler");
				// arg1 is an index in the order setupTabs adds the tabs, so 0 is "home" and 4 is
				// "moreitems".
				tabHost.setCurrentTab(msg.arg1);
				break;
			}

		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call in onCreate; Android throws IllegalArgumentException if
		// the receiver is not registered at this point.
		unregisterReceiver(receiver);
	}

	protected void onCreate(Bundle savedInstanceState) {

		// no window title needed here
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usertab);
		
		// Passing handler as the scheduler makes onReceive run on the handler's thread rather than
		// the main thread's default dispatch.
		registerReceiver(receiver, new IntentFilter("com.fenrario.mowb.action.tab"), null, handler);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.GONE);
		((RadioGroup) findViewById(R.id.main_radio))
				.setOnCheckedChangeListener(this);
		setupTabs();
		((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);
		tabHost.setCurrentTabByTag("home");
		
		// update the activity under it
		Intent intent = new Intent("com.fenrario.mowb.action.home");
		sendBroadcast(intent);
		
	}

	private void setupTabs() {
		
		// remove all the tabs, so we can go into this method more than once
		tabHost.clearAllTabs();
		
		// home tab
		homeIntent = new Intent(this, UserInfoActivity.class);
		// UserInfoActivity gets the user from StaticInfo.user and hasBottombar set to false.
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", StaticInfo.user);
		bundle.putBoolean("hasBottombar", false);
		homeIntent.putExtras(bundle); 
		// The tag and indicator are the same string; onCheckedChanged selects tabs by these tags,
		// so renaming a tag means changing it there too.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent));
		
		// hot user
		atIntent = new Intent(this, HotUserActivity.class);
		tabHost.addTab(tabHost.newTabSpec("at").setIndicator("at").setContent(atIntent));

		// suggested users
		mentionIntent = new Intent(this, SuggestionUserActivity.class);	
		tabHost.addTab(tabHost.newTabSpec("mention").setIndicator("mention").setContent(mentionIntent));

		
		// search
		messageIntent = new Intent(this, SearchActivity.class);
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message").setContent(messageIntent));

		// more activity
		moreIntent = new Intent(this, MoreItemsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("moreitems").setIndicator("moreitems").setContent(moreIntent));
				
		tabHost.setCurrentTabByTag("home");
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onPostResume() {
		super.onPostResume();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK rebuilds the tabs, which works repeatedly because setupTabs clears them first;
		// any other result code, including RESULT_CANCELED, finishes this activity.
		switch (resultCode) {
		case Activity.RESULT_OK:
			
			setupTabs();
			((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);			
			tabHost.setCurrentTabByTag("home");
			
			// update the activity under it
			Intent intent = new Intent("com.fenrario.mowb.action.home");
			sendBroadcast(intent);
			break;
		default:
			this.finish();
			break;
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, rbtn_tab_2 selects "mention", the suggested users tab; an unknown id falls
		// back to "home".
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

	private class TabChangeBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fenrario.mowb.action.tab")) {
				// A broadcast without a "tab" extra yields 0, which selects the home tab.
				int i = intent.getIntExtra("tab", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + i + "]");
				// Posts message 101 with the index as arg1, which the handler above turns into
				// setCurrentTab.
				handler.sendMessage(handler.obtainMessage(101, i, 0));
			}
			else if (action.equals("com.fenrario.mowb.action.user")) {
				int i = intent.getIntExtra("update", 0);
				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + i + "]");
				handler.sendMessage(handler.obtainMessage(102, i, 0));
			}

		}

	}

}
