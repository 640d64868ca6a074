package com.fenrario.mowb.action;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrario.mowb.R;

public class PrivacyActivity extends TitleActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);

		initTitileBar(getString(R.string.privacy_notice));


	}

	/**
	 * The left title button closes the screen. The centre title is set only when _title is
	 * non-null; the pop menu is set up either way.
	 */
	protected void initTitileBar(String _title)
	{
		ImageButton bleft = (ImageButton)this.findViewById(R.id.title_bar_left_button);
		bleft.setVisibility(View.VISIBLE);
		bleft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PrivacyActivity.this.finish();
				}

			} 
		);
		if(_title !=null)
		{
			((TextView)PrivacyActivity.this.findViewById(R.id.title_bar_center_text)).setText(_title);
		}
		initPopMenu();
	}
	
}
