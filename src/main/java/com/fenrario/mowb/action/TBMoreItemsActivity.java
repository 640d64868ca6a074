/*
 * Builds a menu from three parallel arrays (names, icon ids, command ids) into one map per item,
 * shows the maps through an inner BaseAdapter, and starts an activity by intent action chosen from
 * the clicked item's command id. listItems is the shared state: initModelData fills it, the
 * adapter reads it by position, and onItemClick reads the command from it. It must be filled
 * before the adapter is attached. The feedback item also passes a prefilled "content" extra whose
 * text depends on a system property.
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

public class TBMoreItemsActivity extends TitleActivity implements AdapterView.OnItemClickListener
{
    /**
     * Each map holds "ItemName" as String, "ItemImage" as Integer drawable id and "CommandId" as
     * Integer. getView and onItemClick cast to exactly these types, so the keys and types must
     * stay in step.
     */
    private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
    
    private DesktopAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.moreitems);
        initTitileBar(getString(R.string.more), true);
        ListView listview = (ListView)findViewById(R.id.lvLinks);
        initModelData();
        adapter = new DesktopAdapter(getApplicationContext());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }
    
    private void initModelData()
    {
        // Index i of each array describes the same item; the loop in getMenuAdapter runs over
        // nameArray's length, so the other two arrays need at least as many entries.
        String[] nameArray = new String[] { getString(R.string.menu_settings), getString(R.string.weibo_about),
                getString(R.string.weibo_feedback), getString(R.string.blacklist), getString(R.string.software_recommend) };
        
        int[] imageArray = new int[] { R.drawable.moreitems_setting_icon, R.drawable.moreitems_about_icon,
                R.drawable.moreitems_feedback_icon, R.drawable.moreitems_block_icon, R.drawable.moreitems_mode_icon };
        
        // 设置、关于、反馈、黑名单、推荐
        int[] commandArray = new int[] { 12, 23, 231, 232, 233 };
        
        // addAll appends, so a second call would show every item twice.
        listItems.addAll(getMenuAdapter(nameArray, imageArray, commandArray));
    }
    
    private ArrayList<HashMap<String, Object>> getMenuAdapter(String[] menuNameArray, int[] imageResourceArray,
            int[] commandArray)
    {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        
        // One map per index; for example, index 0 yields the settings name, the setting icon and
        // command 12.
        for (int i = 0; i < menuNameArray.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemName", menuNameArray[i]);
            map.put("ItemImage", imageResourceArray[i]);
            map.put("CommandId", commandArray[i]);
            
            data.add(map);
        }
        
        return data;
    }
    
    class DesktopAdapter extends BaseAdapter
    {
        Context mContext;
        
        public DesktopAdapter(Context context)
        {
            mContext = context;
        }
        
        public int getCount()
        {
            return listItems.size();
        }
        
        public Object getItem(int position)
        {
            return listItems.get(position);
        }
        
        public long getItemId(int position)
        {
            // The position doubles as the row id.
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            
            // Each call inflates a fresh row; passing false attaches it to the parent's layout
            // params without adding it to the parent.
            View itemView = getLayoutInflater().inflate(R.layout.moreitems_item_view, parent, false);
            
            HashMap<String, Object> item = listItems.get(position);
            
            ImageView image = (ImageView)itemView.findViewById(R.id.ItemImage);
            // Unboxes the drawable id that getMenuAdapter stored as an Integer.
            image.setImageResource((Integer)item.get("ItemImage"));
            
            TextView name = (TextView)itemView.findViewById(R.id.ItemName);
            name.setText((String)item.get("ItemName"));
            
            return itemView;
        }
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes listItems directly, which works because the adapter shows listItems
        // in the same order.
        int command = (Integer)listItems.get(position).get("CommandId");
        switch (command)
        {
            case 12:
                // Targets are found by implicit action string, so each one needs an activity
                // declaring that action in its intent filter.
                this.startActivity(new Intent("mowb.action.SettingsActivity"));
                break;
            case 23:
                this.startActivity(new Intent("mowb.action.AboutActivity"));
                break;
            case 231:
                Intent intent = new Intent("mowb.action.NewWeiboActivity");
                
                Bundle bundle = new Bundle();
                // Boolean.parseBoolean is true only for "true" in any case, so an unset property
                // picks at_mowb. The trailing space lets typing continue after the prefilled text.
                if (Boolean.parseBoolean(System.getProperty("weibo4j.qq", "false")))
                {
                    bundle.putString("content", getString(R.string.at_mowb_qq) + " ");
                }
                else
                {
                    bundle.putString("content", getString(R.string.at_mowb) + " ");
                }
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case 232:
                this.startActivity(new Intent("mowb.action.BlockUserActivity"));
                break;
            case 233:
                this.startActivity(new Intent("mowb.action.RecommendActivity"));
                break;
            default:
                // A command without a case shows its number as the toast text.
                Toast.makeText(this, command + "", 1000).show();
                break;
        }
        
    }
    
}
