/*
 * Drives the tips and trips tabs under Robolectric: followed, near and own posts, friends' and own
 * paths, the actions a row's user icon offers, making paths and adding posts to them. Each tab
 * screen is started as the tab host starts it, and the helpers read a list as the adapter binds
 * it, tap its footer or pull header, and pick entries in a row's quick-action popup. Some checks
 * go straight to the Post API to see what the screens stored. PostAddPathActivity keeps its paths
 * in a static list, so tests that reopen it clear it first.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.Overlay;
import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.OverItemT;
import com.fenrario.mowb.dto.StaticInfo;

import com.markupartist.android.widget.PullToRefreshListView;

import greendroid.widget.QuickActionWidget;
import weibo4j.MPath;
import weibo4j.MPost;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboImage;

/** The tips and trips tabs: posts (followed, near, mine), paths, the row actions, new paths. */
@RunWith(RobolectricTestRunner.class)
public class TipTabActivityTest {

	@Before
	public void setUp() throws Exception {
		// Signs in account 1 and puts the location at fixed values, so near searches are
		// repeatable.
		TestSupport.signIn(1);
		StaticInfo.lantitude = 39915000;
		StaticInfo.longitude = 116404000;
	}

	/** A tab's screen, started as the tab host starts it: by class, no extras. */
	static <T extends Activity> T tab(Class<T> type) {
		// An empty intent: no action or extras, as the tab host gives.
		return TestSupport.start(type, new Intent());
	}

	/**
	 * Post ids in list order, so page order can be compared.
	 */
	static List<Long> ids(PostActivity screen) {
		List<Long> ids = new ArrayList<Long>();
		for (MPost p : screen.dataModel) {
			ids.add(p.getId());
		}
		return ids;
	}

	/** A fresh row view of the list (headers counted), as the adapter binds it. */
	static View row(Activity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.mainlst);
		// Adds the header count so index 0 is the first post.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	static void footer(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.mainlst);
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last position; its load-more view is found in a freshly
		// bound copy and tapped.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.footer_list).performClick();
		TestSupport.settle();
	}

	/**
	 * Walks up from the pull-to-refresh text to the view that is a direct child of the list, the
	 * header, and taps it to refresh.
	 */
	static void pull(Activity screen) {
		View header = screen.findViewById(R.id.pull_to_refresh_text);
		while (!(header.getParent() instanceof ListView)) {
			header = (View) header.getParent();
		}
		header.performClick();
		TestSupport.settle();
	}

	/**
	 * Flattens the popup's rows of items in order, so position counts across rows: with two items
	 * in each row, position 2 is the first item of the second row.
	 */
	static void pick(QuickActionWidget popup, int position) {
		ViewGroup rows = (ViewGroup) popup.getContentView();
		List<View> items = new ArrayList<View>();
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int i = 0; i < ((ViewGroup) rows.getChildAt(r)).getChildCount(); i++) {
				items.add(((ViewGroup) rows.getChildAt(r)).getChildAt(i));
			}
		}
		items.get(position).performClick();
		TestSupport.settle();
	}

	/**
	 * The first OverItemT overlay on the map, the one holding the post markers, or null if there
	 * is none.
	 */
	static OverItemT posts(MapActivity map) {
		for (Overlay o : MapActivityTest.map(map).getOverlays()) {
			if (o instanceof OverItemT) {
				return (OverItemT) o;
			}
		}
		return null;
	}

	@Test
	public void tipsTabShowsFollowedNearMineAndPathsWithRefreshAndMore() {
		FollowersPostActivity followed = tab(FollowersPostActivity.class);
		// Five a page, newest first, of the users I follow and mine (1 follows 2 and 3; 4 is not).
		List<Long> first = ids(followed);
		// Five posts a page, newest first; 104 is from a user not followed.
		assertEquals(5, first.size());
		assertTrue(first.contains(110L) && !first.contains(104L));
		footer(followed);
		List<Long> more = ids(followed);
		// More keeps the first five in front and appends older posts after them.
		assertEquals(first, more.subList(0, 5));
		assertTrue(more.contains(101L) && !more.contains(108L));
		assertTrue(more.get(5) < more.get(4));
		pull(followed);
		// A pull brings back just the first page, dropping what More added.
		assertEquals(first, ids(followed));
		List<Long> near = ids(tab(NearPostActivity.class));
		assertEquals(5, near.size());
		assertTrue(!near.contains(104L) && !near.contains(109L));
		assertTrue(ids(tab(MUserPostActivity.class)).contains(105L));
		MPathMessageActivity paths = tab(MPathMessageActivity.class);
		assertEquals(3, paths.dataModel.size());
		assertTrue(TestSupport.texts(row(paths, 0)).contains(paths.dataModel.get(0).getText()));
	}

	@Test
	public void postActionsOpenTheUsersPostsMapProfileAndAddToMyPaths() throws Exception {
		FollowersPostActivity followed = tab(FollowersPostActivity.class);
		Activity tips = followed;
		// The user icon of post 110 opens the row's action popup, menuDialog.
		row(followed, ids(followed).indexOf(110L)).findViewById(R.id.user_icon).performClick(); // qiao's (2)
		pick(followed.menuDialog, 0);
		Intent userPosts = shadowOf(tips).getNextStartedActivity();
		MUserPostActivity theirs = TestSupport.start(MUserPostActivity.class, userPosts);
		// The user's own posts, newest first.
		assertEquals(List.of(110L, 107L, 103L, 101L), ids(theirs));

		pick(followed.menuDialog, 1);
		MapActivity map = TestSupport.start(MapActivity.class, shadowOf(tips).getNextStartedActivity());
		// The marker list is read from the overlay's items field; the user has four posts.
		assertEquals(4, ((List<?>) org.robolectric.util.ReflectionHelpers.getField(posts(map), "items")).size());
		// A tap on a post's marker opens it.
		MapActivityTest.tap(MapActivityTest.map(map), new com.baidu.mapapi.GeoPoint(39914000, 116411000));
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(101L, ((MPost) detail.getSerializableExtra("status")).getId());

		pick(followed.menuDialog, 2);
		assertEquals(2L, ((weibo4j.MUser) shadowOf(tips).getNextStartedActivity().getSerializableExtra("user")).getUid());

		// Add post 110 to two of my paths: the one I have and a new one.
		NewPathActivity newPath = TestSupport.start(NewPathActivity.class);
		((TextView) newPath.findViewById(R.id.etBlog)).setText("Cafés I like");
		newPath.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		// Newest path first, so the path just made is at index 0.
		List<MPath> mine = new Post("", "").mgetUserPathTimeline("1", new Paging(1));
		assertEquals("Cafés I like", mine.get(0).getText());

		pick(followed.menuDialog, 3);
		Intent choose = shadowOf(tips).getNextStartedActivity();
		PostAddPathActivity chooser = TestSupport.start(PostAddPathActivity.class, choose);
		chooser.findViewById(R.id.btnAll).performClick();
		chooser.findViewById(R.id.btnOK).performClick();
		// Hands the chooser's result to the screen directly under request code 302.
		followed.onActivityResult(302, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		TestSupport.settle();
		// Post 110 was added to each of my paths, and is first in each.
		for (MPath p : mine) {
			List<MPost> in = new Post("", "").mgetPathPosts("" + p.getPid(), new Paging(1));
			assertEquals(110L, in.get(0).getId());
		}
	}

	@Test
	public void tripTabShowsFriendsAndMyPathsAndAPathsPostsOnTheMap() {
		MPathMessageActivity friends = tab(MPathMessageActivity.class);
		Activity trips = friends;
		assertTrue(friends.dataModel.size() >= 3);
		// Tapping the right side of a path row opens the map with type 111 and the path as extra.
		row(friends, 0).findViewById(R.id.lyRightLayout).performClick();
		Intent show = shadowOf(trips).getNextStartedActivity();
		assertEquals(111, show.getIntExtra("type", 0));
		MapActivity map = TestSupport.start(MapActivity.class, show);
		MPath path = (MPath) show.getSerializableExtra("path");
		assertNotNull(posts(map));
		assertEquals(path.getPid(), friends.dataModel.get(0).getPid());

		// My paths; the first row's actions act on that row.
		MUserPathMessageActivity mine = tab(MUserPathMessageActivity.class);
		trips = mine;
		assertEquals(1L, mine.dataModel.get(0).getUser().getUid());
		row(mine, 0).findViewById(R.id.user_icon).performClick();
		// For own paths, action 0 shows that row's path and action 1 opens its detail.
		pick(mine.menuDialog, 0);
		assertEquals(mine.dataModel.get(0).getPid(),
				((MPath) shadowOf(trips).getNextStartedActivity().getSerializableExtra("path")).getPid());
		row(mine, 0).findViewById(R.id.user_icon).performClick();
		pick(mine.menuDialog, 1);
		DetailPostActivity detail = TestSupport.start(DetailPostActivity.class, shadowOf(trips).getNextStartedActivity());
		assertTrue(TestSupport.texts(detail.getWindow().getDecorView()).contains(mine.dataModel.get(0).getText()));
	}

	@Test
	public void pathChooserFindsAPathByAWordOfItsText() throws Exception {
		new Post("", "").updatePath("Cafés I like");
		PostAddPathActivity.dataModel.clear();
		PostAddPathActivity chooser = TestSupport.start(PostAddPathActivity.class);
		// The path from setUp's data plus the one made above.
		assertEquals(2, chooser.adapter.getCount());
		((TextView) chooser.findViewById(R.id.search_box)).setText("Weekend");
		TestSupport.settle();
		assertEquals(1, chooser.adapter.getCount());
		assertEquals("Weekend in Beijing", chooser.adapter.getItem(0).getText());
	}

	@Test
	public void nearAfterAStartSearchesAroundTheDefaultPlace() throws Exception {
		// StaticInfo as a start leaves it: the copy outside the test sandbox, which no test changes
		Class<?> started = Class.forName(StaticInfo.class.getName(), true, ClassLoader.getSystemClassLoader());
		StaticInfo.lantitude = started.getField("lantitude").getInt(null);
		StaticInfo.longitude = started.getField("longitude").getInt(null);
		assertEquals(5, ids(tab(NearPostActivity.class)).size());
	}

	@Test
	public void listsKeepPagingAndCloseTheRefreshHeaderWhenAFetchIsSkippedOrFails() throws Exception {
		// Twenty new paths plus one already there: one full page of 20 and one more for a further
		// page.
		for (int i = 0; i < 20; i++) {
			new Post("", "").updatePath("Trip " + i);
		}
		MUserPathMessageActivity mine = tab(MUserPathMessageActivity.class);
		FollowersPostActivity followed = tab(FollowersPostActivity.class);
		// Load-more tapped twice before the first task runs: one fetch, and paging goes on.
		List<Runnable> held = TestSupport.hold();
		footer(mine);
		footer(mine);
		TestSupport.release(held);
		// One fetch ran, adding the 21st path, and paging stays on.
		assertEquals(21, mine.dataModel.size());
		assertTrue(mine.hasMoreData);
		// A pull while a fetch runs, and a pull whose fetch fails, leave the header at rest.
		held = TestSupport.hold();
		// A load-more is held while the pull comes, so the pull's fetch is skipped.
		footer(mine);
		pull(mine);
		TestSupport.release(held);
		assertFalse(((PullToRefreshListView) mine.findViewById(R.id.mainlst)).isRefreshing());
		// From here requests to this host fail; a failed pull must close the header too.
		TestSupport.failHost("mlbs.sinaapp.com");
		pull(mine);
		assertFalse(((PullToRefreshListView) mine.findViewById(R.id.mainlst)).isRefreshing());
		pull(followed);
		assertFalse(((PullToRefreshListView) followed.findViewById(R.id.mainlst)).isRefreshing());
	}

	@Test
	public void nearShowsCachedPicturesAndTheReopenedPathChooserFetchesThePageAfterTheFullOnes() throws Exception {
		WeiboImage picture = new WeiboImage(DetailPostActivityTest.post(101).getThumbnail_pic());
		picture.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Saved to the cache dir before the screen starts, so the near tab takes this post's
		// picture from the cache.
		MyCacheManager.saveCacheFile(StaticInfo.cacheDir, picture);
		NearPostActivity near = tab(NearPostActivity.class);
		footer(near);
		assertTrue(near.imageModel.containsKey(picture.url));

		// A full page of 20 paths held: More asks for page 2 and adds no row twice.
		for (int i = 0; i < 19; i++) {
			new Post("", "").updatePath("Trip " + i);
		}
		PostAddPathActivity.dataModel.clear();
		TestSupport.start(PostAddPathActivity.class);
		// Reopened, the chooser shows the 20 paths the static list kept; More asks for page 2 and
		// adds no row twice.
		PostAddPathActivity again = TestSupport.start(PostAddPathActivity.class);
		assertEquals(20, again.adapter.getCount());
		footer(again);
		assertEquals(20, again.adapter.getCount());
	}

	@Test
	public void theReopenedPathChooserShowsAPathMadeSinceOnMore() {
		PostAddPathActivity.dataModel.clear();
		TestSupport.start(PostAddPathActivity.class);
		NewPathActivity newPath = TestSupport.start(NewPathActivity.class);
		((TextView) newPath.findViewById(R.id.etBlog)).setText("Hutong cafes, Sunday");
		newPath.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		// The chooser reopens on the list kept from before the new path; More has to fetch it.
		PostAddPathActivity again = TestSupport.start(PostAddPathActivity.class);
		footer(again);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < again.adapter.getCount(); i++) {
			rows.add(again.adapter.getItem(i).getText());
		}
		assertTrue(rows.contains("Hutong cafes, Sunday"));
	}
}
