/*
 * Searches items by a category id taken from the intent or typed in, and lists the results a page
 * at a time with thumbnails. refreshData resets paging and starts MyFetchDataTask, and the footer
 * starts the same task for the next page. The task builds the query from filterMap, order and
 * page, then publishes the page so onProgressUpdate appends it on the UI thread. It then downloads
 * or loads thumbnails, which onPostExecute puts in imageModel before redrawing. Sort buttons
 * change order, the category, filter and area screens return values that onActivityResult merges
 * into filterMap before searching again, and a row click fetches the full item for its detail
 * screen.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.api.core.ItemDomainApi;
import com.torsavio.api.domain.TwoTuples;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;
import com.fenrario.mowb.util.TBUtil;
import com.taobao.api.ApiException;
import com.taobao.api.domain.Item;
import com.taobao.api.domain.ItemCategory;
import com.taobao.api.domain.ItemSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.WeiboImage;

public class TBCategorySearchActivity extends TitleActivity {

	/**
	 * Category id sent to the search as text; refreshData copies it from mEditText, so a locked
	 * edit text keeps the intent's value.
	 */
	private String keyword;
	private Context mContext;
	/**
	 * The same list handed to ListItemAdaptor, so changes show after notifyDataSetChanged.
	 */
	protected List<Item> dataModel = new ArrayList<Item>();
	/**
	 * Thumbnails keyed by picture URL plus TBUtil.getSumSuffix(), the same key getView looks up.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	/**
	 * Categories of the last page received; the category button uses them to choose between
	 * searching and opening the picker.
	 */
	protected List<ItemCategory> categoryModel = new ArrayList<ItemCategory>();
	private EditText mEditText;
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;
	
	/**
	 * Next page to request: 1 after a refresh, and raised by one for each page received.
	 */
	protected int page = 1;
	protected int total = 0;
	protected View footerView = null;
	protected boolean isFetctData = false;
	/**
	 * Sent as orderBy in the form field:direction; each sort button replaces it and searches
	 * again.
	 */
	private String order = "list_time:desc";
	
	protected String cacheDir;
	/**
	 * Extra search parameters from the picker screens, copied into every request.
	 */
	Map<String,String>	filterMap = new HashMap<String,String>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		
		initTitileBar(getString(R.string.tb_search), true);
		cacheDir = StaticInfo.cacheDir;
		Bundle mExtras = getIntent().getExtras(); 
		if (mExtras != null) {
			// When extras are present, this cid is searched at once and the edit text is locked.
			keyword = mExtras.getString("cid");
		}
		filterMap.clear();
		mContext = this;
    	mEditText = (EditText)findViewById(R.id.searchedit);	
    	if(mExtras!=null){
    		mEditText.setText(keyword);
    		mEditText.setEnabled(false);
    		mEditText.setFocusable(false);
    	}
		findViewById(R.id.btnSearch).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						refreshData();
					}		
				});
		
		initListView();
		addClickListeners();
		order = "list_time:desc";
		if(!TextUtils.isEmpty(keyword)){
			refreshData();
		}
		
	}

	
	private void addClickListeners() {
		findViewById(R.id.populate).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						order = "delist_time:desc";
						refreshData();
					}
				});
		findViewById(R.id.credit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						order = "seller_credit:desc";
						refreshData();
					}
				});
		findViewById(R.id.price).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						order = "price:asc";
						refreshData();
					}
				});
		findViewById(R.id.seller).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						order = "volume:desc";
						refreshData();
					}
				});		
		findViewById(R.id.category).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// With no categories yet, a tap runs the search instead of opening the
						// picker.
						if(categoryModel.size()==0){
							refreshData();
						}else{
							Intent mIntent = new Intent("mowb.action.TBCategoryActivity");
							Bundle mbundle = new Bundle();
							// Joins the category ids with commas, e.g. ids 12 and 34 give "12,34".
							StringBuffer buff = new StringBuffer();
							for (ItemCategory item : categoryModel) {	
								if (buff.length() > 0) {
									buff.append(",");
								}
								buff.append(item.getCategoryId());
							}
							mbundle.putString("category", buff.toString());
							mbundle.putString("cid", "0");
							// retlocation makes the category screen return the picked leaf's cid
							// here under request code 1 instead of opening its own search.
							mbundle.putBoolean("retlocation", true);
							mIntent.putExtras(mbundle);
							startActivityForResult(mIntent,1);
						}
							
					}
				});						
		findViewById(R.id.filter).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent mIntent = new Intent("mowb.action.TBSearchFilterActivity");
						startActivityForResult(mIntent,3);
					}
				});				
		findViewById(R.id.area).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent mIntent = new Intent("mowb.action.TBAreaFilterActivity");
						startActivityForResult(mIntent,2);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 2 and 3 match the category, area and filter screens launched above; any
		// other result code changes nothing.
		if(resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
			switch (requestCode) {
				case 1:
					if(extras!=null){
						// The picker returns the cid as a String; a missing cid removes the filter.
						if(extras.getString("cid")!=null){
							filterMap.put("cid", extras.getString("cid"));
						}else{
							filterMap.remove("cid");
						}
						refreshData();
					}
					break;
				case 2:	
					if(extras!=null){
						if(extras.getString("locationCity")!=null){
							filterMap.put("locationCity", extras.getString("locationCity"));
						}else{
							filterMap.remove("locationCity");
						}	
						refreshData();
					}
					break;
				case 3:
					if(extras!=null){
						// Flags are stored only when true, as the string "true"; a false flag
						// removes any earlier entry.
						if(extras.getBoolean("isMall",false)){
							filterMap.put("isMall", String.valueOf(extras.getBoolean("isMall",false)));
						}else{
							if(filterMap.get("isMall")!=null){
								filterMap.remove("isMall");
							}						
						}
						if(extras.getBoolean("postFree",false)){
							filterMap.put("postFree", String.valueOf(extras.getBoolean("postFree",false)));
						}else{
							if(filterMap.get("postFree")!=null){
								filterMap.remove("postFree");
							}
						}
						// Prices count only above 0: a startPrice of 50 stores "50", while 0 drops
						// the bound.
						if(extras.getInt("startPrice",0)>0){
							filterMap.put("startPrice", String.valueOf(extras.getInt("startPrice",0)));
						}else{
							if(filterMap.get("startPrice")!=null){
								filterMap.remove("startPrice");
							}
						}		
						
						if(extras.getInt("endPrice",0)>0){
							filterMap.put("endPrice", String.valueOf(extras.getInt("endPrice",0)));
						}else{
							if(filterMap.get("endPrice")!=null){
								filterMap.remove("endPrice");
							}
						}
						refreshData();
					}
					break;
			}
		}
	}
	private void initListView() {
	    ListView list = (ListView)findViewById(R.id.mainlst);      
		// The footer is built once and its holder kept in the tag, so a later call reuses it.
		if(footerView == null){
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			footerView = mInflater.inflate(R.layout.home_list_itemview_footer,null);
			footerView.setId(R.layout.home_list_itemview_footer);
			FooterViewHolder holder = new FooterViewHolder();
			holder.progress=(ProgressBar)footerView.findViewById(R.id.message_list_progress);
			holder.progress.setIndeterminate(true);
			holder.message_list_loadmore=(TextView)footerView.findViewById(R.id.message_list_loadmore);			
			holder.message_list_updatetime=(TextView)footerView.findViewById(R.id.message_list_updatetime);			
			footerView.setTag(holder);
		}
		footerholder = (FooterViewHolder)footerView.getTag();
		footerholder.message_list_loadmore.setText(getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		// Load more sends the current keyword with the already advanced page; the bar shows even
		// while a fetch runs, and that fetch hides it when it ends.
		footerView.findViewById(R.id.footer_list).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				footerholder.progress.setVisibility(View.VISIBLE);
			    if (!isFetctData) {
			    	getFetchDataTask().execute(keyword);	    	
			    }
			  }
			});
	    // Added as not selectable, so footer taps reach only its own click listener.
	    list.addFooterView(footerView, null, false);
	    
		adapter =new ListItemAdaptor(mContext, R.layout.home_list_itemview, R.id.ItemId,
				dataModel);
		list.setAdapter(adapter);		
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view,   
                    int position, long id) {     
            	if(position>=0&&position<=dataModel.size()){
            		// Loads the full item by its numIid before the detail screen opens.
            		new FatchItemTask().execute(dataModel.get(position).getNumIid());
            	}
            }      
        }); 
	}
	private void refreshData() {
		if (!isFetctData) {
			keyword = mEditText.getText().toString();
			if(TextUtils.isEmpty(keyword)){
				Toast.makeText(mContext, R.string.input_tip, Toast.LENGTH_SHORT).show();
			}else{
				// A new search starts again at page 1 with an empty list, so results of different
				// queries or orders never mix.
				page = 1;
				total = 0;
				dataModel.clear();
				footerholder.message_list_updatetime.setText("");
				adapter.notifyDataSetChanged();
				footerholder.progress.setVisibility(View.VISIBLE);
				// Passes the keyword text as the footer does; getData parses it as the category id
				// and takes a non-numeric word as a failed search.
				getFetchDataTask().execute(keyword);
			}
		}
	}    
	
	/**
	 * Fetches one item in the background and opens TBGoodsDetailActivity with it as a Serializable
	 * extra; a null item, which an ApiException also gives, shows an error toast.
	 */
	class FatchItemTask extends AsyncTask<Long,Void,Item>{
		@Override
		protected Item doInBackground(Long... params) {
			Item item = null;
			try {
				item = ItemDomainApi.getItem(params[0]);
			} catch (ApiException e) {
				e.printStackTrace();			
			}
			return item;
		}
		@Override
		protected void onPostExecute(Item result) {
			super.onPostExecute(result);
			if(result!=null){
				Intent mIntent = new Intent("mowb.action.TBGoodsDetailActivity");
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("item", result);			
				mIntent.putExtras(mBundle);
				startActivity(mIntent);	
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_good_detail, Toast.LENGTH_SHORT).show();
			}
		}	
	}
	/**
	 * A new MyFetchDataTask for every call, since an AsyncTask runs only once; being protected, a
	 * subclass can supply another task.
	 */
	protected AsyncTask getFetchDataTask(){
		return new MyFetchDataTask();
	}
	class FooterViewHolder{
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}

	/** adapter and holder */
	public class ViewHolder {
		TextView id;
		TextView price;
		TextView volume;
		ImageView uicon;
		TextView uname;
		
		ImageView score;
		TextView location;
		ImageView utype;
	}

	public class ListItemAdaptor extends ArrayAdapter<Item> {
		private LayoutInflater mInflater = null;

		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id, int textview_id, List<Item> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		@Override
		public View getView(int position, final View converView, final ViewGroup parent) {
			ViewHolder holder = null;
			View view = converView;
			if (view == null) {
				view = mInflater.inflate(R.layout.search_itemview, null);
				holder = new ViewHolder();
				holder.id=(TextView)view.findViewById(R.id.ItemId);
				holder.uicon = (ImageView)view.findViewById(R.id.goodsimage);
				holder.uname = (TextView)view.findViewById(R.id.title);
				holder.volume = (TextView)view.findViewById(R.id.selled_num);
				holder.score = (ImageView)view.findViewById(R.id.credit_img);
				holder.price= (TextView)view.findViewById(R.id.price_value);
				holder.location=(TextView)view.findViewById(R.id.area);
				holder.utype=(ImageView)view.findViewById(R.id.usertype);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Odd rows get the alternate background, e.g. position 3 alternate and position 4
			// normal; it is set every time because views are recycled.
			if(position%2==1){
				view.setBackgroundColor(getResources().getColor(R.color.list_bg_alternate));
		    }else{
		    	view.setBackgroundColor(getResources().getColor(R.color.list_bg_normal));
		    }
			holder.id.setText(String.valueOf(dataModel.get(position).getNumIid()));			
			holder.uname.setText(Html.fromHtml(dataModel.get(position).getTitle()));
			holder.volume.setText(String.valueOf(dataModel.get(position).getVolume()));
			holder.price.setText(dataModel.get(position).getPrice());
			// TBUtil.getScore maps the item's score to a drawable resource id.
			holder.score.setImageDrawable(getResources().getDrawable(TBUtil.getScore(dataModel.get(position).getScore().intValue())));
			if(dataModel.get(position).getLocation()!=null){
				holder.location.setText(dataModel.get(position).getLocation().getCity());
			}
			// Shows the thumbnail once onPostExecute has stored it, else the portrait placeholder.
			if (imageModel.get(dataModel.get(position).getPicUrl()+TBUtil.getSumSuffix()) != null) {
				holder.uicon.setImageBitmap(imageModel
						.get(dataModel.get(position).getPicUrl()+TBUtil.getSumSuffix()).bitmap);
			} else {
				holder.uicon.setImageDrawable(getResources().getDrawable(
								R.drawable.portrait));
			}

			return view;
		}

	}
	
	
	/**
	 * doInBackground delegates to getData, where 1 means success and 0 failure. getData fills
	 * tuples, which onProgressUpdate reads; tempUrls and cacheImageUrls list thumbnails that
	 * onPostExecute stores or loads.
	 */
	protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {
		protected TwoTuples<ItemSearch,Long> tuples = null;
		protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (tuples != null&&tuples.getA()!=null) {
				// Runs on the UI thread, so dataModel changes only on the thread where the adapter
				// reads it.
				dataModel.addAll(tuples.getA().getItems());

				// Each page carries the categories of the whole result, so they replace the last ones.
				categoryModel.clear();
				categoryModel.addAll(tuples.getA().getItemCategories());
				
				// Advanced only when a page arrived: after page 1, the next load-more asks for
				// pageNo 2.
				page++;
				total = tuples.getB().intValue();
				adapter.notifyDataSetChanged();
			}			
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A result of 0 means the fetch failed; images are then left as they
			// were, but the progress bar is hidden and the flag cleared either way.
			if (result != 0) {
				// Downloaded thumbnails go into imageModel and the file cache; any whose download
				// gave no bitmap are skipped.
				for (WeiboImage weiboImage : tempUrls) {
					if (weiboImage.bitmap != null) {
						imageModel.put(weiboImage.url, weiboImage);
						MyCacheManager.saveCacheFile(cacheDir, weiboImage);
					}
				}
				// Thumbnails already cached are read back from cacheDir.
				for (WeiboImage weiboImage : cacheImageUrls) {
						WeiboImage img=MyCacheManager.loadCacheFile(cacheDir, weiboImage);
						imageModel.put(weiboImage.url, img);
				}
				
				adapter.notifyDataSetChanged();
				footerholder.message_list_updatetime.setText(String.format(getString(R.string.update_time), 
						DateFormat.format("MM-dd kk:mm:ss",Calendar.getInstance().getTime())));
			}
			footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
			isFetctData = false;		
			
		}	
		
		@Override
		protected void onPreExecute() {
			// Checked and set on the UI thread, where refresh and load-more read it: a second task is
			// cancelled before it runs and leaves the running one's state alone.
			if(isFetctData){
				cancel(false);
			}else{
				isFetctData = true;
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getData(params);
		}
		
		/**
		 * The default succeeds with no data; MyFetchDataTask overrides it.
		 */
		protected Integer getData(Object... params){
			return 1;
		}
	}
	
	protected class MyFetchDataTask extends FetchDataTask {
		@Override
		protected Integer getData(Object... params){
			try {
				Map<String,String> parameter = new HashMap<String,String>();
				// Filters are copied into a fresh map, so the paging keys never end up in
				// filterMap.
				parameter.putAll(filterMap);
				parameter.put("pageNo", ""+page);
				// Twenty items per page: page 3 covers results 41 to 60.
				parameter.put("pageSize", "20");
				parameter.put("orderBy", order);
				
				// the category id arrives as the keyword text
				tuples = ItemDomainApi.searchItems(null, null, Long.valueOf(String.valueOf(params[0])), null, null, null, parameter);
				// Publishes the page before thumbnails download, so rows first appear with the
				// placeholder; onProgressUpdate ignores the value 50.
				publishProgress(50);
				if (tuples!=null&&tuples.getA() != null) {
					for (int i = 0; i < tuples.getA().getItems().size(); i++) {
						Item item = tuples.getA().getItems().get(i);
						// BitmapUtil.addImgeUrl puts each thumbnail URL into tempUrls or
						// cacheImageUrls, which are then downloaded and loaded from the cache
						// respectively.
						BitmapUtil.addImgeUrl(item.getPicUrl()+TBUtil.getSumSuffix(), cacheDir,
								tempUrls, cacheImageUrls);
					}
				}
				try {
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							// Downloads one by one on the worker thread; an IOException for any
							// image fails the whole page with 0, though its rows were already
							// published.
							Bitmap bitmap=BitmapUtil.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap=bitmap;
						}
					}
					Log.d("picture thread", "Loading User Icon finished");

				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					return 0;
				}		
				
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
	}


}
