/*
 * Shows one page of the users a given user follows, or of that user's fans. onCreate reads the
 * user and list type from the intent extras before the base setup and sets the title.
 * MyFetchDataTask then loads up to 20 users at the current cursor from the shared StaticInfo.weibo
 * client and marks which of them the signed-in account follows. It fills tempDataModel, publishes
 * progress 50, then queues and downloads profile images. getData returns 1 on success and 0 when
 * the API or an image download fails.
 */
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

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.org.json.JSONObject;

public class FansFollowsActivity extends UserActivity {

	/**
	 * Read by the fetch task on every page load to pick the API call.
	 */
	protected int type = 1;
	protected User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		user = (User)bundle.getSerializable("user");
		type = bundle.getInt("type");
		super.onCreate(savedInstanceState);
		// type 1 lists the users the given user follows. Any other value, including the 0 a missing
		// extra gives, lists that user's fans.
		if (type == 1) {
			setToolbarTitle(getString(R.string.attention));
		}else{
			setToolbarTitle(getString(R.string.fans));
		}

	}
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}
	protected class MyFetchDataTask extends UserActivity.FetchDataTask{
		@Override
		protected Integer getData() {
			try
			{
				tempDataModel.clear();
				tempUrls.clear();
				
				Weibo weibo = StaticInfo.weibo;
				String id = ""+user.getId();
				// the QQ backend identifies users by name instead of id
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
					id = user.getName();
				}
				List<User> users;
				
				if (type == 1)
					users = weibo.getFriendsStatuses(id, cursor, 20);
				else
					users = weibo.getFollowersStatuses(id,cursor,20);
			
				
				// Each user gets its own relation call, so a page of 20 costs 20 extra requests.
				// Any exception there is dropped: that user keeps its following flag and
				// description as they were and is still listed.
				for(User usr : users) {	
					try{
						if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
							
							  JSONObject relation  = weibo.showFriendships(""+usr.getName());
								               
							  // setFollowing is only ever called with true here, so a false flag
							  // is whatever the fetched user object already held.
							  if(relation.getJSONObject("data").getInt("Ismyidol")>0) {
								  usr.setFollowing(true);
							  }
							  usr.setDescription(relation.getJSONObject("data").getString("introduction"));
							  

						}else {
						JSONObject relation  = weibo.showFriendships(""+usr.getId());
					               
						  if(relation.getJSONObject("source").getBoolean("following")) {
							  usr.setFollowing(true);
						  }
						}
					}catch(Exception e) {
						
					}

					tempDataModel.add(usr);
				}
				
				publishProgress(50);
				
				for(User usr : users) {
		 		 	// With potraitLevel above 0 the URL goes to addImgeUrl together with tempUrls,
		 		 	// whose entries are downloaded below. Otherwise only the cache variant is
		 		 	// called, and no tempUrls entry is added here.
		 		 	if(potraitLevel > 0){
						BitmapUtil.addImgeUrl(usr.getProfileImageURL(), cacheDir, tempUrls, cacheImageUrls);
		 			}else
		 				BitmapUtil.addImgeUrlFromCache(usr.getProfileImageURL(), cacheDir, cacheImageUrls);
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
