/*
 * Checks two tree providers. The first test builds a small folder tree in a temporary directory
 * and reads it through TreeDataProvider over FileSystemAsItemBeanTreeProvider, checking counts,
 * folder detection, URIs, sizes and offset paging of the top level. The second gives
 * FileSystemDataRemote a lookup function backed by an in-memory map that records each PATH it is
 * asked for, so the list of asked paths shows when folders are read and that each is read at most
 * once.
 */
package com.eldanex.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.common.util.ItemBean;
import com.vaadin.data.provider.HierarchicalQuery;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeProvidersTest {

	@Test
	void treeDataProviderCountsChildrenOfTheFileSystem(@TempDir Path dir) throws Exception {
		// This gives three top-level entries: the folder sub holding c.txt, the file a.txt and the
		// folder empty, which checks that a folder with no entries reports no children.
		Files.createDirectory(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/c.txt"), "c");
		Files.writeString(dir.resolve("a.txt"), "a");
		Files.createDirectory(dir.resolve("empty"));
		FileSystemAsItemBeanTreeProvider files = new FileSystemAsItemBeanTreeProvider(dir.toFile(), List.of(), List.of());
		TreeDataProvider<ItemBean> provider = new TreeDataProvider<>(files);

		// The root itself is not listed: the top level is its children.
		assertEquals(3, provider.getChildCount(new HierarchicalQuery<>(null, null)));
		// Collecting by name cannot meet a duplicate key, since names within one folder are
		// unique.
		Map<String, ItemBean> top = provider.fetchChildren(new HierarchicalQuery<>(null, null))
				.collect(Collectors.toMap(ItemBean::getName, b -> b));
		assertEquals("Folder", top.get("sub").getType());
		assertTrue(provider.hasChildren(top.get("sub")));
		assertFalse(provider.hasChildren(top.get("empty")));
		assertFalse(provider.hasChildren(top.get("a.txt")));
		assertEquals(1, provider.getChildCount(new HierarchicalQuery<>(null, top.get("sub"))));
		ItemBean c = provider.fetchChildren(new HierarchicalQuery<>(null, top.get("sub"))).findFirst().get();
		assertEquals(new File(dir.toFile(), "sub/c.txt").toURI().toString(), c.getURI());
		// c.txt holds the single character c written as UTF-8, so its SIZE property is expected as
		// the long 1.
		assertEquals(1L, c.getProperty(ItemBean.PROPS.SIZE.name()));

		// A page of the top level holds only its own children.
		List<String> names = provider.fetchChildren(new HierarchicalQuery<>(null, null)).map(ItemBean::getName).collect(Collectors.toList());
		// The query has offset 1 and limit 2 with no sort, filter or parent, so it should return
		// entries 1 and 2 of the full listing, which are names.subList(1, 3); this relies on the
		// listing coming back in the same order on each call.
		assertEquals(names.subList(1, 3), provider.fetchChildren(new HierarchicalQuery<>(1, 2, List.of(), null, null, null))
				.map(ItemBean::getName).collect(Collectors.toList()));
	}

	@Test
	void remoteFileSystemLoadsChildrenLazily() {
		Map<String, String> root = Map.of("PATH", "/", "FILETYPE", "directory");
		Map<String, String> docs = Map.of("PATH", "/docs", "FILETYPE", "DIRECTORY", "FILESCOUNT", "2");
		// FILESCOUNT here is not a number; the test expects this folder to count zero children
		// rather than fail.
		Map<String, String> odd = Map.of("PATH", "/odd", "FILETYPE", "DIRECTORY", "FILESCOUNT", "many");
		Map<String, String> file = Map.of("PATH", "/a.txt", "FILETYPE", "FILE");
		// Only / and /docs have listings; any other path would make the lookup return null, and
		// the test expects no other path to be asked for.
		Map<String, List<Map<String, String>>> disk = Map.of("/", List.of(docs, odd, file),
				"/docs", List.of(Map.of("PATH", "/docs/1", "FILETYPE", "FILE"), Map.of("PATH", "/docs/2", "FILETYPE", "FILE")));
		List<String> asked = new ArrayList<>();
		FileSystemDataRemote data = new FileSystemDataRemote(root, args -> {
			asked.add(args.get("PATH"));
			return disk.get(args.get("PATH"));
		});
		FileSystemDataProviderRemote provider = new FileSystemDataProviderRemote(data);
		// By the time the provider exists, only / has been asked for.
		assertEquals(List.of("/"), asked, "the root's children are read at once");

		// Before a folder is opened its FILESCOUNT stands for its children.
		assertEquals(2, provider.getChildCount(new HierarchicalQuery<>(null, docs)));
		assertTrue(provider.hasChildren(docs));
		assertEquals(0, provider.getChildCount(new HierarchicalQuery<>(null, odd)));
		assertFalse(provider.hasChildren(odd));
		assertEquals(0, provider.getChildCount(new HierarchicalQuery<>(null, file)));
		assertFalse(provider.hasChildren(file));
		// The six answers above came from the map entries themselves, so no lookup was made for
		// them.
		assertEquals(List.of("/"), asked);

		assertEquals(2, provider.fetchChildren(new HierarchicalQuery<>(null, docs)).count());
		// The second fetch is served without a lookup, so asked gains /docs only once.
		assertEquals(2, provider.fetchChildren(new HierarchicalQuery<>(null, docs)).count());
		assertEquals(List.of("/", "/docs"), asked, "a folder is read once");
		assertEquals(2, provider.getChildCount(new HierarchicalQuery<>(null, docs)));
		// Unlike the local provider, the top level here is the root entry itself, the same map
		// that was passed in.
		assertEquals(List.of(root), provider.fetchChildren(new HierarchicalQuery<>(null, null)).collect(Collectors.toList()));

		// A file is read only when files are allowed.
		FileSystemDataRemote withFiles = new FileSystemDataRemote(root, false, args -> List.of(Map.of("PATH", "x")), true);
		// The lookup answers one entry for any path; the four-argument instance returns it for a
		// FILE entry, while data, built without that setting, returns an empty list.
		assertEquals(1, withFiles.getChildrenFromFilesystem(file).size());
		assertTrue(data.getChildrenFromFilesystem(file).isEmpty());
	}
}
