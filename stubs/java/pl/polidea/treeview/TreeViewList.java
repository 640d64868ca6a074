/* Stands in for the tree-view-list library's TreeViewList (pl.polidea.treeview): the list view a
 * layout declares for a tree; rows come from an AbstractTreeViewAdapter. */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TreeViewList extends ListView {

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
