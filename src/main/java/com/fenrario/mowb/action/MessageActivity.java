/*
 * Shows the user's direct messages, both received and sent, in a pull-to-refresh list with sender
 * or recipient avatars. FetchDataTask fetches one page of received and one page of sent messages
 * in the background. It publishes them to the list partway through, then downloads new avatars or
 * loads cached ones into imageModel. The paging state (page, since_id, last_id), hasMoreData and
 * isFetctData is shared between the task, refreshData and the load-more triggers. Tapping a row
 * opens a quick-action bar whose listener replies to, deletes or opens the profile for the row
 * stored in pos. Broadcasts are passed to the handler, which only logs them.
 */
package com.fenrario.mowb.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.DirectMessage;
import weibo4j.Paging;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.WeiboImage;

public class MessageActivity extends TitleActivity {

	/**
	 * Backing list of the adapter, so every change must be followed by notifyDataSetChanged on the
	 * UI thread; batches are appended in fetch order.
	 */
	protected List<DirectMessage> dataModel = new ArrayList<DirectMessage>();
	/**
	 * Avatars keyed by profile image URL; the adapter shows the default portrait for any URL
	 * missing here.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	/**
	 * Highest message id seen since the last refresh, updated by setMaxId; -1 means nothing
	 * fetched yet.
	 */
	protected long since_id = -1;
	/**
	 * Smallest id seen, or smallest creation time in seconds when the weibo4j.qq system property
	 * is true; while it is -1 the received-message request passes only page.
	 */
	protected long last_id = -1;
	/**
	 * Reset to -1 by refreshData and incremented once per non-empty batch in onProgressUpdate.
	 */
	protected int page = -1;
	protected View footerView = null;
	protected int imageLevel = 0;
	/**
	 * Above 0, FetchDataTask downloads avatars that are not cached; otherwise it only takes
	 * avatars from the cache directory.
	 */
	protected int potraitLevel = 0;
	/**
	 * True from a fetch's onPreExecute until its onPostExecute; refresh and load-more check it so
	 * only one fetch runs at a time.
	 */
	protected boolean isFetctData = false;
	/**
	 * Index into dataModel of the last tapped row, used by the quick-action listener.
	 */
	protected int pos = 0;
	/**
	 * Allows one delete at a time: cleared when a delete starts, set again after it finishes,
	 * whatever the result.
	 */
	private boolean canDelete = true;
	protected String cacheDir;
	protected PullToRefreshListView listview;
	protected QuickActionWidget menuDialog;
	/**
	 * Set false by an empty batch or a failed fetch, which stops scroll load-more; refreshData and
	 * a footer tap set it true again.
	 */
	protected boolean hasMoreData = true;
	/**
	 * Gets 101 for the home broadcast and 202 for the data broadcast from the receiver; both cases
	 * only log.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 101:
				Log.i("handler", "TAB_CHANGE");
				break;
			case 202:
				Log.i("handler", "using the handler");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Deletes one direct message on the server through the shared Weibo client; returns 1 on
	 * success, 0 on an exception or while another delete is running.
	 */
	protected class DeleteTask extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				Toast.makeText(MessageActivity.this, getString(R.string.succeed_in_sending_report_info), Toast.LENGTH_LONG).show();
			}
			MessageActivity.this.canDelete = true;
		}

		@Override
		protected Integer doInBackground(Long... params) {
			if (MessageActivity.this.canDelete) {
				MessageActivity.this.canDelete = false;
				// The message id passed by quick-action position 1.
				Long id = params[0];
				try {
					Weibo weibo = StaticInfo.weibo;
					DirectMessage st = weibo.destroyDirectMessage(id);
					Log.d("Favorite", st.getId() + " : " + id + "  " + st.getCreatedAt());
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Each instance runs once, so the temporary lists start empty for every fetch; refreshData,
	 * load-more and the footer start a new instance.
	 */
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer> {

		private List<DirectMessage> tempDataModel = new ArrayList<DirectMessage>();
		/**
		 * Avatars to download in this fetch; the bitmaps are filled in at the end of
		 * doInBackground.
		 */
		private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Avatars to read from the cache directory in onPostExecute instead of downloading.
		 */
		private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// An empty batch means the server has no more messages, so scroll load-more is turned
			// off.
			if (tempDataModel.size() > 0) {
				setMaxId();
				page++;
			} else {
				hasMoreData = false;
			}
			// Sorted only within this batch, in reverse of DirectMessage's natural order, before
			// it is appended after earlier batches.
			Collections.sort(tempDataModel, Collections.reverseOrder());
			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged(); // 通知listView绑定的adapter有数据更新
		}

		/**
		 * Example: from -1 and -1, ids 120, 105 and 98 give since_id 120 and last_id 98; under the
		 * qq property last_id takes the earliest creation second instead.
		 */
		private void setMaxId() {
			for (DirectMessage item : tempDataModel) {
				if (since_id < item.getId()) {
					since_id = item.getId();
				}
				if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
					if(last_id < 0 || last_id > item.getCreatedAt().getTime()/1000){
						last_id = item.getCreatedAt().getTime()/1000;
					}
				}
				else{
					if(last_id < 0 || last_id > item.getId()){
						last_id = item.getId();
					}
					
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A result of 1 means the messages were fetched, even if an avatar download stopped
			// early; bitmaps still null are neither stored nor cached.
			if (result != 0) {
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
				adapter.notifyDataSetChanged(); // 通知listView绑定的adapter有数据更新
				String lastUpdateTime = String.format(
						getString(R.string.update_time),
						android.text.format.DateFormat.format("MM-dd kk:mm:ss",
								Calendar.getInstance().getTime()));
				listview.setLastUpdated(lastUpdateTime);
				footerholder.message_list_updatetime.setText(lastUpdateTime);
				// page has already been advanced in onProgressUpdate, so after a refresh it is 0
				// (or still -1 if empty) and the refresh header is closed; later load-more fetches
				// skip this.
				if (page <= 0) {
					listview.onRefreshComplete();// 刷新完成并隐藏上面的刷新头
				}
			} else {
				// Only a WeiboException leads here, which also ends load-more until the next
				// refresh or footer tap.
				hasMoreData = false;
				listview.onRefreshCompleteFail();
			}
			footerView.findViewById(R.id.message_list_progress)
					.setVisibility(View.GONE);
			// Cleared last, after all UI updates, so a new fetch can start only once this one has
			// fully applied its results.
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
				tempDataModel.clear();
				tempUrls.clear();
				List<DirectMessage> messages;
				Weibo weibo = StaticInfo.weibo;
				// -1 only before any batch has arrived since the last refresh.
				if(last_id < 0){
					messages = weibo.getDirectMessages(new Paging(page));
				}else {
					messages = weibo.getDirectMessages(new Paging(last_id, page));
				}
				for (DirectMessage message : messages) {
					tempDataModel.add(message);
				}
				for (DirectMessage message : messages) {
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(message.getSender()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(message.getSender()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}
				}
				// Sent messages are always requested by page alone, without last_id.
				messages = weibo.getSentDirectMessages(new Paging(page));
				for (DirectMessage message : messages) {
					// Marks the message as sent; the adapter and the quick-action listener then
					// use the recipient instead of the sender.
					message.setOut(true);
					tempDataModel.add(message);
				}
				for (DirectMessage message : messages) {
					if (potraitLevel > 0) {
						BitmapUtil.addImgeUrl(message.getRecipient()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					} else {
						BitmapUtil.addImgeUrlFromCache(message.getRecipient()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}
				}
				// Hands the text batch to onProgressUpdate on the UI thread before the slower
				// avatar downloads, so messages appear first.
				this.publishProgress(50);
				try{
					if (tempUrls != null) {
						// One IOException stops the loop and returns 1: the messages have already
						// been shown, and the avatars fetched so far are stored.
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls
									.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
					return 1;
				}
				catch(IOException e){
					Log.d("picture thread", e.getStackTrace().toString());
					return 1;
				}
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
			}
			return 0;
		}
	}

	/**
	 * Positions follow the order in which handleMessageClick adds the actions: 0 reply, 1 delete,
	 * 2 user info; 3 (back) falls to default and does nothing.
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			switch (position) {
			case 0:
				Intent reply_pintent = new Intent("mowb.action.ReplyMessageActivity");
				Bundle reply_bundle = new Bundle();
				// Bundle keys are matched exactly, so this key has to stay spelled the same as on
				// the reading side.
				reply_bundle.putSerializable("messge", dataModel.get(pos));
				reply_pintent.putExtras(reply_bundle);
				startActivity(reply_pintent);
				break;
			case 1:
				new DeleteTask()
						.execute(new Long[] { dataModel.get(pos).getId() });
				break;
			case 2:
				Intent uintent = new Intent("mowb.action.UserInfoActivity");
				Bundle bundle = new Bundle();
				// For a sent message the other party is the recipient; for a received one it is
				// the sender.
				if(dataModel.get(pos).isOut()){
					bundle.putSerializable("user", dataModel.get(pos).getRecipient());	
				}else{
				    bundle.putSerializable("user", dataModel.get(pos).getSender());
				}
				uintent.putExtras(bundle);
				startActivity(uintent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);

		// 绑定广播接收器
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.fenrario.mowb.action.data");
		intentfilter.addAction("com.fenrario.mowb.action.home");
		// Passing the handler as scheduler runs onReceive on the handler's thread; the receiver is
		// unregistered in onDestroy.
		registerReceiver(receiver, intentfilter, null, handler);

		dataModel.clear();
		this.cacheDir = StaticInfo.cacheDir;
		// Must come before refreshData, which uses footerholder and adapter created here.
		initListView();
		listview = (PullToRefreshListView) findViewById(R.id.mainlst);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
			public void onLoadmore() {
				// Ignored while a fetch runs or after the end of the data has been reached.
				if (!isFetctData && hasMoreData) {
					footerholder.progress.setVisibility(View.VISIBLE);
					new FetchDataTask().execute(new Integer[] { page });
				}
			}
		});
		initTitileBar(this.getString(R.string.main_message), true);
		// Stored as strings; a non-numeric value would make parseInt throw here.
		imageLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_image_size", "0"));
		if (imageLevel > 1) {
			imageLevel = 1;
		}
		potraitLevel = Integer.parseInt(StaticInfo.sp.getString(
				"download_potrait_size", "0"));
		// Initial load: resets paging and starts the first fetch.
		refreshData();
	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		// The footer is inflated only once; its views are kept in a FooterViewHolder set as its
		// tag.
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
		footerholder = (FooterViewHolder) footerView.getTag();
		footerholder.message_list_loadmore
				.setText(getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		footerholder.message_list_loadmore
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A tap re-enables loading even after an empty batch, so the user can try
						// again.
						hasMoreData = true;
						if (!isFetctData) {
							footerholder.progress.setVisibility(View.VISIBLE);
							new FetchDataTask()
									.execute(new Integer[] { page });
						}
					}
				});
		// Added before setAdapter, which older ListView versions require, and marked as not
		// selectable.
		list.addFooterView(footerView, null, false);
		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview,
				R.id.ItemId, dataModel);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Message rows occupy positions 1 to dataModel.size(), so position 0 and the
				// footer after the last message are ignored. For example, with 5 messages
				// positions 1 to 5 are accepted.
				if (position > 0 && position <= dataModel.size()) {
					handleMessageClick(view, position);
				}
			}
		});
	}

	/**
	 * While a fetch runs it only closes the refresh header. Otherwise it resets paging and clears
	 * both models, and tells the adapter before the new fetch starts.
	 */
	private void refreshData() {
		if (!isFetctData) {
			// Back to the first page, with both id bounds cleared, so the next fetch requests from
			// the start.
			page = -1;
			last_id = -1;
			since_id = -1;
			hasMoreData = true;
			dataModel.clear();
			imageModel.clear();
			footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			new FetchDataTask().execute(new Integer[] { page });
			listview.prepareForRefresh();
		} else {
			listview.onRefreshCompleteFail();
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

	protected void handleMessageClick(View view, int position) {
		// List positions are one ahead of dataModel indices.
		pos = position - 1;
		// The action bar is built on first tap and reused; pos is updated before each show so the
		// listener acts on the current row.
		if (null == menuDialog) {
			menuDialog = new QuickActionBar(this);

			QuickAction act = new QuickAction(this,
					R.drawable.detail_message_normal,
					R.string.itemmenu_reply_message);
			menuDialog.addQuickAction(act);
			act = new QuickAction(this, R.drawable.user_block_normal,
					R.string.itemmenu_delete_message);
			menuDialog.addQuickAction(act);
			act = new QuickAction(this, R.drawable.user_info_normal,
					R.string.user_info);
			menuDialog.addQuickAction(act);
			act = new QuickAction(this, R.drawable.menu_back_normal,
					R.string.imageviewer_back);
			menuDialog.addQuickAction(act);
			menuDialog.setOnQuickActionClickListener(mActionListener);

		}
		menuDialog.show(view);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The direction extra defaults to 0 and travels as arg1 of message 202.
			if ("com.fenrario.mowb.action.data".equals(action)) {
				int direction = intent.getIntExtra("direction", 0);
				Log.i(MyBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + direction + "]");
				handler.sendMessage(handler.obtainMessage(
						202, direction, 0));
			} else if ("com.fenrario.mowb.action.home".equals(action)) {
				handler.sendMessage(handler.obtainMessage(101,
						0, 0));
			}
		}
	}

	protected MyBroadcastReceiver receiver = new MyBroadcastReceiver();

	/**
	 * 自定义适配器 ，用于将数据绑定到ListView上
	 */
	public class ListItemAdaptor extends ArrayAdapter<DirectMessage> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		/**
		 * Wraps dataModel itself, so the adapter reads the same list the activity changes.
		 */
		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<DirectMessage> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		/**
		 * Reuses convertView through a ViewHolder tag to avoid repeated findViewById calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.message_list_itemview, null);

				holder = new ViewHolder();
				holder.id = ((TextView) convertView.findViewById(R.id.ItemId));
				holder.uicon = ((ImageView) convertView
						.findViewById(R.id.ItemUicon));
				holder.uname = ((TextView) convertView
						.findViewById(R.id.ItemUname));
				holder.uverify = ((ImageView) convertView
						.findViewById(R.id.ItemVerify));
				holder.createdDate = ((TextView) convertView
						.findViewById(R.id.ItemCreatedDate));
				holder.text = ((TextView) convertView
						.findViewById(R.id.ItemText));
				convertView.setTag(holder); // 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
			}
			// Odd positions get the alternate background; for example, position 3 is alternate and
			// position 4 is normal.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_alternate));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_normal));
			}
			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			if (dataModel.get(position).isOut()) {
				holder.uname.setText("发往: "
						+ dataModel.get(position).getRecipient().getName());
				if (dataModel.get(position).getRecipient().isVerified()) {
					holder.uverify.setVisibility(View.VISIBLE);
				} else {
					holder.uverify.setVisibility(View.INVISIBLE);
				}
				// Looked up by profile URL; until the avatar is in imageModel the default portrait
				// is shown, and the next notifyDataSetChanged replaces it.
				if (imageModel.get(dataModel.get(position).getRecipient()
						.getProfileImageURL()) != null) {
					holder.uicon.setImageBitmap(imageModel.get(
							dataModel.get(position).getRecipient()
									.getProfileImageURL()).bitmap);
				} else {
					holder.uicon.setImageDrawable(getResources().getDrawable(
							R.drawable.portrait));
				}
			} else {
				holder.uname.setText("来自: "
						+ dataModel.get(position).getSender().getName());
				if (dataModel.get(position).getSender().isVerified()) {
					holder.uverify.setVisibility(View.VISIBLE);
				} else {
					holder.uverify.setVisibility(View.INVISIBLE);
				}
				if (imageModel.get(dataModel.get(position).getSender()
						.getProfileImageURL()) != null) {
					holder.uicon.setImageBitmap(imageModel.get(
							dataModel.get(position).getSender()
									.getProfileImageURL()).bitmap);
				} else {
					holder.uicon.setImageDrawable(getResources().getDrawable(
							R.drawable.portrait));
				}
			}
			holder.createdDate.setText(android.text.format.DateFormat.format(
					"MM-dd kk:mm", dataModel.get(position).getCreatedAt()));
			holder.text.setText(dataModel.get(position).getText());
			return convertView;
		}
	}

	/**
	 * Views of one message row, cached as the row view's tag.
	 */
	public class ViewHolder {
		TextView id;
		TextView uname;
		ImageView uicon;
		ImageView uverify;
		TextView createdDate;
		TextView text;
	}

	/**
	 * Views of the list footer, cached as the footer's tag and read through footerholder.
	 */
	class FooterViewHolder {
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}

}
