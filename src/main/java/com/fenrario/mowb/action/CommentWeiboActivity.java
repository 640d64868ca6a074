/*
 * Shows the comments on one status passed in the launching intent and pages through them.
 * Pull-to-refresh resets paging and reloads from the start, while load-more continues from the
 * oldest comment seen. Both run FetchDataTask, which fetches a page off the UI thread and appends
 * it to dataModel via publishProgress. It then downloads or loads avatars into imageModel in
 * onPostExecute. ListItemAdaptor draws dataModel rows. The isFetctData flag keeps one fetch
 * running at a time, and page, last_id and since_id carry paging state between tasks.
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

import weibo4j.Comment;
import weibo4j.Paging;
import weibo4j.WeiboException;
import weibo4j.WeiboImage;

public class CommentWeiboActivity extends TitleActivity {
	protected String cacheDir;
	/**
	 * Rows shown by the adapter. The adapter was built on this same list, so the list is changed
	 * in place and never reassigned.
	 */
	protected List<Comment> dataModel = new ArrayList<Comment>();
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected PullToRefreshListView listview;
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	protected int lastItem = 0;
	
	protected weibo4j.Status status;
	
	/**
	 * Largest comment id seen so far, raised by setMaxId.
	 */
	protected long since_id=-1;
	/**
	 * Paging cursor for load-more. It is -1 before any comments arrive, then the smallest id seen.
	 * When the weibo4j.qq system property is true, it is instead the earliest creation time in
	 * seconds.
	 */
	protected long last_id=-1;
	/**
	 * Page number passed to Paging. It is -1 for the first request and goes up by one after each
	 * non-empty batch, so the first load-more asks for page 0.
	 */
	protected int page=-1;
	
	protected View footerView = null;
	protected int imageLevel=0;
	protected int potraitLevel=0;
	/**
	 * True while a FetchDataTask runs, from onPreExecute to the end of onPostExecute.
	 */
	protected boolean isFetctData = false;
	/**
	 * Cleared when a batch comes back empty or a fetch fails. This stops pull-up load-more until
	 * the next refresh.
	 */
	protected boolean hasMoreData = true;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        dataModel.clear();
        this.cacheDir = StaticInfo.cacheDir;

        // Requires a Serializable status extra. Without extras, getExtras returns null and this
        // line throws.
        status = (weibo4j.Status)this.getIntent().getExtras().getSerializable("status");
        
        // initListView must run before refreshData, which uses the footer holder and adapter that
        // initListView sets up.
        initListView();
        listview = (PullToRefreshListView) findViewById(R.id.mainlst);
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
            	refreshData();
            }
        });
        listview.setOnLoadmoreListener(new PullToRefreshListView.OnLoadmoreListener() {
            public void onLoadmore() {
            	// Pull-up load-more starts a task only when none is running and the last batch was
            	// not empty. It passes the current page.
            	if((!isFetctData)&&hasMoreData){			//如果没有在获取数据
            		footerholder.progress.setVisibility(View.VISIBLE);
	        		new FetchDataTask().execute(page);
            	}
            }
        });
        
        this.initTitileBar();
        
        imageLevel = Integer.parseInt(StaticInfo.sp.getString("download_image_size", "0"));
		if(imageLevel>1){
			imageLevel=1;
		}
        
        // Any value above 0 makes the fetch download avatars that are not cached yet. A value of 0
        // uses cached avatars only.
        potraitLevel = Integer.parseInt(StaticInfo.sp.getString("download_potrait_size", "0"));
        
        this.refreshData();
    }
    
    
	protected void initTitileBar() {
		super.initTitileBar(this.getString(R.string.main_comment),true);
		
		ImageButton btnPost =(ImageButton)this.findViewById(R.id.title_bar_right_button);
	    btnPost.setImageDrawable(this.getResources().getDrawable(R.drawable.title_bar_right_comment));
	    btnPost.setVisibility(View.VISIBLE);
	    btnPost.setOnClickListener
	    (new View.OnClickListener() {
	         public void onClick(View v) {
 		        // Opens the comment composer through an action string and passes this status, so
 		        // the new comment attaches to it.
 		        Intent intent = new Intent("mowb.action.CommentActivity");
 		        Bundle bundle = new Bundle();
 		        
 		        bundle.putSerializable("status", status);
 		        bundle.putBoolean("readonly", false);
 		        
 		        intent.putExtras(bundle);
 		        startActivity(intent);
 		     }
	    });
	}
	
    private void initListView() {
    	ListView list = (ListView) findViewById(R.id.mainlst);
    	// The footer is inflated once and its views are cached in a holder on its tag, so a later
    	// call reuses them instead of inflating again.
    	if(footerView==null){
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
    	
    	footerholder = (FooterViewHolder)footerView.getTag();
    	footerholder.message_list_loadmore .setText(this.getString(R.string.more));
    	footerholder.progress.setVisibility(View.INVISIBLE);
    	
    	// Tapping the footer text always shows the spinner but starts a fetch only when none is
    	// running. Unlike pull-up load-more, it does not check hasMoreData.
    	footerholder.message_list_loadmore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				footerholder.progress.setVisibility(View.VISIBLE);
				
				if(!isFetctData){
					new FetchDataTask ().execute(page);
				}
			}
    	});
    	
        // The footer is added before setAdapter and cannot be selected.
        list.addFooterView(footerView, null, false);
        
        adapter = new ListItemAdaptor (this,R.layout.home_list_itemview, R.id.ItemId, dataModel);
        list.setAdapter(adapter);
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
	 * While a fetch runs it only puts the pulled header back. Otherwise it resets paging, clears
	 * comments and images, and fetches the first page.
	 */
	private void refreshData(){
		if(!isFetctData){
			page=-1;
    		last_id=-1;
			hasMoreData = true;
			
			dataModel.clear();
			imageModel.clear();
			footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			new FetchDataTask ().execute(page);
			// Puts the header in its refreshing state while the first page loads.
			listview.prepareForRefresh();
		}else{
			listview.onRefreshCompleteFail();
		}
	}
	
	/**
	 * Each task holds three lists: tempDataModel for the fetched batch, tempUrls for avatars to
	 * download, and cacheImageUrls for avatars already on disk.
	 */
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer>{
    	private List<Comment> tempDataModel = new ArrayList<Comment>();
    	private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
    	private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();
    	
		public FetchDataTask (){
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// Runs on the UI thread once the batch is fetched, before avatars download. A
			// non-empty batch updates since_id and last_id and raises page, while an empty batch
			// marks the end of the data.
			if(tempDataModel.size()>0){
				if(tempDataModel.size()>0){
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
		 * Example: a batch with ids 500 down to 481, starting from since_id and last_id at -1,
		 * leaves since_id at 500 and last_id at 481. The next fetch then requests Paging(481,
		 * page).
		 */
		private void setMaxId() {
			for (Comment it : tempDataModel) {
				if (since_id < it.getId()) {
					since_id = it.getId();
				}
				if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
					if(last_id<0 || last_id > it.getCreatedAt().getTime() / 1000){
						last_id = it.getCreatedAt().getTime() / 1000;
					}
				}else{
					if(last_id<0 || last_id > it.getId() ){
						last_id = it.getId() ;
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 0 means the request or an avatar download failed.
			if(result!=0){
	    		// Only avatars whose bitmap is non-null are kept and written to the cache dir.
	    		// Rows without one keep the default portrait.
	    		for(WeiboImage weiboImage:this.tempUrls){
	    			if(weiboImage.bitmap!=null){
	    				imageModel.put(weiboImage.url, weiboImage);
	    				MyCacheManager.saveCacheFile(CommentWeiboActivity.this.cacheDir, weiboImage);
	    			}
	    		}
	    		
	    		// Avatars found in the cache are read from disk here, on the UI thread.
	    		for(WeiboImage weiboImage:this.cacheImageUrls){
	    			final WeiboImage img = MyCacheManager.loadCacheFile(CommentWeiboActivity.this.cacheDir, weiboImage);
	    			imageModel.put(weiboImage.url, img);
	    		}
	    		
	    		adapter.notifyDataSetChanged();
	    		
	    		listview.setLastUpdated(String.format(CommentWeiboActivity.this.getString(R.string.update_time),
	    				DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
			
		    	footerholder.message_list_updatetime.setText(String.format(CommentWeiboActivity.this.getString(R.string.update_time), 
		    			DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
		    	
    			// page is 0 after a first non-empty batch, or -1 after an empty one, so only the
    			// initial load closes the pull header. Load-more leaves the header alone.
    			if(page<=0){
	    			listview.onRefreshComplete();
    			}
	    	}else{
	    		hasMoreData = false;
	    		listview.onRefreshCompleteFail();
	    	}
			
	    	// The spinner is hidden whatever the result. Clearing isFetctData lets the next
	    	// refresh or load-more start.
	    	footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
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
				
				weibo4j.Weibo weibo = StaticInfo.weibo;
				
				List<weibo4j.Comment> commentList;
				// With no cursor yet, only the page is sent. After the first batch, last_id is
				// passed along with the page.
				if(last_id<0){
					commentList = weibo.getComments(status.getId()+"", new Paging(page));
				}else{
					commentList = weibo.getComments(status.getId()+"", new Paging(last_id, page));
				}
				
				for(Comment s:commentList){
					tempDataModel.add(s);
				}
				// Hands the batch to onProgressUpdate so rows appear before avatars finish. The
				// value 50 is not read there.
				publishProgress(50);
				
				//获得图片网址,从网上获取图片,并在adapter里指定图片
				for(Comment s:commentList){
					// With potraitLevel above 0, each avatar URL goes to addImgeUrl with both
					// lists. Otherwise only the cache list is offered.
					if(potraitLevel > 0)
						BitmapUtil.addImgeUrl(s.getUser().getProfileImageURL(),CommentWeiboActivity.this.cacheDir, this.tempUrls, this.cacheImageUrls);
					else
						BitmapUtil.addImgeUrlFromCache(s.getUser().getProfileImageURL(),CommentWeiboActivity.this.cacheDir, this.cacheImageUrls);
				}
				try {
					if(tempUrls!=null){
						// Downloads run one after another. One IOException skips the rest and
						// yields 0, but the rows already added by onProgressUpdate stay.
						for(int i=0;i<tempUrls.size();i++){
							Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 0;
				}
				
			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
    }
	
    /**
     * List Adaptor for List Panel.
     */
    public class ListItemAdaptor extends ArrayAdapter<Comment> {
        private LayoutInflater mInflater = null;
        private Context mcContext = null;
        
        public ListItemAdaptor(Context context, int layout_res_id, int textview_id, List<Comment> lstItems) {
            super(context, layout_res_id, textview_id, lstItems);
            mcContext = context;
            mInflater = LayoutInflater.from(mcContext);
        }

        /**
         * Rows are recycled. A new view gets a ViewHolder on its tag and has its retweet block
         * hidden once, while a reused view takes its holder back from the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = null;
        	ViewHolder holder=null;
        	if(convertView==null){
        		view = mInflater.inflate(R.layout.home_list_itemview, null);
        		
                holder = new ViewHolder();
                holder.id = (TextView) view.findViewById(R.id.ItemId);
                holder.uname = (TextView) view.findViewById(R.id.ItemUname);
                holder.uicon = (ImageView) view.findViewById(R.id.ItemUicon);
                holder.createdDate = (TextView) view.findViewById(R.id.ItemCreatedDate);
                holder.text = (TextView) view.findViewById(R.id.ItemText);
                
                view.findViewById(R.id.ItemReteet).setVisibility(View.GONE);
                
            	view.setTag(holder);
        	}else{
        		view = convertView;
        		holder = (ViewHolder)convertView.getTag();
        	}
        	
        	// Odd positions get the alternate background, so row 0 is normal and row 1 is
        	// alternate.
        	if(position %2 == 1) {
				view.setBackgroundColor(CommentWeiboActivity.this.getResources().getColor(R.color.list_bg_alternate));
			} else {
				view.setBackgroundColor(CommentWeiboActivity.this.getResources().getColor(R.color.list_bg_normal));
			}
        	
    		holder.id.setText(String.valueOf(dataModel.get(position).getId()));
            holder.uname.setText(dataModel.get(position).getUser().getScreenName());
            holder.createdDate.setText(DateFormat.format("MM-dd kk:mm", dataModel.get(position).getCreatedAt()));
            
            // The avatar comes from imageModel, keyed by the author's profile image URL. A missing
            // entry shows the default portrait.
            if(imageModel.get(dataModel.get(position).getUser().getProfileImageURL())!=null){
            	holder.uicon.setImageBitmap(imageModel.get(dataModel.get(position).getUser().getProfileImageURL()).bitmap);
            }else{
            	holder.uicon.setImageDrawable(CommentWeiboActivity.this.getResources().getDrawable(R.drawable.portrait));
            }
            
            holder.text.setText(dataModel.get(position).getText());
            
        	return view;
        }
    }
    
    public class ViewHolder {
        TextView id ,uname,createdDate,text;
        ImageView uicon;
    }
    
    /**
     * Views of the list footer, created once in initListView and kept on the footer's tag.
     */
    class FooterViewHolder{
    	public TextView message_list_updatetime;
    	public TextView message_list_loadmore;
    	public ProgressBar progress;
    }
}
