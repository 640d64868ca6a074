/*
 * Runs the app's main screen as five tabs, each hosting its own activity, and switches between
 * them through a hidden-then-shown radio group or a broadcast. onCreate registers the receiver
 * with the handler, so onReceive runs on the handler's thread and forwards the tab index as
 * message 101, which the handler applies with setCurrentTab. After the tabs are built, onCreate
 * selects "home" and broadcasts "com.fenrario.mowb.action.home"; onActivityResult repeats that on
 * RESULT_OK and finishes the activity on any other result. onDestroy unregisters the receiver that
 * onCreate registered.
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
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.TBUtil;

/**
 * Hosts five tabs. Selection follows the radio group and can also be changed by a
 * "com.fenrario.mowb.action.tab" broadcast.
 */
public class TBTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Each intent is recreated on every setupTabs call and names the activity shown in one tab.
     */
    private Intent homeIntent;
    private Intent atIntent;
    private Intent mentionIntent;
    private Intent messageIntent;
    private Intent moreIntent;

    private TabHost tabHost;

    /**
     * Only what 101 is handled; any other code, including 102 from the receiver, falls to default
     * and does nothing.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 101:
                    // arg1 carries the index of the tab to show
                    Log.i("handler", "using the handler");
                    tabHost.setCurrentTab(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created once with the activity, so that onDestroy unregisters the same instance that
     * onCreate registered.
     */
    private BroadcastReceiver receiver = new TabChangeBroadcastReceiver();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.taobaotab);
        TBUtil.initTaobao(this);

        // The filter lists only the tab action. Passing handler makes onReceive run on that
        // handler's looper, which is the thread the activity was built on.
        registerReceiver(receiver, new IntentFilter("com.fenrario.mowb.action.tab"), null, handler);

        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();

        ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(RadioGroup.GONE);
        ((RadioGroup)findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);

        // Tabs are added while the radio group is hidden, and it is shown again afterwards.
        setupTabs();

        ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(RadioGroup.VISIBLE);
        tabHost.setCurrentTabByTag("home");
        Intent i = new Intent("com.fenrario.mowb.action.home");
        sendBroadcast(i);
    }

    private void setupTabs() {
        // Clearing first lets onActivityResult call setupTabs again without adding duplicate tabs.
        tabHost.clearAllTabs();

        homeIntent = new Intent(this, TBHomeActivity.class);
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(homeIntent));

        atIntent = new Intent(this, TKShopPromotionActivity.class);
        tabHost.addTab(tabHost.newTabSpec("at").setIndicator("at").setContent(atIntent));

        mentionIntent = new Intent(this, TKKeywordSearchActivity.class);
        tabHost.addTab(tabHost.newTabSpec("mention").setIndicator("mention").setContent(mentionIntent));

        messageIntent = new Intent(this, TBCategoryActivity.class);
        tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message").setContent(messageIntent));

        moreIntent = new Intent(this, TBMoreItemsActivity.class);
        tabHost.addTab(tabHost.newTabSpec("moreitems").setIndicator("moreitems").setContent(moreIntent));

        // Callers select "home" again right after this call, so the selection does not depend on
        // this line alone.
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
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, and requestCode is ignored, so any result other than
        // RESULT_OK closes the whole tab screen.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setupTabs();
                ((RadioGroup)findViewById(R.id.main_radio)).setVisibility(RadioGroup.VISIBLE);
                tabHost.setCurrentTabByTag("home");
                Intent i = new Intent("com.fenrario.mowb.action.home");
                sendBroadcast(i);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button id to a tab tag; any unknown id falls back to "home".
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
        }
    }

    private class TabChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.fenrario.mowb.action.tab")) {
                // The index follows the order in which setupTabs adds the tabs: the default 0 is
                // "home", and an extra of 4 selects "moreitems".
                int extra = intent.getIntExtra("tab", 0);
                Log.i(TabChangeBroadcastReceiver.class.getSimpleName(), "Recieved broadcast with extra=[" + extra + "]");

                // The tab index travels as arg1 and arg2 is unused; the handler then calls
                // setCurrentTab with arg1.
                handler.sendMessage(handler.obtainMessage(101,
                        extra, 0));
            } else if (action.equals("com.fenrario.mowb.action.user")) {
                int extra = intent.getIntExtra("update", 0);
                Log.i(TabChangeBroadcastReceiver.class.getSimpleName(), "Recieved broadcast with extra=[" + extra + "]");

                handler.sendMessage(handler.obtainMessage(102,
                        extra, 0));
            }

        }

    }
}
