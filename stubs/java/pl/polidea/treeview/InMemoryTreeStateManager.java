/* Stands in for the tree-view-list library's InMemoryTreeStateManager (pl.polidea.treeview): the
 * tree kept in memory; every node is shown, below its parent. */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private final Map<T, T> parents = new HashMap<T, T>();
	private final Map<T, List<T>> children = new HashMap<T, List<T>>();
	private final List<T> roots = new ArrayList<T>();

	public synchronized void addAfterChild(T parent, T child, T afterChild) {
		List<T> list = parent == null ? roots : childList(parent);
		int at = afterChild == null ? -1 : list.indexOf(afterChild);
		// Nothing checks for an id already in the tree, so adding one twice lists it twice; the
		// library throws NodeAlreadyInTreeException instead.
		list.add(at < 0 ? list.size() : at + 1, child);
		parents.put(child, parent);
	}

	private List<T> childList(T id) {
		List<T> list = children.get(id);
		if (list == null) {
			list = new ArrayList<T>();
			children.put(id, list);
		}
		return list;
	}

	public synchronized T getParent(T id) {
		return parents.get(id);
	}

	public synchronized List<T> getChildren(T id) {
		return new ArrayList<T>(id == null ? roots : childList(id));
	}

	public synchronized int getLevel(T id) {
		int level = 0;
		for (T p = parents.get(id); p != null; p = parents.get(p)) {
			level++;
		}
		return level;
	}

	public synchronized List<T> getVisibleList() {
		List<T> out = new ArrayList<T>();
		append(roots, out);
		return out;
	}

	private void append(List<T> nodes, List<T> out) {
		for (T node : nodes) {
			out.add(node);
			append(childList(node), out);
		}
	}
}
