/*
 * Robolectric tests for the local-service screens: posts, comments, paths and local user profiles.
 * Each test signs in as Sina user 1 and reads posts and users from the local server through Post.
 * It opens a screen with them as extras, clicks its views and settles the main looper. It then
 * checks what the server now holds, the latest toast, or the next intent the screen started.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.StaticInfo;

import weibo4j.Comment;
import weibo4j.MPost;
import weibo4j.MUser;
import weibo4j.Paging;
import weibo4j.Post;

/** A post's detail (support, comment, comments, share, a failed call, pictures that do not load), new tips and
 * comments, and the local profile (posts, paths, follow, block, message). */
@RunWith(RobolectricTestRunner.class)
public class DetailPostActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.signIn(1);
	}

	/**
	 * Finds the post by id among the first 50 posts of users 1 to 4, as the server now holds them,
	 * so its counts are current; returns null if no such post exists.
	 */
	static MPost post(long id) throws Exception {
		for (int uid = 1; uid <= 4; uid++) {
			for (MPost p : new Post("", "").mgetUserTimeline("" + uid, new Paging(1).count(50))) {
				if (p.getId() == id) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Starts the screen by its mowb.action name with one serializable extra, the way the app hands
	 * over a post or a user.
	 */
	static <T extends Activity> T open(Class<T> type, String key, java.io.Serializable value) {
		Bundle b = new Bundle();
		b.putSerializable(key, value);
		return TestSupport.start(type, new Intent("mowb.action." + type.getSimpleName()).putExtras(b));
	}

	@Test
	public void detailSupportsCommentsListsCommentsAndShares() throws Exception {
		MPost p = post(106);
		DetailPostActivity detail = open(DetailPostActivity.class, "status", p);
		assertTrue(TestSupport.texts(detail.getWindow().getDecorView()).contains("Sunset at Houhai"));
		// a post without a repost: the loader still shows the support count and the label
		assertEquals("Support[" + p.getSupports() + "]", ((TextView) detail.findViewById(R.id.ItemForward)).getText().toString());
		assertEquals("Comment", ((TextView) detail.findViewById(R.id.ItemComment)).getText().toString());
		detail.findViewById(R.id.tvFavorite).performClick();
		TestSupport.settle();
		// The post is read from the server again, so one more support proves the tap reached the
		// server and not just the screen.
		assertEquals(p.getSupports() + 1, post(106).getSupports());
		assertEquals(detail.getString(R.string.succeed_in_sending_report_info), ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.tvComment).performClick();
		// The comment screen is started with the very intent the detail fired, so it gets the same
		// extras.
		CommentTipActivity comment = TestSupport.start(CommentTipActivity.class, shadowOf(detail).getNextStartedActivity());
		((TextView) comment.findViewById(R.id.etBlog)).setText("Lovely light");
		comment.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		detail.findViewById(R.id.ItemComment).performClick();
		TipCommentActivity comments = TestSupport.start(TipCommentActivity.class, shadowOf(detail).getNextStartedActivity());
		// The comment just sent comes first in the comments list.
		assertEquals("Lovely light", comments.dataModel.get(0).getText());

		detail.findViewById(R.id.tvForward).performClick();
		// The share tap starts a wrapping intent whose EXTRA_INTENT carries the SMS intent, with
		// the post text as its body.
		Intent sms = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sunset at Houhai", sms.getStringExtra("sms_body"));
		detail.findViewById(R.id.tvMore).performClick();
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
	}

	@Test
	public void newTipFromTheMapPostsTextWithThePlaceWithAndWithoutAPicture() throws Exception {
		// The point and address a map tap would pass; both NewTipActivity starts reuse them.
		Intent at = new Intent("mowb.action.NewTipActivity").putExtra("lantitude", 39940000)
				.putExtra("longitude", 116384000).putExtra("address", "北京,北京,西城区,后海南沿");
		NewTipActivity tip = TestSupport.start(NewTipActivity.class, at);
		((TextView) tip.findViewById(R.id.etBlog)).setText("Boats on the lake");
		tip.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		MPost mine = new Post("", "").mgetUserTimeline("1", new Paging(1)).get(0);
		assertEquals("Boats on the lake", mine.getText());
		assertEquals(39940000, (int) mine.getLatitude());
		// A post sent without a picture has an empty picture URL.
		assertEquals("", mine.getOriginal_pic());

		tip = TestSupport.start(NewTipActivity.class, at);
		((TextView) tip.findViewById(R.id.etBlog)).setText("Ice skating, picture");
		tip.findViewById(R.id.btnGallery).performClick();
		// Picks item 1 of the picture dialog, which starts an activity for result; the test
		// answers it with an 8x8 bitmap under "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(tip).getNextStartedActivityForResult().intent;
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(tip).receiveResult(camera, Activity.RESULT_OK, photo);
		tip.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		mine = new Post("", "").mgetUserTimeline("1", new Paging(1)).get(0);
		assertEquals("Ice skating, picture", mine.getText());
		// The uploaded picture is now served from the server's pic path.
		assertTrue(mine.getOriginal_pic().startsWith("http://mlbs.sinaapp.com/pic/"));
	}

	@Test
	public void localProfileShowsPostsPathsFollowsBlocksAndMessages() throws Exception {
		MUser qiao = new Post("", "").mshowUser("2");
		MUserInfoActivity profile = open(MUserInfoActivity.class, "user", qiao);
		assertEquals("qiao", ((TextView) profile.findViewById(R.id.ItemUname)).getText().toString());
		profile.findViewById(R.id.llPost).performClick();
		// The posts tap passes the profile's user on, and uid 2 is qiao.
		assertEquals(2L, ((MUser) shadowOf(profile).getNextStartedActivity().getSerializableExtra("user")).getUid());
		profile.findViewById(R.id.llPath).performClick();
		assertEquals("mowb.action.MUserPathMessageActivity", TestSupport.nextAction(profile));
		// On this screen tvComment toggles following, and tvFavorite toggles blocking after a
		// confirm dialog; each reports success by toast.
		profile.findViewById(R.id.tvComment).performClick();
		TestSupport.settle();
		assertEquals(profile.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.tvFavorite).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals(profile.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.tvForward).performClick();
		assertEquals("mowb.action.SendMessageActivity", TestSupport.nextAction(profile));
	}

	@Test
	public void openingACommentScreenKeepsTheSavedLocation() throws Exception {
		// A saved location is set first, and opening the comment screen must leave StaticInfo's
		// lantitude and address as they were.
		StaticInfo.lantitude = 39925000;
		StaticInfo.address = "北京,北京";
		open(CommentTipActivity.class, "status", post(101));
		assertEquals(39925000, StaticInfo.lantitude);
		assertEquals("北京,北京", StaticInfo.address);
	}

	@Test
	public void aFailedSupportOrAddToPathReportsNoSuccess() throws Exception {
		MPost gone = post(102);
		// Deletes post 102 on the server but keeps the old copy, so the screen's support and
		// add-to-path calls both fail.
		new Post("", "").mdestroyStatus(102L);
		DetailPostActivity detail = open(DetailPostActivity.class, "status", gone);
		// Clears the toasts, so a null below means the failed call showed none.
		ShadowToast.reset();
		detail.findViewById(R.id.tvFavorite).performClick();
		TestSupport.settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		FollowersPostActivity list = TestSupport.start(FollowersPostActivity.class, new Intent());
		java.util.ArrayList<weibo4j.MPath> paths = new java.util.ArrayList<weibo4j.MPath>(
				new Post("", "").mgetUserPathTimeline("1", new Paging(1)));
		Intent chosen = new Intent().putExtra("data", paths).putExtra("post", gone);
		// Hands the activity a result under request code 302, carrying the chosen paths and the
		// post, without opening a chooser.
		list.onActivityResult(302, Activity.RESULT_OK, chosen);
		TestSupport.settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		List<Comment> none = new Post("", "").mgetComments("102", new Paging(1));
		// Nothing was attached to the deleted post.
		assertEquals(0, none.size());
		assertNotEquals(0, paths.size());
	}

	@Test
	public void detailOpensWhenItsPicturesDoNotLoad() throws Exception {
		MPost p = post(101);
		// Every picture request now answers 500, yet the thumbnail must still get its click
		// listener once the detail opens.
		TestSupport.failHost("mlbs.sinaapp.com");
		DetailPostActivity detail = open(DetailPostActivity.class, "status", p);
		assertTrue(detail.findViewById(R.id.ItemThumbnail).hasOnClickListeners());
	}

	@Test
	public void commentWithTheBoxTickedAlsoPostsTheText() throws Exception {
		CommentTipActivity comment = open(CommentTipActivity.class, "status", post(101));
		((TextView) comment.findViewById(R.id.etBlog)).setText("Worth the queue");
		((CheckBox) comment.findViewById(R.id.cbComment)).setChecked(true);
		comment.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
		// With the box ticked, the comment text also heads user 1's Sina timeline.
		assertEquals("Worth the queue", StaticInfo.weibo.getUserTimeline("1", new Paging(1)).get(0).getText());
	}

	@Test
	public void profileButtonsWaitForTheUserAndASecondTapUndoesTheFirst() throws Exception {
		MUserInfoActivity byName = TestSupport.start(MUserInfoActivity.class,
				new Intent("mowb.action.MUserInfoActivity").putExtra("nickname", "qiao"));
		// Opened by nickname only, with no user object, none of the four taps may start a screen.
		for (int id : new int[] { R.id.tvComment, R.id.tvFavorite, R.id.llPost, R.id.llPath }) {
			byName.findViewById(id).performClick();
		}
		assertNull(TestSupport.nextAction(byName));

		MUserInfoActivity profile = open(MUserInfoActivity.class, "user", new Post("", "").mshowUser("2"));
		// User 1 follows user 2 at the start, and each tap flips that state, first off and then
		// on.
		assertTrue(StaticInfo.weibo.isFollowing("2"));
		for (boolean following : new boolean[] { false, true }) {
			profile.findViewById(R.id.tvComment).performClick();
			TestSupport.settle();
			assertEquals(following, StaticInfo.weibo.isFollowing("2"));
		}
		for (boolean blocked : new boolean[] { true, false }) {
			// Blocking asks first; confirming flips the block on, then off again.
			profile.findViewById(R.id.tvFavorite).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.settle();
			assertEquals(blocked, StaticInfo.weibo.existsBlock("2"));
		}
		// 4294967297 is 2^32 + 1, past int range, so the uid must be read and kept as a long.
		assertEquals(4294967297L, new MUser(new weibo4j.org.json.JSONObject("{\"uid\":4294967297,\"ufrom\":1,\"ufromid\":1}")).getUid());
	}
}
