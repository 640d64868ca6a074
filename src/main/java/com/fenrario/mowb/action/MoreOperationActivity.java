package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fenrario.mowb.R;

/**
 * The "more" menu of a status or a user: returns RESULT_OK with int "choice" (1 share by SMS,
 * 2 delete, 4 message the author, 5 remove from favourites, 6 share the original, 7 share by
 * mail/send); the exit row cancels.
 */
public class MoreOperationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreoperation);
		choice(R.id.tvShare, 1);
		choice(R.id.tvDelete, 2);
		choice(R.id.tvMessage, 4);
		choice(R.id.tvUnFavorite, 5);
		choice(R.id.tvShareOriginal, 6);
		choice(R.id.tvEmail, 7);
		findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void choice(int id, final int choice) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("choice", choice));
				finish();
			}
		});
	}
}
