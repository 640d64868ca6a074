/*
 * Lets the user compose a status, add topic markers, mentions, emoticons, a location and one
 * picture, and post it through the shared Weibo client in StaticInfo. onCreate wires each toolbar
 * button. The picture and mention buttons start other activities, and onActivityResult puts their
 * results into mContent, the preview or the text. Send copies the text into message and runs the
 * task from getPostWeiboTask, whose postData MyPostWeiboTask overrides to split and post the text
 * off the UI thread. The isEmpty flag, shared by onSendClick and the task, lets only one post run
 * at a time, and the static draft keeps unsent text across instances of the activity.
 */
package com.fenrario.mowb.action;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;
import com.fenrario.mowb.util.FileUtil;
import com.fenrario.mowb.util.GPSUtil;
import com.fenrario.mowb.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import weibo4j.Emotion;
import weibo4j.Weibo;
import weibo4j.http.ImageItem;
import weibo4j.org.json.JSONObject;

public class NewWeiboActivity extends TitleActivity {

	protected Bitmap myBitmap;
	/**
	 * Bytes of the picture to upload with the first post. Null means no picture is attached.
	 */
	protected byte[] mContent;
	protected ImageView cameraPic;

	protected EditText etText;
	protected TextView tvLabel;
	protected Button btnSend;
	protected weibo4j.Status status;
	protected String content;
	/**
	 * Static, so one draft is shared by every instance in the process. It is written by saveDraft
	 * and cleared by MyPostWeiboTask once every chunk has posted.
	 */
	protected static String draft = "";
	protected String topicString;
	/**
	 * True while no post task is running. onPreExecute sets it to false and onPostExecute sets it
	 * back to true.
	 */
	protected boolean isEmpty = true;

	/**
	 * 100 and 200 lie outside the latitude and longitude ranges, marking that no location has been
	 * taken yet; postData tests la < 90 to choose the geotagged calls.
	 */
	protected double la = 100;
	protected double lo = 200;
	protected double al = 0;
	protected String address = "";
	protected String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newweibo);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			status = (weibo4j.Status) bundle.getSerializable("status");
			content = bundle.getString("content");
		}
		initTitileBar(getString(R.string.menu_new));

		tvLabel = (TextView) findViewById(R.id.tvLabel);
		etText = (EditText) findViewById(R.id.etBlog);
		cameraPic = (ImageView) findViewById(R.id.imgCameraPic);

		// Text passed in the intent wins over the saved draft, and a topic extra, when present,
		// overwrites both further down.
		if (content != null)
			etText.setText(content);
		else
			etText.setText(draft);

		findViewById(R.id.btnGPS).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Location location = GPSUtil.getLocationInfo(NewWeiboActivity.this);
				if (location != null) {
					la = location.getLatitude();
					lo = location.getLongitude();
					al = location.getAltitude();
					address = getString(R.string.my_location) + " ";
					try {
						Weibo weibo = StaticInfo.weibo;
						// getAddress takes longitude first.
						JSONObject place = weibo.getAddress(lo, la);
						if (place != null) {
							// On success the address reads "city,district,addr" after the label.
							// If the lookup fails, only the label is kept, and the coordinates are
							// still appended.
							address += place.getString("city") + "," + place.getString("district") + ","
									+ place.getString("addr");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Appends the address and a map link, for example la 39.9 and lo 116.4 give
					// "...?q=39.9,116.4 ".
					etText.setText(etText.getText() + address + " " + getString(R.string.map_url) + "?q=" + la + ","
							+ lo + " ");
				} else {
					Toast.makeText(NewWeiboActivity.this, getString(R.string.locating_fail), 1000).show();
				}
			}
		});

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSendClick();
			}
		});

		findViewById(R.id.btnTopic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int cur = etText.getSelectionStart();
				// Puts the caret between the two markers: with cur 5 the text gets "##" at 5 and
				// the selection moves to 6.
				etText.getText().insert(cur, "##");
				etText.setSelection(cur + 1);
			}
		});
		findViewById(R.id.btnAt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent("mowb.action.UserSelectActivity"), 302);
			}
		});

		findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence[] menuItems = new CharSequence[] { getString(R.string.menu_gallery),
						getString(R.string.menu_camera) };
				AlertDialog menuDlg = new AlertDialog.Builder(NewWeiboActivity.this)
						.setTitle(getString(R.string.insert_pic_menu_title)).setItems(menuItems,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										// Drops any earlier picture bytes before a new pick, so a
										// cancelled or failed pick leaves no bytes to upload.
										mContent = null;
										// 选择摄像头
										if (item == 1) {
											Intent getImageByCamera = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											startActivityForResult(getImageByCamera, 304);
										}
										// 选择图库
										else {
											Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
											getImage.addCategory(Intent.CATEGORY_OPENABLE);
											getImage.setType("image/jpeg");
											startActivityForResult(getImage, 303);
										}
									}
								}).create();
				menuDlg.show();
			}
		});

		findViewById(R.id.btnFace).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog dlg = new AlertDialog.Builder(NewWeiboActivity.this).create();
				// The dialog is shown before its window content is replaced, because an
				// AlertDialog builds its own content when it is first shown.
				dlg.show();
				dlg.getWindow().setContentView(R.layout.facegrid);
				GridView gridview = (GridView) dlg.findViewById(R.id.gridview);

				ArrayList<HashMap<String, Object>> faceDataList = createFaceItemList();

				SimpleAdapter faceAdapter = new SimpleAdapter(NewWeiboActivity.this, faceDataList, R.layout.facegrid_item,
						new String[] { "ItemText" }, new int[] { R.id.ItemText });
				gridview.setAdapter(faceAdapter);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						HashMap<String, Object> item = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						// The phrase is appended at the end of the text, not at the caret.
						etText.setText(etText.getText() + (String) item.get("ItemText"));
						dlg.dismiss();
					}
				});
				dlg.getWindow().setContentView(gridview);
				dlg.show();
			}
		});

		topicString = getIntent().getStringExtra("topic");
		if (topicString != null) {
			etText.setText(topicString);
		}

		// Both callbacks recount. afterTextChanged is the one that sees the new text.
		etText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				checkText();
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkText();
			}
		});
		// The watcher was added after the initial text was set, so the counter is filled in here
		// once.
		checkText();
	}
	
	@Override
	protected void initTitileBar(String _title) {
		// Overrides the title bar so that the left button saves the draft before closing.
		ImageButton leftButton = (ImageButton) findViewById(R.id.title_bar_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				saveDraft();
				finish();
			}
		});
		if (_title != null) {
			TextView title = (TextView) findViewById(R.id.title_bar_center_text);
			title.setText(_title);
		}
		initPopMenu();
	}

	protected void saveDraft() {
		// Empty text does not overwrite an earlier draft.
		if (!TextUtils.isEmpty(etText.getText().toString())) {
			draft = etText.getText().toString();
			Toast.makeText(this, getString(R.string.save_draft_ok), 1000).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the draft, then lets the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getPostWeiboTask returns this subclass, so a send runs this postData in the background.
	 */
	protected class MyPostWeiboTask extends PostWeiboTask {
		/**
		 * Splits the message into chunks of at most 280 units as counted by StringUtil and posts
		 * each one as a separate status, e.g. 600 units gives posts of 280, 280 and 40. Returns 1
		 * on success and 0 on failure or for an empty message.
		 */
		protected Integer postData() {
			try {
				Weibo weibo = StaticInfo.weibo;

				int totalLen = StringUtil.length(message);
				if (totalLen == 0) {
					return 0;
				}
				int startPos = 0;
				int len = 0;
				while (startPos < totalLen) {
					len = Math.min(280, totalLen - startPos);
					String s = StringUtil.substring(message, startPos, len);

					if (TextUtils.isEmpty(s)) {
						return 1;
					}

					weibo4j.Status status = null;
					// Only the first chunk carries the picture.
					if (startPos == 0 && mContent != null) {
						ImageItem file = new ImageItem("pic", mContent);
						// la drops below 90 only after the location button stored a real latitude.
						if (la < 90) {
							status = weibo.uploadStatus(s, file, la, lo);
							System.out.println(status.getId() + " : " + status.getText() + "  " + status.getCreatedAt());
						} else {
							status = weibo.uploadStatus(s, file);
							System.out.println(status.getId() + " : " + status.getText() + "  " + status.getCreatedAt());
						}
					} else {
						if (la < 90) {
							status = weibo.updateStatus(s, la, lo);
							System.out.println(status.getId() + " : " + status.getText() + "  " + status.getCreatedAt());
						} else {
							status = weibo.updateStatus(s);
							System.out.println(status.getId() + " : " + status.getText() + "  " + status.getCreatedAt());
						}
					}
					// Advances in the same StringUtil units as totalLen.
					startPos += StringUtil.length(s);
				}
				// 清理草稿
				draft = "";
			} catch (Exception e) {
				e.printStackTrace();
				// A failure after earlier chunks went out still reports 0. Chunks already posted
				// stay posted, and the draft is kept.
				return 0;
			}
			return 1;
		}
	}

	protected AsyncTask getPostWeiboTask() {
		return new MyPostWeiboTask();
	}

	/**
	 * Runs the post with a progress dialog: onPreExecute and onPostExecute run on the UI thread
	 * and doInBackground runs postData on a worker. The base postData posts nothing and returns 1.
	 */
	protected class PostWeiboTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Built when the task is constructed, which onSendClick does on the UI thread.
		 */
		protected ProgressDialog dialog = new ProgressDialog(NewWeiboActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Checked and set on the UI thread, where send reads it: a second task is cancelled
			// before it runs, so the text goes out once.
			if (!isEmpty) {
				cancel(false);
			} else {
				isEmpty = false;
				dialog.setMessage(getString(R.string.title_publish) + "...");
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// A nonzero result closes the screen. On 0 the text stays so the user can try again.
			if (result != 0) {
				Toast.makeText(NewWeiboActivity.this, getString(R.string.succeed_in_sending_report_info),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(NewWeiboActivity.this, getString(R.string.fail_to_send_report_info), Toast.LENGTH_LONG)
						.show();
			}
			// Resets the flag on both outcomes so that another send can start.
			isEmpty = true;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return postData();
		}

		protected Integer postData() {
			return 1;
		}
	}

	/**
	 * One map per emotion, keyed "ItemText" to match the adapter's from-key in the face dialog.
	 */
	protected ArrayList<HashMap<String, Object>> createFaceItemList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (Emotion face : StaticInfo.emotions) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemText", face.getPhrase());
			list.add(item);
		}
		return list;
	}

	private void checkText() {
		int textLen = StringUtil.length(etText.getText().toString());
		// Shows the remaining count: 300 units display -20 in red, and 280 display 0 in black.
		tvLabel.setText(getString(R.string.new_label) + (280 - textLen));
		if (textLen <= 280) {
			tvLabel.setTextColor(Color.BLACK);
		} else {
			tvLabel.setTextColor(Color.RED);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 303 is the gallery, 304 the camera and 302 the user picker.
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			if (requestCode == 303 && data != null) {
				try {
					Uri imgUri = data.getData();
					readImgUri(resolver, imgUri);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (requestCode == 304) {
				try {
					// The camera may return a thumbnail in the "data" extra, which is compressed
					// to JPEG at quality 100. If there is no such extra, the image is read from
					// the returned URI instead.
					Bundle extras = data.getExtras();
					if (extras != null) {
						myBitmap = (Bitmap) extras.get("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						mContent = baos.toByteArray();
						cameraPic.setImageBitmap(myBitmap);
						cameraPic.setVisibility(View.VISIBLE);
					} else if (data.getData() != null) {
						Uri imgUri = data.getData();
						readImgUri(resolver, imgUri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cameraPic.setImageBitmap(myBitmap);
			} else if (requestCode == 302) {
				@SuppressWarnings("unchecked")
				ArrayList<weibo4j.User> result = (ArrayList<weibo4j.User>) data.getExtras().get("data");
				StringBuilder sb = new StringBuilder();
				for (weibo4j.User user : result) {
					sb.append("@").append(user.getName()).append(" ");
				}
				if (sb.length() > 0) {
					int cur = etText.getSelectionStart();
					etText.getText().insert(cur, sb.toString());
					// The caret moves past the inserted mentions: cur 3 plus "@a " gives 6.
					etText.setSelection(sb.length() + cur);
				}
			}
		}
	}

	private void readImgUri(ContentResolver resolver, Uri imgUri) throws Exception, FileNotFoundException {
		// Reads the whole stream into bytes, which are uploaded as they are, and decodes the
		// preview from the same bytes.
		mContent = FileUtil.readStream(resolver.openInputStream(Uri.parse(imgUri.toString())));
		myBitmap = BitmapUtil.getPicFromBytes(mContent, null);
		cameraPic.setImageBitmap(myBitmap);
		cameraPic.setVisibility(View.VISIBLE);
	}

	protected void onSendClick() {
		message = etText.getText().toString();
		// Over 280 units, the user confirms posting in several parts. Yes still sends only when no
		// task is running.
		if (StringUtil.length(message) > 280) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.content_over_limit_question)).setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (isEmpty)
								getPostWeiboTask().execute(message);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			if (isEmpty) {
				getPostWeiboTask().execute(message);
			}
		}
	}
}
