/*
 * Shows one microblog user's profile and lets the viewer follow or unfollow, block or unblock,
 * message the user, or open their posts, favourites, follows and fans. onCreate reads the user or
 * a nickname from the intent extras and starts FetchDataTask. That task reloads the profile, block
 * state, following state and avatar off the UI thread, then fills the views through
 * updateUserinfo. Avatars are kept in the static imageModel map keyed by URL and are written to or
 * read from the disk cache in cacheDir. The follow and block buttons run AttentionTask and
 * BlockTask, which take their target from the user field.
 */
package com.fenrario.mowb.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboImage;

public class UserInfoActivity extends TitleActivity {
	/**
	 * Set from the intent extra and replaced by each successful fetch; it is null when the
	 * activity was opened with only a nickname, until the first fetch finds the user.
	 */
	private User user;
	private String cacheDir;
	private String nickname;
	/**
	 * Defaults to true when the extra is absent; it decides whether the bottom action bar is
	 * shown.
	 */
	private Boolean hasBottombar;
	/**
	 * Avatar images by URL, static so entries outlive this activity and are shared with other
	 * instances; filled in FetchDataTask.onPostExecute and read by updateUserinfo.
	 */
	public static Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userinfo);

		this.cacheDir = StaticInfo.cacheDir;
		Bundle bundle = this.getIntent().getExtras();
		this.user = (User) bundle.getSerializable("user");
		this.nickname = bundle.getString("nickname");
		this.hasBottombar = bundle.getBoolean("hasBottombar", true);

		// 初始化title bar
		initTitileBar(getString(R.string.menu_contact), false);

		// 装配各个标签
		addClickListeners();

		if (this.hasBottombar) {
			this.findViewById(R.id.tweet_bottom_bar).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.tweet_bottom_bar).setVisibility(View.GONE);
		}
		// Views are filled only when a fetch succeeds, so until then they keep the layout's
		// defaults.
		new FetchDataTask().execute();
	}

	private void addClickListeners() {
		this.findViewById(R.id.rlWeibo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.UserWeiboActivity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				// UserWeiboActivity is opened with type 3 here and with type 4 from llFav;
				// FansFollowsActivity gets type 1 from llAttention and type 2 from llFans.
				bundle.putInt("type", 3);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		this.findViewById(R.id.llAttention).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.FansFollowsActivity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		this.findViewById(R.id.llFans).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.FansFollowsActivity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		this.findViewById(R.id.llFav).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.UserWeiboActivity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				bundle.putInt("type", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		this.findViewById(R.id.tvRefresh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new FetchDataTask().execute();
			}
		});
		this.findViewById(R.id.tvComment).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Nothing to follow until a fetch has found the user.
				if (user == null) {
					return;
				}
				// 1 asks AttentionTask to follow and 2 to unfollow, chosen from the following flag
				// of the last fetch; the task leaves that flag alone, so the label and the next
				// press keep the old state until Refresh reloads the user.
				int oper = 1;
				if (user.isFollowing()) {
					oper = 2;
				}
				// The id goes in as the first parameter, but the task reads only params[1], the
				// operation, widened to long by the multiplication.
				new AttentionTask().execute(user.getId(), oper * 1l);
			}
		});
		this.findViewById(R.id.tvForward).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.SendMessageActivity");
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		this.findViewById(R.id.tvFavorite).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (user == null) {
					return;
				}
				// The confirmation text is a format string filled with the screen name; its
				// wording follows the block flag from the last fetch.
				String confirm_message = getString(R.string.question_of_adding_to_blacklist);
				if (user.isBlock()) {
					confirm_message = getString(R.string.question_of_removing_to_blacklist);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
				builder.setMessage(String.format(confirm_message, user.getScreenName())).setCancelable(false)
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The operation is worked out again when Yes is pressed: 1 makes
								// BlockTask create a block, 2 removes it.
								int oper = 1;
								if (user.isBlock()) {
									oper = 2;
								}
								new BlockTask().execute(user.getId(), oper * 1l);
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		this.findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.MoreOperationActivity");
				Bundle bundle = new Bundle();
				bundle.putString("id", "301");
				intent.putExtras(bundle);
				// Request code 301 is matched in onActivityResult; the "id" extra carries the same
				// value to MoreOperationActivity.
				startActivityForResult(intent, 301);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled child activity leaves this screen as it is.
		switch (resultCode) {
		case RESULT_OK:
			// For request 301 every choice falls through the empty switch; any other request code
			// that returns OK finishes this activity.
			int choice = data.getIntExtra("choice", -1);
			switch (requestCode) {
			case 301:
				switch (choice) {
				default:
				}
				break;
			default:
				this.finish();
			}
			break;
		}
	}

	/**
	 * Must run on the UI thread. The avatar is shown when its image is in imageModel. A gender
	 * other than "m" shows the female icon.
	 */
	public void updateUserinfo() {

		// 设置用户图像
		if (!TextUtils.isEmpty(this.user.getProfileImageURL()) && imageModel.get(this.user.getProfileImageURL()) != null) {
			((ImageView) findViewById(R.id.ItemUicon)).setImageBitmap(imageModel.get(this.user.getProfileImageURL()).bitmap);
		}
		// 用户名
		((TextView) findViewById(R.id.ItemUname)).setText(this.user.getScreenName());
		// 用户地点
		((TextView) findViewById(R.id.ItemProvince)).setText(this.user.getLocation());
		// 用户性别
		if (this.user.getGender().equals("m")) {
			((ImageView) findViewById(R.id.ItemGender)).setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.icon_male));
		} else {
			((ImageView) findViewById(R.id.ItemGender)).setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.icon_female));
		}
		// 用户描述
		((TextView) findViewById(R.id.ItemDescription)).setText(this.user.getDescription());
		// 微博计数
		((TextView) findViewById(R.id.tvWeibo_count)).setText("" + this.user.getStatusesCount());
		// 关注计数
		((TextView) findViewById(R.id.tvAttention_count)).setText("" + this.user.getFriendsCount());
		// 粉丝计数
		((TextView) findViewById(R.id.tvFans_count)).setText("" + this.user.getFollowersCount());
		// 收藏计数
		((TextView) findViewById(R.id.tvFav_Count)).setText("" + this.user.getFavouritesCount());
		// 是否已经添加关注
		if (user.isFollowing()) {
			((TextView) findViewById(R.id.tvComment)).setText(this.getString(R.string.user_delattention));
		} else {
			((TextView) findViewById(R.id.tvComment)).setText(this.getString(R.string.attention));
		}
	}

	/**
	 * 异步加载用户信息类
	 */
	protected class FetchDataTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Avatar URLs to download; after download each bitmap goes into imageModel and the disk
		 * cache.
		 */
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Avatar URLs that BitmapUtil.addImgeUrl put here are read back from the disk cache on the
		 * UI thread instead of downloaded.
		 */
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Images are stored before updateUserinfo runs so its imageModel lookup finds the new
			// avatar; entries without a bitmap are skipped. This also happens when the fetch
			// failed.
			for (Iterator<WeiboImage> iter = tempUrls.iterator(); iter.hasNext();) {
				WeiboImage img = iter.next();
				if (img.bitmap != null) {
					imageModel.put(img.url, img);
					MyCacheManager.saveCacheFile(cacheDir, img);
				}
			}
			WeiboImage imgt = null;
			for (Iterator<WeiboImage> iter = cacheImageUrls.iterator(); iter.hasNext();) {
				imgt = iter.next();
				WeiboImage loaded = MyCacheManager.loadCacheFile(cacheDir, imgt);
				imageModel.put(imgt.url, loaded);
			}

			// result is 0 when an exception other than an avatar IOException ended doInBackground;
			// the views then keep their previous contents.
			if (result != 0) {
				updateUserinfo();
			}
		}

		@Override
		protected Integer doInBackground(String... param) {
			try {
				Weibo weibo = StaticInfo.weibo;
				if (user != null) {
					// When the system property weibo4j.qq is "true", users are addressed by name,
					// otherwise by numeric id; every network call in this file makes the same
					// choice.
					if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
						user = weibo.showUserByNickname(URLEncoder.encode(user.getName()));
					} else {
						user = weibo.showUser(user.getId() + "");
					}
				} else {
					// Without a user object, the lookup goes by the nickname extra, URL-encoded
					// first.
					user = weibo.showUserByNickname(URLEncoder.encode(nickname));
				}
				// Block state is queried only in id mode; in name mode the flag keeps whatever the
				// returned user object carries.
				if (!Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
					if (user != null) {
						boolean isBlock = weibo.existsBlock(user.getId() + "");
						user.setBlock(isBlock);
					}
				}
				// 取用户的头像的URL
				BitmapUtil.addImgeUrl(user.getProfileImageURL(), cacheDir, tempUrls, cacheImageUrls);
				Log.d("Favorite", user.getId() + " : " + user.getName() + "  " + user.getCreatedAt());
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
					user.setFollowing(weibo.isFollowing(user.getName() + ""));
				} else {
					user.setFollowing(weibo.isFollowing(user.getId() + ""));
				}
				// 取用户头像
				try {
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap img = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = img;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e1) {
					// The profile is shown without the avatar.
					Log.d("picture thread", e1.getStackTrace().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
	}

	protected class BlockTask extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result != 0) {
				// Only a toast follows; user.isBlock is not updated, so the dialog wording keeps
				// the old state until Refresh.
				Toast.makeText(UserInfoActivity.this, getString(R.string.operation_success), 1000).show();
			} else {
				Toast.makeText(UserInfoActivity.this, getString(R.string.operation_fail), 1000).show();
			}
		}

		@Override
		protected Integer doInBackground(Long... params) {
			// params[1] is the operation: 1 creates a block and any other value removes it.
			// params[0] is not read; the user field supplies the target.
			Long operation = params[1];
			try {
				Weibo weibo = StaticInfo.weibo;
				String userId = user.getId() + "";
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
					userId = user.getName() + "";
				}
				if (operation == 1) {
					weibo.createBlock(userId);
				} else {
					weibo.destroyBlock(userId);
				}
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}

	protected class AttentionTask extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result != 0) {
				Toast.makeText(UserInfoActivity.this, getString(R.string.operation_success), 1000).show();
			} else {
				Toast.makeText(UserInfoActivity.this, getString(R.string.operation_fail), 1000).show();
			}
		}

		@Override
		protected Integer doInBackground(Long... params) {
			// Same scheme as BlockTask: 1 follows and any other value unfollows. The target comes
			// from the user field, by id or, in name mode, by name.
			Long operation = params[1];
			try {
				Weibo weibo = StaticInfo.weibo;
				String userId = user.getId() + "";
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
					userId = user.getName();
				}

				if (operation == 1) {
					weibo.createFriendship(userId);
				} else {
					weibo.destroyFriendship(userId);
				}
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}
}
