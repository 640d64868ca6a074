/* Stands in for the pull-to-refresh ListView of com.markupartist.android.widget, in the modified
 * form the app calls (with a load-more listener and a failed-refresh reset). The refresh header
 * (layout pull_to_refresh_header) is the list's first row: tapping it, or pulling the list down
 * from the top by more than the header's height, refreshes. Load-more fires when scrolling stops
 * with the last row (the footer) on screen. */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrario.mowb.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	private OnRefreshListener onRefreshListener;
	private OnLoadmoreListener onLoadmoreListener;
	private final View refreshView;
	private final TextView refreshText;
	private final ImageView refreshImage;
	private final ProgressBar refreshProgress;
	private final TextView lastUpdated;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		refreshText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_text);
		refreshImage = (ImageView) refreshView.findViewById(R.id.pull_to_refresh_image);
		refreshProgress = (ProgressBar) refreshView.findViewById(R.id.pull_to_refresh_progress);
		lastUpdated = (TextView) refreshView.findViewById(R.id.pull_to_refresh_updated_at);
		refreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(refreshView, null, false);
		super.setOnScrollListener(this);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		onLoadmoreListener = listener;
	}

	public void setLastUpdated(CharSequence text) {
		lastUpdated.setText(text);
		lastUpdated.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/** Shows the header as refreshing. */
	public void prepareForRefresh() {
		refreshing = true;
		refreshImage.setVisibility(View.GONE);
		refreshProgress.setVisibility(View.VISIBLE);
		refreshText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	/** A refresh (or load) failed: the header goes back to its resting state all the same. */
	public void onRefreshCompleteFail() {
		resetHeader();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private void resetHeader() {
		refreshing = false;
		refreshImage.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.GONE);
		refreshText.setText(R.string.pull_to_refresh_tap_label);
	}

	private void refresh() {
		if (!refreshing && onRefreshListener != null) {
			prepareForRefresh();
			onRefreshListener.onRefresh();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				refreshText.setText(event.getY() - downY > pullDistance() ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean pulled = downY >= 0 && event.getY() - downY > pullDistance();
			downY = -1;
			if (pulled) {
				boolean handled = super.dispatchTouchEvent(event);
				refresh();
				return handled;
			}
			if (!refreshing) {
				resetHeader();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private int pullDistance() {
		return Math.max(refreshView.getHeight(), 1);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && onLoadmoreListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			onLoadmoreListener.onLoadmore();
		}
	}
}
