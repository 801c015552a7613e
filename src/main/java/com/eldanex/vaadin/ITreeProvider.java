/*
 * Supplies a tree of nodes: a root, child lists and counts, plus node updates and deletions.
 */
package com.eldanex.vaadin;

import java.util.List;

public interface ITreeProvider<T> {

	public T getRootNode();

	public List<T> getChildNodes(T parent);

	public void updateNode(T node);

	public void deleteNode(T node);

	@Deprecated
	public boolean hasChildNode(T node);

	public int getChildCount(T node);
}
