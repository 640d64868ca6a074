/*
 * Shows the installed version code next to the one published in a remote properties file, and
 * offers a download when the remote one is higher. onCreate builds the views and the handler, then
 * starts a background thread that fetches and parses the file and posts showUpdate back through
 * the handler to fill in the views.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.fenrario.mowb.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class UpdateActivity extends TitleActivity {
	/**
	 * Both stay 0 if the fetch fails before setting them, which shows 0 and 0 and hides the update
	 * button.
	 */
	int curVersion = 0;
	int newVersion = 0;
	TextView tvInstall;
	TextView tvNew;
	Button btnUpdate;
	Button btnClose;

	private Handler mHandler; 
	 
	/**
	 * A Thread object can be started only once; this works because onCreate runs once per
	 * instance.
	 */
	private Thread checkUpdate = new Thread()  { 
		@Override
		public void run() { 
			try  { 
				URL updateURL = new URL("http://updates.example/client/update.ini"); 
				URLConnection conn = updateURL.openConnection(); 
				InputStream is = conn.getInputStream(); 
				Properties p = new Properties(); 
				try  { 
					// A read error is caught here, leaving p empty, so the version below parses as
					// 0.
					p.load(is); 
				} catch (IOException e)  { 
					e.printStackTrace(); 
				}

				curVersion = getPackageManager().getPackageInfo("com.fenrario.mowb", 0).versionCode;
				// A non-numeric value throws NumberFormatException into the outer catch, leaving
				// newVersion as it was.
				newVersion = Integer.parseInt(p.getProperty("version", "0"));
			} catch (Exception e)  { 
				// on failure the versions keep their current values
			} 
			
			// Views may only be changed on the UI thread, so the result goes through mHandler,
			// which was created on that thread.
			mHandler.post(showUpdate); 
		} 
	}; 

	private Runnable showUpdate = new Runnable() {
		public void run() {
			tvInstall.setText("" + curVersion);
			tvNew.setText("" + newVersion);
			
			// For example, installed 5 and remote 7 shows the button; an equal or lower remote
			// version hides it.
			if (newVersion > curVersion) {
				btnUpdate.setVisibility(View.VISIBLE);
			} else {
				btnUpdate.setVisibility(View.INVISIBLE);
			}
		} 
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update);
		initTitileBar(getString(R.string.update_title), true);

		// Must be assigned before checkUpdate starts, since the thread posts through it; initView
		// also runs first so that showUpdate finds its views.
		mHandler = new Handler();
		initView();
		checkUpdate.start();
		
	}

	private void initView() {
		tvInstall = (TextView)findViewById(R.id.tvInstall);
		tvNew = (TextView)findViewById(R.id.tvNew);
		
		btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hands the download address to whatever app handles ACTION_VIEW, then closes this
				// screen.
				Uri uri = Uri.parse("http://updates.example/client/mowbv2.apk");
				Intent web = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(web);
				
				finish();
			}
		});

		btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        finish();
			}
		});
	}
}
