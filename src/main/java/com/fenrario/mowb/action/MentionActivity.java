/*
 * Lists the comments addressed to the signed-in user, reusing StatusActivity's screen and
 * supplying its own fetch task through getFetchDataTask. The task's getData loads one page of
 * comments into tempDataModel, reports progress 50, queues avatar and thumbnail URLs, then
 * downloads the queued bitmaps, returning 1 on success and 0 on failure.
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

import weibo4j.Paging;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class MentionActivity extends StatusActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar(getString(R.string.main_comment), true);
	}

	protected class MyFetchDataTask extends FetchDataTask {

		@Override
		protected Integer getData() {
			int result = 1;

			try {
				// Both buffers are cleared first so a new fetch does not mix with items from the
				// previous one.
				tempDataModel.clear();
				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;
				List<weibo4j.Status> dataTemp = null;

				// page counts from 0 and the server's pages from 1.
				dataTemp = weibo.getCommentsToMe(new Paging(page + 1));
				for (weibo4j.Status s : dataTemp) {
					tempDataModel.add(s);
				}
				publishProgress(50);
				for (weibo4j.Status m : dataTemp) {
					// A positive potraitLevel queues avatars for download, otherwise only images
					// already in cacheDir are used; imageLevel does the same for the post
					// thumbnail and, when there is one, the retweeted post's thumbnail.
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(m.getUser().getProfileImageURL(),
								cacheDir, tempUrls, cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(m.getUser()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}

					if (imageLevel > 0) {
						BitmapUtil.addImgeUrl(m.getThumbnail_pic(), cacheDir,
								tempUrls, cacheImageUrls);
						if (m.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrl(m.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, tempUrls,
									cacheImageUrls);
						}
					} else {
						BitmapUtil.addImgeUrlFromCache(m.getThumbnail_pic(),
								cacheDir, cacheImageUrls);
						if (m.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrlFromCache(m.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, cacheImageUrls);
						}
					}

				}

				try {
					if (tempUrls != null) {
						// Downloads the queued URLs in order; an IOException ends the loop with
						// result 0, leaving the fetched comments in tempDataModel and later
						// entries without a bitmap.
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil
									.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					result = 0;
					Log.d("picture thread", e.getStackTrace().toString());
				}

			} catch (WeiboException e) {
				// A failed comment request returns 0 before any image work starts.
				result = 0;
				Log.d("picture thread", e.getStackTrace().toString());
			}

			return result;
		}
	}

	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

}
