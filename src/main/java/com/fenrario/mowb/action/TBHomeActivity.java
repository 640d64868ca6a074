/*
 * Presents a fixed seven-row menu and starts a different screen for each row. onCreate fills
 * listItems through initModelData, which zips titles, icons and command numbers into one map per
 * row, then hands the list to DesktopAdapter for display. onItemClick reads the tapped row's
 * command number and opens a category list, one of the tab activities or a web page.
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

public class TBHomeActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbhome);

		initTitileBar(getString(R.string.taobao_home), true);
		
		mContext = this;
		ListView listview = (ListView) findViewById(R.id.mainlst);
		initModelData();
		adapter = new DesktopAdapter(getApplicationContext());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	private void initModelData() {
		String titles[] = { getString(R.string.tb_mansuit),
				getString(R.string.tb_womensuit),
				getString(R.string.tb_digitial),
				getString(R.string.menu_life), getString(R.string.menu_mum),
				getString(R.string.tb_ticket), getString(R.string.tb_hotel) };

		int image_ids[] = { R.drawable.tb_home_hot,
				R.drawable.tb_home_convenience, R.drawable.tb_home_android,
				R.drawable.tb_home_category, R.drawable.tb_home_promotion,
				R.drawable.tb_home_bonus, R.drawable.tb_home_shop };

		// onItemClick switches on these numbers, not on the row position, so each command stays
		// with its title and icon as long as the arrays are reordered together.
		int commands[] = { 1, 2, 3, 4, 5, 6, 7 };

		listItems.addAll(getMenuAdapter(titles, image_ids, commands));
	}

	/**
	 * All three arrays are read by the same index up to the title count, so the icon and command
	 * arrays must be at least that long or indexing throws.
	 */
	private ArrayList<HashMap<String, Object>> getMenuAdapter(
			String[] menuNameArray, int[] imageResourceArray, int[] commands) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemName", menuNameArray[i]);
			map.put("ItemImage", imageResourceArray[i]);
			map.put("CommandId", commands[i]);
			data.add(map);
		}
		return data;
	}

	private DesktopAdapter adapter;

	/**
	 * Initialised at construction, so it already exists when onCreate calls initModelData; the
	 * adapter reads it directly, so getCount follows its size.
	 */
	private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

	class DesktopAdapter extends BaseAdapter {
		Context mContext;

		public DesktopAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.moreitems_item_view, parent, false);

			HashMap<String, Object> map = listItems.get(position);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ItemImage);

			// The icon id was stored as a boxed Integer in getMenuAdapter, which this cast
			// unboxes.
			int res = (Integer) map.get("ItemImage");
			ivImage.setImageResource(res);

			TextView tvName = (TextView) view.findViewById(R.id.ItemName);
			tvName.setText((String) map.get("ItemName"));
			return view;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Example: tapping the third row reads CommandId 3 and starts the activity registered for
		// the TBDigitalTabActivity action.
		int cmd = (Integer) listItems.get(position).get("CommandId");
		switch (cmd) {
		// Commands 1 and 2 pass a cid and a title to the category screen, 6 and 7 pass a url and a
		// title to the web view screen, and 3 to 5 pass no extras.
		case 1:
			intent = new Intent("mowb.action.TBCategoryActivity");
			Bundle bundle = new Bundle();
			bundle.putString("cid", "30");
			bundle.putString("title", getString(R.string.tb_mansuit));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent("mowb.action.TBCategoryActivity");
			Bundle bundle2 = new Bundle();
			bundle2.putString("cid", "16");
			bundle2.putString("title", getString(R.string.tb_womensuit));
			intent.putExtras(bundle2);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent("mowb.action.TBDigitalTabActivity");
			startActivity(intent);
			break;
		case 4:
			intent = new Intent("mowb.action.TBLifeTabActivity");
			startActivity(intent);
			break;
		case 5:
			intent = new Intent("mowb.action.TBMumTabActivity");
			startActivity(intent);
			break;
		case 6:
			intent = new Intent("mowb.action.WebViewActivity");
			Bundle bundle6 = new Bundle();
			bundle6.putString("url",
					"http://m.ctrip.com/iPhone/flight/index.aspx");
			bundle6.putString("title", getString(R.string.tb_ticket));
			intent.putExtras(bundle6);
			startActivity(intent);
			break;
		case 7:
			intent = new Intent("mowb.action.WebViewActivity");
			Bundle bundle7 = new Bundle();
			bundle7.putString("url",
					"http://m.ctrip.com/iPhone/hotel/index.aspx");
			bundle7.putString("title", getString(R.string.tb_hotel));
			intent.putExtras(bundle7);
			startActivity(intent);
			break;
		default:
			// A command outside 1 to 7 just shows its number in a toast.
			Toast.makeText(this, cmd + "", 1000).show();
			break;
		}
	}
}
