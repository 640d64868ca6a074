/*
 * Hosts five tabbed screens (RandomWeiboActivity, HotUserActivity, HotTopicActivity,
 * WeiboSearchActivity, MoreItemsActivity) under a radio-button bar and switches between them by
 * tag. Tab changes can also arrive by broadcast: the receiver registered in onCreate reads the tab
 * index and posts message 101 to handler, which selects that tab by index. When a launched screen
 * returns RESULT_OK, the tabs are rebuilt and home is reselected along with a home broadcast; any
 * other result closes the activity.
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

public class RandomTabActivity extends TabActivity implements
		OnCheckedChangeListener
{
	private TabHost tabHost;
	/**
	 * Only message 101 is acted on; its arg1 carries the tab index set by the receiver.
	 */
	protected Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 101:
				Log.i("handler", "using the handler");
				tabHost.setCurrentTab(msg.arg1);
				break;
			}
		}
	};
	private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.randomtab);
		// Passing handler makes onReceive run on the handler's thread.
		registerReceiver(receiver, new IntentFilter(
				"com.fenrario.mowb.action.tab"), null, handler);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup before tabs can be added.
		tabHost.setup();

		((RadioGroup) findViewById(R.id.main_radio)).setVisibility(View.GONE);
		((RadioGroup) findViewById(R.id.main_radio))
				.setOnCheckedChangeListener(this);
		// The radio group stays hidden while the tabs are built and is shown afterwards.
		setupTabs();

		((RadioGroup) findViewById(R.id.main_radio))
				.setVisibility(View.VISIBLE);
		tabHost.setCurrentTabByTag("home");
		Intent intent = new Intent("com.fenrario.mowb.action.home");
		// Tells listeners for the home action that home is now on screen.
		RandomTabActivity.this.sendBroadcast(intent);

	}

	private Intent homeIntent;
	private Intent atIntent;
	private Intent mentionIntent;
	private Intent messageIntent;
	private Intent moreIntent;

	/**
	 * Clears existing tabs first, so onActivityResult can call this again without duplicates; the
	 * tags added here are the ones onCheckedChanged selects by.
	 */
	private void setupTabs()
	{

		tabHost.clearAllTabs();
		homeIntent = new Intent(this, RandomWeiboActivity.class);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home")
				.setContent(homeIntent));

		atIntent = new Intent(this, HotUserActivity.class);
		tabHost.addTab(tabHost.newTabSpec("at").setIndicator("at").setContent(atIntent));
		mentionIntent = new Intent(this, HotTopicActivity.class);
		tabHost.addTab(tabHost.newTabSpec("mention").setIndicator("mention")
				.setContent(mentionIntent));
		messageIntent = new Intent(this, WeiboSearchActivity.class);
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message")
				.setContent(messageIntent));
		 moreIntent = new Intent(this, MoreItemsActivity.class);
		 tabHost.addTab(tabHost.newTabSpec("moreitems").setIndicator("moreitems").setContent(moreIntent));

		tabHost.setCurrentTabByTag("home");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked and requestCode is ignored, so a non-OK result from any
		// launched screen closes this activity.
		switch (resultCode)
		{
		case RESULT_OK:
			 setupTabs();
			((RadioGroup) findViewById(R.id.main_radio))
					.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("home");
			 Intent intent = new Intent("com.fenrario.mowb.action.home");
			 RandomTabActivity.this.sendBroadcast(intent);
			break;
		default:
			finish();
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Maps each radio button to a tab tag; an unknown id falls back to home.
		switch (checkedId)
		{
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

	private class TabChangeBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.fenrario.mowb.action.tab"))
			{
				// A missing extra gives 0, the first tab (home).
				int tabNumber = intent.getIntExtra("tab", 0);

				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + tabNumber + "]");

				// Send message to handler so we can change tab from UI thread
				handler.sendMessage(handler.obtainMessage(101, tabNumber, 0));

			}
			else if (action.equals("com.fenrario.mowb.action.user"))
			{
				int update = intent.getIntExtra("update", 0);

				Log.i(TabChangeBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + update + "]");
				handler.sendMessage(handler.obtainMessage(102, update, 0));
			}
		}
	}

}
