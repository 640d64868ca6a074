/*
 * Shows promoted shops from a shop-promotion API as a grid of four slots per screen, and pages
 * through them with swipe gestures. onCreate wires up the gestures, the animations and the slot
 * click listeners, then refreshData starts a FetchDataTask. That task loads 20 shops per request
 * in the background and appends them to dataModel on the UI thread. grid selects which four shops
 * are shown, total is the number of four-slot screens the server reports, and page counts the
 * requests already merged. isFetctData is read by the task, the gestures and the refresh, so a
 * second fetch is cancelled while one is running and swipes are ignored until it ends.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.torsavio.api.core.TaokeDomainApi;
import com.torsavio.api.domain.TwoTuples;
import com.fenrario.mowb.R;
import com.fenrario.mowb.util.TBUtil;
import com.taobao.api.ApiException;
import com.taobao.api.domain.TaobaokeShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TKShopPromotionActivity extends TitleActivity implements
		GestureOverlayView.OnGesturePerformedListener {
	/**
	 * Shops in the order received; slot i of the current screen shows index grid * 4 + i.
	 */
	protected List<TaobaokeShop> dataModel = new ArrayList<TaobaokeShop>();
	protected String cacheDir;
	/**
	 * Number of API pages already appended; the next request asks for page + 1.
	 */
	protected long page = 0;
	/**
	 * Number of four-slot screens from the last response, not the number of shops.
	 */
	protected long total = 0;
	/**
	 * Set from a task's onPreExecute until its onPostExecute; gestures and refreshData do nothing
	 * while it is set.
	 */
	protected boolean isFetctData = false;
	/**
	 * Zero-based index of the screen being shown.
	 */
	protected int grid = 0;
	private GestureLibrary gLibrary;
	private ViewSwitcher switcher;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private Context mContext;
	private Handler handler;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tkshop_promotion);
		initTitileBar(getString(R.string.taobao_shop), false);
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gestures.addOnGesturePerformedListener(this);
		gLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// A failed load only logs, and the library is still used for recognition later.
		if (!gLibrary.load()) {
			Log.i("mowb", "gesture loading failed");
		}
		switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		mContext = this;
		// The handler must exist before refreshData, because the fetch task's progress step sends
		// it a message.
		initHandler();
		addClickListeners();
		refreshData();
	}

	private void addClickListeners() {
		findViewById(R.id.firstitem).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// With grid 2 this first slot opens index 8; the other three listeners add
						// 1, 2 and 3.
						int location = grid * 4;
						showShopDetail(location);
					}
				});
		findViewById(R.id.seconditem).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						int location = grid * 4 + 1;
						showShopDetail(location);
					}
				});
		findViewById(R.id.thirdtitem).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						int location = grid * 4 + 2;
						showShopDetail(location);
					}
				});
		findViewById(R.id.fourthitem).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						int location = grid * 4 + 3;
						showShopDetail(location);
					}
				});
	}

	/**
	 * Opens the detail screen with the shop's click URL as "shop". A location past the loaded
	 * shops flips the switcher back and fetches the next page instead, and the task flips it
	 * forward when results arrive.
	 */
	protected void showShopDetail(int location) {
		if (location >= dataModel.size()) {
			switcher.showPrevious();
			new FetchDataTask().execute("");
		} else {
			Intent intent = new Intent("mowb.action.TKShopDetailActivity");
			intent.putExtra("shop", dataModel.get(location).getClickUrl());
			startActivity(intent);
		}
	}

	protected void refreshData() {
		// Goes back to the first screen and empties the list before fetching, but only when no
		// fetch is running.
		if (!isFetctData) {
			page = 0;
			total = 0;
			isFetctData = false;
			grid = 0;
			dataModel.clear();
			new FetchDataTask().execute("");
		}
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 1 is sent by FetchDataTask after each progress update, to flip the
				// switcher forward again.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						switcher.showPrevious();
						break;
					case 1:
						switcher.showNext();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		if (!isFetctData) {
			// Only the best prediction is used, and only if its score is above 1.0.
			ArrayList<Prediction> predictions = gLibrary.recognize(gesture);
			// We want at least one prediction
			if (predictions.size() > 0) {
				Prediction prediction = predictions.get(0);
				// We want at least some confidence in the result
				if (prediction.score > 1.0) {
					if (prediction.name.equals("left")) {
						// The animations are set before paging so that the transition runs in the
						// direction of the swipe.
						switcher.setInAnimation(slideLeftIn);
						switcher.setOutAnimation(slideLeftOut);
						showNext();
					} else if (prediction.name.equals("right")) {
						switcher.setInAnimation(slideRightIn);
						switcher.setOutAnimation(slideRightOut);
						showPrevious();
					} else if (prediction.name.equals("o")) {
						startActivity(new Intent("mowb.action.NewWeiboActivity"));
					}
				}
			}
		}
	}

	/**
	 * Shows the four slots from index grid * 4 onward; slots past the loaded shops are hidden.
	 */
	private void showPage() {
		Log.d("TKShopPromotionActivity", "" + (grid * 4));
		int location = grid * 4;
		showItem(location, findViewById(R.id.firstitem));
		showItem(location + 1, findViewById(R.id.seconditem));
		showItem(location + 2, findViewById(R.id.thirdtitem));
		showItem(location + 3, findViewById(R.id.fourthitem));

		((TextView) findViewById(R.id.currentpage)).setText("" + (grid + 1));
		((TextView) findViewById(R.id.totoalpage)).setText("" + total);
	}

	/**
	 * A slot past the loaded shops is hidden. Otherwise it shows the title, the mall label for
	 * shop type "B" or the normal label for any other type, the credit text, and the credit image
	 * that TBUtil.getScore picks from the credit parsed as an int.
	 */
	protected void showItem(int location, View parentView) {
		parentView.setVisibility(location < dataModel.size() ? View.VISIBLE : View.INVISIBLE);
		if (location >= dataModel.size()) return;
		((TextView) parentView.findViewById(R.id.item_title))
				.setText(dataModel.get(location).getShopTitle());
		if (dataModel.get(location).getShopType().equals("B")) {
			((TextView) parentView.findViewById(R.id.item_price))
					.setText(getString(R.string.tb_shop_mall));
		} else {
			((TextView) parentView.findViewById(R.id.item_price))
					.setText(getString(R.string.tb_shop_normal));
		}
		((TextView) parentView.findViewById(R.id.price_value))
				.setText(getString(R.string.item_num) + ": "
						+ dataModel.get(location).getSellerCredit());
		((ImageView) parentView.findViewById(R.id.credit_img))
				.setImageDrawable(getResources().getDrawable(
						TBUtil.getScore(Integer.parseInt(dataModel
								.get(location).getSellerCredit()))));
	}

	public void showPrevious() {
		// On the first screen a toast is shown instead of moving.
		if (grid > 0) {
			grid--;
			showPage();
		} else {
			Toast.makeText(mContext, getString(R.string.tb_firstpage_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void showNext() {
		// Example: with total 11 and 20 shops loaded, moving from grid 4 to grid 5 needs index 20,
		// which is not loaded yet. The switcher flips back, the next page is fetched, and the task
		// calls showPage with grid already at 5.
		if (grid + 1 < total) {
			grid++;
			if (grid * 4 >= dataModel.size()) {
				switcher.showPrevious();
				new FetchDataTask().execute("");
			} else {
				showPage();
			}
		} else {
			Toast.makeText(mContext, getString(R.string.tb_lastpage_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 新内部类FetchDataTask，继承自AsyncTask
	private class FetchDataTask extends AsyncTask<String, Integer, Integer> {
		protected TwoTuples<List<TaobaokeShop>, Long> tuples = null;

		@Override
		protected void onPreExecute() {
			// Checked and set on the UI thread, where gestures and refresh read it: a second task
			// is cancelled before it runs and leaves the running one's state alone.
			if (isFetctData) {
				cancel(false);
			} else {
				isFetctData = true;
			}
		}

		// 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		protected Integer doInBackground(String... params) {
			try {
				// Requests page page + 1 with 20 shops per page; the other keys and the arguments
				// are passed as they stand.
				Map<String, Object> parameter = new HashMap<String, Object>();
				parameter.put("isMobile", true);
				parameter.put("onlyMall", true);
				parameter.put("pageNo", page + 1);
				parameter.put("pageSize", 20L);
				parameter.put("start_totalaction", "100");

				tuples = TaokeDomainApi.getTaobaokeShops(null, null,
						27469650L, null, 0L,
						parameter);
				// Shops are merged through publishProgress so that dataModel and the views change
				// on the UI thread; an ApiException skips this step, so the switcher is not
				// flipped forward.
				publishProgress(50);
			} catch (ApiException e) {
				Log.d("data thread", e.getStackTrace().toString());
				return 0;
			}
			return 1;
		}

		// 运行在主UI线程，调用publishProgress时触发执行
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// A null result leaves the model and the counters unchanged, but the switcher is still
			// flipped forward.
			if (tuples != null && tuples.getA() != null) {
				dataModel.addAll(tuples.getA());
				page++;
				// Rounded up: a count of 42 gives 11 screens, the last one partial.
				total = (tuples.getB().intValue() + 3) / 4;
				showPage();
			}
			handler.sendEmptyMessage(1);
		}

		// 运行在UI线程中，在doInBackground()执行完毕后执行
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {

			}
			// Cleared whether the request worked or failed, so paging and refresh work again.
			isFetctData = false;
		}
	}
}
