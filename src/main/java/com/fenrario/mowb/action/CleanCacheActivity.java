/*
 * Offers to empty the image cache. The clean button deletes the files directly in the cache's
 * images directory, shows a toast and closes; the close button just closes.
 */
package com.fenrario.mowb.action;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;

/**
 * 清除缓存: deletes the cached images after the user confirms.
 */
public class CleanCacheActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set, so it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleancache);

		findViewById(R.id.btnClean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File[] files = new File(MyCacheManager.getDataCacheDir(getApplicationContext())).listFiles();
				// listFiles gives null when the directory can't be read; then nothing is deleted,
				// and the success toast still shows.
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				Toast.makeText(CleanCacheActivity.this, getString(R.string.setting_success_clear),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
