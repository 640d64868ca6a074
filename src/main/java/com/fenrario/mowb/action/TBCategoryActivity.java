/*
 * Shows a category tree that is filled one level at a time from CategoryDomainApi.getItemcats.
 * onCreate reads the starting cid, title and retlocation flag from the intent, or uses cid 0, and
 * starts GetItemcatsTask for the top level. A click on a parent whose children are not loaded yet
 * runs the same task for that node. Back on the UI thread, the task hangs the results under
 * parentCat or adds them at its level, so parentCat and isFetctData must not change while a task
 * runs. A leaf click either returns its cid and title to the caller or opens a search for it.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.torsavio.api.core.CategoryDomainApi;
import com.torsavio.api.domain.TwoTuples;
import com.fenrario.mowb.R;
import com.fenrario.mowb.adapter.SimpleStandardAdapter;
import com.taobao.api.ApiException;
import com.taobao.api.domain.ItemCat;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;

public class TBCategoryActivity extends TitleActivity
		implements AdapterView.OnItemClickListener {

	private static final String TAG = TBCategoryActivity.class.getSimpleName();
	
	/**
	 * Holds the loaded categories; the adapter is given this same manager, so nodes added through
	 * treeBuilder show up in the list.
	 */
	private final TreeStateManager<ItemCat> manager = new InMemoryTreeStateManager<ItemCat>();

	private final TreeBuilder<ItemCat> treeBuilder = new TreeBuilder<ItemCat>(
			manager);
    private ListView list; 
	private long cid = 0;
	private ViewSwitcher switcher;
	private SimpleStandardAdapter mAdapter;
	/**
	 * True from a task's onPreExecute to its onPostExecute; clicks do nothing while it is set.
	 */
	protected boolean isFetctData = false;	
	private String title = null;
	private final Set<ItemCat> selected = new HashSet<ItemCat>();
	/**
	 * Node the running fetch belongs under; null means the results form the top level. It is set
	 * before a task starts and read in onPostExecute.
	 */
	private ItemCat parentCat = null;
	/**
	 * When true, a leaf click hands its cid and title back through setResult instead of opening a
	 * search.
	 */
	protected Boolean retLocation = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle mExtras = getIntent().getExtras(); 

		if (mExtras != null) {
			cid = Long.parseLong(mExtras.getString("cid"));
			title = mExtras.getString("title");
			retLocation = mExtras.getBoolean("retlocation", false);
		}else{
			cid = 0;
			title=getString(R.string.tb_category);
			retLocation = false;
		}        

        isFetctData = false;
        setContentView(R.layout.tb_category);
		initTitileBar(title, true);
		list = (ListView) this.findViewById(R.id.mainlst);
		switcher = (ViewSwitcher)this.findViewById(R.id.viewSwitcher);
		this.findViewById(R.id.message_list_loadmore).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			    if (!isFetctData) {
			    	// Reloading adds the top level again rather than a child list.
			    	parentCat = null;
			    	new GetItemcatsTask().execute(cid, Long.valueOf(0));
				  }
			  }
			});
		mAdapter = new SimpleStandardAdapter(this, selected, manager, 100);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        parentCat = null;
        if(!isFetctData){
        	new GetItemcatsTask().execute(cid, Long.valueOf(0));
		}
    }

	/**
	 * Runs on the task's worker thread; an ApiException yields null, which onPostExecute turns
	 * into a toast.
	 */
	private List<ItemCat> getItemcats(Long parentCid) {
		List<ItemCat> cats = null;
		try {
			TwoTuples<List<ItemCat>, Date> result = CategoryDomainApi
					.getItemcats(null, parentCid, null, null);
			log(result.getA().toString());
			cats = result.getA();
		} catch (ApiException e) {
			e.printStackTrace();
		}
		return cats;
	}
		
    private void log(String msg) {         
        Log.d(TAG,msg);       
    }      

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		log("position is:"+position);
		if(!isFetctData){
			ItemCat cat = mAdapter.getTreeId(position);
			parentCat = cat;
			log("item cid="+cat.getCid()+",name="+cat.getName());
			
			// The cid travels as a String, the form that onCreate here and the search screen's
			// onActivityResult both read.
			Bundle mBundle = new Bundle();
			mBundle.putString("cid", String.valueOf(cat.getCid()));
			mBundle.putString("title", cat.getName());
			if(!cat.getIsParent()){
				if(retLocation){
					Intent intent = new Intent();			
					intent.putExtras(mBundle);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Intent mIntent = new Intent("mowb.action.TKCategorySearchActivity");
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}
			}else if(manager.getChildren(cat).size()==0){
				// children not loaded yet: fetch them one level below the clicked node
				switcher.showNext();
				// The level is passed along, but parentCat is set, so onPostExecute uses
				// addRelation and the level only matters for top-level loads.
				new GetItemcatsTask().execute(cat.getCid(), Long.valueOf(manager.getLevel(cat) + 1));
			}
		}
	}
	class GetItemcatsTask extends AsyncTask<Long,Void,List<ItemCat>>{
		private Long parentCid = 0L;
		private Integer level = 0;

		public GetItemcatsTask() {
			parentCid = 0L;
			level = 0;
		}

		@Override
		protected void onPreExecute() {
			// Checked and set on the UI thread, where the clicks read it: a second task is
			// cancelled before it runs and leaves the running one's state alone.
			if(isFetctData){
				cancel(false);
			}else{
				isFetctData = true;
			}
		}
		@Override
		protected List<ItemCat> doInBackground(Long... params) {
			parentCid = params[0];
			level = params[1].intValue(); 
			return getItemcats(parentCid);
		}
		@Override
		protected void onPostExecute(List<ItemCat> result) {
			    if(result!=null){
			    	// E.g. a parent with three children gets three relations; a top-level load
			    	// adds each result at level 0 in order.
			    	for (int i = 0; i < result.size(); i++) {
			    		if (parentCat != null) {
							treeBuilder.addRelation(parentCat, result.get(i));
						} else {
							treeBuilder.sequentiallyAddNextNode(result.get(i), level);
						}
					}
			    	switcher.showNext();
			    }else{
			    	// A failed child fetch flips the switcher back to the list as well.
			    	if (parentCat != null) {
			    		switcher.showNext();
			    	}
			    	Toast.makeText(getApplicationContext(), R.string.category_const_noservice, Toast.LENGTH_SHORT).show();
			    }
			    // Cleared only here, so a failed fetch also lets clicks through again.
			    isFetctData = false;
		    
		}
	}


}
