/*
 * Lets the user write and send a reply to a direct message passed in the launching intent.
 * onCreate reads that message and wires the send and close buttons. Send picks the other party of
 * the conversation and starts PostWeiboTask, which sends through the shared StaticInfo.weibo
 * client in the background while a progress dialog shows. On success it toasts and closes the
 * screen; on failure it toasts and stays open for another try.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.StringUtil;

import weibo4j.DirectMessage;
import weibo4j.Weibo;

/**
 * Screen for replying to a direct message.
 * @Description :回复昵称聊天消息
 */

public class ReplyMessageActivity extends Activity {
	private EditText etText;
	private DirectMessage weiboMessage;
	private String message;
	private boolean isEmpty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set; the layout supplies its own title bar, set up by initTitileBar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmessage);

		initTitileBar(this.getString(R.string.main_message));

		// The launching intent must carry a serializable DirectMessage under the exact key
		// "messge"; an intent without extras makes this line throw.
		weiboMessage = (DirectMessage) this.getIntent().getExtras().getSerializable("messge");

		etText = (EditText)findViewById(R.id.etBlog);
		etText.setText("");

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message = etText.getText().toString();
				// Text whose StringUtil.length exceeds 280 is cut by StringUtil.substring to the
				// range 0 to 280 before sending; shorter text goes unchanged.
				int len = StringUtil.length(etText.getText().toString());
				if (len > 280) {
					message = StringUtil.substring(message, 0, 280);
				}

				if (isEmpty == true) {
					String nickName;
					// For a message this user sent, the reply goes to its recipient; for one
					// received, to its sender. The party is identified by id, or by name when the
					// system property weibo4j.qq is "true".
					if (weiboMessage.isOut()) {
						nickName = "" + weiboMessage.getRecipientId();
					} else {
						nickName = "" + weiboMessage.getSenderId();
					}
					if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
						if (weiboMessage.isOut()) {
							nickName = "" + weiboMessage.getRecipient().getName();
						} else {
							nickName = "" + weiboMessage.getSender().getName();
						}
					}
					// The name and text are passed as task arguments, so the background thread
					// sends the values captured at click time.
					new PostWeiboTask().execute(nickName, message);
				}
			}
		});


		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReplyMessageActivity.this.finish();
			}
		});
	}

	protected void initTitileBar(String _title) {
		ImageButton ibtn = (ImageButton) this.findViewById(R.id.title_bar_left_button);

		ibtn.setVisibility(View.VISIBLE);
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReplyMessageActivity.this.finish();
			}
		});
		if (_title != null) {
			TextView lc = (TextView) this
					.findViewById(R.id.title_bar_center_text);
			lc.setText(_title);
		}
	}


	private class PostWeiboTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Created with the activity as its context when the task object is built, and dismissed in
		 * onPostExecute whatever the result.
		 */
		private ProgressDialog dialog = new ProgressDialog(ReplyMessageActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(ReplyMessageActivity.this.getString(R.string.title_publish) + "...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != 0) {
				Toast.makeText(ReplyMessageActivity.this, ReplyMessageActivity.this.getString(R.string.succeed_in_sending_report_info), Toast.LENGTH_LONG).show();
				ReplyMessageActivity.this.finish();
			} else {
				Toast.makeText(ReplyMessageActivity.this, ReplyMessageActivity.this.getString(R.string.fail_to_send_report_info), Toast.LENGTH_LONG).show();
			}
			isEmpty = true;
		}

		@Override
		protected Integer doInBackground(String... text) {
			// The task returns 0 when isEmpty is false or the send fails.
			if (isEmpty == true) {
				String nickName = text[0];
				String message = text[1];
				try {
					Weibo weibo = StaticInfo.weibo;
					DirectMessage msg = weibo.sendDirectMessage(nickName, message);
					Log.d("Forward", msg.getId() + " : " + message
							+ "  " + msg.getCreatedAt());
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				return 1;
			}
			return 0;
		}

	}
}
