/*
 * Lets the user pick a saved account or sign in anew with one of two weibo services, then checks
 * the credentials and opens the desktop. Tapping a service button points the weibo4j Constants and
 * system properties at that service and starts the OAuth activity for a result, and
 * onActivityResult takes the token pair it returns; tapping a saved row reads the token pair and
 * service from the user provider's cursor instead. Both paths fill StaticInfo through
 * updateStaticInfo before LoginTask runs, because the task reads StaticInfo.weibo off the UI
 * thread. On success the task saves the account to the provider and preferences, then starts
 * MotionTask and the desktop and finishes.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.content.UserProvider;
import com.fenrario.mowb.dto.StaticInfo;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Constants;
import weibo4j.Emotion;
import weibo4j.QWeibo;
import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.http.AccessToken;
import weibo4j.util.DES;

public class LoginActivity extends Activity {
	/**
	 * Request code for the OAuth activity; onActivityResult acts only on a result with this code
	 * and RESULT_OK.
	 */
	private static final int PICKUP_REQUEST = 111;
	/**
	 * Service codes stored in the ufrom column, sent as the "weibo" extra and saved in
	 * preferences; updateStaticInfo and updateWeiboParamters treat any value other than 2 as this
	 * one.
	 */
	private static final int WEIBO_SELECT_SINA = 1;
	/**
	 * bindView labels any ufrom other than 1 as this service.
	 */
	private static final int WEIBO_SELECT_QQ = 2;
	/**
	 * ButtonListener compares clicked views with these by identity. They are static, and onCreate
	 * reassigns them each time.
	 */
	private static Button btnSina;
	private static Button btnQQ;
	private static Button registerButton;
	/**
	 * One listener serves all three buttons and tells them apart in onClick.
	 */
	private ButtonListener bl = new ButtonListener();
	/**
	 * Set by a row tap or by onActivityResult, then read by updateStaticInfo and updateUserDB.
	 */
	private String token;
	private String tokenSecret;
	/**
	 * Written by LoginTask on its background thread and read by updateUserDB on that same thread.
	 */
	private User user;
	/**
	 * True while no LoginTask holds the progress dialog; onPreExecute clears it and onPostExecute
	 * sets it again.
	 */
	private boolean isEmpty = true;
	/**
	 * Starts as the first service; a button or row tap changes it, and it decides which service
	 * the Constants, client and stored rows refer to.
	 */
	private int weibo_select = 1;

	// cache dir
	private String cacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Pass the current OAuth consumer parameters to weibo4j
		System.setProperty("weibo4j.oauth.consumerKey", Constants.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Constants.CONSUMER_SECRET);
		// set cache dir
		cacheDir = MyCacheManager.getDataCacheDir(getApplicationContext());
		// set list view
		initListView();

		btnSina = (Button) this.findViewById(R.id.btnSina);
		btnSina.setOnClickListener(bl);
		btnQQ = (Button) this.findViewById(R.id.btnQQ);
		btnQQ.setOnClickListener(bl);
		registerButton = (Button) this.findViewById(R.id.btnRegister);
		registerButton.setOnClickListener(bl);
		
		// The panel slides up and is made visible together when the screen opens.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
		this.findViewById(R.id.LinearLayout01).startAnimation(anim);
		this.findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);

	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		// A null projection returns every column, so the click handler can read token,
		// token_secret and ufrom, and bindView can read profile_image_url, even though none of
		// them is in the mapping below; managedQuery ties the cursor's life to this activity.
		final Cursor cursor = this.managedQuery(UserProvider.CONTENT_URI, null,
				null, null, null);
		// Mapped by position onto ItemId, ItemUname and ItemText.
		String[] from = new String[] { "_id",
				"screen_name",
				"description", };
		CursorAdapter adapter = new UserListCursorAdapter(this,
				R.layout.user_list_itemview, cursor, from, new int[] {
						R.id.ItemId, R.id.ItemUname,
						R.id.ItemText });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// get cursor and update weibo parameter
				cursor.moveToPosition(pos);
				int index = cursor
						.getColumnIndex("token");
				token = cursor.getString(index);
				index = cursor
						.getColumnIndex("token_secret");
				tokenSecret = cursor.getString(index);
				index = cursor.getColumnIndex("ufrom");
				weibo_select = cursor.getInt(index);
				// The row's service parameters are set before the client is built and the login
				// task starts.
				updateWeiboParamters();
				updateStaticInfo();
				// start new task to login
				new LoginTask().execute();
			}
		});
	}

	protected void updateStaticInfo() {
		// Both services share this one token pair; any value other than the QQ code gives a plain
		// Weibo client and userType SINA.
		AccessToken accessToken = new AccessToken(token, tokenSecret);
		if (weibo_select == WEIBO_SELECT_QQ) {
			QWeibo weibo = new QWeibo();
			weibo.setToken(accessToken);
			StaticInfo.weibo = weibo;
			StaticInfo.userType = WEIBO_SELECT_QQ;
		} else {
			Weibo weibo = new Weibo();
			weibo.setToken(accessToken);
			StaticInfo.weibo = weibo;
			StaticInfo.userType = WEIBO_SELECT_SINA;
		}

		// assign values to staticinfo
		StaticInfo.token = accessToken;
		StaticInfo.cacheDir = cacheDir;
		// This is the default preferences file, which is separate from the "mowb" file written in
		// this class.
		StaticInfo.sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled sign-in or any other request code leaves the current state unchanged.
		if (requestCode == PICKUP_REQUEST && resultCode == RESULT_OK) {
			AccessToken accessToken = (AccessToken) intent
					.getSerializableExtra("accessToken");
			this.token = accessToken.getToken();
			this.tokenSecret = accessToken.getTokenSecret();

			updateStaticInfo();

			// Store user data to local sharedpreference
			final SharedPreferences sp = getSharedPreferences("mowb",
					Context.MODE_PRIVATE);
			// LoginTask later adds username and weibo to this same "mowb" file.
			SharedPreferences.Editor sharedata = sp.edit();
			sharedata.putString("token", accessToken.getToken());
			sharedata.putString("tokenSecret", accessToken.getTokenSecret());
			sharedata.commit();
			// start new task to login
			new LoginTask().execute();
		}
	}

	/**
	 * Rewrites static Constants and system properties, which the whole process shares, so the last
	 * call decides which service later clients talk to. If decryption throws, the trace is printed
	 * and CONSUMER_SECRET keeps its earlier value.
	 */
	public void updateWeiboParamters() {
		if (weibo_select == WEIBO_SELECT_QQ) {
			Constants.CONSUMER_KEY = "YOUR_QQ_CONSUMER_KEY";
			try {
				Constants.CONSUMER_SECRET = DES
						.decryptDES(
								"9r85IjZbutC7hdh6hnmuafFqxGsrEs0lxp+H903G0tiQkPQrXs4FZA==",
								"YOUR_DES_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}

			Constants.WEIBO_ADDRESS = "open.t.qq.com/cgi-bin/";
			Constants.WEIBO_OAUTH_REQUEST_URL = Constants.WEIBO_ADDRESS
					+ "request_token";
			Constants.WEIBO_OAUTH_AUTHORIZATION_URL = Constants.WEIBO_ADDRESS
					+ "authorize";
			Constants.WEIBO_OAUTH_AUTHENTICATION_URL = Constants.WEIBO_ADDRESS
					+ "authorize";
			Constants.WEIBO_OAUTH_ACCESSTOKEN_URL = Constants.WEIBO_ADDRESS
					+ "access_token";
			Constants.WEIBO_API_BASE = "open.t.qq.com/api/";

			// Set after the Constants so the properties carry the new key and secret.
			System.setProperty("weibo4j.qq", "true");
			System.setProperty("weibo4j.oauth.consumerKey",
					Constants.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret",
					Constants.CONSUMER_SECRET);
		} else {
			Constants.CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
			try {
				Constants.CONSUMER_SECRET = DES.decryptDES(
						"eAe3hlen4fEYHT+UsCDSb/e9mWPaYqAbvKTiF9x+BG1swoM4w5X5cw==",
						"YOUR_DES_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}

			Constants.WEIBO_ADDRESS = "api.t.sina.com.cn/";
			Constants.WEIBO_OAUTH_REQUEST_URL = Constants.WEIBO_ADDRESS
					+ "oauth/request_token";
			Constants.WEIBO_OAUTH_AUTHORIZATION_URL = Constants.WEIBO_ADDRESS
					+ "oauth/authorize";
			Constants.WEIBO_OAUTH_AUTHENTICATION_URL = Constants.WEIBO_ADDRESS
					+ "oauth/authenticate";
			Constants.WEIBO_OAUTH_ACCESSTOKEN_URL = Constants.WEIBO_ADDRESS
					+ "oauth/access_token";

			System.setProperty("weibo4j.qq", "false");
			System.setProperty("weibo4j.oauth.consumerKey",
					Constants.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret",
					Constants.CONSUMER_SECRET);
		}
	}

	protected void lauchDesktop() {
		// The emotions load alongside the desktop, so StaticInfo.emotions may fill only after the
		// desktop is already shown.
		new MotionTask().execute();
		Intent intent = new Intent("mowb.action.WeiboDesktop");
		startActivity(intent);
		// Must follow startActivity to apply the slide to that transition.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Accounts are keyed by name plus ufrom, so the same name on both services gives two rows. A
	 * new row gets every field, including the tokens. An existing row has its description, image
	 * URL and tokens refreshed, so the list signs in with the latest token pair.
	 */
	protected void updateUserDB() {
		// The arguments bind in order: the user's name, then the service code as a string, for
		// example "2".
		String where = "name=? and ufrom= ?";
		Cursor cursor = getContentResolver()
				.query(UserProvider.CONTENT_URI,
						new String[] {
								"_id"} ,
						where,
						new String[] {
								user.getName(), "" + this.weibo_select},
						null);
		// No matching row means this name is new for this service, so a full insert follows.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("name", user.getName());
			values.put("screen_name",
					user.getScreenName());
			values.put("profile_image_url",
					user.getProfileImageUrl());
			values.put("ufrom", this.weibo_select);
			values.put("ufromid", user.getId());
			values.put("description",
					user.getDescription());
			values.put("token", this.token);
			values.put("token_secret", this.tokenSecret);
			getContentResolver().insert(UserProvider.CONTENT_URI, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("description",
					user.getDescription());
			values.put("profile_image_url",
					user.getProfileImageUrl());
			values.put("token", this.token);
			values.put("token_secret", this.tokenSecret);
			getContentResolver().update(UserProvider.CONTENT_URI, values, where,
					new String[] {user.getName(), "" + this.weibo_select});
		}
		// The cursor was only needed for its count.
		cursor.deactivate();
		cursor.close();
	}

	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// These fields always hold the current buttons because onCreate reassigns them.
			if (v == btnSina) {
				System.setProperty("weibo4j.qq", "false");
				System.setProperty("weibo4j.oauth.consumerKey",
						Constants.CONSUMER_KEY);
				System.setProperty("weibo4j.oauth.consumerSecret",
						Constants.CONSUMER_SECRET);
				weibo_select = WEIBO_SELECT_SINA;

				// update weibo parameter
				updateWeiboParamters();

				// start the new activity
				Intent intent = new Intent(
						"mowb.action.OAuthLoginActivity");
				Bundle bundle = new Bundle();
				// The "weibo" extra tells the OAuth activity which service to use; its token comes
				// back to onActivityResult under PICKUP_REQUEST.
				bundle.putInt("weibo",
						WEIBO_SELECT_SINA);
				intent.putExtras(bundle);
				startActivityForResult(intent, PICKUP_REQUEST);
			} else if (v == btnQQ) {
				System.setProperty("weibo4j.qq", "true");
				System.setProperty("weibo4j.oauth.consumerKey",
						Constants.CONSUMER_KEY);
				System.setProperty("weibo4j.oauth.consumerSecret",
						Constants.CONSUMER_SECRET);
				weibo_select = WEIBO_SELECT_QQ;
				updateWeiboParamters();

				// start the new activity
				Intent intent = new Intent(
						"mowb.action.OAuthLoginActivity");
				Bundle bundle = new Bundle();
				bundle.putInt("weibo", weibo_select);
				intent.putExtras(bundle);
				startActivityForResult(intent, PICKUP_REQUEST);
			} else if (v == registerButton) {
				// start clean cache activity
				Intent intent = new Intent(
						"mowb.action.CleanCacheActivity");
				// Opens the cache-cleaning screen; it has nothing to do with signing in.
				startActivity(intent);
			}
		}
	}

	/**
	 * Fetches emotions in the background and adds them to StaticInfo.emotions on the UI thread. If
	 * the fetch throws, the list stays empty and nothing is added; each successful run appends
	 * without clearing the list first.
	 */
	private class MotionTask extends AsyncTask<String, Integer, Integer> {
		private List<Emotion> emotions = new ArrayList<Emotion>();

		public MotionTask() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			StaticInfo.emotions.addAll(emotions);
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Weibo weibo = StaticInfo.weibo;
				emotions = weibo.getEmotions();
			} catch (Exception ex) {
				return 0;
			}
			return 1;
		}
	}

	private class LoginTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Built when the task is constructed, which happens on the UI thread in both places that
		 * start the task.
		 */
		private ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Checked and set on the UI thread, where the taps start it: a second task is
			// cancelled before it runs and leaves the running one's state alone.
			if (!isEmpty) {
				cancel(false);
			} else {
				isEmpty = false;
				dialog.setMessage(getString(R.string.login_progress));
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// The result is 1 when doInBackground finished and 0 when any step threw.
			if (result != 0) {
				Toast.makeText(
						LoginActivity.this,
						getString(R.string.login_success),
						Toast.LENGTH_LONG).show();
				lauchDesktop();
				// Finishing removes this screen, so going back from the desktop doesn't return to
				// it.
				finish();
			} else {
				Toast.makeText(
						LoginActivity.this,
						getString(R.string.login_failed),
						Toast.LENGTH_LONG).show();
			}

			// Reset on failure as well, so the user can tap again to retry.
			isEmpty = true;
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Weibo weibo = StaticInfo.weibo;
				// Uses whatever token StaticInfo.weibo was given; any exception from here to the
				// commit makes the result 0.
				user = weibo.verifyCredentials();
				Log.d("Longin", user.getId() + " : " + user.getName()
						+ "  " + user.getCreatedAt());
				updateUserDB();

				// Assign user to global static variable.
				StaticInfo.user = user;
				// A second credentials call through Post takes the verified profile fields, and
				// StaticInfo.uid is taken from its result.
				StaticInfo.muser = new weibo4j.Post("", "").verifyCredentials(
						user.getName(), user.getScreenName(),
						user.getLocation(), user.getDescription(),
						user.getGender(), user.getProfileImageURL());
				StaticInfo.uid = StaticInfo.muser.getUid();

				// store user local
				final SharedPreferences sp = getSharedPreferences("mowb",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = sp.edit();
				sharedata.putString("username", user.getName());
				// Records which service the last successful sign-in used.
				sharedata.putInt("weibo", weibo_select);
				sharedata.commit();
			} catch (Exception ex) {
				return 0;
			}
			return 1;
		}

	}

	// ******************************
	// User List Cursor Adapter defination
	// ******************************
	class UserListCursorAdapter extends SimpleCursorAdapter {
		public UserListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			// Adds what the column mapping can't show: a service label taken from ufrom and the
			// icon taken from the cache.
			TextView weibo = (TextView) view
					.findViewById(R.id.ItemCreatedDate);
			ImageView uicon = (ImageView) view
					.findViewById(R.id.ItemUicon);
			int index = cursor
					.getColumnIndex("ufrom");
			int weibo_select = cursor.getInt(index);
			if (weibo_select == WEIBO_SELECT_SINA) {
				weibo.setText(getString(R.string.weibo_sina));
			} else {
				weibo.setText(getString(R.string.weibo_qq));
			}

			index = cursor
					.getColumnIndex("profile_image_url");
			String uimage = cursor.getString(index);
			Bitmap img = MyCacheManager.loadCacheFile(cacheDir, uimage);
			// If the cache has no bitmap for the URL, the icon view is left as it already was.
			if (img != null) {
				uicon.setImageBitmap(img);
			}
		}
	}
}
