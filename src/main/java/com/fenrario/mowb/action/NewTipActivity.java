/*
 * Posts a location-tagged tip on top of NewWeiboActivity's compose screen. onCreate runs the
 * parent setup, replaces the title and bottom bar, and reads the latitude, longitude and address
 * from the extras when present. It copies them into StaticInfo and the "mowb" preferences, then
 * shows the location row. onSendClick trims or sends the text through getPostWeiboTask, whose
 * MyPostWeiboTask posts the tip with or without the picked image. When the checkbox is ticked,
 * postData also posts the same text as a plain status.
 */
package com.fenrario.mowb.action;

import android.content.SharedPreferences;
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

import weibo4j.MPost;
import weibo4j.Post;
import weibo4j.http.ImageItem;

/**
 * 
发布带地理位置的新提示，可选择同时转发为微博

 */
public class NewTipActivity extends NewWeiboActivity {
	protected TextView tvLocation;//地址信息
	/**
	 * These literals stay in effect whenever the extras carry no "lantitude" key; StaticInfo's
	 * saved values are not read here.
	 */
	protected int lantitude=39915000;
	protected int longitude=116404000;    
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar();
		initBottomBar();
	    // Clears any text the parent set, so only an incoming address prefills the box.
	    etText.setText("");
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null && bundle.containsKey("lantitude")){
			 // Only a bundle that carries a place (MapPostActivity's) sets it; a comment screen's
			 // bundle has none and leaves the saved location alone.
			 lantitude = bundle.getInt("lantitude");
			 longitude = bundle.getInt("longitude");  
			 address = bundle.getString("address");	
			 etText.setText(address);
			 
		 	StaticInfo.lantitude = lantitude;
			StaticInfo.longitude = longitude;	
			StaticInfo.address = address;
			// Values are saved as strings under "longitude", "lantitude" and "address"; commit
			// writes synchronously.
			SharedPreferences settings = getSharedPreferences("mowb", MODE_PRIVATE);
			SharedPreferences.Editor sharedata = settings.edit();
			sharedata.putString("longitude",StaticInfo.longitude+"");
			sharedata.putString("lantitude",StaticInfo.lantitude+"");
			sharedata.putString("address",StaticInfo.address+"");
			sharedata.commit();
		}
		findViewById(R.id.llLocation).setVisibility(View.VISIBLE);
	    tvLocation = (TextView)findViewById(R.id.tvLocation);
	    // Without location extras, this shows whatever address the parent holds.
	    tvLocation.setText(address);    
	}
    /**
     * Relabels the checkbox as the forward option and hides the GPS and topic buttons, which this
     * screen does not use.
     */
    private void initBottomBar() {
        CheckBox cbComment = (CheckBox)findViewById(R.id.cbComment);
        cbComment.setText(R.string.comment_add_forward);
		cbComment.setVisibility(View.VISIBLE);  
		findViewById(R.id.btnGPS).setVisibility(View.GONE);
		findViewById(R.id.btnTopic).setVisibility(View.GONE);
    }
	
    protected void initTitileBar() {
    	ImageButton back = (ImageButton) findViewById(R.id.title_bar_left_button);
    	back.setVisibility(View.VISIBLE);
    	back.setOnClickListener(new View.OnClickListener() {
    		
            public void onClick(View v) {
            	NewTipActivity.this.finish();
            }
        });    	
    	TextView centerText = (TextView)findViewById(R.id.title_bar_center_text);
    	centerText.setText(R.string.new_tip);
    	
    	initPopMenu();
    }
    @Override
    protected void onSendClick(){
		message = etText.getText().toString();				
		int len = StringUtil.length(message); 
		// Over 280 units the text is cut here; a task is started only in the other branch, and
		// only while isEmpty is true.
		if(len>280){
			message = message.substring(0, 280);
		}else{			
			if(isEmpty){
				getPostWeiboTask().execute(message);	
			}
		}	
    }
    @Override
    protected AsyncTask getPostWeiboTask(){
    	return new MyPostWeiboTask();
    }
    protected class MyPostWeiboTask extends PostWeiboTask { 
		@Override 
		protected Integer postData() {
			try {
				Post weibo = new Post(StaticInfo.uid+"",StaticInfo.userType+"");
				// mContent is the picked image; when present it is sent as the "pic" part along
				// with the coordinates.
				if(mContent!=null){

	                ImageItem file = new ImageItem("pic", mContent);
	                MPost post = weibo.updatePost(message, file,lantitude,longitude);
					Log.d("Comment", post.getId()+" : "+message+"  "+post.getCreatedAt());
				}else{
					MPost post = weibo.updatePost(message,lantitude,longitude);
					Log.d("Comment", post.getId()+" : "+message+"  "+post.getCreatedAt());
					
				}
                // The checkbox is read from the background thread at post time, so its state when
                // sending decides the extra post.
                CheckBox cbComment = (CheckBox)findViewById(R.id.cbComment);

                if(cbComment.isChecked()){
    				// A failure here returns 0 even though the tip above has already been posted.
    				weibo4j.Status st = StaticInfo.weibo.updateStatus(message);
    				Log.d("Comment", st.getId()+" : "+message+"  "+st.getCreatedAt()); 
                }				
			} catch (Exception e) {
				e.printStackTrace();
	            return 0;
			}
            return 1;
		}
		
	}    
}
