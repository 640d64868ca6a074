/*
 * Builds the about screen: the title bar's right button becomes an update button, and two rows
 * open other screens or ask the home screen for a shortcut. Each click starts its own intent, and
 * no state is kept here.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenrario.mowb.R;

/**
 * 关于: the More list's "about" row. Opens the privacy notice, puts a shortcut to the desktop on
 * the home screen, and its title button checks for an update.
 */
public class AboutActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initTitileBar(getString(R.string.weibo_about));

		// The title bar's shared right button gets the update icon here, so its look depends on
		// this screen setting it.
		ImageButton update = (ImageButton) findViewById(R.id.title_bar_right_button);
		update.setImageResource(R.drawable.title_bar_right_button_update);
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("mowb.action.UpdateActivity"));
			}
		});
		findViewById(R.id.privacy_license).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("mowb.action.PrivacyActivity"));
			}
		});
		findViewById(R.id.btnShortcut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				// With "duplicate" false the launcher is asked not to add a second shortcut when
				// one with this name already exists.
				shortcut.putExtra("duplicate", false);
				// Tapping the shortcut fires the StubActivity action, not this screen.
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("mowb.action.StubActivity"));
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(AboutActivity.this, R.drawable.logo));
				sendBroadcast(shortcut);
			}
		});
	}
}
