/*
 * Base activity for screens with a custom title bar. It drops the window title. After setting its
 * content view, a subclass calls initTitileBar to wire the left button to finish, the right button
 * to start the activity for action mowb.action.NewWeiboActivity, and optionally the center text
 * and a center tap. Both setup methods end by calling the initPopMenu hook.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrario.mowb.R;

public class TitleActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Placed before super.onCreate and before any subclass sets its content, as the
		// window-feature request requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    
	}
	
	/**
	 * Looks up views by id, so it must run after setContentView with a layout holding the title
	 * bar ids. A missing id makes findViewById return null, and the next call on it fails. A null
	 * title leaves the layout's own text in place.
	 */
	protected void initTitileBar(String _title) {
		ImageButton titleLeftButton = (ImageButton) findViewById(R.id.title_bar_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton titleRightButton = (ImageButton) findViewById(R.id.title_bar_right_button);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("mowb.action.NewWeiboActivity"));
			}
		});
		
		if (_title != null) {
			TextView title = (TextView)findViewById(R.id.title_bar_center_text);
			title.setText(_title);
		}
		
		initPopMenu();
	}
	
	/**
	 * Same as the one-argument version, plus: when the flag is true, a tap on the center area
	 * selects row 0 of the list with id mainlst, bringing it to the top. That list must exist in
	 * the layout by the time of the tap.
	 */
	protected void initTitileBar(String _title, boolean _enableListTopClick) {
		
		if (_enableListTopClick) {
			View center = findViewById(R.id.title_bar_center);
			center.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
					 // scroll the main list back to the top
					 ListView lst = (ListView) findViewById(R.id.mainlst);
						 
					 lst.setSelection(0);
				}
			});
		}

		ImageButton titleLeftButton = (ImageButton) findViewById(R.id.title_bar_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton titleRightButton = (ImageButton) findViewById(R.id.title_bar_right_button);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("mowb.action.NewWeiboActivity"));
			}
		});
		
		if (_title != null) {
			TextView title = (TextView)findViewById(R.id.title_bar_center_text);
			title.setText(_title);
		}
		
		initPopMenu();
	}
	
	protected void initPopMenu() {
		// subclasses may override
	}
	
	/**
	 * Sets the text without the null check that initTitileBar makes. It can be called at any time
	 * after the content view is set.
	 */
	protected void setToolbarTitle(String _title) {
		TextView title = (TextView)findViewById(R.id.title_bar_center_text);
		title.setText(_title);
	}
}
