/*
 * Exercises the FileService helpers on a small folder tree that tree() writes under the JUnit
 * temporary folder: checksums and per-file info maps, walk order over files and folders, copying,
 * relative paths, reading the last lines, recursive delete, zipping under a chosen entry name and
 * joining numbered parts. Each test gets its own tmp folder and builds its own files, so no test
 * depends on another.
 */
package com.eldanex.base.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The FileService helpers on a real folder tree. */
class FileServiceTest {
	@TempDir
	File tmp;

	private File write(File f, String s) throws Exception {
		// Creates the missing parent folders, so a nested path such as a/z.txt can be written in
		// one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** src/b.txt "abc", src/a/z.txt "zz", src/C.txt "1\n2\n3\n". */
	private File tree() throws Exception {
		File src = new File(tmp, "src");
		write(new File(src, "b.txt"), "abc");
		write(new File(src, "a/z.txt"), "zz");
		write(new File(src, "C.txt"), "1\n2\n3\n");
		return src;
	}

	@Test
	void checksumAndFileInfo() throws Exception {
		File src = tree();
		// checksum: SHA-256 of "abc"
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", FileService.getChecksum(new File(src, "b.txt")));

		// file info: URI relative to the base, FILEID a UUID of the URI, HASH only with a digest
		Map<String, String> info = FileService.getFileInfoDigest("SHA-256", src.getPath(), new File(src, "a/z.txt"));
		assertEquals("a/z.txt", info.get(IFile.URI));
		assertEquals("z.txt", info.get(IFile.FILENAME));
		assertEquals("2", info.get(IFile.SIZE));
		// FILEID is the name-based UUID of the relative URI, so the same relative path gives the
		// same id under any base; the next line checks that getFILEID with "MD5" on the relative
		// file agrees.
		assertEquals(UUID.nameUUIDFromBytes("a/z.txt".getBytes(StandardCharsets.UTF_8)).toString(), info.get(IFile.FILEID));
		assertEquals(FileService.getFILEID(new File("a/z.txt"), "MD5"), info.get(IFile.FILEID));
		assertEquals(FileService.getChecksum(new File(src, "a/z.txt")), info.get(IFile.HASH));
		assertNull(FileService.getFileInfo(src.getPath(), new File(src, "b.txt")).get(IFile.HASH));
		// Asking for the info of a folder must throw.
		assertThrows(Exception.class, () -> FileService.getFileInfo(src.getPath(), new File(src, "a")));
		// With tmp as the base, all three files under src are listed, and their sizes 3 + 2 + 6
		// ("1\n2\n3\n") sum to 11.
		List<Map<String, String>> infos = FileService.getFilesInfo(tmp.getPath(), Arrays.asList(src));
		assertEquals(3, infos.size());
		assertEquals(11, FileService.calculateTotalFileSize(infos));
	}

	@Test
	void walkTakesFilesBeforeFoldersByNameIgnoringCase() throws Exception {
		File src = tree();
		List<String> walked = new ArrayList<>();
		FileService.walkFileTree(src, (path, f) -> walked.add(path));
		// Files come before subfolders and names compare without case: b.txt precedes C.txt, and
		// a/z.txt follows from the folder a.
		assertEquals(Arrays.asList("b.txt", "C.txt", "a/z.txt"), walked);
		walked.clear();
		FileService.walkFileTree("a", src, false, (path, f) -> walked.add(path), null);
		assertEquals(Arrays.asList("a/z.txt"), walked);
		List<String> folders = new ArrayList<>();
		FileService.walkFolderTree(src, (f, info) -> folders.add(f.getName() + ":" + info.files + "/" + info.folders + "/" + info.size), null);
		// Each folder counts only its direct contents as files/folders/bytes: src holds b.txt and
		// C.txt (3 + 6 = 9 bytes) and the folder a, while a holds z.txt of 2 bytes; the parent is
		// reported before its child.
		assertEquals(Arrays.asList("src:2/1/9", "a:1/0/2"), folders);
	}

	@Test
	void copyKeepsRelativePathsAndDeleteIsRecursive() throws Exception {
		File src = tree();
		File copy = new File(tmp, "copy");
		FileService.copyFiles(src, copy);
		Map<String, File> rel = new HashMap<>();
		FileService.getRelativeFilePathsRecursive("", copy, rel);
		assertEquals(3, rel.size());
		assertEquals("zz", Files.readString(rel.get("a/z.txt").toPath()));
		assertEquals("a/z.txt", FileService.relativePath(copy, rel.get("a/z.txt")));
		// The last two lines of "1\n2\n3\n" come back joined by a newline, without a trailing one.
		assertEquals("2\n3", FileService.readLastNLines("UTF-8", new File(copy, "C.txt"), 2));

		FileService.deleteRecursive(copy.getPath());
		assertFalse(copy.exists());
		// deleteFile removes a non-empty folder as well and reports true.
		assertTrue(FileService.deleteFile(src));
		assertFalse(src.exists());
	}

	@Test
	void zipNamesEachEntryByItsFileName() throws Exception {
		Map<String, String> z = new HashMap<>();
		z.put(IFile.URI, new File(tree(), "b.txt").getAbsolutePath());
		z.put(IFile.FILENAME, "x.txt");
		File zip = new File(tmp, "out.zip");
		// The entry is named from FILENAME rather than from the source file, so x.txt holds the
		// content of b.txt.
		FileService.copyFilesAsZip(Arrays.asList(z), zip, 0);
		try (ZipFile zf = new ZipFile(zip)) {
			assertEquals("abc", new String(zf.getInputStream(zf.getEntry("x.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	void joinTakesThePartsInNumericOrder() throws Exception {
		File parts = new File(tmp, "parts");
		// Eleven parts, 0 to 10: sorting the names as text would put f.part10 right after f.part1,
		// so "012345678910" comes out only when the parts are joined in numeric order.
		for (int i = 0; i <= 10; i++) {
			write(new File(parts, "f.part" + i), Integer.toString(i));
		}
		File joined = new File(tmp, "joined");
		FileService.joinFile(parts, joined);
		assertEquals("012345678910", Files.readString(joined.toPath()));
	}
}
