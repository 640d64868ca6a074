/*
 * Composes and sends a direct message to the User passed in the intent extras under "user". The
 * send button trims the text and starts PostMessageTask. The task shows a progress dialog, sends
 * in the background, then toasts the outcome. It closes the screen only on success.
 */
package com.fenrario.mowb.action;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;

import weibo4j.DirectMessage;
import weibo4j.User;
import weibo4j.Weibo;

public class SendMessageActivity extends TitleActivity{
	private String message;
	private User user;
	private EditText etText;
	/**
	 * Gates sending: the send click and doInBackground proceed only while it is true, and
	 * onPostExecute sets it back to true.
	 */
	private boolean isEmpty=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmessage);
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		user=(User)bundle.getSerializable("user");
		initTitileBar(getString(R.string.main_message));
		
		etText=(EditText)findViewById(R.id.etBlog);
		((Button)findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		
		((Button)findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				message=etText.getText().toString();
			// Text over 600 characters is cut to the first 600; a 650-character message sends
			// characters 0 to 599.
			if(message.length()>600)
				message=message.substring(0,600);

			if(isEmpty)
				new PostMessageTask().execute(message);
			}
		});
	}
	
	@Override
	protected void initTitileBar(String _title) {
		ImageButton button=(ImageButton) findViewById(R.id.title_bar_left_button);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(_title!=null){
			TextView text=(TextView)findViewById(R.id.title_bar_center_text);
			text.setText(_title);
		}
	}
	
	private class PostMessageTask extends AsyncTask<String, Integer, Integer>{
		private ProgressDialog dialog=new ProgressDialog(SendMessageActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.title_publish)+"...");
			dialog.show();
		}
		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result!=0){
				Toast.makeText(SendMessageActivity.this,getString(R.string.succeed_in_sending_report_info), Toast.LENGTH_LONG).show();
				// On failure the screen stays open with the text intact, so it can be sent again.
				finish();
			}else{
				Toast.makeText(SendMessageActivity.this, getString(R.string.fail_to_send_report_info), Toast.LENGTH_LONG).show();
			}
			isEmpty=true;
		}
		@Override
		protected Integer doInBackground(String... params) {
				Integer ret=0;
			if(isEmpty){
				
			String msg=params[0];
			try{
				Weibo weibo=StaticInfo.weibo;
				// The recipient is the user id as a string, or the user's name when the system
				// property weibo4j.qq is "true".
				String usrId=user.getId()+"";
				if(Boolean.parseBoolean(System.getProperty("weibo4j.qq","false")))
					usrId=user.getName();
				DirectMessage sent = weibo.sendDirectMessage(usrId, msg);
				System.out.println(sent.getId() + " : " +
				sent.getText()+"  "+sent.getCreatedAt());
			}catch(Exception e){
				e.printStackTrace();
				// Any exception yields 0, which onPostExecute reports as a failed send.
				return 0;
			}
			ret=1;
			}
			return ret;
		}
	}
}
