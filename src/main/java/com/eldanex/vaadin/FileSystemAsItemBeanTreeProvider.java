/*
 * Each node is an ItemBean with the file name, a type of Folder or File, its size, its
 * last-modified date and a file URI; getChildNodes turns that URI back into a File to list the
 * folder. Every node shares the hidden and read-only property collections passed to the
 * constructor. Child presence and child count are both found by listing the folder in full.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Presents a local folder tree as ItemBeans, listing children fresh on every call; update and
 * delete are unsupported.
 */
public class FileSystemAsItemBeanTreeProvider implements ITreeProvider<ItemBean> {

  private ItemBean rootNode;

  private Collection<String> readOnlyProps;

  private Collection<String> hiddenProps;

  @Override
  public ItemBean getRootNode() {
    return rootNode;
  }

  public FileSystemAsItemBeanTreeProvider(File rootFolder, Collection<String> readOnlyProps, Collection<String> hiddenProps) {
    this.hiddenProps = hiddenProps;
    this.readOnlyProps = readOnlyProps;
    // rootNode is assigned before its properties are set, so a failure here leaves a partly filled
    // root and only prints the error.
    try {
      ItemBean root = new ItemBean(rootFolder.getName(), "Folder");
      this.rootNode = root;
      root.setProperty(ItemBean.PROPS.SIZE.name(), rootFolder.length());
      root.setProperty(ItemBean.PROPS.LASTMODIFIED.name(), new Date(rootFolder.lastModified()));
      root.setURI(rootFolder.toURI().toString());
      root.setHiddenProperties(hiddenProps);
      root.setReadOnlyProps(readOnlyProps);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public List<ItemBean> getChildNodes(ItemBean folderAsBean) {
    List<ItemBean> children = new LinkedList<>();

    try {
      // The bean's URI must be a file URI as set by setURI; a node that is not a directory yields
      // no children.
      File folder = new File(new java.net.URI(folderAsBean.getURI()));
      if (folder.isDirectory()) {
        File[] files = folder.listFiles();
        for (File file : files) {
          // Each file has its own try, so a file that fails is skipped and the rest are still
          // listed.
          try {
            ItemBean fileOrFolder;
            String type = "File";
            if (file.isDirectory()) {
              type = "Folder";
            }
            fileOrFolder = new ItemBean(file.getName(), type);
            fileOrFolder.setProperty(ItemBean.PROPS.SIZE.name(), file.length());
            fileOrFolder.setProperty(ItemBean.PROPS.LASTMODIFIED.name(), new Date(file.lastModified()));
            fileOrFolder.setURI(file.toURI().toString());
            fileOrFolder.setHiddenProperties(hiddenProps);
            fileOrFolder.setReadOnlyProps(readOnlyProps);
            children.add(fileOrFolder);
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
      }
    } catch (Exception e) {

    }
    // An outer failure, such as an unparsable URI or a folder that cannot be listed, returns an
    // empty list.
    return children;
  }

  @Override
  public void updateNode(ItemBean t) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void deleteNode(ItemBean t) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Lists and wraps the whole folder just to test for a single child.
   */
  @Override
  public boolean hasChildNode(ItemBean t) {
    boolean hasChildren = false;
    List<ItemBean> children = getChildNodes(t);
    if (!children.isEmpty()) {
      hasChildren = true;
    }
    return hasChildren;
  }

  @Override
  public int getChildCount(ItemBean t) {
    return getChildNodes(t).size();
  }

}
