/*
 * Checks the shopping tab hosts, their list screens, the embedded web pages and the sign-in page,
 * after TBShop.setUp has signed in and set up the shopping client. The tab helper clicks a radio
 * button and then starts the activity class that the current tab's intent names, with that intent,
 * so each test can inspect the child screen's views and extras. Rows clicked in the lists are
 * checked through TBShop.next, the last intent started anywhere in the application. Those intents
 * are often fed back into TestSupport.start to open the screen they name. Taobao.SYSCHECKS records
 * the set-up requests the stub server receives.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.common.TBConstants;

import stub.server.Taobao;

/** The Taobao tab and its home and More lists, the life/mum/digital and ctrip tabs, web pages, login. */
@RunWith(RobolectricTestRunner.class)
public class TBTabActivityTest {

	@Before
	public void setUp() throws Exception {
		TBShop.setUp();
	}

	/** The screen of the tab that the radio button selects, started as the tab starts it. */
	private static Activity tab(TabActivity host, int radio) {
		((RadioButton) host.findViewById(radio)).performClick();
		// The tab spec's content intent names the child screen and carries its extras, such as
		// "cid" or "url".
		Intent content = shadowOf(shadowOf((TabHost) host.findViewById(android.R.id.tabhost)).getCurrentTabSpec()).getContentAsIntent();
		try {
			// The class is loaded by the name in the intent's component, and a missing class fails
			// the test through AssertionError.
			return TestSupport.start(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void taobaoTabSetsUpTheClientAndHomeOpensItsSevenItems() {
		// A new day for the statistics: the tab's set-up sends them once.
		RuntimeEnvironment.getApplication().getSharedPreferences("Sdk_Statistics_File_Name", 0).edit().clear().commit();
		// The count is taken before the host starts, so the check sees exactly one new set-up
		// request.
		int before = Taobao.SYSCHECKS.size();
		TBTabActivity tabs = TestSupport.start(TBTabActivity.class);
		// Clearing the statistics file above makes the tab's set-up send its request once. The
		// request starts with the ttid parameter and its constant value.
		assertEquals(before + 1, Taobao.SYSCHECKS.size());
		assertTrue(Taobao.SYSCHECKS.get(before).startsWith("ttid=" + TBConstants.TTID));
		assertEquals(TKShopPromotionActivity.class, tab(tabs, R.id.rbtn_tab_1).getClass());
		assertEquals(TKKeywordSearchActivity.class, tab(tabs, R.id.rbtn_tab_2).getClass());
		assertEquals(TBCategoryActivity.class, tab(tabs, R.id.rbtn_tab_3).getClass());
		assertEquals(TBMoreItemsActivity.class, tab(tabs, R.id.rbtn_tab_4).getClass());
		Activity home = tab(tabs, R.id.rbtn_tab_0);
		assertEquals(TBHomeActivity.class, home.getClass());
		ListView menu = (ListView) home.findViewById(R.id.mainlst);
		// Seven rows: two category trees, three tab hosts and two web pages, in that order.
		assertEquals(7, menu.getAdapter().getCount());
		String[] actions = { "TBCategoryActivity", "TBCategoryActivity", "TBDigitalTabActivity", "TBLifeTabActivity",
				"TBMumTabActivity", "WebViewActivity", "WebViewActivity" };
		// Rows 0 and 1 carry a "cid", rows 5 and 6 a "url", and rows 2 to 4 neither, which is why
		// null is expected there.
		String[] extras = { "30", "16", null, null, null, "http://m.ctrip.com/iPhone/flight/index.aspx",
				"http://m.ctrip.com/iPhone/hotel/index.aspx" };
		Intent next = null;
		for (int i = 0; i < 7; i++) {
			shadowOf(menu).performItemClick(i);
			next = TBShop.next();
			assertEquals("mowb.action." + actions[i], next.getAction());
			// The key depends on the row: "cid" for the first two and "url" for the rest.
			assertEquals(extras[i], next.getStringExtra(i < 2 ? "cid" : "url"));
		}
		// The hotel page opens under its title.
		WebViewActivity page = TestSupport.start(WebViewActivity.class, next);
		// next is still the row 6 intent, so the web screen loads the hotel page and shows the
		// tb_hotel title.
		assertEquals(extras[6], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(page.getString(R.string.tb_hotel),
				((TextView) page.findViewById(R.id.title_bar_center_text)).getText().toString());
	}

	@Test
	public void lifeMumAndDigitalTabsEachShowTheirCategory() {
		TabActivity life = TestSupport.start(TBLifeTabActivity.class);
		Activity cafe = tab(life, R.id.rbtn_tab_1);
		assertEquals(TKCategorySearchActivity.class, cafe.getClass());
		// Every life tab is a category search keyed by a fixed cid. Tabs 1, 4 and 0 are checked
		// here.
		assertEquals("50015761", cafe.getIntent().getStringExtra("cid"));
		assertEquals("50019084", tab(life, R.id.rbtn_tab_4).getIntent().getStringExtra("cid"));
		assertEquals("50019067", tab(life, R.id.rbtn_tab_0).getIntent().getStringExtra("cid"));

		TabActivity mum = TestSupport.start(TBMumTabActivity.class);
		Activity milk = tab(mum, R.id.rbtn_tab_1);
		// Unlike the life tabs, the mum tab 1 is a category tree, and its rows are the cid's
		// children fetched from the stub server.
		assertEquals(TBCategoryActivity.class, milk.getClass());
		assertEquals("35", milk.getIntent().getStringExtra("cid"));
		// The baby category's children come from the server.
		assertEquals("Milk powder", TestSupport.texts(milk.findViewById(R.id.mainlst)).split("\n")[0]);

		TabActivity digital = TestSupport.start(TBDigitalTabActivity.class);
		// Digital tab 3 has cid "14" and tab 0 has cid "1512". The tab 0 list shows a product from
		// its search.
		Activity camera = tab(digital, R.id.rbtn_tab_3);
		assertEquals("14", camera.getIntent().getStringExtra("cid"));
		Activity mobile = tab(digital, R.id.rbtn_tab_0);
		assertEquals("1512", mobile.getIntent().getStringExtra("cid"));
		assertTrue(TestSupport.texts(mobile.findViewById(R.id.mainlst)).contains("Nokia N8 smart phone"));
	}

	@Test
	public void fixedCategoryScreensEachListSomething() {
		// A row each tab lists: Life's, Mum's and Digital's five, Ctrip's two searches (its web pages left out).
		Object[][] tabs = { { TBLifeTabActivity.class, "Hot pot", "Cappuccino for two", "IMAX film pass", "KTV room, 3 hours", "Acrobatics" },
				{ TBMumTabActivity.class, "Sportswear", "Milk powder", "Disposable nappies", "Nursing tops", "Bath mats" },
				{ TBDigitalTabActivity.class, "Nokia N8 smart phone", "Sony MP3 Walkman", "Mini laptop", "Digital cameras", "Switches" },
				{ CTripTabActivity.class, null, null, "Spicy duck wings", "Hiking boots" } };
		// t[0] is the host class, and t[i] is a text expected in tab i - 1. A null entry skips
		// that tab, as for the two web-page tabs of the last host.
		for (Object[] t : tabs) {
			TabActivity host = (TabActivity) TestSupport.start(((Class<?>) t[0]).asSubclass(Activity.class));
			for (int i = 1; i < t.length; i++) {
				if (t[i] != null) {
					// Relies on rbtn_tab_0 to rbtn_tab_4 having consecutive ids, so the offset i -
					// 1 reaches the ith tab.
					String shown = TestSupport.texts(tab(host, R.id.rbtn_tab_0 + i - 1).findViewById(R.id.mainlst));
					assertTrue(t[i] + " not in " + shown, shown.contains((String) t[i]));
				}
			}
		}
		// TBHome's men's and women's clothing rows.
		ListView home = (ListView) TestSupport.start(TBHomeActivity.class).findViewById(R.id.mainlst);
		String[] clothing = { "Shirts", "Dresses" };
		for (int i = 0; i < clothing.length; i++) {
			shadowOf(home).performItemClick(i);
			// Each home row starts a category intent, which is then opened so the test can read
			// its list of child categories.
			Activity tree = TestSupport.start(TBCategoryActivity.class, TBShop.next());
			assertTrue(TestSupport.texts(tree.findViewById(R.id.mainlst)).contains(clothing[i]));
		}
	}

	@Test
	public void ctripTabShowsTheTravelPagesAndScreens() {
		TabActivity ctrip = TestSupport.start(CTripTabActivity.class);
		Activity hotel = tab(ctrip, R.id.rbtn_tab_1);
		// Tab 1 loads the hotel page and tab 0 the flight page. The check is the last URL the
		// WebView was asked to load.
		assertEquals("http://m.ctrip.com/iPhone/hotel/index.aspx",
				shadowOf((WebView) hotel.findViewById(R.id.webview)).getLastLoadedUrl());
		Activity flight = tab(ctrip, R.id.rbtn_tab_0);
		assertEquals("http://m.ctrip.com/iPhone/flight/index.aspx",
				shadowOf((WebView) flight.findViewById(R.id.webview)).getLastLoadedUrl());
		Activity outdoor = tab(ctrip, R.id.rbtn_tab_3);
		assertEquals(TKCategorySearchActivity.class, outdoor.getClass());
		// Tab 3 is a category search titled with the tb_equipment string, and tab 4 is the shop
		// promotion screen.
		assertEquals(ctrip.getString(R.string.tb_equipment),
				((TextView) outdoor.findViewById(R.id.title_bar_center_text)).getText().toString());
		assertEquals(TKShopPromotionActivity.class, tab(ctrip, R.id.rbtn_tab_4).getClass());
	}

	@Test
	public void moreListOpensItsFiveScreens() {
		TBMoreItemsActivity more = TestSupport.start(TBMoreItemsActivity.class);
		ListView links = (ListView) more.findViewById(R.id.lvLinks);
		String[] actions = { "SettingsActivity", "AboutActivity", "NewWeiboActivity", "BlockUserActivity",
				"RecommendActivity" };
		// This More list has the same five rows as the main app's More list and opens them in the
		// same order.
		assertEquals(actions.length, links.getAdapter().getCount());
		for (int i = 0; i < actions.length; i++) {
			shadowOf(links).performItemClick(i);
			Intent next = TBShop.next();
			assertEquals("mowb.action." + actions[i], next.getAction());
			if (i == 2) {
				assertEquals(more.getString(R.string.at_mowb) + " ", next.getStringExtra("content"));
			}
		}
	}

	@Test
	public void loginPageThenTheSessionKey() throws Exception {
		// Not signed in: the session is "", and back closes the screen.
		TBLoginActivity login = TestSupport.start(TBLoginActivity.class,
				new Intent("mowb.action.TBLoginActivity").putExtra("function", TBLoginActivity.VIEW_FAVOTIE));
		// With no session, the screen loads the server's sign-in page with a key parameter. Back
		// then finishes the screen.
		String page = shadowOf((WebView) login.findViewById(R.id.wv1)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://api.m.taobao.com/login.htm?key="));
		login.findViewById(R.id.btn_back_login).performClick();
		assertTrue(login.isFinishing());

		login = TestSupport.start(TBLoginActivity.class,
				new Intent("mowb.action.TBLoginActivity").putExtra("function", TBLoginActivity.VIEW_FAVOTIE));
		page = shadowOf((WebView) login.findViewById(R.id.wv1)).getLastLoadedUrl();
		// The user signs in on the page.
		HttpURLConnection conn = (HttpURLConnection) new URL(page + "&nick=alice").openConnection();
		// Requesting the sign-in page with a nick parameter stands for the user signing in. The
		// stub answers 200 and issues a session for the key.
		assertEquals(200, conn.getResponseCode());
		// Now that a session exists, back does not finish the screen.
		login.findViewById(R.id.btn_back_login).performClick();
		// Signed in: a session came back and VIEW_FAVOTIE has nothing more to do.
		assertFalse(login.isFinishing());
		// The session key stays out of the log.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// No log message may contain a string matching the session key's pattern.
			assertFalse(item.msg, String.valueOf(item.msg).matches("(?s).*6201[0-9a-f]{32}.*"));
		}

		// With the sign-in server down the screen opens on no page, and back carries on.
		TestSupport.failHost("api.m.taobao.com");
		login = TestSupport.start(TBLoginActivity.class,
				new Intent("mowb.action.TBLoginActivity").putExtra("function", TBLoginActivity.VIEW_FAVOTIE));
		// The sign-in host is failing, so no page is loaded into the WebView.
		assertNull(shadowOf((WebView) login.findViewById(R.id.wv1)).getLastLoadedUrl());
		// Back is still clickable, and the test passes as long as the click throws nothing.
		login.findViewById(R.id.btn_back_login).performClick();
	}
}
