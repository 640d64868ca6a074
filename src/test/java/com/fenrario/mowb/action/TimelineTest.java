/*
 * Drives the home, @me, comments-to-me and favourites timelines under Robolectric, signed in as
 * account 1 with the Weibo client setUp keeps. Statuses posted through that client feed pulls and
 * pages, and the helpers act as a user would: pull drags the list down with real touch events,
 * scrollToEnd brings the footer on screen and goes idle to load more, and row scrolls to a status
 * and returns its view. TestSupport.hold and release queue and then run posted work, to test taps
 * that land while a fetch is pending. UserSelectActivity keeps its users in a static list, so
 * tests that use it clear it first.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.StaticInfo;
import com.markupartist.android.widget.PullToRefreshListView;

import weibo4j.Status;
import weibo4j.User;
import weibo4j.Weibo;

/** The timelines: home (with the user picker), @me, comments to me, favourites. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/**
	 * The signed-in client; tests post statuses through it to give pulls and pages new data.
	 */
	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
		TestSupport.settle();
	}

	/** Lets a frame pass (layout runs) and returns the texts of the list rows on screen. */
	static String texts(Activity a) {
		// Layout has to run before the rows on screen match the data.
		frame();
		return TestSupport.texts(a.findViewById(R.id.mainlst));
	}

	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Linear search by id; an absent id fails the test naming the id rather than giving -1.
	 */
	static int indexOf(List<Status> statuses, long id) {
		for (int i = 0; i < statuses.size(); i++) {
			if (statuses.get(i).getId() == id) {
				return i;
			}
		}
		throw new AssertionError("no status " + id);
	}

	/** The row of the list that shows the item at the index (the header is row 0). */
	static View row(ListView list, int index) {
		// Adds 1 because the pull-to-refresh header is position 0; the child index is then the
		// position minus the first visible position.
		list.setSelection(index + 1);
		frame();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Pulls the list down from its top by 300 px. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 5, move to y 305, up at y 305, 50 ms apart: a 300 px drag from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 305, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 305, 0));
		TestSupport.settle();
	}

	/** Scrolls to the last status, which brings the last row (the footer) on screen, and stops. */
	static void scrollToEnd(PullToRefreshListView list) {
		// getCount includes the header and the footer, so count - 2 is the last status.
		list.setSelection(list.getCount() - 2);
		frame();
		// Going idle with the footer visible is what makes the list load more.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.settle();
	}

	@Test
	public void homeRefreshesPagesOnAndOpensTheDetail() throws Exception {
		// Sets both download size preferences before the home screen starts, so its rows are bound
		// with them; the thumbnail and portrait checks below rely on this.
		StaticInfo.sp.edit().putString("download_image_size", "1").putString("download_potrait_size", "1").commit();
		HomeActivity home = TestSupport.start(HomeActivity.class);
		// Twelve statuses at start; the 9 posted below make 21, of which the pull fetches the
		// newest 20.
		assertEquals(12, home.dataModel.size());
		for (int i = 0; i < 9; i++) {
			weibo.updateStatus("paging test " + i);
		}
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.mainlst);
		pull(list);
		assertEquals(20, home.dataModel.size());
		String shown = texts(home);
		assertTrue(shown, shown.contains("LinXiao\n") && shown.contains("paging test 8\n"));
		View row = row(list, indexOf(home.dataModel, 1015));
		String text = TestSupport.texts(row);
		// The row's texts in order: screen name, a time shaped dd-dd dd:dd, the status text, then
		// the two further texts the row shows for status 1015.
		assertTrue(text, text.matches("ZhouYu\n\\d\\d-\\d\\d \\d\\d:\\d\\d\nGood luck everyone\n@ZhouYu\nRace day soon #marathon#\n"));
		row = row(list, indexOf(home.dataModel, 1013));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ItemThumbnail).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.ItemUicon)).getDrawable());

		scrollToEnd(list);
		// The 21st status is the oldest, id 1001; a second scroll finds nothing older and turns
		// hasMoreData off.
		assertEquals(21, home.dataModel.size());
		assertEquals(1001, home.dataModel.get(20).getId());
		scrollToEnd(list);
		assertEquals(21, home.dataModel.size());
		assertFalse(home.hasMoreData);

		// Position 1 is the first status, as the header is position 0, so the detail carries
		// dataModel.get(0).
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals("mowb.action.DetailWeiboActivity", detail.getAction());
		assertEquals(home.dataModel.get(0), detail.getSerializableExtra("status"));
	}

	@Test
	public void homeLoadMoreTappedTwiceAndAPullMeanwhileLoadOnce() throws Exception {
		for (int i = 0; i < 9; i++) {
			weibo.updateStatus("paging test " + i);
		}
		HomeActivity home = TestSupport.start(HomeActivity.class);
		// 12 statuses plus 9 posted give 21, so the first page of 20 leaves one for a further
		// page.
		assertEquals(20, home.dataModel.size());
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.mainlst);
		List<Runnable> held = TestSupport.hold();
		home.findViewById(R.id.footer_list).performClick();
		home.findViewById(R.id.footer_list).performClick();
		// Two load-more taps and a pull all land while the first fetch is held; nothing loads
		// until release.
		pull(list);
		assertEquals(20, home.dataModel.size());
		TestSupport.release(held);
		// After release exactly one more status is added, so the second tap and the pull fetched
		// nothing twice, and the refresh header is not left spinning.
		assertEquals(21, home.dataModel.size());
		assertEquals(1001, home.dataModel.get(20).getId());
		assertTrue(home.hasMoreData);
		assertFalse(list.isRefreshing());
	}

	@Test
	public void homeMenuPicksUsersAndOpensTheirTimelines() throws Exception {
		HomeActivity home = TestSupport.start(HomeActivity.class);
		home.findViewById(R.id.title_bar_menu_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("mowb.action.UserSelectActivity", pick.intent.getAction());

		// The picker's user list is static and outlives its screen, so it is cleared for a fresh
		// load.
		UserSelectActivity.dataModel.clear();
		UserSelectActivity select = TestSupport.start(UserSelectActivity.class, new Intent(pick.intent));
		assertEquals(3, select.adapter.getCount());
		((EditText) select.findViewById(R.id.search_box)).setText("wan");
		// Waits up to 200 rounds of 10 ms, settling each round, until the filter on "wan" leaves
		// one user.
		for (int i = 0; i < 200 && select.adapter.getCount() != 1; i++) {
			Thread.sleep(10);
			TestSupport.settle();
		}
		assertEquals("WangTian", select.adapter.getItem(0).getScreenName());
		// Selects every user shown, here the one left by the filter.
		select.findViewById(R.id.btnAll).performClick();
		select.findViewById(R.id.btnOK).performClick();
		assertTrue(select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		List<?> users = (List<?>) result.getSerializableExtra("data");
		assertEquals(1, users.size());

		// With the picked list as result, home opens that user's timeline with type 3.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, result);
		Intent timeline = shadowOf(home).getNextStartedActivity();
		assertEquals("mowb.action.UserWeiboActivity", timeline.getAction());
		assertEquals("WangTian", ((User) timeline.getSerializableExtra("user")).getScreenName());
		assertEquals(3, timeline.getIntExtra("type", 0));
	}

	@Test
	public void reopenedUserPickerLoadsNoUserTwice() {
		UserSelectActivity.dataModel.clear();
		// The first screen loads the static list and finishes; the second starts with the list
		// already filled.
		TestSupport.start(UserSelectActivity.class).finish();
		UserSelectActivity select = TestSupport.start(UserSelectActivity.class);
		assertEquals(3, select.adapter.getCount());
		// A further page must not add users already in the list.
		select.footerView.findViewById(R.id.footer_list).performClick();
		TestSupport.settle();
		assertEquals(3, select.adapter.getCount());
		// Leaves the static list empty for later tests.
		UserSelectActivity.dataModel.clear();
	}

	@Test
	public void atShowsTheStatusesThatMentionMe() throws Exception {
		AtActivity at = TestSupport.start(AtActivity.class);
		assertEquals(2, at.dataModel.size());
		assertEquals(1011, at.dataModel.get(0).getId());
		assertTrue(texts(at).contains("Tickets for the show @LinXiao #newmusic#"));
	}

	@Test
	public void mentionShowsTheCommentsToMe() throws Exception {
		MentionActivity mention = TestSupport.start(MentionActivity.class);
		String shown = texts(mention);
		assertTrue(shown, shown.contains("WangTian\n") && shown.contains("Which park?\n@LinXiao\nMorning walk in the park"));
		assertTrue(shown, shown.contains("Looks lovely"));
		// More asks for the next page, which has nothing: no row comes twice
		int first = mention.dataModel.size();
		scrollToEnd((PullToRefreshListView) mention.findViewById(R.id.mainlst));
		assertEquals(first, mention.dataModel.size());
	}

	@Test
	public void favouritesListsMyFavourites() throws Exception {
		FavoriteActivity favorites = TestSupport.start(FavoriteActivity.class);
		assertEquals(2, favorites.dataModel.size());
		String shown = texts(favorites);
		// The favourite shown first is listed above the other.
		assertTrue(shown, shown.indexOf("Ten km before breakfast") < shown.indexOf("New song out on Friday"));
		scrollToEnd((PullToRefreshListView) favorites.findViewById(R.id.mainlst));
		assertEquals(2, favorites.dataModel.size());
	}
}
