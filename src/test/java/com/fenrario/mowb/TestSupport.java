package com.fenrario.mowb;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;

import stub.server.LocalServer;
import weibo4j.QWeibo;
import weibo4j.Weibo;
import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

/**
 * What the tests share: the local server, AsyncTasks run in place, the app's start of a screen by
 * its action, and the signed-in state that LoginActivity leaves behind.
 */
public final class TestSupport {

	private TestSupport() {
	}

	private static Object application;

	/**
	 * Starts the local server (once), puts its data back at the start of each test, and runs every
	 * AsyncTask on the calling thread.
	 */
	public static void setUp() throws Exception {
		LocalServer.start();
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			LocalServer.reset();
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what is posted to the main looper until nothing is left. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the AsyncTasks started from now on from running, as while the worker thread is still
	 * busy, until release.
	 */
	public static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held tasks in the order they were started, and later ones in place again. */
	public static void release(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable task : new ArrayList<Runnable>(held)) {
			task.run();
		}
		settle();
	}

	/** Makes every request to the host fail with a server error until the next test. */
	public static void failHost(String host) {
		LocalServer.route(host, ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
	}

	/** Creates, starts and resumes the activity that the action names, as startActivity would. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent("mowb.action." + type.getSimpleName()));
	}

	/** The action of the intent the activity started last. */
	public static String nextAction(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getAction();
	}

	/** The verifier that the server's authorize page hands to the callback URL. */
	public static String authorize(String authenticationUrl) throws Exception {
		String location = callbackOf(authenticationUrl);
		Matcher m = Pattern.compile("oauth_verifier=(\\d+)").matcher(location);
		m.find();
		return m.group(1);
	}

	/** Opens the authorize page the way a browser would and returns the callback URL it sends to. */
	public static String callbackOf(String authenticationUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(authenticationUrl).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.getResponseCode();
		return conn.getHeaderField("Location");
	}

	/**
	 * Signs in through the server's OAuth (1 Sina, 2 QQ) and fills StaticInfo as LoginActivity
	 * does after a successful sign-in.
	 */
	public static Weibo signIn(int userType) throws Exception {
		setUp();
		Weibo weibo = userType == 2 ? new QWeibo() : new Weibo();
		System.setProperty("weibo4j.qq", String.valueOf(userType == 2));
		RequestToken requestToken = weibo.getOAuthRequestToken("pincode:");
		AccessToken token = requestToken.getAccessToken(authorize(requestToken.getAuthenticationURL()));
		weibo.setToken(token);
		StaticInfo.weibo = weibo;
		StaticInfo.userType = userType;
		StaticInfo.token = token;
		StaticInfo.cacheDir = MyCacheManager.getDataCacheDir(RuntimeEnvironment.getApplication());
		StaticInfo.sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		StaticInfo.user = weibo.verifyCredentials();
		StaticInfo.muser = new weibo4j.Post("", "").verifyCredentials(StaticInfo.user.getName(), StaticInfo.user.getScreenName(), StaticInfo.user.getLocation(), StaticInfo.user.getDescription(), StaticInfo.user.getGender(), StaticInfo.user.getProfileImageURL());
		StaticInfo.uid = StaticInfo.muser.getUid();
		return weibo;
	}

	/** The texts of the visible TextViews (buttons too) below the view, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
