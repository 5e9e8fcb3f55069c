package com.bravotro.module.standard.integration.selector.utils;

import java.io.File;

public class DirectorySizer {

    /**
     * The bytes of all files under a directory, or the length of a plain file.
     */
    public static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
