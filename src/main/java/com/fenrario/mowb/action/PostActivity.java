/*
 * Shows a scrolling list of posts with pull-to-refresh and load-more paging, and leaves each
 * subclass to supply the fetch task through getFetchDataTask. refreshData resets paging and
 * requests page 1, while load-more and the footer request the current page. The isFetctData flag,
 * set in onPreExecute and cleared at the end of onPostExecute, lets only one fetch run at a time.
 * A FetchDataTask appends its page of posts to dataModel when progress is published, then in
 * onPostExecute fills imageModel, keyed by image URL, from fresh bitmaps and from the cache
 * directory. Each row opens a quick-action menu or the post detail, and the add-to-path action
 * comes back through onActivityResult, which starts one FavoriteTask per chosen path.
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
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weibo4j.MPath;
import weibo4j.MPost;
import weibo4j.Post;
import weibo4j.WeiboImage;

public abstract class PostActivity extends TitleActivity {
	protected String cacheDir;
	/**
	 * Backs the adapter directly, so every change to it must be followed by
	 * adapter.notifyDataSetChanged on the UI thread.
	 */
	protected List<MPost> dataModel = new ArrayList<MPost>();
	/**
	 * Maps an image URL to its loaded image; getView looks up profile and picture URLs here and
	 * falls back to a default portrait or a hidden view when the URL is absent.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();

	protected PullToRefreshListView listview;
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	/**
	 * Highest post id seen so far; stays -1 until a page with posts has been merged.
	 */
	protected long since_id = -1;
	/**
	 * Lowest post id seen so far, also -1 until the first merged page.
	 */
	protected long last_id = -1;
	/**
	 * Number of the next page to request; onProgressUpdate advances it only when a page brought
	 * posts.
	 */
	protected Integer page = 1;
	protected View footerView = null;
	/**
	 * Selects which picture size getThumbnail_pic_url and getRetweetThumbnail_pic_url return: 1
	 * for thumbnail, 2 for middle, 3 for original. Any other value returns null, so the thumbnail
	 * views stay hidden.
	 */
	protected int imageLevel = 0;
	protected int potraitLevel = 0;
	/**
	 * True while a fetch task runs; refresh, load-more and the footer check it so that a second
	 * fetch does not start.
	 */
	protected boolean isFetctData = false;
	private boolean canFavorite = true;

	protected QuickActionBar menuDialog;
	/**
	 * Row index of the last tapped icon or info area; the quick-action listener reads it to pick
	 * the post.
	 */
	protected int pos = 0;
	/**
	 * Becomes false when a page comes back empty or a fetch fails, which stops load-more until
	 * refreshData sets it back to true.
	 */
	protected boolean hasMoreData = true;
	
 
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			 // The positions are indexes in the order the actions are added in handleMessageClick.
			 switch (position) {
			 	case 0: {
					Intent intent = new Intent("mowb.action.MUserPostActivity");
					Bundle b = new Bundle();
					b.putSerializable("user", dataModel.get(pos).getUser()); 
					intent.putExtras(b);
					startActivity(intent);
					break;
	                }
			 	case 1: {
			 		Intent intent = new Intent("mowb.action.MapActivity");
					Bundle b = new Bundle();
					b.putInt("type", 113);
					b.putSerializable("user", dataModel.get(pos).getUser()); 
					intent.putExtras(b);
					startActivity(intent);
					break;
	                }
			 	case 2: {
			 		Intent intent = new Intent("mowb.action.MUserInfoActivity");
					Bundle b = new Bundle();
					b.putSerializable("user", dataModel.get(pos).getUser()); 
					intent.putExtras(b);
					startActivity(intent);
	                break;
	                }
			 	case 3: {
			 		Intent intent = new Intent("mowb.action.PostAddPathActivity");
					Bundle b = new Bundle();
					b.putSerializable("post", dataModel.get(pos)); 
					intent.putExtras(b);
			 		// The request code 302 is matched in onActivityResult, which receives the
			 		// paths chosen for this post.
			 		startActivityForResult(intent, 302);
			 		break;
			 	}
			 }
		}
	};		
	
	/**
	 * Only logs the messages forwarded by the receiver; for 202, arg1 carries the broadcast's
	 * direction extra.
	 */
	protected Handler handler = new   Handler() {  
        @Override  
        public void handleMessage(Message msg) {   
            switch (msg.what) {

                case 202:  
                	Log.i("handler", "using the handler");
                	break;
                case 101:
                	Log.i("handler", "TAB_CHANGE");
                	break;
                	
            }              
        }           
    };
    private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
    
    private class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrario.mowb.action.data".equals(action)) {
                int extra = intent.getIntExtra("direction", 0);
                Log.i(MyBroadcastReceiver.class.getSimpleName(),
                        "Recieved broadcast with extra=[" + extra + "]");
               // Posts the message instead of acting here, so any handling happens in the
               // handler's handleMessage.
               handler.sendMessage(handler.obtainMessage(202, extra, 0));
            }else if("com.fenrario.mowb.action.home".equals(action)){
            	handler.sendMessage(handler.obtainMessage(101, 0, 0));
            }
          }       
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrario.mowb.action.data");
        filter.addAction("com.fenrario.mowb.action.home");
        // Passing the handler makes onReceive run on the handler's thread; onDestroy unregisters
        // this receiver.
        registerReceiver(receiver, filter ,null, handler);
        
		dataModel.clear(); 
		cacheDir = StaticInfo.cacheDir;
		initTitileBar(getString(R.string.weibo), true);
		// Must run before refreshData below, because it creates the footerholder and adapter that
		// refreshData uses.
		initListView();
		listview = (PullToRefreshListView) findViewById(R.id.mainlst);
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() { 
			public void onRefresh() {
				refreshData();
			}
		});
		listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {

			public void onLoadmore() {
				// hasMoreData is false after an empty or failed page, so scrolling to the end no
				// longer requests more.
				if (!isFetctData&&hasMoreData) {
					footerholder.progress.setVisibility(View.VISIBLE);
					getFetchDataTask().execute(page);
				}
			}
		});
		imageLevel = 0;
		// Caps the level at 1, so only thumbnail-size URLs are ever requested.
		if (imageLevel > 1) {
			imageLevel = 1;
		}
		potraitLevel = 0; 
		
		// Called last, because it needs the listview, footerholder and adapter set up above.
		refreshData();
	}

	@Override
	protected void initTitileBar(String _title, boolean _enableListTopClick) {
		if (_enableListTopClick) {
			// Tapping the title scrolls the list back to its first row.
			findViewById(R.id.title_bar_center).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					((ListView) findViewById(R.id.mainlst)).setSelection(0);
				}
			});
		}
		ImageButton homeIcon = (ImageButton) findViewById(R.id.title_bar_left_button);
		homeIcon.setVisibility(View.VISIBLE);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageButton mapIcon = (ImageButton) findViewById(R.id.title_bar_right_button);
	 	mapIcon.setVisibility(View.VISIBLE);
	 	mapIcon.setOnClickListener(new View.OnClickListener() {
	 		public void onClick(View arg0){
	 			startActivity(new Intent("mowb.action.MapPostActivity"));
	 		}
	 	});
		// A null title keeps whatever text the layout already has.
		if (_title != null)
			((TextView) findViewById(R.id.title_bar_center_text)).setText(_title);
	}

	private void initListView() {

		ListView list = (ListView) findViewById(R.id.mainlst);
		// The footer is inflated once and reused; its holder travels in the view tag.
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			footerView = mInflater.inflate(R.layout.home_list_itemview_footer, null);
			footerView.setId(R.layout.home_list_itemview_footer);
			FooterViewHolder holder = new FooterViewHolder();
			holder.progress = (ProgressBar) footerView.findViewById(R.id.message_list_progress);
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
		// Shows the progress bar before the check, so a tap during a running fetch shows it too;
		// that fetch's onPostExecute hides it again.
		footerView.findViewById(R.id.footer_list).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					footerholder.progress.setVisibility(View.VISIBLE);
					if (!isFetctData) {
						getFetchDataTask().execute(page);
					}
				}
		});
		// Added before setAdapter, which older ListView versions require; false makes the footer
		// not selectable.
		list.addFooterView(footerView, null, false);
		adapter = new ListItemAdaptor(this, R.layout.home_list_itemview, R.id.ItemId, dataModel);
		list.setAdapter(adapter);
	}
	
	class FooterViewHolder {
        public ProgressBar progress; 
        public TextView message_list_loadmore; 
        public TextView message_list_updatetime; 
    }
	
	protected void handleMessageClick(View view, int pos ){
			// The bar is built on the first tap and reused, so the listener sees the current row
			// only through the pos field.
			if (menuDialog == null) { 
				menuDialog = new QuickActionBar(this);
				menuDialog.addQuickAction(new QuickAction(this, R.drawable.map_tip ,R.string.bdmap_topic));
				menuDialog.addQuickAction(new QuickAction(this, R.drawable.tip_latest, R.string.recent_post));
				menuDialog.addQuickAction(new QuickAction(this, R.drawable.tip_userinfo, R.string.user_info));
				menuDialog.addQuickAction(new QuickAction(this, R.drawable.map_trip, R.string.add_to_trip));
				menuDialog.setOnQuickActionClickListener(mActionListener); 
		} 
		menuDialog.show(view); 
	} 

	public class ListItemAdaptor extends ArrayAdapter<MPost> {
		private LayoutInflater mInflater = null;

		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id, int textview_id,
				List<MPost> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context; 
			mInflater = LayoutInflater.from(mcContext);
		}

		/**
		 * Recycled rows keep their old contents, so every branch below sets each view explicitly.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_list_itemview, null);

				holder = new ViewHolder();

				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uicon = ((ImageView) convertView.findViewById(R.id.ItemUicon));
				holder.uname = ((TextView) convertView.findViewById(R.id.ItemUname));
				holder.uverify = ((ImageView) convertView.findViewById(R.id.ItemVerify));
				holder.pic = ((ImageView) convertView.findViewById(R.id.ItemPic));
				holder.createdDate = ((TextView) convertView.findViewById(R.id.ItemCreatedDate));
				holder.text = ((TextView) convertView.findViewById(R.id.ItemText));
				holder.thumbnail = ((ImageView) convertView.findViewById(R.id.ItemThumbnail));
				holder.reteet = ((LinearLayout) convertView.findViewById(R.id.ItemReteet));
				holder.retext = ((TextView) convertView.findViewById(R.id.ItemRetweetText));
				holder.rethumbnail = ((ImageView)convertView.findViewById(R.id.ItemReThumbnail));
				holder.icon = convertView.findViewById(R.id.user_icon);
				holder.info = convertView.findViewById(R.id.lyRightLayout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Odd positions get the alternate color, so rows 0, 1, 2, 3 alternate normal,
			// alternate, normal, alternate.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(getResources().getColor(R.color.list_bg_alternate));

			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.list_bg_normal));
			}

			holder.id.setText(String.valueOf(dataModel.get(position).getId()));
			holder.uname.setText(dataModel.get(position).getUser().getName());

			if (dataModel.get(position).getUser().isVerified() ) {
				holder.uverify.setVisibility(View.VISIBLE);
			} else {
				holder.uverify.setVisibility(View.INVISIBLE);
			}
			// The picture marker shows when either the post or its retweet has a non-empty
			// thumbnail URL, whatever imageLevel is.
			if ((dataModel.get(position).getThumbnail_pic() != null && !dataModel.get(position)
					.getThumbnail_pic().equals(""))
					|| (dataModel.get(position).getRetweetDetails() != null  && dataModel.get(position).getRetweetDetails().getThumbnail_pic() != null && !dataModel.get(position)
							.getRetweetDetails().getThumbnail_pic().equals(""))) {
				holder.pic.setVisibility(View.VISIBLE);
			} else {
				holder.pic.setVisibility(View.INVISIBLE);
			}

			holder.createdDate.setText(DateFormat.format("MM-dd kk:mm",
					dataModel.get(position).getCreatedAt()));
			holder.text.setText(dataModel.get(position).getText());
			if (imageModel.get(dataModel.get(position).getUser().getProfileImageURL()) != null) {
				holder.uicon.setImageBitmap(imageModel.get(dataModel.get(position).getUser().getProfileImageURL()).bitmap);
			} else {
				holder.uicon.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
			}
			// With imageLevel 0 the URL lookup gives null, so the thumbnail is hidden even if the
			// post has a picture.
			if (imageLevel > 0
					&& imageModel.get(getThumbnail_pic_url(position))!=null) {
				holder.thumbnail.setImageBitmap(imageModel.get(getThumbnail_pic_url(position)).bitmap);
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}
			if(dataModel.get(position).getRetweetDetails()!= null){
				holder.reteet.setVisibility(View.VISIBLE);
				holder.retext.setText("@"+dataModel.get(position).getRetweetDetails().getUser().getName()+"\n"+dataModel.get(position).getRetweetDetails().getText());
				if (imageLevel > 0
						&& imageModel.get(getRetweetThumbnail_pic_url(position))!=null) {
						holder.rethumbnail.setImageBitmap(imageModel.get(getRetweetThumbnail_pic_url(position)).bitmap);
						holder.rethumbnail.setVisibility(View.VISIBLE);
					} else {
						holder.rethumbnail.setVisibility(View.GONE);
					}
			}else{
				// Clears the retweet text so that a recycled row does not keep text from an
				// earlier post.
				holder.retext.setText("");
				holder.reteet.setVisibility(View.GONE);
			}
			// Listeners are set again on each bind because position is captured and recycled views
			// move between rows.
			holder.icon.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
						pos = position;
						handleMessageClick(view, pos); 
				}
			});
			holder.info.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					pos = position;
					Intent intent;
					intent = new Intent("mowb.action.DetailPostActivity");
			 		Bundle b = new Bundle();
			 		b.putSerializable("status", dataModel.get(pos)); 
			 		intent.putExtras(b);
			 		startActivity(intent); 
				}
			});

			return convertView;
		}

	}
	public class ViewHolder { 
		public View icon;
		public View info;
		public TextView id;
		public TextView reid;
		public ImageView uicon;
		public TextView uname;
		public ImageView uverify;
		public TextView createdDate;
		public TextView text;
		public ImageView pic;
		public ImageView thumbnail;
		public LinearLayout reteet;
		public TextView retext;
		public ImageView rethumbnail;
	}
	
	/**
	 * Skipped while a fetch runs, closing the refresh header. Otherwise paging state is reset and
	 * the lists are cleared before page 1 is requested, so new results are not appended to old ones.
	 */
	private void refreshData() {
			if (!isFetctData) {
				page = 1;
				last_id = -1;
				since_id = -1;
				hasMoreData = true;
				dataModel.clear();
				imageModel.clear();
				// Clears the footer's update time until the new fetch finishes and writes a fresh
				// one.
				footerholder.message_list_updatetime
						.setText("");
				// Redraws the emptied list before the fetch starts, so old rows are not shown
				// against cleared images.
				adapter.notifyDataSetChanged();
				getFetchDataTask().execute(page);
				listview.prepareForRefresh();
			}else{
				listview.onRefreshCompleteFail();
			}
	}
	
	/**
	 * Expects the post at position to have a retweet; getView only calls it inside that branch.
	 */
	private String getRetweetThumbnail_pic_url(int position){
		String url = null;
		switch (imageLevel) {
		case 1:
			url =  dataModel.get(position).getRetweetDetails().getThumbnail_pic();
			break;
		case 2:
			url =  dataModel.get(position).getRetweetDetails().getBmiddle_pic();
			break;
		case 3:
			url =  dataModel.get(position).getRetweetDetails().getOriginal_pic();
			break;
		}
		return url;
	}

	private String getThumbnail_pic_url(int position){
		String url = null;
		switch (imageLevel) {
		case 1:
			url =  dataModel.get(position).getThumbnail_pic();
			break;
		case 2:
			url =  dataModel.get(position).getBmiddle_pic();
			break;
		case 3:
			url =  dataModel.get(position).getOriginal_pic();
			break;
		} 
		return url;
	}

	abstract protected AsyncTask getFetchDataTask();

	protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {

		/**
		 * Holds one page of posts; onProgressUpdate merges it into dataModel.
		 */
		protected List<MPost> tempDataModel = new ArrayList<MPost>();
		/**
		 * Images with a bitmap in this list are put in imageModel and written to cacheDir after
		 * the fetch.
		 */
		protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Images in this list are read back from cacheDir and put in imageModel under their URL.
		 */
		protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// An empty page marks the end of the data and leaves page unchanged; a full one moves
			// the id range and advances page.
			if (tempDataModel.size() > 0) {
				if (tempDataModel.size() > 0) {
					setMaxId();
				}
				page++;
			}else{
				hasMoreData = false;
			}
			dataModel.addAll(tempDataModel);
			adapter.notifyDataSetChanged(); 
		}

		/**
		 * Keeps last_id at the lowest id and since_id at the highest. For example, ids 50, 40, 45
		 * with both at -1 leave last_id 40 and since_id 50.
		 */
		private void setMaxId() {
			Iterator<MPost> it = tempDataModel.iterator();
			while (it.hasNext()) {
				weibo4j.Status item = it.next();
				if (last_id < 0 || last_id > item.getId()) {
					last_id = item.getId();
				}
				if (since_id < item.getId()) {
					since_id = item.getId();
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) { 
			super.onPostExecute(result);
			// Result 0 means the task failed, which stops further load-more and closes the refresh
			// header.
			if (result != 0) { 
					Iterator<WeiboImage> it = tempUrls.iterator();
					WeiboImage weiboImage;
					while (it.hasNext()) {
						weiboImage = it.next();
						if (weiboImage.bitmap != null){
							imageModel.put(weiboImage.url, weiboImage);
							MyCacheManager.saveCacheFile(cacheDir, weiboImage);
						}	
					}
					it = cacheImageUrls.iterator();
					while (it.hasNext()) {
						weiboImage = it.next();
						WeiboImage weiboImageTmp  = MyCacheManager.loadCacheFile(cacheDir,weiboImage);
						imageModel.put(weiboImage.url, weiboImageTmp);
					}
					// Redraws the rows so that the images just loaded replace the default portrait
					// and hidden thumbnails.
					adapter.notifyDataSetChanged();

				listview
				.setLastUpdated(String.format(getString(R.string.update_time),
						DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));

				footerholder.message_list_updatetime
					.setText(String.format(getString(R.string.update_time),
							DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
				// Only the first page closes the refresh header: after page 1 page is 1 or 2, and
				// later load-more fetches leave the header alone.
				if (page<=2) {
					listview.onRefreshComplete();
				} 
			}else{
				hasMoreData = false;
				listview.onRefreshCompleteFail();
			}
			 // Runs after success or failure, hiding the progress bar that load-more or the footer
			 // showed.
			 footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
			// Cleared last, so a refresh or load-more can start only after this task's results are
			// in place.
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
		protected Integer doInBackground(Object... arg0) {
			return getData();
		}

		/**
		 * The value reaches onPostExecute as result, where 0 counts as failure; here it is always
		 * 1 and adds no posts.
		 */
		protected Integer getData() {
			return 1;
		}
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		 // Pairs with the registration in onCreate.
		 unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the add-to-path action started with request code 302 are handled.
		if (resultCode == Activity.RESULT_OK  && requestCode == 302) { 
			Bundle extras = data.getExtras();
			// The returned extras carry the chosen paths under data and the post under post.
			ArrayList<MPath> paths =  (ArrayList<MPath>)extras.get("data");
			MPost post = (MPost)extras.get("post");
			for(MPath p:paths){
				new FavoriteTask().execute(p.getPid(),post.getId());
			} 
		}
	}

	protected class FavoriteTask extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Shows the success toast only; a failure, returned as 0, is shown only as a printed
			// stack trace.
			if (result != 0) {
				Toast.makeText(
						PostActivity.this,
						getString(R.string.succeed_in_sending_report_info), 
								Toast.LENGTH_LONG).show();
			}
			canFavorite = true;
		}

		@Override
		protected Integer doInBackground(Long... params) {
			// One task per chosen path, all run, each adding the post to its path.
			Long pid = params[0];
			Long sid = params[1];
			try { 
				Post weibo = new Post("","");
				// The ids are passed on as decimal strings.
				weibo.addPostToPath(""+pid,""+sid); 
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

	}
}
