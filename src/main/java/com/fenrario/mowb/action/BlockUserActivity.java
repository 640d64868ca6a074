/*
 * Two background tasks share the found user and its block state. FindTask looks the typed name up
 * and checks the block, and only on success does confirm ask whether to block or unblock. A yes
 * runs BlockTask, which reads the same fields. A failure of either task ends in a failure toast.
 */
package com.fenrario.mowb.action;

import java.net.URLEncoder;

import weibo4j.User;
import weibo4j.Weibo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;

/**
 * 黑名单: the More list's "blacklist" row. Looks a user up by name, tells whether they are blocked
 * and blocks or unblocks them.
 */
public class BlockUserActivity extends TitleActivity {
	/**
	 * Set by FindTask and read by confirm and BlockTask, so those run only after a successful
	 * find.
	 */
	private User user;
	private boolean isBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initTitileBar(getString(R.string.blacklist));
		// The search layout is reused for its box and button, and its result list is hidden.
		findViewById(R.id.mainlst).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((TextView) findViewById(R.id.searchedit)).getText().toString().trim();
				// A blank or spaces-only name starts no lookup.
				if (name.length() > 0) {
					new FindTask().execute(name);
				}
			}
		});
	}

	/** The id the calls take: the name on QQ, the numeric id elsewhere. */
	private String userKey() {
		// The weibo4j.qq system property, off by default, chooses the key. With it "true", a user
		// named "abc" is keyed "abc"; otherwise a user with id 42 is keyed "42".
		if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
			return user.getName();
		}
		return user.getId() + "";
	}

	private void confirm() {
		String question = getString(isBlock ? R.string.question_of_removing_to_blacklist
				: R.string.question_of_adding_to_blacklist);
		new AlertDialog.Builder(this)
				.setTitle(isBlock ? R.string.remove_from_blacklist : R.string.add_to_blacklist)
				.setMessage(String.format(question, user.getScreenName()))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new BlockTask().execute();
					}
				}).setNegativeButton(getString(R.string.no), null).show();
	}

	/** Finds the named user and whether they are blocked. */
	private class FindTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				Weibo weibo = StaticInfo.weibo;
				// The nickname is URL-encoded as UTF-8 before the lookup, so non-ASCII names
				// survive the request.
				user = weibo.showUserByNickname(URLEncoder.encode(params[0], "UTF-8"));
				isBlock = weibo.existsBlock(userKey());
			} catch (Exception e) {
				Log.d("BlockUser", String.valueOf(e));
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != 0) {
				confirm();
			} else {
				Toast.makeText(BlockUserActivity.this, getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Blocks the user found, or unblocks them if they are blocked. */
	private class BlockTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (isBlock) {
					StaticInfo.weibo.destroyBlock(userKey());
				} else {
					StaticInfo.weibo.createBlock(userKey());
				}
			} catch (Exception e) {
				Log.d("BlockUser", String.valueOf(e));
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != 0) {
				// Flipping isBlock only on success keeps it matching the account after the change.
				isBlock = !isBlock;
			}
			Toast.makeText(BlockUserActivity.this,
					getString(result != 0 ? R.string.operation_success : R.string.operation_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
}
