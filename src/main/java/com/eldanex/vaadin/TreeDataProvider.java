/*
 * Adapts an ITreeProvider to Vaadin's back-end hierarchical provider so a Tree loads children
 * lazily. A query without a parent means the top level, which is answered with the root node's
 * children.
 */
package com.eldanex.vaadin;

import com.vaadin.data.provider.AbstractBackEndHierarchicalDataProvider;
import com.vaadin.data.provider.HierarchicalQuery;

import java.util.stream.Stream;

public class TreeDataProvider<T> extends AbstractBackEndHierarchicalDataProvider<T, Object> {
    private ITreeProvider<T> treeProvider;

    public TreeDataProvider(ITreeProvider<T> treeProvider) {
        this.treeProvider = treeProvider;
    }

    @Override
    protected Stream fetchChildrenFromBackEnd(HierarchicalQuery query) {
        Object parent = query.getParentOptional().orElse(treeProvider.getRootNode());
        // The whole child collection is fetched, then paged in memory; offset 20 and limit 10
        // yield the 21st to 30th children.
        return treeProvider.getChildNodes((T)parent).stream().skip(query.getOffset()).limit(query.getLimit());
    }

    @Override
    public int getChildCount(HierarchicalQuery query) {
        Object parent = query.getParentOptional().orElse(treeProvider.getRootNode());
        return treeProvider.getChildCount((T)parent);
    }

    @Override
    public boolean hasChildren(T item) {
        // Decides whether the tree shows an expand toggle for the item.
        if(treeProvider.getChildCount(item) > 0) {
            return true;
        }
        return false;
    }
}
