/*
 * Shows the comments on one status, passed in the "status" extra, as a list with a header that
 * refreshes on tap and a footer that loads more on tap. Each FetchDataTask requests one page of
 * comments and appends them to dataModel through publishProgress, so the adapter changes on the UI
 * thread. It then downloads profile images or loads them from the cache, and onPostExecute puts
 * them into imageModel keyed by URL. page and last_id carry the paging position from one task to
 * the next, and refreshData resets both. isFetctData is set in the task's background step and
 * cleared in onPostExecute; the footer and refresh start a task only while it is clear.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import weibo4j.Comment;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;
import weibo4j.WeiboImage;

public class TipCommentActivity extends TitleActivity {
	protected weibo4j.Status status;
	/**
	 * The adapter holds this same list object, so adding to it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	protected List<Comment> dataModel = new ArrayList<Comment>();
	/**
	 * Portraits keyed by profile image URL; a row without an entry shows the default portrait.
	 */
	protected java.util.Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected HeaderViewHolder headerholder = null;
	protected int lastItem = 0;
	/**
	 * last_id is the smallest comment id loaded so far, or -1 before the first non-empty page;
	 * once set, requests use the two-argument Paging.
	 */
	protected long since_id = -1;
	protected long last_id = -1;
	/**
	 * Next page to request, starting at 1 and raised after each non-empty page.
	 */
	protected int page = 1;
	protected String cacheDir;
	protected View footerView = null, headerView = null;
	protected int imageLevel = 0;
	protected int potraitLevel = 0;
	protected boolean isFetctData = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		dataModel.clear();
		cacheDir = StaticInfo.cacheDir;
		status = (weibo4j.Status) getIntent().getExtras()
				.getSerializable("status");
		initListView();
		initTitileBar();

		// The preferences store these levels as strings with default "0", and imageLevel is capped
		// at 1.
		imageLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_image_size", "0"));
		if (imageLevel > 1) {
			imageLevel = 1;
		}
		// A potraitLevel above 0 lets the task download missing portraits; at 0 only cached ones
		// are used.
		potraitLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_potrait_size", "0"));

		// 调用AsyncTask
		page = 1;
		new FetchDataTask().execute(page);
	}

	protected void initTitileBar() {
		super.initTitileBar(getString(R.string.main_comment), true);
		ImageButton button = (ImageButton) findViewById(R.id.title_bar_right_button);
		button.setImageDrawable(getResources().getDrawable(
				R.drawable.title_bar_right_comment));
		button.setVisibility(View.VISIBLE);
		// Opens the comment composer for this status, with readonly false.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.CommentTipActivity");
				Bundle b = new Bundle();
				b.putSerializable("status", status);
				b.putBoolean("readonly", false);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		// The footer is inflated once and its views are kept in a FooterViewHolder tag, so later
		// code reaches them without a lookup.
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater
					.from(this.getBaseContext());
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
		footerholder = (FooterViewHolder) footerView.getTag();
		footerholder.message_list_loadmore.setText(getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		footerholder.message_list_loadmore
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The spinner is shown on every tap, but a new task starts only when none
						// is running; onPostExecute hides it again.
						footerholder.progress.setVisibility(View.VISIBLE);
						if (!isFetctData) {
							new FetchDataTask().execute(page);
						}
					}
				});
		// On older platform versions, header and footer views must be added before setAdapter is
		// called.
		list.addFooterView(footerView, null, false);

		if (headerView == null) {
			LayoutInflater mInflater = LayoutInflater
					.from(this.getBaseContext());
			headerView = mInflater.inflate(R.layout.home_list_itemview_header,
					null);
			headerView.setId(R.layout.home_list_itemview_header);
			HeaderViewHolder holder = new HeaderViewHolder();
			holder.progress = (ProgressBar) headerView
					.findViewById(R.id.header_list_progress);
			holder.progress.setIndeterminate(true);
			holder.message_list_loadmore = (TextView) headerView
					.findViewById(R.id.header_list_loadmore);
			holder.message_list_updatetime = (TextView) headerView
					.findViewById(R.id.message_list_updatetime);
			headerView.setTag(holder);
		}
		headerholder = (HeaderViewHolder) headerView.getTag();
		headerholder.message_list_loadmore
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						refreshData();
					}
				});
		list.addHeaderView(headerView, null, false);

		adapter = new ListItemAdaptor(TipCommentActivity.this,
				R.layout.home_list_itemview, R.id.ItemId, dataModel);
		list.setAdapter(adapter);
	}

	public class ListItemAdaptor extends ArrayAdapter<Comment> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int resource,
				int textViewResourceId, List<weibo4j.Comment> objects) {
			super(context, resource, textViewResourceId, objects);
			this.mcContext = context;
			mInflater = LayoutInflater.from(this.mcContext);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_list_itemview,
						null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uname = (TextView) convertView
						.findViewById(R.id.ItemUname);
				holder.uicon = (ImageView) convertView
						.findViewById(R.id.ItemUicon);
				holder.createdDate = (TextView) convertView
						.findViewById(R.id.ItemCreatedDate);
				holder.text = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.findViewById(R.id.ItemReteet).setVisibility(
						View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Odd positions use the alternate background, so the rows are striped.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_alternate));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_normal));
			}

			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getUser().getName());
			holder.createdDate.setText(DateFormat.format("MM-dd kk:mm",
					dataModel.get(position).getCreatedAt()));
			// The portrait is looked up by the commenter's profile URL. Rows drawn before their
			// image arrives show the default drawable until the next notifyDataSetChanged.
			if (imageModel
					.get(dataModel.get(position).getUser().getProfileImageURL()) != null) {
				holder.uicon.setImageBitmap(imageModel
						.get(dataModel.get(position).getUser()
								.getProfileImageURL()).bitmap);
			} else {
				holder.uicon.setImageDrawable(getResources().getDrawable(
						R.drawable.portrait));
			}
			holder.text.setText(dataModel.get(position).getText());

			return convertView;
		}
	}

	public class ViewHolder {
		TextView id;
		TextView uname;
		TextView createdDate;
		TextView text;
		ImageView uicon;
	}

	class FooterViewHolder {
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
		public ProgressBar progress;
	}

	class HeaderViewHolder {
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
		public ProgressBar progress;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Clears the comments and images and notifies the adapter before fetching, so the old rows
	 * vanish at once. Page 1 is then requested with the one-argument Paging.
	 */
	private void refreshData() {
		if (!isFetctData) {
			page = 1;
			last_id = -1;
			dataModel.clear();
			imageModel.clear();
			headerholder.message_list_updatetime.setText("");
			footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			headerholder.progress.setVisibility(View.VISIBLE);
			new FetchDataTask().execute(page);
			headerholder.progress.setVisibility(View.VISIBLE);
		}
	}

	// 新内部类FetchDataTask，继承自AsyncTask
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Comments from this request only, handed to dataModel in onProgressUpdate.
		 */
		private List<Comment> tempDataModel = new ArrayList<Comment>();;
		/**
		 * Portraits this task downloads and then saves to the cache.
		 */
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Portraits this task reads back from the cache directory.
		 */
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		// 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		protected Integer doInBackground(Integer... params) {
			// The flag is checked and set in the background step; a task that finds a fetch
			// running returns 0 without making a request.
			if (isFetctData) {
				return 0;
			}
			isFetctData = true;
			try {
				tempDataModel.clear();
				tempUrls.clear();
				List<weibo4j.Comment> msgs;

				Post weibo = new Post("", "");

				// Until a comment has been loaded only the page is sent; after that, last_id is
				// sent with it.
				if (last_id < 0) {
					msgs = weibo.mgetComments(status.getId() + "",
							new Paging(page));
				} else {
					msgs = weibo.mgetComments(status.getId() + "",
							new Paging(last_id, page));
				}

				for (weibo4j.Comment msg : msgs) {
					tempDataModel.add(msg);
				}
				// Comments reach the UI thread before the portraits are fetched, so the text
				// appears without waiting for images.
				publishProgress(50);

				// With potraitLevel above 0 each URL goes to addImgeUrl together with both lists;
				// otherwise addImgeUrlFromCache gets only the cache list, so nothing is
				// downloaded.
				for (weibo4j.Comment msg : msgs) {
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(msg.getUser()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(msg.getUser()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}
				}
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			try {
				if (tempUrls != null) {
					// Each entry gets its bitmap fetched by URL; an IOException ends the loop and
					// returns 0, so onPostExecute stores no images from this run.
					for (int i = 0; i < tempUrls.size(); i++) {
						Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
						tempUrls.get(i).bitmap = bitmap;
					}
				}
				Log.d("picture thread", "Loading User Icon finished");
			} catch (IOException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}

		/**
		 * Keeps last_id at the smallest id seen: with last_id -1 and ids 905, 903 and 901 it ends
		 * at 901, and a later page with 899 and 897 moves it to 897.
		 */
		private void setMaxId() {
			for (Comment comment : tempDataModel) {
				if (last_id < 0) {
					last_id = comment.getId();
				} else if (last_id > comment.getId()) {
					last_id = comment.getId();
				}
			}
		}

		// 运行在主UI线程，调用publishProgress时触发执行
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// An empty page leaves page and last_id unchanged, so the next footer tap asks for the
			// same page again.
			if (tempDataModel.size() > 0) {
				if (tempDataModel.size() > 0) {
					setMaxId();
				}
				page++;
			}
			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
		}

		// 运行在UI线程中，在doInBackground()执行完毕后执行
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				// Only downloads that produced a bitmap are stored and written to the cache
				// directory.
				for (WeiboImage wi : tempUrls) {
					if (wi.bitmap != null) {
						imageModel.put(wi.url, wi);
						MyCacheManager.saveCacheFile(cacheDir, wi);
					}
				}
				// Each cached portrait is read through MyCacheManager and stored under its URL.
				for (WeiboImage wi : cacheImageUrls) {
					WeiboImage iw = MyCacheManager.loadCacheFile(cacheDir, wi);
					imageModel.put(wi.url, iw);
				}
				adapter.notifyDataSetChanged();

				// The update time changes only after a successful fetch.
				headerholder.message_list_updatetime.setText(String.format(
						getString(R.string.update_time),
						DateFormat.format("MM-dd kk:mm:ss",
								Calendar.getInstance().getTime())));
				footerholder.message_list_updatetime.setText(String.format(
						getString(R.string.update_time),
						DateFormat.format("MM-dd kk:mm:ss",
								Calendar.getInstance().getTime())));
			}

			// The spinners are hidden and the flag cleared on success and failure alike.
			footerView.findViewById(R.id.message_list_progress).setVisibility(
					View.GONE);
			headerView.findViewById(R.id.header_list_progress).setVisibility(
					View.GONE);
			isFetctData = false;
		}
	}
}
