/*
 * Returns file entries as string maps for a given map of arguments.
 */
package com.eldanex.vaadin;

import java.util.List;
import java.util.Map;

public interface IFileSystemRemoteDataProvider {
	List<Map<String, String>> getFiles(Map<String, String> args);
}
