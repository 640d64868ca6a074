/*
 * An abstract Android screen that shows path entries in a pull-to-refresh list, pages through them
 * and opens a map or user screen for a chosen entry. A subclass supplies the fetch task through
 * getFetchDataTask(). Its background work fills the task's temporary lists. When progress is
 * published, onProgressUpdate appends the new rows to dataModel and advances the page.
 * onPostExecute then fills imageModel from downloads and the cache, and updates the shown update
 * times. Refresh, load-more and the footer all share isFetctData, so only one fetch runs at a
 * time.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.MPath;
import weibo4j.MUser;
import weibo4j.WeiboImage;

public abstract class PathMessageActivity extends Activity {
	/**
	 * The adapter is built on this same list object, so clearing it or appending to it and then
	 * calling notifyDataSetChanged is what updates the rows on screen.
	 */
	protected List<MPath> dataModel = new ArrayList<MPath>();
	/**
	 * Keyed by image URL. getView looks up each row's user profile image URL here and falls back
	 * to the default portrait when the key is absent.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();

	protected ListItemAdaptor adapter = null;

	protected String cacheDir;
	protected int lastItem = 0;

	// 用来实现分页
	protected long since_id = -1;
	/**
	 * Both start at -1, meaning no entry seen yet. setMaxId keeps the smallest pid in last_id and
	 * the largest in since_id, and refreshData resets them to -1.
	 */
	protected long last_id = -1;
	/**
	 * The next page to request. It is passed as the task's execute parameter, incremented after
	 * each non-empty batch and reset to 1 by refreshData.
	 */
	protected Integer page = 1;

	protected PullToRefreshListView listview;
	protected View footerView = null;
	protected FooterViewHolder footerholder = null;
	
	protected int imageLevel = 0;
	// 头像显示级别
	protected int potraitLevel = 0;
	// 防止操作过快
	protected boolean isFetctData = false;
	
	// 正在显示的条目
	protected int pos = 0;
	protected MUser user;
	protected String nickname;

	/*
	 * 是否能够加载更多，让他在更新完成后不再能够点击
	 */
	protected boolean hasMoreData = true;
	/**
	 * Built lazily on the first icon click and reused after that.
	 */
	protected QuickActionBar menuDialog;

	/**
	 * Reads the row from pos, which the icon click sets before the bar is shown. Index 0 opens the
	 * map with that path and 1 opens its user's info. Index 2, the back action, matches no case
	 * here.
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			switch (position) {
			case 0:
				Intent intent = new Intent("mowb.action.MapActivity");
				Bundle bundle = new Bundle();
				bundle.putInt("type", 111);
				// 把足迹信息传给MapActivity
				bundle.putSerializable("path", dataModel.get(pos));

				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent("mowb.action.MUserInfoActivity");
				bundle = new Bundle();
				bundle.putSerializable("user", dataModel.get(pos).getUser());

				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	};

	/*
	 * 接收后台广播并转发给handler
	 */
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing direction extra defaults to 0. It is forwarded as arg1 of message 202,
			// while the home action becomes message 101.
			if ("com.fenrario.mowb.action.data".equals(action)) {
				int direction = intent.getIntExtra("direction", 0);

				Log.i(MyBroadcastReceiver.class.getSimpleName(),
						"Recieved broadcast with extra=[" + direction + "]");

				handler.sendMessage(handler.obtainMessage(
						202, direction, 0));
			} else if ("com.fenrario.mowb.action.home".equals(action)) {
				handler.sendMessage(handler.obtainMessage(
						101, 0, 0));
			}
		}
	}

	/**
	 * Both message codes are only logged. The receiver is registered with this handler as its
	 * scheduler, so onReceive runs on the handler's thread.
	 */
	protected Handler handler = new Handler() {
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
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();

	/**
	 * Refresh, load-more and the footer each call this right before execute(page). An AsyncTask
	 * instance can be executed only once, so each call needs a fresh task.
	 */
	protected abstract AsyncTask getFetchDataTask();



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// With no extras, user falls back to StaticInfo.muser and nickname stays null.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			user = (MUser) bundle.getSerializable("user");
			nickname = bundle.getString("nickname");
		}else{
			user = StaticInfo.muser;
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrario.mowb.action.data");
		filter.addAction("com.fenrario.mowb.action.home");

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter, null, handler);

		dataModel.clear();
		cacheDir = StaticInfo.cacheDir;
		
		// Must follow setContentView because both calls look up views. initListView must also run
		// before refreshData, which uses footerholder and adapter.
		initTitileBar(getString(R.string.bd_trip), true);
		initListView();

		// 刷新列表
		listview = (PullToRefreshListView) findViewById(R.id.mainlst);;
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener(){
			public void onLoadmore() {
				// Load-more starts a fetch only when none is running and the last batch was not
				// empty.
				if(!isFetctData){
					if(hasMoreData){
						footerholder.progress.setVisibility(View.VISIBLE);
						getFetchDataTask().execute(page);
					}
				}
			}			
		});

		imageLevel = 0;
		if (imageLevel > 1) {
			imageLevel = 1;
		}
		potraitLevel = 0;

		// 首次触发重画，刷新数据
		refreshData();
	}
	
	/**
	 * A title tap scrolls the list to the top, the left button finishes the activity and the right
	 * one opens the post screen. A null title keeps the layout's text.
	 */
	protected void initTitileBar(String title, boolean clickableTitile){
		if (clickableTitile) {
			findViewById(R.id.title_bar_center).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ListView lv = (ListView) findViewById(R.id.mainlst);
					lv.setSelection(0);
				}
			});
		}
		
		ImageButton left_btn = (ImageButton) findViewById(R.id.title_bar_left_button);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PathMessageActivity.this.finish();
			}
		});
		ImageButton right_btn = (ImageButton) findViewById(R.id.title_bar_right_button);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("mowb.action.MapPostActivity"));
			}
		});

		if (title != null) {
			((TextView) findViewById(R.id.title_bar_center_text)).setText(title);
		}
	}

	/**
	 * The footer is inflated once and its views are cached in its tag. The footer is added before
	 * setAdapter and cannot be selected, so it is not treated as a data row.
	 */
	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		if (this.footerView == null) {
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			footerView = mInflater.inflate(R.layout.home_list_itemview_footer, null);
			footerView.setId(R.layout.home_list_itemview_footer);
			FooterViewHolder holder = new FooterViewHolder();
			holder.progress = (ProgressBar) footerView.findViewById(R.id.message_list_progress);
			holder.progress.setIndeterminate(true);
			holder.message_list_loadmore = (TextView) footerView.findViewById(R.id.message_list_loadmore);
			holder.message_list_updatetime = (TextView) footerView.findViewById(R.id.message_list_updatetime);
			footerView.setTag(holder);
		}

		footerholder = (FooterViewHolder) footerView.getTag();
		footerholder.message_list_loadmore.setText(this.getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.footer_list).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The spinner shows at once. A fetch starts only if none is running, and unlike
				// load-more this does not consult hasMoreData.
				footerholder.progress.setVisibility(View.VISIBLE);

				if (!isFetctData) {
					getFetchDataTask().execute(page);
				}
			}
		});
		list.addFooterView(this.footerView, null, false);
		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview, R.id.ItemId, dataModel);
		list.setAdapter(adapter);
	}

	/**
	 * position is not used. The menu actions read pos, set by the row click that calls this.
	 */
	protected void handleMessageClick(View v, int position){
			//如果menuDialog没有初始化
		    if(menuDialog == null){
			    menuDialog = new QuickActionBar(this);
			    menuDialog.addQuickAction(new QuickAction(this, R.drawable.trip_detail, R.string.show_path));
			    menuDialog.addQuickAction(new QuickAction(this, R.drawable.tip_userinfo, R.string.user_info));
			    menuDialog.addQuickAction(new QuickAction(this, R.drawable.menu_back_normal, R.string.imageviewer_back));
			    menuDialog.setOnQuickActionClickListener(mActionListener);
		    }
		    menuDialog.show(v);
	}

	
	/**
	 * A pull-to-refresh resets paging to the first page and empties the list and images before
	 * fetching. While a fetch is running it fetches nothing and closes the refresh header.
	 */
	private void refreshData(){
		if(!isFetctData){
			page = 1;
			last_id = -1;
			since_id = -1;
			hasMoreData = true;
			// For example, after three non-empty pages page is 4. A refresh sets it back to 1 and
			// empties the rows before page 1 is requested again.
			dataModel.clear();
			imageModel.clear();
			footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			getFetchDataTask().execute(page);
			listview.prepareForRefresh();
		}else{
			listview.onRefreshCompleteFail();
		}
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView uicon;
		TextView uname;
		ImageView uverify;
		TextView id;
		TextView createdDate;
		TextView text;
		LinearLayout reteet;
		View info;
		View icon;
	}

	class FooterViewHolder {
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
		public ProgressBar progress;
	}
	
	/*
	 * 用于获得足迹数据的类 
	 */
	protected class FetchDataTask  extends AsyncTask<Object, Integer, Integer>{
		/**
		 * Filled during the background work: new rows, images just downloaded, and images to read
		 * back from cacheDir.
		 */
		protected List<MPath> tempDataModel = new ArrayList<MPath>();
    	protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
    	protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(tempDataModel.size() > 0){
            	
            	if (tempDataModel.size() > 0) {
					setMaxId();
				}
            	// 设置分页参数为下一页
            	page++;
            } else {
				hasMoreData = false;
			}

			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
		}

		// 给last_id和since_id赋值
		private void setMaxId() {
			for (MPath m : tempDataModel) {
				if (last_id < 0 ||
					last_id > m.getPid()
				){
					last_id = m.getPid();
				}
				if (since_id < m.getPid()) {
					since_id = m.getPid();
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A result of 0 means the fetch failed; it ends paging and closes the refresh header.
			// Fresh images are kept and written to cacheDir only when a bitmap was downloaded,
			// while cacheImageUrls are read back from cacheDir.
			if(result != 0)
            {
				// 那些刚从网络中拉下来需要缓存的数据
				for(WeiboImage weiboImage : tempUrls){
					if(weiboImage.bitmap != null){
						imageModel.put(weiboImage.url, weiboImage);
						// 缓存图片
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				
				for(WeiboImage weiboImage : cacheImageUrls){
					// A cached entry replaces whatever imageModel already held under that URL.
					WeiboImage item = MyCacheManager.loadCacheFile(cacheDir, weiboImage);
					imageModel.put(weiboImage.url, item);					
				}

				adapter.notifyDataSetChanged();
				
				listview.setLastUpdated(String.format(getString(R.string.update_time),DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
	        	// 设置底部更新时间
				footerholder.message_list_updatetime.setText(String.format(getString(R.string.update_time),DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
	        	
				// The refresh header closes normally only after the first page. A first page with
				// rows leaves page at 2, and an empty one leaves it at 1.
				if(page <= 2) {
					listview.onRefreshComplete();
				}
            }else{
            	hasMoreData = false;
            	listview.onRefreshCompleteFail();
            }

			// Hides the footer spinner in both outcomes. Clearing the flag last is what allows the
			// next refresh or load-more to start.
			footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
            isFetctData = false;
		}

		@Override
		protected void onPreExecute() {
			// Checked and set on the UI thread, where refresh and load-more read it: a second task is
			// cancelled before it runs and leaves the running one's state alone.
			if (isFetctData) {
				// cancel(false) before doInBackground means onPostExecute never runs for this
				// task, so the running task's flag and spinner are left alone.
				cancel(false);
			} else {
				isFetctData = true;
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
            return getData();
		}


		/**
		 * As shown, this returns 1 and leaves the temporary lists empty, which onPostExecute
		 * treats as a success that adds nothing. A result of 0 takes the failure path.
		 */
		protected Integer getData() {
			return  1;
		}
		
	}
	
	/**
	 * Rows are read from dataModel by position, which is the same list passed to the superclass.
	 */
	public class ListItemAdaptor extends ArrayAdapter<MPath> {
		private LayoutInflater mInflater = null;
		private Context mcContext =null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<MPath> objects) {

			super(context,layout_res_id, textview_id, objects);

			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Views are found once per inflated row. The retweet section is hidden when the row is
			// created and is never shown.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.home_list_itemview, null);
				holder = new ViewHolder();
				
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uicon = (ImageView)convertView.findViewById(R.id.ItemUicon);
				holder.uname = (TextView) convertView.findViewById(R.id.ItemUname);
				holder.uverify = (ImageView)convertView.findViewById(R.id.ItemVerify);
				holder.createdDate = (TextView) convertView.findViewById(R.id.ItemCreatedDate);
				holder.text = (TextView) convertView.findViewById(R.id.ItemText);
				holder.reteet = (LinearLayout) convertView.findViewById(R.id.ItemReteet);
				holder.reteet.setVisibility(View.GONE);
				holder.icon = convertView.findViewById(R.id.user_icon);
				holder.info = convertView.findViewById(R.id.lyRightLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 给每一行设定不同的颜色
			if (position % 2 == 1){
				convertView.setBackgroundColor(getResources().getColor(R.color.list_bg_alternate));
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.list_bg_normal));
			}
			holder.id.setText(String.valueOf(dataModel.get(position).getPid()));
			holder.uname.setText(dataModel.get(position).getUser().getName());
			
			//加载认证用户标志
			if(dataModel.get(position).getUser().isVerified()) {
				holder.uverify.setVisibility(View.VISIBLE);
			}
			else {
				holder.uverify.setVisibility(View.INVISIBLE);
			}
			
			holder.createdDate.setText(DateFormat.format("MM-dd kk:mm", dataModel.get(position).getCreatedAt()));
			holder.text.setText(dataModel.get(position).getText());

			if (imageModel.get(dataModel.get(position).getUser().getProfileImageURL()) != null) {
				holder.uicon.setImageBitmap(imageModel.get(dataModel.get(position).getUser().getProfileImageURL()).bitmap);
			} else {
				holder.uicon.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
			}

			// Listeners are rebound on every call because a recycled view may now show a different
			// position. The final position is captured for the click.
			holder.icon.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pos = position;
					handleMessageClick(v, pos);
				}
			});

			holder.info.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pos = position;
					// 打开路径确认画面
					Intent intent = new Intent("mowb.action.MapActivity");
					Bundle bundle = new Bundle();
					bundle.putInt("type", 111);
					// 把足迹信息传给MapActivity
					bundle.putSerializable("path", dataModel.get(pos));

					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Matches the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


}
