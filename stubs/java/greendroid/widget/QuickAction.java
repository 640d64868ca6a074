/*
 * Stands in for GreenDroid's greendroid.widget.QuickAction: one action of a quick-action popup,
 * an icon and a title.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class QuickAction {

	public final Drawable mDrawable;
	public final CharSequence mTitle;

	public QuickAction(Context ctx, int drawableId, int titleId) {
		mDrawable = ctx.getResources().getDrawable(drawableId);
		mTitle = ctx.getString(titleId);
	}
}
