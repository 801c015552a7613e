/*
 * Deprecated tree provider that uses java.io.File objects directly as nodes and lists a folder's
 * contents on each call.
 */
package com.eldanex.vaadin;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class FileSystemTreeProvider implements ITreeProvider<File> {

  private File root;

  public FileSystemTreeProvider(File folder) {
    this.root = folder;
  }

  @Override
  public File getRootNode() {
    return root;
  }

  @Override
  public List<File> getChildNodes(File folder) {
    // The argument must be a listable directory, since listFiles returns null otherwise; the list
    // from Arrays.asList has a fixed size, so nothing can be added to it or removed from it.
    List<File> files = Arrays.asList(folder.listFiles());
    return files;
  }

  @Override
  public void updateNode(File t) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void deleteNode(File t) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean hasChildNode(File file) {
    // For a plain file or an unreadable folder, listFiles returns null, the length check throws,
    // and the catch turns that into false.
    try {
      File[] children = file.listFiles();
      if (children.length > 0) {
        return true;
      }
      
    } catch (Exception e) {
      
    }
    return false;
  }

  @Override
  public int getChildCount(File t) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
