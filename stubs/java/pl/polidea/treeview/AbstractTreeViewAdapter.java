/* Stands in for the tree-view-list library's AbstractTreeViewAdapter (pl.polidea.treeview): a
 * list adapter over the visible nodes of a TreeStateManager, each row indented by its level. */
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final TreeStateManager<T> manager;
	private final int numberOfLevels;

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> manager, int numberOfLevels) {
		this.activity = activity;
		this.manager = manager;
		this.numberOfLevels = numberOfLevels;
	}

	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	public Activity getActivity() {
		return activity;
	}

	public TreeStateManager<T> getManager() {
		return manager;
	}

	public T getTreeId(int position) {
		return manager.getVisibleList().get(position);
	}

	public int getCount() {
		return manager.getVisibleList().size();
	}

	public Object getItem(int position) {
		return getTreeId(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		T id = getTreeId(position);
		int level = Math.min(manager.getLevel(id), numberOfLevels - 1);
		TreeNodeInfo<T> info = new TreeNodeInfo<T>(id, level);
		View view = convertView == null ? getNewChildView(info) : updateView(convertView, info);
		// Fixed 24-pixel indent per level, set on the row itself; the library instead wraps each
		// row in a layout with an expand/collapse indicator.
		view.setPadding(level * 24, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		return view;
	}
}
