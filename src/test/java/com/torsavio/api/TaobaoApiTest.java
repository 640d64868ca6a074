/*
 * Calls each domain API of the com.torsavio.api library against a local server that is started
 * once for the class. The checks cover parsed fields, paging and counts, session passing, error
 * messages, login and the daily statistics request. Before every test, init clears the
 * SdkStatistics singleton and then calls OpenServiceClient.init with fixed ids. session() signs a
 * nick in the way the login page does, so calls that need a user can pass a real session key.
 * Results come back as TwoTuples or ThreeTuples, and which slot holds the list and which the total
 * count differs from one method to another.
 */
package com.torsavio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.fenrario.mowb.common.TBConstants;
import com.taobao.api.ApiException;
import com.taobao.api.domain.*;
import com.torsavio.api.core.*;
import com.torsavio.api.domain.ThreeTuples;
import com.torsavio.api.domain.TwoTuples;
import com.torsavio.api.mtop.MtopLogin;

import stub.server.LocalServer;
import stub.server.Taobao;

/** The jobs of the com.torsavio.api library, through its public calls, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoApiTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server is started once for the class; a test that reroutes a host restores the
		// routes with LocalServer.reset.
		LocalServer.start();
	}

	@Before
	public void init() throws Exception {
		// The singleton is cleared before init, so the statistics object that init uses is created
		// with this test's Context.
		resetStatistics();
		OpenServiceClient.init(TBConstants.TAOBAO_API_URL, TBConstants.APP_KEY, TBConstants.APP_SECRET, RuntimeEnvironment.getApplication(),
				TBConstants.TTID, "imei1", "imsi1");
	}

	/** SdkStatistics is a singleton that keeps the Context of its first use; each test has its own. */
	private static void resetStatistics() throws Exception {
		java.lang.reflect.Field f = SdkStatistics.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static MtopLogin login() {
		// Every login in these tests uses the same endpoint, client name, device ids and app
		// credentials.
		return new MtopLogin("http://api.m.taobao.com/rest/api2.do", "mowb", "imei1", "imsi1", TBConstants.APP_KEY, TBConstants.APP_SECRET, TBConstants.TTID);
	}

	/** Signs nick in as the login screen does: login URL, the page's form, then the session key. */
	private static String session(String nick) throws Exception {
		MtopLogin login = login();
		// Loading the login URL with a nick signs that nick in on the server; the key is then read
		// from the same MtopLogin, so both steps need one instance.
		read(login.getLoginUrl() + "&nick=" + nick);
		return login.getUserSessionKey();
	}

	/**
	 * Reads the whole body as UTF-8, and try-with-resources closes the stream even when reading
	 * fails.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void items() throws Exception {
		Item n8 = ItemDomainApi.getItem(10001L);
		assertEquals("Nokia N8 smart phone", n8.getTitle());
		assertEquals("1999.00", n8.getPrice());
		assertEquals("Shenzhen", n8.getLocation().getCity());
		assertEquals(2, n8.getSkus().size());
		// The id list is comma-separated, and the SKUs of both items come back in one array: 2
		// from item 10001 and 2 from item 10005.
		Sku[] skus = ItemDomainApi.getItemSkus("10001,10005");
		assertEquals(4, skus.length);
		assertEquals("2099.00", skus[1].getPrice());
		// For getItems, slot A holds the item list and slot B the total count.
		TwoTuples dresses = ItemDomainApi.getItems("dress");
		assertEquals(2L, dresses.getB());
		assertEquals("Red summer dress", ((List<Item>) dresses.getA()).get(0).getTitle());

		// Search in category 50008090 from price 1000, highest price first, 2 per page. The total
		// is 3, page 1 holds 10004 then 10001, and with pageNo 2 the remaining item 10002 comes
		// first.
		Map<String, String> params = new HashMap<String, String>();
		params.put("startPrice", "1000");
		params.put("orderBy", "price:desc");
		params.put("pageSize", "2");
		TwoTuples found = ItemDomainApi.searchItems(null, null, 50008090L, null, null, null, params);
		ItemSearch search = (ItemSearch) found.getA();
		assertEquals(3L, found.getB());
		assertEquals(10004L, (long) search.getItems().get(0).getNumIid());
		assertEquals(10001L, (long) search.getItems().get(1).getNumIid());
		assertEquals(2, search.getItems().size());
		assertEquals(1401L, (long) search.getItemCategories().get(0).getCategoryId());
		params.put("pageNo", "2");
		assertEquals(10002L, (long) ((ItemSearch) ItemDomainApi.searchItems(null, null, 50008090L, null, null, null, params).getA()).getItems().get(0).getNumIid());

		String seller = session("phone_mall");
		// Seller-only calls take the session key: one item is in inventory and 7 are on sale.
		TwoTuples inventory = ItemDomainApi.getItemsInventory(seller);
		assertEquals(1L, inventory.getB());
		assertEquals("Motorola Milestone phone", ((Item[]) inventory.getA())[0].getTitle());
		assertEquals(7L, ItemDomainApi.getItemsOnsale(seller).getB());
		Item[] list = ItemDomainApi.getItemsList(null, "10008,10001", seller);
		assertEquals("Infant milk powder", list[0].getTitle());
		assertEquals("Nokia N8 smart phone", list[1].getTitle());

		// The seller's own item is asked for with its session.
		String[] sent = { "" };
		LocalServer.route("gw.api.taobao.com", ex -> {
			sent[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		try {
			ItemDomainApi.getItem(null, 10001L, "phone_mall", seller);
		} catch (ApiException e) {
		}
		LocalServer.reset();
		assertTrue(sent[0], sent[0].contains("session=" + seller + "&"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void categories() throws Exception {
		// Category 0 gives the top level of 15 categories; its first entry has children, while the
		// first child of 50008090 has none.
		List<ItemCat> top = (List<ItemCat>) CategoryDomainApi.getItemcats(0L, null, null).getA();
		assertEquals(15, top.size());
		assertTrue(top.get(0).getIsParent());
		List<ItemCat> digital = (List<ItemCat>) CategoryDomainApi.getItemcats(50008090L, null, null).getA();
		assertEquals("Mobile phones", digital.get(0).getName());
		assertFalse(digital.get(0).getIsParent());
		// getItemprops and getItempropvalues return their arrays in slot B. Filtering by one
		// property:value pair leaves a single value.
		ItemProp[] props = (ItemProp[]) CategoryDomainApi.getItemprops(1512L).getB();
		assertEquals("Brand", props[0].getName());
		assertEquals("Motorola", props[0].getPropValues().get(1).getName());
		PropValue[] white = (PropValue[]) CategoryDomainApi.getItempropvalues(1512L, "1627207:28320").getB();
		assertEquals(1, white.length);
		assertEquals("White", white[0].getName());
		SellerAuthorize authorize = CategoryDomainApi.getSellerAuthorize(null, session("phone_mall"));
		assertEquals("Nokia", authorize.getBrands().get(0).getName());
		assertEquals(2, authorize.getItemCats().size());
	}

	@Test
	public void shops() throws Exception {
		// Shop, seller category and shop category lookups need no session; showcase and picture
		// calls use the seller's.
		assertEquals("Dress Shop", ShopDomainApi.getShop(null, "dress_shop").getTitle());
		SellerCat[] cats = ShopDomainApi.getSellercatsList("phone_mall");
		assertEquals(3, cats.length);
		assertEquals(1L, (long) cats[1].getParentCid());
		assertEquals("Clothing", ShopDomainApi.getShopcatsList(null)[1].getName());
		String seller = session("phone_mall");
		assertEquals(8L, (long) ShopDomainApi.getRemainShowCase(seller).getRemainCount());
		assertEquals("Banners", ShopDomainApi.getPictureCategories(null, null, null, null, null, seller)[1].getPictureCategoryName());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("picture_category_id", 101L);
		// For getPicture the count is in slot A and the pictures are in slot B, the reverse of the
		// item calls.
		TwoTuples pictures = ShopDomainApi.getPicture(null, null, params, seller);
		assertEquals(2L, pictures.getA());
		assertEquals("N8 back", ((Picture[]) pictures.getB())[1].getTitle());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void trades() throws Exception {
		// Buyer and seller sessions are taken separately because each trade call is checked with
		// the side that owns it.
		String buyer = session("alice"), seller = session("phone_mall");
		assertEquals("1999.00", TradeDomainApi.getTradeAmount(9001L, buyer).getPayment());
		assertEquals("3009.00", TradeDomainApi.getTradeConfirmfee(9003L, "false", seller).getConfirmFee());
		assertEquals(2, TradeDomainApi.getTradeFullinfo(null, 9003L, seller).getOrders().size());
		assertEquals("WAIT_SELLER_SEND_GOODS", TradeDomainApi.getTrade(null, 9001L, buyer).getStatus());
		assertTrue(TradeDomainApi.getTradeSnapshot(null, 9002L, buyer).getSnapshot().contains("Red cotton dress"));
		// For trade lists, slot A holds the count and slot B the Trade array.
		TwoTuples bought = TradeDomainApi.getTradesBought(null, null, buyer);
		assertEquals(2L, bought.getA());
		assertEquals(9001L, (long) ((Trade[]) bought.getB())[0].getTid());
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerNick", "bob");
		TwoTuples sold = TradeDomainApi.getTradesSold(null, params, seller);
		assertEquals(1L, sold.getA());
		assertEquals("bob", ((Trade[]) sold.getB())[0].getBuyerNick());
		params.clear();
		// An incremental window that holds one modified trade, 9001.
		params.put("startModified", "2012-05-01 00:00:00");
		params.put("endModified", "2012-05-03 00:00:00");
		ThreeTuples increment = TradeDomainApi.getTradesSoldIncrement(null, params, seller);
		assertEquals(1L, increment.getA());
		assertEquals(9001L, (long) ((Trade[]) increment.getB())[0].getTid());
		params.clear();
		// With useHasNext and a page size of 1, slot C reports that more pages follow.
		params.put("useHasNext", "true");
		params.put("pageSize", "1");
		assertEquals(Boolean.TRUE, TradeDomainApi.getTradesSoldIncrement(null, params, seller).getC());
		// A window with no trades: the answer carries no list, and the result is empty.
		params.put("startModified", "2000-01-01 00:00:00");
		params.put("endModified", "2000-01-02 00:00:00");
		// For a window with no trades, slot B is an empty array rather than null.
		assertEquals(0, ((Trade[]) TradeDomainApi.getTradesSoldIncrement(null, params, seller).getB()).length);

		// Trade rates are read without a session; slot B holds the count and slot A the list.
		TwoTuples rates = TradeRateApi.searchTradeRate(10005L, "dress_shop", null);
		assertEquals(2L, rates.getB());
		assertEquals("Nice dress", ((List<TradeRate>) rates.getA()).get(0).getContent());
	}

	@Test
	public void favouritesAndUsers() throws Exception {
		String buyer = session("alice");
		// Favourites return the count in slot A; users can be read by nick without a session, or
		// as the signed-in user with one.
		TwoTuples favourites = FavoriteDomainApi.searchFavorite(null, "ITEM", 1L, buyer);
		assertEquals(2L, favourites.getA());
		assertEquals("Red summer dress", ((CollectItem[]) favourites.getB())[1].getTitle());
		assertEquals(1002L, (long) UserDomainApi.getUser("bob").getUserId());
		assertEquals("alice", UserDomainApi.getUser(null, null, buyer).getNick());
		assertEquals(2, UserDomainApi.getUsers("alice,phone_mall").length);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void taoke() throws Exception {
		// Of the two ids, only one converts. getTks takes the tks value out of the converted
		// item's click URL.
		TwoTuples converted = TaokeDomainApi.getTaobaokeItemsConvert(null, "10001,10008", 27469650L);
		assertEquals(1L, converted.getB());
		TaobaokeItem n8 = ((List<TaobaokeItem>) converted.getA()).get(0);
		assertEquals("tk10001", BuildWapUrl.getTks(n8.getClickUrl()));
		assertEquals("Shenzhen", n8.getItemLocation());
		TaobaokeItemDetail detail = ((List<TaobaokeItemDetail>) TaokeDomainApi.getTaobaokeItemDetail(null, "10005", 27469650L).getA()).get(0);
		assertEquals("Red summer dress", detail.getItem().getTitle());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sort", "price_asc");
		params.put("pageSize", 1L);
		// Sorted by ascending price with a page size of 1, the page holds the cheaper dress while
		// the total count is still 2.
		TwoTuples dresses = TaokeDomainApi.getTaobaokeItems(null, null, "27469650", "dress", 16L, params);
		assertEquals(2L, dresses.getB());
		assertEquals("159.00", ((List<TaobaokeItem>) dresses.getA()).get(0).getPrice());
		params.clear();
		params.put("locationCity", "Shenzhen");
		assertEquals(6L, TaokeDomainApi.getTaobaokeItems(null, null, "27469650", null, 50008090L, params).getB());

		params.clear();
		// Without onlyMall two shops match; with it, the first shop is the mall, of type "B". Its
		// credit is a numeric string.
		assertEquals(2L, TaokeDomainApi.getTaobaokeShops(null, null, 27469650L, null, 0L, params).getB());
		params.put("onlyMall", true);
		TaobaokeShop mall = ((List<TaobaokeShop>) TaokeDomainApi.getTaobaokeShops(null, null, 27469650L, null, 0L, params).getA()).get(0);
		assertEquals("Phone Mall", mall.getShopTitle());
		assertEquals("B", mall.getShopType());
		assertEquals(12, Integer.parseInt(mall.getSellerCredit()));
	}

	@Test
	public void huabao() throws Exception {
		// Two channels exist. Posters, poster pictures and goods are read by channel or poster id,
		// and special posters by a comma-separated channel list.
		assertEquals(2, HuaBaoDomainApi.getHuaBaoChannels().length);
		assertEquals("Digital", HuaBaoDomainApi.getHuaBaoChannel(2L).getName());
		Poster[] fashion = HuaBaoDomainApi.getHuaBaoPosters(1L);
		assertEquals(2, fashion.length);
		assertEquals("Summer dresses", fashion[0].getTitle());
		TwoTuples poster = HuaBaoDomainApi.getHuaBaoPoster(501L);
		assertEquals(501L, (long) ((Poster) poster.getA()).getId());
		assertEquals("White dress", ((PosterPicture[]) poster.getB())[1].getPicDesc());
		assertEquals("159.00", HuaBaoDomainApi.getHuaBaoPosterGoodsInfo(501L)[0].getPrice());
		Poster[] hot = HuaBaoDomainApi.getHuaBaoSpecialposters("1,2", "hot");
		assertEquals(2, hot.length);
		assertEquals(503L, (long) hot[1].getId());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void logistics() throws Exception {
		// Logistics lookups: areas and companies need no session, while the order lists use the
		// seller's session.
		assertEquals(6, WuliuDomainApi.getAreas(null).length);
		LogisticsCompany[] companies = WuliuDomainApi.getLogisticsCompanies(null, "all");
		assertEquals(2, companies.length);
		assertEquals("EMS", companies[1].getCode());
		String seller = session("phone_mall");
		assertEquals(2L, WuliuDomainApi.getLogisticsOrders(null, seller).getB());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("buyerNick", "bob");
		TwoTuples detail = WuliuDomainApi.getLogisticsOrdersDetail(null, params, seller);
		assertEquals(1L, detail.getB());
		assertEquals("Bob Li", ((Shipping[]) detail.getA())[0].getReceiverName());
		assertEquals("SF Express", WuliuDomainApi.getLogisticsPartners("100")[0].getPartner().getCompanyName());
		// Asking for cash-on-delivery partners with these area arguments returns an empty array,
		// not null.
		assertEquals(0, WuliuDomainApi.getLogisticsPartners("cod", null, "110000", "100").length);
		// The trace returns its steps in slot A and a map in slot B whose returnTid is a long,
		// compared here with 9003L.
		TwoTuples trace = WuliuDomainApi.getLogisticsTraceSearch(9003L, "phone_mall");
		assertEquals("Arrived in Beijing", ((TransitStepInfo[]) trace.getA())[1].getStatusDesc());
		assertEquals("123456789012", ((Map<String, Object>) trace.getB()).get("outSid"));
		assertEquals(9003L, ((Map<String, Object>) trace.getB()).get("returnTid"));
	}

	@Test
	public void failedCallsThrowTheServersCodeAndMessage() throws Exception {
		// The expected strings show how the server's error parts are joined with colons; a part
		// the server leaves out reads as "null".
		assertFails("isv.item-not-exist:invalid-numIid:item 99999 does not exist", () -> ItemDomainApi.getItem(99999L));
		assertFails("Missing session:null", () -> ItemDomainApi.getItemsOnsale(null));
		assertFails("invalid-sessionkey:session key is invalid or has expired", () -> TradeDomainApi.getTrade(null, 9001L, "6201unknown"));
		String buyer = session("alice");
		assertFails("isv.trade-not-exist:invalid-tid:trade 9003 does not exist", () -> TradeDomainApi.getTradeAmount(9003L, buyer));
		assertFails("isv.channel-not-exist:channel does not exist", () -> HuaBaoDomainApi.getHuaBaoChannel(99L));
		assertFails("isv.shop-not-exist:invalid-nick:shop of nobody does not exist", () -> ShopDomainApi.getShop(null, "nobody"));
	}

	/**
	 * A call that may throw ApiException, which Runnable's run cannot declare, so lambdas can be
	 * passed to assertFails.
	 */
	interface Call {
		Object run() throws ApiException;
	}

	/**
	 * fail() throws an AssertionError, which the catch does not take, so a call that returns fails
	 * the test; exceptions other than ApiException propagate unchanged.
	 */
	private static void assertFails(String message, Call call) {
		try {
			call.run();
			fail("no ApiException");
		} catch (ApiException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void loginWapUrlAndStatistics() throws Exception {
		MtopLogin login = login();
		String url = login.getLoginUrl();
		assertTrue(url, url.startsWith("http://api.m.taobao.com/login.htm?key="));
		// Before anyone signs in through the page, the session key is an empty string and the page
		// shows its sign-in form.
		assertEquals("", login.getUserSessionKey());
		assertTrue(read(url).contains("Sign in"));
		read(url + "&nick=bob");
		// After sign-in, the session key and the top session are the same. autoLogin then issues a
		// new top session that still belongs to bob.
		String session = login.getUserSessionKey();
		assertEquals(session, login.getTopsession());
		assertEquals("bob", UserDomainApi.getUser(null, null, session).getNick());
		assertEquals("SUCCESS", login.autoLogin());
		assertNotEquals(session, login.getTopsession());
		assertEquals("bob", UserDomainApi.getUser(null, null, login.getTopsession()).getNick());

		// getTks takes tk1 from the click URL. The WAP URL carries the item id, tks, a generated
		// sid, and the ttid, imei and imsi given to init.
		String wap = BuildWapUrl.getWapUrl(10001L, BuildWapUrl.getTks("http://s.click.taobao.com/t?e=1&tks=tk1"));
		assertTrue(wap, wap.matches("http://a\\.m\\.taobao\\.com/i10001\\.htm\\?&tks=tk1&sid=sid\\w+&ttid=YOUR_TTID&imei=imei1&imsi=imsi1"));

		// init (in @Before) sent today's statistics once and recorded it; later calls send nothing
		int sent = Taobao.SYSCHECKS.size();
		assertEquals("ttid=YOUR_TTID&imei=imei1&imsi=imsi1&clt_act=startup", Taobao.SYSCHECKS.get(sent - 1));
		// A second try on the same day sends nothing, and running init again adds no request to
		// the server's list.
		assertFalse(SdkStatistics.instance().trySdkStatisticsRequest());
		init();
		assertEquals(sent, Taobao.SYSCHECKS.size());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The stored daily marker is ttid + imei + imsi + the date in yyyy-MM-dd, concatenated
		// without separators.
		assertEquals("YOUR_TTIDimei1imsi1" + today, RuntimeEnvironment.getApplication().getSharedPreferences("Sdk_Statistics_File_Name", Context.MODE_PRIVATE)
				.getString("Key_Sdk_Daily_Used", null));
	}
}
