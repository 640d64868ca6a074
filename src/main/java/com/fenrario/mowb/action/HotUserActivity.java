/*
 * Lists recommended users of a chosen category, built on UserActivity, with a title-bar menu for
 * switching the category. The menu is a grid of quick actions built on the first tap. Choosing a
 * different entry stores a new category string in type and calls refreshData. The task's getData
 * then requests hot users for type.
 */
package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

import java.io.IOException;
import java.util.List;

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class HotUserActivity extends UserActivity {
	@Override
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	/**
	 * Null until the menu button is first tapped; after that it is kept and reused for later taps.
	 */
	private QuickActionGrid menuDialog;

	/**
	 * Starts equal to the string for menu entry 0, so choosing that first entry at start changes
	 * nothing and triggers no refresh.
	 */
	private String type = "default";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitileBar(getString(R.string.link_recommend), true);
	}

	/**
	 * Overrides the inherited hook to make the title bar's menu button visible and attach the
	 * category menu to it.
	 */
	@Override
	protected void initPopMenu() {
		ImageButton popButton = (ImageButton) findViewById(R.id.title_bar_menu_button);
		popButton.setVisibility(View.VISIBLE);
		popButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuDialog == null) {
					menuDialog = new QuickActionGrid(HotUserActivity.this);
					// The order of these actions fixes the positions that mActionListener maps to
					// category strings, so adding or moving one here means changing its cases too;
					// the last entry, back, is position 12.
					menuDialog
							.addQuickAction(new QuickAction(
									HotUserActivity.this,
									R.drawable.menu_usertype_normal,
									R.string.user_hot));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_ent));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal,
							R.string.user_hk_famous));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_model));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_cooking));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_sports));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_busness));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_it));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_singer));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_writer));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_compere));
					menuDialog.addQuickAction(new QuickAction(
							HotUserActivity.this,
							R.drawable.menu_usertype_normal, R.string.user_media));
					menuDialog
							.addQuickAction(new QuickAction(
									HotUserActivity.this,
									R.drawable.menu_back_normal,
									R.string.imageviewer_back));
					menuDialog
							.setOnQuickActionClickListener(mActionListener);
				}
				menuDialog.show(v);
			}
		});
	}

	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Starts as the current type, so the back entry (position 12) and any unmapped
			// position keep it and skip the refresh. Labels and strings differ in places: position
			// 6, labelled user_busness, selects "finance".
			String selType = type;
			switch (position) {
			case 0:
				selType = "default";
				break;
			case 1:
				selType = "ent";
				break;
			case 2:
				selType = "hk_famous";
				break;
			case 3:
				selType = "model";
				break;
			case 4:
				selType = "cooking";
				break;
			case 5:
				selType = "sport";
				break;
			case 6:
				selType = "finance";
				break;
			case 7:
				selType = "tech";
				break;
			case 8:
				selType = "singer";
				break;
			case 9:
				selType = "writer";
				break;
			case 10:
				selType = "moderator";
				break;
			case 11:
				selType = "medium";
				break;
			default:
				break;
			}
			// refreshData runs only on a real change, so picking the current category again does
			// nothing.
			if (!selType.equals(type)) {
				type = selType;
				refreshData();
			}
		}
	};

	protected class MyFetchDataTask extends FetchDataTask {
		@Override
		protected Integer getData() {
			try {
				tempDataModel.clear();
				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;
				// A blocking request for the users of the current type; the list is published at
				// 50 before any avatar is fetched.
				List<User> users = weibo.getHotUsers(type);
				for (User u : users) {
					tempDataModel.add(u);
				}

				publishProgress(50);

				for (User user : users) {
					// Avatars are queued for download only when potraitLevel is above 0; at 0 or
					// below, no avatar URL is queued and no cache lookup is made.
					if (potraitLevel > 0) {
						if (potraitLevel > 0)
							BitmapUtil.addImgeUrl(user.getProfileImageURL(),
									cacheDir, tempUrls, cacheImageUrls);
						else
							BitmapUtil.addImgeUrlFromCache(
									user.getProfileImageURL(), cacheDir,
									cacheImageUrls);
					}
				}

				try {
					// load pictures
					Bitmap map;
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							map = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = map;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					// Unlike the topic timeline task, a failed download here ends the task with 0
					// and skips the remaining avatars.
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
