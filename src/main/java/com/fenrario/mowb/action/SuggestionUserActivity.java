/*
 * Shows suggested users using the user list screen from UserActivity. Its task fetches the
 * suggestions, hands them to the UI thread with publishProgress, and then queues and downloads
 * portraits when the portrait setting is above 0.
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

public class SuggestionUserActivity extends UserActivity {
	private String type = "default";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar(getString(R.string.user_suggestions), true);
	}
	
	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}
	
	protected class MyFetchDataTask extends UserActivity.FetchDataTask {
		@Override
		protected Integer getData() {
			try {
				// The lists are cleared because the same task fields are refilled on each fetch.
				tempDataModel.clear();
				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;
				List<User> users = weibo.getSuggestionUsers();
				for (User user : users) {
					tempDataModel.add(user);
				}
				// Publishes the users before the portraits download, so the list fills without
				// waiting for the images.
				publishProgress(50);
				for (User usr : users) {
					// With potraitLevel 0, no portrait URL is queued from the network or from the
					// cache.
					if (potraitLevel > 0) {
						if (potraitLevel > 0) {
							BitmapUtil.addImgeUrl(usr.getProfileImageURL(),
									cacheDir, tempUrls, cacheImageUrls);
						} else {
							BitmapUtil.addImgeUrlFromCache(
									usr.getProfileImageURL(), cacheDir,
									cacheImageUrls);
						}
					}
				}
				try {
					if (tempUrls != null) {
						// Downloads run one by one. An IOException stops the rest and returns 1,
						// so the users shown and the bitmaps fetched so far are kept.
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap
							bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 1;
				}
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				// Any other failure, such as the suggestion request, returns 0 instead of 1.
				return 0;
			}
			return 1;
		}
	}
}
