/*
 * Keeps the shared preference handle in StaticInfo.sp current while the settings screen is open,
 * and shows the settings list from R.xml.settings under a custom title bar whose left button
 * closes the screen. setDefaultValues lets other code apply the XML defaults without opening this
 * screen.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Kept in a field because SharedPreferences holds its listeners through weak references. On
	 * any key change it reloads StaticInfo.sp.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			StaticInfo.sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		} 
	};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);// 从XML文件中添加Preference项
		setContentView(R.layout.setting);
		
		initTitileBar(getString(R.string.menu_settings));
		
		StaticInfo.sp = PreferenceManager.getDefaultSharedPreferences(this);
		StaticInfo.sp.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
	}
	
	protected void initTitileBar(String _title) {
		ImageButton backButton=(ImageButton) findViewById(R.id.title_bar_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (_title != null) {
			TextView textview = (TextView) findViewById(R.id.title_bar_center_text);
			textview.setText(_title);
		}
	}

	public static void setDefaultValues(Context ctx) {
		// Passing false applies the XML defaults only if they have not been applied before, so
		// values the user already chose are kept.
		PreferenceManager.setDefaultValues(ctx, R.xml.settings, false);
	}
}
