/*
 * Shows three collapsible lists of trending topics, filled once by a background task, and opens a
 * topic's posts when a row is tapped. onCreate sets up each header (icon, label, click toggle) and
 * its list, then starts FetchDataTask; each list's adapter binds a row map's "topic" value to the
 * row text. The task builds one batch per category on the worker thread and publishes them in the
 * order hour, day, week. onProgressUpdate then appends each batch to the matching list model on
 * the UI thread. When the system property weibo4j.qq is "true", the headers get other labels and
 * the day and week headers are made invisible, while their lists keep the visibility they have.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.view.MySimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Trend;
import weibo4j.Trends;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class HotTopicActivity extends TitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * These values also serve as progress codes for publishProgress and, minus one, as indexes
	 * into the task's batch list, so they must stay 1, 2, 3 in fetch order.
	 */
	public final static int HOT_TOPIC_HOUR = 1;
	public final static int HOT_TOPIC_DAY = 2;
	public final static int HOT_TOPIC_WEEK = 3;
	
	private ListView listviewHour;
	private ListView listviewDay;
	private ListView listviewWeek;

	/**
	 * Set to 1 before the task starts and raised by one for each category published, so a full
	 * load leaves it at 4.
	 */
	private int page = 1;

	private MySimpleAdapter listviewHourAdapter;
	private MySimpleAdapter listviewDayAdapter;
	private MySimpleAdapter listviewWeekAdapter;
	/**
	 * Each model list is handed to its adapter in onCreate; after the clear there, rows are
	 * appended only by onProgressUpdate.
	 */
	private List<Map<String, Object>> listviewHourModel = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listviewDayModel = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listviewWeekModel = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hottopic);
		initTitileBar(getString(R.string.hot_topic), false);
		
		((ImageView) findViewById(R.id.head_topic_hour).findViewById(R.id.ItemImage))
		.setImageDrawable(getResources().getDrawable(R.drawable.moreitems_setting_icon));
		// Read and parsed each time it is needed; a missing or non-"true" value gives false, which
		// selects the default hour, day and week labels.
		if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
			((TextView) findViewById(R.id.head_topic_hour).findViewById(R.id.ItemName))
			.setText(getString(R.string.hottopic_main));
		}else{
		((TextView) findViewById(R.id.head_topic_hour).findViewById(R.id.ItemName))
				.setText(getString(R.string.hot_topic_hour));
		}
		findViewById(R.id.head_topic_hour).setOnClickListener(this);
		
		listviewHourModel.clear();
		listviewHour = (ListView) findViewById(R.id.lv_topic_hour);
		listviewHourAdapter = new MySimpleAdapter(this, listviewHourModel,
				R.layout.hottpoic_item_view, new String[] { "topic" }, new int[] {
						R.id.ItemName });
		listviewHour.setAdapter(listviewHourAdapter);
		listviewHour.setOnItemClickListener(this);
		// Only the headers are hidden, and INVISIBLE still keeps their space in the layout.
		if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
			findViewById(R.id.head_topic_day).setVisibility(View.INVISIBLE);
			findViewById(R.id.head_topic_week).setVisibility(View.INVISIBLE);
		}
		((ImageView) findViewById(R.id.head_topic_day).findViewById(R.id.ItemImage))
		.setImageDrawable(getResources().getDrawable(R.drawable.moreitems_setting_icon));
		if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
			((TextView) findViewById(R.id.head_topic_day).findViewById(R.id.ItemName))
			.setText(getString(R.string.hottopic_repost));
		}else{
		((TextView) findViewById(R.id.head_topic_day).findViewById(R.id.ItemName))
				.setText(getString(R.string.hot_topic_day));
		}
		findViewById(R.id.head_topic_day).setOnClickListener(this);
		
		listviewDayModel.clear();
		listviewDay =  (ListView) findViewById(R.id.lv_topic_day);
		listviewDayAdapter = new MySimpleAdapter(this, listviewDayModel,
				R.layout.hottpoic_item_view, new String[] { "topic" }, new int[] {
						R.id.ItemName });
		listviewDay.setAdapter(listviewDayAdapter);
		listviewDay.setOnItemClickListener(this);
		
		((ImageView) findViewById(R.id.head_topic_week).findViewById(R.id.ItemImage))
		.setImageDrawable(getResources().getDrawable(R.drawable.moreitems_setting_icon));
		if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
			((TextView) findViewById(R.id.head_topic_week).findViewById(R.id.ItemName))
			.setText(getString(R.string.hottopic_city));
		}else{
		((TextView) findViewById(R.id.head_topic_week).findViewById(R.id.ItemName))
				.setText(getString(R.string.hot_topic_week));
		}
		findViewById(R.id.head_topic_week).setOnClickListener(this);
		
		listviewWeekModel.clear();
		listviewWeek =  (ListView) findViewById(R.id.lv_topic_week);
		listviewWeekAdapter = new MySimpleAdapter(this, listviewWeekModel,
				R.layout.hottpoic_item_view, new String[] { "topic" }, new int[] {
						R.id.ItemName });
		listviewWeek.setAdapter(listviewWeekAdapter);
		listviewWeek.setOnItemClickListener(this);


		page = 1;
		// Runs on every onCreate, so a recreated activity fetches all three categories again into
		// its newly created, cleared models.
		new FetchDataTask().execute(page);
	}

	/**
	 * Fetches hourly, daily, then weekly trends in that order, each into a batch of its own. Each
	 * category is published before the next is requested.
	 */
	protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Filled on the worker thread by processTrends, a new list for each category, kept in
		 * batches in the order hour, day, week for the UI thread to copy into its list model.
		 */
		private List<Map<String, Object>> tempDataModel = new ArrayList<Map<String, Object>>();
		/**
		 * Grows by one list per processTrends call, so index 0 is hour, 1 is day and 2 is week; a
		 * category whose request fails never gets an entry.
		 */
		private List<List<Map<String, Object>>> batches = new ArrayList<List<Map<String, Object>>>();

		public FetchDataTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is one of the HOT_TOPIC_* constants, and its batch is values[0] - 1. Any
			// other value is ignored.
			switch (values[0]) {
			// Each case reads a batch that already exists, because doInBackground calls
			// publishProgress only after processTrends has added that category's list.
			case HOT_TOPIC_HOUR:
				// add data to listview
				listviewHourModel.addAll(batches.get(values[0] - 1));
				listviewHourAdapter.notifyDataSetChanged();
				page++;
				break;
			case HOT_TOPIC_DAY:
				// add data to listview
				listviewDayModel.addAll(batches.get(values[0] - 1));
				listviewDayAdapter.notifyDataSetChanged();
				page++;
				break;
			case HOT_TOPIC_WEEK:
				// add data to listview
				listviewWeekModel.addAll(batches.get(values[0] - 1));
				listviewWeekAdapter.notifyDataSetChanged();
				page++;
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs whether doInBackground returned 1 or 0, so the hour arrow points down even
			// after a failed fetch.
			super.onPostExecute(result);
			((ImageView) findViewById(R.id.head_topic_hour).findViewById(R.id.ItemTriangle))
			.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_down));
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				tempDataModel.clear();
				Weibo weibo = StaticInfo.weibo;			
				// Each call blocks the worker thread; a WeiboException from the day or week
				// request leaves the categories already published on screen and makes the result
				// 0.
				List<Trends> trendz = weibo.getTrendsHourly(0);
				processTrends(trendz);
				publishProgress(HOT_TOPIC_HOUR);
				trendz = weibo.getTrendsDaily(0);
				processTrends(trendz);
				publishProgress(HOT_TOPIC_DAY);
				trendz = weibo.getTrendsWeekly(0);
				processTrends(trendz);
				publishProgress(HOT_TOPIC_WEEK);				

			} catch (WeiboException e) {
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}
		
		/**
		 * Starts a new list rather than clearing the old one, because onProgressUpdate may copy
		 * the previous batch on the UI thread after this method has moved on. Trends entries whose
		 * trend list is null are skipped, and each Trend becomes a map holding only the key
		 * "topic", which the adapter shows and onItemClick reads. For example, two Trends, one
		 * with 3 trends and one with a null list, give a batch of 3 rows.
		 */
		private void processTrends(List<Trends> trendz) {
			tempDataModel = new ArrayList<Map<String, Object>>();
			batches.add(tempDataModel);
			for (Trends trends : trendz) {
				if(trends.getTrends()!=null){
					for (Trend trend : trends.getTrends()) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("topic", trend.getName());
						tempDataModel.add(item);
					}
				}				
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
			// The row is the HashMap built by processTrends, and its "topic" string is sent as the
			// "topic" extra that HotTopicWeiboActivity reads in onCreate.
			Map item=(HashMap) parent.getAdapter().getItem(position);
			String topic=(String) item.get("topic");
			// The activity is started by action string, so some activity must declare this action;
			// if none matches, startActivity throws ActivityNotFoundException.
			Intent intent = new Intent("mowb.action.HotTopicWeiboActivity");
			Bundle bundle = new Bundle();
			bundle.putString("topic",topic);
			intent.putExtras(bundle);
			 startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each header flips only its own list: any state other than VISIBLE, including INVISIBLE,
		// counts as hidden and is shown with a down arrow, while a visible list is set GONE,
		// freeing its space, with a right arrow.
		switch(v.getId()){
		case R.id.head_topic_hour:
			if(listviewHour.getVisibility() != View.VISIBLE){
				listviewHour.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.head_topic_hour).findViewById(R.id.ItemTriangle))
				.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_down));
			}else{
				listviewHour.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.head_topic_hour).findViewById(R.id.ItemTriangle))
				.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_right));
			}break;
		case R.id.head_topic_day:
			if(listviewDay.getVisibility() != View.VISIBLE){
				listviewDay.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.head_topic_day).findViewById(R.id.ItemTriangle))
				.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_down));
			}else{
				listviewDay.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.head_topic_day).findViewById(R.id.ItemTriangle))
				.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_right));
			}break;
		case R.id.head_topic_week:
			if(listviewWeek.getVisibility() != View.VISIBLE){
				listviewWeek.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.head_topic_week).findViewById(R.id.ItemTriangle))
				.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_down));
			}else{
				listviewWeek.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.head_topic_week).findViewById(R.id.ItemTriangle))
				.setImageDrawable(getResources().getDrawable(R.drawable.detail_triangle_right));
			}break;
		}
	}
}
