/*
 * Searches Weibo statuses for the text in the search box and shows them one page at a time in a
 * pull-to-refresh list with a load-more footer. refreshData resets paging and the shared
 * collections, then starts a FetchDataTask; the load-more listener and the footer start further
 * tasks for the next page. Each task fetches one page in the background and hands its statuses to
 * dataModel through onProgressUpdate. It then downloads images or queues them for the disk cache,
 * and onPostExecute files them into imageModel by URL. ListItemAdaptor draws each row from those
 * two shared collections.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import weibo4j.Query;
import weibo4j.Status;
import weibo4j.Weibo;
import weibo4j.WeiboImage;

public class WeiboSearchActivity extends TitleActivity {
	/**
	 * The same list instance is given to ListItemAdaptor, so adding to or clearing it and then
	 * calling notifyDataSetChanged changes the rows; index i is adapter row i.
	 */
	protected List<Status> dataModel = new ArrayList<Status>();
	/**
	 * Bitmaps keyed by image URL, filled only in onPostExecute; getView looks up portraits and
	 * pictures by URL and falls back to a placeholder or a hidden view when a key is absent.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected PullToRefreshListView listview;
	public ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;

	protected int lastItem = 0;
	/**
	 * since_id is taken from the first status of the first non-empty page and is not reset by
	 * refreshData; last_id holds the id of the last status received.
	 */
	protected long since_id = -1;
	protected long last_id = -1;
	/**
	 * Next page to request: it starts at 1 and onProgressUpdate increments it after each non-empty
	 * page, so it is 2 once the first page has arrived.
	 */
	protected int page = 1;
	protected View footerView = null;
	protected int imageLevel = 0;
	protected int potraitLevel = 0;

	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; refresh and both
	 * load-more paths check it before starting a task.
	 */
	protected Boolean isFetctData = false;

	protected String query = "";
	protected String cacheDir;
	
	/**
	 * Cleared when a page comes back empty or a request fails, which stops the load-more listener;
	 * refreshData sets it back.
	 */
	protected boolean hasMoreData = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		dataModel.clear();
		cacheDir = StaticInfo.cacheDir;

		// Runs before listview is assigned; it finds the same mainlst view as a plain ListView to
		// attach the footer and the adapter.
		initListView();

		listview = (PullToRefreshListView) findViewById(R.id.mainlst);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});

		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				// page already points at the next page, so this requests the page after the last
				// one shown.
				if (!isFetctData && hasMoreData) {
					footerholder.progress.setVisibility(View.VISIBLE);
					new FetchDataTask().execute(page);
				}
			}
		});

		initTitileBar(getString(R.string.search_weibo), true);

		imageLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_image_size", "0"));
		// Any stored level above 1 becomes 1, e.g. "3" gives 1, so the URL helpers only ever reach
		// case 1.
		if (imageLevel > 1)
			imageLevel = 1;

		potraitLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_potrait_size", "0"));
		page = 1;

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);

		// The footer and its holder are built once and kept in the view's tag, so a later call
		// reuses them.
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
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

		// 增加“更多内容”项的底部视图
		footerholder = (FooterViewHolder) footerView.getTag();

		footerholder.message_list_loadmore.setText(getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		footerholder.message_list_loadmore
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						footerholder.progress.setVisibility(View.VISIBLE);
						if (!isFetctData)
							new FetchDataTask().execute(page);
					}
				});

		// The false flag makes the footer unselectable, so tapping it does not reach onItemClick.
		list.addFooterView(footerView, null, false);

		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview,
				R.id.ItemId, this.dataModel);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and positions past the statuses are ignored; position p maps to
				// dataModel.get(p-1), e.g. position 3 opens the third status.
				if (position > 0 && position <= dataModel.size()) {
					// The detail screen is started by action string and receives the whole Status
					// as the serializable extra "status".
					Intent intent = new Intent(
							"mowb.action.DetailWeiboActivity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("status", dataModel.get(position-1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Picks the retweeted status's picture URL for imageLevel; level 0 returns null. getView uses
	 * the result as the imageModel key, which matches the thumbnail URL doInBackground queued.
	 */
	private String getRetweetThumbnail_pic_url(int position) {
		String url = null;
		switch (imageLevel) {

		case 1:
			url = dataModel.get(position).getRetweetDetails().getThumbnail_pic();
			break;
		case 2:
			url = dataModel.get(position).getRetweetDetails().getBmiddle_pic();
			break;
		case 3:
			url = dataModel.get(position).getRetweetDetails().getOriginal_pic();
			break;
		}
		return url;
	}
	
	/**
	 * Same choice as above, for the status's own picture.
	 */
	private String getThumbnail_pic_url(int position) {
		String url = null;
		switch (imageLevel) {

		case 1:
			url = dataModel.get(position).getThumbnail_pic();
			break;
		case 2:
			url = dataModel.get(position).getBmiddle_pic();
			break;
		case 3:
			url = dataModel.get(position).getOriginal_pic();
			break;
		}
		return url;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void refreshData() {
		// A fetch still running keeps its rows and paging; the refresh header is closed again.
		if (isFetctData) {
			listview.onRefreshCompleteFail();
			return;
		}
		TextView searchedit = (TextView) findViewById(R.id.searchedit);
		// The query is read only here, so load-more tasks keep using it even if the box text
		// changes.
		query = searchedit.getText().toString();
		
		page = 1;
		last_id = -1;
		hasMoreData = true;
		
		dataModel.clear();
		imageModel.clear();

		// Notifying now empties the list on screen before the new results arrive.
		adapter.notifyDataSetChanged();
		footerholder.message_list_updatetime.setText("");

		new FetchDataTask().execute(page);
		// The header stays in its refreshing state until onPostExecute calls onRefreshComplete or
		// onRefreshCompleteFail.
		listview.prepareForRefresh();
	}

	/**
	 * One instance fetches one page. Its temporary lists are filled off the UI thread and merged
	 * into the shared collections only in onProgressUpdate and onPostExecute, which run on the UI
	 * thread.
	 */
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer> {
		private List<weibo4j.Status> tempDataModel = new ArrayList<weibo4j.Status>();
		/**
		 * tempUrls are images to download in the background; cacheImageUrls are images to read
		 * from the disk cache in onPostExecute.
		 */
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (tempDataModel.size() > 0) {
				if (since_id < 0)
					since_id = tempDataModel.get(0).getId();
				last_id = tempDataModel.get(tempDataModel.size() - 1).getId();
				page++;
			} else {
				hasMoreData = false;
			}

			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// 0 means the request failed, which stops further load-more.
			if (result != 0) {
				// Only bitmaps that finished downloading are stored and written to the cache; one
				// left null by an IOException leaves its key absent, so the row shows the
				// placeholder.
				for (WeiboImage weiboImage : tempUrls) {
					if (weiboImage.bitmap != null) {
						imageModel.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				
				for (WeiboImage weiboImage : cacheImageUrls) {
					// Cached images are read from disk here, on the UI thread.
					WeiboImage loadedImg = MyCacheManager.loadCacheFile(cacheDir, weiboImage);
					imageModel.put(weiboImage.url, loadedImg);
				}

				adapter.notifyDataSetChanged();
				listview.setLastUpdated(String.format(getString(R.string.update_time),DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
				footerholder.message_list_updatetime.setText(String.format(getString(R.string.update_time),DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
				// page is 1 or 2 only after the first page (1 becomes 2, or stays 1 if empty), so
				// the header is closed for a refresh and left alone for load-more pages.
				if (page <= 2)
					listview.onRefreshComplete();
			}else{
				hasMoreData = false;
				listview.onRefreshCompleteFail();
			}
			// The footer spinner is hidden on success and on failure alike.
			footerView.findViewById(R.id.message_list_progress).setVisibility(
					View.GONE);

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
		protected Integer doInBackground(Integer... params) {
			try {
				this.tempDataModel.clear();
				this.tempUrls.clear();

				Weibo weibo =  StaticInfo.weibo;
				
				// The search uses the query and page fields, not the execute parameter.
				List<weibo4j.Status> weibos = weibo.statussearch(new Query(query, page));
				
				for (weibo4j.Status status : weibos) {
					tempDataModel.add(status);
				}
				// Statuses are published before any image work, so rows appear first without
				// pictures.
				publishProgress(50);
				for (weibo4j.Status status : weibos) {
					//Add potrait urls
					if(potraitLevel>0){
						BitmapUtil.addImgeUrl(status.getUser().getProfileImageURL(),cacheDir,tempUrls,cacheImageUrls);
					}else{
						BitmapUtil.addImgeUrlFromCache(status.getUser().getProfileImageURL(),cacheDir,cacheImageUrls);
					}
					if (imageLevel > 0) {
						// Add attached picture urls
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(),cacheDir,tempUrls,cacheImageUrls);
						//Add retweet picture urls
						if (status.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrl(status.getRetweetDetails().getThumbnail_pic(),cacheDir,tempUrls,cacheImageUrls);
						}
					} else {
						// Cached pictures still go into imageModel here, but getView shows
						// pictures only when imageLevel is above 0.
						BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(),cacheDir,cacheImageUrls);
						if (status.getRetweetDetails() != null) {
							BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails().getThumbnail_pic(),cacheDir,cacheImageUrls);
						}
					}
				}
				
				// One IOException abandons the images not yet fetched. The statuses already
				// published stay in dataModel, and the images fetched so far are kept.
				try {
					if (tempUrls != null ) {
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
				}
			} catch (Exception te) {
				te.printStackTrace();
				return 0;
			}

			return 1;
		}

	}

	/**
	 * Rows read dataModel and imageModel from the activity directly rather than through getItem.
	 */
	public class ListItemAdaptor extends ArrayAdapter<Status> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<Status> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row is inflated once and its child views kept in a holder; a recycled row
			// reuses them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_list_itemview,
						null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uicon = (ImageView) convertView
						.findViewById(R.id.ItemUicon);
				holder.uname = (TextView) convertView
						.findViewById(R.id.ItemUname);
				holder.uverify = (ImageView) convertView
						.findViewById(R.id.ItemVerify);
				holder.createdDate = (TextView) convertView
						.findViewById(R.id.ItemCreatedDate);
				holder.text = (TextView) convertView
						.findViewById(R.id.ItemText);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.ItemThumbnail);
				holder.reteet = (LinearLayout) convertView
						.findViewById(R.id.ItemReteet);
				holder.retext = (TextView) convertView
						.findViewById(R.id.ItemRetweetText);
				holder.rethumbnail = (ImageView) convertView
						.findViewById(R.id.ItemReThumbnail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Backgrounds alternate by position: 0 normal, 1 alternate, 2 normal.
			if (position % 2 == 1) {
				convertView.setBackgroundColor((getResources()
						.getColor(R.color.list_bg_alternate)));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_normal));
			}

			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getUser().getName());
			if (dataModel.get(position).getUser().isVerified())
				holder.uverify.setVisibility(View.VISIBLE);
			else
				holder.uverify.setVisibility(View.INVISIBLE);

			holder.createdDate.setText(DateFormat.format("MM-dd kk:mm",
					dataModel.get(position).getCreatedAt()));

			holder.text.setText(Html.fromHtml(dataModel.get(position).getText()));
			// The default portrait is set explicitly because a recycled row may still show another
			// user's bitmap.
			if (imageModel.get(dataModel.get(position).getUser()
					.getProfileImageURL()) != null)
				holder.uicon.setImageBitmap(imageModel.get(dataModel.get(
						position).getUser().getProfileImageURL()).bitmap);
			else
				holder.uicon.setImageDrawable(getResources().getDrawable(R.drawable.portrait));

			if (imageLevel > 0
					&& imageModel
							.get(getThumbnail_pic_url(position)) != null) {
				holder.thumbnail.setImageBitmap(imageModel.get(
						getThumbnail_pic_url(position)).bitmap);
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}

			// The retweet block is shown only for a retweet; otherwise its text is cleared so a
			// recycled row shows nothing stale.
			if (dataModel.get(position).getRetweetDetails() != null) {
				holder.reteet.setVisibility(View.VISIBLE);
				holder.retext.setText(Html.fromHtml("@"
						+ dataModel.get(position).getRetweetDetails().getUser()
								.getName()
						+ "\n"
						+ dataModel.get(position).getRetweetDetails().getText()));
				if (imageLevel > 0
						&& imageModel.get(getRetweetThumbnail_pic_url(position)) != null) {
					holder.rethumbnail.setImageBitmap(imageModel.get(
							getRetweetThumbnail_pic_url(position)).bitmap);
					holder.rethumbnail.setVisibility(View.VISIBLE);
				} else {
					holder.rethumbnail.setVisibility(View.GONE);
				}
			} else {
				holder.retext.setText("");
				holder.reteet.setVisibility(View.GONE);

			}

			return convertView;

		}

	}

	/**
	 * Child views of one status row, kept in the row's tag so getView skips repeated lookups.
	 */
	public class ViewHolder {
		TextView id;
		ImageView uicon;
		TextView uname;
		ImageView uverify;
		TextView createdDate;
		TextView text;
		ImageView thumbnail;
		TextView retext;
		LinearLayout reteet;
		ImageView rethumbnail;
		TextView reid;

	}

	/**
	 * Views of the single shared footer, reached through footerholder.
	 */
	class FooterViewHolder {
		public TextView message_list_loadmore;
		public ProgressBar progress;
		public TextView message_list_updatetime;
	}

}
