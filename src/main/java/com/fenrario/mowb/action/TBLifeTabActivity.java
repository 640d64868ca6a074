/*
 * Builds a TabHost of five tabs, each an intent carrying a "cid" and "title" extra, and keeps the
 * shown tab in step with a radio group and with tab broadcasts. onCreate registers the receiver
 * with this activity's handler as scheduler, so onReceive runs on the main thread and posts
 * message 101 with the tab index in arg1. handleMessage then selects that tab by position, so
 * indices follow the order setupTabs adds tabs. The receiver registered in onCreate is
 * unregistered in onDestroy, and the two calls must stay paired. A RESULT_OK from a started
 * activity rebuilds the tabs; any other result closes this screen.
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
import com.fenrario.mowb.util.TBUtil;

/**
 * Hosts five category screens as tabs. They are switched by the radio group or by a
 * "com.fenrario.mowb.action.tab" broadcast that carries a tab index.
 */
public class TBLifeTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Assigned in onCreate. The handler and radio listener both use it, and the receiver's work
     * runs on the main-thread handler, so nothing reaches it before onCreate returns.
     */
    private TabHost tabHost;
    /**
     * Tab intents, replaced on every setupTabs call so a rebuild starts from fresh extras.
     */
    private Intent homeIntent;
    private Intent atIntent;
    private Intent moreIntent;
    private Intent mentionIntent;
    private Intent messageIntent;
    
    /**
     * Only what 101 is acted on, selecting by position: arg1 0 is "home", 1 "at", 2 "mention", 3
     * "message", 4 "moreitems". For example, a broadcast with tab=3 arrives as arg1 3 and shows
     * "message". Any other what value falls to default and is dropped.
     */
    protected Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 101:
                    Log.i("handler", "using the handler");
                    tabHost.setCurrentTab(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Undoes the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tblifetab);
        TBUtil.initTaobao(this);
        
        // The handler argument makes onReceive run on the handler's thread, the main thread,
        // instead of the default.
        registerReceiver(receiver, new IntentFilter("com.fenrario.mowb.action.tab"), null, handler);
        
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before addTab on a TabHost found by id.
        tabHost.setup();
        
        ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.GONE);
        ((RadioGroup)findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
        
        // Tabs are built while the radio group is hidden and its listener is attached; the group
        // is shown only after all five tabs exist.
        setupTabs();
        ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);
        tabHost.setCurrentTabByTag("home");
        // Tells other receivers that the home tab is now showing; the intent has no extras.
        Intent intent = new Intent("com.fenrario.mowb.action.home");
        this.sendBroadcast(intent);
    }
    
    private void setupTabs()
    {
        // Clearing first lets onActivityResult call this again without adding a second set of five
        // tabs.
        tabHost.clearAllTabs();
        homeIntent = new Intent(TBLifeTabActivity.this, TBCategoryActivity.class);
        Bundle homeBundle = new Bundle();
        homeBundle.putString("cid", "50019067");
        homeBundle.putString("title", getString(R.string.tb_restaurant));
        homeIntent.putExtras(homeBundle);
        // The tag given here is the string that onCheckedChanged and setCurrentTabByTag look up,
        // so renaming it means changing those lookups too.
        this.tabHost.addTab(this.tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent));
        
        // Tabs "at", "mention" and "message" open TKCategorySearchActivity, while "home" and
        // "moreitems" open TBCategoryActivity.
        atIntent = new Intent(TBLifeTabActivity.this, TKCategorySearchActivity.class);
        Bundle AtBundle = new Bundle();
        AtBundle.putString("cid", "50015761");
        AtBundle.putString("title", getString(R.string.tb_cafe));
        atIntent.putExtras(AtBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("at").setIndicator("at").setContent(atIntent));
        
        mentionIntent = new Intent(TBLifeTabActivity.this, TKCategorySearchActivity.class);
        Bundle mentionBundle = new Bundle();
        mentionBundle.putString("cid", "50019077");
        mentionBundle.putString("title", getString(R.string.tb_film_ticket));
        mentionIntent.putExtras(mentionBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("mention").setIndicator("mention").setContent(mentionIntent));
        
        messageIntent = new Intent(TBLifeTabActivity.this, TKCategorySearchActivity.class);
        Bundle messageBundle = new Bundle();
        messageBundle.putString("cid", "50019081");
        messageBundle.putString("title", getString(R.string.tb_ktv));
        messageIntent.putExtras(messageBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("message").setIndicator("message").setContent(messageIntent));
        
        moreIntent = new Intent(TBLifeTabActivity.this, TBCategoryActivity.class);
        Bundle moreBundle = new Bundle();
        moreBundle.putString("cid", "50019084");
        moreBundle.putString("title", getString(R.string.tb_show));
        moreIntent.putExtras(moreBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("moreitems").setIndicator("moreitems").setContent(moreIntent));
        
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
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode decides the outcome; requestCode and data are not read. RESULT_OK
        // repeats the onCreate setup, and RESULT_CANCELED or any other code finishes the activity.
        switch (resultCode)
        {
            case RESULT_OK:
                setupTabs();
                ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);
                tabHost.setCurrentTabByTag("home");
                Intent intent = new Intent("com.fenrario.mowb.action.home");
                this.sendBroadcast(intent);
                break;
            
            default:
                finish();
                break;
        }
    }
    
    /**
     * Created at field initialization, so it already exists when onCreate registers it and when
     * onDestroy unregisters it.
     */
    private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();
    
    // 广播接受Tab转换事件
    private class TabChangeBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.fenrario.mowb.action.tab"))
            {
                // A broadcast without the "tab" extra yields 0, which selects the home tab.
                int extra = intent.getIntExtra("tab", 0);
                Log.i(TabChangeBroadcastReceiver.class.getSimpleName(), "Recieved broadcast with extra=[" + extra + "]");
                // sendMessage发送一个消息到handler，进而判断动作进行给予相应
                handler.sendMessage(handler.obtainMessage(101, extra, 0));
            }
            else if (action.equals("com.fenrario.mowb.action.user"))
            {
                int extra = intent.getIntExtra("update", 0);
                Log.i(TabChangeBroadcastReceiver.class.getSimpleName(), "Recieved broadcast with extra=[" + extra + "]");
                // sendMessage发送一个消息到handler，进而判断动作进行给予相应
                handler.sendMessage(handler.obtainMessage(102, extra, 0));
            }
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each radio button id maps to one tag from setupTabs. An id outside the five falls back
        // to home.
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
}
