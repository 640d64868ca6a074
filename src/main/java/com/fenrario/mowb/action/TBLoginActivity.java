/*
 * Loads a login page in a WebView using a URL from mtopLogin, then reads a session key from that
 * same object when the back button is pressed. With no session the activity just closes. With a
 * session it reads the int "function" extra of its starting intent, runs the matching step, and
 * each step finishes the activity.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torsavio.api.mtop.MtopLogin;
import com.fenrario.mowb.R;
import com.fenrario.mowb.common.TBConstants;

import org.json.JSONException;

public class TBLoginActivity extends Activity implements View.OnClickListener
{
    private WebView mWebView = null;
    /**
     * Values of the "function" extra read by loadURL. VIEW_FAVOTIE has no case there, so it takes
     * the default branch.
     */
    public static final int BUY = 0;
    public static final int ADD_FAVORITE = 1;
    public static final int VIEW_FAVOTIE = 2;
    
    private MtopLogin mtopLogin = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView and filled by setFeatureInt after
        // it, which is the order used here.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tblogin);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tblogin_titlebar);
        
        mWebView = (WebView)findViewById(R.id.wv1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.requestFocus();
        Button btnBack = (Button)findViewById(R.id.btn_back_login);
        btnBack.setOnClickListener(this);
        
        // The same instance builds the login URL and later returns the session key, so loadURL
        // depends on this object being made here.
        mtopLogin = new MtopLogin("http://api.m.taobao.com/rest/api2.do", "mowb", TBConstants.IMEI, TBConstants.IMSI,
                TBConstants.APP_KEY, TBConstants.APP_SECRET, TBConstants.TTID);
        
        try
        {
            // If building the URL throws JSONException, the trace is printed and the WebView stays
            // empty.
            mWebView.loadUrl(mtopLogin.getLoginUrl());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        mWebView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this same WebView, and returning true marks the URL as
                // handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back_login:
                // Back checks the login result through loadURL rather than closing at once.
                loadURL();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * 检查登录会话，已登录时按来源功能继续处理，否则关闭
     */
    public void loadURL()
    {
        try
        {
            // The session key stays out of the log, where other tools could read it.
            Log.v("Test", "ABC");
            String session = mtopLogin.getUserSessionKey();
            // An empty session means no login happened, so the activity closes without acting.
            if (TextUtils.isEmpty(session))
            {
                finish();
            }
            else
            {
                Intent intent = getIntent();
                // A missing "function" key reads as 0, the same value as BUY.
                int function = intent.getExtras().getInt("function");
                switch (function)
                {
                    case BUY:
                        buy();
                        break;
                    case ADD_FAVORITE:
                        addFavorite(session);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
    }
    
    private void addFavorite(String session)
    {
        finish();
    }
    
    private void buy()
    {
        Intent resultIntent = new Intent();
        
        finish();
        
    }
}
