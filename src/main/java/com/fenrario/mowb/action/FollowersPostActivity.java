package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.MPost;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;

public class FollowersPostActivity extends PostActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initTitileBar(getString(R.string.my_main_home),true);
    }

	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}
	protected class MyFetchDataTask extends FetchDataTask{
		@Override
		protected Integer getData(){
			
			try
			{
				tempDataModel.clear();
				tempUrls.clear();

				Post weibo = new Post("","");
				List<MPost> statuses;
				// While last_id is negative the request carries only the page number; once it is 0
				// or more it is sent along with the page.
				if (last_id < 0)
					statuses = weibo.mgetFriendsTimeline(new Paging(page.intValue()));
				else
					statuses = weibo.mgetFriendsTimeline(new Paging(last_id, page.intValue()));
				
				for(MPost status : statuses) {
					tempDataModel.add(status);

				} 
				// Progress 50 is published once the list data is ready and before any image work
				// starts.
				publishProgress(50);
				
				for(MPost status : statuses) {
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
				
				try {
					if (tempUrls != null)
						for (int i=0;i<tempUrls.size();i++) {
							Bitmap map = BitmapUtil.getBitmap((tempUrls.get(i)).url);
			 				(tempUrls.get(i)).bitmap = map;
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
