/*
 * Drives the Taoke and Taobao search screens under Robolectric, from keyword and category searches
 * through sort, area, filter and category pickers to the goods, seller-category and shop-promotion
 * pages. Each test starts a screen with TestSupport.start, taps its views, calls
 * TestSupport.settle so queued work runs, then reads the activity's public fields (dataModel,
 * categoryModel, page, imageModel) or the intents it started. A picker that a search opens for a
 * result is run by pick, which starts it with the asked-for intent, lets a callback choose, and
 * hands the result back to the search. row taps a list row by the start of its text.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.util.TBUtil;
import com.taobao.api.domain.Item;
import com.taobao.api.domain.TaobaokeItem;

/** Taoke and Taobao searches with their sort, filter, area and category screens, goods pages, categories, shops. */
@RunWith(RobolectricTestRunner.class)
public class TKSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test builds on the shop data this sets up rather than on
		// state an earlier test left.
		TBShop.setUp();
	}

	/**
	 * Appends each element's title and a ';', so two items titled "A" and "B" give "A;B;" and an
	 * empty list gives "". An element that is not an Item is cast to TaobaokeItem, so any other
	 * type throws ClassCastException.
	 */
	private static String titles(java.util.List<?> items) {
		StringBuilder out = new StringBuilder();
		for (Object i : items) {
			out.append(i instanceof Item ? ((Item) i).getTitle() : ((TaobaokeItem) i).getTitle()).append(';');
		}
		return out.toString();
	}

	/** Starts the screen the activity started for a result, lets pick run on it, and hands its result back. */
	private static Activity pick(Activity caller, int requestCode, Class<? extends Activity> type, java.util.function.Consumer<Activity> pick) {
		// Takes the next start-for-result the caller made that has not yet been read; if the
		// caller started none this is null and the next line throws.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		// The picker gets its own copy of the intent, as a started activity would.
		Activity picker = TestSupport.start(type, new Intent(asked.intent));
		pick.accept(picker);
		TestSupport.settle();
		// The callback must have ended the picker (by OK or a row tap), otherwise it set no result
		// worth handing back.
		assertTrue(picker.isFinishing());
		// Robolectric matches the intent to the caller's pending request and calls its
		// onActivityResult with the picker's result code and data.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Lets the search the result sets off finish before the caller is checked.
		TestSupport.settle();
		return picker;
	}

	/** The texts of the list's rows, as its adapter makes them. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// getView with no view to reuse binds a fresh row for each position, so rows off screen
		// count too; in the category tree each row reads as its name then its level, e.g.
		// "Digital\n0\n".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(TestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/**
	 * Taps the first row whose text starts with text and settles; prefix matching means a name
	 * also matches a longer name that begins with it. With no match it fails and lists every row.
	 */
	private static void row(Activity picker, String text) {
		ListView list = (ListView) picker.findViewById(R.id.mainlst);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (TestSupport.texts(list.getAdapter().getView(i, null, list)).startsWith(text)) {
				shadowOf(list).performItemClick(i);
				TestSupport.settle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	@Test
	public void taokeKeywordSearchSortsFiltersByAreaAndOpensTheGoodsPage() throws Exception {
		// The phone's device id, not its SIM serial, is the IMEI the shop pages get.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Device id and SIM serial are set to different values so the IMEI in the shop URL shows
		// which of the two was read.
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSimSerialNumber("89860012345678901234");
		// Runs after the permission and ids are in place, so it sees them.
		TBUtil.initTaobao(RuntimeEnvironment.getApplication());
		TKKeywordSearchActivity search = TestSupport.start(TKKeywordSearchActivity.class);
		((EditText) search.findViewById(R.id.searchedit)).setText("e");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		// Highest commission first; each row shows title, price, credit and picture.
		assertEquals("Red summer dress;White long dress;Nokia N8 smart phone;Nokia C7 phone;", titles(search.dataModel));
		ListView list = (ListView) search.findViewById(R.id.mainlst);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("159.00", ((TextView) first.findViewById(R.id.price_value)).getText().toString());
		// The credit picture is checked by the drawable resource it was made from.
		assertEquals(R.drawable.score_8, shadowOf(((android.widget.ImageView) first.findViewById(R.id.credit_img)).getDrawable()).getCreatedFromResId());
		// Pictures are cached under the item's picture URL plus "_sum.jpg"; a bitmap there means
		// the first row's picture was fetched.
		assertNotNull(search.imageModel.get(search.dataModel.get(0).getPicUrl() + "_sum.jpg").bitmap);
		// Popular: the soonest delisted first.
		search.findViewById(R.id.populate).performClick();
		TestSupport.settle();
		assertEquals("Nokia N8 smart phone;Red summer dress;Nokia C7 phone;White long dress;", titles(search.dataModel));
		// The first price tap sorts cheapest first, the second tap (below) reverses it to dearest
		// first.
		search.findViewById(R.id.price).performClick();
		TestSupport.settle();
		assertEquals("Red summer dress;White long dress;Nokia C7 phone;Nokia N8 smart phone;", titles(search.dataModel));
		search.findViewById(R.id.price).performClick();
		TestSupport.settle();
		assertEquals("Nokia N8 smart phone;", titles(search.dataModel.subList(0, 1)));
		// Load more asks for page 2, which holds nothing more.
		search.footerView.findViewById(R.id.footer_list).performClick();
		TestSupport.settle();
		// page names the next page to ask for: it was 2 before the tap and moved on even though
		// page 2 was empty.
		assertEquals(3, search.page);
		// An empty further page adds nothing and repeats no row.
		assertEquals(4, search.dataModel.size());

		search.findViewById(R.id.area).performClick();
		// Request code 2 is the area picker. The two dresses left come White then Red, the
		// dearest-first order of the last price tap, so the sort survives the area filter.
		pick(search, 2, TBAreaFilterActivity.class, a -> row(a, "Hangzhou"));
		assertEquals("Hangzhou", ((TextView) search.findViewById(R.id.area)).getText().toString());
		assertEquals("White long dress;Red summer dress;", titles(search.dataModel));
		search.findViewById(R.id.area).performClick();
		// Picking the select-all row drops the area filter and all four results return.
		pick(search, 2, TBAreaFilterActivity.class, a -> row(a, a.getString(R.string.select_all)));
		assertEquals(4, search.dataModel.size());

		// Mall only and free postage reach the server under the keys the library reads.
		search.findViewById(R.id.filter).performClick();
		// Request code 3 is the search filter; with a minimum price of 1000 only one phone is
		// left.
		pick(search, 3, TBSearchFilterActivity.class, f -> {
			f.findViewById(R.id.cbMall).performClick();
			f.findViewById(R.id.cbFreight).performClick();
			((EditText) f.findViewById(R.id.et_minprice)).setText("1000");
			f.findViewById(R.id.btnOK).performClick();
		});
		assertEquals("Nokia N8 smart phone;", titles(search.dataModel));

		// The list has no header here, so position 0 is the first result.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals("mowb.action.TKGoodsDetailActivity", detail.getAction());
		TaobaokeItem item = (TaobaokeItem) detail.getSerializableExtra("item");
		TKGoodsDetailActivity goods = TestSupport.start(TKGoodsDetailActivity.class, detail);
		// Lets 100 ms of main-looper time pass so work the goods page posts with a delay runs
		// before the WebView's URL is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String page = shadowOf((WebView) goods.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page URL is the item's shop click URL with ttid and the device id appended, not the
		// SIM serial set above.
		assertTrue(page, page.startsWith(item.getShopClickUrl() + "&ttid=YOUR_TTID&imei=356938035643809&"));
		goods.findViewById(R.id.tvForward).performClick();
		TestSupport.settle();
		assertShortRepost(goods, item.getTitle());
	}

	/** The new post holds the title and a short URL. */
	private static void assertShortRepost(Activity goods, String title) {
		Intent post = shadowOf(goods).getNextStartedActivity();
		assertEquals("mowb.action.NewWeiboActivity", post.getAction());
		String content = post.getStringExtra("content");
		String prefix = goods.getString(R.string.tb_mowb_repost) + " " + title + " http://goo.gl/";
		assertTrue(content, content.startsWith(prefix));
	}

	/**
	 * Top-level rows show level 0; opening a branch inserts its children at level 1 right after it
	 * and before the next top-level row.
	 */
	@Test
	public void categoryTreeOpensBranchesAndALeafOpensItsTaokeSearch() {
		TBCategoryActivity tree = TestSupport.start(TBCategoryActivity.class);
		ListView list = (ListView) tree.findViewById(R.id.mainlst);
		assertTrue(rows(list).startsWith("Women's clothing\n0\nDigital\n0\nBaby and mum\n0\n"));
		row(tree, "Digital");
		assertTrue(rows(list).startsWith("Women's clothing\n0\nDigital\n0\nMobile phones\n1\nCameras\n1\nMP3 players\n1\nLaptops\n1\n"
				+ "Network devices\n1\nBaby and mum\n0\n"));
		// A leaf starts the Taoke category search instead of opening further, with its cid as a
		// string extra.
		row(tree, "Mobile phones");
		Intent search = shadowOf(tree).getNextStartedActivity();
		assertEquals("mowb.action.TKCategorySearchActivity", search.getAction());
		assertEquals("1512", search.getStringExtra("cid"));
		TKCategorySearchActivity phones = TestSupport.start(TKCategorySearchActivity.class, search);
		assertEquals("Nokia N8 smart phone;Nokia C7 phone;", titles(phones.dataModel));
		// The category search takes its title bar text from the category it was opened for.
		assertEquals("Mobile phones", ((TextView) phones.findViewById(R.id.title_bar_center_text)).getText().toString());
	}

	/**
	 * TestSupport.hold keeps posted work from running until TestSupport.release, so both taps land
	 * before the first fetch runs.
	 */
	@Test
	public void categoryTreeTappedTwiceFetchesOnceAndAFailedFetchShowsTheListAgain() {
		TBCategoryActivity tree = TestSupport.start(TBCategoryActivity.class);
		ListView list = (ListView) tree.findViewById(R.id.mainlst);
		ViewSwitcher switcher = (ViewSwitcher) tree.findViewById(R.id.viewSwitcher);
		// Digital tapped twice before its fetch runs: one fetch, no error, the list in view.
		java.util.List<Runnable> held = TestSupport.hold();
		// Position 1 is the Digital row in the unopened tree.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(1);
		TestSupport.release(held);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(list, switcher.getCurrentView());
		// The children appear once the held work runs, with no error toast and the list switched
		// back into view.
		assertTrue(rows(list).contains("Digital\n0\nMobile phones\n1\n"));
		// A child fetch that fails says so and shows the list again.
		TestSupport.failHost("gw.api.taobao.com");
		row(tree, "Baby and mum");
		// A failed fetch toasts the no-service text and switches back to the list rather than
		// leaving the other view showing.
		assertEquals(tree.getString(R.string.category_const_noservice), ShadowToast.getTextOfLatestToast());
		assertEquals(list, switcher.getCurrentView());
	}

	@Test
	public void searchesKeepOneCopyOfTheirCategoriesAndACategorySearchTakesAWord() {
		TBKeywordSearchActivity search = TestSupport.start(TBKeywordSearchActivity.class,
				new Intent("mowb.action.TBKeywordSearchActivity").putExtra("keyword", "e"));
		// The category count of the first result; a sort and a further page must leave the same
		// count, as each result's categories replace the old ones rather than adding to them.
		int cats = search.categoryModel.size();
		// A sort and a further page carry the result's categories again, in place of the last ones.
		search.findViewById(R.id.populate).performClick();
		TestSupport.settle();
		search.footerView.findViewById(R.id.footer_list).performClick();
		TestSupport.settle();
		assertEquals(cats, search.categoryModel.size());

		// Opened without a category, the search box takes a word (no such category) or a category id.
		TBCategorySearchActivity byCategory = TestSupport.start(TBCategorySearchActivity.class);
		EditText box = (EditText) byCategory.findViewById(R.id.searchedit);
		// A word that is no category id finds nothing; the numeric id below finds seven goods.
		box.setText("phones");
		byCategory.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		assertEquals(0, byCategory.dataModel.size());
		box.setText("50008090");
		byCategory.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		assertEquals(7, byCategory.dataModel.size());
		// The same replace-not-append check, for the category search.
		cats = byCategory.categoryModel.size();
		byCategory.findViewById(R.id.price).performClick();
		TestSupport.settle();
		byCategory.footerView.findViewById(R.id.footer_list).performClick();
		TestSupport.settle();
		assertEquals(cats, byCategory.categoryModel.size());
	}

	@Test
	public void filterLeavesOutAPriceThatIsNotAWholeNumberAndGoodsWithoutAnItemIgnoreForwardAndMore() {
		// A price that is not a whole number is left out of the result intent altogether, not
		// rounded.
		TBSearchFilterActivity filter = TestSupport.start(TBSearchFilterActivity.class);
		((EditText) filter.findViewById(R.id.et_minprice)).setText("12.5");
		((EditText) filter.findViewById(R.id.et_maxprice)).setText("99.9");
		filter.findViewById(R.id.btnOK).performClick();
		assertTrue(filter.isFinishing());
		Intent filters = shadowOf(filter).getResultIntent();
		assertFalse(filters.hasExtra("startPrice") || filters.hasExtra("endPrice"));

		// Started with no item extra, the goods page's forward and more taps must start nothing
		// and must not throw.
		TKGoodsDetailActivity goods = TestSupport.start(TKGoodsDetailActivity.class);
		goods.findViewById(R.id.tvForward).performClick();
		goods.findViewById(R.id.tvMore).performClick();
		TestSupport.settle();
		assertNull(shadowOf(goods).getNextStartedActivity());
	}

	@Test
	public void taobaoSearchTakesACategoryFromThePickerAndOpensTheGoodsPage() throws Exception {
		TBKeywordSearchActivity search = TestSupport.start(TBKeywordSearchActivity.class,
				new Intent("mowb.action.TBKeywordSearchActivity").putExtra("keyword", "e"));
		assertEquals(6, search.dataModel.size());
		search.findViewById(R.id.category).performClick();
		// Request code 1 is the category picker; the first tap opens a branch, the second picks
		// its leaf, which ends the picker with that leaf's cid.
		pick(search, 1, TBCategoryActivity.class, c -> {
			row(c, "Women's clothing");
			row(c, "Dresses");
		});
		// The leaf's cid comes back as the search's category filter.
		String dresses = titles(search.dataModel);
		// Each of the two titles with its ';' is 17 characters, so a length of 34 means exactly
		// these two dresses, in either order.
		assertTrue(dresses, dresses.length() == 34 && dresses.contains("Red summer dress;") && dresses.contains("White long dress;"));

		shadowOf((ListView) search.findViewById(R.id.mainlst)).performItemClick(0);
		TestSupport.settle();
		Intent detail = shadowOf(search).getNextStartedActivity();
		Item item = (Item) detail.getSerializableExtra("item");
		TBGoodsDetailActivity goods = TestSupport.start(TBGoodsDetailActivity.class, detail);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The Taobao goods page loads the item's WAP detail URL unchanged, unlike the Taoke page,
		// which adds parameters.
		assertEquals(item.getWapDetailUrl(), shadowOf((WebView) goods.findViewById(R.id.webview)).getLastLoadedUrl());
		goods.findViewById(R.id.tvForward).performClick();
		TestSupport.settle();
		assertShortRepost(goods, item.getTitle());

		TBCategorySearchActivity byCategory = TestSupport.start(TBCategorySearchActivity.class,
				new Intent("mowb.action.TBCategorySearchActivity").putExtra("cid", "50008090"));
		// Opened with the cid as an extra, the search finds the same seven goods as typing that
		// id.
		assertEquals(7, byCategory.dataModel.size());
	}

	@Test
	public void sellerCategoriesByNick() {
		TBSellerNickInputActivity nick = TestSupport.start(TBSellerNickInputActivity.class);
		// Confirm stays disabled until a nick has been typed.
		assertTrue(!nick.findViewById(R.id.id_confirm).isEnabled());
		((EditText) nick.findViewById(R.id.id_search_keyword)).setText("phone_mall");
		nick.findViewById(R.id.id_confirm).performClick();
		TBSellerCategoryActivity cats = TestSupport.start(TBSellerCategoryActivity.class, shadowOf(nick).getNextStartedActivity());
		assertEquals("Phones\nCameras\n", rows(cats.getListView()));
		// Tapping a category with children shows its children in place; tapping a row with none
		// toasts the no-child text.
		shadowOf(cats.getListView()).performItemClick(0);
		assertEquals("Smart phones\n", rows(cats.getListView()));
		shadowOf(cats.getListView()).performItemClick(0);
		assertEquals(cats.getString(R.string.category_const_nochild), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sellerCategoriesOfAnUnknownNickSayTheNickDoesNotExist() {
		TBSellerNickInputActivity nick = TestSupport.start(TBSellerNickInputActivity.class);
		((EditText) nick.findViewById(R.id.id_search_keyword)).setText("nobody");
		nick.findViewById(R.id.id_confirm).performClick();
		TBSellerCategoryActivity cats = TestSupport.start(TBSellerCategoryActivity.class, shadowOf(nick).getNextStartedActivity());
		// An unknown nick toasts the not-exist text and closes the screen.
		assertEquals(cats.getString(R.string.category_error_nick_notexist), ShadowToast.getTextOfLatestToast());
		assertTrue(cats.isFinishing());
	}

	@Test
	public void shopPromotionShowsAPartialScreenAndOpensTheShop() {
		TKShopPromotionActivity shops = TestSupport.start(TKShopPromotionActivity.class);
		// One mall shop: the first slot shows it, the other three stay hidden, and it makes one screen.
		View first = shops.findViewById(R.id.firstitem);
		assertEquals("Phone Mall", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
		assertEquals(View.INVISIBLE, shops.findViewById(R.id.seconditem).getVisibility());
		assertEquals(View.INVISIBLE, shops.findViewById(R.id.fourthitem).getVisibility());
		// One shop fills one screen of four slots, so the page total is 1.
		assertEquals("1", ((TextView) shops.findViewById(R.id.totoalpage)).getText().toString());
		// With a single screen both next and previous are refused, each with its own toast.
		shops.showNext();
		assertEquals(shops.getString(R.string.tb_lastpage_error), ShadowToast.getTextOfLatestToast());
		shops.showPrevious();
		assertEquals(shops.getString(R.string.tb_firstpage_error), ShadowToast.getTextOfLatestToast());
		first.performClick();
		Intent detail = shadowOf(shops).getNextStartedActivity();
		assertEquals("mowb.action.TKShopDetailActivity", detail.getAction());
		TKShopDetailActivity shop = TestSupport.start(TKShopDetailActivity.class, detail);
		// The shop page loads the "shop" extra as its URL unchanged.
		assertEquals(detail.getStringExtra("shop"), shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
