/*
 * Shows a list of users that can be refreshed by pulling down and extended one page at a time,
 * with a follow or unfollow button on each row. Subclasses supply the loading task through
 * getFetchDataTask, usually a FetchDataTask whose getData does the fetch. onPreExecute claims the
 * isFetctData flag, and doInBackground turns page into cursor and calls getData. onProgressUpdate
 * appends tempDataModel to dataModel and advances page, and onPostExecute puts the fetched images
 * into imageModel and clears the flag. dataModel, imageModel and the paging fields are shared
 * between the tasks and the adapter, and each refresh resets them.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboImage;

public abstract class UserActivity extends TitleActivity {
	/**
	 * This is the adapter's own backing list, so adding to it or clearing it followed by
	 * notifyDataSetChanged changes what the list shows.
	 */
	protected List<User> dataModel = new ArrayList<User>();
	/**
	 * Keyed by profile image URL, which is the key getView uses to find a row's portrait.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected PullToRefreshListView listview;
	protected UserActivity.ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected String cacheDir;

	protected int lastItem = 0;// 最后一条数据索引值

	/**
	 * Taken from the first user of the first non-empty batch and then kept, since refreshData does
	 * not reset it.
	 */
	protected long since_id = -1;
	/**
	 * Id of the last user in the most recent non-empty batch.
	 */
	protected long last_id = -1;

	/**
	 * Parsed from the "download_potrait_size" preference, which defaults to "0"; a stored value
	 * that is not a number makes parseInt throw in onCreate.
	 */
	protected int potraitLevel = 0;

	// 获取指定页的数据，页数计算：cursor= page*20。
	protected int page = -1;

	// 分页用的游标：默认为-1（当和page同时使用时，为偏移量：例如page=2时为，cursor=40）。
	protected int cursor = -1;

	protected View footerView = null;

	// 负责控制 Refresh 操作
	protected boolean isFetctData = false;

	// 当前操作的记录在列表中的位置。
	protected int pos = 0;
	
	/**
	 * Set false by an empty batch or a failed fetch, which stops scroll-triggered load-more;
	 * refreshData and a footer click set it back to true.
	 */
	protected boolean hasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initListView and findViewById look up mainlst.
		this.setContentView(R.layout.home);
		cacheDir = StaticInfo.cacheDir;

		this.initTitileBar(getString(R.string.user),true);
		// Must run before refreshData, which uses footerholder and adapter created here.
		initListView();
		// Same view that initListView used as a plain ListView, cast here to reach the refresh and
		// load-more hooks.
		this.listview = (PullToRefreshListView) findViewById(R.id.mainlst);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});

		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
			public void onLoadmore() {
				if (!isFetctData&&hasMoreData) {
					footerholder.progress.setVisibility(View.VISIBLE);
					// The page argument is passed along, but doInBackground reads the page field
					// directly.
					getFetchDataTask().execute(page);
				}
			}
		});

		potraitLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_potrait_size", "0"));

		// First load, with page reset to -1.
		refreshData();
	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		// The footer is inflated only once; later calls reuse it through its tag.
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater
					.from(UserActivity.this.getBaseContext());
			footerView = mInflater.inflate(R.layout.home_list_itemview_footer,
					null);
			footerView.setId(R.layout.home_list_itemview_footer);

			FooterViewHolder holder = new FooterViewHolder();

			holder.progress = (ProgressBar) footerView
					.findViewById(R.id.message_list_progress);
			holder.progress.setIndeterminate(true);

			holder.message_list_loadmore = (TextView) footerView
					.findViewById(R.id.message_list_loadmore);

			holder.message_list_updatetime = (TextView) footerView
					.findViewById(R.id.message_list_updatetime);

			footerView.setTag(holder);

		}

		this.footerholder = (FooterViewHolder) footerView.getTag();
		this.footerholder.message_list_loadmore
				.setText(UserActivity.this.getString(R.string.more));
		// Hidden until a fetch starts and shows it.
		this.footerholder.progress.setVisibility(View.INVISIBLE);

		footerView.findViewById(R.id.footer_list).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// A click re-enables loading even after an empty batch or a failure, so
						// the user can retry.
						hasMoreData=true;
						if (!isFetctData) {
							footerholder.progress.setVisibility(View.VISIBLE);
							getFetchDataTask().execute(page);
						}

					}
				});

		// Added before setAdapter, which older Android versions require for footers to appear.
		list.addFooterView(footerView, null, false);

		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview,
				R.id.ItemId, dataModel);
		list.setAdapter(adapter);

	}

	/**
	 * Clears all rows and images, resets paging and starts a new task. While a fetch is still
	 * running, it only tells the header that the refresh failed.
	 */
	protected void refreshData() {
		if (!isFetctData) {
			this.page = -1;
			this.cursor = -1;
			hasMoreData=true;
			this.dataModel.clear();
			this.imageModel.clear();
			this.footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			getFetchDataTask().execute(this.page);
			listview.prepareForRefresh();
		} else {
			listview.onRefreshCompleteFail();
		}
	}

	/**
	 * Hook called at the end of every getView with the row's holder; it does nothing here.
	 */
	protected void updateViewInfo(ViewHolder viewholder) {
	}

	/**
	 * Must return a new instance on each call, because an AsyncTask can be executed only once.
	 */
	protected abstract AsyncTask getFetchDataTask();

	/**
	 * 异步加载数据线程 主要用于初始化数据，重刷数据或加载数据。
	 * 
	 */
	protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Read in onProgressUpdate and appended to dataModel.
		 */
		protected List<User> tempDataModel = new ArrayList<User>();
		/**
		 * Read in onPostExecute: entries with a bitmap go into imageModel and are saved to
		 * cacheDir.
		 */
		protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Read in onPostExecute: each entry is loaded from cacheDir and stored in imageModel under
		 * its URL.
		 */
		protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (tempDataModel.size() > 0) {
				if (UserActivity.this.since_id < 0) {
					UserActivity.this.since_id = tempDataModel.get(0).getId();
				}
				UserActivity.this.last_id = tempDataModel.get(tempDataModel
						.size() - 1).getId();

				// Page goes from -1 to 1, then to 2, 3 and so on, so the next doInBackground sees
				// cursor 20, then 40.
				if (UserActivity.this.page < 0) {
					UserActivity.this.page = 1;
				} else {
					UserActivity.this.page++;
				}
			}else{
				// An empty batch means the end of the data, so scroll-triggered load-more stops.
				UserActivity.this.hasMoreData=false;
			}
			UserActivity.this.dataModel.addAll(tempDataModel);
			UserActivity.this.adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Zero from getData means failure.
			if (result != 0) {
				// 把图片加内存到缓存中
				for (WeiboImage weiboImage : tempUrls) {
					// Images without a bitmap are skipped, and their rows keep the default
					// portrait.
					if (weiboImage.bitmap != null) {
						UserActivity.this.imageModel
								.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}

				for (WeiboImage weiboImage : cacheImageUrls) {
					WeiboImage img = MyCacheManager.loadCacheFile(cacheDir,
							weiboImage);
					UserActivity.this.imageModel.put(weiboImage.url, img);
				}

				UserActivity.this.adapter.notifyDataSetChanged();

				listview.setLastUpdated(String.format(UserActivity.this
						.getString(R.string.update_time), DateFormat.format(
						"MM-dd kk:mm:ss", Calendar.getInstance().getTime())));

				UserActivity.this.footerholder.message_list_updatetime
						.setText(String.format(UserActivity.this
								.getString(R.string.update_time),
								DateFormat.format("MM-dd kk:mm:ss", Calendar
										.getInstance().getTime())));
				// After a refresh, page is 1 if data arrived or still -1 if none did, so the
				// header closes; pages loaded later leave it alone.
				if (UserActivity.this.page <= 1) {
					UserActivity.this.listview.onRefreshComplete();
				}
			}else{
				UserActivity.this.hasMoreData=false;
				UserActivity.this.listview.onRefreshCompleteFail();
			}

			// The footer progress is hidden whether the fetch worked or failed.
			UserActivity.this.footerView.findViewById(
					R.id.message_list_progress).setVisibility(View.GONE);
			// Cleared last, so a new refresh or load-more can start only after this task's results
			// are applied.
			isFetctData = false;

		}

		/**
		 * Returns 1 (success) without adding any data.
		 */
		protected Integer getData() {

			return 1;
		}

		@Override
		protected void onPreExecute() {
			// Checked and set on the UI thread, where refresh and load-more read it: a second task is
			// cancelled before it runs and leaves the running one's state alone.
			if (isFetctData) {
				cancel(false);
			} else {
				isFetctData = true;
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer result = 1;
			// Page -1 gives cursor -1, and page n above 0 gives cursor n*20; for example, page 2
			// gives 40.
			cursor = page;
			if (page > 0) {
				cursor = page * 20;
			}

			result = getData();

			return result;
		}

	}

	protected class AttentionTask extends AsyncTask<Long, Integer, Integer> {

		/**
		 * Defaults to 1 but is always replaced from params[1] before use.
		 */
		private Long operation = 1l;
		private User user;

		public AttentionTask(User user) {
			this.user = user;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A nonzero result means the follow or unfollow call returned without an exception.
			if (result != 0) {
				Toast.makeText(UserActivity.this,
						getString(R.string.operation_success),
						1000).show();

				// The user the task was made for, even if the list was refreshed since the click.
				if (operation == 1) {
					user.setFollowing(true);
				} else {
					user.setFollowing(false);
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(UserActivity.this,
						getString(R.string.operation_fail),
						1000).show();
			}
		}

		@Override
		protected Integer doInBackground(Long... params) {

			// params[1] carries the operation: 1 follows, any other value unfollows. params[0] is
			// not read here; the target is the user given to the task.
			operation = params[1];

			try {

				Weibo weibo = StaticInfo.weibo;
				// The numeric id is sent as a string, unless the "weibo4j.qq" system property is
				// "true", in which case the user's name is sent.
				String userId = user.getId() + "";
				if (Boolean.parseBoolean(System
						.getProperty("weibo4j.qq", "false"))) {
					userId = user.getName() + "";
				}
				if (operation == 1) {
					weibo.createFriendship(userId);
				} else {
					weibo.destroyFriendship(userId);
				}
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				// Any exception from the API becomes 0, and onPostExecute shows the failure toast.
				return 0;
			}
			return 1;
		}

	}

	protected void attentionUser(User user, int operation) {
		// The operation is widened to long to fit the Long varargs. For example, attentionUser(u,
		// 2) passes {id, 2L} and leads to destroyFriendship.
		new AttentionTask(user).execute(user.getId(), operation + 0l);
	}

	/**
	 * Holds the footer's views and is stored as the footer view's tag.
	 */
	class FooterViewHolder {
		public TextView message_list_updatetime;
		public TextView message_list_loadmore;
		public ProgressBar progress;
	}

	/**
	 * Holds one row's views and is stored as the row view's tag.
	 */
	public class ViewHolder {

		TextView id;
		TextView uname;
		ImageView uicon;
		TextView description;
		TextView text;
		Button attention;
		LinearLayout lvsummary;

	}

	/* 列表数据适配器类 */
	protected class ListItemAdaptor extends ArrayAdapter<User> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<User> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.userlist_item_view,
						null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uicon = (ImageView) convertView
						.findViewById(R.id.ItemUicon);
				holder.uname = (TextView) convertView
						.findViewById(R.id.ItemUname);
				holder.description = (TextView) convertView
						.findViewById(R.id.ItemDescription);
				holder.text = (TextView) convertView
						.findViewById(R.id.ItemText);
				holder.lvsummary = (LinearLayout) convertView
						.findViewById(R.id.lvUserSummary);
				holder.attention = (Button) convertView
						.findViewById(R.id.btnAttention);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Odd rows and even rows get different backgrounds.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_alternate));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_normal));
			}

			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getScreenName());
			holder.description.setText(dataModel.get(position).getDescription());

			// Rows whose image is not yet in imageModel show the default portrait.
			if (imageModel.get(dataModel.get(position).getProfileImageURL()) != null) {
				holder.uicon.setImageBitmap(imageModel.get(dataModel.get(
						position).getProfileImageURL()).bitmap);
			} else {
				holder.uicon.setImageDrawable(getResources().getDrawable(
						R.drawable.portrait));
			}

			holder.text.setText(dataModel.get(position).getStatusText());
			// A user who is already followed gets the unfollow label and the selected style.
			if (dataModel.get(position).isFollowing()) {
				holder.attention.setText(getString(R.string.user_delattention));
				holder.attention
						.setTextColor(getResources().getColor(R.color.white));
				holder.attention.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_selected_bg));
			} else {
				holder.attention.setText(getString(R.string.attention));
				holder.attention.setTextColor(getResources().getColor(
						R.color.control_text));
				holder.attention.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_normal_bg));
			}

			holder.lvsummary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures position, so it opens the user at that index when
					// clicked, passed as a Serializable extra.
					pos = position;
					Intent intent = new Intent(
							"mowb.action.UserInfoActivity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", dataModel.get(pos));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			holder.attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pos = position;
					
					User user = dataModel.get(pos);
					// 1 asks to follow, and 2 asks to unfollow a user who is already followed.
					int operation = 1;
					if (user.isFollowing()) {
						operation = 2;
					} 
					attentionUser(user,
							operation);
				}
			});
			
			updateViewInfo(holder);

			return convertView;

		}
	}

}
