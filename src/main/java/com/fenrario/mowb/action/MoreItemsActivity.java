/*
 * Builds a fixed five-entry "more" menu and dispatches taps on it. initModelData zips three
 * parallel arrays (label, icon, command id) into maps through getMenuAdapter and appends them to
 * listItems. DesktopAdapter renders rows straight from listItems, and onItemClick reads the map at
 * the tapped position to pick an activity by action string. The model must be filled before the
 * adapter is attached, since the row count comes from listItems.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreItemsActivity extends TitleActivity implements AdapterView.OnItemClickListener{
	/**
	 * Shared by the adapter and the click handler, so a list position is also an index into this
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	private DesktopAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreitems);
		initTitileBar(getString(R.string.more),true);
		ListView listview = (ListView) findViewById(R.id.lvLinks);

		// Runs once per activity instance on a fresh field, so entries are not appended twice.
		initModelData();	
		adapter = new DesktopAdapter(this.getApplicationContext());

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	private void initModelData() {
		// The three arrays are matched by index, so they must keep the same length and order; the
		// loop runs over the name array, so a shorter icon or id array would throw
		// ArrayIndexOutOfBoundsException.
		String menuNames[] = new String[] { getString(R.string.menu_settings),getString(R.string.weibo_about),
					getString(R.string.weibo_feedback), 
					getString(R.string.blacklist),getString(R.string.software_recommend)};
			// 添加并且显示
			int menuImageArray[] = new int[] { R.drawable.moreitems_setting_icon,R.drawable.moreitems_about_icon,
						R.drawable.moreitems_feedback_icon,
						R.drawable.moreitems_block_icon,R.drawable.moreitems_mode_icon };
			// command ids: settings, about, feedback, block users, recommend
			int cmdIds[] = new int[] { 12, 23, 231, 
					232, 233};

			listItems.addAll(getMenuAdapter(menuNames, menuImageArray, cmdIds));	
	}
	
	/**
	 * Build the menu item list (name, image and command id of each entry)
	 */
	private ArrayList<HashMap<String, Object>> getMenuAdapter(String[] menuNameArray,int[] imageResourceArray,int[] cmdIds) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();	
			  // For example, i = 1 yields the about label, the about icon and command id 23.
			  for(int i=0;i<menuNameArray.length;i++){
		            HashMap<String, Object> map = new HashMap<String, Object>();  
		            map.put("ItemName", menuNameArray[i]);  
		            map.put("ItemImage", imageResourceArray[i]);  
		            // The ids are autoboxed to Integer, which onItemClick unboxes with a cast.
		            map.put("CommandId", cmdIds[i]);  
		            data.add(map);  
		       }  
		return data;
	}
	
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        HashMap<String, Object> item=listItems.get(position);
        Intent intent = null;
        Bundle bundle = null;
        // Dispatch is on the stored command id, not on the position, so reordering the arrays does
        // not change what each entry opens.
        int cmd = (Integer)item.get("CommandId");
        switch(cmd){
	        case 23: // about
	        	intent = new Intent("mowb.action.AboutActivity");
	            startActivity(intent);
	        	break;
	        case 231: { // feedback
	        	intent = new Intent("mowb.action.NewWeiboActivity");
	        	bundle = new Bundle();
	        	 
	        	// Boolean.parseBoolean gives true only for "true" in any case, so a missing
	        	// property selects the at_mowb mention. The trailing space leaves the user's text
	        	// starting after the mention.
	        	if(Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false"))){
	        		bundle.putString("content", getString(R.string.at_mowb_qq)+" ");	
	        	}else{
	        		bundle.putString("content", getString(R.string.at_mowb)+" ");
	        	}
	        	intent.putExtras(bundle);
	            startActivity(intent);
	        	break;
	        }
	        case 232: // block users
	        	intent = new Intent("mowb.action.BlockUserActivity");
	            startActivity(intent);
	        	break;
	        case 233:// software recommend
	        	intent = new Intent("mowb.action.RecommendActivity");
	            startActivity(intent);
	        	break;
	        case 12: // setting
	        	intent = new Intent("mowb.action.SettingsActivity");
	            startActivity(intent);
	        	break;	        	        
	        // Shows the numeric id for any id without a case; none of the five built ids reach it.
	        default:{
	        	Toast.makeText(this, ""+cmd, 1000).show();
	        }    		
        } 	

    }


	
	/**
	 * A non-static inner class, so it reads the outer listItems and calls the activity's
	 * getLayoutInflater.
	 */
	class  DesktopAdapter  extends  BaseAdapter{
	    Context mContext;
	    public DesktopAdapter(Context  context ) {
	        mContext = context ;
	    }
	    public  int  getCount() {
	        return  listItems.size();
	    }
	    public  Object  getItem(  int  position ) {
	        return  listItems.get( position );
	    }	    
	    public  long  getItemId(  int  position ) {
	        return  position;
	    }
	    // inflate a new row view for each item referenced by the Adapter
	    public  View  getView(  int  position,  View  convertView, ViewGroup  parent ) {
	    	// A new row is inflated on every call and convertView is ignored. Passing false leaves
	    	// attaching the row to the ListView.
	    	View itemView = getLayoutInflater()
					.inflate(R.layout.moreitems_item_view, parent, false);
	    	HashMap<String, Object> item=listItems.get(position);
			// 显示图片
			ImageView itemImage = (ImageView) itemView.findViewById(R.id.ItemImage);
			// The casts hold because getMenuAdapter stores an Integer under "ItemImage" and a
			// String under "ItemName".
			itemImage.setImageResource((Integer) item.get("ItemImage"));
			// 显示名称
			TextView itemName = (TextView) itemView.findViewById(R.id.ItemName);
			itemName.setText((String) item.get("ItemName"));

	        return  itemView;
	    }
	}	

}
