/*
 * Lists posts near a map point. onCreate takes the point and radius from the intent extras, or
 * from StaticInfo with a 5000 radius, before calling super.onCreate, so both are set for anything
 * the parent does during its own onCreate. getFetchDataTask hands the parent a MyFetchDataTask.
 * Its getData refills the inherited tempDataModel and tempUrls, reports progress 50 once posts are
 * in, and then downloads the queued images. It returns 1 on success and 0 on a WeiboException or
 * IOException.
 */
package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.MPost;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;

// 附近的微博
public class NearPostActivity extends PostActivity{
	private GeoPoint gp;
	private int distance;

    protected void onCreate(Bundle savedInstanceState) {
    	Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// Coordinates are integers in GeoPoint's E6 form (degrees times one million); a
			// missing key falls back to the literal default.
			int lantitude = bundle.getInt("lantitude", 39915000);;
			int longitude = bundle.getInt("longitude", 116404000); 
			distance = bundle.getInt("distance",5000); 
			gp = new GeoPoint(lantitude, longitude);
		}else{
			distance = 5000;
			gp = new GeoPoint(StaticInfo.lantitude, StaticInfo.longitude);
		}		
		
        super.onCreate(savedInstanceState);
        initTitileBar(getString(R.string.bdmap_location),true);
    }

	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}	
	protected class MyFetchDataTask extends FetchDataTask{
		protected Integer getData() {
			try {
				// Cleared first so each fetch holds only this page's posts and image requests.
				tempDataModel.clear();
				tempUrls.clear();
				Post weibo = new Post("","");
				List<MPost> statuses;
				// A negative last_id means no anchor post, so only the page number is sent;
				// otherwise the Paging also carries last_id.
				if(last_id<0){
					statuses = weibo.mgetNearBy(gp.getLatitudeE6(), gp.getLongitudeE6(), distance,new Paging(page.intValue()));
				}else{
					statuses = weibo.mgetNearBy(gp.getLatitudeE6(), gp.getLongitudeE6(), distance,new Paging(last_id,page.intValue()));
				}
					

				for (MPost status : statuses) {
					tempDataModel.add(status);
				}
				// Posts are published before any image work, so the list can show while icons
				// still load.
				publishProgress(50);
				
				for (MPost status : statuses) {
					// Above zero, the URL is queued in tempUrls for download; otherwise only an
					// already cached image is picked up, via cacheImageUrls.
					if(potraitLevel>0){// >0 always load, otherwise only from cache
						BitmapUtil.addImgeUrl(status.getUser().getProfileImageURL(),cacheDir, tempUrls,cacheImageUrls);	
					}else{
						BitmapUtil.addImgeUrlFromCache(status.getUser().getProfileImageURL(),cacheDir,cacheImageUrls);
					}
					//add picture of status
					if(imageLevel>0){// >0 always load, otherwise only from cache
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(),cacheDir,tempUrls,cacheImageUrls);
						// The retweet thumbnail is only handled when retweet details exist, which
						// avoids a null dereference.
						if(status.getRetweetDetails()!=null)		
							BitmapUtil.addImgeUrl(status.getRetweetDetails().getThumbnail_pic(),cacheDir,tempUrls,cacheImageUrls);
					}else{
						BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(),cacheDir,cacheImageUrls);
						if(status.getRetweetDetails()!=null)
							BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails().getThumbnail_pic(),cacheDir,cacheImageUrls);
					}	
				}
				
				// Each entry's bitmap is filled in place. The first IOException returns 0 at once,
				// so later entries keep no bitmap.
				try {
					if(tempUrls!=null)
						for(int i=0;i<tempUrls.size();i++){
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);

							tempUrls.get(i).bitmap = bitmap;
						}		
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 0;
				}
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			// 1 marks a completed fetch, including one that returned no posts.
			return 1;
		}
		
	}

}
