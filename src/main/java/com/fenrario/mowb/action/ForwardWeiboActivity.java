package com.fenrario.mowb.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.Paging;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class ForwardWeiboActivity extends StatusActivity{
	/**
	 * Filled in onCreate before super.onCreate runs. The fetch task reads it for the timeline id,
	 * and the forward button passes it on.
	 */
	private weibo4j.Status status;
	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		status = (weibo4j.Status)getIntent().getExtras().getSerializable("status");
		super.onCreate(savedInstanceState);
		initTitileBar();
	}
	/**
	 * The left button closes the screen. The right button opens ForwardActivity through its action
	 * string with the same status. A tap on the title centre scrolls the list back to the first
	 * item.
	 */
	protected void initTitileBar() {
		ImageButton ib;
		ib = (ImageButton)findViewById(R.id.title_bar_left_button);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ForwardWeiboActivity.this.finish();
			}
		});
    	ib = (ImageButton)findViewById(R.id.title_bar_right_button);
    	ib.setImageDrawable(this.getResources().getDrawable(R.drawable.title_bar_right_forward));
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.ForwardActivity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("status", status);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		View bar = findViewById(R.id.title_bar_center);
		bar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ListView mlst = (ListView)findViewById(R.id.mainlst);
				mlst.setSelection(0);
			}
		});
    	TextView textView = (TextView)findViewById(R.id.title_bar_center_text);
    	textView.setText(R.string.forward);
    }
	protected class MyFetchDataTask extends FetchDataTask{
		@Override
		protected Integer getData(){
			
			try
			{
				tempDataModel.clear();
				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;
				String id = ""+status.getId();
				// reposts of a repost are listed under the original status
				if (status.getRetweetDetails() != null)
					id = ""+status.getRetweetDetails().getId();
				List<weibo4j.Status> statuses;
				// A negative last_id sends the page number only; otherwise last_id goes along with
				// the page.
				if (last_id < 0)
					statuses = weibo.getreposttimeline(id, new Paging(page.intValue()));
				else
					statuses = weibo.getreposttimeline(id, new Paging(last_id, page.intValue()));
			
				
				// The loop variable shadows the status field, so inside these loops status is each
				// fetched repost, not the status the screen shows.
				for(weibo4j.Status status : statuses) {
					tempDataModel.add(status);
				} 
				publishProgress(50);
				
				for(weibo4j.Status status : statuses) {
		 		 	if(potraitLevel > 0){
						BitmapUtil.addImgeUrl(status.getUser().getProfileImageURL(), cacheDir, tempUrls, cacheImageUrls);
		 			}else
		 				BitmapUtil.addImgeUrlFromCache(status.getUser().getProfileImageURL(), cacheDir, cacheImageUrls);
		 			
		 		 	if(imageLevel > 0){
		 		 		BitmapUtil.addImgeUrl(status.getThumbnail_pic(), cacheDir, tempUrls, cacheImageUrls);
		 		 		if(status.getRetweetDetails() != null)
		 		 			BitmapUtil.addImgeUrl(status.getRetweetDetails().getThumbnail_pic(), cacheDir, tempUrls, cacheImageUrls);
		 			}else{
		 				BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(), cacheDir, cacheImageUrls);
		 				if(status.getRetweetDetails() != null)
		 					BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails().getThumbnail_pic(), cacheDir, cacheImageUrls);
		 			}
					
				} 
				
				// The first IOException stops the downloads and makes getData return 0.
				try {
					if (tempUrls != null)
						for (int i=0;i<tempUrls.size();i++) {
							Bitmap bitmap = BitmapUtil.getBitmap((tempUrls.get(i)).url);
			 				(tempUrls.get(i)).bitmap = bitmap;
						}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 0;
				}
			}catch (WeiboException e)
			{	Log.d("picture thread", e.getStackTrace().toString());
			return 0;
			}
			
			return 1;
		}
	}

}
