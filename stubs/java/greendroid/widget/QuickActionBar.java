/*
 * Stands in for GreenDroid's greendroid.widget.QuickActionBar: the actions in one row.
 */
package greendroid.widget;

import android.content.Context;

public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}

	@Override
	protected int getColumns() {
		return Integer.MAX_VALUE;
	}
}
