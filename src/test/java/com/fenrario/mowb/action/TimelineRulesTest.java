package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;

import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.util.StringUtil;
import com.markupartist.android.widget.PullToRefreshListView;

import weibo4j.Weibo;

/** The rules the timelines and composers rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimelineRulesTest {

	@Test
	public void stringUnitsCountWideCharsTwiceAndCutOnlyWholeChars() {
		assertEquals(7, StringUtil.length("ab\u6587c\u5b57"));
		assertEquals("b\u6587", StringUtil.substring("ab\u6587c\u5b57", 1, 3));
		// a wide char cut by the end or the start of the range stays out
		assertEquals("ab", StringUtil.substring("ab\u6587c", 0, 3));
		assertEquals("c", StringUtil.substring("ab\u6587c", 3, 5));
		assertEquals("", StringUtil.substring("ab", 5, 3));
	}

	@Test
	public void qqTimelinePagesOnByTimeAndDataBroadcastIsHeard() throws Exception {
		Weibo weibo = TestSupport.signIn(2);
		for (int i = 0; i < 13; i++) {
			weibo.updateStatus("qq paging " + i);
		}
		HomeActivity home = TestSupport.start(HomeActivity.class);
		assertEquals(20, home.dataModel.size());
		// on QQ the anchor of the next page is the oldest time shown, in seconds
		assertEquals(home.dataModel.get(19).getCreatedAt().getTime() / 1000, home.last_id);
		TimelineTest.scrollToEnd((PullToRefreshListView) home.findViewById(com.fenrario.mowb.R.id.mainlst));
		assertEquals(21, home.dataModel.size());

		ShadowLog.clear();
		home.sendBroadcast(new Intent("com.fenrario.mowb.action.data").putExtra("direction", 2));
		TestSupport.settle();
		boolean heard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			heard |= item.msg.contains("extra=[2]");
		}
		assertTrue(heard);
	}
}
