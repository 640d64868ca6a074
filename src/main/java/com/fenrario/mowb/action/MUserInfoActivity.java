/*
 * Shows one user's profile and the actions on it. onCreate takes a serialized user or a nickname
 * from the launching intent. FetchDataTask then reloads the user from the server in the background
 * and queues or downloads the avatar. Back on the UI thread it fills the shared imageModel and the
 * disk cache, then calls updateUserinfo to render the views. The buttons open the user's posts,
 * paths, a message screen or a more-operations screen, or run AttentionTask or BlockTask to
 * follow, unfollow, block or unblock. Those tasks flip the flags on the shared user field, so the
 * next tap does the reverse.
 */
package com.fenrario.mowb.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import weibo4j.MUser;
import weibo4j.Post;
import weibo4j.Weibo;
import weibo4j.WeiboImage;

/**
 * 用户详情界面
 */
public class MUserInfoActivity extends TitleActivity {

	/**
	 * Profile being shown; each successful fetch replaces it with the server copy, and the
	 * listeners that need it return early while it is null.
	 */
	private MUser user;

	/**
	 * Used to look the user up only when no user extra was passed.
	 */
	private String nickname;

	/**
	 * Static, so it is shared by every instance of this activity; keyed by image URL, and
	 * updateUserinfo reads the avatar bitmap from it.
	 */
	public static Map<String/* url */, WeiboImage> imageModel = new HashMap<String, WeiboImage>();

	private String cacheDir;

	/** Called when activity created */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.muserinfo);

		cacheDir = StaticInfo.cacheDir;

		Bundle bundle = getIntent().getExtras();

		// Either extra may be absent: FetchDataTask refreshes by this user's id if present,
		// otherwise it looks up the nickname.
		user = (MUser) bundle.getSerializable("user");

		// Also try get value via nickname
		nickname = bundle.getString("nickname");

		initTitileBar(getString(R.string.menu_contact), false);

		addClickListeners();

		// The first load starts only after the listeners are attached; tvRefresh reruns the same
		// task.
		new FetchDataTask().execute();
	}

	private void addClickListeners() {
		findViewById(R.id.llPost).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (user == null) {
							return;
						}
						Intent intent = new Intent(
								"mowb.action.MUserPostActivity");

						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						// Type 3 makes MUserPostActivity list the user's timeline instead of
						// favorites.
						bundle.putInt("type", 3);

						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		findViewById(R.id.llPath).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (user == null) {
							return;
						}
						Intent intent = new Intent(
								"mowb.action.MUserPathMessageActivity");

						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						bundle.putInt("type", 3);

						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		findViewById(R.id.tvRefresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new FetchDataTask().execute();
					}
				});

		findViewById(R.id.tvComment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing to act on until the fetch has found the user.
						if (user == null) {
							return;
						}
						// 1 asks AttentionTask to follow and 2 to unfollow; the cast is needed
						// because the task takes Long parameters.
						int oper = 1;
						if (user.isFollowing()) {
							oper = 2;
						}
						new AttentionTask().execute(user.getId(), (long) oper);
					}
				});

		findViewById(R.id.tvForward).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.SendMessageActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		findViewById(R.id.tvFavorite).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (user == null) {
							return;
						}
						// The question is chosen from the current block state, and String.format
						// puts the user's name into it.
						String msgPattern = user.isBlock() ? MUserInfoActivity.this
								.getString(R.string.question_of_removing_to_blacklist)
								: MUserInfoActivity.this
										.getString(R.string.question_of_adding_to_blacklist);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MUserInfoActivity.this);
						builder.setMessage(
								String.format(msgPattern, user.getName()))
								.setCancelable(false)
								.setPositiveButton(
										MUserInfoActivity.this
												.getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The block state is read again when Yes is pressed,
												// so the operation matches the state at confirm
												// time.
												int oper = 1;
												if (user.isBlock()) {
													oper = 2;
												}
												new BlockTask().execute(
														user.getId(),
														(long) oper);
											}
										})
								.setNegativeButton(
										MUserInfoActivity.this
												.getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				});

		findViewById(R.id.tvMore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.MoreOperationActivity");

						Bundle bundle = new Bundle();
						// The "301" id and request code 301 pair with the case handled in
						// onActivityResult.
						bundle.putString("id", "301");
						intent.putExtras(bundle);

						startActivityForResult(intent, 301);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on. Request 301 ignores its choice for now, and any other
		// request code closes this screen.
		switch (resultCode) {

		case RESULT_OK:
			int choice = data.getIntExtra("choice", -1);
			switch (requestCode) {
			case 301: // more operations
				switch (choice) {
				default:
					break;
				}
				break;
			default:
				finish();
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Must run on the UI thread after imageModel holds an entry for the avatar URL, which is why
	 * it is only called from onPostExecute. A gender of "m" shows the male icon and any other
	 * value shows the female one.
	 */
	public void updateUserinfo() {
		((ImageView) findViewById(R.id.ItemUicon)).setImageBitmap(imageModel
				.get(user.getProfileImageURL()).bitmap);

		((TextView) findViewById(R.id.ItemUname)).setText(user.getName());
		((TextView) findViewById(R.id.ItemProvince)).setText(user.getLocation());
		if (user.getGender().equals("m")) {
			((ImageView) findViewById(R.id.ItemGender))
					.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_male));
		} else {
			((ImageView) findViewById(R.id.ItemGender))
					.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_female));
		}

		((TextView) findViewById(R.id.ItemDescription)).setText(user
				.getDescription());
	}

	/**
	 * Avatars that BitmapUtil.addImgeUrl places in tempUrls are downloaded in doInBackground,
	 * while those in cacheImageUrls are read from cacheDir in onPostExecute.
	 */
	protected class FetchDataTask extends AsyncTask<String, Integer, Integer> {
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// save image bitmap to cache
			for (WeiboImage image : tempUrls) {
				if (image.bitmap != null) {
					imageModel.put(image.url, image);
					MyCacheManager.saveCacheFile(cacheDir, image);
				}
			}

			// read image bitmap and wrap into WeiboImage
			for (WeiboImage image : cacheImageUrls) {
				WeiboImage cached = MyCacheManager.loadCacheFile(cacheDir,
						image);

				imageModel.put(image.url, cached);
			}

			// A result of 0 means the fetch failed, so the views keep what they showed before.
			if (result != 0) {
				updateUserinfo();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Post post = new Post("", "");
				if (user != null) {
					// A known user is refreshed by id; otherwise the nickname is URL-encoded and
					// used for the lookup.
					user = post.mshowUser("" + user.getId());
				} else {
					user = post.mshowUserByNickname(URLEncoder.encode(nickname));
				}

				BitmapUtil.addImgeUrl(user.getProfileImageURL(), cacheDir,
						tempUrls, cacheImageUrls);

				Log.d("Favorite", user.getId() + " : " + user.getName() + "  "
						+ user.getCreatedAt());
				try {
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					// A failed download counts as a failed fetch even though user has already been
					// replaced.
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure, including a failed lookup, also reports 0.
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Reports the outcome of a follow or unfollow as a toast; 1 means success and 0 means failure.
	 */
	protected class AttentionTask extends AsyncTask<Long, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				Toast.makeText(
						MUserInfoActivity.this,
						MUserInfoActivity.this
								.getString(R.string.operation_success), 1000)
						.show();
			} else {
				Toast.makeText(
						MUserInfoActivity.this,
						MUserInfoActivity.this
								.getString(R.string.operation_fail), 1000)
						.show();
			}
		}

		@Override
		protected Integer doInBackground(Long... params) {
			// params[0] is the user id and params[1] the operation: 1 creates the friendship and
			// any other value destroys it.
			Long id = params[0];
			Long operation = params[1];
			try {
				Weibo weibo = StaticInfo.weibo;
				if (operation == 1) {
					weibo.createFriendship("" + id);
				} else {
					weibo.destroyFriendship("" + id);
				}
				// The next tap undoes what this one did.
				user.setFollowing(operation == 1);
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Same flow as AttentionTask, but applied to the block list.
	 */
	protected class BlockTask extends AsyncTask<Long, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				Toast.makeText(
						MUserInfoActivity.this,
						MUserInfoActivity.this
								.getString(R.string.operation_success), 1000)
						.show();
			} else {
				Toast.makeText(
						MUserInfoActivity.this,
						MUserInfoActivity.this
								.getString(R.string.operation_fail), 1000)
						.show();
			}
		}

		@Override
		protected Integer doInBackground(Long... params) {
			Long id = params[0];
			Long operation = params[1];
			try {
				Weibo weibo = StaticInfo.weibo;
				if (operation == 1) {
					weibo.createBlock("" + id);
				} else {
					weibo.destroyBlock("" + id);
				}
				// Only reached when the server call returned normally; on an exception the block
				// flag stays unchanged.
				user.setBlock(operation == 1);
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
	}
}
