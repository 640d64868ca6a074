/*
 * Lets the user pick paths from their own path timeline and hands the picks back to the calling
 * screen. Paths are fetched a page at a time by a background task, then appended on the UI thread
 * to the static dataModel and to the list adapter, which the search box filters. Checkboxes and
 * the All button set each path's selected flag. OK collects the flagged paths from dataModel,
 * together with the incoming post, into the result intent and closes. While isFetctData is set, a
 * newly started fetch returns without loading anything.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.view.MyArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import weibo4j.MPath;
import weibo4j.MPost;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;

public class PostAddPathActivity extends Activity 
{
	/**
	 * Static, so fetched paths outlive the activity and are reused by the next instance; onCreate
	 * clears their selection flags before showing them.
	 */
	protected static List<MPath> dataModel = new ArrayList<MPath>();
	
	protected MPost post;

	protected String cacheDir;

	protected ListItemAdaptor adapter = null;

	protected FooterViewHolder footerholder = null;

	protected int lastItem = 0;

	/**
	 * Pid of the first path of the first non-empty fetch; it is set only while still negative, so
	 * it never changes afterwards.
	 */
	protected long since_id = -1;

	/**
	 * Pid of the last path of the most recent non-empty fetch.
	 */
	protected long last_id = -1;

	protected int potraitLevel = 0;

	/**
	 * Page to request next; starts at 1 and rises by one after each fetch that returns any paths.
	 */
	protected int page = 1;

	protected int cursor = -1;
	protected View footerView = null;

	/**
	 * True from the start of a background fetch until onPostExecute clears it.
	 */
	protected boolean isFetctData = false;
	protected int pos = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userselect);
		Bundle b = this.getIntent().getExtras();
		if(b!=null)
		{
			// The post is not used here; getResults returns it with the result, or null if none
			// was passed.
			post = (MPost)(b.getSerializable("post"));
		}
		// The list and adapter must exist before the buttons and the cached-data load below touch
		// adapter.
		initListView();
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);


		((Button)this.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				PostAddPathActivity.this.finish();

			}

		});
		((Button)this.findViewById(R.id.btnAll)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {


				// Marks every item the adapter currently reports, then redraws so the checkboxes
				// show it.
				for(int i=0;i<PostAddPathActivity.this.adapter.getCount();i++){

					PostAddPathActivity.this.adapter.getItem(i).setSelected(true);
				}
				PostAddPathActivity.this.adapter.notifyDataSetChanged();

			}

		});

		((Button)this.findViewById(R.id.btnOK)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The result must be set before finish for the caller to receive it.
				getResults();
				PostAddPathActivity.this.finish();

			}

		});

		// Paths cached from an earlier visit start unselected here.
		for(MPath path:dataModel)
		{
			path.setSelected(false);
		}
		adapter.addAll(dataModel);
		// The first page is fetched only when nothing is cached; otherwise the cache is shown and
		// paging resumes from it.
		if(!isFetctData&&dataModel.size()==0)
		{
			getFetchDataTask().execute(page);
		}
		else
		{
			// Assumes 20 paths per page; page is the one after the full pages held, so a part page
			// is fetched again with the paths made since. For example, 40 and 45 cached items give
			// page 3.
			page = dataModel.size()/20+1;
		}
	}
	/**
	 * Builds the RESULT_OK intent: data holds the paths in dataModel whose flag is set, in fetch
	 * order and possibly empty, and post holds the post received in onCreate. Selection is read
	 * from dataModel, not from what the adapter shows.
	 */
	protected void getResults()
	{
		ArrayList<MPath> result = new ArrayList<MPath>();
		for(MPath path:dataModel)
		{
			if(path.isSelected())
			{
				result.add(path);
			}
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("data",result);
		b.putSerializable("post", post);
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
	}


	/**
	 * Builds the load-more footer once and reuses it through its tag, then attaches a new adapter
	 * with an empty list that onCreate fills afterwards.
	 */
	private void initListView()
	{
		ListView list = (ListView) findViewById(R.id.mainlst);
		if (footerView == null)
		{
			LayoutInflater mInflater = LayoutInflater
					.from(getBaseContext());

			footerView = mInflater.inflate(
					R.layout.home_list_itemview_footer,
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
		footerholder.progress.setVisibility(android.view.View.INVISIBLE);
		// Tapping the footer shows the spinner and starts the next page unless a fetch is already
		// running; the spinner is shown in either case.
		footerView.findViewById(R.id.footer_list).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						footerholder.progress
								.setVisibility(android.view.View.VISIBLE);
						if (!isFetctData)
						{

							getFetchDataTask().execute(
									page);
						}
					}

				});
		// Added as not selectable, so the row itself is not clicked as an item and only the inner
		// footer_list listener reacts.
		list.addFooterView(footerView, null, false);

		adapter = new ListItemAdaptor(this,
				R.layout.home_list_itemview, R.id.ItemId,
				new ArrayList<MPath>());
		list.setAdapter(adapter);
	}


	/**
	 * Binds each path to a row showing its pid, its text and a checkbox tied to the path's
	 * selected flag.
	 */
	protected class ListItemAdaptor extends MyArrayAdapter<MPath>
	{
		private LayoutInflater mInflater = null;
		private Context mcContext = null;

		public ListItemAdaptor(Context context, int layout_res_id,
				int textview_id, List<MPath> lstItems)
		{
			super(context, layout_res_id, textview_id, lstItems);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder = null;
			// A row is inflated only when none is offered for reuse; the holder in its tag saves
			// repeated findViewById calls.
			if (convertView == null)
			{

				convertView = mInflater.inflate(
						R.layout.userselect_item_view, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView
						.findViewById(R.id.ItemId);

				holder.uname = (TextView) convertView.findViewById(R.id.ItemUname);
				
				holder.selected = (CheckBox) convertView
						.findViewById(R.id.cbSelected);


				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Odd positions get the alternate colour, e.g. the second row (position 1).
			if (position % 2 == 1)
			{
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_alternate));
			}
			else
			{
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_bg_normal));
			}
			holder.id.setText(String.valueOf(getItem(position).getPid()));
			holder.uname.setText(getItem(position).getText());
			// Checked state and listener are set on every bind because a reused row may have shown
			// another path.
			holder.selected.setChecked(getItem(position).isSelected());
			holder.selected.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Toggles the flag on the path at this position; the checkbox has already
					// changed its own look, so no redraw is needed.
					MPath path = getItem(position);
					path.setSelected(!path.isSelected());

				}
			});

			return convertView;
		}


	}
	/**
	 * Row views cached in each convertView's tag.
	 */
	public class ViewHolder
	{
		TextView id;
		TextView uname;

		CheckBox selected;
	}
	/**
	 * Returns a new task on each call, since an AsyncTask can run only once; subclasses may return
	 * their own task.
	 */
	protected AsyncTask getFetchDataTask()
	{
		return new FetchDataTask();

	}
	class HeaderViewHolder
	{
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}

	/**
	 * 缓存拉单列表的FooterViewHolder
	 * 
	 */
	class FooterViewHolder
	{
		public ProgressBar progress;
		public TextView message_list_loadmore;
		public TextView message_list_updatetime;
	}

	/**
	 * Fetches one page of paths: getData runs in the background, onProgressUpdate merges the page
	 * on the UI thread, and onPostExecute stamps the update time, hides the spinner and clears
	 * isFetctData.
	 */
	protected class FetchDataTask extends
	AsyncTask<Object, Integer, Integer>
	{
		protected List<MPath> tempDataModel = new ArrayList<MPath>();

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// An empty page leaves the ids and page unchanged, so the next tap asks for the same
			// page again.
			if (tempDataModel.size() > 0)
			{
				if (since_id < 0)
				{
					since_id = tempDataModel.get(0).getPid();
				}
				last_id = tempDataModel.get(tempDataModel.size() - 1)
						.getPid();
				// Example: page 2 returning paths moves page to 3.
				if (page < 0) page = 1;
				else page += 1;
			}

			dataModel.addAll(tempDataModel);
			// The page goes to both dataModel and the adapter, then the current search text is
			// applied again so the new rows obey it.
			adapter.addAll(tempDataModel);
			adapter.notifyDataSetChanged();
			adapter.getFilter().filter(filterText.getText());

		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// 0 comes from a failed request or a skipped fetch; only 1 updates the shown time.
			if (result != 0)
			{

				adapter.notifyDataSetChanged();

				footerholder.message_list_updatetime.setText(String.format(
						getString(R.string.update_time),
						DateFormat.format("MM-dd kk:mm:ss", Calendar
								.getInstance().getTime())));


			}

			footerView.findViewById(R.id.message_list_progress)
			.setVisibility(View.GONE);
			// Cleared on every outcome so the footer can start another fetch.
			isFetctData = false;
		}

		@Override
		protected Integer doInBackground(Object... params)

		{
			Integer result = 0;
			// Another fetch is running, so this one loads nothing.
			if (isFetctData)
			{
				return result;
			}
			else
			{
				isFetctData = true;
				cursor = page;
				if (page > 0) cursor = page * 20;
				result = getData();
			}
			return result;

		}

		/**
		 * Loads the current page for the current user into tempDataModel and publishes it; returns
		 * 1 on success and 0 when the request throws WeiboException.
		 */
		protected Integer getData()
		{

			try
			{

				tempDataModel.clear();

				Post wb = new Post("", "");

				// Paging(page) asks for the page value held when the task ran; page itself
				// advances later, in onProgressUpdate.
				List<MPath> paths = wb.mgetUserPathTimeline(StaticInfo.muser.getId()+"",new Paging(page));
				tempDataModel.addAll(paths);

				// Moves the merge onto the UI thread; it is reached only when the request
				// succeeded.
				publishProgress(50);

			}
			catch (WeiboException e)
			{
				Log.d("picture thread", e.getStackTrace().toString());
				return 0;
			}

			return 1;
		}
	}
	private EditText filterText = null;
	/**
	 * Refilters the adapter on every keystroke; the same filter is applied again after each fetch.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher()
	{

		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			adapter.getFilter().filter(s);
		}

	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Detaches the watcher added in onCreate.
		filterText.removeTextChangedListener(filterTextWatcher);
	}
}
