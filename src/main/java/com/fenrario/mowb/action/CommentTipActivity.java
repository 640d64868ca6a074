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

import weibo4j.Post;

/**
 * Comment screen built on the tip composer. Its post task sends the comment through a Post client
 * and, with the box ticked, the same text as a status, as the tip composer does.
 */
public class CommentTipActivity extends NewTipActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar();
		initBottomBar();
		
		etText.setText("");
	}

	private void initBottomBar(){
		findViewById(R.id.cbComment).setVisibility(View.VISIBLE);
		((CheckBox) findViewById(R.id.cbComment)).setText(R.string.comment_add_forward);
		
		findViewById(R.id.btnGPS).setVisibility(View.GONE);
		findViewById(R.id.btnGallery).setVisibility(View.GONE);
	}	

	@Override
	protected void initTitileBar() {
		ImageButton ibtnBack =(ImageButton)this.findViewById(R.id.title_bar_left_button);
		ibtnBack.setVisibility(View.VISIBLE);
	    ibtnBack.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 CommentTipActivity.this.finish();
		         }
	    });
	    ((TextView)this.findViewById(R.id.title_bar_center_text)).setText(R.string.main_comment);
	    
	    this.initPopMenu();
	}
	
	@Override
	protected void onSendClick() {
		message = etText.getText().toString();
		int len = StringUtil.length(message);
		
		if (len > 280) { 
			message=message.substring(0, 280);
        }else if(isEmpty){
        	getPostWeiboTask().execute(message);
        }
	}
	
	@Override
	protected AsyncTask getPostWeiboTask(){
		return new MyPostWeiboTask();
	}
	
	protected class MyPostWeiboTask extends NewWeiboActivity.PostWeiboTask{

		@Override
		protected Integer postData() {
			try {
		        // A new Post client is built on each send from the signed-in uid and user type,
		        // both as strings.
		        Post weibo = new Post(StaticInfo.uid+"", StaticInfo.userType+"");
		        // The comment is attached to this status's id, passed as a string.
		        weibo4j.Comment comment = weibo.mupdateComment(message, status.getId()+"");
		        Log.d("Comment", comment.getId()+" : "+message+ "  "+comment.getCreatedAt());
		        if(((CheckBox)findViewById(R.id.cbComment)).isChecked()){
		        	weibo4j.Status st = StaticInfo.weibo.updateStatus(message);
		        	Log.d("Comment", st.getId()+" : "+message+"  "+st.getCreatedAt());
		        }
			} catch (Exception e) {
				e.printStackTrace();
				// 0 reports any failure. 1 means the comment call, and the status call when the
				// box is ticked, returned.
				return 0;
			}
			return 1;
		}
		
	}

}
