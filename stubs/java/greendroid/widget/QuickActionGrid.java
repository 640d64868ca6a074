/*
 * Stands in for GreenDroid's greendroid.widget.QuickActionGrid: the actions in rows of four.
 */
package greendroid.widget;

import android.content.Context;

public class QuickActionGrid extends QuickActionWidget {

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	protected int getColumns() {
		return 4;
	}
}
