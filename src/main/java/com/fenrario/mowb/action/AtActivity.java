/*
 * Fetches a page of mentions in a background task. The statuses go into tempDataModel and progress
 * 50 is reported. The image URLs they carry are then sorted into download and cache lists, and the
 * missing ones are downloaded. The result, 1 or 0, tells the base class whether the fetch worked.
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
import weibo4j.WeiboException;

/**
 * The statuses that mention the signed-in user (the "at" tab of MainTabActivity), paged like the
 * other StatusActivity timelines.
 */
public class AtActivity extends StatusActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar(getString(R.string.main_at), true);
	}

	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	protected class MyFetchDataTask extends FetchDataTask {

		@Override
		protected Integer getData() {
			try {
				// Both lists are emptied first so nothing from an earlier fetch mixes into this
				// page.
				tempDataModel.clear();
				tempUrls.clear();
				List<weibo4j.Status> statuses;
				// A negative last_id means no anchor is known yet, so only the page number is
				// sent.
				if (last_id < 0)
					statuses = StaticInfo.weibo.getMentions(new Paging(page));
				else
					statuses = StaticInfo.weibo.getMentions(new Paging(last_id, page));
				tempDataModel.addAll(statuses);
				publishProgress(50);
				for (weibo4j.Status status : statuses) {
					// With portraits off, an avatar is shown only when its file is already cached,
					// and nothing is downloaded for it.
					if (potraitLevel > 0)
						BitmapUtil.addImgeUrl(status.getUser().getProfileImageURL(), cacheDir, tempUrls, cacheImageUrls);
					else
						BitmapUtil.addImgeUrlFromCache(status.getUser().getProfileImageURL(), cacheDir, cacheImageUrls);
					if (imageLevel > 0) {
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(), cacheDir, tempUrls, cacheImageUrls);
						// A retweet's own thumbnail is collected too; addImgeUrl skips URLs
						// already queued, so a shared picture downloads once.
						if (status.getRetweetDetails() != null)
							BitmapUtil.addImgeUrl(status.getRetweetDetails().getThumbnail_pic(), cacheDir, tempUrls,
									cacheImageUrls);
					}
				}
				for (int i = 0; i < tempUrls.size(); i++) {
					// getBitmap gives null on a non-200 reply, which leaves that image's bitmap
					// null instead of failing the page.
					Bitmap bm = BitmapUtil.getBitmap(tempUrls.get(i).url);
					tempUrls.get(i).bitmap = bm;
				}
			} catch (WeiboException e) {
				Log.d("AtActivity", "mentions", e);
				return 0;
			} catch (IOException e) {
				Log.d("AtActivity", "pictures", e);
				return 0;
			}
			return 1;
		}
	}
}
