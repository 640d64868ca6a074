/*
 * Abstract base for screens that list statuses in a pull-to-refresh list with a load-more footer;
 * subclasses supply the loading task through getFetchDataTask. onCreate builds the footer and
 * adapter, reads the image-size settings and calls refreshData, which resets paging and starts a
 * task. The task fetches a batch in the background, merges it into dataModel on the UI thread
 * through publishProgress, then stores downloaded or cached images in imageModel, which getView
 * reads by URL. Paging state (page, since_id, last_id) and the flags isFetctData and hasMoreData
 * are shared between the list callbacks and the task.
 */
package com.fenrario.mowb.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weibo4j.Status;
import weibo4j.WeiboImage;

public abstract class StatusActivity extends TitleActivity {
	/**
	 * Backing list of the adapter; changed only in refreshData and onProgressUpdate, both on the
	 * UI thread.
	 */
	protected List<Status> dataModel = new ArrayList<Status>();
	protected PullToRefreshListView listview;
	/**
	 * Bitmaps keyed by image URL, filled in onPostExecute and looked up by getView for portraits
	 * and thumbnails.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected String cacheDir;
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	/**
	 * Highest status id merged so far; -1 until the first non-empty batch.
	 */
	protected long since_id = -1;
	/**
	 * Lowest status id merged so far, or the lowest creation time in seconds when the weibo4j.qq
	 * system property is true; -1 means none yet.
	 */
	protected long last_id = -1;
	/**
	 * Counts non-empty batches merged since the last refresh; it is the value passed to execute.
	 */
	protected Integer page = 0;
	protected View footerView = null;
	/**
	 * 0 shows no thumbnails; onCreate caps it at 1.
	 */
	protected int imageLevel = 0;
	protected int potraitLevel = 0;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so at most one task fetches at a time.
	 */
	protected boolean isFetctData = false;
	/**
	 * Cleared after an empty batch or a failed fetch, which stops pull-triggered load-more until a
	 * refresh or a footer click sets it again.
	 */
	protected boolean hasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.fenrario.mowb.action.data");
		intentfilter.addAction("com.fenrario.mowb.action.home");
		// Broadcasts are delivered through this.handler; both handler and receiver are field
		// initializers, so they exist before onCreate runs.
		registerReceiver(receiver, intentfilter, null, this.handler);

		dataModel.clear();
		cacheDir = StaticInfo.cacheDir;
		isFetctData = false;
		
		initTitileBar(getString(R.string.weibo), true);
		
		// Must run before refreshData, which uses footerholder and adapter set up here.
		initListView();
		
		listview = (PullToRefreshListView) findViewById(R.id.mainlst);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
			public void onLoadmore() {
				if (!isFetctData) {
					if (hasMoreData) {
						footerholder.progress.setVisibility(View.VISIBLE);
						// A new task is needed on every call because an AsyncTask can be executed
						// only once.
						getFetchDataTask().execute(page);
					}
				}
			}
		});
		// The setting is stored as a string; a value that is not a number makes parseInt throw and
		// onCreate fail.
		imageLevel = Integer.parseInt(StaticInfo.sp.getString("download_image_size",
				"0"));
		if (imageLevel > 1) {
			imageLevel = 1;
		}

		potraitLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_potrait_size", "0"));
		refreshData();
	}
	
	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			// Inflated only once; the holder stored in its tag is read back below.
			footerView = mInflater.inflate(R.layout.home_list_itemview_footer, null);
			footerView.setId(R.layout.home_list_itemview_footer);
			FooterViewHolder holder;
			holder = new FooterViewHolder();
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
		footerView.findViewById(R.id.footer_list).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// Unlike the pull load-more, a footer click sets hasMoreData again, so the
						// user can retry after an empty batch or a failure.
						hasMoreData = true;
						if (!isFetctData) {
							footerholder.progress.setVisibility(View.VISIBLE);
							getFetchDataTask().execute(page);
						}
					}

				});
		// Added before setAdapter, which older Android versions require for footers; false makes
		// the footer unselectable.
		list.addFooterView(footerView, null, false);
		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview,
				R.id.ItemId, dataModel);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// dataModel is read at position - 1, so list position 1 is the first status.
				if ((position < 0) || (position > dataModel.size()))
					return;
				Intent i = new Intent("mowb.action.DetailWeiboActivity");
				Bundle b = new Bundle();
				b.putSerializable("status", dataModel.get(position - 1));
				i.putExtras(b);
				startActivity(i);
			}

		});

	}

	/**
	 * While a fetch runs it only puts the pulled header back; otherwise resets paging, data and
	 * images, then fetches page 0.
	 */
	private void refreshData() {
		if (!isFetctData) {
			page = 0;
			last_id = -1;
			since_id = -1;
			hasMoreData = true;
			dataModel.clear();
			imageModel.clear();
			// Clears the footer time and shows the emptied list before the new fetch starts.
			footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			listview.prepareForRefresh();
			getFetchDataTask().execute(page);
		} else {
			// A fetch is already running, so the pulled header is only reset and no new task
			// starts.
			listview.onRefreshCompleteFail();
		}
	}

	/**
	 * Picks the retweet image URL for imageLevel 1, 2 or 3 (thumbnail, middle, original); any
	 * other level gives null, which imageModel never holds, so the image stays hidden. Called only
	 * when the status has retweet details.
	 */
	private String getRetweetThumbnail_pic_url(int position){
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
		default:
			break;
		}
		return url;
	}
	/**
	 * Same choice as above for the status's own image; for example imageLevel 1 gives
	 * getThumbnail_pic().
	 */
	private String getThumbnail_pic_url(int position){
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
		default:
			break;
		}
		return url;
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {

		TextView id;
		ImageView uicon;
		TextView uname;
		ImageView uverify;
		ImageView pic;
		TextView createdDate;
		TextView text;
		ImageView thumbnail;
		TextView reid;
		LinearLayout reteet;
		TextView retext;
		ImageView rethumbnail;
	}

	class FooterViewHolder {
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}

	public class ListItemAdaptor extends ArrayAdapter<Status> {
		private Context mcContext = null;
		private LayoutInflater mInflater = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<Status> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		/**
		 * Reuses convertView when given and resets every field, so a recycled row never shows the
		 * previous status's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_list_itemview, null);
				holder = new ViewHolder();

				holder.id = (TextView) convertView
						.findViewById(R.id.ItemId);
				holder.uicon = (ImageView) convertView
						.findViewById(R.id.ItemUicon);
				holder.uname = (TextView) convertView
						.findViewById(R.id.ItemUname);
				holder.uverify = (ImageView) convertView
						.findViewById(R.id.ItemVerify);
				holder.pic = (ImageView) convertView.findViewById(R.id.ItemPic);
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
			// Odd positions get the alternate colour, giving striped rows.
			if (position % 2 == 1)
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_alternate));
			else
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_normal));

			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getUser()
					.getScreenName());
			if (dataModel.get(position).getUser().isVerified()) {
				holder.uverify.setVisibility(View.VISIBLE);
			} else
				holder.uverify.setVisibility(View.INVISIBLE);
			// The picture marker shows when the status or its retweet has a non-empty thumbnail
			// URL, whatever imageLevel is.
			if ((dataModel.get(position).getThumbnail_pic() != null && !dataModel
					.get(position).getThumbnail_pic().equals(""))
					|| (dataModel.get(position).getRetweetDetails() != null && dataModel
							.get(position).getRetweetDetails()
							.getThumbnail_pic() != null && !dataModel
							.get(position).getRetweetDetails()
							.getThumbnail_pic().equals("")))
				holder.pic.setVisibility(View.VISIBLE);
			else
				holder.pic.setVisibility(View.INVISIBLE);

			holder.createdDate.setText(DateFormat.format("MM-dd kk:mm",
					dataModel.get(position).getCreatedAt()));
			holder.text.setText(Html.fromHtml(dataModel.get(position).getText()));
			// Uses the cached portrait if the profile URL is in imageModel, otherwise the default
			// portrait drawable.
			if (imageModel.get(dataModel.get(position).getUser()
					.getProfileImageURL()) != null)
				holder.uicon.setImageBitmap(imageModel.get(
						dataModel.get(position).getUser().getProfileImageURL()).bitmap);
			else {
				holder.uicon.setImageDrawable(getResources().getDrawable(
						R.drawable.portrait));
			}
			// With imageLevel 0 the thumbnail is GONE even if a bitmap is cached.
			if (imageLevel > 0
					&& imageModel.get(getThumbnail_pic_url(position)) != null) {
				holder.thumbnail.setImageBitmap(imageModel.get(
						getThumbnail_pic_url(position)).bitmap);
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else
				holder.thumbnail.setVisibility(View.GONE);
	
			if (dataModel.get(position).getRetweetDetails() != null) {
				holder.reteet.setVisibility(View.VISIBLE);
				holder.retext.setText("@"
						+ dataModel.get(position).getRetweetDetails().getUser()
								.getScreenName()
						+ "\n"
						+ Html.fromHtml(dataModel.get(position)
								.getRetweetDetails().getText()));
				if (imageLevel > 0
						&& imageModel.get(getRetweetThumbnail_pic_url(position)) != null) {
					holder.rethumbnail.setImageBitmap(imageModel.get(
							getRetweetThumbnail_pic_url(position)).bitmap);
					holder.rethumbnail.setVisibility(View.VISIBLE);
				} else
					holder.rethumbnail.setVisibility(View.GONE);
			}else{
				// Text is cleared as well as hidden so a recycled row keeps no old retweet text.
				holder.retext.setText("");				
				holder.reteet.setVisibility(View.GONE);
			}
	
			return convertView;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created on the thread that builds the activity; it receives the broadcast messages and only
	 * logs them (101 for the home action, 202 for the data action).
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				Log.i("handler", "TAB_CHANGE");
				break;
			case 202:
				Log.i("handler", "using the handler");
				break;
			}
		}
	};

	/**
	 * getData fills tempDataModel and tempUrls in the background, publishProgress merges the batch
	 * on the UI thread, and onPostExecute stores images. A result of 0 means failure; a task started
	 * while a fetch runs is cancelled in onPreExecute.
	 */
	protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * tempDataModel holds one fetched batch, tempUrls the images to download, cacheImageUrls
		 * the images to load from the disk cache.
		 */
		protected List<weibo4j.Status> tempDataModel = new ArrayList<weibo4j.Status>();
		protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// A non-empty batch updates the ids and advances page; an empty one stops further
			// load-more. Nothing is merged unless getData calls publishProgress.
			if (tempDataModel.size() > 0) {
				setMaxId();
				page = page + 1;
			} else{
				hasMoreData = false;
			}
			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Example: with both ids at -1 and batch ids 105, 110, 103, since_id ends at 110 and
		 * last_id at 103.
		 */
		protected void setMaxId() {
			for (weibo4j.Status item : tempDataModel) {
				if (since_id < item.getId()) {
					since_id = item.getId();
				}
				if (Boolean.parseBoolean(System.getProperty("weibo4j.qq",
						"false"))) {
					if (last_id < 0 || last_id > (item.getCreatedAt()
							.getTime() / 1000)) {
						last_id = item.getCreatedAt().getTime() / 1000;
					}
				} else {
					if (last_id < 0 || last_id > item.getId()) {
						last_id = item.getId();
					}
				}

			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// getData returns 0 for failure and any other value for success.
			if (result != 0) {
				Iterator<WeiboImage> iterator = tempUrls.iterator();
				while (iterator.hasNext()) {
					WeiboImage weiboImage = iterator.next();
					// Only images whose download produced a bitmap are stored and written to the
					// cache.
					if (weiboImage.bitmap != null) {
						imageModel.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				iterator = cacheImageUrls.iterator();
				while (iterator.hasNext()) {
					WeiboImage weiboImage = iterator.next();
					WeiboImage img = MyCacheManager.loadCacheFile(cacheDir, weiboImage);
					imageModel.put(weiboImage.url, img);

				}

				adapter.notifyDataSetChanged();
				
				// Both the header and the footer get the same finish time.
				listview.setLastUpdated(String.format(getString(R.string.update_time),
						DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
				footerholder.message_list_updatetime.setText(String.format(getString(R.string.update_time),
						DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
				// page is still 0 or 1 after the first batch of a refresh, so only then is the
				// pull header closed; for example refresh sets page 0, a non-empty batch raises it
				// to 1, and 1 <= 1 closes it.
				if (page.intValue() <= 1) {
					listview.onRefreshComplete();
				}

			} else {
				hasMoreData = false;
				listview.onRefreshCompleteFail();
			}
			// Runs for both success and failure so the footer spinner hides and new fetches are
			// allowed again.
			footerholder.progress.setVisibility(View.GONE);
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
		protected Integer doInBackground(Object... params) {
			// getData takes no arguments, so the page passed to execute is not forwarded;
			// subclasses read the shared fields instead.
			return getData();
		}

		protected Integer getData() {
			// Default reports success with no data; subclasses override it to fetch.
			return 1;
		}

	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
	
		public void onReceive(Context context, Intent intent) {
	
			String action = intent.getAction();
	
			// The action strings must match the ones added to the IntentFilter in onCreate.
			if ("com.fenrario.mowb.action.data".equals(action)) {
				int direction = intent.getIntExtra("direction", 0);
	
				Log.i(MyBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + direction + "]");
				// The direction extra is passed as arg1, defaulting to 0.
				handler.sendMessage(handler.obtainMessage(
						202, direction, 0));
			} else if ("com.fenrario.mowb.action.home".equals(action)) {
	
				handler.sendMessage(handler.obtainMessage(
						101, 0, 0));
			}
		}
	
	}
	
	/**
	 * Must return a new, unstarted task on each call; callers execute it with page as its
	 * argument.
	 */
	protected abstract AsyncTask getFetchDataTask();

	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
}
