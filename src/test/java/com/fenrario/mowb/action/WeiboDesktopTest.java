/*
 * Checks the home screen under Robolectric: its two grid pages and the screens their items start,
 * page flipping and a new-post shortcut by gesture, confirmation before leaving, and the cache
 * cleaner. setUp signs in, then registers the binder that MonitorService returns for the bind
 * intent with the shadow application, so that a bindService from the desktop gets a working
 * binder. Gestures are built by hand from GesturePoints and passed straight to onGesturePerformed.
 */
package com.fenrario.mowb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenrario.mowb.R;
import com.fenrario.mowb.TestSupport;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.service.MonitorService;

@RunWith(RobolectricTestRunner.class)
public class WeiboDesktopTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.signIn(1);
		// Robolectric hands bindService the binder that the service itself returns.
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, MonitorService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MonitorService.class), Robolectric.setupService(MonitorService.class).onBind(bind));
	}

	/**
	 * Builds a horizontal one-stroke gesture of 16 points at y = 100, 10 ms apart. Dividing by 15
	 * puts point 15 exactly at toX; for example, stroke(200, 50) steps by (50 - 200) / 15 = -10,
	 * giving x = 200, 190, ..., 50.
	 */
	private static Gesture stroke(float fromX, float toX) {
		java.util.ArrayList<GesturePoint> points = new java.util.ArrayList<GesturePoint>();
		for (int i = 0; i < 16; i++) {
			points.add(new GesturePoint(fromX + (toX - fromX) * i / 15, 100, i * 10));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	@Test
	public void gridsShowTheirItemsAndStartTheirScreens() {
		WeiboDesktop desktop = TestSupport.start(WeiboDesktop.class);
		GridView first = (GridView) desktop.findViewById(R.id.desktop_gridview1);
		GridView second = (GridView) desktop.findViewById(R.id.desktop_gridview2);
		// The first page holds 12 items and the second 6; item 0 of the first page is labelled
		// with the my-posts text.
		assertEquals(12, first.getAdapter().getCount());
		assertEquals(6, second.getAdapter().getCount());
		assertEquals(desktop.getString(R.string.menu_myblog),
				((TextView) first.getAdapter().getView(0, null, first).findViewById(R.id.desktop_item_label)).getText());

		shadowOf(first).performItemClick(0);
		assertEquals("mowb.action.MainTabActivity", TestSupport.nextAction(desktop));
		shadowOf(first).performItemClick(8);
		assertEquals("mowb.action.CTripTabActivity", TestSupport.nextAction(desktop));
		// Every item of the first page starts a screen that the manifest declares.
		for (int i = 0; i < first.getAdapter().getCount(); i++) {
			shadowOf(first).performItemClick(i);
			Intent next = shadowOf(desktop).getNextStartedActivity();
			assertNotNull(next.getAction(), desktop.getPackageManager().resolveActivity(next, 0));
		}
	}

	@Test
	public void gesturesFlipThePagesAndOpenANewPost() {
		WeiboDesktop desktop = TestSupport.start(WeiboDesktop.class);
		ViewFlipper flipper = (ViewFlipper) desktop.findViewById(R.id.vfGridview);
		// A right-to-left swipe shows page 1 and switches the second page indicator to the
		// selected drawable; a left-to-right swipe goes back to page 0.
		desktop.onGesturePerformed(null, stroke(200, 50));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.drawable.desktop_indictor_selected,
				shadowOf(((android.widget.ImageView) desktop.findViewById(R.id.tvindex2)).getDrawable()).getCreatedFromResId());
		// The second page's items are what a tap now picks: the clean-cache item comes first.
		shadowOf((GridView) desktop.findViewById(R.id.desktop_gridview2)).performItemClick(0);
		assertEquals("mowb.action.CleanCacheActivity", TestSupport.nextAction(desktop));

		desktop.onGesturePerformed(null, stroke(50, 200));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(R.drawable.desktop_indictor_selected,
				shadowOf(((android.widget.ImageView) desktop.findViewById(R.id.tvindex1)).getDrawable()).getCreatedFromResId());

		// Samples 21 points on a circle of radius 60 around (100, 100) with an angle step of
		// pi/10, so i = 20 reaches 2 pi and closes the loop. This gesture starts the new-post
		// screen.
		java.util.ArrayList<GesturePoint> circle = new java.util.ArrayList<GesturePoint>();
		for (int i = 0; i <= 20; i++) {
			circle.add(new GesturePoint((float) (100 + 60 * Math.cos(i * Math.PI / 10)),
					(float) (100 + 60 * Math.sin(i * Math.PI / 10)), i * 10));
		}
		Gesture o = new Gesture();
		o.addStroke(new GestureStroke(circle));
		desktop.onGesturePerformed(null, o);
		assertEquals("mowb.action.NewWeiboActivity", TestSupport.nextAction(desktop));
	}

	@Test
	public void exitAndBackAskFirst() {
		WeiboDesktop desktop = TestSupport.start(WeiboDesktop.class);
		// The back key asks before leaving, and the negative answer keeps the screen open. The
		// title bar's left button asks the same question, and the positive answer finishes the
		// screen.
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.settle();
		assertFalse(desktop.isFinishing());

		desktop.findViewById(R.id.title_bar_left_button).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertTrue(desktop.isFinishing());
	}

	@Test
	public void cleanCacheDeletesTheCachedImages() throws Exception {
		// createNewFile returning true shows the file did not exist before. One click on the clean
		// button must delete it and close the screen.
		File cached = new File(MyCacheManager.getDataCacheDir(RuntimeEnvironment.getApplication()), "picture");
		assertTrue(cached.createNewFile());
		CleanCacheActivity clean = TestSupport.start(CleanCacheActivity.class);
		assertNotNull(clean.findViewById(R.id.clean_cache_message));
		clean.findViewById(R.id.btnClean).performClick();
		assertFalse(cached.exists());
		assertTrue(clean.isFinishing());
	}
}
