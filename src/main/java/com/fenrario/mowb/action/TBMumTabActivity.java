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
 * Hosts five category screens as tabs, all opening TBCategoryActivity. They are switched by the
 * radio group or by a "com.fenrario.mowb.action.tab" broadcast with a tab index.
 */
public class TBMumTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener
{
    private TabHost tabHost;
    private Intent homeIntent;
    private Intent atIntent;
    private Intent moreIntent;
    private Intent mentionIntent;
    private Intent messageIntent;
    
    /**
     * Created on the main thread. Message 101 selects the tab at index arg1, and other codes are
     * ignored.
     */
    protected Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 101:
                    Log.i("handler", "using the handler");
                    // arg1 is a position in setupTabs' add order: 0 is "home", 1 "at", 2
                    // "mention", 3 "message", 4 "moreitems".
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
        
        // Matches the one registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tbmumtab);
        TBUtil.initTaobao(this);
        
        // With the handler as scheduler, onReceive runs on the handler's thread before it posts
        // message 101 to that same handler.
        registerReceiver(receiver, new IntentFilter("com.fenrario.mowb.action.tab"), null, handler);
        
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
        
        ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.GONE);
        ((RadioGroup)findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
        
        // All tags must exist before setCurrentTabByTag, and the radio group is made visible only
        // after they do.
        setupTabs();
        ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(View.VISIBLE);
        tabHost.setCurrentTabByTag("home");
        // Sent every time the tabs are built and home is shown, here and after RESULT_OK.
        Intent intent = new Intent("com.fenrario.mowb.action.home");
        this.sendBroadcast(intent);
    }
    
    /**
     * Clears and re-adds all tabs, so calling it again from onActivityResult does not duplicate
     * tags. Reordering the adds changes which tab each broadcast index selects.
     */
    private void setupTabs()
    {
        tabHost.clearAllTabs();
        // Each tab activity gets a "cid" and a "title" extra. The cid strings are passed as they
        // are.
        homeIntent = new Intent(TBMumTabActivity.this, TBCategoryActivity.class);
        Bundle homeBundle = new Bundle();
        homeBundle.putString("cid", "50008165");
        homeBundle.putString("title", getString(R.string.tb_childsuit));
        homeIntent.putExtras(homeBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent));
        
        atIntent = new Intent(TBMumTabActivity.this, TBCategoryActivity.class);
        Bundle AtBundle = new Bundle();
        AtBundle.putString("cid", "35");
        AtBundle.putString("title", getString(R.string.tb_baby_milk));
        atIntent.putExtras(AtBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("at").setIndicator("at").setContent(atIntent));
        
        mentionIntent = new Intent(TBMumTabActivity.this, TBCategoryActivity.class);
        Bundle mentionBundle = new Bundle();
        mentionBundle.putString("cid", "50014812");
        mentionBundle.putString("title", getString(R.string.tb_diaper));
        mentionIntent.putExtras(mentionBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("mention").setIndicator("mention").setContent(mentionIntent));
        
        messageIntent = new Intent(TBMumTabActivity.this, TBCategoryActivity.class);
        Bundle messageBundle = new Bundle();
        messageBundle.putString("cid", "50022517");
        messageBundle.putString("title", getString(R.string.tb_maternity_dress));
        messageIntent.putExtras(messageBundle);
        this.tabHost.addTab(this.tabHost.newTabSpec("message").setIndicator("message").setContent(messageIntent));
        
        moreIntent = new Intent(TBMumTabActivity.this, TBCategoryActivity.class);
        Bundle moreBundle = new Bundle();
        moreBundle.putString("cid", "21");
        moreBundle.putString("title", getString(R.string.tb_daily_use));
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
        // Only RESULT_OK rebuilds the tabs and shows home. Every other result code, including a
        // cancel, finishes this activity.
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
     * Initialized before onCreate runs, so registerReceiver receives a non-null receiver.
     */
    private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();
    
    // 广播接受Tab转换事件
    private class TabChangeBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The registered filter holds only the "tab" action.
            if (action.equals("com.fenrario.mowb.action.tab"))
            {
                // A broadcast without a "tab" extra reads 0 and selects the home tab.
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
        // Radio button n selects the tag added n-th in setupTabs. Unmatched ids fall back to
        // "home".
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
