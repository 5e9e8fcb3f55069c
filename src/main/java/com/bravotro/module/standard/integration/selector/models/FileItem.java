/*
 * Wraps a File for a selectable list. The constructor captures the file's name and a
 * human-readable size label once. Selection state is kept in a plain flag exposed through
 * ITrackSelection.
 */
package com.bravotro.module.standard.integration.selector.models;

import android.text.format.Formatter;

import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.integration.selector.utils.DirectorySizer;
import com.bravotro.module.standard.integration.selector.interfaces.ITrackSelection;
import com.bravotro.module.standard.utils.FileHelper;

import java.io.File;

public class FileItem implements ITrackSelection, Comparable<FileItem> {
    private File file;
    private String fileName;
    private String fileSize;
    private boolean selected;

    public FileItem(File file) {
        this.file = file;
        this.fileName = file.getName();
        // Directories are sized through DirectorySizer and plain files through FileHelper. Both
        // byte counts are formatted by the platform Formatter using the app context. Every label
        // produced here, including the fallback, ends in " | ".
        try {
            if (file.isDirectory()) {
                setFileSize(android.text.format.Formatter.formatFileSize(RdsContext.getContext(), DirectorySizer.getSize(file)) + " | ");
            } else {
                setFileSize(android.text.format.Formatter.formatFileSize(RdsContext.getContext(), FileHelper.getFileLength(file)) + " | ");
            }
        } catch (Exception unused) {
            // Any exception thrown while sizing or formatting leaves a fallback label instead of
            // failing construction.
            setFileSize("Unknown | ");
        }
    }

    @Override
    public int compareTo(FileItem fileItem) {
        return 0;
    }

    public File getFile() {
        return this.file;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileSize(String str) {
        this.fileSize = str;
    }

    @Override
    public void setSelected(boolean z) {
        this.selected = z;
    }
}
