/* Stands in for the tree-view-list library's TreeStateManager (pl.polidea.treeview): the state of
 * a tree of ids, as TBCategoryActivity, TreeBuilder and the adapter base read and change it. */
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

	/** Adds child under parent (null: the top level), after afterChild or at the end. */
	void addAfterChild(T parent, T child, T afterChild);

	T getParent(T id);

	List<T> getChildren(T id);

	/** 0 for a top-level node. */
	int getLevel(T id);

	/** Every node in display order, parents before their children. */
	List<T> getVisibleList();
}
