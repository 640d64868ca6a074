/*
 * Comment composer for a single status, built on the new-post screen. onCreate relabels the bars,
 * and the send click starts MyPostWeiboTask. Its postData posts the comment and, if the checkbox
 * is ticked, posts the same text as a forward.
 */
package com.fenrario.mowb.action;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.StringUtil;

public class CommentActivity extends NewWeiboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar();
		initBottomBar();
		
		// Starts the editor empty after the parent setup.
		etText.setText("");
	}

	private void initBottomBar(){
		findViewById(R.id.cbComment).setVisibility(View.VISIBLE);
		((CheckBox) findViewById(R.id.cbComment)).setText(R.string.comment_add_forward);
		
		// The location and picture buttons are hidden because postData sends text only.
		findViewById(R.id.btnGPS).setVisibility(View.GONE);
		findViewById(R.id.btnGallery).setVisibility(View.GONE);
	}	

	protected void initTitileBar() {
		ImageButton ibtnBack =(ImageButton)this.findViewById(R.id.title_bar_left_button);
		ibtnBack.setVisibility(View.VISIBLE);
	    ibtnBack.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 CommentActivity.this.finish();
		         }
	    });
	    ((TextView)this.findViewById(R.id.title_bar_center_text)).setText(R.string.main_comment);
	    
	    this.initPopMenu();
	}
	
	@Override
	protected void onSendClick() {
		message = etText.getText().toString();
		int len = StringUtil.length(message);
		
		// Text over 280 is cut to 280 and this click sends nothing. Otherwise the task starts only
		// while isEmpty is true.
		if (len > 280) { 
			message=StringUtil.substring(message, 0, 280);
        }else if(isEmpty){
        	getPostWeiboTask().execute(message);
        }
	}
	
	@Override
	protected AsyncTask getPostWeiboTask(){
		return new MyPostWeiboTask();
	}
	
	protected class MyPostWeiboTask extends PostWeiboTask{

		@Override
		protected Integer postData() {
			try {
				weibo4j.Weibo weibo = StaticInfo.weibo;
				
				// If the comment call throws, no forward is tried and 0 is returned. If only the
				// forward fails, the comment stays posted but the result is still 0.
				weibo4j.Comment comment = weibo.updateComment(message,status.getId()+"",  null);
				Log.d("Comment", comment.getId()+" : "+message+ "  "+comment.getCreatedAt());
				
				//forward
				if(status.getRetweetDetails()!=null){
					if(((CheckBox)findViewById(R.id.cbComment)).isChecked()){
						weibo4j.Status s = weibo.updateStatus(message, status.getRetweetDetails().getId());
						Log.d("Comment", s.getId()+" : "+message+ "  "+s.getCreatedAt());
					}
				}else{
					if(((CheckBox)findViewById(R.id.cbComment)).isChecked()){
						weibo4j.Status s = weibo.updateStatus(message, status.getId());
						Log.d("Comment", s.getId()+" : "+message+ "  "+s.getCreatedAt());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
		
	}
	
}
