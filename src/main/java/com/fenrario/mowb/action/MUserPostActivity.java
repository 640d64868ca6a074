/*
 * Lists either a user's own posts or that user's favorites through PostActivity's paging and image
 * loading. The user and the list type come from the intent, or else from StaticInfo. Its fetch
 * task loads one page of posts and queues each post's avatar, its thumbnail and any retweet
 * thumbnail, either for download or for cache loading. The choice depends on the base class's
 * potraitLevel and imageLevel settings.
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

import weibo4j.MPost;
import weibo4j.MUser;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;

/**
 * 用户发帖页
 */
public class MUserPostActivity extends PostActivity {

	// Selected user
	private MUser user;
	// 3: user timeline, otherwise favorites
	private int type = 3;

	/** Called when activity created */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// user and type are set before super.onCreate runs.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user = (MUser) bundle.getSerializable("user");

			// A missing type defaults to 3, the user timeline.
			type = bundle.getInt("type", 3);
		} else {
			// With no extras at all, the shown list belongs to StaticInfo.muser.
			user = StaticInfo.muser;
		}
		super.onCreate(savedInstanceState);

		initTitileBar(getString(R.string.bdmap_topic), true);
	}

	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	protected class MyFetchDataTask extends PostActivity.FetchDataTask {
		@Override
		protected Integer getData() {
			try {
				tempDataModel.clear();
				tempUrls.clear();

				Post post = new Post("", "");

				List<MPost> list;
				// The timeline is requested with a Paging object, while favorites take the raw
				// page number.
				if (type == 3) {
					list = post.mgetUserTimeline("" + user.getUid(),
							new Paging(page));
				} else {
					list = post.mgetFavorites("" + user.getUid(), page);
				}

				for (MPost status : list) {
					tempDataModel.add(status);
				}

				publishProgress(50);
				for (MPost status : list) {
					// Get User Icon
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(status.getUser()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(status.getUser()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}

					// imageLevel gates post thumbnails the same way.
					if (imageLevel > 0) {
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(),
								cacheDir, tempUrls, cacheImageUrls);
						// A retweet's thumbnail is queued along with the post's own.
						if (status.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrl(status.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, tempUrls,
									cacheImageUrls);
						}
					} else {
						BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(),
								cacheDir, cacheImageUrls);
						if (status.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, cacheImageUrls);
						}
					}
				}
				try {
					if (tempUrls != null) {
						// Downloads run one by one, and any IOException fails the whole page with
						// 0.
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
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
			return 1;
		}
	}
}
