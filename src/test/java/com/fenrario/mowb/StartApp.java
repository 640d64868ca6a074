/*
 * Smoke-starts the app in Robolectric. After TestSupport.setUp it asks the package manager for the
 * launcher activity and starts it through TestSupport.start. It then prints the visible texts and
 * renders the decor view into a PNG.
 */
package com.fenrario.mowb;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start (mvn -Pstart test): runs the app under Robolectric against the local server, opens the
 * manifest's launcher activity, prints the texts on its screen and writes a picture of it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		// Matches the manifest's MAIN/LAUNCHER entry within this app's own package only.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = TestSupport.start(type, main);

		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + type.getName() + "; on screen:");
		System.out.print(TestSupport.texts(root));
		// The size is at least 1x1, because createBitmap rejects a zero width or height, which a
		// view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value of 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
