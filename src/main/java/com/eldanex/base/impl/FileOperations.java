package com.eldanex.base.impl;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.FileNotReadableException;
import com.eldanex.base.util.FolderInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file operations behind FileService. Relative paths (URI, walk and map keys) always use "/".
 */
public class FileOperations {
	/** The checksum algorithm of getChecksum. */
	static final String CHECKSUM_ALGORITHM = "SHA-256";

	/** The digest of a FILEID: MD5 makes it the standard name-based (version 3) UUID of the path. */
	static final String FILEID_ALGORITHM = "MD5";

	/** The number at the end of a part's name: "0", "data.001", "f.part12". */
	private static final Pattern partNumber = Pattern.compile("(\\d+)$");

	/** Files before folders, each by name ascending, case ignored first. */
	public static final Comparator<File> FILES_THEN_FOLDERS_BY_NAME = new Comparator<File>() {
		@Override
		public int compare(final File f1, final File f2) {
			final boolean d1 = f1.isDirectory();
			if (d1 != f2.isDirectory()) {
				return d1 ? 1 : -1;
			}
			final int c = f1.getName().compareToIgnoreCase(f2.getName());
			return c != 0 ? c : f1.getName().compareTo(f2.getName());
		}
	};

	/** The canonical form of each file, each once, in the order given. */
	public static Collection<File> normalizePaths(final Collection<File> files) throws Exception {
		final Set<File> normalized = new LinkedHashSet<File>();
		for (final File f : files) {
			normalized.add(f.getCanonicalFile());
		}
		return new ArrayList<File>(normalized);
	}

	/** The lines of a UTF-8 text file. */
	public static List<String> readLines(final File file) throws Exception {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * The last nLines lines of a text file in encoding, joined by "\n"; the whole file when it has
	 * fewer. An unreadable file or unknown encoding gives "".
	 */
	public static String readLastNLines(final String encoding, final File file, final int nLines) {
		final Deque<String> last = new ArrayDeque<String>();
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), Charset.forName(encoding))) {
			String line;
			while ((line = reader.readLine()) != null) {
				last.addLast(line);
				if (last.size() > nLines) {
					last.removeFirst();
				}
			}
		} catch (Exception e) {
			LogService.log("cannot read " + file + ": " + e, Level.WARNING);
			return "";
		}
		return String.join("\n", last);
	}

	/** The SHA-256 of the file's content, in lowercase hex. */
	public static String getChecksum(final File file) throws Exception {
		return digest(file, CHECKSUM_ALGORITHM);
	}

	/** The hex digest of the file's content. */
	static String digest(final File file, final String algorithm) throws Exception {
		final MessageDigest md = MessageDigest.getInstance(algorithm);
		try (InputStream in = new FileInputStream(file)) {
			final byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		}
		final StringBuilder sb = new StringBuilder();
		for (final byte b : md.digest()) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * The FILEID of a path: the digest (algorithm) of file.getPath() with "/" separators, as a
	 * name-based UUID (version 3 for MD5, 5 for other digests). Hand it the path relative to its space
	 * for an id that is the same on every device. An unknown algorithm gives null.
	 */
	public static String getFILEID(final File file, final String algorithm) {
		try {
			final byte[] hash = MessageDigest.getInstance(algorithm)
					.digest(file.getPath().replace('\\', '/').getBytes(StandardCharsets.UTF_8));
			final byte[] id = Arrays.copyOf(hash, 16);
			id[6] = (byte) ((id[6] & 0x0f) | ("MD5".equalsIgnoreCase(algorithm) ? 0x30 : 0x50));
			id[8] = (byte) ((id[8] & 0x3f) | 0x80);
			long msb = 0, lsb = 0;
			for (int i = 0; i < 8; i++) {
				msb = (msb << 8) | (id[i] & 0xff);
				lsb = (lsb << 8) | (id[i + 8] & 0xff);
			}
			return new UUID(msb, lsb).toString();
		} catch (Exception e) {
			LogService.log("no FILEID for " + file + ": " + e, Level.SEVERE);
			return null;
		}
	}

	/** The creation time in ms; 0 when it cannot be read. */
	public static long getFileCreationTime(final File file) {
		try {
			return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
		} catch (Exception e) {
			LogService.log("no creation time for " + file + ": " + e, Level.WARNING);
			return 0L;
		}
	}

	public static void setFileLastModified(final File file, final long ms) {
		if (!file.setLastModified(ms)) {
			LogService.log("cannot set the modification time of " + file, Level.WARNING);
		}
	}

	/** Sets the creation time, where the file system keeps one. */
	public static void setFileCreationTime(final File file, final long ms) {
		try {
			Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class).setTimes(null, null,
					FileTime.fromMillis(ms));
		} catch (Exception e) {
			LogService.log("cannot set the creation time of " + file + ": " + e, Level.WARNING);
		}
	}

	/**
	 * Zips files into zippedFile: each map's URI is the absolute path of a file, stored under its
	 * FILENAME (else the file's own name).
	 */
	public static void copyFilesAsZip(final List<Map<String, String>> files, final File zippedFile) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zippedFile))) {
			for (final Map<String, String> m : files) {
				final File f = new File(m.get(IFile.URI));
				final String name = m.get(IFile.FILENAME);
				zip.putNextEntry(new ZipEntry(name == null || name.isEmpty() ? f.getName() : name));
				Files.copy(f.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * Joins the numbered parts in folder (the files whose names end in a number, in its order: 0, 1, 2 ...
	 * or x.001, x.002 ...) into outfile. A folder with no parts throws.
	 */
	public static void joinFile(final File folder, final File outfile) throws Exception {
		final TreeMap<Long, File> parts = new TreeMap<Long, File>();
		final File[] children = folder.listFiles();
		if (children != null) {
			for (final File f : children) {
				final Matcher m = partNumber.matcher(f.getName());
				if (f.isFile() && m.find()) {
					parts.put(Long.parseLong(m.group(1)), f);
				}
			}
		}
		if (parts.isEmpty()) {
			throw new Exception("no parts to join in " + folder);
		}
		try (OutputStream out = new FileOutputStream(outfile)) {
			for (final File part : parts.values()) {
				Files.copy(part.toPath(), out);
			}
		}
	}

	/** Copies a file, or a folder with all it holds, to target; a failure is logged. */
	public static void copyFiles(final File source, final File target) {
		try {
			if (source.isDirectory()) {
				target.mkdirs();
				final File[] children = source.listFiles();
				if (children != null) {
					for (final File child : children) {
						copyFiles(child, new File(target, child.getName()));
					}
				}
			} else {
				copyFile(source, target);
			}
		} catch (Exception e) {
			LogService.log("cannot copy " + source + " to " + target + ": " + e, Level.SEVERE);
		}
	}

	/** Copies a file over target, with its times; missing parent folders are created. */
	public static void copyFile(final File source, final File target) throws Exception {
		final File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
	}

	public static String getFileAsBase64String(final File f) throws Exception {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
	}

	/** Deletes a file, or a folder with all it holds; true when it is gone. */
	public static boolean deleteFile(final File file) {
		final File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (final File child : children) {
				deleteFile(child);
			}
		}
		return file.delete() || !file.exists();
	}

	/** getFileInfo with the HASH of the content in algo; an unknown algo throws. */
	public static Map<String, String> getFileInfoDigest(final String algo, final String baseFolder, final File file) throws Exception {
		MessageDigest.getInstance(algo);
		return getFileInfo(baseFolder, algo, file);
	}

	public static void deleteRecursive(final String path) {
		deleteFile(new File(path));
	}

	/** Puts each file under fSource into lfiles, under base + "/" + its path relative to fSource. */
	public static void getRelativeFilePathsRecursive(final String base, final File fSource, final Map<String, File> lfiles) {
		final File[] children = fSource.listFiles();
		if (children == null) {
			return;
		}
		for (final File child : children) {
			final String path = base == null || base.isEmpty() ? child.getName() : base + "/" + child.getName();
			if (child.isDirectory()) {
				getRelativeFilePathsRecursive(path, child, lfiles);
			} else {
				lfiles.put(path, child);
			}
		}
	}

	/** The sum of the SIZE of each map; a missing or bad SIZE counts 0. */
	public static long calculateTotalFileSize(final List<Map<String, String>> files) {
		long total = 0;
		for (final Map<String, String> m : files) {
			try {
				total += Long.parseLong(m.get(IFile.SIZE));
			} catch (Exception e) {
			}
		}
		return total;
	}

	/** The path of file relative to folder, "/" separated: folder /a, file /a/b/c.txt gives "b/c.txt". */
	public static String relativePath(final File folder, final File file) {
		final Path base = folder.toPath().toAbsolutePath().normalize();
		return base.relativize(file.toPath().toAbsolutePath().normalize()).toString().replace('\\', '/');
	}

	/** Hands each file under initialPath to the visitor with its relative path, files before folders. */
	public static void walkFileTree(final File initialPath, final ICallback<String, File> fileVisitor) throws Exception {
		if (!initialPath.isDirectory()) {
			throw new Exception("not a folder: " + initialPath);
		}
		walkFileTree(null, initialPath, false, fileVisitor, FILES_THEN_FOLDERS_BY_NAME);
	}

	/**
	 * Hands each file under rootFolder/descendFolder (all of rootFolder when descendFolder is null or
	 * empty) to the visitor, with its path relative to rootFolder; each folder's entries in comparator
	 * order (files then folders by name when null). Symbolic links are followed only when asked.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void walkFileTree(final String descendFolder, final File rootFolder, final boolean followSymlinks,
			final ICallback<String, File> fileVisitor, final Comparator comparator) {
		final boolean top = descendFolder == null || descendFolder.isEmpty();
		walk(top ? "" : descendFolder.replace('\\', '/'), top ? rootFolder : new File(rootFolder, descendFolder),
				followSymlinks, fileVisitor, comparator == null ? FILES_THEN_FOLDERS_BY_NAME : comparator, new HashSet<Path>());
	}

	private static void walk(final String path, final File folder, final boolean followSymlinks,
			final ICallback<String, File> fileVisitor, final Comparator<File> comparator, final Set<Path> seen) {
		try {
			// A folder reached twice through links is walked once.
			if (!seen.add(folder.toPath().toRealPath())) {
				return;
			}
		} catch (Exception e) {
			LogService.log("cannot walk " + folder + ": " + e, Level.WARNING);
			return;
		}
		final File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children, comparator);
		for (final File child : children) {
			if (!followSymlinks && Files.isSymbolicLink(child.toPath())) {
				continue;
			}
			final String childPath = path.isEmpty() ? child.getName() : path + "/" + child.getName();
			if (child.isDirectory()) {
				walk(childPath, child, followSymlinks, fileVisitor, comparator, seen);
			} else {
				fileVisitor.handleEvent(childPath, child);
			}
		}
	}

	/**
	 * Hands folder and each folder under it to the visitor with what it directly holds, a folder before
	 * its subfolders, these in comparator order (by name when null). Symbolic links are not followed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void walkFolderTree(final File folder, final ICallback<File, FolderInfo> fileVisitor, final Comparator comparator) {
		final File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children, comparator == null ? FILES_THEN_FOLDERS_BY_NAME : comparator);
		final FolderInfo info = new FolderInfo();
		final List<File> subfolders = new LinkedList<File>();
		for (final File child : children) {
			if (Files.isDirectory(child.toPath(), LinkOption.NOFOLLOW_LINKS)) {
				info.folders++;
				subfolders.add(child);
			} else if (child.isFile()) {
				info.files++;
				info.size += child.length();
			}
		}
		fileVisitor.handleEvent(folder, info);
		for (final File sub : subfolders) {
			walkFolderTree(sub, fileVisitor, comparator);
		}
	}

	/**
	 * Each file by its relative path: a file under its name, a folder's files under the folder's name
	 * + "/" + their path in it.
	 */
	public static Map<String, File> getFiles(final Collection<File> infiles) {
		final Map<String, File> files = new LinkedHashMap<String, File>();
		for (final File f : infiles) {
			if (f.isDirectory()) {
				getRelativeFilePathsRecursive(f.getName(), f, files);
			} else {
				files.put(f.getName(), f);
			}
		}
		return files;
	}

	/** The file info of each file in infiles and in their folders; unreadable files are left out. */
	public static List<Map<String, String>> getFilesInfo(final String folderName, final Collection<File> infiles) {
		final List<Map<String, String>> infos = new ArrayList<Map<String, String>>();
		for (final File f : getFiles(infiles).values()) {
			try {
				infos.add(getFileInfo(folderName, "", f));
			} catch (FileNotReadableException e) {
				LogService.log(e.getMessage(), Level.WARNING);
			}
		}
		return infos;
	}

	/**
	 * The info map of a readable file: FILEID (of URI), FILENAME, SIZE, MODIFIED and CREATED (ms), URI
	 * (the path relative to baseFolder) and, when algo is not empty, HASH (the content's digest).
	 */
	public static Map<String, String> getFileInfo(final String baseFolder, final String algo, final File file)
			throws FileNotReadableException {
		if (!FileService.isReadable(file)) {
			throw new FileNotReadableException("File is not readable: " + file);
		}
		final Map<String, String> info = new HashMap<String, String>();
		final String uri = relativePath(new File(baseFolder), file);
		info.put(IFile.FILEID, getFILEID(new File(uri), FILEID_ALGORITHM));
		info.put(IFile.FILENAME, file.getName());
		info.put(IFile.SIZE, Long.toString(file.length()));
		info.put(IFile.MODIFIED, Long.toString(file.lastModified()));
		info.put(IFile.CREATED, Long.toString(getFileCreationTime(file)));
		info.put(IFile.URI, uri);
		if (algo != null && !algo.isEmpty()) {
			try {
				info.put(IFile.HASH, digest(file, algo));
			} catch (Exception e) {
				throw new FileNotReadableException("File is not readable: " + file + ": " + e);
			}
		}
		return info;
	}
}
