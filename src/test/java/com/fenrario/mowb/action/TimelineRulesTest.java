/*
 * Signs in account 2, whose home timeline pages by time, and checks that the next-page anchor is
 * the oldest shown time in seconds and that a data broadcast reaches the app, seen through its
 * log.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;

import com.fenrario.mowb.TestSupport;
import com.markupartist.android.widget.PullToRefreshListView;

import weibo4j.Weibo;

/** The rules the timelines and composers rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimelineRulesTest {

	@Test
	public void qqTimelinePagesOnByTimeAndDataBroadcastIsHeard() throws Exception {
		Weibo weibo = TestSupport.signIn(2);
		for (int i = 0; i < 13; i++) {
			weibo.updateStatus("qq paging " + i);
		}
		HomeActivity home = TestSupport.start(HomeActivity.class);
		// The 13 posts plus the test data fill the first page of 20.
		assertEquals(20, home.dataModel.size());
		// on QQ the anchor of the next page is the oldest time shown, in seconds
		assertEquals(home.dataModel.get(19).getCreatedAt().getTime() / 1000, home.last_id);
		TimelineTest.scrollToEnd((PullToRefreshListView) home.findViewById(com.fenrario.mowb.R.id.mainlst));
		// Scrolling to the end fetches the page before that anchor, which adds one more status.
		assertEquals(21, home.dataModel.size());

		// Clears the log so only lines from this broadcast are searched.
		ShadowLog.clear();
		home.sendBroadcast(new Intent("com.fenrario.mowb.action.data").putExtra("direction", 2));
		TestSupport.settle();
		boolean heard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The receiver's log line shows the direction extra as "extra=[2]".
			heard |= item.msg.contains("extra=[2]");
		}
		assertTrue(heard);
	}
}
