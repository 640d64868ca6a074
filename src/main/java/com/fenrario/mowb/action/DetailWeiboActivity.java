/*
 * Shows one weibo status passed in the launching intent's "status" extra, with its author, text,
 * optional retweet, pictures and forward and comment counts. From this screen the user can
 * comment, forward, favourite, share, message the author or delete the status. onCreate fills the
 * views from the status at once, then FetchDataTask fetches the counts and pictures in the
 * background and fills the remaining views when it finishes. Pictures pass through the static
 * imageModel map, keyed by URL, and the cache directory from StaticInfo. FavoriteTask and
 * DeleteTask call the service and report success with a toast, each guarded by its own flag.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;
import com.fenrario.mowb.util.TextViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Count;
import weibo4j.Status;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.WeiboImage;

public class DetailWeiboActivity extends TitleActivity {
	public static List<Status> dataModel = new ArrayList<Status>();
	/**
	 * Static cache of loaded pictures keyed by URL, shared by every instance of this activity;
	 * entries are added in FetchDataTask.onPostExecute and never removed here.
	 */
	public static Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	public static long since_id = -1;
	public static long last_id = -1;
	private int imageLevel = 0;

	/**
	 * Set by FetchDataTask.doInBackground and cleared in its onPostExecute; while it is set,
	 * another fetch, for example from the refresh button, returns 0 without fetching or updating
	 * views.
	 */
	private boolean isFetctData = false;
	private String cacheDir;
	/**
	 * Cleared while a FavoriteTask runs and set again when it finishes, so a request started in
	 * that window returns 0.
	 */
	private boolean canFavorite = true;
	/**
	 * Same guard as canFavorite, for DeleteTask.
	 */
	private boolean canDelete = true;

	private Status status;
	/**
	 * First entry from the counts request; while it is null the forward and comment labels keep
	 * their layout text.
	 */
	private Count count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailweibo);
		cacheDir = StaticInfo.cacheDir;
		// The launching intent must carry a serializable Status under "status"; without extras
		// getExtras() returns null and this line throws.
		status = (Status) getIntent().getExtras().getSerializable("status");
		// initView runs before the fetch starts because FetchDataTask reads the rendered ItemText
		// and ItemRetweetText spans to find emotion image URLs.
		initView();
		initTitileBar(getString(R.string.weibo_detail), false);
		addClickListeners();
		// The preference is stored as a string and parsed here; values below 1, such as "0", are
		// raised to 1, and a non-numeric value makes parseInt throw.
		imageLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_image_size", "1"));
		if (imageLevel < 1) {
			imageLevel = 1;
		}

		// The id is passed as a string because FetchDataTask takes String parameters and sends it
		// to getCounts.
		new FetchDataTask().execute(status.getId() + "");
	}

	private void addClickListeners() {
		findViewById(R.id.tvRefresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refresh reruns the whole fetch; while an earlier fetch is still marked
						// running, the new one returns 0 and changes nothing.
						new FetchDataTask().execute(status.getId() + "");
					}
				});

		findViewById(R.id.tvComment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.CommentActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("status", status);
						// readonly false opens the comment screen for writing, unlike ItemComment
						// in initView, which passes true.
						bundle.putBoolean("readonly", false);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		findViewById(R.id.tvForward).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.ForwardActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("status", status);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		findViewById(R.id.tvFavorite).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Operation 1 adds the status to favourites; choice 5 from the More menu
						// passes 2 to remove it.
						new FavoriteTask().execute(status.getId(), 1L);
					}
				});

		findViewById(R.id.tvMore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.MoreOperationActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("status", status);
						bundle.putString("id", "301");
						intent.putExtras(bundle);
						// Request code 301 is what onActivityResult checks to route the returned
						// choice.
						startActivityForResult(intent, 301);

					}
				});

		((RelativeLayout) findViewById(R.id.user_profile))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.UserInfoActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", status.getUser());

						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on. data must then be non-null, and its "choice" extra picks the
		// action; a missing extra gives -1, which matches no case.
		switch (resultCode) {
		case Activity.RESULT_OK:
			int choice = data.getIntExtra("choice", -1);
			switch (requestCode) {
			// Results of the More menu; any other request code with RESULT_OK finishes this
			// activity.
			case 301:
				switch (choice) {
				case 1:
					Intent intent = new Intent(Intent.ACTION_VIEW);

					// Shares by SMS: the body is the text alone when there is no original picture,
					// otherwise the text, a space and the picture URL; for example, text "Hi" with
					// an empty picture gives "Hi".
					if (TextUtils.isEmpty(status.getOriginal_pic()))
						intent.putExtra("sms_body", status.getText());
					else
						intent.putExtra("sms_body", status.getText() + " "
								+ status.getOriginal_pic());

					intent.setType("vnd.android-dir/mms-sms");

					startActivity(Intent
							.createChooser(intent, getString(R.string.share)));

					break;
				case 2:
					// The activity stays open after the delete request; DeleteTask only shows a
					// toast on success.
					new DeleteTask().execute(status.getId());

					break;
				case 4:
					intent = new Intent("mowb.action.SendMessageActivity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", status.getUser());

					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 5:
					new FavoriteTask().execute(status.getId(), 2L);
					break;
				case 6:

					intent = new Intent(Intent.ACTION_VIEW);
					// Shares the retweeted status when there is one and falls back to this status
					// otherwise, using the same text-plus-picture rule as choice 1.
					if (status.getRetweetDetails() != null) {
						if (TextUtils.isEmpty(status.getRetweetDetails()
								.getOriginal_pic())) {
							intent.putExtra("sms_body", status
									.getRetweetDetails().getText());
						} else {
							intent.putExtra("sms_body", status
									.getRetweetDetails().getText()
									+ " "
									+ status.getRetweetDetails()
											.getOriginal_pic());
						}
					} else {
						if (TextUtils.isEmpty(status.getOriginal_pic())) {
							intent.putExtra("sms_body", status.getText());
						} else {
							intent.putExtra("sms_body", status.getText() + " "
									+ status.getOriginal_pic());
						}
					}

					intent.setType("vnd.android-dir/mms-sms");

					startActivity(Intent
							.createChooser(intent, getString(R.string.share)));

					break;
				case 7:
					intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.weibo_share));
					// The retweeted text is appended with no separator, so "A" and "B" become
					// "AB".
					String msg = status.getText();
					if (status.getRetweetDetails() != null) {
						msg = msg + status.getRetweetDetails().getText();
					}
					intent.putExtra(Intent.EXTRA_TEXT, msg);
					intent.setType("application/octet-stream");

					startActivity(Intent
							.createChooser(intent, getString(R.string.share)));
					break;
				}
				break;
			default:

				finish();
				break;
			}
		}
	}

	/**
	 * Fills the header and text views from status without network access; pictures and counts are
	 * filled later by FetchDataTask.
	 */
	private void initView() {

		((TextView) findViewById(R.id.ItemUname)).setText(status.getUser()
				.getScreenName());
		((TextView) findViewById(R.id.ItemCreatedDate))
				.setText(String.format(
						getString(R.string.create_date),
						android.text.format.DateFormat.format("MM-dd kk:mm",
								status.getCreatedAt())));
		((TextView) findViewById(R.id.ItemProvince)).setText(status.getUser()
				.getLocation());

		// A value of -1 marks a missing coordinate, and the location is appended as plain text
		// only when both are set. Joining fromHtml's result with strings keeps only its
		// characters; BufferType.SPANNABLE is still needed because the text is cast to Spannable
		// below.
		if (status.getLatitude() != -1 && status.getLongitude() != -1) {
			((TextView) findViewById(R.id.ItemText)).setText(Html.fromHtml(status.getText())
					+ "\n" + getString(R.string.display_map) + " geo:"
					+ status.getLatitude() + "," + status.getLongitude(),
					TextView.BufferType.SPANNABLE);

		} else {
			((TextView) findViewById(R.id.ItemText)).setText(
					Html.fromHtml(status.getText()), TextView.BufferType.SPANNABLE);
		}

		((TextView) findViewById(R.id.ItemText))
				.setMovementMethod(LinkMovementMethod.getInstance());
		// Works on the Spannable held by the view, so the spans it adds show without another
		// setText; the LinkMovementMethod set above lets clickable spans respond to taps.
		TextViewUtil.highlightContentClickable(this, (Spannable) ((TextView) findViewById(R.id.ItemText))
				.getText());
		if (status.getThumbnail_pic() != null) {
		}

		// INVISIBLE hides the badge but keeps its space in the layout.
		if (status.getUser().isVerified()) {
			findViewById(R.id.ItemVerify).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ItemVerify).setVisibility(View.INVISIBLE);
		}
		if (status.getThumbnail_pic() != null
				&& status.getThumbnail_pic().equals("")) {
		}
		// The retweet block is shown only for a retweet and is otherwise removed with GONE, which
		// frees its space; its text starts with "@" and the original author's name on its own
		// line, then follows the same geo rule as the main text.
		if (status.getRetweetDetails() != null) {
			((LinearLayout) findViewById(R.id.ItemReteet))
					.setVisibility(View.VISIBLE);
			if (status.getRetweetDetails().getLatitude() != -1
					&& status.getRetweetDetails().getLongitude() != -1) {
				((TextView) findViewById(R.id.ItemRetweetText))
						.setText("@"
								+ status.getRetweetDetails().getUser().getName()
								+ "\n"
								+ Html.fromHtml(status.getRetweetDetails()
										.getText())
								+ "\n"
								+ getString(R.string.display_map)
								+ " geo:"
								+ status.getRetweetDetails().getLatitude()
								+ ","
								+ status.getRetweetDetails().getLongitude(),
								TextView.BufferType.SPANNABLE);

			} else {
				((TextView) findViewById(R.id.ItemRetweetText))
						.setText("@"
								+ status.getRetweetDetails().getUser().getName()
								+ "\n"
								+ Html.fromHtml(status.getRetweetDetails()
										.getText()),
								TextView.BufferType.SPANNABLE);
			}
			((TextView) findViewById(R.id.ItemRetweetText))
					.setMovementMethod(LinkMovementMethod.getInstance());
			TextViewUtil.highlightContentClickable(this, (Spannable) ((TextView) findViewById(R.id.ItemRetweetText))
							.getText());
		} else {
			((LinearLayout) findViewById(R.id.ItemReteet))
					.setVisibility(View.GONE);
		}

		// These two labels open read-only lists of comments and forwards; FetchDataTask later
		// rewrites their text to add the counts.
		findViewById(R.id.ItemComment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.CommentWeiboActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("status", status);
						bundle.putBoolean("readonly", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		findViewById(R.id.ItemForward).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								"mowb.action.ForwardWeiboActivity");
						Bundle bundle = new Bundle();
						bundle.putSerializable("status", status);
						bundle.putBoolean("readonly", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	/**
	 * Background fetch of the counts and pictures for status: doInBackground gathers URLs and
	 * downloads, and onPostExecute stores, caches and displays the results on the UI thread. The
	 * result is 1 on success and 0 when skipped or on failure.
	 */
	protected class FetchDataTask extends AsyncTask<String, Integer, Integer> {
		private String statusid;
		private List<weibo4j.Status> tempDataModel = new ArrayList<weibo4j.Status>();
		/**
		 * Pictures not yet cached; doInBackground downloads each bitmap into its entry, and
		 * onPostExecute stores and saves those that loaded.
		 */
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Pictures already in the cache directory; onPostExecute loads them from there instead of
		 * the network.
		 */
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// With 0 nothing is displayed and only the running flag is cleared below.
			if (result != 0) {

				if (tempDataModel.size() > 0) {
					if (since_id < 0) {
						since_id = tempDataModel.get(0).getId();
					}
					last_id = tempDataModel.get(tempDataModel.size() - 1)
							.getId();
				}

				// Only downloads that produced a bitmap are stored and written to the cache, so a
				// failed download leaves no entry.
				for (WeiboImage weiboImage : tempUrls) {
					if (weiboImage.bitmap != null) {
						imageModel.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				// Each cached entry is put as loadCacheFile returns it, replacing any earlier
				// entry for that URL.
				for (WeiboImage weiboImage : cacheImageUrls) {
					WeiboImage img = MyCacheManager.loadCacheFile(cacheDir,
							weiboImage);
					imageModel.put(weiboImage.url, img);
				}

				dataModel.addAll(tempDataModel);
				// Labels become, for example, "Forward[3]" and "Comment[12]" with the localized
				// words.
				if (count != null) {
					((TextView) findViewById(R.id.ItemForward)).setText(getString(R.string.forward)
							+ "["
							+ count.getRt()
							+ "]");
					((TextView) findViewById(R.id.ItemComment))
					.setText(getString(R.string.comment) + "["
							+ count.getComments() + "]");
					
				}

				// A picture that did not download has no entry in imageModel and is skipped.
				if (imageModel.get(status.getUser().getProfileImageURL()) != null) {
					((ImageView) findViewById(R.id.ItemUicon))
							.setImageBitmap(imageModel.get(
									status.getUser().getProfileImageURL()).bitmap);
				}

				// A thumbnail is shown only when its URL is non-empty and it loaded; tapping it opens
				// the original picture.
				if (status.getThumbnail_pic() != null
						&& !status.getThumbnail_pic().equals("")
						&& imageModel.get(status.getThumbnail_pic()) != null) {
					((ImageView) findViewById(R.id.ItemThumbnail))
							.setImageBitmap(imageModel.get(
									status.getThumbnail_pic()).bitmap);
					// The handler gets the original picture URL, not the thumbnail's, so a tap
					// downloads the full-size image.
					addPictureClickHandle((ImageView) findViewById(R.id.ItemThumbnail), status.getOriginal_pic());
				}

				if (status.getRetweetDetails() != null
						&& status.getRetweetDetails().getThumbnail_pic() != null
						&& !status.getRetweetDetails().getThumbnail_pic()
								.equals("")
						&& imageModel.get(status.getRetweetDetails().getThumbnail_pic()) != null) {
					((ImageView) findViewById(R.id.ItemReThumbnail))
							.setImageBitmap(imageModel.get(
									status.getRetweetDetails()
											.getThumbnail_pic()).bitmap);
					addPictureClickHandle((ImageView) findViewById(R.id.ItemReThumbnail), status.getRetweetDetails().getOriginal_pic());
				}

				// Runs after imageModel has been filled with the emotion pictures collected in
				// doInBackground; the retweet view is passed even when it is hidden.
				TextViewUtil.updateContentEmotions(DetailWeiboActivity.this, (Spannable) ((TextView) findViewById(R.id.ItemText)).getText());
				TextViewUtil.updateContentEmotions(DetailWeiboActivity.this,(Spannable) ((TextView) findViewById(R.id.ItemRetweetText)).getText());
			}
			// Reset after every result, including 0, so refresh works again after a failure.
			isFetctData = false;
		}
		
		
		


		/**
		 * Each tap starts a new thread that downloads url again and saves it to the cache before
		 * opening it.
		 */
		private void addPictureClickHandle(final ImageView imageview, final String url) {
			imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(
							DetailWeiboActivity.this,
							getString(R.string.download_picture) + "...",
							1000).show();
					
					// Download the full picture, cache it and open it in an image viewer
					new Thread() {
						public void run() {
							try {
								
								// Runs off the UI thread, and startActivity below is called from
								// this thread too.
								Bitmap bitmap =BitmapUtil.getBitmap(url);
								// A picture the host did not give has nothing to save or open.
								if (bitmap == null)
									return;
								WeiboImage weiboImage = new WeiboImage(url);
								weiboImage.bitmap = bitmap;
								String fname = MyCacheManager.saveCacheFile(
										cacheDir, weiboImage);
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(
										fname)), "image/*");
								startActivity(intent);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {

			// A task that finds a fetch running returns 0 at once, and its onPostExecute still
			// clears the flag.
			if (isFetctData)
				return 0;
			isFetctData = true;
			statusid = params[0];
			try {
				tempDataModel.clear();
				tempUrls.clear();

				Weibo weibo = StaticInfo.weibo;

				// Profile icon, thumbnail and retweet thumbnail URLs are sorted by
				// BitmapUtil.addImgeUrl, against cacheDir, into tempUrls or cacheImageUrls.
				BitmapUtil.addImgeUrl(status.getUser().getProfileImageURL(),
						cacheDir, tempUrls, cacheImageUrls);
				BitmapUtil.addImgeUrl(status.getThumbnail_pic(), cacheDir,
						tempUrls, cacheImageUrls);
				if (status.getRetweetDetails() != null) {
					BitmapUtil.addImgeUrl(status.getRetweetDetails()
							.getThumbnail_pic(), cacheDir, tempUrls,
							cacheImageUrls);
				}
				
				// Emotion image URLs come from the spans initView already set on the text views;
				// the retweet view is read as well, even when it is hidden.
				List<String> urls = TextViewUtil.getContentEmotions((Spannable) ((TextView) findViewById(R.id.ItemText)).getText());
				for (String url : urls) {
					BitmapUtil.addImgeUrl(url, cacheDir,
							tempUrls, cacheImageUrls);
				}
				
				urls = TextViewUtil.getContentEmotions((Spannable) ((TextView) findViewById(R.id.ItemRetweetText)).getText());
				for (String url : urls) {
					BitmapUtil.addImgeUrl(url, cacheDir,
							tempUrls, cacheImageUrls);
				}
				
				// Only the first Count is used; a null or empty list leaves count as it was.
				List<Count> counts = weibo.getCounts(statusid);
				if (counts != null && counts.size() > 0) {
					count = counts.get(0);
				}

				// Any IOException stops the remaining downloads and returns 0, so nothing from
				// this fetch is shown, not even pictures downloaded before the error.
				try {
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil
									.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 0;
				}
			} catch (WeiboException e) {
				// A WeiboException also ends the fetch with 0.
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}

			return 1;
		}
	}

	/**
	 * Adds or removes a favourite: params are the status id and an operation code, and a toast is
	 * shown only when the service call completes.
	 */
	protected class FavoriteTask extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				Toast.makeText(DetailWeiboActivity.this,
						getString(R.string.succeed_in_sending_report_info),
						Toast.LENGTH_LONG).show();
			}
			canFavorite = true;
		}

		@Override
		protected Integer doInBackground(Long... params) {
			if (canFavorite) {
				canFavorite = false;
				Long id = params[0];
				Long operation = params[1];

				try {
					Weibo weibo = StaticInfo.weibo;
					// operation 1 adds the favourite, any other value removes it
					if (operation == 1) {
						weibo4j.Status status = weibo.createFavorite(id);
						Log.d("Favorite",
								status.getId() + " : " + id + "  "
										+ status.getCreatedAt());
					} else {
						weibo4j.Status status = weibo.destroyFavorite(id);
						Log.d("Favorite",
								status.getId() + " : " + id + "  "
										+ status.getCreatedAt());
					}

				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				return 0;
			}

			return 1;
		}
	}

	/**
	 * Deletes the status by id through the service; like FavoriteTask, it has its own guard flag
	 * and reports success only with a toast.
	 */
	protected class DeleteTask extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				Toast.makeText(DetailWeiboActivity.this,
						getString(R.string.succeed_in_sending_report_info),
						Toast.LENGTH_LONG).show();
			}
			canDelete = true;
		}

		@Override
		protected Integer doInBackground(Long... params) {
			if (canDelete) {
				canDelete = false;
				Long id = params[0];
				weibo4j.Status status = null;
				try {
					Weibo weibo = StaticInfo.weibo;
					status = weibo.destroyStatus(id);
					Log.d("Favorite",
							status.getId() + " : " + id + "  "
									+ status.getCreatedAt());
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				return 0;
			}

			return 1;
		}
	}

}
