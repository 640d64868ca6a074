/*
 * Drives the hot-topic, status search, look-around, recommendation, four-image note and monitor
 * screens under Robolectric, checking each against the test server. Most expected values are not
 * hard-coded but fetched through the signed-in Weibo client from setUp, so a test compares a
 * screen with what the same server returns. Network work started by a click is run to completion
 * by TestSupport.settle() before the asserts. Tests that post a status delete it again before they
 * end.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.service.MonitorService;

import stub.server.LocalServer;

import weibo4j.Paging;
import weibo4j.Status;
import weibo4j.Weibo;

/** Hot topics, status search, look around, recommendations, the four-image note, the monitor. */
@RunWith(RobolectricTestRunner.class)
public class HotTopicActivityTest {

	/**
	 * Client for the account signed in by setUp; the tests query it directly to learn the counts
	 * and statuses a screen should show.
	 */
	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
	}

	@Test
	public void hotTopicsByHourDayAndWeekOpenTheirStatuses() throws Exception {
		HotTopicActivity topics = TestSupport.start(HotTopicActivity.class);
		// The hour list and the week list are compared; the week list is expected to hold more
		// topics, so a list showing the wrong period fails the size checks.
		ListView hour = (ListView) topics.findViewById(R.id.lv_topic_hour);
		ListView week = (ListView) topics.findViewById(R.id.lv_topic_week);
		// Each list holds its own period's topics only.
		assertEquals(weibo.getTrendsHourly(0).get(0).getTrends().length, hour.getAdapter().getCount());
		assertEquals(weibo.getTrendsWeekly(0).get(0).getTrends().length, week.getAdapter().getCount());
		assertTrue(hour.getAdapter().getCount() < week.getAdapter().getCount());
		assertEquals("marathon", ((Map<?, ?>) week.getAdapter().getItem(0)).get("topic"));
		// Tapping the week header collapses its list to GONE; the item click below still reaches
		// the adapter.
		topics.findViewById(R.id.head_topic_week).performClick();
		assertEquals(View.GONE, week.getVisibility());

		// Position 0 is the first topic here, so this list has no header row ahead of its data.
		shadowOf(week).performItemClick(0);
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals("marathon", open.getStringExtra("topic"));
		HotTopicWeiboActivity statuses = TestSupport.start(HotTopicWeiboActivity.class, open);
		// The statuses screen must load the first page of the topic, and every status in it must
		// carry the topic as a hashtag.
		assertEquals(weibo.getTrendStatus("marathon", new Paging(1)).size(), statuses.dataModel.size());
		for (Status s : statuses.dataModel) {
			assertTrue(s.getText().contains("#marathon#"));
		}
	}

	@Test
	public void searchStatusesByKeywordAndNotByAnEmptyOne() {
		WeiboSearchActivity search = TestSupport.start(WeiboSearchActivity.class);
		((EditText) search.findViewById(R.id.searchedit)).setText("weather");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		// The keyword is expected to match two statuses on the test server.
		assertEquals(2, search.dataModel.size());
		// Position 0 is the refresh header, so list position 1 maps to dataModel index 0, as the
		// next asserts check.
		shadowOf((ListView) search.findViewById(R.id.mainlst)).performItemClick(1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("mowb.action.DetailWeiboActivity", open.getAction());
		assertEquals(search.dataModel.get(0).getId(), ((Status) open.getSerializableExtra("status")).getId());

		((EditText) search.findViewById(R.id.searchedit)).setText("");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		assertEquals(0, search.dataModel.size());
	}

	@Test
	public void searchStatusesTappedTwiceOrWithoutServer() {
		WeiboSearchActivity search = TestSupport.start(WeiboSearchActivity.class);
		((EditText) search.findViewById(R.id.searchedit)).setText("weather");
		// Both clicks fall between hold and release, so the second tap comes while the first
		// search is still pending; the same two results, not four, show that the repeat tap added
		// no rows.
		List<Runnable> held = TestSupport.hold();
		search.findViewById(R.id.btnSearch).performClick();
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.release(held);
		assertEquals(2, search.dataModel.size());
		assertTrue(search.hasMoreData);
		// The refresh header row opens no status.
		shadowOf((ListView) search.findViewById(R.id.mainlst)).performItemClick(0);
		assertNull(shadowOf(search).getNextStartedActivity());
		// With the API host made to fail, the search must still end its pull-to-refresh state
		// instead of leaving the spinner running.
		TestSupport.failHost("api.t.sina.com.cn");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.settle();
		assertFalse(search.listview.isRefreshing());
	}

	@Test
	public void lookAroundShowsEveryonesStatuses() {
		RandomWeiboActivity around = TestSupport.start(RandomWeiboActivity.class);
		boolean stranger = false;
		for (Status s : around.dataModel) {
			// User 5 is not the signed-in account (user 1), so finding one of its statuses shows
			// the screen lists the public timeline, not just the user's own.
			stranger |= s.getUser().getId() == 5;
		}
		assertTrue(stranger);
		assertEquals(around.getString(R.string.link_lookaround),
				((android.widget.TextView) around.findViewById(R.id.title_bar_center_text)).getText().toString());
	}

	@Test
	public void softwareRecommendationsListAndOpen() {
		RecommendActivity recommend = TestSupport.start(RecommendActivity.class);
		assertFalse(recommend.dataModel.isEmpty());
		shadowOf((ListView) recommend.findViewById(R.id.mainlst)).performItemClick(1);
		Intent open = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Position 1 is the first data row after the header, so it opens the URL of dataModel
		// entry 0 with ACTION_VIEW.
		assertEquals(recommend.dataModel.get(0).getUrl(), open.getDataString());
	}

	@Test
	public void aRecommendationWithoutAUrlOpensNothingAndAFailedRefreshCloses() {
		// Serves one recommendation for this host, and it has no url field.
		LocalServer.route("mlbs.sinaapp.com", ex -> {
			byte[] body = "[{\"id\":404,\"name\":\"No Site\",\"screen_name\":\"No Site\"}]".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		RecommendActivity recommend = TestSupport.start(RecommendActivity.class);
		ListView list = (ListView) recommend.findViewById(R.id.mainlst);
		assertEquals(1, recommend.dataModel.size());
		// Tapping that single row must start no activity, since there is no URL to open.
		shadowOf(list).performItemClick(1);
		assertNull(shadowOf(recommend).getNextStartedActivity());
		TestSupport.failHost("mlbs.sinaapp.com");
		// After the host is made to fail, a pull refresh must finish with the list no longer
		// refreshing.
		MessageActivityTest.refresh(list);
		assertFalse(recommend.listview.isRefreshing());
	}

	@Test
	public void fourImageNoteDownloadsPicksWritesAndPosts() throws Exception {
		FourImageActivity four = TestSupport.start(FourImageActivity.class);
		four.findViewById(R.id.btnDownload).performClick();
		TestSupport.settle();
		// The download stores the template images in the cache's four-image directory; two of them
		// are checked by name.
		File spring = new File(MyCacheManager.getFourImageDir(four), "spring.png");
		assertTrue(spring.exists());
		assertTrue(new File(MyCacheManager.getFourImageDir(four), "autumn.png").exists());

		four.findViewById(R.id.btnTemplate).performClick();
		Intent pick = shadowOf(four).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeds the picker's answer back as if the user had chosen the downloaded image; the
		// screen then shows it in ItemImage.
		shadowOf(four).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(spring)));
		assertTrue(((ImageView) four.findViewById(R.id.ItemImage)).getDrawable() != null);

		four.findViewById(R.id.btnWrite).performClick();
		Intent write = shadowOf(four).getNextStartedActivity();
		// The edit screen starts from a copy of the intent the note screen sent.
		FourImageEditActivity edit = TestSupport.start(FourImageEditActivity.class, new Intent(write));
		String[] fields = { "happy", "plan", "news", "mood" };
		int[] ids = { R.id.happy_edit, R.id.plan_edit, R.id.news_edit, R.id.mood_edit };
		for (int i = 0; i < ids.length; i++) {
			((EditText) edit.findViewById(ids[i])).setText("My " + fields[i]);
		}
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("My mood", shadowOf(edit).getResultIntent().getStringExtra("mood"));
		// Hands the editor's result back to the note screen, so the send below posts the four
		// texts that were typed.
		shadowOf(four).receiveResult(write, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

		four.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		assertTrue(four.isFinishing());
		// The newest status on the user's timeline must be the note, with its text and an attached
		// picture.
		Status posted = weibo.getUserTimeline("1", new Paging(1)).get(0);
		assertTrue(posted.getText().contains("happy"));
		assertTrue(posted.getThumbnail_pic() != null);
		// Deletes the note so the account's timeline is back to how it was before the test.
		weibo.destroyStatus(posted.getId());
	}

	@Test
	public void monitorTellsOfNewStatusesUntilStopped() throws Exception {
		// The interval preference is stored as a string.
		StaticInfo.sp.edit().putString("interval", "5").commit();
		MonitorService monitor = org.robolectric.Robolectric.buildService(MonitorService.class).create().get();
		monitor.onBind(new Intent(monitor, MonitorService.class));
		assertTrue(monitor.isChecking());

		// Setting since_id to the newest friends status means the first check has nothing new to
		// report, so no broadcast is expected.
		StaticInfo.since_id = weibo.getFriendsTimeline(new Paging(1)).get(0).getId();
		monitor.checkNewStatuses();
		TestSupport.settle();
		assertTrue(shadowOf(monitor.getApplication()).getBroadcastIntents().isEmpty());
		// One new status makes the next check broadcast a data intent whose direction extra is 1;
		// the status is deleted again so later checks see the old timeline.
		long added = weibo.updateStatus("Anything new?").getId();
		monitor.checkNewStatuses();
		weibo.destroyStatus(added);
		TestSupport.settle();
		Intent data = shadowOf(monitor.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.fenrario.mowb.action.data", data.getAction());
		assertEquals(1, data.getIntExtra("direction", 0));

		// A stop broadcast whose change extra is 12 leaves checking on; only the one with change
		// 11 stops it.
		monitor.sendBroadcast(new Intent("com.fenrario.mowb.action.service.stop").putExtra("change", 12));
		TestSupport.settle();
		assertTrue(monitor.isChecking());
		monitor.sendBroadcast(new Intent("com.fenrario.mowb.action.service.stop").putExtra("change", 11));
		TestSupport.settle();
		assertFalse(monitor.isChecking());

		// With check_new_message off, binding starts no checks.
		StaticInfo.sp.edit().putBoolean("check_new_message", false).commit();
		monitor = org.robolectric.Robolectric.buildService(MonitorService.class).create().get();
		monitor.onBind(new Intent(monitor, MonitorService.class));
		assertFalse(monitor.isChecking());
	}
}
