/*
 * Covers the sign-in screen: the list of saved accounts, signing in through either OAuth service,
 * signing in again from a saved row, and a refused sign-in. Helpers below replay the OAuth
 * screen's web page and callback and return its result to the login screen, so a test goes from
 * button click to desktop without a real browser. Stored accounts are read back from UserProvider
 * by their ufrom value: 1 after the Sina button and 2 after the QQ one. Each test starts from
 * TestSupport.setUp.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.content.UserProvider;
import com.fenrario.mowb.dto.StaticInfo;

import weibo4j.Constants;
import weibo4j.QWeibo;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Starts the login screen with a launcher intent, as the home screen would.
	 */
	private LoginActivity login() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return TestSupport.start(LoginActivity.class, main);
	}

	private ListView accounts(Activity login) {
		return (ListView) login.findViewById(R.id.mainlst);
	}

	/** Plays the OAuth screen that the login screen started: the authorize page, then its callback. */
	private Intent oauth(Intent started) throws Exception {
		assertEquals("mowb.action.OAuthLoginActivity", started.getAction());
		OAuthLoginActivity oauth = Robolectric.buildActivity(OAuthLoginActivity.class, started).setup().get();
		// Runs the main looper for 100 ms so the OAuth screen's posted work, including loading the
		// authorize page, has happened before the page URL is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		WebView webview = (WebView) oauth.findViewById(R.id.webview);
		String page = shadowOf(webview).getLastLoadedUrl();
		assertNotNull(page);
		// Hands the callback URL for that page to the WebViewClient, as the WebView would on the
		// redirect; the screen must then finish with RESULT_OK and a result intent.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, TestSupport.callbackOf(page));
		assertTrue(oauth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		return shadowOf(oauth).getResultIntent();
	}

	/**
	 * Clicks a sign-in button, plays the OAuth screen it started, and returns the result under the
	 * same request code, so onActivityResult runs the same way as after a real authorization.
	 */
	private void signIn(LoginActivity login, int button) throws Exception {
		login.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		login.onActivityResult(started.requestCode, Activity.RESULT_OK, oauth(started.intent));
		TestSupport.settle();
	}

	/** The screen that the login screen started, as the manifest resolves its intent on a device. */
	private String started(Activity login) {
		android.content.pm.ResolveInfo screen = login.getPackageManager()
				.resolveActivity(shadowOf(login).getNextStartedActivity(), 0);
		// Null when no manifest entry matches the intent, so a wrong action shows up as a mismatch
		// in the assert rather than as an exception.
		return screen == null ? null : screen.activityInfo.name;
	}

	/**
	 * Counts the accounts saved in UserProvider from one service; for example rows(1) is 1 after a
	 * Sina sign-in and rows(2) is 1 after a QQ one.
	 */
	private int rows(int ufrom) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(UserProvider.CONTENT_URI, null, "ufrom=?", new String[] { "" + ufrom }, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void startListsNoAccountsAtFirst() {
		LoginActivity login = login();
		assertEquals(0, accounts(login).getCount());
		assertTrue(login.findViewById(R.id.btnSina).isShown());
	}

	@Test
	public void signInWithSinaStoresTheAccountAndOpensTheDesktop() throws Exception {
		// Cleared first, so the asserts at the end prove the sign-in itself set these fields.
		StaticInfo.muser = null;
		StaticInfo.uid = 0;
		LoginActivity login = login();
		signIn(login, R.id.btnSina);
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(WeiboDesktop.class.getName(), started(login));
		assertTrue(login.isFinishing());
		assertEquals(1, rows(1));
		assertFalse(StaticInfo.weibo instanceof QWeibo);
		assertEquals(1, StaticInfo.userType);
		assertNotNull(StaticInfo.user.getName());
		// the location service's user joined to the microblog one
		assertEquals("lin", StaticInfo.muser.getName());
		assertEquals(1L, StaticInfo.uid);
	}

	@Test
	public void signInWithQqGoesThroughTheQqService() throws Exception {
		LoginActivity login = login();
		signIn(login, R.id.btnQQ);
		assertEquals(WeiboDesktop.class.getName(), started(login));
		assertTrue(StaticInfo.weibo instanceof QWeibo);
		assertEquals(2, StaticInfo.userType);
		// A QQ sign-in also switches the global API address and the weibo4j.qq system property
		// over to that service.
		assertTrue(Constants.WEIBO_ADDRESS.startsWith("open.t.qq.com"));
		assertEquals("true", System.getProperty("weibo4j.qq"));
		assertEquals(1, rows(2));
		assertEquals(0, rows(1));
	}

	@Test
	public void tappingASavedAccountSignsInAgain() throws Exception {
		signIn(login(), R.id.btnSina);
		String name = StaticInfo.user.getName();
		// Cleared so the name check below can only pass if tapping the saved row loaded the user
		// again.
		StaticInfo.user = null;

		LoginActivity login = login();
		ListView list = accounts(login);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		TestSupport.settle();
		assertEquals(WeiboDesktop.class.getName(), started(login));
		assertEquals(name, StaticInfo.user.getName());
		assertEquals(1, rows(1));
	}

	@Test
	public void signingInAgainStoresTheNewTokensAndATwiceTappedAccountSignsInOnce() throws Exception {
		signIn(login(), R.id.btnSina);
		// Signing in a second time must update the one stored row with the newest tokens rather
		// than add a second row.
		signIn(login(), R.id.btnSina);
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(UserProvider.CONTENT_URI, null, "ufrom=1", null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(StaticInfo.token.getToken(), cursor.getString(cursor.getColumnIndex("token")));
		assertEquals(StaticInfo.token.getTokenSecret(), cursor.getString(cursor.getColumnIndex("token_secret")));
		cursor.close();

		LoginActivity login = login();
		// Drops any intents queued while the screen started, so the next two reads see only what
		// the taps started.
		shadowOf(login).clearNextStartedActivities();
		List<Runnable> held = TestSupport.hold();
		shadowOf(accounts(login)).performItemClick(0);
		shadowOf(accounts(login)).performItemClick(0);
		TestSupport.release(held);
		// Two taps in one hold window must start the desktop once: one action, then nothing.
		assertEquals("mowb.action.WeiboDesktop", TestSupport.nextAction(login));
		assertEquals(null, TestSupport.nextAction(login));
	}

	@Test
	public void theCodePageSignsInFromTheScriptThread() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btnSina).performClick();
		Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
		OAuthLoginActivity oauth = Robolectric.buildActivity(OAuthLoginActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		WebView webview = (WebView) oauth.findViewById(R.id.webview);
		String verifier = TestSupport.authorize(shadowOf(webview).getLastLoadedUrl());
		Object script = shadowOf(webview).getJavascriptInterface("HTMLOUT");
		Method showHTML = script.getClass().getMethod("showHTML", String.class);
		// The interface object's class may not be public, so the method is made accessible before
		// it is invoked.
		showHTML.setAccessible(true);
		// a page with the label but no code yet, then the code page, as the page script hands them on
		for (String page : new String[] { "<p>\u6388\u6743\u7801</p>", "<p>\u6388\u6743\u7801<b>" + verifier + "</b></p>" }) {
			AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
			// Calls showHTML on its own thread, as a page script would, and joins it; any failure
			// is kept and asserted null instead of being lost on that thread.
			Thread thread = new Thread(() -> {
				try {
					showHTML.invoke(script, page);
				} catch (Throwable t) {
					// Unwraps the InvocationTargetException from Method.invoke so the real cause
					// is reported.
					failed.set(t.getCause() != null ? t.getCause() : t);
				}
			});
			thread.start();
			thread.join();
			assertEquals(null, failed.get());
		}
		TestSupport.settle();
		assertTrue(oauth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		assertNotNull(shadowOf(oauth).getResultIntent().getSerializableExtra("accessToken"));
	}

	@Test
	public void aRefusedSignInStaysOnTheLoginScreen() {
		// Saves an account whose tokens the server does not know, so tapping it should fail with
		// the failure toast and leave the login screen open with nothing started.
		ContentValues row = new ContentValues();
		row.put("name", "nobody");
		row.put("screen_name", "nobody");
		row.put("ufrom", 1);
		row.put("token", "unknown-token");
		row.put("token_secret", "unknown-secret");
		RuntimeEnvironment.getApplication().getContentResolver().insert(UserProvider.CONTENT_URI, row);

		LoginActivity login = login();
		shadowOf(accounts(login)).performItemClick(0);
		TestSupport.settle();
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(null, TestSupport.nextAction(login));
	}

	@Test
	public void theRegisterButtonOpensCleanCache() {
		LoginActivity login = login();
		login.findViewById(R.id.btnRegister).performClick();
		assertEquals("mowb.action.CleanCacheActivity", TestSupport.nextAction(login));
	}
}
