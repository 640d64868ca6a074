/* Stands in for the tree-view-list library's TreeBuilder (pl.polidea.treeview): fills a
 * TreeStateManager by parent-child relations or node by node with a level. */
package pl.polidea.treeview;

public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	private T lastAdded;

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	public synchronized void addRelation(T parent, T child) {
		manager.addAfterChild(parent, child, null);
		lastAdded = child;
	}

	/** Adds id after the last added node: at the top for level 0, else under its ancestor one level up. */
	public synchronized void sequentiallyAddNextNode(T id, int level) {
		T parent = lastAdded;
		while (parent != null && manager.getLevel(parent) >= level) {
			parent = manager.getParent(parent);
		}
		manager.addAfterChild(level == 0 ? null : parent, id, null);
		lastAdded = id;
	}
}
