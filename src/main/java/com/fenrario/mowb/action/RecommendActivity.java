/*
 * Shows a paged list of recommended users, reusing the search screen with its search box hidden.
 * onCreate builds the list and footer, then refreshData resets paging and starts a FetchDataTask.
 * Pull-to-refresh and the search button also call refreshData, while load-more and the footer link
 * start a task for the next page. Each task fetches one page of users off the UI thread and
 * publishes them into dataModel midway. It then downloads or loads avatars into imageModel, which
 * ListItemAdaptor reads when drawing rows. The isFetctData flag lets at most one task run at a
 * time and is cleared in onPostExecute.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Post;
import weibo4j.Query;
import weibo4j.User;
import weibo4j.WeiboImage;

public class RecommendActivity extends TitleActivity {

	/**
	 * The same list instance is handed to ListItemAdaptor, so adding to or clearing it and then
	 * calling notifyDataSetChanged is what updates the rows.
	 */
	protected List<User> dataModel = new ArrayList<User>();
	/**
	 * Avatars keyed by profile image URL; a missing key makes the row show the default portrait
	 * drawable.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected String cacheDir;

	protected PullToRefreshListView listview;
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	/**
	 * Id of the first user of the first non-empty page; it is set only while negative and
	 * refreshData does not reset it, so it keeps its first value for the activity's life.
	 */
	protected long since_id = -1;
	/**
	 * Id of the last user on the most recently published page.
	 */
	protected long last_id = -1;
	/**
	 * Set to 1 in onCreate, so fetches take the branch that passes tempUrls to
	 * BitmapUtil.addImgeUrl as well as the cache list.
	 */
	protected int potraitLevel = 0;
	/**
	 * Next page to request; starts at 1, is reset by refreshData and is raised by one only when a
	 * page returns at least one user.
	 */
	protected int page = 1;
	protected View footerView = null;
	/**
	 * True from a task's onPreExecute until its onPostExecute; refresh, load-more and the footer
	 * link read it to avoid overlapping fetches.
	 */
	protected boolean isFetctData = false;
	protected int type = 1;
	protected String query = "";
	/**
	 * Cleared when a page comes back empty or a fetch fails, which stops load-more requests until
	 * refreshData sets it again.
	 */
	protected boolean hasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Only the search group is hidden; refreshData still reads the searchedit text into query.
		this.findViewById(R.id.search_group).setVisibility(View.GONE);
		dataModel.clear();
		cacheDir = StaticInfo.cacheDir;
		// Must run before the listeners and refreshData below, because it creates the adapter and
		// footerholder they use.
		initListView();
		this.listview = (PullToRefreshListView) findViewById(R.id.mainlst);

		listview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshData();
					}
				});
		listview
				.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
					@Override
					public void onLoadmore() {
						// Ignored while a fetch runs or after an empty page, so reaching the end
						// of the list cannot queue overlapping requests.
						if (isFetctData || !hasMoreData)
							return;
						footerholder.progress.setVisibility(View.VISIBLE);
						new FetchDataTask().execute(page);
					}
				});
		initTitileBar(this.getString(R.string.software_recommend), true);
		potraitLevel = 1;
		Button searchButton = (Button) findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		// Loads the first page as soon as the screen is created.
		refreshData();
	}

	private void initListView() {

		ListView list = (ListView) findViewById(R.id.mainlst);
		// The footer is inflated once and its holder kept as the view's tag, so a later call
		// reuses the same views.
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
		footerholder.message_list_loadmore.setText(this.getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		// Only isFetctData is checked here, not hasMoreData.
		footerholder.message_list_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				footerholder.progress.setVisibility(View.VISIBLE);
				if (isFetctData == false) {
					new FetchDataTask().execute(page);
				}
			}
		});

		// Added as a non-selectable footer with no data object, before setAdapter.
		list.addFooterView(footerView, null, false);
		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview,
				R.id.ItemId, dataModel);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// list positions are shifted by one relative to dataModel; a user without a URL has
				// nothing to open
				if (position < 1 || position > dataModel.size() || TextUtils.isEmpty(dataModel.get(position - 1).getUrl()))
					return;

				Uri uri = Uri.parse(dataModel.get(position - 1).getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				RecommendActivity.this.startActivity(intent);
            }
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class ViewHolder {
		TextView id;
		TextView uname;
		TextView text;
		ImageView uicon;
		TextView description;
	}

	public class ListItemAdaptor extends ArrayAdapter<User> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<User> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(this.mcContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated and its children cached in a ViewHolder only when
			// convertView is null. Otherwise the cached holder is reused and every field,
			// including the icon, is overwritten, so a recycled row does not keep a previous
			// user's avatar.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.software_item_view, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uicon = (ImageView) convertView
						.findViewById(R.id.ItemUicon);
				holder.description = (TextView) convertView
						.findViewById(R.id.ItemDescription);
				holder.uname = (TextView) convertView
						.findViewById(R.id.ItemUname);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getName());
			if (imageModel.get(dataModel.get(position).getProfileImageURL()) != null) {
				holder.uicon.setImageBitmap(imageModel.get(
						dataModel.get(position).getProfileImageURL()).bitmap);
			} else {
				holder.uicon.setImageDrawable(
						getResources().getDrawable(R.drawable.portrait));

			}
			holder.description.setText(dataModel.get(position).getDescription());
			return convertView;
		}

	}

	/**
	 * One page fetch. doInBackground queries recommendations for the current page and query,
	 * publishes the users so the list fills before avatars arrive, then fetches avatars;
	 * onPostExecute merges them into imageModel on the UI thread.
	 */
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer> {

		private List<User> tempDataModel = new ArrayList<User>();

		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();

		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Runs on the UI thread, so page, since_id, last_id and dataModel are changed there
			// rather than from the worker. Example: page 1 returns users with ids 30 down to 21,
			// giving since_id 30, last_id 21 and page 2.
			if (tempDataModel.size() > 0) {
				if (since_id < 0) {
					since_id = tempDataModel.get(0).getId();
				}
				last_id = tempDataModel.get(tempDataModel.size() - 1).getId();
				page++;
			} else {
				// An empty page is taken as the end of the results.
				hasMoreData = false;
			}
			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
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
		protected Integer doInBackground(Integer... params) {
			try {
				tempDataModel.clear();
				tempUrls.clear();

				Post post = new Post("", "");
				// Reads the page and query fields directly; page is only incremented later, by
				// onProgressUpdate.
				List<User> userlst = post.searchRecommands(new Query(query, page));
				for (User user : userlst) {
					tempDataModel.add(user);
				}

				// The value 50 is not read; publishing only triggers onProgressUpdate so the users
				// appear before the slower avatar downloads.
				this.publishProgress(50);

				for (User user : userlst) {
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(user.getProfileImageURL(),
								cacheDir, tempUrls, cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(
								user.getProfileImageURL(), cacheDir,
								cacheImageUrls);
					}
				}

				try {
					if (tempUrls != null) {
						// A single IOException ends the loop; the users are shown and the icons
						// downloaded so far are stored.
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil
									.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException ioex) {
					Log.d("picture thread", ioex.getStackTrace().toString());
				}
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				// Only downloaded images that got a bitmap are kept and written to the cache
				// directory; cacheImageUrls entries are read back from the cache directory and
				// stored under their URL.
				for (WeiboImage weiboImage : tempUrls) {
					if (weiboImage.bitmap != null) {
						imageModel.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				for (WeiboImage weiboImage : cacheImageUrls) {
					WeiboImage img = MyCacheManager.loadCacheFile(cacheDir,
							weiboImage);
					imageModel.put(weiboImage.url, img);
				}
				adapter.notifyDataSetChanged();
				footerholder.message_list_updatetime.setText(String.format(RecommendActivity.this.getString(R.string.update_time), android.text.format.DateFormat
						.format("MM-dd kk:mm:ss", Calendar.getInstance()
								.getTime())));
				// By now onProgressUpdate has raised page to 2 after a first page with users, or
				// left it at 1 after an empty one, so only first-page loads close the
				// pull-to-refresh header here.
				if (page <= 2)
					listview.onRefreshComplete();
			} else {
				hasMoreData = false;
				listview.onRefreshCompleteFail();
			}
			// Hides the footer spinner with GONE, whereas initListView used INVISIBLE.
			footerView.findViewById(R.id.message_list_progress).setVisibility(
					View.GONE);
			// Reset on both success and failure, so the next refresh or load-more can start.
			isFetctData = false;
		}
	}

	/**
	 * Starts again from page 1 with the current search text and drops all loaded users and
	 * avatars. While a fetch runs it only closes the refresh header.
	 */
	protected void refreshData() {
		if (isFetctData) {
			listview.onRefreshCompleteFail();
			return;
		}
		// The query is read fresh from searchedit on every refresh.
		query = ((TextView) findViewById(R.id.searchedit)).getText().toString();
		page = 1;
		hasMoreData = true;
		// Clearing both models before the new task makes old rows and avatars disappear at once,
		// before the first page arrives.
		dataModel.clear();
		imageModel.clear();
		adapter.notifyDataSetChanged();
		footerholder.message_list_updatetime.setText("");
		new FetchDataTask().execute(page);
		// Puts the header into its loading state; the task's onPostExecute closes it again.
		listview.prepareForRefresh();
	}

	/**
	 * Holds the footer's spinner, update-time text and load-more link, stored as the footer view's
	 * tag.
	 */
	class FooterViewHolder {
		public ProgressBar progress;
		public TextView message_list_updatetime;
		public TextView message_list_loadmore;
	}
}
