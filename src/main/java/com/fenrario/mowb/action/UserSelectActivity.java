/*
 * Lets the user tick some of the accounts they follow and returns the ticked ones to the caller as
 * an ArrayList under "data". Followed users are fetched twenty per request into the static
 * dataModel and mirrored into the adapter, whose filter tracks the search box. The User following
 * flag serves as the tick mark. It is cleared on load, toggled by row checkboxes, set by the all
 * button and read by getResults. The paging fields and the isFetctData guard are shared by the
 * footer, onCreate and FetchDataTask.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.view.MyArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class UserSelectActivity extends Activity {
	/**
	 * Static, so loaded users stay between openings of this screen and onCreate can skip the
	 * network; nothing in this class clears it.
	 */
	protected static List<User> dataModel = new ArrayList<User>();
	protected ListItemAdaptor adapter = null;
	protected String cacheDir;
	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	/**
	 * Id of the first user in the first non-empty batch; set only once.
	 */
	protected long since_id = -1;
	/**
	 * Id of the last user in the most recent non-empty batch.
	 */
	protected long last_id = -1;
	protected int potraitLevel = 0;
	/**
	 * Count of non-empty batches loaded, -1 before any; FetchDataTask turns it into the next
	 * cursor.
	 */
	protected int page = -1;
	/**
	 * Offset sent to getFriendsStatuses: page times 20, or -1 while page is still -1.
	 */
	protected int cursor = -1;
	protected View footerView = null;
	/**
	 * Set on the background thread when a fetch starts and cleared in onPostExecute; the footer
	 * and onCreate check it before starting another.
	 */
	protected boolean isFetctData = false;
	protected int pos = 0;
	private EditText filterText = null;
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke refilters the adapter only; dataModel is not filtered, so getResults
			// also sees hidden users.
			adapter.getFilter().filter(s);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userselect);
		initListView();
		this.filterText = ((EditText) findViewById(R.id.search_box));
		this.filterText.addTextChangedListener(filterTextWatcher);

		((Button) this.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((Button) this.findViewById(R.id.btnAll)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Marks each user the adapter currently reports, then redraws the rows.
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.getItem(i).setFollowing(true);
				}
				adapter.notifyDataSetChanged();
			}
		});

		((Button) this.findViewById(R.id.btnOK)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The result is set before finish so the caller receives it; the close button
				// finishes without setting one.
				getResults();
				finish();
			}
		});
		// The users are the static ones, so ticks left from an earlier opening are cleared here.
		for (Iterator<User> iter = UserSelectActivity.dataModel.iterator(); iter.hasNext();) {
			User us = iter.next();
			us.setFollowing(false);
		}
		adapter.addAll(UserSelectActivity.dataModel);
		// Only an empty model triggers a network fetch; otherwise the cached users are shown and
		// paging resumes after them.
		if (!isFetctData && UserSelectActivity.dataModel.size() == 0) {
			getFetchDataTask().execute(this.page);
		} else {
			// The page is derived from the cached count, a part page counting as a page, as when the
			// users were fetched; for example, 45 users gives page 3, so the next fetch starts at
			// cursor 60.
			this.page = (UserSelectActivity.dataModel.size() + 19) / 20;
		}
	}

	protected void getResults() {
		// The whole dataModel is scanned, whatever the search filter hides.
		ArrayList<User> result = new ArrayList<User>();
		for (Iterator<User> iter = UserSelectActivity.dataModel.iterator(); iter.hasNext();) {
			User us = iter.next();
			if (us.isFollowing()) {
				result.add(us);
			}
		}
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putSerializable("data", result);
		intent.putExtras(bd);
		UserSelectActivity.this.setResult(RESULT_OK, intent);
	}

	private void initListView() {
		// 创建列表
		ListView list = (ListView) findViewById(R.id.mainlst);

		// 建立footerView,理论上ListView类可以有一个footerView。
		if (this.footerView == null) {
			// The footer is inflated once and its holder is kept as the view tag, so later calls
			// reuse the same widgets.
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			this.footerView = mInflater.inflate(R.layout.home_list_itemview_footer, null);
			this.footerView.setId(R.layout.home_list_itemview_footer);
			FooterViewHolder holder = new FooterViewHolder();
			holder.progress = (ProgressBar) footerView.findViewById(R.id.message_list_progress);
			holder.progress.setIndeterminate(true);
			holder.message_list_loadmore = (TextView) footerView.findViewById(R.id.message_list_loadmore);
			holder.message_list_updatetime = (TextView) footerView.findViewById(R.id.message_list_updatetime);
			this.footerView.setTag(holder);
		}
		this.footerholder = (FooterViewHolder) this.footerView.getTag();
		this.footerholder.message_list_loadmore.setText(getString(R.string.more));
		this.footerholder.progress.setVisibility(View.INVISIBLE);

		// footer重载
		this.footerView.findViewById(R.id.footer_list).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The spinner is shown even if a fetch is already running; that fetch's
				// onPostExecute hides it.
				footerholder.progress.setVisibility(View.VISIBLE);
				if (!isFetctData) {
					getFetchDataTask().execute(page);
				}
			}
		});
		// The footer is not selectable as a list item; its inner footer_list view takes the click.
		list.addFooterView(this.footerView, null, false);

		// 构建ListView
		this.adapter = new ListItemAdaptor(this, R.layout.home_list_itemview, R.id.ItemId, new ArrayList<User>());
		list.setAdapter(this.adapter);

	}

	/**
	 * onCreate and the footer both get their task from here, so an override changes what both run.
	 */
	protected AsyncTask getFetchDataTask() {
		return new FetchDataTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The watcher calls into the adapter, so it is detached when the activity is destroyed.
		this.filterText.removeTextChangedListener(filterTextWatcher);
	}

	/**
	 * ListView异步加载数据类
	 */
	protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Holds only the batch of the current request; getData clears it first.
		 */
		protected List<User> tempDataModel = new ArrayList<User>();

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (this.tempDataModel.size() > 0) {
				// 更新since_id值
				if (since_id < 0) {
					since_id = tempDataModel.get(0).getId();
				}
				// 更新last_id值
				last_id = tempDataModel.get(tempDataModel.size() - 1).getId();

				// Page advances only on a non-empty batch: -1 goes to 1, then 1 to 2, so an empty
				// reply repeats the same offset next time.
				if (page < 0) {
					page = 1;
				} else {
					page = page + 1;
				}
			}

			// New rows go into both the static model and the adapter, and the current search text
			// is re-applied so they obey it. Fetched users arrive with the real following flag, which
			// here means "selected", so it is cleared as in onCreate.
			for (User us : this.tempDataModel) {
				us.setFollowing(false);
			}
			dataModel.addAll(this.tempDataModel);
			adapter.addAll(this.tempDataModel);
			adapter.notifyDataSetChanged();
			adapter.getFilter().filter(filterText.getText());
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On failure the update time is left as it was, but the progress bar is hidden and the
			// guard released in both cases.
			if (result != 0) {
				// 异步刷新数据
				adapter.notifyDataSetChanged();
				// 刷新时间显示
				footerholder.message_list_updatetime.setText(String.format(UserSelectActivity.this.getString(R.string.update_time), DateFormat
						.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
			}
			footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
			isFetctData = false;
		}

		@Override
		protected Integer doInBackground(Object... param) {
			// A task started while another is running returns 0 at once without touching the
			// network.
			if (isFetctData) {
				return 0;
			}
			isFetctData = true;
			// For example, page -1 gives cursor -1 for the first request; after it page is 1, so
			// the next request asks from cursor 20, then 40.
			cursor = page;
			if (cursor > 0) {
				cursor = cursor * 20;
			}
			return getData();

		}

		/**
		 * 从网络中取关注的用户
		 */
		protected Integer getData() {
			try {
				tempDataModel.clear();
				Weibo weibo = StaticInfo.weibo;
				// Friends of the logged-in user from StaticInfo are listed, by name in weibo4j.qq
				// mode and by id otherwise.
				String userId = StaticInfo.user.getId() + "";
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))) {
					userId = StaticInfo.user.getName();
				}
				List<User> users = weibo.getFriendsStatuses(userId, UserSelectActivity.this.cursor, 20);
				tempDataModel.addAll(users);
				// publishProgress hands the batch to onProgressUpdate on the UI thread, which
				// merges it into the models; the value 50 is not read.
				this.publishProgress(50);
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				// Only WeiboException is caught here; the result 0 skips the time update in
				// onPostExecute.
				return 0;
			}
			return 1;
		}
	}

	protected class ListItemAdaptor extends MyArrayAdapter<User> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id, int textview_id, List<User> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;

			// 构建
			mInflater = LayoutInflater.from(mcContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.userselect_item_view, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uname = (TextView) convertView.findViewById(R.id.ItemUname);
				holder.selected = (CheckBox) convertView.findViewById(R.id.cbSelected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置背景色，间隔区别背景色
			if ((position % 2) == 1) {
				// Odd rows get the alternate colour and even rows the normal one, set on every
				// bind because converted views are reused.
				convertView.setBackgroundColor(UserSelectActivity.this.getResources().getColor(R.color.list_bg_alternate));
			} else {
				convertView.setBackgroundColor(UserSelectActivity.this.getResources().getColor(R.color.list_bg_normal));
			}

			holder.id.setText(String.valueOf(getItem(position).getId()));
			holder.uname.setText(getItem(position).getScreenName());
			holder.selected.setChecked(getItem(position).isFollowing());
			// A new listener is set on each bind, so a recycled checkbox toggles the user at its
			// current position; the list is not redrawn because the checkbox already shows the new
			// state.
			holder.selected.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					User selectedPerson = ListItemAdaptor.this.getItem(position);
					selectedPerson.setFollowing(!selectedPerson.isFollowing());
				}
			});
			return convertView;
		}
	}

	public class ViewHolder {
		TextView id;
		TextView uname;
		CheckBox selected;
	}

	class FooterViewHolder {
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}

	class HeaderViewHolder {
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}
}
