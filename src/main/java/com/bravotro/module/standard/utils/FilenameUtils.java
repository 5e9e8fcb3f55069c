package com.bravotro.module.standard.utils;

import java.util.Locale;

public final class FilenameUtils {

    private FilenameUtils() {
    }

    /**
     * The lower-case text after the name's last dot, as MimeTypeMap expects it; "" when the name
     * has no extension.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (dot < 0 || dot < separator) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
