/*
 * Runs an item search screen. It takes a keyword from the launching intent or the edit box and
 * queries ItemDomainApi one page of 20 at a time, using the sort order and the filters held in
 * filterMap. refreshData resets paging and starts a MyFetchDataTask. That task fetches a page and
 * its thumbnails in the background, appends the items through onProgressUpdate on the UI thread,
 * and then stores the images in imageModel and the disk cache in onPostExecute. Sort buttons
 * change order, and the category, filter and area pickers return through onActivityResult, which
 * edits filterMap and fetches again. Tapping a row loads the full item with FatchItemTask and
 * opens the detail screen.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weibo4j.WeiboImage;

public class TBKeywordSearchActivity extends TitleActivity {
	private Context mContext;
	private EditText mEditText;
	/**
	 * Items of every page loaded so far, in display order. The adapter wraps this list directly,
	 * so change it only on the UI thread and follow each change with notifyDataSetChanged.
	 */
	protected List<Item> dataModel = new ArrayList<Item>(); 
	// 因为可能会先显示文字，再显示图像
	// 为了一个可能使一个字符串和一个图像并发显示，将它们放在一个weibo对象中
	protected Map<String,WeiboImage> imageModel=new HashMap<String,WeiboImage>();
	/**
	 * Categories from the latest page. The category button joins their ids to build the picker
	 * request, or fetches again while the list is empty.
	 */
	protected List<ItemCategory> categoryModel = new ArrayList<ItemCategory>(); 
	protected ListItemAdaptor adapter = null; 
    
	protected FooterViewHolder footerholder=null;
	/**
	 * Next page number to request. It starts at 1, is reset by refreshData, and is raised by one
	 * in onProgressUpdate after each page arrives.
	 */
	protected int page =1;
	/**
	 * Result count from the last response, reset to 0 when a new search starts.
	 */
	protected int total = 0;
	protected View footerView=null;
	/**
	 * True while a fetch task is between onPreExecute and onPostExecute. refreshData and the
	 * footer click check it so that only one fetch runs.
	 */
	protected boolean isFetctData =false;
	/**
	 * Folder for cached thumbnails, copied from StaticInfo.cacheDir in onCreate.
	 */
	protected String cacheDir ; 
	private String keyword;  
	/**
	 * Sort expression sent as orderBy. The default puts the newest listings first, and each sort
	 * button replaces it.
	 */
	private String order = "list_time:desc";
	/**
	 * City name matched from the saved address against the tb_areas array, or null when nothing
	 * matches.
	 */
	private String area;
	/**
	 * Search filters copied into every request. The keys are locationCity, cid, isMall, postFree,
	 * startPrice and endPrice.
	 */
	Map<String,String> filterMap = new HashMap<String,String>();
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlist);  
        initTitileBar(getString(R.string.tb_search),true);
        cacheDir = StaticInfo.cacheDir;
        // The "keyword" extra is optional. When it is present, it fills the edit box and a search
        // starts at the end of onCreate.
        Bundle bundle = this.getIntent().getExtras(); 
        if(bundle != null)
        {
        	keyword =bundle.getString("keyword"); 
        }
        filterMap.clear();
        mContext = this;
        
        mEditText = (EditText)findViewById(R.id.searchedit);
        if(bundle !=null){
        	mEditText.setText(keyword);
        }else{
        	mEditText.setText("");
        }
		 // 查询的点击事件
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData(); 
			}
		});     
        // The list must be set up before any refreshData call, because refreshData uses
        // footerholder and adapter.
        this.initListView(); 
    	addClickListeners();
    	order = "list_time:desc";
    	// initArea seeds the locationCity filter before the first search, so that search is
    	// already limited to the matched city.
    	initArea();
    	if(!TextUtils.isEmpty(keyword)) {
			refreshData();
		} 

    }
    
    /**
     * Reads the "address" preference and splits it on commas. Only when there are exactly two
     * parts does it match the second part, then the first, against tb_areas. The area label is
     * updated when a match is found, but the locationCity key is put even when area is null.
     */
    private void initArea(){
    	String [] areaArr = getResources().getStringArray(R.array.tb_areas);
    	SharedPreferences sharedPreferences = this.getSharedPreferences("mowb", Context.MODE_PRIVATE);
    	String address = sharedPreferences.getString("address","北京,北京");
    	String [] arr = address.split(",");
    	if(arr !=null && arr.length==2){
    		area = inArray(arr[1],areaArr);
    		if(area ==null){
    			area = inArray(arr[0],areaArr);
    		}
    	}
    	if(area !=null){
    		((TextView)findViewById(R.id.area)).setText(area);
    	}
    	filterMap.put("locationCity",area);
    }
    
    /**
     * Returns the first entry of arr that occurs inside str, or null, so the order of arr breaks
     * ties. For example, str "ABC" with arr {"B","AB"} gives "B" because "B" is checked first.
     */
    private String  inArray(String str ,String[] arr ){
    	String result = null;
    	for(int i=0;i<arr.length;i++){
    		if(str.contains(arr[i])){
    			result = arr[i];
    			break;
    		}
    	}
    	return result;
    }
     
    /**
     * Each sort button sets order and then calls refreshData, so the results start again at page 1
     * under the new order.
     */
    private void addClickListeners() {
		findViewById(R.id.populate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "delist_time:desc";
				refreshData();
			}
		});
		findViewById(R.id.credit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "seller_credit:desc";
				refreshData();
			}
		});

		findViewById(R.id.price).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "price:asc";
				refreshData();
			}
		});
		findViewById(R.id.seller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "volume:desc";
				refreshData();
			}
		}); 

		findViewById(R.id.category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// With no categories loaded yet, there is nothing to offer the picker, so this
				// fetches instead of opening it.
				if(categoryModel.size()==0){
					refreshData();
				}else{
					Intent intent2 = new Intent("mowb.action.TBCategoryActivity");
					Bundle bundle =new Bundle(); 
					// Joins the category ids with commas. For example, ids 3 and 7 give "3,7".
					StringBuffer sb = new StringBuffer();
					for(ItemCategory item : categoryModel){
						if(sb.length()>0){
							sb.append(",");
						}
						sb.append(item.getCategoryId());
					}
					bundle.putString("category", sb.toString()); 
					bundle.putString("cid", "0");
					bundle.putBoolean("retlocation", true);
					intent2.putExtras(bundle);
					// Request codes 1, 3 and 2 (category, filter and area) are the cases handled
					// in onActivityResult.
					startActivityForResult(intent2, 1);
				}
				
			}
		});

		findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				Intent intent3 = new Intent("mowb.action.TBSearchFilterActivity");
				startActivityForResult(intent3, 3); 
				
			}
		});
		findViewById(R.id.area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				Intent intent4 = new Intent("mowb.action.TBAreaFilterActivity");
				startActivityForResult(intent4, 2); 
				
			}
		});
		
		 
	} 
    
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave the filters and list unchanged.
		if(resultCode ==RESULT_OK){
			Bundle bundle = data.getExtras(); 
			switch (requestCode) {
			case 1:
				if(bundle !=null){
					// The picker returns the cid as a String; without one the cid filter is removed.
					if(bundle.getString("cid") !=null){
						filterMap.put("cid",bundle.getString("cid"));
					}else{
						filterMap.remove("cid");
					} 
					refreshData();
				}
				break;
			case 2:
				if(bundle !=null){
					if(bundle.getString("locationCity") !=null){
						filterMap.put("locationCity", bundle.getString("locationCity"));
						((TextView)findViewById(R.id.area)).setText(bundle.getString("locationCity"));
					}else{
						filterMap.remove("locationCity");
						((TextView)findViewById(R.id.area)).setText(getString(R.string.tb_area));
					}
					refreshData();
					
				}
				break;
			case 3:
				if(bundle !=null){
					// A false or missing flag removes the key, while true stores the string
					// "true".
					if(bundle.getBoolean("isMall", false)==false){
						if(filterMap.get("isMall") !=null){
							filterMap.remove("isMall");
						}
					}else{
						filterMap.put("isMall",String.valueOf(bundle.getBoolean("isMall", false)));
					}
					
					if(bundle.getBoolean("postFree", false)==false){
						if(filterMap.get("postFree") !=null){
							filterMap.remove("postFree");
						}
					}else{
						filterMap.put("postFree",String.valueOf(bundle.getBoolean("postFree", false)));
					}
					// A price of 0 or less means no bound. For example, startPrice 0 drops the key
					// and startPrice 50 stores "50".
					if(bundle.getInt("startPrice", 0) <=0){
						if(filterMap.get("startPrice") !=null){
							filterMap.remove("startPrice");
						}
					}else{
						filterMap.put("startPrice",String.valueOf(bundle.getInt("startPrice", 0)));
					}
					
					if(bundle.getInt("endPrice", 0)<=0){
						if(filterMap.get("endPrice") !=null){
							filterMap.remove("endPrice");
						}
					}else{
						filterMap.put("endPrice",String.valueOf(bundle.getInt("endPrice", 0)));
					}
					refreshData();					
				}
				
				break;

			default:
				break;
			}
		}
	}
    
	/**
	 * The footer is inflated only once and keeps its FooterViewHolder in its tag, so later calls
	 * reuse the same views.
	 */
	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		if (footerView == null) {
			LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
			footerView = mInflater.inflate(
					R.layout.home_list_itemview_footer, null);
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
		footerholder.message_list_loadmore.setText(getString
				(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.footer_list).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The spinner is shown even when a fetch is already running. In that case
						// no new task starts and the running one hides the spinner when it ends.
						footerholder.progress.setVisibility(View.VISIBLE);
						if(isFetctData == false){
							// Loads the next page using the current keyword, page and filters, and
							// appends it to the list instead of clearing it.
							getFetchDataTask().execute(
									keyword);
						}
					}
				});
		
		// The footer is added before setAdapter and marked unselectable, so taps on it reach only
		// its own click listener.
		list.addFooterView(footerView, null, false);  
		adapter = new ListItemAdaptor(mContext,R.layout.search_itemview,R.id.ItemId,dataModel);
		
		list.setAdapter(adapter); 
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                if(position < 0 ||position>dataModel.size()) return;
     			// Rows map one to one onto dataModel, so the position is used as an index to get
     			// the item's numIid.
     			new FatchItemTask().execute(dataModel.get(position).getNumIid());
			}
		}); 
	}
	
	/**
	 * Starts a new search from the edit box text. It does nothing while a fetch runs and shows a
	 * tip when the text is empty.
	 */
	private void refreshData() { 
		if(isFetctData) return;
		keyword= mEditText.getText().toString();
		if(TextUtils.isEmpty(keyword)) {
			Toast.makeText(mContext, R.string.input_tip, Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Resetting page, total and the item list before fetching means the new results
			// replace the old ones instead of being appended.
			page = 1;
			total = 0;
			dataModel.clear();
			footerholder.message_list_updatetime.setText("");
			adapter.notifyDataSetChanged();
			footerholder.progress.setVisibility(android.view.View.VISIBLE);
			getFetchDataTask().execute(keyword);
		}
		
	}
	
	/**
	 * Returns a new task on every call, because an AsyncTask instance can be executed only once.
	 */
	protected AsyncTask getFetchDataTask(){
		return new MyFetchDataTask();
		
	}
	
	/**
	 * Loads the full item for a numIid in the background. An ApiException leaves the result null,
	 * which shows an error toast instead of opening the detail screen.
	 */
	class FatchItemTask extends AsyncTask<Long,Void,Item>{

		@Override
		protected Item doInBackground(Long... params) {
			Item item= null;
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
			if(result !=null){
					Intent intent = new Intent("mowb.action.TBGoodsDetailActivity");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("item", result);
					intent.putExtras(mBundle);
					TBKeywordSearchActivity.this.startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext() , R.string.error_good_detail, Toast.LENGTH_SHORT).show();
			} 
		}
		
		
	}
	
 
	  // 获取数据并显示
		protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {
			/**
			 * The search page (A) and the total result count (B). It is written in the background
			 * and read in onProgressUpdate.
			 */
			protected TwoTuples<ItemSearch, Long> tuples =null; 
			/**
			 * Thumbnails still to download, while cacheImageUrls lists those already on disk.
			 * BitmapUtil.addImgeUrl sorts each URL into one of the two lists.
			 */
			protected List<WeiboImage> tempUrls=new ArrayList<WeiboImage>();
			protected List<WeiboImage> cacheImageUrls=new ArrayList<WeiboImage>();  

			public FetchDataTask() {}

			@Override
			protected void onProgressUpdate(Integer... values) { 
				super.onProgressUpdate(values); 
				if(tuples !=null && tuples.getA() !=null){
					dataModel.addAll(tuples.getA().getItems()); 
					// Each page carries the categories of the whole result, so they replace the last ones.
					categoryModel.clear();
					categoryModel.addAll(tuples.getA().getItemCategories());
					// The page number advances only when a page arrived, so a failed request is
					// retried at the same page.
					page = page+1;
					total = tuples.getB().intValue();
					adapter.notifyDataSetChanged(); 
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// A result of 0 means the fetch failed. Item text already added by
				// onProgressUpdate stays, but no images or update time are set.
				if(result!=0){
					// Downloaded bitmaps are keyed by URL for the adapter and written to the
					// cache. Entries whose download gave no bitmap are skipped.
					for (Iterator<WeiboImage> iterator = tempUrls.iterator(); iterator
							.hasNext();) {
						WeiboImage weiboImage = iterator.next();
						if(weiboImage.bitmap != null){
							imageModel.put(weiboImage.url,weiboImage);
							MyCacheManager.saveCacheFile(cacheDir, weiboImage);
						}
					}
					for (Iterator<WeiboImage> iterator = cacheImageUrls.iterator(); iterator
							.hasNext();) {
						WeiboImage weiboImage = iterator.next();
						// Cached thumbnails are read from disk here, on the UI thread, and keyed
						// by the same URL.
						WeiboImage img = MyCacheManager.loadCacheFile(cacheDir, weiboImage);
						imageModel.put(weiboImage.url,img);
					}
					adapter.notifyDataSetChanged();
					footerholder.message_list_updatetime.setText(
							String.format(getString(
									R.string.update_time), 
							  DateFormat.format("MM-dd kk:mm:ss",Calendar.getInstance().getTime())
							)
					 ); 
				}
				// The spinner is hidden and the flag cleared whatever the result, so a failed
				// fetch does not block later ones.
				footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
				isFetctData = false;
			}

			@Override
			protected void onPreExecute() {
				// Only one fetch runs at a time. The flag is checked and set here on the UI thread,
				// where refreshData and the footer click read it, and cleared in onPostExecute; a
				// second task is cancelled before it runs and leaves the running one's state alone.
				if(isFetctData){
					cancel(false);
				}else{
					isFetctData = true;
				}
			}

			@Override
			protected Integer doInBackground(Object... params) {
				// Delegates to getData, which subclasses override. The base version returns 1
				// without fetching.
				return getData(params);
			}

			protected Integer getData(Object... params){
				return 1;
			}

		}
		
		protected class MyFetchDataTask extends FetchDataTask {
			
			protected Integer getData(Object... params){
				try { 
					// The filters are copied into a new map, so the paging and sort keys added
					// below never end up in filterMap.
					Map<String,String> parameter =new HashMap<String,String>();  
					parameter.putAll(filterMap);
					// Sends the current page. It is advanced only later, in onProgressUpdate.
					parameter.put("pageNo",""+page);
					parameter.put("pageSize","20");
					parameter.put("orderBy", order); 
					tuples = ItemDomainApi.searchItems(null, (String)params[0], null, null,null, null, parameter);
					// Hands the page to the UI thread before the thumbnails load.
					publishProgress(50);
					if(tuples !=null && tuples.getA() !=null){
						// for 图像 
						Item item;	
						for(int i=0;i<tuples.getA().getItems().size();i++){
							item = tuples.getA().getItems().get(i);
							// The thumbnail URL is the picture URL plus TBUtil.getSumSuffix().
							// getView builds the same string to look up imageModel.
							BitmapUtil.addImgeUrl(item.getPicUrl()+TBUtil.getSumSuffix(),cacheDir, tempUrls, cacheImageUrls); 
						} 
					}
 
					try {
						if(tempUrls != null){
							for(int i=0;i<tempUrls.size();i++){
								Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
								tempUrls.get(i).bitmap =bitmap;
							}
						}
						Log.d("picture thread", "Loading User Icon finished");
					} catch (IOException e) {
						Log.d("picture thread", e.getStackTrace().toString());
						// An IOException while downloading returns 0. The items are already shown,
						// but onPostExecute then skips images and the update time.
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				return 1;
			}
			
		}

		/**
		 * Holds the footer's views in its tag, so they are looked up only once.
		 */
		class FooterViewHolder {
			public TextView message_list_loadmore;
			public ProgressBar progress;
			public TextView message_list_updatetime;
		}

		/**
		 * Binds each Item in dataModel to a row in the search_itemview layout, reusing recycled
		 * views through a ViewHolder in the row's tag.
		 */
		public class ListItemAdaptor extends ArrayAdapter<Item> {
			private LayoutInflater mInflater = null;
			private Context mcContext = null;

			public ListItemAdaptor(Context context, int layout_res_id,
					int textview_id, List<Item> lstItems) {
				super(context, layout_res_id, textview_id, lstItems);
				mcContext = context;
				mInflater = LayoutInflater.from(mcContext);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.search_itemview,
							null);
					holder = new ViewHolder();
					holder.id = (TextView) convertView
							.findViewById(R.id.ItemId);
					holder.uicon = (ImageView) convertView
							.findViewById(R.id.goodsimage);
					holder.uname = (TextView) convertView
							.findViewById(R.id.title);
					holder.volume = (TextView) convertView
							.findViewById(R.id.selled_num);
					holder.score = (ImageView) convertView
							.findViewById(R.id.credit_img);
					holder.price = (TextView) convertView
							.findViewById(R.id.price_value);
					holder.location = (TextView) convertView
							.findViewById(R.id.area);
					holder.utype = (ImageView) convertView
							.findViewById(R.id.usertype);

					convertView.setTag(holder);
				} else
					holder = (ViewHolder) convertView.getTag();
				
				// Odd positions use the alternate background, which gives striped rows.
				if (position % 2 == 1) {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.list_bg_alternate));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.list_bg_normal));
				}
				 
				holder.id.setText(String.valueOf(dataModel.get(position)
						.getNumIid())); 
				holder.uname.setText(Html.fromHtml(dataModel.get(position)
						.getTitle()));
				holder.volume.setText(String.valueOf(dataModel.get(position)
						.getVolume()));
				holder.price.setText(dataModel.get(position)
						.getPrice());
				// TBUtil.getScore maps the item's integer score to a drawable resource id.
				holder.score.setImageDrawable(getResources().getDrawable(
						TBUtil.getScore(dataModel.get(position).getScore().intValue()))
						);
				
				// The city is set only when the item has a location.
				if (dataModel.get(position).getLocation() !=null) { 
					holder.location.setText(dataModel.get(position)
							.getLocation().getCity() );
				}
				
				// Shows the thumbnail once imageModel has it under the suffixed URL. Otherwise it
				// shows the placeholder portrait.
				if (imageModel.get(dataModel.get(position).getPicUrl()+TBUtil.getSumSuffix()) != null) {
					holder.uicon.setImageBitmap(imageModel.get(
							dataModel.get(position).getPicUrl()+TBUtil.getSumSuffix()
							).bitmap);
				} else {
					holder.uicon.setImageDrawable(getResources().getDrawable(
							R.drawable.portrait));
				}
				 
				return convertView;
			}

		}

		/**
		 * Row views found once per inflated row and kept in the row's tag.
		 */
		public class ViewHolder {
			TextView id;
			ImageView uicon;
			TextView uname;
			TextView volume;
			TextView price;
			TextView location;
			ImageView score;
			ImageView utype;
		}
		

}
