/*
 * Exercises the direct-message screens through their views against the weibo client that setUp
 * signs in as user 1. The helpers drive the UI the way a user would. pick and tapRow work the
 * per-row quick-action popup, refresh clicks the list's pull header, and send and reply fill in
 * and submit the compose screens. Most tests then check the outcome through the same client,
 * either in its sent or received messages or in the intents the screen started. Tests that post a
 * message delete it again once they have checked it.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.StaticInfo;

import greendroid.widget.QuickActionWidget;
import weibo4j.DirectMessage;
import weibo4j.Paging;
import weibo4j.User;
import weibo4j.Weibo;

/** Direct messages: the list and its quick actions, sending from a profile, replying. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/**
	 * Client for user 1, used to read and change messages outside the screens under test.
	 */
	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
	}

	/** Taps the action at the position in a quick-action popup. */
	static void pick(QuickActionWidget popup, int position) {
		// The popup content is a group of rows, each holding action views, so position counts
		// across rows in reading order. With rows of 2 and 2 actions, position 2 is the first
		// action of the second row.
		ViewGroup rows = (ViewGroup) popup.getContentView();
		int seen = 0;
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			// seen advances with every child, so it equals the flattened index of
			// row.getChildAt(i).
			for (int i = 0; i < row.getChildCount(); i++, seen++) {
				if (seen == position) {
					row.getChildAt(i).performClick();
					TestSupport.settle();
					return;
				}
			}
		}
		// Reached only when position is at least the total number of actions in all rows.
		throw new AssertionError("no action " + position);
	}

	/** Taps the row of the message and returns the row menu. */
	private static QuickActionWidget tapRow(MessageActivity screen, long id) {
		// Searches the adapter data by id, so the caller need not know where the message sits in
		// the newest-first order.
		for (int i = 0; i < screen.dataModel.size(); i++) {
			if (screen.dataModel.get(i).getId() == id) {
				// List position 0 is the pull-to-refresh header, so data index i is clicked at i +
				// 1.
				shadowOf((ListView) screen.findViewById(R.id.mainlst)).performItemClick(i + 1);
				assertTrue(screen.menuDialog.isShowing());
				return screen.menuDialog;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** Taps the pull-to-refresh header of the list. */
	static void refresh(ListView list) {
		// The header text is nested inside the header view, so the loop climbs until it reaches
		// the list's direct child and clicks that child.
		android.view.View header = list.findViewById(R.id.pull_to_refresh_text);
		while (header.getParent() != list) {
			header = (android.view.View) header.getParent();
		}
		header.performClick();
		TestSupport.settle();
	}

	private static boolean contains(List<DirectMessage> messages, String text) {
		for (DirectMessage m : messages) {
			if (m.getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The recipient goes in the extra "user". The caller checks isFinishing on the returned
	 * screen, which shows whether the send succeeded.
	 */
	private SendMessageActivity send(User to, String text) {
		Bundle extras = new Bundle();
		extras.putSerializable("user", to);
		SendMessageActivity screen = TestSupport.start(SendMessageActivity.class,
				new Intent("mowb.action.SendMessageActivity").putExtras(extras));
		((EditText) screen.findViewById(R.id.etBlog)).setText(text);
		screen.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		return screen;
	}

	@Test
	public void sendFromAProfileThenListNewestFirstAndDelete() throws Exception {
		// Sending to user 2 from the profile closes the compose screen, and the message then shows
		// in the sent list.
		assertTrue(send(weibo.showUser("2"), "Lunch at noon?").isFinishing());
		assertTrue(contains(weibo.getSentDirectMessages(new Paging(1)), "Lunch at noon?"));

		MessageActivity screen = TestSupport.start(MessageActivity.class);
		// Rows mix sent and received messages. The just-sent one comes first and is marked
		// outgoing.
		List<DirectMessage> rows = screen.dataModel;
		assertEquals("Lunch at noon?", rows.get(0).getText());
		assertTrue(rows.get(0).isOut());
		// Each row's time must not be later than the row before it, so equal times are allowed.
		for (int i = 1; i < rows.size(); i++) {
			assertFalse(rows.get(i).getCreatedAt().after(rows.get(i - 1).getCreatedAt()));
		}
		assertTrue(contains(rows, "Thanks for coming"));
		assertTrue(contains(rows, "Sure, ten o'clock"));
		assertTrue(TestSupport.texts(screen.findViewById(R.id.mainlst)).contains("Thanks for coming"));

		// Action 1 of the row menu deletes the message, and afterwards it is gone from the sent
		// list.
		pick(tapRow(screen, rows.get(0).getId()), 1);
		assertFalse(contains(weibo.getSentDirectMessages(new Paging(1)), "Lunch at noon?"));
	}

	@Test
	public void rowActionsReplyAndOpenTheOtherParty() {
		MessageActivity screen = TestSupport.start(MessageActivity.class);
		// Action 0 is reply. It starts the reply screen with the message under the extra key
		// "messge", spelled as the screen reads it.
		pick(tapRow(screen, 3003), 0);
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals("mowb.action.ReplyMessageActivity", reply.getAction());
		assertEquals(3003, ((DirectMessage) reply.getSerializableExtra("messge")).getId());
		// Action 2 opens the other party. For received message 3003 that is its sender, user 3.
		pick(tapRow(screen, 3003), 2);
		Intent user = shadowOf(screen).getNextStartedActivity();
		assertEquals("mowb.action.UserInfoActivity", user.getAction());
		assertEquals(3, ((User) user.getSerializableExtra("user")).getId());
		// Sent messages open their recipient.
		pick(tapRow(screen, 3002), 2);
		assertEquals(2, ((User) shadowOf(screen).getNextStartedActivity().getSerializableExtra("user")).getId());
	}

	private ReplyMessageActivity reply(DirectMessage to, String text) {
		Bundle extras = new Bundle();
		extras.putSerializable("messge", to);
		ReplyMessageActivity screen = TestSupport.start(ReplyMessageActivity.class,
				new Intent("mowb.action.ReplyMessageActivity").putExtras(extras));
		((EditText) screen.findViewById(R.id.etBlog)).setText(text);
		screen.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		return screen;
	}

	private DirectMessage received(long id) throws Exception {
		for (DirectMessage m : weibo.getDirectMessages(new Paging(1))) {
			if (m.getId() == id) {
				return m;
			}
		}
		throw new AssertionError("no message " + id);
	}

	@Test
	public void replyGoesToTheSender() throws Exception {
		// Message 3003 came from user 3, so the reply must have recipient 3. The reply is deleted
		// once it has been checked.
		ReplyMessageActivity screen = reply(received(3003), "You are welcome");
		assertTrue(screen.isFinishing());
		for (DirectMessage m : weibo.getSentDirectMessages(new Paging(1))) {
			if (m.getText().equals("You are welcome")) {
				assertEquals(3, m.getRecipientId());
				weibo.destroyDirectMessage(m.getId());
				return;
			}
		}
		throw new AssertionError("reply not sent");
	}

	@Test
	public void aFailedReplyKeepsTheScreenAndSaysSo() throws Exception {
		// The message is fetched with the test's own client before StaticInfo.weibo is swapped for
		// a new, unsigned Weibo, which makes the send fail.
		DirectMessage to = received(3001);
		StaticInfo.weibo = new Weibo();
		ReplyMessageActivity screen = reply(to, "Not sent");
		assertFalse(screen.isFinishing());
		assertEquals(screen.getString(R.string.fail_to_send_report_info), ShadowToast.getTextOfLatestToast());
		// On failure the screen stays open and keeps the typed text, so the user can try again.
		assertEquals("Not sent", ((EditText) screen.findViewById(R.id.etBlog)).getText().toString());
	}

	@Test
	public void anOverlongWideReplyIsCutTo280Units() throws Exception {
		// 200 wide characters. Only the first 140 are expected to arrive, which the test name
		// counts as 280 units, two per character.
		StringBuilder wide = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			wide.append('\u597d');
		}
		assertTrue(reply(received(3001), wide.toString()).isFinishing());
		boolean found = false;
		for (DirectMessage m : weibo.getSentDirectMessages(new Paging(1))) {
			// All sent copies that match are deleted, not only the first one found.
			if (m.getText().equals(wide.substring(0, 140))) {
				found = true;
				weibo.destroyDirectMessage(m.getId());
			}
		}
		assertTrue(found);
	}

	@Test
	public void refreshShowsMessagesNewerThanTheFirstLoad() throws Exception {
		MessageActivity screen = TestSupport.start(MessageActivity.class);
		// This message is sent after the first load, so only a refresh can bring it into the list,
		// at the top.
		weibo.sendDirectMessage("2", "One more thing");
		ListView list = (ListView) screen.findViewById(R.id.mainlst);
		refresh(list);
		assertEquals("One more thing", screen.dataModel.get(0).getText());
		weibo.destroyDirectMessage(screen.dataModel.get(0).getId());
	}

	@Test
	public void aFailedRefreshClosesTheHeaderAndTheHeaderRowIsNoMessage() {
		MessageActivity screen = TestSupport.start(MessageActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mainlst);
		// Clicking position 0 hits the header, not a message, so no row menu opens.
		shadowOf(list).performItemClick(0);
		assertTrue(screen.menuDialog == null || !screen.menuDialog.isShowing());
		// With the API host failing, the refresh errors out, but the header must still leave its
		// refreshing state.
		TestSupport.failHost("api.t.sina.com.cn");
		refresh(list);
		assertFalse(screen.listview.isRefreshing());
	}

	@Test
	public void dataBroadcastReachesTheScreen() {
		MessageActivity screen = TestSupport.start(MessageActivity.class);
		ShadowLog.clear();
		// The extra "direction" is 2, and the receiver logs it under the tag MyBroadcastReceiver
		// with the spelling "Recieved" as it stands.
		screen.sendBroadcast(new Intent("com.fenrario.mowb.action.data").putExtra("direction", 2));
		TestSupport.settle();
		assertEquals("Recieved broadcast with extra=[2]", ShadowLog.getLogsForTag("MyBroadcastReceiver").get(0).msg);
	}
}
