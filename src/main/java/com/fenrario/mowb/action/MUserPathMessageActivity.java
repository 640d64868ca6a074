/*
 * Lists a user's path (footprint) messages using PathMessageActivity's list and paging. On a row
 * click it shows a quick-action bar whose choices open the map, the detail screen or the author's
 * profile. Its fetch task loads one page of the user's path timeline into tempDataModel and queues
 * the authors' avatars for download or cache loading. The base class's shared fields carry the
 * data between these parts: user, page, dataModel and the image lists.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.BitmapUtil;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.io.IOException;
import java.util.List;

import weibo4j.MPath;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;

/**
 * 足迹页
 */
public class MUserPathMessageActivity extends PathMessageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void handleMessageClick(View v, int position) {
		// The row's index in dataModel; the listener reads pos when an action is chosen.
		pos = position;
		// The bar is built on the first click and reused afterwards; the order of addQuickAction
		// sets positions 0 to 3, which the listener switches on.
		if (menuDialog == null) {
			menuDialog = new QuickActionBar(this);
			menuDialog.addQuickAction(new QuickAction(this,
					R.drawable.trip_detail, R.string.show_path));
			menuDialog.addQuickAction(new QuickAction(this,
					R.drawable.trip_delete, R.string.delete_path));
			menuDialog.addQuickAction(new QuickAction(this,
					R.drawable.tip_userinfo, R.string.user_info));
			menuDialog.addQuickAction(new QuickAction(this,
					R.drawable.menu_back_normal, R.string.imageviewer_back));

			menuDialog.setOnQuickActionClickListener(mActionListener);
		}

		menuDialog.show(v);
	}

	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {

			Intent intent;
			Bundle bundle;

			// Positions follow the order the actions were added. Position 3 (back) falls to
			// default, so it only dismisses the bar.
			switch (position) {
			case 0: // show path message
				intent = new Intent("mowb.action.MapActivity");

				bundle = new Bundle();
				bundle.putInt("type", 111);
				// pos is the index saved by handleMessageClick, so this is the row the user
				// tapped.
				bundle.putSerializable("path", dataModel.get(pos));

				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1: // show detail post in detail view
				intent = new Intent("mowb.action.DetailPostActivity");

				bundle = new Bundle();
				bundle.putSerializable("status", dataModel.get(pos));

				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2: // show userinfo in users view
				intent = new Intent("mowb.action.MUserInfoActivity");

				bundle = new Bundle();
				// Passes the path's author as the user extra, so MUserInfoActivity refreshes that
				// user by id.
				bundle.putSerializable("user", dataModel.get(pos).getUser());

				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}

			menuDialog.dismiss();
		}
	};

	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	protected class MyFetchDataTask extends PathMessageActivity.FetchDataTask {
		@Override
		protected Integer getData() {
			try {
				// The temporary lists are emptied so a page holds only its own paths and
				// downloads.
				tempDataModel.clear();
				tempUrls.clear();

				Post post = new Post("", "");

				// page selects which page of the timeline is requested.
				List<MPath> list = post.mgetUserPathTimeline("" + user.getId(),
						new Paging(page));

				for (MPath path : list) {
					tempDataModel.add(path);
				}

				// Reports halfway once the paths are in, before any avatar work starts.
				publishProgress(50);
				for (MPath path : list) {
					// Get User Icon
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(path.getUser()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(path.getUser()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}
				}
				try {
					if (tempUrls != null) {
						// Downloads run one after another, and the first IOException abandons the
						// whole page with result 0.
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
			// 1 signals a loaded page; a WeiboException from the timeline request returns 0
			// instead.
			return 1;
		}
	}
}
