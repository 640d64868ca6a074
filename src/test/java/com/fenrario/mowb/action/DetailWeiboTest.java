/*
 * Robolectric tests for one Sina status: its detail screen, the more-operations menu, its comments
 * and reposts lists, and the screens that write them. Each test signs in as user 1 and takes its
 * statuses from the home timeline. Screens are started by action with the status as an extra, and
 * results are checked against what the server returns afterwards.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.markupartist.android.widget.PullToRefreshListView;

import weibo4j.Comment;
import weibo4j.Paging;
import weibo4j.Status;
import weibo4j.User;
import weibo4j.Weibo;

/** One status: its detail, the more-operations menu, its comments and its reposts, and writing them. */
@RunWith(RobolectricTestRunner.class)
public class DetailWeiboTest {

	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
	}

	/** The status as the home timeline hands it on. */
	private Status status(long id) throws Exception {
		List<Status> home = weibo.getFriendsTimeline(new Paging(1));
		return home.get(TimelineTest.indexOf(home, id));
	}

	/** Starts the screen by its action with the status as the app passes it. */
	static <T extends Activity> T open(Class<T> type, Status status) {
		Intent intent = new Intent("mowb.action." + type.getSimpleName());
		intent.putExtra("status", status);
		return TestSupport.start(type, intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean isFavourite(long id) throws Exception {
		// Only the first page of favourites is searched.
		for (Status s : weibo.getFavorites(1)) {
			if (s.getId() == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void detailShowsCountsUserAndPicturesAndAddsAFavourite() throws Exception {
		// 1013 has no retweet: the fetch reads the empty retweet text as Spannable all the same.
		Status walk = status(1013);
		DetailWeiboActivity detail = open(DetailWeiboActivity.class, walk);
		assertEquals("LinXiao", text(detail, R.id.ItemUname));
		// The screen puts "Created " before the date formatted as MM-dd kk:mm, where kk is the
		// 1-24 hour.
		assertEquals("Created " + android.text.format.DateFormat.format("MM-dd kk:mm", walk.getCreatedAt()),
				text(detail, R.id.ItemCreatedDate));
		assertEquals("Morning walk in the park", text(detail, R.id.ItemText));
		// The counts come from the server: 1013 has one comment and no reposts.
		assertEquals("Comment[1]", text(detail, R.id.ItemComment));
		assertEquals("Forward[0]", text(detail, R.id.ItemForward));
		// The thumbnail has a drawable once its picture has loaded.
		assertNotNull(((ImageView) detail.findViewById(R.id.ItemThumbnail)).getDrawable());

		detail.findViewById(R.id.user_profile).performClick();
		Intent profile = shadowOf(detail).getNextStartedActivity();
		// Tapping the author opens UserInfoActivity with the user as an extra.
		assertEquals("mowb.action.UserInfoActivity", profile.getAction());
		assertEquals("LinXiao", ((User) profile.getSerializableExtra("user")).getScreenName());

		assertFalse(isFavourite(1013));
		detail.findViewById(R.id.tvFavorite).performClick();
		TestSupport.settle();
		assertTrue(isFavourite(1013));

		detail = open(DetailWeiboActivity.class, status(1015));
		// A retweet's text shows the original author's @name, a line break, then the original
		// text.
		assertEquals("@zhou\nRace day soon #marathon#", text(detail, R.id.ItemRetweetText));
	}

	/** Opens the more-operations screen from the detail, taps the row and hands its answer back. */
	private static Intent choose(DetailWeiboActivity detail, int row) {
		detail.findViewById(R.id.tvMore).performClick();
		ShadowActivity.IntentForResult more = shadowOf(detail).getNextStartedActivityForResult();
		// 301 is the request code the detail uses for the menu.
		assertEquals(301, more.requestCode);
		// startActivityForResult also records the intent among started activities, so this drops
		// it; the return below then sees only what the menu's answer starts.
		shadowOf(detail).getNextStartedActivity();
		MoreOperationActivity menu = TestSupport.start(MoreOperationActivity.class, new Intent(more.intent));
		menu.findViewById(row).performClick();
		// Each menu row finishes the menu with its result.
		assertTrue(menu.isFinishing());
		shadowOf(detail).receiveResult(more.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		TestSupport.settle();
		// This is null when the answer starts nothing, as for the exit row.
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void moreOperationsShareMessageUnfavouriteAndDelete() throws Exception {
		DetailWeiboActivity detail = open(DetailWeiboActivity.class, status(1007));
		Intent share = choose(detail, R.id.tvShare);
		Intent sms = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body is the status text followed by a link.
		assertTrue(sms.getStringExtra("sms_body").startsWith("Ten km before breakfast #marathon# http://"));
		Intent mail = choose(detail, R.id.tvEmail);
		assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Intent message = choose(detail, R.id.tvMessage);
		assertEquals("mowb.action.SendMessageActivity", message.getAction());
		// A message goes to the status's author.
		assertEquals("ZhouYu", ((User) message.getSerializableExtra("user")).getScreenName());
		assertTrue(isFavourite(1007));
		choose(detail, R.id.tvUnFavorite);
		assertFalse(isFavourite(1007));
		assertEquals(null, choose(detail, R.id.tvExit));
		// Exit closes only the menu; the detail stays open.
		assertFalse(detail.isFinishing());

		detail = open(DetailWeiboActivity.class, status(1015));
		sms = choose(detail, R.id.tvShareOriginal).getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing the original sends the retweeted status's text, not the retweet's.
		assertEquals("Race day soon #marathon#", sms.getStringExtra("sms_body"));

		detail = open(DetailWeiboActivity.class, status(1008));
		choose(detail, R.id.tvDelete);
		for (Status s : weibo.getFriendsTimeline(new Paging(1))) {
			// The deleted status is gone from the home timeline.
			assertTrue(s.getId() != 1008);
		}
	}

	@Test
	public void commentsListLoadMoreAndWriteWithAndWithoutForward() throws Exception {
		weibo.updateComment("Near the lake", "1013", null);
		CommentWeiboActivity comments = open(CommentWeiboActivity.class, status(1013));
		// The list holds the comment added above plus the one 1013 already had.
		assertEquals(2, comments.dataModel.size());
		assertTrue(TimelineTest.texts(comments).contains("Near the lake\nWangTian\n"));
		comments.findViewById(R.id.message_list_loadmore).performClick();
		TestSupport.settle();
		// Load more finds no older comments, so the list stays at two.
		assertEquals(2, comments.dataModel.size());

		comments.findViewById(R.id.title_bar_right_button).performClick();
		Intent write = shadowOf(comments).getNextStartedActivity();
		assertEquals("mowb.action.CommentActivity", write.getAction());
		CommentActivity compose = TestSupport.start(CommentActivity.class, write);
		((EditText) compose.findViewById(R.id.etBlog)).setText("The one by the river");
		compose.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		assertTrue(compose.isFinishing());
		// A copy of the same intent opens the compose screen afresh.
		compose = TestSupport.start(CommentActivity.class, new Intent(write));
		((EditText) compose.findViewById(R.id.etBlog)).setText("Also shared");
		((CheckBox) compose.findViewById(R.id.cbComment)).setChecked(true);
		compose.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();

		List<Comment> all = weibo.getComments("1013", new Paging(1));
		assertEquals("Also shared", all.get(0).getText());
		// Comments come newest first.
		assertEquals("The one by the river", all.get(1).getText());
		List<Status> mine = weibo.getUserTimeline("1", new Paging(1));
		// With the box ticked, the comment is also posted as a status of user 1.
		assertEquals("Also shared", mine.get(0).getText());
		assertEquals("Morning walk in the park", mine.get(1).getText());

		TimelineTest.pull((android.widget.ListView) comments.findViewById(R.id.mainlst));
		// A pull reloads the list, so the two comments written here join the two it had.
		assertEquals(4, comments.dataModel.size());
	}

	@Test
	public void detailShowsItsCountsWhenItsPicturesFailToLoad() throws Exception {
		Status walk = status(1013);
		// as the first detail of the process: no picture loaded yet
		DetailWeiboActivity.imageModel.clear();
		TestSupport.failHost("tp1.sinaimg.cn");
		TestSupport.failHost("ww1.sinaimg.cn");
		DetailWeiboActivity detail = open(DetailWeiboActivity.class, walk);
		assertEquals("Comment[1]", text(detail, R.id.ItemComment));
		assertEquals("Forward[0]", text(detail, R.id.ItemForward));
	}

	@Test
	public void commentsLoadMoreTappedTwicePagesOnAndAFailedLoadEndsTheRefresh() throws Exception {
		// 21 new comments plus the one it had make 22; the first page shows 20, which leaves two
		// for load more.
		for (int i = 0; i < 21; i++) {
			weibo.updateComment("Lap " + i, "1013", null);
		}
		CommentWeiboActivity comments = open(CommentWeiboActivity.class, status(1013));
		assertEquals(20, comments.dataModel.size());
		PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.mainlst);
		// Holds the tasks of two load-more taps and a pull, as if each came while the worker was
		// busy, so nothing changes until release.
		List<Runnable> held = TestSupport.hold();
		comments.findViewById(R.id.message_list_loadmore).performClick();
		comments.findViewById(R.id.message_list_loadmore).performClick();
		TimelineTest.pull(list);
		assertEquals(20, comments.dataModel.size());
		TestSupport.release(held);
		// Once released, the tasks add the last two comments once rather than twice, and the
		// pull's refresh ends.
		assertEquals(22, comments.dataModel.size());
		assertTrue(comments.hasMoreData);
		assertFalse(list.isRefreshing());

		// With the API host answering 500, a pull must still end its refresh.
		TestSupport.failHost("api.t.sina.com.cn");
		TimelineTest.pull(list);
		assertFalse(list.isRefreshing());
	}

	@Test
	public void repostsListAndForwardWithAndWithoutComment() throws Exception {
		ForwardWeiboActivity reposts = open(ForwardWeiboActivity.class, status(1012));
		// Status 1012 already had one repost.
		assertEquals(1, reposts.dataModel.size());
		assertTrue(TimelineTest.texts(reposts).contains("Good luck everyone"));

		ForwardActivity forward = open(ForwardActivity.class, status(1015));
		EditText text = (EditText) forward.findViewById(R.id.etBlog);
		// The forward box starts with //@, the author's name, a colon and the status text.
		assertEquals("//@zhou:Good luck everyone", text.getText().toString());
		// Text typed before that chain is sent together with it.
		text.getText().insert(0, "Go");
		forward.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		assertTrue(forward.isFinishing());
		forward = open(ForwardActivity.class, status(1012));
		((EditText) forward.findViewById(R.id.etBlog)).setText("Cheering");
		((CheckBox) forward.findViewById(R.id.cbComment)).setChecked(true);
		forward.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();

		List<Status> all = weibo.getreposttimeline("1012", new Paging(1));
		// The earlier repost plus the two sent here, newest first.
		assertEquals(3, all.size());
		assertEquals("Cheering", all.get(0).getText());
		assertEquals("Go//@zhou:Good luck everyone", all.get(1).getText());
		assertEquals("Cheering", weibo.getComments("1012", new Paging(1)).get(0).getText());
		// Only the forward with the box ticked also commented; the first forward added no comment.
		assertEquals(1, weibo.getComments("1012", new Paging(1)).size());
	}

	@Test
	public void overLongCommentAndForwardAreCutByUnitsAndNotSent() throws Exception {
		// 150 wide chars count 300 units, which is over the 280 limit.
		StringBuilder wide = new StringBuilder();
		for (int i = 0; i < 150; i++) {
			wide.append('\u6587');
		}
		CommentActivity comment = open(CommentActivity.class, status(1013));
		((EditText) comment.findViewById(R.id.etBlog)).setText(wide);
		comment.findViewById(R.id.btnSend).performClick();
		// The box text is cut to 140 wide chars, which is 280 units, and the screen sends nothing.
		assertEquals(140, comment.message.length());
		ForwardActivity forward = open(ForwardActivity.class, status(1013));
		((EditText) forward.findViewById(R.id.etBlog)).setText(wide);
		forward.findViewById(R.id.btnSend).performClick();
		assertEquals(140, forward.message.length());
		// There is still only the comment 1013 already had and no repost, so neither cut text was
		// sent.
		assertEquals(1, weibo.getComments("1013", new Paging(1)).size());
		assertEquals(0, weibo.getreposttimeline("1013", new Paging(1)).size());
	}
}
