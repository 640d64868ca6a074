package com.fenrario.mowb.action;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.StringUtil;

import weibo4j.Weibo;

public class ForwardActivity extends NewWeiboActivity{
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		initTitileBar();
		initBottomBar();
		// When the status is itself a repost, its author and text are quoted as //@name:text. The
		// cursor is set to position 0 so new words go in front.
		if(status.getRetweetDetails() != null)
		{
			etText.setText("//@" + status.getUser().getName() + ":" + status.getText()) ;
			Selection.setSelection(etText.getEditableText(),0); 
		}else
		{
			etText.setText("");
		}

	}
	
	private void initBottomBar()
	{

		findViewById(R.id.cbComment).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGPS).setVisibility(View.GONE);
		findViewById(R.id.btnGallery).setVisibility(View.GONE);
		

	}

	@Override
	protected void onSendClick() {
		message = etText.getText().toString();
		int length = StringUtil.length(message);
		if (length>280)
			// over the limit: only trim the text, nothing is sent
			message = StringUtil.substring(message, 0, 280);
		else if (isEmpty)
		{
        	getPostWeiboTask().execute(message);
		}
	}
	
	protected void initTitileBar()
    {
    	TextView textView = (TextView)findViewById(R.id.title_bar_center_text);
    	textView.setText(R.string.forward);
    }
	
	protected AsyncTask getPostWeiboTask() {
		return new MyPostWeiboTask();
	}
	protected class MyPostWeiboTask extends PostWeiboTask
	{
		@Override
		protected Integer postData() {
			try
			{

				Weibo weibo = StaticInfo.weibo;
			    int is_comment = 0;
			    if(((CheckBox)findViewById(R.id.cbComment)).isChecked())
					is_comment = 1;
				
			    // A repost of a repost targets the original status, with the message carrying the
			    // chain. is_comment is 1 only when the checkbox is ticked.
			    if(status.getRetweetDetails()!=null) {
			    	weibo4j.Status mstatus = weibo.repost("" + status.getRetweetDetails().getId(), message,is_comment);
			    	Log.d("Forward", mstatus.getId() + " : " + message  + "  "+mstatus.getCreatedAt());
			    } else {
			    	weibo4j.Status mstatus =  weibo.repost("" + status.getId(), message,is_comment); 
			    	Log.d("Forward", mstatus.getId() +" : " + message + "  "+ mstatus.getCreatedAt());
			    }
			}
			catch (Exception e) {
                e.printStackTrace();
                return 0;
		    }
			return 1;
			
		}

	}
}
