/*
 * Checks the tab hosts and the screens they reach after signing in as user 1. tabAfter clicks a
 * bottom radio button and reads which tab is current, while screen reads the class the current
 * tab's intent names. Other tests click list rows and buttons and compare the actions of the
 * intents started next. A few check a result directly: the update screen's version fields, the
 * saved preferences, and the levels the search screens read from those preferences.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.StaticInfo;

/** The tab screens, the More list and what it opens: settings, about, update, privacy. */
@RunWith(RobolectricTestRunner.class)
public class MoreItemsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.signIn(1);
	}

	private static String tabAfter(android.app.TabActivity host, int radio) {
		((RadioButton) host.findViewById(radio)).performClick();
		// The tab tag is read right after the click, so the radio handler must switch the tab
		// synchronously.
		return ((TabHost) host.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	@Test
	public void myWeiboRadioButtonsSwitchTheFiveTabs() {
		MainTabActivity tabs = TestSupport.start(MainTabActivity.class);
		assertEquals("at", tabAfter(tabs, R.id.rbtn_tab_1));
		assertEquals("mention", tabAfter(tabs, R.id.rbtn_tab_2));
		assertEquals("message", tabAfter(tabs, R.id.rbtn_tab_3));
		assertEquals("moreitems", tabAfter(tabs, R.id.rbtn_tab_4));
		assertEquals("home", tabAfter(tabs, R.id.rbtn_tab_0));
		// A tab broadcast picks the tab too.
		tabs.sendBroadcast(new Intent("com.fenrario.mowb.action.tab").putExtra("tab", 3));
		// The tab broadcast is delivered asynchronously, so the test settles before it reads the
		// tab.
		TestSupport.settle();
		// The tags go home, at, mention, message, moreitems for radios 0 to 4, so tab index 3 maps
		// to "message".
		assertEquals("message", ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	/** The screen class of the current tab. */
	private static String screen(android.app.TabActivity host) {
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		// The short class name is relative to the app package, which gives values such as
		// ".action.HotUserActivity".
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getShortClassName();
	}

	@Test
	public void lookAroundAndMeTabsHoldTheirScreens() {
		RandomTabActivity random = TestSupport.start(RandomTabActivity.class);
		assertEquals(".action.RandomWeiboActivity", screen(random));
		String[] around = { ".action.HotUserActivity", ".action.HotTopicActivity", ".action.WeiboSearchActivity",
				".action.MoreItemsActivity" };
		for (int i = 0; i < around.length; i++) {
			// Relies on the generated ids rbtn_tab_1 to rbtn_tab_4 being consecutive, so that
			// adding i reaches the ith button after the first.
			tabAfter(random, R.id.rbtn_tab_1 + i);
			assertEquals(around[i], screen(random));
		}

		UserTabActivity me = TestSupport.start(UserTabActivity.class);
		// The profile intent is taken from the first tab before any radio is clicked, because
		// later clicks change the current tab spec.
		Intent profile = shadowOf(shadowOf((TabHost) me.findViewById(android.R.id.tabhost)).getCurrentTabSpec())
				.getContentAsIntent();
		String[] mine = { ".action.HotUserActivity", ".action.SuggestionUserActivity", ".action.SearchActivity",
				".action.MoreItemsActivity" };
		for (int i = 0; i < mine.length; i++) {
			tabAfter(me, R.id.rbtn_tab_1 + i);
			assertEquals(mine[i], screen(me));
		}
		// My profile, without the bottom bar.
		UserInfoActivity info = TestSupport.start(UserInfoActivity.class, profile);
		// Opened from the tab's own intent, the profile shows the signed-in user's screen name and
		// hides the bottom bar.
		assertTrue(TestSupport.texts(info.getWindow().getDecorView()).contains(StaticInfo.user.getScreenName()));
		assertEquals(View.GONE, info.findViewById(R.id.tweet_bottom_bar).getVisibility());
	}

	@Test
	public void moreListOpensItsFiveScreens() {
		MoreItemsActivity more = TestSupport.start(MoreItemsActivity.class);
		ListView links = (ListView) more.findViewById(R.id.lvLinks);
		// Exactly five rows. Each row i must start the activity at actions[i], in that order.
		assertEquals(5, links.getAdapter().getCount());
		String[] actions = { "SettingsActivity", "AboutActivity", "NewWeiboActivity", "BlockUserActivity",
				"RecommendActivity" };
		for (int i = 0; i < actions.length; i++) {
			shadowOf(links).performItemClick(i);
			Intent next = shadowOf(more).getNextStartedActivity();
			assertEquals("mowb.action." + actions[i], next.getAction());
			// Row 2 opens the compose screen prefilled with the at_mowb string followed by one
			// space.
			if (i == 2) {
				assertEquals(more.getString(R.string.at_mowb) + " ", next.getStringExtra("content"));
			}
		}
		// A tap on the title (scroll to the top) finds its list.
		assertTrue(more.findViewById(R.id.title_bar_center).performClick());
	}

	@Test
	public void aboutOpensPrivacyUpdateAndMakesTheShortcut() {
		AboutActivity about = TestSupport.start(AboutActivity.class);
		about.findViewById(R.id.privacy_license).performClick();
		assertEquals("mowb.action.PrivacyActivity", TestSupport.nextAction(about));
		about.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals("mowb.action.UpdateActivity", TestSupport.nextAction(about));
		about.findViewById(R.id.btnShortcut).performClick();
		// The shortcut request is the first broadcast the application has sent in this test.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		// The shortcut's target intent is carried inside the broadcast as a Parcelable extra.
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("mowb.action.StubActivity", target.getAction());

		PrivacyActivity privacy = TestSupport.start(PrivacyActivity.class);
		assertTrue(TestSupport.texts(privacy.getWindow().getDecorView()).contains(privacy.getString(R.string.privacy_notice)));
		privacy.findViewById(R.id.title_bar_left_button).performClick();
		assertTrue(privacy.isFinishing());
	}

	@Test
	public void updateReadsTheServersVersionAndOffersTheDownload() throws Exception {
		UpdateActivity update = TestSupport.start(UpdateActivity.class);
		// The version check finishes off the main thread. The loop polls up to 100 times at 50 ms,
		// about 5 seconds, and idles the main looper so that posted results can land.
		for (int i = 0; i < 100 && update.findViewById(R.id.btnUpdate).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The installed version shown is "1" and the newer server version is "2". The update
		// button appears only after both are known.
		assertEquals("1", ((android.widget.TextView) update.findViewById(R.id.tvInstall)).getText().toString());
		assertEquals("2", ((android.widget.TextView) update.findViewById(R.id.tvNew)).getText().toString());
		update.findViewById(R.id.btnUpdate).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://updates.example/client/mowbv2.apk", view.getDataString());
		assertTrue(update.isFinishing());
	}

	@Test
	public void settingsAreSavedAndReadByTheScreens() {
		SettingsActivity settings = TestSupport.start(SettingsActivity.class);
		((ListPreference) settings.findPreference("download_potrait_size")).setValue("1");
		((ListPreference) settings.findPreference("download_image_size")).setValue("3");
		((ListPreference) settings.findPreference("interval")).setValue("5");
		((android.preference.CheckBoxPreference) settings.findPreference("check_new_message")).setChecked(false);
		// Setting a preference's value writes it through to the shared preferences that
		// StaticInfo.sp reads.
		assertEquals("1", StaticInfo.sp.getString("download_potrait_size", "0"));
		assertEquals(false, StaticInfo.sp.getBoolean("check_new_message", true));

		// The user lists download portraits now; the timelines cap the picture size at 1.
		SearchActivity search = TestSupport.start(SearchActivity.class);
		// The portrait size was set to "1", which gives potraitLevel 1.
		assertEquals(1, search.potraitLevel);
		WeiboSearchActivity statuses = TestSupport.start(WeiboSearchActivity.class);
		// The image size was set to "3", yet imageLevel is 1.
		assertEquals(1, statuses.imageLevel);
		assertEquals(1, statuses.potraitLevel);
		settings.findViewById(R.id.title_bar_left_button).performClick();
		assertTrue(settings.isFinishing());
	}
}
