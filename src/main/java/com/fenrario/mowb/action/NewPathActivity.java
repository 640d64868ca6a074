/*
 * Composes and sends a trip path text. onCreate drops the window title, sets the layout, builds a
 * title bar whose back button closes the screen, and wires send and close buttons. Send reads the
 * text, cuts it to 280 chars when StringUtil.length exceeds 280, and starts PostWeiboTask. That
 * task shows a progress dialog, calls updatePath off the UI thread, toasts success or failure, and
 * finishes the activity.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.StringUtil;

import weibo4j.MPath;
import weibo4j.Post;

public class NewPathActivity extends Activity{
    private EditText etText;
    private boolean isEmpty=true;    
    private String  message;
    
	protected void onCreate(Bundle savedInstanceState){
		// requestWindowFeature must come before content is set, or Android throws
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmessage);  
		initTitileBar(getString(R.string.bd_trip));
		
	    etText = (EditText) findViewById(R.id.etBlog);	
	    etText.setText(""); 
	    
		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				message = etText.getText().toString();				
				// For example, a 300-unit text is cut to its first 280 chars before sending.
				int len = StringUtil.length(etText.getText().toString()); 
				if(len>280){
					message = message.substring(0, 280);
				}				
				// Starts a task only while isEmpty is true; doInBackground checks the flag again
				// and returns 0 otherwise.
				if(isEmpty){
					
					new PostWeiboTask().execute(message);	
				}
				
			}
		});
		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewPathActivity.this.finish();
				
			}
		});		
	}
    /**
     * The title text is only set when one is given, so null keeps the layout's own text.
     */
    protected void initTitileBar(String _title) {
    	ImageButton back = (ImageButton) findViewById(R.id.title_bar_left_button);
    	back.setVisibility(View.VISIBLE);
    	back.setOnClickListener(new View.OnClickListener() {
    		
            public void onClick(View v) {
            	NewPathActivity.this.finish();
            }
        });    
	    
		if(_title!=null){
			TextView centerText = (TextView)findViewById(R.id.title_bar_center_text);
			centerText.setText(_title);
		}    	
    }
	  
	////////////////////////////
	//// Send Message Task
	///////////////////////////
	private class PostWeiboTask extends AsyncTask<String, Integer, Integer> { 
		/**
		 * Built with the activity as context, so the dialog belongs to this screen's window.
		 */
		private ProgressDialog dialog = new ProgressDialog(NewPathActivity.this); 

		@Override 
		protected void onPreExecute() { 
			super.onPreExecute(); 
			dialog.setMessage(getString(R.string.title_publish)+"...");
			dialog.show(); 
		} 

		@Override 
		protected void onPostExecute(Integer result) { 
			super.onPostExecute(result); 
			dialog.dismiss(); 
			// A nonzero result means updatePath returned without throwing.
			if(result!=0){
				Toast.makeText(NewPathActivity.this, getString(R.string.succeed_in_sending_report_info), Toast.LENGTH_LONG).show();
				NewPathActivity.this.finish();				
			}else{
				Toast.makeText(NewPathActivity.this, getString(R.string.fail_to_send_report_info), Toast.LENGTH_LONG).show();
			}	
			isEmpty=true;
			// Runs after either toast, so a failed send also closes the screen.
			NewPathActivity.this.finish();
		} 
		
		@Override
		protected Integer doInBackground(String... params) {
			if(isEmpty){		
                try {
                	String msg = params[0];
                	
    				// The uid and user type from StaticInfo are passed as strings.
    				Post weibo = new Post(StaticInfo.uid+"",StaticInfo.userType+"");
    				MPath st = weibo.updatePath(msg);

    				Log.d("path", st.getPid()+" : "+msg+"  "+st.getCreatedAt());
    			} catch (Exception e) {
    				e.printStackTrace();
    				return 0;
    			}
	            return 1;
            }else{
	            return 0;
            }
		}
		
	} 
    
}
