package com.bravotro.module.standard.utils;

import java.io.File;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * The file's size in bytes; 0 for a missing file.
     */
    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }
}
