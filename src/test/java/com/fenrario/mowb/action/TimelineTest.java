package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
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

	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
		TestSupport.settle();
	}

	/** Lets a frame pass (layout runs) and returns the texts of the list rows on screen. */
	static String texts(Activity a) {
		frame();
		return TestSupport.texts(a.findViewById(R.id.mainlst));
	}

	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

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
		list.setSelection(index + 1);
		frame();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Pulls the list down from its top by 300 px. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 305, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 305, 0));
		TestSupport.settle();
	}

	/** Scrolls to the last row (the footer) and stops there. */
	static void scrollToEnd(PullToRefreshListView list) {
		list.setSelection(list.getCount() - 1);
		frame();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.settle();
	}

	@Test
	public void homeRefreshesPagesOnAndOpensTheDetail() throws Exception {
		StaticInfo.sp.edit().putString("download_image_size", "1").putString("download_potrait_size", "1").commit();
		HomeActivity home = TestSupport.start(HomeActivity.class);
		List<Long> mine = new ArrayList<Long>();
		try {
			for (int i = 0; i < 9; i++) {
				mine.add(weibo.updateStatus("paging test " + i).getId());
			}
			PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.mainlst);
			pull(list);
			assertEquals(20, home.dataModel.size());
			String shown = texts(home);
			assertTrue(shown, shown.contains("LinXiao\n") && shown.contains("paging test 8\n"));
			View row = row(list, indexOf(home.dataModel, 1015));
			String text = TestSupport.texts(row);
			assertTrue(text, text.matches("ZhouYu\n\\d\\d-\\d\\d \\d\\d:\\d\\d\nGood luck everyone\n@ZhouYu\nRace day soon #marathon#\n"));
			row = row(list, indexOf(home.dataModel, 1013));
			assertEquals(View.VISIBLE, row.findViewById(R.id.ItemThumbnail).getVisibility());
			assertNotNull(((ImageView) row.findViewById(R.id.ItemUicon)).getDrawable());
			scrollToEnd(list);
			System.err.println("DBG last=" + list.getLastVisiblePosition() + " cnt=" + list.getCount() + " f=" + home.isFetctData + " m=" + home.hasMoreData + " p=" + home.page + " l=" + home.last_id);
			assertEquals(21, home.dataModel.size());
			assertEquals(1001, home.dataModel.get(20).getId());
			scrollToEnd(list);
			System.err.println("DBG last=" + list.getLastVisiblePosition() + " cnt=" + list.getCount() + " f=" + home.isFetctData + " m=" + home.hasMoreData + " p=" + home.page + " l=" + home.last_id);
			assertEquals(21, home.dataModel.size());
			assertFalse(home.hasMoreData);

			shadowOf(list).performItemClick(1);
			Intent detail = shadowOf(home).getNextStartedActivity();
			assertEquals("mowb.action.DetailWeiboActivity", detail.getAction());
			assertEquals(home.dataModel.get(0), detail.getSerializableExtra("status"));
		} finally {
			for (long id : mine) {
				weibo.destroyStatus(id);
			}
		}
	}
}
