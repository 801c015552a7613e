/*
 * Wraps one file as a table row. Folder, name, size and date are JavaFX string properties read by
 * table columns, and a boolean property backs a selection checkbox. fileMap carries the file's
 * attributes under IFile keys so they can be handed to services. Both constructors go through the
 * File one, which reads the file from disk once. Rows compare equal by absolute path ignoring
 * case.
 */
package com.eldanex.desktop.shared.ui.files;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IOService;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class FileTableModel {
    public SimpleStringProperty folderName = new SimpleStringProperty();
    public SimpleStringProperty fileName = new SimpleStringProperty();
    public SimpleStringProperty size = new SimpleStringProperty();
    public SimpleStringProperty date = new SimpleStringProperty();
    public SimpleBooleanProperty selectcheckbox = new SimpleBooleanProperty();
    public final File file;
    /**
     * Keyed by IFile constants; it holds strings only, so times and sizes are stored as decimal
     * text.
     */
    public final Map<String, String> fileMap = new HashMap<>();

    /**
     * The File constructor runs first, then putAll overwrites its entries with the caller's, so a
     * CREATED of "100" in the map replaces the value read from disk; a map without URI makes new
     * File throw a NullPointerException.
     */
    public FileTableModel(Map<String, String> file) {
        this(new File(file.get(IFile.URI)));
        fileMap.putAll(file);
    }

    public FileTableModel(final File file) {
        this.file = file;
        // getParentFile is null for a root or for a bare name with no directory, which makes this
        // line throw.
        this.folderName.set(file.getParentFile().getName());
        this.fileName.set(file.getName());
        // For a file that does not exist, length and lastModified are 0, so the row shows a zero
        // size and the epoch date.
        this.size.set(IOService.bytesToFriendlyString(file.length()));
        this.date.set(new Date(file.lastModified()).toString());
        fileMap.put(IFile.URI, file.getAbsolutePath());
        // CREATED and MODIFIED both get the same lastModified value.
        fileMap.put(IFile.CREATED, Long.toString(file.lastModified()));
        fileMap.put(IFile.MODIFIED, Long.toString(file.lastModified()));
        fileMap.put(IFile.SIZE, Long.toString(file.length()));
    }

    public SimpleBooleanProperty selectedProperty() {
        return this.selectcheckbox;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName.get();
    }

    public void setFileName(String name) {
        fileName.set(name);
    }

    public String getFolderName() {
        return folderName.get();
    }

    public void setFolderName(String folderName) {
        this.folderName.set(folderName);
    }

    public String getDate() {
        return date.get();
    }

    public void setDate(String date) {
        this.date.set(date);
    }

    public String getSize() {
        return size.get();
    }

    public void setSize(String size) {
        this.size.set(size);
    }

    public boolean getSelected() {
        return selectcheckbox.get();
    }

    public void setSelected(boolean selectcheckbox) {
        this.selectcheckbox.set(selectcheckbox);
    }

    @Override
    public int hashCode() {
        // The absolute path with each character case-folded as equals compares it.
        return file.getAbsolutePath().chars().map(c -> Character.toLowerCase(Character.toUpperCase(c))).reduce(0, (h, c) -> 31 * h + c);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileTableModel) {
            FileTableModel ct = FileTableModel.class.cast(obj);
            return (ct.file.getAbsolutePath().equalsIgnoreCase(this.file.getAbsolutePath()));
        }

        // An object that is not a row falls back to identity comparison.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
