package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.Weibo;
import weibo4j.WeiboException;

public class FavoriteActivity extends StatusActivity{

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        initTitileBar(getString(R.string.itemmenu_bookmark),true);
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
				Weibo weibo = StaticInfo.weibo;
				List<weibo4j.Status> statuses;
				
				// Favorites are paged by page number alone, with no cursor or last id; page counts
				// from 0 and the server's pages from 1.
				statuses = weibo.getFavorites(page.intValue() + 1);
				
				for(weibo4j.Status status : statuses) {
					tempDataModel.add(status);
				} 
				publishProgress(50);
				
				// Avatars follow potraitLevel and thumbnails follow imageLevel independently, so
				// one can come from the network while the other comes only from cache.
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
				
				// Downloads stop at the first IOException and getData returns 0; the remaining
				// entries are left without a downloaded bitmap.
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
