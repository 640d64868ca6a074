/*
 * Shows the posts for one trending topic by reusing StatusActivity and supplying a task whose
 * getData loads that topic's timeline and the pictures it needs. The topic comes from the "topic"
 * extra of the launching intent.
 */
package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.Paging;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class HotTopicWeiboActivity extends StatusActivity {
	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	private String topic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so topic is already set for any code the superclass runs
		// during creation; an intent without extras fails here.
		topic=getIntent().getExtras().getString("topic");
		super.onCreate(savedInstanceState);
	}
	protected class MyFetchDataTask extends FetchDataTask {
		@Override
		protected Integer getData() {
			try {
				tempDataModel.clear();
				tempUrls.clear();				
				// fully qualified: AsyncTask.Status would shadow an import here
				List<weibo4j.Status> timeline = null;
				Weibo weibo = StaticInfo.weibo;
				Log.i("since_id", "" + since_id);
				// A negative since_id requests only the given page; otherwise since_id is also
				// passed in the Paging.
				if (since_id < 0)
					timeline = weibo.getTrendStatus(topic,new Paging(page));
				else
					timeline = weibo.getTrendStatus(topic,new Paging(page, since_id));
				
				for (weibo4j.Status status : timeline) {
					tempDataModel.add(status);
				}
				// The statuses are reported at 50, before any picture is downloaded.
				publishProgress(50);

				for (weibo4j.Status status : timeline) {
					// At level 0 or below, avatars and thumbnails are not queued for download, and
					// addImgeUrlFromCache is called with the cache directory instead.
					if (potraitLevel > 0)
						BitmapUtil.addImgeUrl(status.getUser()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					else BitmapUtil.addImgeUrlFromCache(status.getUser().getProfileImageURL(), cacheDir, cacheImageUrls);
					if (imageLevel > 0) {
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(),
								cacheDir, tempUrls, cacheImageUrls);
						if (status.getRetweetDetails() != null)
							BitmapUtil.addImgeUrl(status.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, tempUrls,
									cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(), cacheDir, cacheImageUrls);
						if (status.getRetweetDetails() != null)
							BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, cacheImageUrls);
					}
				}

				// The IOException is caught here, inside the outer try, so picture failures still
				// return 1; only a WeiboException from the timeline request gives 0.
				try {
					// load pictures
					Bitmap map;
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							// One IOException abandons the remaining downloads; the statuses and the
							// pictures fetched so far are kept.
							map = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = map;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
				}
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}
}
