/*
 * Tree data of string maps whose children come from an IFileSystemRemoteDataProvider. Each map's
 * FILETYPE entry, compared case-insensitively with DIRECTORY, decides whether its children are
 * requested. Both constructors add the root and load its first level when the root is a directory.
 */
package com.eldanex.vaadin;

import com.vaadin.data.TreeData;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileSystemDataRemote extends TreeData<Map<String, String>> {

  /**
   * When true, the provider is also asked for the children of non-directory entries.
   */
  private boolean allowFiles;

  private IFileSystemRemoteDataProvider provider = null;

  private String fileTypeKey = "FILETYPE";

  private String directoryValue = "DIRECTORY";

  public FileSystemDataRemote(Map<String, String> root, IFileSystemRemoteDataProvider provider) {
    this.provider = provider;
    addRootItems(root);
    addChildrenIfDirectory(root);
    allowFiles = false;
  }

  public FileSystemDataRemote(
    Map<String, String> rootFolder, boolean loadNow, IFileSystemRemoteDataProvider provider, boolean allowFiles
  ) {
    this.provider = provider;
    this.allowFiles = allowFiles;
    addRootItems(rootFolder);
    if (loadNow) {
      addChildrenIfDirectory(rootFolder);
    } else {
      if (rootFolder.get(fileTypeKey).equalsIgnoreCase(directoryValue)) {
        addItems(rootFolder, getChildrenFromFilesystem(rootFolder));
      }
    }
  }

  private void addChildrenIfDirectory(Map<String, String> fileOrFolder) {
    // Every map passed in must carry a FILETYPE entry, or this comparison throws
    // NullPointerException.
    if (fileOrFolder.get(fileTypeKey).equalsIgnoreCase(directoryValue)) {
      addItems(fileOrFolder, getChildrenFromFilesystem(fileOrFolder));
    }
  }

  public List<Map<String, String>> getChildrenFromFilesystem(Map<String, String> parent) {
    if (allowFiles || parent.get(fileTypeKey).equalsIgnoreCase(directoryValue)) {
      List<Map<String, String>> children = provider.getFiles(parent);

      // A null reply from the provider becomes an empty list, so callers never get null.
      if (children == null) {
        return new LinkedList<>();
      } else {
        return children;
      }
    } else {
      return new LinkedList<>();
    }
  }

}
