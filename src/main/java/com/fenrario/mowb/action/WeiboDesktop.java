/*
 * Shows a launcher-style home screen with two pages of command icons in a ViewFlipper, a title-bar
 * exit button, a back-key exit confirmation and gesture paging. initData turns each DesktopItem
 * array into a list of maps holding image, label and command id. onItemClick picks the list for
 * the page on screen, and handleGridView starts an activity chosen by the command id. When the
 * "check_new_message" preference is true, which is also the default, onCreate binds
 * MonitorService, and onDestroy unbinds it only in that case.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.DesktopItem;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.service.MonitorService;

import java.util.ArrayList;
import java.util.HashMap;

public class WeiboDesktop extends Activity implements AdapterView.OnItemClickListener,
		GestureOverlayView.OnGesturePerformedListener {

	/**
	 * Backs the first page's adapter; handleGridView reads "CommandId" from the entry at the
	 * clicked position, so list order must match grid order.
	 */
	private ArrayList<HashMap<String, Object>> listItems1 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> listItems2 = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter1;
	private SimpleAdapter adapter2;

	private GestureLibrary gLibrary;
	private ViewFlipper flipper;
	private Animation mInAnimationForward;
    private Animation mInAnimationBackward;
    private Animation mOutAnimationForward;
    private Animation mOutAnimationBackward;
    
    /**
     * Set in onServiceConnected and cleared on disconnection; it stays null until the bind
     * completes.
     */
    private MonitorService monitorService;
    // whether bindService was called in onCreate, so onDestroy unbinds only then
    private boolean serviceBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	
        	// Expects the binder passed in to be a MonitorService.MonitorBinder; any other binder
        	// type throws ClassCastException here.
        	monitorService = ((MonitorService.MonitorBinder)service).getService();
        	
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        	monitorService = null;
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no window title needed here
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop);
		
		initTitileBar();

		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gestures.addOnGesturePerformedListener(this);
		// Loads the gesture library from res/raw/gestures; a failed load is only logged and
		// startup continues.
		gLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gLibrary.load()) {
			Log.i("mowb", "gesture loading failed");
		}

		flipper = (ViewFlipper) findViewById(R.id.vfGridview);
	    // The forward pair (slide left) is used with showNext and the backward pair (slide right)
	    // with showPrevious in onGesturePerformed.
	    mInAnimationForward = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	    mOutAnimationForward = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	    mInAnimationBackward = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	    mOutAnimationBackward = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		
		// Must run before the setAdapter calls below, since it creates adapter1 and adapter2.
		initData();
		
		// first gridview
		GridView gridview1 = (GridView) findViewById(R.id.desktop_gridview1);
		gridview1.setAdapter(adapter1);
		gridview1.setOnItemClickListener(this);
		gridview1.requestFocus();

		// second gridview
		GridView gridview2 = (GridView) findViewById(R.id.desktop_gridview2);
		gridview2.setAdapter(adapter2);
		gridview2.setOnItemClickListener(this);
		
		// Falls back to true when the preference was never set, so the service is bound by
		// default.
		if (StaticInfo.sp.getBoolean("check_new_message", true)) {
			bindService(new Intent(this, MonitorService.class), mConnection, Context.BIND_AUTO_CREATE);
			// Records the bind so onDestroy unbinds only a connection that was made.
			serviceBound = true;
		}
	}
	
	protected void initTitileBar() {
		ImageButton leftButton = (ImageButton) this
				.findViewById(R.id.title_bar_left_button);
		leftButton.setImageDrawable(getResources().getDrawable(
				R.drawable.title_bar_left_button_exit));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmExit();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Back is consumed and opens the confirmation dialog instead of finishing; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled=true;
			confirmExit();
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	private void confirmExit() {
		// OK finishes the activity; Cancel has an empty listener and only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(
				this.getString(R.string.exit_confirm)).setIcon(
				R.drawable.ic_help).setPositiveButton(
				this.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						WeiboDesktop.this.finish();
					}
				}).setNegativeButton(this.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					}
				}).show();
	}

	private void initData() {

		// first
		DesktopItem itemdata1[] = {
				new DesktopItem(R.drawable.desktop_weibo,
						R.string.menu_myblog, 11),
				new DesktopItem(R.drawable.desktop_message,
						R.string.main_message, 16),
				new DesktopItem(R.drawable.desktop_lookaroud,
						R.string.link_lookaround, 17),
				new DesktopItem(R.drawable.desktop_aboutme,
						R.string.menu_people, 19),
				new DesktopItem(R.drawable.desktop_newsfeed,
						R.string.main_edit, 20),								
				new DesktopItem(R.drawable.desktop_favorite,
						R.string.menu_bookmark, 22),		
				new DesktopItem(R.drawable.desktop_map,
						R.string.bdmap_home, 33),
				new DesktopItem(R.drawable.desktop_taobao,
								R.string.menu_taobao, 35),
				new DesktopItem(R.drawable.desktop_ctrip,
								R.string.menu_ctrip, 36),
				new DesktopItem(R.drawable.desktop_life,
								R.string.menu_life, 39),
				new DesktopItem(R.drawable.desktop_topic,
						R.string.hot_topic, 28),
				new DesktopItem(R.drawable.desktop_special,
						R.string.personal_note, 29),
				};				
		adapter1 = getDesktopAdapter(itemdata1, listItems1);
		
		
		// second
		DesktopItem itemdata2[] = {
				new DesktopItem(R.drawable.desktop_cleancache,
						R.string.preferences_clear_cache_title, 24),
				new DesktopItem(R.drawable.desktop_recommend,
								R.string.software_recommend, 34),				
				new DesktopItem(R.drawable.desktop_setting,
						R.string.menu_settings, 12),
				new DesktopItem(R.drawable.desktop_search,
						R.string.menu_search, 30),
				new DesktopItem(R.drawable.desktop_mum,
						R.string.menu_mum, 38),
				new DesktopItem(R.drawable.desktop_digital,
								R.string.menu_digital, 40)
				};
		adapter2 = getDesktopAdapter(itemdata2, listItems2);
	}

	private SimpleAdapter getDesktopAdapter(DesktopItem[] itemdata,
			ArrayList<HashMap<String, Object>> listItems) {
		// Appends to the list passed in without clearing it, so calling this twice on one list
		// would duplicate every item.
		for (int i = 0; i < itemdata.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", itemdata[i].getImage());
			map.put("ItemLabel", getString(itemdata[i].getName()));
			map.put("CommandId", itemdata[i].getCmd());
			listItems.add(map);
		}

		// Only "itemImage" and "ItemLabel" are bound to views; "CommandId" stays in each map for
		// click handling, and the keys are case-sensitive.
		return new SimpleAdapter(this, listItems,
				R.layout.desktop_item, new String[] { "itemImage", "ItemLabel" },
				new int[] { R.id.desktop_item_image, R.id.desktop_item_label });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// pick the item list of the grid view currently shown
		if (flipper.getDisplayedChild() == 0) {
			handleGridView(position, listItems1);
		} else if (flipper.getDisplayedChild() == 1) {
			handleGridView(position, listItems2);
		}
	}

	protected void handleGridView(int position, 
			ArrayList<HashMap<String, Object>> listItems) {

		// do different things according to command id here
		int cmd = (Integer) (listItems.get(position)).get("CommandId");
		// Each case starts an activity by an implicit action string, so each string must match an
		// intent filter of the target activity or startActivity throws ActivityNotFoundException.
		switch (cmd) {			
		// user weibo
		case 11:
			startActivity(new Intent("mowb.action.MainTabActivity"));
			break;
		// settings
		case 12:
			startActivity(new Intent("mowb.action.SettingsActivity"));
			break;		
		// messages
		case 16:
			startActivity(new Intent("mowb.action.MessageActivity"));
			break;
		// look around
		case 17:
			startActivity(new Intent("mowb.action.RandomTabActivity"));
			break;		
		// @ users
		case 18:
			startActivity(new Intent("mowb.action.AtActivity"));
			break;
		// about me
		case 19:			
			Intent atme = new Intent("mowb.action.UserTabActivity");
			Bundle meb = new Bundle();
			meb.putSerializable("user", StaticInfo.user);
			atme.putExtras(meb);
			startActivity(atme);
			break;
		// new weibo
		case 20:
			startActivity(new Intent("mowb.action.NewWeiboActivity"));
			break;
		// mentions
		case 21:
			startActivity(new Intent("mowb.action.MentionActivity"));
			break;		
		// favorites
		case 22:
			startActivity(new Intent("mowb.action.FavoriteActivity"));
			break;
		// clean picture cache
		case 24:
			startActivity(new Intent("mowb.action.CleanCacheActivity"));
			break;
		// trip
		case 26:
			startActivity(new Intent("mowb.action.TripTabActivity"));
			break;
		// hot topics
		case 28:
			startActivity(new Intent("mowb.action.HotTopicActivity"));
			break;
		// four images
		case 29:
			startActivity(new Intent("mowb.action.FourImageActivity"));
			break;
		// search user
		case 30:
			startActivity(new Intent("mowb.action.SearchActivity"));
			break;
		// search weibo
		case 31:
			startActivity(new Intent("mowb.action.WeiboSearchActivity"));
			break;
		// tip of the day
		case 32:
			startActivity(new Intent("mowb.action.TipTabActivity"));
			break;
		// map
		case 33:
			Intent intent2 = new Intent("mowb.action.MapActivity");
			Bundle bundle2 = new Bundle();
			// The map screen gets "type" 112 as a boxed Integer through putSerializable.
			bundle2.putSerializable("type", 112);		
			intent2.putExtras(bundle2); 
			startActivity(intent2);
			break;
		// software recommendation
		case 34:
			startActivity(new Intent("mowb.action.RecommendActivity"));
			break;
		// taobao
		case 35:
			startActivity(new Intent("mowb.action.TBTabActivity"));
			break;
		// ctrip
		case 36:
			startActivity(new Intent("mowb.action.CTripTabActivity"));
			break;
		// bing
		case 37:
			Intent intent3 = new Intent("mowb.action.WebViewActivity");
			intent3.putExtra("url", "http://m.cn.bing.com/search/search.aspx?A=locallanding");
			startActivity(intent3);
			break;
		// taobao mum
		case 38:
			startActivity(new Intent("mowb.action.TBMumTabActivity"));
			break;
		// taobao life
		case 39:
			startActivity(new Intent("mowb.action.TBLifeTabActivity"));
			break;
		// taobao digital
		case 40:
			startActivity(new Intent("mowb.action.TBDigitalTabActivity"));
			break;
		// map post
		case 41:
			startActivity(new Intent("mowb.action.MapPostActivity"));
			break;
		default:
			// Any command id without a case shows a toast with that id.
			Toast.makeText(WeiboDesktop.this, "command is " + cmd, 1000).show();
			break;
		}
		
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// recognize returns predictions sorted by descending score, so index 0 is the best match.
		ArrayList<Prediction> predictions = gLibrary.recognize(gesture);

		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);

			// A best match scoring 1.0 or less is ignored, as is any name other than "right",
			// "left" or "o".
			if (prediction.score > 1.0) {
				if (prediction.name.equals("right")) {
					flipper.setInAnimation(mInAnimationBackward);
					flipper.setOutAnimation(mOutAnimationBackward);
					// ViewFlipper wraps around, so with two pages both showPrevious and showNext
					// simply switch to the other page.
					flipper.showPrevious();				
					changeBottomIndicator();
				} else if (prediction.name.equals("left")) {
					flipper.setInAnimation(mInAnimationForward);
					flipper.setOutAnimation(mOutAnimationForward);
					flipper.showNext();
					changeBottomIndicator();
				} else if (prediction.name.equals("o")) {
					startActivity(new Intent("mowb.action.NewWeiboActivity"));
				}
			}
		}
	}

	private void changeBottomIndicator() {
		// Only children 0 and 1 are handled, matching the two pages built in initData.
		if (flipper.getDisplayedChild() == 0) {
			((ImageView) findViewById(R.id.tvindex1)).setImageDrawable(getResources().getDrawable(
					R.drawable.desktop_indictor_selected));
			((ImageView) findViewById(R.id.tvindex2)).setImageDrawable(getResources().getDrawable(
					R.drawable.desktop_indictor_disselected));
		} else if (flipper.getDisplayedChild() == 1) {
			((ImageView) findViewById(R.id.tvindex1)).setImageDrawable(getResources().getDrawable(
					R.drawable.desktop_indictor_disselected));
			((ImageView) findViewById(R.id.tvindex2)).setImageDrawable(getResources().getDrawable(
					R.drawable.desktop_indictor_selected));
		}
	}
	
    protected void onDestroy() {
    	// Unbinds only if onCreate bound the service, since unbinding a connection that was never
    	// bound throws IllegalArgumentException.
    	if (serviceBound) {	    	
    		unbindService(mConnection);
    		serviceBound = false;
	    }
    	
    	// Sent whether or not the service was bound, carrying "change" set to 11 for receivers of
    	// the stop action.
    	Intent intent = new Intent("com.fenrario.mowb.action.service.stop");
    	Bundle b = new Bundle();
    	b.putInt("change", 11);
    	intent.putExtras(b);	
    	sendBroadcast(intent);
    	
        super.onDestroy();
    }

	
	
}
