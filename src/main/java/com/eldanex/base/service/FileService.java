/*
 * Three helpers hold their own logic instead of delegating: separator conversion, the readability
 * check and the ignore-pattern test. The class keeps no fields, so calls share no state and need
 * no particular order.
 */
package com.eldanex.base.service;

import com.eldanex.base.impl.FileOperations;
import com.eldanex.base.util.FileNotReadableException;
import com.eldanex.base.util.FolderInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Static file helpers. Most calls forward their arguments unchanged to FileOperations.
 */
public class FileService {
	/**
	 * Rewrites every separator to the platform one and returns null for null. On Windows "a/b\c"
	 * becomes "a\b\c"; where the separator is '/', "a\b" becomes "a/b".
	 */
	public static String separatorsToSystem(final String path)  {
		if (path == null) {
			return null;
		}
		if (File.separatorChar == '\\') {
			// On Windows, turn forward slashes into backslashes
			return path.replace('/', File.separatorChar);
		} else {
			return path.replace('\\', File.separatorChar);
		}
	}

	public static boolean isReadable(final File file) {
		boolean bReadable = true;
		// Null, directories and missing paths are reported unreadable without any attempt to open
		// them.
		if (file == null || !file.isFile() || !file.exists()) {
			bReadable = false;
		} else {
			// Opening the file for reading is the readability probe
			try (RandomAccessFile aux = new RandomAccessFile(file, "r")){
				
			} catch (Exception e) {
				// Any exception from the open is logged at SEVERE and yields false;
				// try-with-resources closes the handle as soon as it opens, since nothing is read.
				bReadable = false;
				LogService.log("File is not readable: " + file.getAbsolutePath(), Level.SEVERE);
			}
		}
		return bReadable;
	}

	public static Collection<File> normalizePaths (final Collection<File> files) throws Exception {
		return FileOperations.normalizePaths(files);
	}

	public static List<String> readLines(final File aux) throws Exception{
		return FileOperations.readLines(aux);
	}

	public static String readLastNLines(String encoding, final File aux, final int nLines) {
		return FileOperations.readLastNLines(encoding, aux, nLines);
	}

	public static boolean isPatternAllowed (final String s) {
		boolean isOK = true;
		try {
			// find() accepts a match anywhere in the string, so a partial hit rejects it. If
			// matching throws, as a null string does, the string is allowed.
			isOK = !IFile.fileIgnorePattern.matcher(s).find();
		} catch (Exception e) {
		}
		return isOK;
	}

	public static String getChecksum(File file) throws Exception {
		return FileOperations.getChecksum(file);
	}

	public static long getFileCreationTime(final File file) {
		return FileOperations.getFileCreationTime(file);
	}

	public static void setFileLastModified(final File file, long ms) {
		FileOperations.setFileLastModified(file, ms);
	}

	public static void setFileCreationTime(final File file, long ms) {
		FileOperations.setFileCreationTime(file, ms);
	}

	public static void copyFilesAsZip (final List<Map<String, String>> files, final File zippedFile, int method) throws Exception {
		FileOperations.copyFilesAsZip(files, zippedFile);
	}

	public static void joinFile (final File path, final File outfile) throws Exception {
		FileOperations.joinFile(path, outfile);
	}

	public static void copyFiles(final File source, final File target) {
		FileOperations.copyFiles(source, target);
	}

	public static void copyFile(final File source, final File target) throws Exception {
		FileOperations.copyFile(source, target);
	}

	public static String getFileAsBase64String(final File f) throws Exception {
		return FileOperations.getFileAsBase64String(f);
	}

	public static boolean deleteFile(final File file) {
		return FileOperations.deleteFile(file);
	}

	public static Map<String, String> getFileInfoDigest(final String algo, final String baseFolder, final File file) throws Exception {
		return FileOperations.getFileInfoDigest(algo, baseFolder, file);
	}

	/**
	 * Hands back the comparator held in a FileOperations field rather than building a new one per
	 * call.
	 */
	public static Comparator<File> getComparatorFilesThenFolderNameAsc() {
		return FileOperations.FILES_THEN_FOLDERS_BY_NAME;
	}

	public static void deleteRecursive(final String path) {
		FileOperations.deleteRecursive(path);
	}

	public static void getRelativeFilePathsRecursive(final String base, final File fSource, final Map<String, File> lfiles) {
		FileOperations.getRelativeFilePathsRecursive(base, fSource, lfiles);
	}

	public static long calculateTotalFileSize(final List<Map<String, String>> files) {
		return FileOperations.calculateTotalFileSize(files);
	}

	public static String relativePath (final File file1, final File file2) {
		return FileOperations.relativePath(file1, file2);		
	}

	public static void walkFileTree (final File initialPath, final ICallback<String, File> fileVisitor) throws Exception {
		FileOperations.walkFileTree(initialPath, fileVisitor);
	}

	/**
	 * Unlike the two-argument overload, this one lets the caller choose the starting subfolder,
	 * symlink handling and child ordering.
	 */
	public static void walkFileTree (final String descendFolder, final File rootFolder,
			final boolean followSymlinks,
			final ICallback<String, File> fileVisitor
			, final Comparator comparator
			) {
		FileOperations.walkFileTree(descendFolder, rootFolder, followSymlinks, fileVisitor, comparator);	
	}

	public static void walkFolderTree (final File folder, final ICallback<File, FolderInfo> fileVisitor
			, final Comparator comparator
			) {
		FileOperations.walkFolderTree(folder, fileVisitor, comparator);
	}

	public static Map<String, File> getFiles (final Collection<File> infiles) {
		return FileOperations.getFiles(infiles);
	}

	public static List<Map<String, String>> getFilesInfo (final String folderName, final Collection<File> infiles) {
		return FileOperations.getFilesInfo(folderName, infiles);
	}

	public static Map<String, String> getFileInfo (final String folderName, final File file) throws FileNotReadableException {
		// Always passes an empty string as the middle argument, so callers of this overload cannot
		// set it.
		return FileOperations.getFileInfo(folderName, "", file);
	}

	public static String getFILEID (final File file, final String algorithm) {
		return FileOperations.getFILEID(file, algorithm);
	}
}
