/*
 * Searches users by the text in the search box and shows them page by page in a pull-to-refresh
 * list with portraits. The search button or a pull-down calls refreshData, which resets paging and
 * starts a FetchDataTask. Reaching the list end or tapping the footer fetches the next page. Each
 * task fetches one page in the background and hands the users to the UI thread through
 * onProgressUpdate. It then stores portraits in imageModel, which ListItemAdaptor reads by profile
 * image URL. The isFetctData flag keeps to one fetch at a time. AttentionTask follows or unfollows
 * a user by id.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import weibo4j.Query;
import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboImage;

public class SearchActivity extends TitleActivity {
	protected String cacheDir;
	protected PullToRefreshListView listview;
	/**
	 * Backs the adapter directly: rows are appended or cleared here and appear after
	 * notifyDataSetChanged.
	 */
	protected List<User> dataModel = new ArrayList<User>();
	/**
	 * Portraits keyed by profile image URL; getView falls back to the default drawable when a URL
	 * has no entry or maps to null.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();

	protected ListItemAdaptor adapter = null;

	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	/**
	 * Only a negative value is replaced, so this keeps the first user id of the first non-empty
	 * page, while last_id follows the last user of every non-empty page.
	 */
	protected long since_id = -1;
	protected long last_id = -1;
	/**
	 * Above 0, portraits may be downloaded; at 0, only portraits found in the cache directory are
	 * shown.
	 */
	protected int potraitLevel = 0;
	/**
	 * Next page to request, starting at 1; onProgressUpdate adds one after each non-empty page.
	 */
	protected int page = 1;
	protected View footerView = null;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so refresh,
	 * load-more and footer clicks see one consistent value.
	 */
	protected boolean isFetctData = false;

	protected int type = 1;
	protected String query = "";
	/**
	 * Cleared when a page comes back empty or a fetch fails; load-more then does nothing until
	 * refreshData sets it again.
	 */
	protected boolean hasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		dataModel.clear();
		cacheDir = StaticInfo.cacheDir;

		// initListView runs before listview is assigned, so it works on the same mainlst view as a
		// plain ListView and must not touch the listview field.
		initListView();

		listview = (PullToRefreshListView) findViewById(R.id.mainlst);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				// Needs no running fetch and more data, then requests the current page number.
				if (!isFetctData && hasMoreData) {
					footerholder.progress.setVisibility(View.VISIBLE);
					new FetchDataTask().execute(page);
				}
			}
		});

		initTitileBar(getString(R.string.search_user), true);
		// A non-numeric preference value would make parseInt throw here.
		potraitLevel = Integer
				.parseInt(StaticInfo.sp.getString("download_potrait_size", "0"));

		((Button) findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);

		// The footer is built once and its holder kept in its tag, so a later call reuses both.
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			footerView = mInflater.inflate(
					R.layout.home_list_itemview_footer, null);
			footerView.setId(R.layout.home_list_itemview_footer);

			FooterViewHolder holder = new FooterViewHolder();
			holder.progress = ((ProgressBar) footerView
					.findViewById(R.id.message_list_progress));
			holder.progress.setIndeterminate(true);
			holder.message_list_loadmore = ((TextView) footerView
					.findViewById(R.id.message_list_loadmore));
			holder.message_list_updatetime = ((TextView) footerView
					.findViewById(R.id.message_list_updatetime));
			footerView.setTag(holder);
		}

		footerholder = (FooterViewHolder) footerView.getTag();
		footerholder.message_list_loadmore.setText(getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		// Unlike the load-more listener, this click starts a fetch whenever none is running,
		// without checking hasMoreData.
		footerholder.message_list_loadmore
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						footerholder.progress.setVisibility(View.VISIBLE);
						if (!isFetctData)
							new FetchDataTask().execute(page);
					}
				});

		// Added as a non-selectable row with no data object.
		list.addFooterView(footerView, null, false);
		adapter = new SearchActivity.ListItemAdaptor(this,
				R.layout.home_list_itemview, R.id.ItemId, dataModel);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 holds no user, so list position p maps to dataModel index p-1:
				// position 1 opens the first user. Positions past dataModel.size(), such as the
				// footer's, are ignored.
				if (position > 0 && position <= dataModel.size()) {
					Intent intent = new Intent(
							"mowb.action.UserInfoActivity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", dataModel
							.get(position - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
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

	/**
	 * Holds the footer's views; stored in the footer's tag.
	 */
	class FooterViewHolder {
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
		public ProgressBar progress;
	}

	protected void refreshData() {
		// A fetch still running keeps its rows and paging; the refresh header is closed again.
		if (isFetctData) {
			listview.onRefreshCompleteFail();
			return;
		}
		query = ((TextView)findViewById(R.id.searchedit)).getText().toString();
		// Back to page 1 with old rows and portraits dropped, so the next onProgressUpdate appends
		// to an empty list.
		page = 1;
		hasMoreData = true;
		dataModel.clear();
		imageModel.clear();
		adapter.notifyDataSetChanged();
		footerholder.message_list_updatetime.setText("");
		new FetchDataTask().execute(page);
		listview.prepareForRefresh();
	}

	/**
	 * Each execution is a new instance, so its temporary lists always start empty.
	 */
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer> {
		private List<User> tempDataModel = new ArrayList<User>();
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread as soon as the users are fetched, so rows show before
			// portraits finish. An empty page marks the end of results and leaves page unchanged.
			// Example: page 1 returning 20 users makes page 2.
			if (tempDataModel.size() > 0) {
				if (since_id < 0)
					since_id = tempDataModel.get(0).getId();
				last_id = tempDataModel.get(tempDataModel.size() - 1).getId();
				page += 1;
			} else {
				hasMoreData = false;
			}
			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			// 0 means the search itself threw; 1 still covers a page whose portrait downloads
			// failed.
			if (result != 0) {
				// Only portraits that downloaded are kept and written to the cache directory; the
				// others listed for the cache are loaded from cacheDir.
				for (WeiboImage weiboImage : tempUrls) {
					if (weiboImage.bitmap != null) {
						imageModel.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				for (WeiboImage weiboImage : cacheImageUrls) {
					WeiboImage img = MyCacheManager
							.loadCacheFile(cacheDir, weiboImage);
					imageModel.put(weiboImage.url, img);
				}
				adapter.notifyDataSetChanged();
				listview.setLastUpdated(String.format(
						getString(R.string.update_time), DateFormat
								.format("MM-dd kk:mm:ss", Calendar
										.getInstance().getTime())));
				footerholder.message_list_updatetime
						.setText(String.format(getString(R.string.update_time),DateFormat
								.format("MM-dd kk:mm:ss", Calendar
										.getInstance().getTime())));
				// page has already been advanced, so it is at most 2 only after the first page of
				// a refresh (1 becomes 2, or stays 1 when that page was empty). Later load-more
				// pages, e.g. page 2 becoming 3, leave the refresh header alone.
				if (page <= 2)
					listview.onRefreshComplete();
			} else {
				hasMoreData = false;
				listview.onRefreshCompleteFail();
			}

			footerView.findViewById(R.id.message_list_progress).setVisibility(
					View.GONE);
			// Clearing the flag here lets refresh or load-more start the next fetch.
			isFetctData = false;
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
		protected Integer doInBackground(final Integer... params) {
			try {
				tempDataModel.clear();
				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;
				// query and page are read once here, before publishProgress lets the UI thread
				// advance page.
				List<User> users = weibo.searchUser(new Query(query, page));

				for (User usr : users) {
					tempDataModel.add(usr);
				}

				// The value 50 is not read; the call only makes onProgressUpdate append
				// tempDataModel on the UI thread.
				publishProgress(50);

				// Only addImgeUrl can fill tempUrls, so with potraitLevel 0 nothing is downloaded
				// below.
				for (User usr : users) {
					if (potraitLevel > 0)
						BitmapUtil.addImgeUrl(usr.getProfileImageURL(),
								cacheDir, tempUrls, cacheImageUrls);
					else
						BitmapUtil.addImgeUrlFromCache(
								usr.getProfileImageURL(), cacheDir,
								cacheImageUrls);
				}

				try {
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
							// A null bitmap stays on its WeiboImage and is skipped in
							// onPostExecute.
							tempUrls.get(i).bitmap = bitmap;
						}
					}

					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					// The users are shown; the portraits fetched so far are kept.
					Log.d("picture thread", e.getStackTrace().toString());
				}

			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		};
	}

	/**
	 * params[0] is the user id and params[1] the operation: 1 creates the friendship, any other
	 * value destroys it. A result of 1 or 0 picks the success or failure toast.
	 */
	protected class AttentionTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				Toast.makeText(SearchActivity.this,
						getString(R.string.operation_success), 1000).show();
			} else {
				Toast.makeText(SearchActivity.this,
						getString(R.string.operation_fail), 1000).show();
			}

		}

		@Override
		protected Integer doInBackground(final Integer... params) {
			Integer id = params[0];
			Integer operation = params[1];
			try {
				Weibo weibo = StaticInfo.weibo;
				if (operation == 1) {

					// The id is sent as its decimal string.
					weibo.createFriendship(id + "");
				} else {
					weibo.destroyFriendship(id + "");
				}
			} catch (Exception e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		};
	}

	public class ListItemAdaptor extends ArrayAdapter<User> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<User> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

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
				holder.text = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows read dataModel by position; it is the same list the adapter was built on.
			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getName());

			if (imageModel.get(dataModel.get(position).getProfileImageURL()) != null)
				holder.uicon.setImageBitmap(imageModel.get(
						dataModel.get(position).getProfileImageURL()).bitmap);
			else
				holder.uicon.setImageDrawable(getResources().getDrawable(
						R.drawable.portrait));

			holder.description.setText(dataModel.get(position)
					.getDescription());
			holder.text.setText(dataModel.get(position).getStatusText());
			return convertView;
		}
	}

	/**
	 * Caches a user row's views so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		TextView id;
		ImageView uicon;
		TextView uname;
		TextView description;
		TextView text;
	}
}
