/*
 * Stands in for GreenDroid's greendroid.widget.QuickActionWidget: a PopupWindow of actions that
 * tells its listener the position of the action tapped and then closes.
 */
package greendroid.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mContext;
	private final List<QuickAction> mActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setContentView(new LinearLayout(context));
		((LinearLayout) getContentView()).setOrientation(LinearLayout.VERTICAL);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xfff0f0f0));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/** The row that the next action goes to: a new one when the last is full. */
	protected abstract int getColumns();

	public void addQuickAction(QuickAction action) {
		final int position = mActions.size();
		mActions.add(action);
		LinearLayout root = (LinearLayout) getContentView();
		if (position % getColumns() == 0) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(row);
		}
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setGravity(Gravity.CENTER);
		item.setPadding(8, 8, 8, 8);
		action.mDrawable.setBounds(0, 0, 32, 32);
		item.setCompoundDrawables(null, action.mDrawable, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onQuickActionClicked(QuickActionWidget.this, position);
				}
				// The popup always closes after a tap in this stub, while GreenDroid lets
				// setDismissOnClick(false) keep it open.
				dismiss();
			}
		});
		((LinearLayout) root.getChildAt(root.getChildCount() - 1)).addView(item);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/**
	 * Always drops below the anchor here; GreenDroid places the popup above or below it, whichever
	 * fits.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
