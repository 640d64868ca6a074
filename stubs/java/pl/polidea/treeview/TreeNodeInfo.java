/* Stands in for the tree-view-list library's TreeNodeInfo (pl.polidea.treeview): what a row of
 * the tree shows about its node. */
package pl.polidea.treeview;

public class TreeNodeInfo<T> {

	private final T id;
	private final int level;

	public TreeNodeInfo(T id, int level) {
		this.id = id;
		this.level = level;
	}

	public T getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}
}
