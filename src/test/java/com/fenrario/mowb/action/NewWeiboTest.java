/*
 * Drives the compose screen for a new status as user 1, through its buttons, activity results,
 * dialogs and back key. After each post the test reads user 1's timeline through the test's own
 * client. The newest status comes first, and three statuses are there before any post. The screen
 * keeps its draft in a static field, so setUp clears it before each test to keep one test's draft
 * out of the next.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.dto.StaticInfo;

import weibo4j.Paging;
import weibo4j.Status;
import weibo4j.User;
import weibo4j.Weibo;

/** Writing a new status: text, long texts, topic, @, emotions, location, pictures, the draft. */
@RunWith(RobolectricTestRunner.class)
public class NewWeiboTest {

	private Weibo weibo;

	@Before
	public void setUp() throws Exception {
		weibo = TestSupport.signIn(1);
		// Without this reset, the draft saved by the back-key test would prefill later compose
		// screens and change their text.
		NewWeiboActivity.draft = "";
	}

	private static NewWeiboActivity open() {
		return TestSupport.start(NewWeiboActivity.class);
	}

	private static EditText text(Activity a) {
		return (EditText) a.findViewById(R.id.etBlog);
	}

	private static void send(NewWeiboActivity compose) {
		compose.findViewById(R.id.btnSend).performClick();
		TestSupport.settle();
	}

	/**
	 * The first page of user 1's timeline, newest first.
	 */
	private List<Status> mine() throws Exception {
		return weibo.getUserTimeline("1", new Paging(1));
	}

	@Test
	public void postsATextAndReportsIt() throws Exception {
		NewWeiboActivity compose = open();
		text(compose).setText("Hello from the test");
		send(compose);
		assertEquals("Succeed in sending report info", ShadowToast.getTextOfLatestToast());
		assertTrue(compose.isFinishing());
		assertEquals("Hello from the test", mine().get(0).getText());
	}

	@Test
	public void overTheLimitAsksAndThenSplitsByUnits() throws Exception {
		StringBuilder wide = new StringBuilder();
		for (int i = 0; i < 150; i++) {
			wide.append('\u6587');
		}
		NewWeiboActivity compose = open();
		text(compose).setText(wide);
		// 150 wide characters count as 300 units. Against a 280-unit limit, that leaves -20.
		assertEquals("Left: -20", ((android.widget.TextView) compose.findViewById(R.id.tvLabel)).getText().toString());
		send(compose);
		// The first send only asks, so the timeline still has its three earlier statuses.
		assertEquals(3, mine().size());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming splits the text and posts both parts, which brings the count from 3 to 5.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		List<Status> mine = mine();
		assertEquals(5, mine.size());
		// Newest first: the 10-character tail is at index 0, and the first 140 characters, 280
		// units, are at index 1.
		assertEquals(wide.substring(140), mine.get(0).getText());
		assertEquals(wide.substring(0, 140), mine.get(1).getText());
	}

	@Test
	public void topicMentionAndEmotionGoIntoTheText() throws Exception {
		// The face grid is built from StaticInfo.emotions, so the list is filled from the server
		// first.
		StaticInfo.emotions.clear();
		StaticInfo.emotions.addAll(weibo.getEmotions());
		NewWeiboActivity compose = open();
		EditText text = text(compose);
		// The topic button leaves the cursor inside the topic marks, so the text inserted at the
		// selection start becomes "#maps#". Moving the selection to the end keeps the later
		// inserts after it.
		compose.findViewById(R.id.btnTopic).performClick();
		text.getText().insert(text.getSelectionStart(), "maps");
		text.setSelection(text.length());

		compose.findViewById(R.id.btnAt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals("mowb.action.UserSelectActivity", pick.intent.getAction());
		// The picker result carries a list of users under "data". Here it is the first friend of
		// user 1.
		ArrayList<User> users = new ArrayList<User>(weibo.getFriendsStatuses("1", -1, 20).subList(0, 1));
		Intent result = new Intent();
		result.putExtra("data", users);
		// The returned user is inserted as "@" followed by the screen name.
		shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, result);

		compose.findViewById(R.id.btnFace).performClick();
		GridView faces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		TimelineTest.frame();
		// Grid item 1 inserts its emotion as a bracketed phrase after a space, which gives the
		// expected final string.
		shadowOf(faces).performItemClick(1);
		assertEquals("#maps#@qiao [laugh]", text.getText().toString());
	}

	@Test
	public void locationAndGalleryPictureGoWithThePost() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.99);
		here.setLongitude(116.31);
		// A throwaway screen is started only to reach the LocationManager and set the last known
		// GPS fix before the real compose screen opens.
		LocationManager lm = (LocationManager) TestSupport.start(NewWeiboActivity.class).getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		NewWeiboActivity compose = open();
		text(compose).setText("Here ");
		// The GPS button appends a location phrase and a map link built from the latitude and
		// longitude to the existing text.
		compose.findViewById(R.id.btnGPS).performClick();
		assertEquals("Here My location Beijing,Haidian,Zhongguancun Street http://maps.google.com/maps?q=39.99,116.31 ",
				text(compose).getText().toString());

		compose.findViewById(R.id.btnGallery).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the picture menu picks from the gallery with ACTION_GET_CONTENT, and item 1
		// uses the camera.
		shadowOf(menu).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The content resolver must be able to open the returned URI, so an 8 by 8 JPEG at quality
		// 90 is registered for it.
		shadowOf(compose.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(compose).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
		send(compose);

		Status posted = mine().get(0);
		assertTrue(posted.getText().startsWith("Here My location Beijing"));
		// The post carries the GPS latitude to within 1e-6, and its original picture field is not
		// empty.
		assertEquals(39.99, posted.getLatitude(), 1e-6);
		assertTrue(posted.getOriginal_pic().length() > 0);
	}

	@Test
	public void cameraPictureIsPosted() throws Exception {
		NewWeiboActivity compose = open();
		text(compose).setText("Snap");
		compose.findViewById(R.id.btnGallery).performClick();
		// The camera result carries its picture as a Bitmap in the "data" extra, not as a URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(compose).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		send(compose);
		assertTrue(mine().get(0).getOriginal_pic().length() > 0);
	}

	@Test
	public void backSavesADraftThatTheNextPostOpensWith() throws Exception {
		NewWeiboActivity compose = open();
		text(compose).setText("Half a thought");
		// The back key saves the text as the draft, and the next compose screen opens with it.
		compose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Save draft ok", ShadowToast.getTextOfLatestToast());
		assertEquals("Half a thought", text(open()).getText().toString());
	}

	@Test
	public void anEmptyOrFailedPostShowsTheFailure() throws Exception {
		NewWeiboActivity compose = open();
		text(compose).setText("");
		send(compose);
		assertEquals("Fail to send report info", ShadowToast.getTextOfLatestToast());
		// A new Weibo that is not signed in takes over as the shared client, so the second send
		// fails as well.
		StaticInfo.weibo = new Weibo();
		text(compose).setText("Not signed in");
		send(compose);
		assertEquals("Fail to send report info", ShadowToast.getTextOfLatestToast());
		// Neither send reached the server, so the timeline still holds its original three
		// statuses.
		assertEquals(3, mine().size());
	}
}
