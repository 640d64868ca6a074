/*
 * Shows a searchable, paged list of Taobaoke items for a keyword and/or a category, with sort
 * buttons and area and price/mall/postage filters. The keyword, category id, sort order and
 * filterMap are held in activity fields. Each change, whether from a sort button or a result from
 * a chooser activity, calls refreshData, which resets paging and starts a MyFetchDataTask. That
 * task queries TaokeDomainApi in the background and appends the page to dataModel through
 * onProgressUpdate. It then downloads thumbnails and, when done, merges downloaded and cached
 * images into imageModel. ListItemAdaptor renders dataModel, and the list footer loads the next
 * page with the same task.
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

public class TKKeywordSearchActivity extends TitleActivity {

    /**
     * Search text; taken from the launching intent's "keyword" extra, then re-read from the edit
     * box by each refreshData and passed to every fetch, footer loads included.
     */
    private String keyword;
    private Context mContext;
    private EditText mEditText;

    /**
     * Rows backing the adapter; the adapter is built on this same list, so it is cleared and
     * appended in place and never replaced.
     */
    protected List<TaobaokeItem> dataModel = new ArrayList<TaobaokeItem>();
    // key: image url
    protected Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
    protected List<ItemCategory> categoryModel = new ArrayList<ItemCategory>();
    protected ListItemAdaptor adapter = null;
    protected FooterViewHolder footerholder = null;
    /**
     * Next page number to request: reset to 1 by refreshData and incremented in onProgressUpdate
     * each time a page of items arrives.
     */
    protected long page = 1;
    /**
     * Result count reported by the API for the current query, taken from the second value of the
     * returned tuple.
     */
    protected long total = 0;
    protected View footerView = null;

    /**
     * Busy flag against overlapping fetches: set when a task's doInBackground begins and cleared
     * in onPostExecute; refreshData and the footer click start no task while it is true.
     */
    protected boolean isFetctData = false;
    protected String cacheDir;

    private String area;
    /**
     * Value sent as the "sort" request parameter; the sort buttons switch it between ascending and
     * descending variants.
     */
    private String order = "commissionRate_desc";

    /**
     * Filter values as strings under locationCity, isMall, postFree, startPrice and endPrice;
     * MyFetchDataTask copies them all into each request.
     */
    Map<String, String> filterMap = new HashMap<String, String>();
    /**
     * Category id, where 0 means no category: the API then gets null, and refreshData insists on a
     * non-empty keyword.
     */
    private long cid = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlist);
        // Needs the content view set first, because it looks up the title bar and list views by
        // id.
        initTitileBar(getString(R.string.tb_filter), true);

        cacheDir = StaticInfo.cacheDir;

        // Extras may be absent; keyword then stays null and the edit box is emptied below.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }

        // Cleared before initArea runs, so the only entry at start is the locationCity default
        // that initArea puts.
        filterMap.clear();

        // Bind event handler
        mContext = this;
        mEditText = (EditText) this.findViewById(R.id.searchedit);
        if (bundle != null) mEditText.setText(keyword);
        else mEditText.setText("");

        this.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // List View
        initListView();
        addClickListeners();

        order = "commissionRate_desc";
        cid = 0;

        // Runs after filterMap.clear so the default area survives into the first search.
        initArea();

        // Searches at once only when a keyword was passed in; by now initListView has created the
        // footer holder and adapter that refreshData uses.
        if (!TextUtils.isEmpty(keyword)) {
            refreshData();
        }
    }

    /**
     * Wires the title bar: a tap on the center scrolls mainlst to its first row, the left button
     * closes the activity, and the right button shows or hides the category and sort panels.
     */
    protected void initTitileBar(String _title, boolean _enableListTopClick) {

        if (_enableListTopClick) {
            this.findViewById(R.id.title_bar_center).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ListView) TKKeywordSearchActivity.this.findViewById(R.id.mainlst)).setSelection(0);
                }
            });
        }

        ImageButton button = (ImageButton) this.findViewById(R.id.title_bar_left_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TKKeywordSearchActivity.this.finish();
            }
        });

        button = (ImageButton) this.findViewById(R.id.title_bar_right_button);
        button.setImageDrawable(this.getResources().getDrawable(R.drawable.title_bar_menu_button));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // llSort follows llCategory's state, so the two panels stay in step only when they
                // start with the same visibility.
                if (findViewById(R.id.llCategory).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.llCategory).setVisibility(View.GONE);
                    findViewById(R.id.llSort).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.llCategory).setVisibility(View.VISIBLE);
                    findViewById(R.id.llSort).setVisibility(View.VISIBLE);
                }
            }
        });

        if (_title != null) {
            ((TextView) this.findViewById(R.id.title_bar_center_text)).setText(_title);
        }

        initPopMenu();
    }

    /**
     * Chooses a default area from the stored "address" preference, split into two comma-separated
     * parts; the second part is tried first and the first part is the fallback.
     */
    private void initArea() {
        String[] areaArr = getResources().getStringArray(R.array.tb_areas);

        SharedPreferences sp = getSharedPreferences("mowb", Context.MODE_PRIVATE);
        String address = sp.getString("address", "北京,北京");
        String[] addrArr = address.split(",");
        if (addrArr != null && addrArr.length >= 2) {
            // Example: with a stored value "P,Q", an area entry contained in "Q" wins; otherwise
            // an entry contained in "P" is used.
            area = inArray(addrArr[1], areaArr);
            if (area == null)
                area = inArray(addrArr[0], areaArr);
        }

        if (area != null) {
            ((TextView) this.findViewById(R.id.area)).setText(area);
        }
        // When nothing matched, area is null and locationCity is stored with a null value, which
        // still reaches the request through putAll.
        filterMap.put("locationCity", area);
    }

    /**
     * Returns the first entry of areaArr that occurs as a substring of value, or null; array order
     * decides ties and value must be non-null.
     */
    private String inArray(String value, String[] areaArr) {
        String result = null;
        for (int i = 0; i < areaArr.length; i++) {
            if (value.contains(areaArr[i])) {
                result = areaArr[i];
                break;
            }
        }
        return result;
    }

    private void addClickListeners() {
        findViewById(R.id.populate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since order starts as commissionRate_desc, the first tap picks delistTime_asc;
                // later taps alternate, and the arrow shows the direction now in use.
                if (order.equals("delistTime_asc")) {
                    order = "delistTime_desc";
                    ((Button) findViewById(R.id.populate))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_down), null);
                } else {
                    order = "delistTime_asc";
                    ((Button) findViewById(R.id.populate))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_up), null);
                }
                refreshData();
            }
        });

        findViewById(R.id.credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credit sorting is always descending, so repeated taps resend the same order.
                order = "credit_desc";
                ((Button) findViewById(R.id.credit))
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_down), null);
                refreshData();
            }
        });

        findViewById(R.id.price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From any other order the first tap gives price_asc; only a second tap in a row
                // switches to price_desc.
                if (order.equals("price_asc")) {
                    order = "price_desc";
                    ((Button) findViewById(R.id.price))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_down), null);
                } else {
                    ((Button) findViewById(R.id.price))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_up), null);
                    order = "price_asc";
                }
                refreshData();
            }
        });

        findViewById(R.id.seller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same delistTime keys as the populate button, so the two buttons share
                // one toggle state.
                if (order.equals("delistTime_asc")) {
                    order = "delistTime_desc";
                    ((Button) findViewById(R.id.seller))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_down), null);
                } else {
                    order = "delistTime_asc";
                    ((Button) findViewById(R.id.seller))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sort_arrow_up), null);
                }
                refreshData();
            }
        });

        findViewById(R.id.category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the category chooser at the root ("cid" "0") as request 1; the chosen cid
                // and title come back in onActivityResult.
                Intent intent = new Intent("mowb.action.TBCategoryActivity");
                Bundle bundle = new Bundle();
                bundle.putBoolean("retlocation", true);
                bundle.putString("title", getString(R.string.tb_category));
                bundle.putString("cid", "0");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("mowb.action.TBSearchFilterActivity");
                // Request code 3; its result carries the mall, postage and price-range filters.
                startActivityForResult(intent, 3);
            }
        });

        findViewById(R.id.area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("mowb.action.TBAreaFilterActivity");
                // Request code 2; its result carries locationCity, or none to clear the area
                // filter.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1:
                    if (bundle != null) {
                        // The "cid" extra must be a numeric string; a missing or non-numeric value
                        // makes Long.parseLong throw NumberFormatException.
                        cid = Long.parseLong(bundle.getString("cid"));
                        if (cid >= 0) {
                            ((TextView) findViewById(R.id.category)).setText(bundle.getString("title"));
                        } else {
                            ((TextView) findViewById(R.id.area)).setText(getString(R.string.tb_category));
                        }
                        refreshData();
                    }
                    break;
                case 2:
                    if (bundle != null) {
                        // A null city removes the filter and restores the default area label.
                        if (bundle.getString("locationCity") != null) {
                            filterMap.put("locationCity", bundle.getString("locationCity"));
                            ((TextView) findViewById(R.id.area)).setText(bundle.getString("locationCity"));
                        } else {
                            filterMap.remove("locationCity");
                            ((TextView) findViewById(R.id.area)).setText(getString(R.string.tb_area));
                        }
                        refreshData();
                    }
                    break;
                case 3:
                    if (bundle != null) {
                        // Booleans are stored only when true; when false the key is removed, so
                        // MyFetchDataTask then sends null for mallItem or autoSend.
                        if (!bundle.getBoolean("isMall", false)) {
                            if (filterMap.get("isMall") != null)
                                filterMap.remove("isMall");
                        } else {
                            filterMap.put("isMall", String.valueOf(bundle.getBoolean("isMall", false)));
                        }

                        if (!bundle.getBoolean("postFree", false)) {
                            if (filterMap.get("postFree") != null)
                                filterMap.remove("postFree");
                        } else {
                            filterMap.put("postFree", String.valueOf(bundle.getBoolean("postFree", false)));
                        }

                        // A price bound is kept only when positive, so 0 clears it; for example,
                        // startPrice 50 is stored as "50", and 0 removes any earlier value.
                        if (bundle.getInt("startPrice", 0) <= 0) {
                            if (filterMap.get("startPrice") != null)
                                filterMap.remove("startPrice");
                        } else {
                            filterMap.put("startPrice", String.valueOf(bundle.getInt("startPrice", 0)));
                        }

                        if (bundle.getInt("endPrice", 0) <= 0) {
                            if (filterMap.get("endPrice") != null)
                                filterMap.remove("endPrice");
                        } else {
                            filterMap.put("endPrice", String.valueOf(bundle.getInt("endPrice", 0)));
                        }
                        refreshData();
                    }
                    break;
            }

        }
    }


    private void initListView() {
        ListView list = (ListView) this.findViewById(R.id.mainlst);

        // The footer view and its holder are built once and kept in the view's tag, so later calls
        // reuse them.
        if (footerView == null) {
            LayoutInflater mInflater = LayoutInflater.from(this.getBaseContext());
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
        // Shows the spinner and fetches the next page with the current keyword and page; no task
        // starts if one is already running.
        footerView.findViewById(R.id.footer_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                footerholder.progress.setVisibility(View.VISIBLE);
                if (!isFetctData) {
                    getFetchDataTask().execute(keyword);
                }
            }
        });

        // Added as a non-selectable footer before setAdapter, which older ListView versions
        // require for footers.
        list.addFooterView(footerView, null, false);

        adapter = new ListItemAdaptor(mContext, R.layout.search_itemview, R.id.ItemId, dataModel);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With no header row, position indexes dataModel directly; the footer position is
                // blocked by the size check.
                if (position < 0 || position > dataModel.size()) {
                    return;
                }

                Intent intent = new Intent("mowb.action.TKGoodsDetailActivity");
                Bundle mBundle = new Bundle();
                // The list row's TaobaokeItem is passed whole as a Serializable extra to the
                // detail screen.
                mBundle.putSerializable("item", dataModel.get(position));
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Starts a new search from page 1, dropping current rows so the list empties at once before
     * the task runs.
     */
    private void refreshData() {
        if (!isFetctData) {
            keyword = mEditText.getText().toString();
            // Example: empty text with cid 0 shows the input tip and fetches nothing; empty text
            // with a chosen category still searches.
            if (TextUtils.isEmpty(keyword) && cid == 0l) {
                Toast.makeText(mContext, R.string.input_tip, Toast.LENGTH_SHORT).show();
            } else {
                page = 1;
                total = 0;
                dataModel.clear();
                footerholder.message_list_updatetime.setText("");
                adapter.notifyDataSetChanged();
                footerholder.progress.setVisibility(View.VISIBLE);
                getFetchDataTask().execute(keyword);
            }
        }
    }

    /**
     * A new task each call because an AsyncTask instance can execute only once; subclasses can
     * override to supply another task.
     */
    protected AsyncTask getFetchDataTask() {
        return new MyFetchDataTask();
    }

    /**
     * Fetches a full Item by numeric id in the background and opens the detail screen with it; an
     * ApiException leaves the result null, which shows an error toast.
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
                Toast.makeText(getApplicationContext(), R.string.error_good_detail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Template task: doInBackground sets the busy flag and delegates to getData; onProgressUpdate
     * appends the fetched page on the UI thread; onPostExecute stores images and clears the flag.
     * A result of 0 means the work failed or was skipped.
     */
    protected class FetchDataTask extends AsyncTask<Object, Integer, Integer> {
        /**
         * First value is the page of items and second the total count, as onProgressUpdate reads
         * them.
         */
        protected TwoTuples<List<TaobaokeItem>, Long> tuples = null;
        /**
         * Filled by BitmapUtil.addImgeUrl in getData: tempUrls entries get bitmaps downloaded
         * there, while cacheImageUrls entries are loaded from cacheDir in onPostExecute.
         */
        protected List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
        protected List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

        public FetchDataTask() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so dataModel is only changed there; page advances only when a
            // list came back, and the second tuple value must then be non-null.
            if (tuples != null && tuples.getA() != null) {
                dataModel.addAll(tuples.getA());
                page++;
                total = tuples.getB().intValue();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On failure no images are stored, but the spinner is still hidden and the busy flag
            // still cleared below.
            if (result != 0) {
                for (WeiboImage weiboImage : tempUrls) {
                    // Only downloads that produced a bitmap are put in imageModel and written to
                    // the cache.
                    if (weiboImage.bitmap != null) {
                        imageModel.put(weiboImage.url, weiboImage);
                        MyCacheManager.saveCacheFile(cacheDir, weiboImage);
                    }
                }

                for (WeiboImage weiboImage : cacheImageUrls) {
                    WeiboImage img = MyCacheManager.loadCacheFile(cacheDir, weiboImage);
                    imageModel.put(weiboImage.url, img);
                }

                adapter.notifyDataSetChanged();
                footerholder.message_list_updatetime.setText(
                        String.format(getString(R.string.update_time), DateFormat.format("MM-dd kk:mm:ss", Calendar.getInstance().getTime())));
            }
            footerView.findViewById(R.id.message_list_progress).setVisibility(View.GONE);
            isFetctData = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // A second task started while one is running returns 0 without fetching.
            if (isFetctData) {
                return 0;
            }

            isFetctData = true;

            return getData(params);
        }

        /**
         * The children should overwrite this method
         */
        protected Integer getData(Object... params) {
            // Default does no fetching and reports success; MyFetchDataTask supplies the real
            // work.
            return 1;
        }

    }

    /**
     * The default implementation for FetchDataTask
     */
    protected class MyFetchDataTask extends FetchDataTask {

        protected MyFetchDataTask() {

        }

        @Override
        protected Integer getData(Object... params) {
            try {

                Map<String, Object> parameter = new HashMap<String, Object>();
                // filterMap entries go in first, so the fixed parameters put afterwards win on any
                // key clash.
                parameter.putAll(filterMap);
                // TaokeDomainApi reads mall only and free postage under these keys.
                parameter.put("mallItem", filterMap.get("isMall"));
                parameter.put("autoSend", filterMap.get("postFree"));

                parameter.put("isMobile", true);
                parameter.put("pageNo", page);
                // Requests pages of 20 items, using the current page counter as the page number.
                parameter.put("pageSize", 20L);
                parameter.put("sort", order);
                parameter.put("startCommissionRate", "0100");
                parameter.put("endCommissionRate", "5000");

                Long id = null;
                // Category 0 is sent as null so the search is not restricted to a category.
                if (cid != 0) id = cid;

                tuples = TaokeDomainApi.getTaobaokeItems(
                        null,
                        null,
                        "YOUR_APP_ID",
                        (String) params[0],
                        id,
                        parameter);

                // Triggers onProgressUpdate, so rows appear with placeholder images before any
                // thumbnail is downloaded; the value 50 itself is never read.
                publishProgress(50);

                String url;
                if (tuples != null && tuples.getA() != null) {
                    for (int i = 0; i < tuples.getA().size(); i++) {
                        TaobaokeItem item = tuples.getA().get(i);
                        // Same URL form as the adapter's imageModel lookup, so the stored keys
                        // match the rows.
                        url = item.getPicUrl() + TBUtil.getSumSuffix();
                        BitmapUtil.addImgeUrl(url, cacheDir, tempUrls, cacheImageUrls);
                    }
                }

                try {
                    Bitmap bitmap = null;
                    if (tempUrls != null) {
                        // Downloads run one after another; an IOException returns 0, leaving the
                        // already-added rows with placeholders.
                        for (int j = 0; j < tempUrls.size(); j++) {
                            bitmap = BitmapUtil.getBitmap(tempUrls.get(j).url);
                            tempUrls.get(j).bitmap = bitmap;
                        }
                    }

                    Log.d("picture thread", "Loading User Icon finished");
                } catch (IOException e) {
                    Log.d("picture thread", e.getStackTrace().toString());
                    return 0;
                }

            } catch (Exception e) {
                // Any other exception, including failures from the API call, also returns 0.
                e.printStackTrace();
                return 0;
            }

            return 1;
        }

    }

    /**
     * Renders rows from the activity's dataModel and imageModel directly, not through the
     * adapter's own item lookups.
     */
    public class ListItemAdaptor extends ArrayAdapter<TaobaokeItem> {
        private LayoutInflater mInflater = null;
        private Context mcContext = null;

        public ListItemAdaptor(Context context, int layout_res_id, int textview_id, List<TaobaokeItem> lstItems) {
            super(context, layout_res_id, textview_id, lstItems);
            mcContext = context;
            mInflater = LayoutInflater.from(mcContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its child views looked up once and cached in a ViewHolder tag;
            // recycled rows reuse it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_itemview, null);
                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.ItemId);
                holder.uicon = (ImageView) convertView.findViewById(R.id.goodsimage);
                holder.uname = (TextView) convertView.findViewById(R.id.title);
                holder.volume = (TextView) convertView.findViewById(R.id.selled_num);
                holder.score = (ImageView) convertView.findViewById(R.id.credit_img);
                holder.price = (TextView) convertView.findViewById(R.id.price_value);
                holder.location = (TextView) convertView.findViewById(R.id.area);
                holder.utype = (ImageView) convertView.findViewById(R.id.usertype);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Odd positions get the alternate background, so rows stripe 0 normal, 1 alternate, 2
            // normal.
            if (position % 2 == 1) {
                convertView.setBackgroundColor(TKKeywordSearchActivity.this.getResources().getColor(R.color.list_bg_alternate));
            } else {
                convertView.setBackgroundColor(TKKeywordSearchActivity.this.getResources().getColor(R.color.list_bg_normal));
            }

            // The seller credit score must be non-null here; TBUtil maps it to a drawable resource
            // id.
            holder.score.setImageDrawable(TKKeywordSearchActivity.this.getResources().getDrawable(TBUtil.getScore(dataModel.get(position).getSellerCreditScore().intValue())));
            holder.id.setText(String.valueOf(dataModel.get(position).getNumIid()));
            holder.uname.setText(Html.fromHtml(dataModel.get(position).getTitle()));
            holder.volume.setText(String.valueOf(dataModel.get(position).getVolume()));
            holder.price.setText(dataModel.get(position).getPrice());
            if (dataModel.get(position).getItemLocation() != null) {
                holder.location.setText(dataModel.get(position).getItemLocation());
            }

            // Falls back to the portrait drawable until the thumbnail for this URL is in
            // imageModel.
            if (imageModel.get(dataModel.get(position).getPicUrl() + TBUtil.getSumSuffix()) != null) {
                holder.uicon.setImageBitmap(imageModel.get(dataModel.get(position).getPicUrl() + TBUtil.getSumSuffix()).bitmap);
            } else {
                holder.uicon.setImageDrawable(TKKeywordSearchActivity.this.getResources().getDrawable(R.drawable.portrait));
            }

            return convertView;
        }

    }

    /**
     * Child views of one list row, cached in the row's tag by getView.
     */
    public class ViewHolder {
        TextView id;
        TextView uname;
        ImageView uicon;
        TextView volume;
        ImageView score;
        TextView price;
        ImageView utype;
        TextView location;
    }

    /**
     * Views of the list footer: load-more label, spinner and last-update time.
     */
    class FooterViewHolder {

        public TextView message_list_loadmore;

        public ProgressBar progress;

        public TextView message_list_updatetime;
    }

}
