/*
 * Shows a paged list of Taobaoke items found by keyword and/or category, with sort buttons, a
 * filter screen and an area screen. onCreate reads the optional cid and title extras, wires the
 * buttons and builds the list with a load-more footer. It seeds filterMap with cid and
 * locationCity, then calls refreshData. refreshData resets paging and starts MyFetchDataTask,
 * which merges filterMap with paging and sort parameters and calls
 * TaokeDomainApi.getTaobaokeItems. It publishes the page into dataModel on the UI thread, then
 * downloads thumbnails that imageModel later serves to the adapter. The shared isFetctData flag
 * stops a second fetch from starting while one runs.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.api.core.ItemDomainApi;
import com.torsavio.api.core.TaokeDomainApi;
import com.torsavio.api.domain.TwoTuples;
import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;
import com.fenrario.mowb.util.TBUtil;
import com.taobao.api.ApiException;
import com.taobao.api.domain.Item;
import com.taobao.api.domain.ItemCategory;
import com.taobao.api.domain.TaobaokeItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.WeiboImage;

public class TKCategorySearchActivity extends TitleActivity {
	/**
	 * Items of every page loaded so far, backing the adapter; refreshData clears it and
	 * onProgressUpdate appends each new page.
	 */
	protected List<TaobaokeItem> dataModel = new ArrayList<TaobaokeItem>();
	/**
	 * Thumbnails keyed by picUrl plus TBUtil.getSumSuffix(), the same key getView builds to look
	 * them up.
	 */
	protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	protected List<ItemCategory> categoryModel = new ArrayList<ItemCategory>();
	protected ListItemAdaptor adapter = null;
	protected FooterViewHolder footerholder = null;

	/**
	 * Next page number to request: refreshData resets it to 1 and each received page increments
	 * it, so after the first page arrives a footer click asks for page 2.
	 */
	protected long page = 1;
	/**
	 * Count reported as the second value of the API result tuple.
	 */
	protected long total = 0;

	protected View footerView = null;
	/**
	 * True while a fetch is running: set in doInBackground, cleared in onPostExecute, and checked
	 * by refreshData and the footer click.
	 */
	protected boolean isFetctData = false;

	private String category = null;
	/**
	 * Sent as the "sort" parameter; the sort buttons switch it between _asc and _desc keys.
	 */
	private String order = "commissionRate_desc";

	/**
	 * Search filters under the keys cid, locationCity, isMall, postFree, startPrice and endPrice,
	 * copied into the request parameters on every fetch.
	 */
	Map<String, String> filterMap = new HashMap<String, String>();

	private Context mContext;
	private String keyword;
	private EditText mEditText;
	protected String cacheDir;

	private String area;

	private String title = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		cacheDir = StaticInfo.cacheDir;

		// With no extras the search is keyword-only and the title falls back to the search string
		// resource.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			category = bundle.getString("cid");
			title = bundle.getString("title");
		} else {
			keyword = "";
			category = null;
			title = getString(R.string.tb_search);
		}

		initTitileBar(title, true);

		filterMap.clear();
		mContext = this;
		mEditText = (EditText) findViewById(R.id.searchedit);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();

			}
		});

		// Must run before refreshData, which uses footerholder and adapter.
		initListView();
		addClickListeners();

		order = "commissionRate_desc";
		// cid
		if (!TextUtils.isEmpty(category)) {
			filterMap.put("cid", category);
			((TextView) findViewById(R.id.category)).setText(title);
		} else {
			filterMap.remove("cid");
			((TextView) findViewById(R.id.category))
					.setText(getString(R.string.tb_category));
		}
		// locationCity
		initArea();
		// When no category was passed and the edit text is empty, this call only shows the input
		// tip.
		refreshData();
	}

	@Override
	protected void initTitileBar(String _title,
			boolean _enableListTopClick) {
		// set click listener
		if (_enableListTopClick) {
			// Tapping the title centre scrolls the list back to its first row.
			findViewById(R.id.title_bar_center).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ListView mListview = (ListView) findViewById(R.id.mainlst);
							mListview.setSelection(0);
						}
					});
		}
		ImageButton ibLeft = (ImageButton) findViewById(R.id.title_bar_left_button);
		ibLeft.setVisibility(View.VISIBLE);
		ibLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton ibRight = (ImageButton) findViewById(R.id.title_bar_right_button);
		ibRight.setImageDrawable(getResources().getDrawable(
				R.drawable.title_bar_menu_button));
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visibility of llCategory alone decides whether both the category and sort
				// bars are shown or hidden together.
				if (findViewById(R.id.llCategory).getVisibility() == View.VISIBLE) {
					findViewById(R.id.llCategory).setVisibility(View.GONE);
					findViewById(R.id.llSort).setVisibility(View.GONE);
				} else {
					findViewById(R.id.llCategory).setVisibility(View.VISIBLE);
					findViewById(R.id.llSort).setVisibility(View.VISIBLE);
				}
			}
		});

		// set Title
		if (_title != null) {
			((TextView) findViewById(R.id.title_bar_center_text)).setText(_title);
		}
		// init popup menu
		initPopMenu();
	}

	/**
	 * Picks locationCity from the saved "address" preference, a comma-separated pair. The second
	 * part is tried first, then the first. For "X,Y", if Y contains an entry of tb_areas that
	 * entry is used, otherwise X is checked.
	 */
	private void initArea() {
		String[] areaArr = getResources().getStringArray(R.array.tb_areas);
		SharedPreferences prefs = getSharedPreferences("mowb",
				Context.MODE_PRIVATE);
		// 北京,北京
		String[] parts = prefs.getString("address", "北京,北京").split(",");

		if (parts != null && parts.length >= 2) {
			area = inArray(parts[1], areaArr);
			if (area == null) {
				area = inArray(parts[0], areaArr);
			}
		}
		if (area != null) {
			((TextView) findViewById(R.id.area)).setText(area);
		}
		// When neither part matched, area is null and the key is stored with a null value, which
		// is later copied into the request parameters.
		filterMap.put("locationCity", area);

	}

	/**
	 * Returns the first array entry that occurs as a substring of text, not an exact match, or
	 * null when none does.
	 */
	private String inArray(String text, String[] areaArr) {
		String result = null;
		for (int i = 0; i < areaArr.length; i++) {
			if (text.contains(areaArr[i])) {
				result = areaArr[i];
				break;
			}
		}

		return result;
	}

	/**
	 * Each sort button sets order and reloads from page 1. populate and seller toggle the same
	 * delistTime keys, so pressing one after the other flips the direction.
	 */
	private void addClickListeners() {
		findViewById(R.id.populate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.equals("delistTime_asc")) {
					order = "delistTime_desc";
					((Button) findViewById(R.id.populate))
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, getResources().getDrawable(
											R.drawable.sort_arrow_down), null);
				} else {
					order = "delistTime_asc";
					((Button) findViewById(R.id.populate))
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.sort_arrow_up), null);
				}

				refreshData();
			}
		});
		findViewById(R.id.credit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credit sorting has only a descending form, so repeated presses do not toggle.
				order = "credit_desc";
				((Button) findViewById(R.id.credit))
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.sort_arrow_down), null);

				refreshData();
			}
		});
		findViewById(R.id.price).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.equals("price_asc")) {
					order = "price_desc";
					((Button) findViewById(R.id.price))
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.sort_arrow_down), null);
				} else {
					((Button) findViewById(R.id.price))
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.sort_arrow_up), null);

					order = "price_asc";
				}

				refreshData();
			}
		});
		findViewById(R.id.seller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.equals("delistTime_asc")) {
					order = "delistTime_desc";
					((Button) findViewById(R.id.seller))
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, getResources().getDrawable(
											R.drawable.sort_arrow_down), null);
				} else {
					order = "delistTime_asc";
					((Button) findViewById(R.id.seller))
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.sort_arrow_up), null);
				}

				refreshData();
			}
		});

		findViewById(R.id.category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.TBSearchFilterActivity");
				// Request code 3 is handled by the matching case in onActivityResult.
				startActivityForResult(intent, 3);
			}
		});

		findViewById(R.id.area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.TBAreaFilterActivity");

				// Request code 2 is handled by the matching case in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results change filters; every handled case ends with refreshData, which
		// restarts at page 1.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 1: {
				if (bundle != null) {
					// The default of -1 makes a missing cid, like a negative one, remove the
					// category filter.
					if (bundle.getLong("cid", -1L) >= 0L) {
						filterMap.put("cid",
								String.valueOf(bundle.getLong("cid", 0L)));
					} else {
						filterMap.remove("cid");
					}

					refreshData();
				}
				break;
			}
			case 2: {
				if (bundle != null) {
					// A missing or empty locationCity clears the area filter and restores the
					// default area label.
					if (!TextUtils.isEmpty(bundle.getString("locationCity"))) {
						filterMap.put("locationCity",
								bundle.getString("locationCity"));

						((TextView) findViewById(R.id.area)).setText(bundle
								.getString("locationCity"));
					} else {
						filterMap.remove("locationCity");
						((TextView) findViewById(R.id.area))
								.setText(getString(R.string.tb_area));
					}

					refreshData();
				}
				break;
			}
			case 3: {
				if (bundle != null) {
					// Flags are stored as the string "true" only when set; a false value removes
					// the key, so an absent key means the filter is off.
					if (!bundle.getBoolean("isMall", false)) {
						if (filterMap.get("isMall") != null) {
							filterMap.remove("isMall");
						}
					} else {
						filterMap.put("isMall", String.valueOf(bundle
								.getBoolean("isMall", false)));
					}

					if (!bundle.getBoolean("postFree", false)) {
						if (filterMap.get("postFree") != null) {
							filterMap.remove("postFree");
						}
					} else {
						filterMap.put("postFree", String.valueOf(bundle
								.getBoolean("postFree", false)));
					}

					// A bound of zero or less removes it: startPrice 50 with endPrice 0 keeps only
					// the lower bound "50".
					if (bundle.getInt("startPrice", 0) <= 0) {
						if (filterMap.get("startPrice") != null) {
							filterMap.remove("startPrice");
						}
					} else {
						filterMap.put("startPrice", String.valueOf(bundle
								.getInt("startPrice", 0)));
					}

					if (bundle.getInt("endPrice", 0) <= 0) {
						if (filterMap.get("endPrice") != null) {
							filterMap.remove("endPrice");
						}
					} else {
						filterMap.put("endPrice", String.valueOf(bundle
								.getInt("endPrice", 0)));
					}

					refreshData();
				}
				break;
			}

			}
		}
	}

	private void initListView() {
		ListView list = (ListView) findViewById(R.id.mainlst);
		// The footer is inflated once and reused, with its holder stored as the view's tag.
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
		footerholder.message_list_loadmore.setText(getString(R.string.more));
		footerholder.progress.setVisibility(View.INVISIBLE);
		// load the next page from the footer
		footerView.findViewById(R.id.footer_list).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						footerholder.progress.setVisibility(View.VISIBLE);
						// The next page is appended without clearing dataModel, using the page
						// already incremented by the last fetch.
						if (isFetctData == false) {
							getFetchDataTask().execute(keyword);
						}
					}
				});
		// Added before setAdapter, which older ListView versions require; isSelectable false keeps
		// the footer out of item clicks.
		list.addFooterView(footerView, null, false);

		adapter = new ListItemAdaptor(mContext, R.layout.home_list_itemview,
				R.id.ItemId, dataModel);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// There is no header view, so the click position indexes dataModel directly.
				if (position >= 0 && position <= dataModel.size()) {
					Intent intent = new Intent("mowb.action.TKGoodsDetailActivity");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("item", dataModel.get(position));
					intent.putExtras(mBundle);
					startActivity(intent);

				}
			}
		});

	}

	/**
	 * Ignored while a fetch runs. A non-empty keyword or category is required; otherwise only a
	 * toast appears and the list is kept.
	 */
	private void refreshData() {
		if (!isFetctData) {
			keyword = mEditText.getText().toString();

			if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(category)) {
				Toast.makeText(mContext, R.string.input_tip, Toast.LENGTH_SHORT)
						.show();
			} else {

				this.page = 1;
				this.total = 0;
				dataModel.clear();

				footerholder.message_list_updatetime.setText("");

				adapter.notifyDataSetChanged();
				footerholder.progress.setVisibility(View.VISIBLE);
				getFetchDataTask().execute(keyword);
			}
		}
	}

	/**
	 * Factory hook so a subclass can supply a different fetch task.
	 */
	protected AsyncTask getFetchDataTask() {
		return new MyFetchDataTask();
	}

	/**
	 * Fetches one Item by numeric id off the UI thread. An ApiException leaves the result null,
	 * which shows an error toast instead of opening the detail screen.
	 */
	class FatchItemTask extends AsyncTask<Long, Void, Item> {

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

			if (result != null) {
				Intent intent = new Intent("mowb.action.TKGoodsDetailActivity");
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("item", result);
				intent.putExtras(mBundle);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.error_good_detail, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Template task: doInBackground checks and sets isFetctData and delegates to getData, which
	 * returns 1 on success and 0 on failure or when a fetch was already running.
	 */
	protected class FetchDataTask
			extends
			AsyncTask<Object, Integer, Integer> {

		/**
		 * Holds the API result: A is the page of items and B the total count.
		 */
		protected TwoTuples<List<TaobaokeItem>, Long> tuples = null;
		/**
		 * Thumbnails to download; onPostExecute saves those that received a bitmap into imageModel
		 * and the disk cache.
		 */
		protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
		/**
		 * Thumbnails that onPostExecute loads from cacheDir instead of downloading.
		 */
		protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

		public FetchDataTask() {
		}

		/**
		 * Runs on the UI thread, so dataModel is modified here rather than in the background; page
		 * advances only when a list arrived.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (tuples != null && tuples.getA() != null) {
				dataModel.addAll(tuples.getA());
				page++;
				total = tuples.getB().intValue();

				adapter.notifyDataSetChanged();
			}
		}

		protected Integer getData(Object... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// A result of 0 skips image storage and the timestamp, but the progress bar is still
			// hidden and the flag cleared.
			if (result != 0) {
				for (WeiboImage tmp : tempUrls) {
					// Downloads that produced no bitmap are neither shown nor cached.
					if (tmp.bitmap != null) {
						imageModel.put(tmp.url, tmp);
						MyCacheManager.saveCacheFile(cacheDir, tmp);
					}
				}

				for (WeiboImage tmp : cacheImageUrls) {
					WeiboImage img = MyCacheManager.loadCacheFile(cacheDir,
							tmp);
					imageModel.put(tmp.url, img);
				}
				// update item images
				adapter.notifyDataSetChanged();

				footerholder.message_list_updatetime.setText(String.format(
						getString(R.string.update_time), DateFormat.format(
								"MM-dd kk:mm:ss", Calendar.getInstance()
										.getTime())));
			}

			footerView.findViewById(R.id.message_list_progress).setVisibility(
					View.GONE);

			// Clearing the flag lets the next refresh or footer click start a fetch.
			isFetctData = false;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer result;
			// The check and set run on the background thread, just before getData.
			if (isFetctData == true) {
				result = 0;
			} else {
				isFetctData = true;
				result = getData(params);
			}

			return result;
		}
	}

	protected class MyFetchDataTask extends FetchDataTask {
		protected MyFetchDataTask() {
			super();
		}

		@Override
		protected Integer getData(Object... params) {
			try {
				// Request parameters are rebuilt on each call from the current filterMap, page and
				// order.
				Map<String, Object> parameter = new HashMap<String, Object>();
				parameter.putAll(filterMap);
				// TaokeDomainApi reads mall only and free postage under these keys.
				parameter.put("mallItem", filterMap.get("isMall"));
				parameter.put("autoSend", filterMap.get("postFree"));

				parameter.put("isMobile", true);
				// Pages hold 20 items, so page n covers items 20*(n-1)+1 to 20*n of the result.
				parameter.put("pageNo", page);
				parameter.put("pageSize", 20L);
				parameter.put("sort", order);
				// Fixed commission-rate bounds are sent as strings on every request.
				parameter.put("startCommissionRate", "0100");
				parameter.put("endCommissionRate", "5000");

				Long cid = null;
				// A non-numeric category makes parseLong throw, which the outer catch turns into a
				// result of 0.
				if (!TextUtils.isEmpty(category))
					cid = Long.parseLong(category);

				String key = null;
				if (!TextUtils.isEmpty(keyword))
					key = keyword;

				// Keyword and category are passed as separate arguments, each null when empty.
				tuples = TaokeDomainApi.getTaobaokeItems(null, null,
						"YOUR_TAOBAOKE_PID", key, cid, parameter);

				// Hands the page to the UI thread before the thumbnails are downloaded, so text
				// rows appear first and images follow in onPostExecute.
				publishProgress(50);

				if (tuples != null && tuples.getA() != null) {
					for (int i = 0; i < tuples.getA().size(); i++) {
						TaobaokeItem item = tuples.getA().get(i);

						// Each item's thumbnail URL is the picUrl plus the size suffix, the same
						// string used as the imageModel key.
						BitmapUtil.addImgeUrl(item.getPicUrl()
								+ TBUtil.getSumSuffix(), cacheDir, tempUrls,
								cacheImageUrls);
					}
				}

				try {
					// download item images not yet cached
					if (tempUrls != null) {
						for (int i = 0; i < tempUrls.size(); i++) {
							Bitmap bitmap = BitmapUtil
									.getBitmap(tempUrls.get(i).url);
							tempUrls.get(i).bitmap = bitmap;
						}
					}

					Log.d("picture thread", "Loading User Icon finished");
				} catch (IOException e) {
					Log.d("picture thread", e.getStackTrace().toString());
					// Items already published stay in the list; only the image step is skipped.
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
	 * Adapter over dataModel; getView reads dataModel by position, so rows reflect the list as
	 * onProgressUpdate changes it.
	 */
	public class ListItemAdaptor extends ArrayAdapter<TaobaokeItem> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<TaobaokeItem> lstItems) {
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_itemview, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.ItemId);
				holder.uicon = (ImageView) convertView
						.findViewById(R.id.goodsimage);
				holder.uname = (TextView) convertView.findViewById(R.id.title);
				holder.volume = (TextView) convertView
						.findViewById(R.id.selled_num);
				holder.score = (ImageView) convertView
						.findViewById(R.id.credit_img);
				holder.price = (TextView) convertView
						.findViewById(R.id.price_value);
				holder.location = (TextView) convertView.findViewById(R.id.area);
				holder.utype = (ImageView) convertView
						.findViewById(R.id.usertype);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Odd and even rows get alternating background colours.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(TKCategorySearchActivity.this
						.getResources().getColor(R.color.list_bg_alternate));
			} else {
				convertView.setBackgroundColor(TKCategorySearchActivity.this
						.getResources().getColor(R.color.list_bg_normal));
			}

			// TBUtil.getScore maps the seller's credit score to a drawable resource id.
			holder.score
					.setImageDrawable(getResources().getDrawable(
							TBUtil.getScore(dataModel.get(position)
									.getSellerCreditScore().intValue())));

			holder.id.setText(String.valueOf(dataModel.get(position)
					.getNumIid()));
			
			// The title is parsed as HTML, so markup in it is rendered rather than shown as text.
			holder.uname.setText(Html.fromHtml(dataModel.get(position)
					.getTitle()));

			holder.volume.setText(String.valueOf(dataModel.get(position).getVolume()));
			holder.price.setText(dataModel.get(position).getPrice());
			if (dataModel.get(position).getItemLocation() != null) {
				holder.location.setText(dataModel.get(position)
						.getItemLocation());
			}

			// Until onPostExecute fills imageModel and notifies the adapter, the row shows the
			// placeholder drawable.
			if (imageModel.get(dataModel.get(position).getPicUrl()
					+ TBUtil.getSumSuffix()) != null) {
				holder.uicon.setImageBitmap(imageModel.get(
						dataModel.get(position).getPicUrl()
								+ TBUtil.getSumSuffix()).bitmap);
			} else {
				holder.uicon.setImageDrawable(getResources().getDrawable(
						R.drawable.portrait));
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's subviews in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView id;
		ImageView uicon;
		TextView uname;
		TextView volume;
		ImageView score;
		ImageView utype;
		TextView location;
		TextView price;
	}

	/**
	 * Subviews of the load-more footer, stored as its tag by initListView.
	 */
	class FooterViewHolder {
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
		public ProgressBar progress;
	}

}
