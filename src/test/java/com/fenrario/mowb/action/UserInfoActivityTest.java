/*
 * Drives the profile, search, suggestion, hot-user, fans/follows and blacklist screens under
 * Robolectric against a server that every test shares. Each test checks both what a screen shows
 * and, through the signed-in client, what the screen changed on that server. setUp signs in as
 * account 1 before each test. profile() first clears any follow or block left on user 5, then
 * starts the profile with a freshly fetched user passed in as withUser builds it. Clicks and
 * dialog confirmations go through tap and confirm, which call TestSupport.settle after the click
 * and before anything is read back.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.StaticInfo;

import java.util.List;

import stub.server.LocalServer;

import weibo4j.Status;
import weibo4j.User;
import weibo4j.Weibo;

/** Profiles, their statuses, fans and follows, and the user lists of the Me tabs. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	/**
	 * Client signed in as account 1; the tests read server state through it to confirm what a tap
	 * on a screen actually sent.
	 */
	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
	}

	/**
	 * Builds the intent a screen is started with: the User is stored as the serializable "user"
	 * extra and the int as "type"; profile always passes type 0.
	 */
	private static Intent withUser(String action, User user, int type) {
		Bundle extras = new Bundle();
		extras.putSerializable("user", user);
		extras.putInt("type", type);
		return new Intent(action).putExtras(extras);
	}

	/** Other tests share the server: start from not following and not blocking the user. */
	private void reset(String id) throws Exception {
		// Each undo is sent only when its state is present, so reset on a user that is neither
		// followed nor blocked makes no request that changes anything.
		if (weibo.isFollowing(id)) {
			weibo.destroyFriendship(id);
		}
		if (weibo.existsBlock(id)) {
			weibo.destroyBlock(id);
		}
	}

	/**
	 * The reset always acts on user 5, whatever id is opened, because the follow and block checks
	 * in these tests act on user 5; showUser fetches the user fresh, so the counts on screen can
	 * be compared with a second fetch.
	 */
	private UserInfoActivity profile(String id) throws Exception {
		reset("5");
		return TestSupport.start(UserInfoActivity.class, withUser("mowb.action.UserInfoActivity", weibo.showUser(id), 0));
	}

	/**
	 * Reads a TextView's text as a String, so assertions can compare it with plain strings and
	 * resource strings.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tap(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	/**
	 * Presses the positive button of the most recent dialog, so it must follow the tap that opened
	 * that dialog.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	@Test
	public void profileShowsCountsFollowsBlocksAndMessages() throws Exception {
		UserInfoActivity screen = profile("5");
		assertEquals("ChenLu", text(screen, R.id.ItemUname));
		assertEquals("Writes software", text(screen, R.id.ItemDescription));
		// Counts are ints and are compared as strings, so "" + count turns, for example, 42 into
		// "42" before the comparison with the label.
		assertEquals("" + weibo.showUser("5").getStatusesCount(), text(screen, R.id.tvWeibo_count));
		assertEquals("" + weibo.showUser("5").getFriendsCount(), text(screen, R.id.tvAttention_count));
		assertEquals("" + weibo.showUser("5").getFollowersCount(), text(screen, R.id.tvFans_count));
		assertEquals(screen.getString(R.string.attention), text(screen, R.id.tvComment));

		// The follow tap reaches the server at once, but the label is checked only after tvRefresh
		// reloads the user, when it reads as the unfollow text.
		tap(screen, R.id.tvComment);
		assertTrue(weibo.isFollowing("5"));
		tap(screen, R.id.tvRefresh);
		assertEquals(screen.getString(R.string.user_delattention), text(screen, R.id.tvComment));
		tap(screen, R.id.tvComment);
		assertFalse(weibo.isFollowing("5"));

		// Blocking goes through a confirmation dialog; the second tap comes after a refresh, so
		// the screen knows the user is blocked and the same button unblocks.
		tap(screen, R.id.tvFavorite);
		confirm();
		assertTrue(weibo.existsBlock("5"));
		tap(screen, R.id.tvRefresh);
		tap(screen, R.id.tvFavorite);
		confirm();
		assertFalse(weibo.existsBlock("5"));

		// The message button starts the send-message screen with the shown user as its "user"
		// extra.
		tap(screen, R.id.tvForward);
		Intent message = shadowOf(screen).getNextStartedActivity();
		assertEquals("mowb.action.SendMessageActivity", message.getAction());
		assertEquals(5, ((User) message.getSerializableExtra("user")).getId());
	}

	@Test
	public void aProfileShowsThoughItsAvatarFails() throws Exception {
		// Clearing the image cache forces the avatar to be fetched again. The avatar host first
		// fails and then closes connections without answering, and the name must show in both
		// cases.
		UserInfoActivity.imageModel.clear();
		TestSupport.failHost("tp1.sinaimg.cn");
		assertEquals("ChenLu", text(profile("5"), R.id.ItemUname));
		LocalServer.route("tp1.sinaimg.cn", ex -> ex.close());
		assertEquals(weibo.showUser("3").getScreenName(), text(profile("3"), R.id.ItemUname));
	}

	@Test
	public void followAndBlockWaitForTheUserOfANickname() {
		// With the API host failing, a screen started only with a nickname never gets its user, so
		// follow and block do nothing and no confirmation dialog is ever shown.
		TestSupport.failHost("api.t.sina.com.cn");
		Bundle extras = new Bundle();
		extras.putString("nickname", "chen");
		UserInfoActivity screen = TestSupport.start(UserInfoActivity.class,
				new Intent("mowb.action.UserInfoActivity").putExtras(extras));
		tap(screen, R.id.tvComment);
		tap(screen, R.id.tvFavorite);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void followFromAListActsOnTheTappedUserThoughTheListIsRefreshed() throws Exception {
		SuggestionUserActivity suggestions = TestSupport.start(SuggestionUserActivity.class);
		ListView list = (ListView) suggestions.findViewById(R.id.mainlst);
		// Finds the first suggestion not yet followed so that a follow tap has a visible effect.
		int row = 0;
		while (suggestions.dataModel.get(row).isFollowing()) {
			row++;
		}
		long id = suggestions.dataModel.get(row).getId();
		// Background work is held while the tapped row's list is refreshed. The follow must still
		// act on the user that was tapped, not on whatever fills that row afterwards. getView
		// takes row + 1 because position 0 is the refresh header.
		List<Runnable> held = TestSupport.hold();
		list.getAdapter().getView(row + 1, null, list).findViewById(R.id.btnAttention).performClick();
		MessageActivityTest.refresh(list);
		TestSupport.release(held);
		assertEquals(suggestions.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.isFollowing("" + id));
	}

	@Test
	public void suggestionsLoadWithoutPortraitsAndAFailedRefreshCloses() throws Exception {
		// The portrait-size preference is set so that portraits would be loaded. Suggestions must
		// still load when the image host fails, and must keep load-more on when it drops
		// connections. A refresh with the API host failing must end the refreshing state.
		StaticInfo.sp.edit().putString("download_potrait_size", "1").commit();
		TestSupport.failHost("tp1.sinaimg.cn");
		SuggestionUserActivity suggestions = TestSupport.start(SuggestionUserActivity.class);
		assertFalse(suggestions.dataModel.isEmpty());
		LocalServer.route("tp1.sinaimg.cn", ex -> ex.close());
		assertTrue(TestSupport.start(SuggestionUserActivity.class).hasMoreData);
		TestSupport.failHost("api.t.sina.com.cn");
		MessageActivityTest.refresh((ListView) suggestions.findViewById(R.id.mainlst));
		assertFalse(suggestions.listview.isRefreshing());
	}

	@Test
	public void searchUsersWithoutPortraitsOrServer() {
		// The same three failure cases run through user search: a failing image host, dropped
		// image connections, then a failing API host. None of them may leave the list refreshing.
		StaticInfo.sp.edit().putString("download_potrait_size", "1").commit();
		TestSupport.failHost("tp1.sinaimg.cn");
		SearchActivity search = TestSupport.start(SearchActivity.class);
		((EditText) search.findViewById(R.id.searchedit)).setText("beijing");
		tap(search, R.id.btnSearch);
		assertEquals(2, search.dataModel.size());
		LocalServer.route("tp1.sinaimg.cn", ex -> ex.close());
		tap(search, R.id.btnSearch);
		assertEquals(2, search.dataModel.size());
		assertTrue(search.hasMoreData);
		assertFalse(search.listview.isRefreshing());
		TestSupport.failHost("api.t.sina.com.cn");
		tap(search, R.id.btnSearch);
		assertFalse(search.listview.isRefreshing());
	}

	@Test
	public void aSecondSearchTapWaitsForTheFirst() {
		SearchActivity search = TestSupport.start(SearchActivity.class);
		((EditText) search.findViewById(R.id.searchedit)).setText("beijing");
		// Both clicks happen while background work is held. The result is one set of 2 users, not
		// a doubled list, so the second tap did not start a second search.
		List<Runnable> held = TestSupport.hold();
		search.findViewById(R.id.btnSearch).performClick();
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.release(held);
		assertEquals(2, search.dataModel.size());
		assertTrue(search.hasMoreData);
		assertFalse(search.listview.isRefreshing());
		// The refresh header row opens no user.
		shadowOf((ListView) search.findViewById(R.id.mainlst)).performItemClick(0);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void theirStatusesFansAndFollows() throws Exception {
		UserInfoActivity screen = profile("3");
		// The statuses row starts a screen whose "type" extra is 3. That screen shows as many
		// statuses as the first page of the user's timeline, each one by user 3.
		tap(screen, R.id.rlWeibo);
		Intent statuses = shadowOf(screen).getNextStartedActivity();
		assertEquals(3, statuses.getIntExtra("type", 0));
		UserWeiboActivity timeline = TestSupport.start(UserWeiboActivity.class, statuses);
		assertEquals(weibo.getUserTimeline("3", new weibo4j.Paging(1)).size(), timeline.dataModel.size());
		for (Status s : timeline.dataModel) {
			assertEquals(3, s.getUser().getId());
		}

		// The follows list of user 3 has exactly one entry, and its title bar shows the follow
		// text.
		tap(screen, R.id.llAttention);
		FansFollowsActivity follows = TestSupport.start(FansFollowsActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals(follows.getString(R.string.attention), text(follows, R.id.title_bar_center_text));
		assertEquals(1, follows.dataModel.size());
		assertEquals("zhou", follows.dataModel.get(0).getName());

		tap(screen, R.id.llFans);
		FansFollowsActivity fans = TestSupport.start(FansFollowsActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals(weibo.showUser("3").getFollowersCount(), fans.dataModel.size());
		// Follow chen from the list, then unfollow again.
		ListView list = (ListView) fans.findViewById(R.id.mainlst);
		// Looks for user 5 among the fans. The row view is built again after the first click, so
		// the second click goes through a button bound to the now-followed item and unfollows.
		for (int i = 0; i < fans.dataModel.size(); i++) {
			if (fans.dataModel.get(i).getId() == 5) {
				Button follow = (Button) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.btnAttention);
				assertEquals(fans.getString(R.string.attention), follow.getText().toString());
				follow.performClick();
				TestSupport.settle();
				assertTrue(weibo.isFollowing("5"));
				assertTrue(fans.dataModel.get(i).isFollowing());
				follow = (Button) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.btnAttention);
				follow.performClick();
				TestSupport.settle();
				assertFalse(weibo.isFollowing("5"));
			}
		}
	}

	@Test
	public void hotUsersByCategoryFromTheGrid() {
		HotUserActivity hot = TestSupport.start(HotUserActivity.class);
		// Without a category the hot list has 4 users. Picking grid item 1 in the menu popup
		// narrows the list to one.
		assertEquals(4, hot.dataModel.size());
		tap(hot, R.id.title_bar_menu_button);
		android.widget.PopupWindow grid = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		MessageActivityTest.pick((greendroid.widget.QuickActionWidget) grid, 1);
		assertEquals(1, hot.dataModel.size());
		assertEquals("wang", hot.dataModel.get(0).getName());
	}

	@Test
	public void suggestionsListAndCountAsALoad() throws Exception {
		SuggestionUserActivity suggestions = TestSupport.start(SuggestionUserActivity.class);
		// The suggestion screen shows exactly as many users as the API returns.
		assertEquals(weibo.getSuggestionUsers().size(), suggestions.dataModel.size());
		assertFalse(suggestions.dataModel.isEmpty());
		// A load that worked says when it was made and keeps load-more on.
		assertFalse(suggestions.footerholder.message_list_updatetime.getText().toString().isEmpty());
		assertTrue(suggestions.hasMoreData);
	}

	@Test
	public void searchUsersByKeywordAndNotByAnEmptyOne() {
		// Item position 1 opens dataModel item 0 because position 0 is the refresh header. An
		// empty keyword then leaves the result list empty.
		SearchActivity search = TestSupport.start(SearchActivity.class);
		((EditText) search.findViewById(R.id.searchedit)).setText("beijing");
		tap(search, R.id.btnSearch);
		assertEquals(2, search.dataModel.size());
		shadowOf((ListView) search.findViewById(R.id.mainlst)).performItemClick(1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("mowb.action.UserInfoActivity", open.getAction());
		assertEquals(search.dataModel.get(0).getId(), ((User) open.getSerializableExtra("user")).getId());

		((EditText) search.findViewById(R.id.searchedit)).setText("");
		tap(search, R.id.btnSearch);
		assertEquals(0, search.dataModel.size());
	}

	@Test
	public void blacklistBlocksAndUnblocksByName() throws Exception {
		// Starts with user 2 unblocked. The first name search asks to add to the blacklist, and
		// the second, now that the user is blocked, asks to remove.
		reset("2");
		BlockUserActivity block = TestSupport.start(BlockUserActivity.class);
		((EditText) block.findViewById(R.id.searchedit)).setText("qiao");
		tap(block, R.id.btnSearch);
		assertEquals(block.getString(R.string.question_of_adding_to_blacklist, "QiaoMu"),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		assertTrue(weibo.existsBlock("2"));
		tap(block, R.id.btnSearch);
		assertEquals(block.getString(R.string.question_of_removing_to_blacklist, "QiaoMu"),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		assertFalse(weibo.existsBlock("2"));
	}
}
