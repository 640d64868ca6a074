/*
 * Fetches one page of a user's timeline, or the favorites list, into the temporary lists of the
 * StatusActivity base class. It then queues avatar and thumbnail image URLs and downloads the
 * queued bitmaps. onCreate reads "user" and "type" from the launch extras before calling
 * super.onCreate, so both are set before the superclass code runs. getData returns 1 on success
 * and 0 when the weibo call or a bitmap download throws.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.Paging;
import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class UserWeiboActivity extends StatusActivity {

	private User user;
	/**
	 * 3 selects the user timeline and any other value selects favorites; onCreate overwrites it,
	 * and a missing "type" extra gives 0, which means favorites.
	 */
	private int type = 3;

	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	protected class MyFetchDataTask extends FetchDataTask {
		@Override
		protected Integer getData() {
			try {
				tempDataModel.clear();
				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;

				List<weibo4j.Status> statuses = null;
				String userid = user.getId() + "";

				// When the system property weibo4j.qq is "true", the timeline is requested by user
				// name instead of numeric id.
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq",
						"false"))) {
					userid = user.getName() + "";
				}

				if (type == 3) {
					// Paging is built from last_id and page, both inherited from StatusActivity.
					statuses = weibo.getUserTimeline(userid, new Paging(last_id,
							page.intValue()));
				} else {
					statuses = weibo.getFavorites(page.intValue());
				}
				for (weibo4j.Status status : statuses) {
					tempDataModel.add(status);
				}
				// Reports progress 50 once the statuses are stored and before any image work
				// starts.
				publishProgress(50);
				
				// add urls to temp list first
				for (weibo4j.Status status : statuses) {
					// With potraitLevel above 0, avatar URLs go through addImgeUrl with tempUrls;
					// the cache-only variant is not passed tempUrls.
					if (potraitLevel > 0) {
						BitmapUtil		
							.addImgeUrl(status.getUser().getProfileImageURL(),
										cacheDir, tempUrls, cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(status.getUser().getProfileImageURL(), cacheDir, cacheImageUrls);
					}
					
					if (imageLevel > 0) {
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(),
								cacheDir, tempUrls, cacheImageUrls);
						if (status.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrl(status.getRetweetDetails().getThumbnail_pic(),
									cacheDir, tempUrls, cacheImageUrls);
						}
					} else {
						BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(), cacheDir, cacheImageUrls);
						if (status.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails().getThumbnail_pic(),
									cacheDir, cacheImageUrls);
						}
					}
				}
				
				try {					
					if (tempUrls != null) {
						// Each queued URL is downloaded on this worker thread and its bitmap
						// stored back in the same entry; the first IOException returns 0, and
						// later entries keep no bitmap.
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bmp = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bmp;
						}
					}
					
					Log.d("picture thread", "Loading User Icon finished");
				}catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 0;
				}
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras holding a serialized User under "user".
		user = (User) bundle.getSerializable("user");
		type = bundle.getInt("type");
		
		super.onCreate(savedInstanceState);
	}

}
