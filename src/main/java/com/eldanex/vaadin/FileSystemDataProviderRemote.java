/*
 * Lazy tree data provider over FileSystemDataRemote. A folder's children are fetched from the
 * remote source the first time the tree expands it, cached in the tree data, and served from that
 * cache afterwards. Until then, counts and expand arrows come from each item's FILESCOUNT entry. A
 * query with no parent stands for the first root item.
 */
package com.eldanex.vaadin;

import com.vaadin.data.provider.HierarchicalQuery;
import com.vaadin.data.provider.TreeDataProvider;
import com.vaadin.server.SerializablePredicate;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class FileSystemDataProviderRemote extends TreeDataProvider<Map<String, String>> {

  private FileSystemDataRemote dataRemote;

  private String fileTypeKey = "FILETYPE";

  private String fileTypeFile = "FILE";

  public FileSystemDataProviderRemote(FileSystemDataRemote treeData) {
    super(treeData);
    this.dataRemote = treeData;
  }

  @Override
  public int getChildCount(
    HierarchicalQuery<Map<String, String>, SerializablePredicate<Map<String, String>>> query
  ) {
    int count;
    // A file always reports 0. An unloaded folder reports its FILESCOUNT, so "12" gives 12 and a
    // missing or non-numeric entry gives 0. A loaded folder is counted from the cache.
    Map<String, String> fileOrFolder = (query.getParentOptional().orElse(dataRemote.getRootItems().get(0)));
    if (fileOrFolder.get(fileTypeKey).equalsIgnoreCase(fileTypeFile)) {
      count = 0;
    } else if (dataRemote.getChildren(fileOrFolder).isEmpty()) {
      count = 0;
      try {
        count = Integer.parseInt(fileOrFolder.get("FILESCOUNT"));
      } catch (Exception e) {

      }
    } else {
      count = super.getChildCount(query);
    }
    return count;
  }

  @Override
  public boolean hasChildren(Map<String, String> item) {
    if (!isInMemory()) {
      boolean hasChildren;
      if (dataRemote.getChildren(item).isEmpty()) {
        int count = 0;
        try {
          count = Integer.parseInt(item.get("FILESCOUNT"));
        } catch (Exception e) {

        }
        if (count > 0) {
          hasChildren = true;
        } else {
          hasChildren = false;
        }
      } else {
        hasChildren = super.hasChildren(item);
      }
      return hasChildren;
    } else {
      return super.hasChildren(item);
    }
  }

  @Override
  public Stream<Map<String, String>> fetchChildren(
    HierarchicalQuery<Map<String, String>, SerializablePredicate<Map<String, String>>> query
  ) {
    if (!isInMemory()) {
      Map<String, String> fileOrFolder = (query.getParentOptional().orElse(dataRemote.getRootItems().get(0)));
      // First expansion: load the children and store them under the parent, so later calls take
      // the cached branch, then return them.
      if (dataRemote.getChildren(fileOrFolder).isEmpty()) {
        List<Map<String, String>> items = dataRemote.getChildrenFromFilesystem(fileOrFolder);
        dataRemote.addItems(fileOrFolder, items);
        return items.stream();
      } else {
        return super.fetchChildren(query);
      }
    } else {
      return super.fetchChildren(query);
    }
  }

  /**
   * Always false here, so the lazy branches always run; a subclass returning true gets plain
   * TreeDataProvider behaviour.
   */
  public boolean isInMemory() {
    return false;
  }

}
