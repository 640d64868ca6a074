/*
 * Tree adapter in which new rows are inflated and then filled by the same updateView used for
 * recycled rows, so both show a node alike. A row is marked selected when its category is in the
 * set the caller passed.
 */
package com.fenrario.mowb.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenrario.mowb.R;
import com.taobao.api.domain.ItemCat;

import java.util.Set;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * Rows of the category tree: the category's name and its level, indented by the level.
 */
public class SimpleStandardAdapter extends AbstractTreeViewAdapter<ItemCat> {

	/**
	 * The set is held, not copied, so the caller's later changes show the next time a row is
	 * updated.
	 */
	private final Set<ItemCat> selected;

	public SimpleStandardAdapter(Activity activity, Set<ItemCat> selected,
			TreeStateManager<ItemCat> treeStateManager, int numberOfLevels) {
		super(activity, treeStateManager, numberOfLevels);
		this.selected = selected;
	}

	@Override
	public View getNewChildView(TreeNodeInfo<ItemCat> treeNodeInfo) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.tb_category_list_item, null);
		return updateView(view, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<ItemCat> treeNodeInfo) {
		((TextView) view.findViewById(R.id.tb_category_list_item_description)).setText(treeNodeInfo.getId().getName());
		((TextView) view.findViewById(R.id.tb_category_list_item_level)).setText(Integer.toString(treeNodeInfo.getLevel()));
		// Membership follows ItemCat's equals and hashCode.
		view.setSelected(selected.contains(treeNodeInfo.getId()));
		return view;
	}
}
